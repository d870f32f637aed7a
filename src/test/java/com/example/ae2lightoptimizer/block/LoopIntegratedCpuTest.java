/*
 * Checks the integrated CPU unit, a block with twenty cell slots whose cells give item and fluid
 * bytes to an AE2 crafting cluster. Units are placed in a row along x at height 64, so each one
 * touches the last. The tests read the formed cluster, the unit's menu, where the status button
 * leads, the ONLINE block state, saving, drops, and the saturating sum used to total bytes. Each
 * test runs on its own host with one player.
 */
package com.example.ae2lightoptimizer.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.menu.SlotSemantics;
import appeng.menu.me.crafting.CraftingCPUMenu;
import appeng.menu.slot.AppEngSlot;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.menu.LoopIntegratedCpuMenu;
import com.example.host.ExampleHost;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoopIntegratedCpuTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.newPlayer();

    @AfterEach
    void stop() {
        host.stop();
    }

    private LoopIntegratedCpuBlockEntity place(int x) {
        // Consecutive x values make adjacent blocks, so units placed at 0, 1 and 2 touch in a row.
        BlockPos pos = new BlockPos(x, 64, 0);
        level.setBlockAndUpdate(pos, ModBlocks.LOOP_INTEGRATED_CPU.get().defaultBlockState());
        return (LoopIntegratedCpuBlockEntity) level.getBlockEntity(pos);
    }

    private LoopIntegratedCpuMenu open(LoopIntegratedCpuBlockEntity cpu) {
        level.getBlockState(cpu.getBlockPos()).useWithoutItem(level, player,
                new BlockHitResult(new Vec3(cpu.getBlockPos().getX(), 64, 0), Direction.UP, cpu.getBlockPos(), false));
        // Fails unless the use opened the unit's own menu; tests then call openCpuStatus on that
        // menu.
        return assertInstanceOf(LoopIntegratedCpuMenu.class, player.containerMenu);
    }

    @Test
    void threeUnitsFormOneCpuWithTheBytesOfTheirCells() {
        LoopIntegratedCpuBlockEntity a = place(0);
        LoopIntegratedCpuBlockEntity b = place(1);
        LoopIntegratedCpuMenu menu = open(a);
        // Twenty cell slots first, the first bank under AE2's storage-cell semantic, then the player's.
        assertEquals(menu.slots.subList(0, 10), menu.getSlots(SlotSemantics.STORAGE_CELL));
        // All twenty slots are backed by a.cells() at the same index, so menu slot i is cell slot
        // i.
        for (int i = 0; i < 20; i++) {
            AppEngSlot slot = (AppEngSlot) menu.getSlot(i);
            assertSame(a.cells(), slot.getInventory());
            assertEquals(i, slot.getContainerSlot());
        }
        // 20 cell slots plus the 36 player inventory slots.
        assertEquals(20 + 36, menu.slots.size());
        // Cell slots refuse upgrade cards such as a speed card, but the second bank takes fluid
        // cells.
        assertFalse(menu.getSlot(0).mayPlace(new ItemStack(AEItems.SPEED_CARD)));
        assertTrue(menu.getSlot(10).mayPlace(AEItems.FLUID_CELL_1K.stack()));
        menu.getSlot(0).set(AEItems.ITEM_CELL_1K.stack());
        menu.getSlot(10).set(AEItems.FLUID_CELL_1K.stack());
        // b's cell is written straight into its inventory, not through the menu, and it still
        // counts once the units form.
        b.cells().setItemDirect(3, AEItems.ITEM_CELL_4K.stack());

        // The third unit joins the row and the three form one CPU.
        LoopIntegratedCpuBlockEntity c = place(2);
        var grid = c.getMainNode().getGrid();
        assertEquals(Set.of(a, b, c), grid.getMachines(LoopIntegratedCpuBlockEntity.class));
        assertTrue(a.isFormed() && b.isFormed() && c.isFormed());
        assertSame(c.getCluster(), a.getCluster());
        // 5 * 1024 is the 1k item cell in a's slot 0 plus the 4k in b's slot 3. The fluid cell in
        // slot 10 adds nothing to item storage, and the cluster has no co-processor.
        assertEquals(5 * 1024, c.getCluster().getAvailableStorage());
        assertEquals(0, c.getCluster().getCoProcessors());
        // A unit's node shows the integrated CPU item.
        assertEquals(ModItems.LOOP_INTEGRATED_CPU.get(), a.getGridNode().getVisualRepresentation().getItem());

        // What IntegratedCpuClusterMixin adds to the cluster, read from the units at call time.
        c.cells().setItemDirect(19, AEItems.ITEM_CELL_1K.stack());
        long storage = 0;
        long fluid = 0;
        for (var unit : grid.getMachines(LoopIntegratedCpuBlockEntity.class)) {
            // addCapacity saturates instead of wrapping, so summing units can never turn the total
            // negative.
            storage = LoopIntegratedCpuBlockEntity.addCapacity(storage, unit.getStorageBytes());
            fluid = LoopIntegratedCpuBlockEntity.addCapacity(fluid, unit.fluidBytes());
        }
        // 6 * 1024 adds c's slot 19 cell to the earlier 5 * 1024, so item cells count in the
        // second bank too. The 1024 fluid bytes come only from a's fluid cell.
        assertEquals(6 * 1024, storage);
        assertEquals(1024, fluid);
        assertEquals(4, fluid / 256, "one co-processor per 256 fluid bytes");
    }

    @Test
    void ae2UnitsBesideAnIntegratedUnitAddTheirBytesAndThreads() {
        // One integrated unit with a 1k cell sits in a row with an AE2 1k crafting storage and an
        // accelerator.
        place(0).cells().setItemDirect(0, AEItems.ITEM_CELL_1K.stack());
        level.setBlockAndUpdate(new BlockPos(1, 64, 0), AEBlocks.CRAFTING_STORAGE_1K.block().defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(2, 64, 0), AEBlocks.CRAFTING_ACCELERATOR.block().defaultBlockState());
        var unit = (CraftingBlockEntity) level.getBlockEntity(new BlockPos(2, 64, 0));
        // 2 * 1024 is the unit's cell plus the AE2 storage block. The accelerator supplies the one
        // co-processor, and its node keeps AE2's own item.
        assertEquals(2 * 1024, unit.getCluster().getAvailableStorage());
        assertEquals(1, unit.getCluster().getCoProcessors());
        assertEquals(AEBlocks.CRAFTING_ACCELERATOR.asItem(), unit.getGridNode().getVisualRepresentation().getItem());
    }

    @Test
    void statusButtonOpensTheCpuViewOnlyWhenFormedAndActive() {
        LoopIntegratedCpuBlockEntity a = place(0);
        a.cells().setItemDirect(0, AEItems.ITEM_CELL_1K.stack());
        // Power goes into a's grid while a stands alone.
        a.getMainNode().getGrid().getEnergyService().injectPower(1000, Actionable.MODULATE);
        open(a).openCpuStatus();
        assertInstanceOf(LoopIntegratedCpuMenu.class, player.containerMenu, "powered but not formed");

        // A second unit joins a's grid and forms the CPU; two units are enough here.
        place(1);
        assertTrue(a.isFormed() && a.isActive());
        // The ONLINE property is read only after one tick.
        host.tick(1);
        assertTrue(level.getBlockState(a.getBlockPos()).getValue(LoopIntegratedCpuBlock.ONLINE));
        open(a).openCpuStatus();
        assertInstanceOf(CraftingCPUMenu.class, player.containerMenu);
        // The CPU view is opened with a itself as its target.
        assertSame(a, ((CraftingCPUMenu) player.containerMenu).getTarget());
    }

    @Test
    void formedButUnpoweredCpuIsOfflineAndKeepsItsMenu() {
        LoopIntegratedCpuBlockEntity a = place(0);
        a.cells().setItemDirect(0, AEItems.ITEM_CELL_1K.stack());
        place(1);
        // Two units form but no power was injected, so after a tick ONLINE stays false and the
        // status button keeps the unit's menu open.
        host.tick(1);
        assertTrue(a.isFormed());
        assertFalse(level.getBlockState(a.getBlockPos()).getValue(LoopIntegratedCpuBlock.ONLINE));
        open(a).openCpuStatus();
        assertInstanceOf(LoopIntegratedCpuMenu.class, player.containerMenu);
    }

    @Test
    void cellsAreSavedAndDroppedWithTheBlock() {
        LoopIntegratedCpuBlockEntity a = place(0);
        a.cells().setItemDirect(7, AEItems.ITEM_CELL_4K.stack());
        a.cells().setItemDirect(15, AEItems.FLUID_CELL_1K.stack());
        // The save is loaded into a fresh entity that is not in the level. Its 4096 bytes from the
        // 4k cell in slot 7 and 1024 from the fluid cell in slot 15 show that both banks survive
        // the round trip.
        ValueOutput saved = new ValueOutput();
        a.saveWithoutMetadata(saved);
        var copy = new LoopIntegratedCpuBlockEntity(new BlockPos(5, 64, 0), a.getBlockState());
        copy.loadWithComponents(new ValueInput(saved));
        assertEquals(4096, copy.getStorageBytes());
        assertEquals(1024, copy.fluidBytes());

        level.destroyBlock(a.getBlockPos(), true);
        List<ItemStack> drops = level.getEntitiesOfClass(ItemEntity.class).stream().map(ItemEntity::getItem).toList();
        // Drops are compared as an ordered list: the block's own item first, then the cells in
        // slot order.
        assertEquals(List.of(ModItems.LOOP_INTEGRATED_CPU.get(), AEItems.ITEM_CELL_4K.get(), AEItems.FLUID_CELL_1K.get()),
                drops.stream().map(ItemStack::getItem).toList());
    }

    @Test
    void addCapacityStopsAtLongMaxInsteadOfOverflowing() {
        // 3 + 4 = 7 adds normally. Long.MAX_VALUE - 1 + 5 would wrap to a negative long, and so
        // would MAX + MAX, so both clamp to Long.MAX_VALUE.
        assertEquals(7, LoopIntegratedCpuBlockEntity.addCapacity(3, 4));
        assertEquals(Long.MAX_VALUE, LoopIntegratedCpuBlockEntity.addCapacity(Long.MAX_VALUE - 1, 5));
        assertEquals(Long.MAX_VALUE, LoopIntegratedCpuBlockEntity.addCapacity(Long.MAX_VALUE, Long.MAX_VALUE));
    }
}
