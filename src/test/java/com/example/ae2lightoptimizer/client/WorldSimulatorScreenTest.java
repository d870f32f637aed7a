/*
 * Opens a World Simulator screen and works its controls, checking the block entity after each host
 * tick. It covers the active output and redstone mode toggles, and the side configuration dialog
 * that hides the crafting grid slots and the title. It also covers turning off the left face,
 * closing with ×, and filling the input tank from a carried water bucket. Finally it tries the
 * empty output tank and checks that clearing a tank takes two right-clicks in a row.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.orientation.RelativeSide;
import appeng.client.gui.widgets.IconButton;
import appeng.menu.SlotSemantics;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.world.WorldSimulatorBlockEntity;
import com.example.host.ExampleHost;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldSimulatorScreenTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.joinClient();
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    private WorldSimulatorBlockEntity machine() {
        return (WorldSimulatorBlockEntity) level.getBlockEntity(pos);
    }

    /** The icon button whose tooltip starts with the given line. */
    private static IconButton button(WorldSimulatorScreen screen, String firstLine) {
        // Matches an IconButton by a prefix of its first tooltip line, because the tank tooltips
        // go on with amounts. orElseThrow fails the test when no button matches.
        return screen.children().stream().filter(w -> w instanceof IconButton b
                && b.getTooltipMessage().getFirst().getString().startsWith(firstLine)).map(IconButton.class::cast).findFirst().orElseThrow();
    }

    private static void click(WorldSimulatorScreen screen, AbstractWidget widget, int button) {
        // Button 0 is a left click and 1 a right click.
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1, new MouseButtonInfo(button, 0)), false);
    }

    private static void render(WorldSimulatorScreen screen) {
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
    }

    @Test
    void eachButtonSendsItsIdAndTheMachineFollows() {
        // A simulator facing east, opened by the player.
        level.setBlockAndUpdate(pos, ModBlocks.WORLD_SIMULATOR.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        // The player uses the simulator's top face with an empty hand to open it.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(new Vec3(0, 65, 0), Direction.UP, pos, false));
        host.tick(1);
        var screen = assertInstanceOf(WorldSimulatorScreen.class, Minecraft.getInstance().screen);
        click(screen, button(screen, "Active Output"), 0);
        // Both clicks happen in the same tick, and both are applied on the next one.
        click(screen, button(screen, "Redstone Mode"), 0);
        host.tick(1);
        assertTrue(machine().activeOutput());
        // After one click the mode is 1, which the tooltip shows as "Run with a signal".
        assertEquals(1, machine().redstoneMode());
        render(screen);
        assertEquals("Run with a signal", button(screen, "Redstone Mode").getTooltipMessage().get(1).getString());

        click(screen, button(screen, "Output Faces"), 0);
        assertTrue(screen.isSideConfigurationOpen());
        // The open dialog hides the crafting grid slots and the title text.
        assertTrue(screen.isSlotsHidden(SlotSemantics.MACHINE_CRAFTING_GRID));
        assertNull(screen.getTextContent("dialog_title"));
        // Screen bounds of the dialog's button for the left face.
        var left = screen.faceButtonBounds(RelativeSide.LEFT);
        screen.mouseClicked(new MouseButtonEvent(left.getX() + 1, left.getY() + 1, new MouseButtonInfo(0, 0)), false);
        host.tick(1);
        // 63 sets all six face bits. Clearing bit WEST.ordinal() (4) leaves 47.
        assertEquals(63 & ~(1 << Direction.WEST.ordinal()), machine().exportFaces(), "the left face's unrotated side is west");
        render(screen);
        // The face buttons are picked out as the 18 × 18 widgets. Exactly six are expected.
        var faces = screen.children().stream().filter(w -> w.getWidth() == 18 && w.getHeight() == 18).toList();
        assertEquals(6, faces.size());
        var leftFace = faces.stream().filter(w -> w.getX() == left.getX() && w.getY() == left.getY()).findFirst().orElseThrow();
        assertEquals("Left: Output disabled", leftFace.getMessage().getString());
        // The tooltip adds the world side. The machine faces east, so its left is north.
        assertEquals("Left (North): Output disabled", leftFace.getTooltip().getMessage().getString(), "facing east, the left is north");
        assertTrue(faces.stream().filter(w -> w != leftFace).allMatch(w -> w.getMessage().getString().endsWith("Output enabled")));

        // The close button is found by its "×" message.
        click(screen, screen.children().stream().filter(w -> w.getMessage().getString().equals("×")).findFirst().orElseThrow(), 0);
        assertFalse(screen.isSideConfigurationOpen());
        // faces was collected before closing. Those widgets are now hidden.
        assertFalse(faces.get(0).visible);
        assertEquals("World Simulator", screen.getTextContent("dialog_title").getString());

        // The water bucket is carried in the player's server-side menu, which the tank click then
        // uses.
        player.containerMenu.setCarried(new ItemStack(Items.WATER_BUCKET));
        IconButton input = button(screen, "Input tank");
        click(screen, input, 0);
        host.tick(1);
        assertEquals(1000, machine().tankContents(0).amount());
        // Filling moves 1000 mB into tank 0 and leaves an empty bucket carried.
        assertSame(Items.BUCKET, player.containerMenu.getCarried().getItem());
        render(screen);
        assertTrue(input.getTooltipMessage().getFirst().getString().endsWith(
                ", 1000 / " + machine().tankCapacity() + " mB. Click to fill from the held container"));
        click(screen, button(screen, "Output tank"), 0);
        host.tick(1);
        // The output tank has nothing to give, so the carried item stays a bucket.
        assertSame(Items.BUCKET, player.containerMenu.getCarried().getItem(), "the output tank is empty");

        // One right-click, then a click elsewhere cancels the clear.
        click(screen, input, 1);
        // Any other click between the two right-clicks disarms the clear. This one also toggles
        // Active Output again.
        click(screen, button(screen, "Active Output"), 0);
        host.tick(1);
        // This right-click is only the first in a new pair, so the tank keeps its 1000 mB.
        click(screen, input, 1);
        host.tick(1);
        assertEquals(1000, machine().tankContents(0).amount());
        // A second right-click in a row clears it.
        click(screen, input, 1);
        host.tick(1);
        // Once cleared, the tank reports null contents.
        assertNull(machine().tankContents(0));
    }
}
