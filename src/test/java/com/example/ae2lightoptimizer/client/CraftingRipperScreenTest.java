/*
 * Drives the crafting ripper screen end to end on a started host. It places the block, fills its
 * pattern inventory with 40 encoded patterns, powers the grid and uses the block, so the screen is
 * open on the client after one tick. Wheel scrolling and dragging the scrollbar only set a pending
 * row request. The server answers that request on its next tick by filling the served
 * encoded-pattern slots with the window of storage that starts at that row. Finally, the import
 * button moves a pattern from grid storage into the ripper. WidgetContainer.factory is static, so
 * the test sets it to Woven before opening the screen and restores it afterwards.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.WidgetContainer;
import appeng.client.gui.style.ScreenStyle;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.menu.SlotSemantics;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.menu.CraftingRipperMenu;
import com.example.ae2lightoptimizer.mixin.WidgetContainerAccessor;
import com.example.host.ExampleHost;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CraftingRipperScreenTest {
    /**
     * A fresh host is started for each test instance and stopped in stop.
     */
    private final ExampleHost host = ExampleHost.start();

    /** AE2's widget container as it is in the game once WidgetContainerAccessor is woven into it. */
    static final class Woven extends WidgetContainer implements WidgetContainerAccessor {
        Woven(ScreenStyle style) {
            super(style);
        }

        /**
         * Reads a private WidgetContainer field by name through reflection and returns the object
         * the container holds in it. Any reflective failure becomes an AssertionError, so a
         * missing field fails the test at once.
         */
        @SuppressWarnings("unchecked")
        private <T> T field(String name) {
            try {
                var field = WidgetContainer.class.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(this);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public Map<String, AbstractWidget> ae2lightoptimizer$getWidgets() {
            return field("widgets");
        }

        @Override
        public Map<String, ICompositeWidget> ae2lightoptimizer$getCompositeWidgets() {
            return field("compositeWidgets");
        }
    }

    @AfterEach
    void stop() {
        // The factory is static shared state; without this reset, later tests would keep building
        // Woven containers.
        WidgetContainer.factory = WidgetContainer::new;
        host.stop();
    }

    /**
     * Builds a crafting pattern whose encoded component has one TNT input and, as its result, a
     * stack of a newly constructed Item on every call.
     */
    private static ItemStack pattern() {
        ItemStack pattern = AEItems.CRAFTING_PATTERN.stack();
        pattern.set(AEComponents.ENCODED_CRAFTING_PATTERN,
                new EncodedCraftingPattern(List.of(new ItemStack(Items.TNT)), new ItemStack(new Item(new Item.Properties()))));
        return pattern;
    }

    private static MouseButtonEvent mouse(double x, double y) {
        // Button 0 with no modifier bits, which is a plain left click.
        return new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
    }

    @Test
    void wheelRequestsRowsFromTheServerAndTheImportButtonStartsAnImport() {
        var player = host.joinClient();
        // Must be set before the block is used, because the screen's widget container is built
        // through this factory when the screen opens.
        WidgetContainer.factory = Woven::new;
        BlockPos pos = new BlockPos(0, 64, 0);
        host.level().setBlockAndUpdate(pos, ModBlocks.CRAFTING_RIPPER.get().defaultBlockState());
        var ripper = (CraftingRipperBlockEntity) host.level().getBlockEntity(pos);
        var storage = ripper.getLogic().getPatternInv();
        // 40 patterns at 9 per row fill rows 0 to 3 completely and put 4 patterns (storage slots
        // 36 to 39) in row 4.
        for (int i = 0; i < 40; i++) storage.addItems(pattern());
        var grid = ripper.getMainNode().getGrid();
        grid.getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        // Empty-hand use on the server; the following tick opens the menu there and the matching
        // screen on the client.
        host.level().getBlockState(pos).useWithoutItem(host.level(), player, new BlockHitResult(new Vec3(0, 65, 0), Direction.UP, pos, false));
        host.tick(1);
        var screen = assertInstanceOf(CraftingRipperScreen.class, Minecraft.getInstance().screen);
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
        CraftingRipperMenu menu = screen.getMenu();
        // The import button sits at (170, 22) of the GUI.
        var button = (RipperImportButton) screen.children().stream().filter(RipperImportButton.class::isInstance).findFirst().orElseThrow();
        // Recovers the GUI's top-left corner from the button's screen position, so every later
        // click is given relative to the GUI.
        int left = button.getX() - 170, top = button.getY() - 22;
        assertEquals(6, menu.patternRows);
        assertEquals(200, menu.getSlots(SlotSemantics.UPGRADE).get(0).x, "in the screen's own upgrades panel at (194, 0)");
        // The server's menu holds the window the client asked for; AE2's slot sync brings its slots to the client.
        var served = ((CraftingRipperMenu) player.containerMenu).getSlots(SlotSemantics.ENCODED_PATTERN);

        // One notch down over the pattern grid is consumed and only marks a request as pending;
        // nothing moves until the server has ticked.
        assertTrue(screen.mouseScrolled(left + 20, top + 50, 0, -1));
        assertTrue(menu.isScrollPending());
        assertTrue(screen.mouseClicked(mouse(left + 9, top + 46), false), "a click on the patterns is held back");
        host.tick(1);
        // After one tick the request is answered: served slot 0 now holds storage slot 9, so the
        // window has moved down by one 9-slot row.
        assertFalse(menu.isScrollPending());
        assertTrue(ItemStack.isSameItemSameComponents(storage.getStackInSlot(9), served.get(0).getItem()));
        // Dragging the scrollbar to its end is caught on the next frame: rows 2-5, the last of them empty.
        screen.mouseClicked(mouse(left + 180, top + 115), false);
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
        assertEquals(2, menu.requestedRow());
        host.tick(1);
        // The window starts at row 2, so served slot 0 is storage slot 18, and served slot 21 is
        // 18 + 21 = 39, the last pattern. Served slot 22 would be storage slot 40, which is empty.
        assertTrue(ItemStack.isSameItemSameComponents(storage.getStackInSlot(39), served.get(21).getItem()));
        assertTrue(served.get(22).getItem().isEmpty());

        // One more pattern is put into grid storage for the import button to fetch.
        grid.getStorageService().getInventory().insert(AEItemKey.of(pattern()), 1, Actionable.MODULATE, IActionSource.empty());
        screen.mouseClicked(mouse(button.getX() + 1, button.getY() + 1), false);
        host.tick(3);
        // Three ticks let the click reach the server and the import run: 40 stored patterns plus 1
        // imported gives 41 occupied slots.
        assertEquals(41, storage.occupiedSlots().size());
        assertEquals("Last import: 1 patterns", button.getTooltipMessage().getLast().getString());
    }
}
