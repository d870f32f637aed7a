/*
 * Drives the connector screen end to end on a started host. The test places an AE2 cable, powers
 * its grid, places a connector on the cable's east face and opens it, then types into and clicks
 * the real screen widgets. Every client action takes effect only after a host.tick(1), because the
 * request reaches the server on its next tick. Small helpers find widgets by exact class or by
 * message text, click just inside a widget, and render so the screen's text is read after a draw.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.ToggleButton;
import appeng.core.definitions.AEBlocks;

import com.example.ae2lightoptimizer.omni.OmniConnectorBlockEntity;
import com.example.ae2lightoptimizer.omni.OmniConnectorMenu;
import com.example.ae2lightoptimizer.omni.OmniContent;
import com.example.ae2lightoptimizer.omni.OmniLinkSavedData;
import com.example.host.ExampleHost;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OmniConnectorScreenTest {
    /**
     * Key code passed to keyPressed to submit the typed link name.
     */
    private static final int KEY_ENTER = 257;
    /**
     * Each test instance starts its own host and stops it in stop(). The fields below depend on
     * it, so they must stay declared after it.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    /**
     * The player joins as a client so that Minecraft.getInstance().screen shows the menu the
     * server opens for it.
     */
    private final ServerPlayer player = host.joinClient();
    private final BlockPos cable = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Aims at the centre of the block on the given face, with the inside flag false.
     */
    private static BlockHitResult hit(BlockPos pos, Direction face) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
    }
    private static <T extends AbstractWidget> List<T> widgets(OmniConnectorScreen screen, Class<T> type) {
        // Matches on the exact runtime class, so subclasses of the requested type are left out.
        // Results keep the order of children().
        return screen.children().stream().filter(w -> w.getClass() == type).map(type::cast).toList();
    }

    private static AbstractWidget named(OmniConnectorScreen screen, String message) {
        // Returns the first widget whose message text equals the given string. orElseThrow fails
        // the test if no widget matches.
        return screen.children().stream().filter(w -> w.getMessage().getString().equals(message)).findFirst().orElseThrow();
    }

    private static void click(OmniConnectorScreen screen, AbstractWidget widget) {
        // Presses button 0 one pixel right of and below the widget's top-left corner, so the click
        // lands inside its bounds.
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1, new MouseButtonInfo(0, 0)), false);
    }

    private static void render(OmniConnectorScreen screen) {
        // Mouse at (0, 0) and partial tick 0. Text checks below read the screen only after a
        // render.
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
    }

    /** On a powered cable the player places a connector and opens it. */
    @Test
    void typedNameCreatesALinkAndTheButtonsPagePickUnlinkAndSetVisibility() {
        level.setBlockAndUpdate(cable, AEBlocks.CABLE_BUS.block().defaultBlockState());
        ((AENetworkedBlockEntity) level.getBlockEntity(cable)).getMainNode().getGrid().getEnergyService().injectPower(1000, Actionable.MODULATE);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OmniContent.ITEM.get()));
        // Using the item on the cable's east face places the connector at cable.relative(EAST).
        // That block entity is read back on the next line.
        OmniContent.ITEM.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(cable, Direction.EAST)));
        // The hand is emptied so the player opens the connector holding nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        var connector = (OmniConnectorBlockEntity) level.getBlockEntity(cable.relative(Direction.EAST));
        level.getBlockState(connector.getBlockPos()).useWithoutItem(level, player, hit(connector.getBlockPos(), Direction.UP));
        // One tick delivers the opened menu to the client.
        host.tick(1);
        var screen = assertInstanceOf(OmniConnectorScreen.class, Minecraft.getInstance().screen);
        OmniConnectorMenu menu = screen.getMenu();
        render(screen);
        // Before any link exists, the label shows no link and 0 of 8 channels.
        assertEquals("No link (0/8 channels)", screen.getTextContent("selected").getString());

        var name = widgets(screen, EditBox.class).get(0);
        // The click focuses the edit box, so the characters typed next go into it.
        click(screen, name);
        for (char c : "Alpha".toCharArray()) screen.charTyped(new CharacterEvent(c, 0));
        screen.keyPressed(new KeyEvent(KEY_ENTER, 0, 0));
        assertEquals("", connector.linkId(), "the request reaches the server on its next tick");
        host.tick(1);
        String alpha = connector.linkId();
        assertFalse(alpha.isEmpty());
        render(screen);
        assertEquals("Alpha (0/8 channels)", screen.getTextContent("selected").getString());
        AE2Button first = widgets(screen, AE2Button.class).get(0);
        assertEquals("Alpha (0/8)", first.getMessage().getString());
        // The row for the connector's own link is shown but disabled.
        assertFalse(first.active, "the selected link's row is disabled");

        // Creating six links straight in the saved data makes seven links in total. The screen is
        // expected to see them after one tick.
        for (String link : List.of("b1", "b2", "b3", "b4", "b5", "b6")) OmniLinkSavedData.get(host.server()).create(link);
        host.tick(1);
        render(screen);
        // Seven links span two pages. Six rows per page, checked below, gives 6 on page one and 1
        // on page two.
        assertEquals("Page 1 of 2", screen.getTextContent("page").getString());
        assertFalse(named(screen, "Previous page").active);
        click(screen, named(screen, "Next page"));
        host.tick(1);
        render(screen);
        // page is zero-based, so 1 means the second page.
        assertEquals(1, menu.page);
        // Only the first of the six row buttons is visible on page two, because only one link is
        // left over.
        assertEquals(List.of(true, false, false, false, false, false), widgets(screen, AE2Button.class).stream().map(b -> b.visible).toList());
        click(screen, widgets(screen, AE2Button.class).get(0));
        host.tick(1);
        // Clicking that row links the connector to the link named b6. The name is looked up in the
        // directory by the connector's new link id.
        assertEquals("b6", OmniLinkSavedData.get(host.server()).directory().get(connector.linkId()).name());

        click(screen, named(screen, "Unlink"));
        // Unlink and the first toggle are clicked within the same tick. Both take effect on the
        // next tick.
        click(screen, widgets(screen, ToggleButton.class).get(0));
        host.tick(1);
        assertEquals("", connector.linkId());
        assertTrue(menu.createPrivate, "the next link made is private");
    }
}
