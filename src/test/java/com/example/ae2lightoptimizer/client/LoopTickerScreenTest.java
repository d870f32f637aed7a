/*
 * Opens the loop ticker screen, both from the block and from a cable-bus part, and drives its rate
 * controls: slider drag, typed text and mouse wheel. A change is held on the client menu as a
 * requested value and shown in the rate field. The server applies it on its next tick and syncs
 * rate back to the menu. Two speed cards give a maxRate of 16, and with no cards the rate ends at
 * 4. Helpers recover the GUI origin from the rate field's position so that clicks can be placed
 * relative to the GUI.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.gui.widgets.AETextField;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.menu.SlotSemantics;

import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;
import com.example.ae2lightoptimizer.part.LoopTickerPart;
import com.example.host.ExampleHost;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoopTickerScreenTest {
    /**
     * The GLFW key code for backspace.
     */
    private static final int KEY_BACKSPACE = 259;
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    /**
     * Each test instance starts its own host and joins one client player.
     */
    private final ServerPlayer player = host.joinClient();
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Replaces the block at pos with a ticker and, when speedCards is positive, adds that many
     * speed cards as a single stack.
     */
    private LoopTickerBlockEntity placeTicker(int speedCards) {
        level.setBlockAndUpdate(pos, ModBlocks.LOOP_TICKER.get().defaultBlockState());
        LoopTickerBlockEntity ticker = (LoopTickerBlockEntity) level.getBlockEntity(pos);
        if (speedCards > 0) ticker.getUpgrades().addItems(new ItemStack(AEItems.SPEED_CARD, speedCards));
        return ticker;
    }

    /** Uses the block with an empty hand, then lets one server tick sync the menu to the client. */
    private LoopTickerScreen open(LoopTickerBlockEntity ticker) {
        // A one-tick wait lets the server open the menu and the client build the screen.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(new Vec3(0, 65, 0), Direction.UP, pos, false));
        host.tick(1);
        return assertInstanceOf(LoopTickerScreen.class, Minecraft.getInstance().screen);
    }

    private static AETextField field(LoopTickerScreen screen) {
        // The first text field among the screen's children, which is the rate field.
        return (AETextField) screen.children().stream().filter(AETextField.class::isInstance).findFirst().orElseThrow();
    }

    /** The GUI origin, from the rate field the screen puts at (126, 27). */
    private static int left(LoopTickerScreen screen) {
        return field(screen).getX() - 126;
    }

    private static int top(LoopTickerScreen screen) {
        return field(screen).getY() - 27;
    }

    private static MouseButtonEvent mouse(double x, double y) {
        return new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
    }

    private static void render(LoopTickerScreen screen) {
        // A render with the mouse at (0, 0); the rate field shows a new value only after a render.
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
    }

    private static void type(LoopTickerScreen screen, String text) {
        // Sends each character as a separate keystroke, so every intermediate text such as "1"
        // before "12" reaches the screen.
        for (char c : text.toCharArray()) screen.charTyped(new CharacterEvent(c, 0));
    }

    private static void backspace(LoopTickerScreen screen, int times) {
        for (int i = 0; i < times; i++) screen.keyPressed(new KeyEvent(KEY_BACKSPACE, 0, 0));
    }

    @Test
    void sliderSetsTheTickersRateAndTheScreenShowsItPendingUntilSynced() {
        LoopTickerBlockEntity ticker = placeTicker(2);
        LoopTickerScreen screen = open(ticker);
        LoopTickerMenu menu = screen.getMenu();
        // The client's menu is a separate object from the server's containerMenu.
        assertNotSame(player.containerMenu, menu);
        assertSame(LoopTickerMenu.TYPE.get(), menu.getType());
        assertTrue(menu.isClientSide());
        // With two speed cards the maximum is 16, and the field opens showing the rate 16.
        assertEquals(16, menu.maxRate);
        render(screen);
        assertEquals("16", field(screen).getValue());

        // Slider at (36, 26), 84 wide: press at its left end, drag to 44 pixels along (value 9 of 1..16).
        int y = top(screen) + 32;
        screen.mouseClicked(mouse(left(screen) + 36, y), false);
        screen.mouseDragged(mouse(left(screen) + 36 + 44, y), 44, 0);
        screen.mouseReleased(mouse(left(screen) + 36 + 44, y));
        render(screen);
        assertEquals("9", field(screen).getValue(), "the requested value is shown");
        // The requested 9 is only displayed; the client menu and the block entity keep 16 until
        // the server has ticked.
        assertEquals(16, menu.rate, "not yet synced");
        assertEquals(16, ticker.rate());

        host.tick(1);
        assertEquals(9, ticker.rate());
        assertEquals(9, menu.rate);
        render(screen);
        assertEquals("9", field(screen).getValue());

        List<Slot> upgrades = menu.getSlots(SlotSemantics.UPGRADE);
        // Four upgrade slots in one column at x 184, 18 pixels apart: y 6, 24, 42 and 60.
        assertEquals(4, upgrades.size());
        for (int i = 0; i < upgrades.size(); i++) {
            assertEquals(184, upgrades.get(i).x, "the panel's column beside the GUI");
            assertEquals(6 + 18 * i, upgrades.get(i).y);
        }
    }

    @Test
    void typedRateIsSentWhileInRangeAndOutOfRangeValuesAreNot() {
        LoopTickerBlockEntity ticker = placeTicker(2);
        LoopTickerScreen screen = open(ticker);
        AETextField field = field(screen);
        // The field must be focused before typed keys go into it.
        screen.mouseClicked(mouse(field.getX() + 1, field.getY() + 1), false);
        assertTrue(field.isFocused());

        // Two backspaces clear "16". Typing "1" and then "12" sends both in-range values, and 12,
        // the last one, wins.
        backspace(screen, 2);
        type(screen, "12");
        host.tick(1);
        assertEquals(12, ticker.rate());

        backspace(screen, 2);
        // After "2" the text is in range and is sent; "20" is above 16 and is not.
        type(screen, "20");
        host.tick(1);
        assertEquals(2, ticker.rate(), "20 is above maxRate 16, so only the 2 typed first was sent");
        backspace(screen, 2);
        // "20" is erased, and "0" is below the minimum 1, so nothing is sent and the rate stays 2.
        type(screen, "0");
        host.tick(1);
        assertEquals(2, ticker.rate(), "0 is below 1");
    }

    @Test
    void partOpensTheSameScreenAndTheWheelSetsItsRate() {
        level.setBlockAndUpdate(pos, AEBlocks.CABLE_BUS.block().defaultBlockState());
        CableBusBlockEntity bus = (CableBusBlockEntity) level.getBlockEntity(pos);
        // A ticker part on the north face of a cable bus, with no speed cards; its field opens at
        // 4.
        LoopTickerPart part = bus.addPart(ModItems.LOOP_TICKER_PART.get(), Direction.NORTH, player);
        part.onUseWithoutItem(player, new Vec3(0.5, 64.5, 0));
        host.tick(1);
        LoopTickerScreen screen = assertInstanceOf(LoopTickerScreen.class, Minecraft.getInstance().screen);
        assertSame(LoopTickerMenu.PART_TYPE.get(), screen.getMenu().getType());
        render(screen);
        assertEquals("4", field(screen).getValue());

        // A positive wheel notch over the slider lowers the rate by one step, from 4 to 3.
        screen.mouseScrolled(left(screen) + 60, top(screen) + 32, 0, 1);
        host.tick(1);
        assertEquals(3, part.rate());
        assertEquals(3, screen.getMenu().rate);
    }

    @Test
    void pendingValueIsDroppedWhenMaxRateFallsBelowIt() {
        LoopTickerBlockEntity ticker = placeTicker(2);
        LoopTickerScreen screen = open(ticker);
        int y = top(screen) + 32;
        // A press 44 pixels along requests 9 with no drag, the same position that gave 9 in the
        // slider test.
        screen.mouseClicked(mouse(left(screen) + 36 + 44, y), false);
        screen.mouseReleased(mouse(left(screen) + 36 + 44, y));
        // The cards are removed before the tick that would apply the request, so the request meets
        // a lower maximum.
        ticker.getUpgrades().clear();
        host.tick(1);

        // With no cards the maximum becomes 4, so the requested 9 ends as rate 4.
        assertEquals(4, ticker.rate(), "the request is clamped to the new maximum");
        render(screen);
        assertEquals("4", field(screen).getValue());
    }
}
