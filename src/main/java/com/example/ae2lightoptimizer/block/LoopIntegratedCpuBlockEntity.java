/*
 * A crafting CPU unit that holds a 20-slot cell inventory. Its storage and fluid byte counts are
 * summed from that inventory on demand, with overflow clamped. updateOnline keeps the block's
 * ONLINE state in step with the CPU. The cells are saved under "cells", dropped as copies and
 * cleared with the rest of the content.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.inventories.InternalInventory;
import appeng.api.stacks.AEKeyType;
import appeng.api.storage.cells.IBasicCellItem;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.InternalInventoryHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A crafting CPU unit whose storage comes from the cells in its two banks of ten: item cells give
 * its bytes, fluid cells its extra co-processors (see the IntegratedCpu mixins).
 */
public final class LoopIntegratedCpuBlockEntity extends CraftingBlockEntity implements InternalInventoryHost {
    public static final int CELL_SLOTS = 20;
    /**
     * Any change in the inventory calls saveChangedInventory, which marks the entity for saving.
     */
    private final AppEngInternalInventory cells = new AppEngInternalInventory(this, CELL_SLOTS);

    public LoopIntegratedCpuBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOOP_INTEGRATED_CPU.get(), pos, state);
    }

    public InternalInventory cells() {
        return cells;
    }

    /** Read from the installed item cells on every call. */
    @Override
    public long getStorageBytes() {
        return cellBytes(AEKeyType.items());
    }

    public long fluidBytes() {
        return cellBytes(AEKeyType.fluids());
    }

    private long cellBytes(AEKeyType type) {
        long bytes = 0;
        for (ItemStack stack : cells) {
            // Empty slots, non-cell items and cells of another key type add nothing. An empty
            // inventory gives 0.
            if (stack.getItem() instanceof IBasicCellItem cell && cell.getKeyType() == type) {
                bytes = addCapacity(bytes, cell.getBytes(stack));
            }
        }
        return bytes;
    }

    /** Adds two non-negative byte counts, stopping at Long.MAX_VALUE instead of overflowing. */
    public static long addCapacity(long total, long more) {
        // Example: total = Long.MAX_VALUE - 10 and more = 20. Since 20 > 10, the result is
        // Long.MAX_VALUE, while 100 + 50 simply gives 150.
        return more > Long.MAX_VALUE - total ? Long.MAX_VALUE : total + more;
    }

    /** Keeps ONLINE in step with the CPU being formed and active; run by the block's server ticker. */
    public void updateOnline() {
        boolean online = isFormed() && isActive();
        BlockState state = getBlockState();
        // Writes only when the value changes, so a steady CPU causes no block update on each tick.
        if (state.getValue(LoopIntegratedCpuBlock.ONLINE) != online) {
            level.setBlockAndUpdate(getBlockPos(), state.setValue(LoopIntegratedCpuBlock.ONLINE, online));
        }
    }

    @Override
    public void saveChangedInventory(AppEngInternalInventory inv) {
        saveChanges();
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        // Drops copies of every cell, empty stacks included, and clearContent then empties the
        // inventory.
        for (ItemStack stack : cells) drops.add(stack.copy());
    }

    @Override
    public void clearContent() {
        super.clearContent();
        cells.clear();
    }

    @Override
    public void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // Cells are written under "cells" after the CPU's own data, and loadTag reads them back
        // from the same key.
        cells.writeToNBT(out, "cells");
    }

    @Override
    public void loadTag(ValueInput in) {
        super.loadTag(in);
        cells.readFromNBT(in, "cells");
    }
}
