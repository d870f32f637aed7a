/*
 * Presents VISIBLE_SLOTS slots, each mapped through storageSlot(firstRow, slot) onto the Ripper's
 * pattern storage. On the server, reads and writes go straight to the logic's pattern inventory.
 * On the client they go to a local received list, which setItemDirect fills. moveTo changes both
 * the window and the row limit. A slot whose storage row is at or past rows has a limit of 0 and
 * rejects every item.
 */
package com.example.ae2lightoptimizer.menu;

import appeng.api.inventories.BaseInternalInventory;

import com.example.ae2lightoptimizer.block.CraftingRipperLogic;
import com.example.ae2lightoptimizer.crafting.RipperPatternLayout;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** Maps the 36 terminal slots onto a movable window of the Ripper's pattern storage. */
public final class RipperPatternViewport extends BaseInternalInventory {
    private final CraftingRipperLogic logic;
    /**
     * Fixed at construction from the logic, and it picks the backing store for every read and
     * write.
     */
    private final boolean client;
    private final NonNullList<ItemStack> received = NonNullList.withSize(RipperPatternLayout.VISIBLE_SLOTS, ItemStack.EMPTY);
    private int firstRow;
    /**
     * Starts at 1 until moveTo is called, so only storage row 0 is usable at first.
     */
    private int rows = 1;

    public RipperPatternViewport(CraftingRipperLogic logic) {
        this.logic = logic;
        this.client = logic.isClientSide();
    }

    public void moveTo(int firstRow, int rows) {
        this.firstRow = firstRow;
        this.rows = rows;
    }

    /** Slots outside the active rows accept nothing. */
    public boolean isVisibleSlot(int slot) {
        // Dividing by COLUMNS gives the absolute storage row of the slot, and comparing it with
        // rows treats rows as a count of usable rows from row zero.
        return RipperPatternLayout.storageSlot(firstRow, slot) / RipperPatternLayout.COLUMNS < rows;
    }

    @Override
    public int size() {
        return RipperPatternLayout.VISIBLE_SLOTS;
    }

    @Override
    public int getSlotLimit(int slot) {
        return isVisibleSlot(slot) ? 1 : 0;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        if (client) {
            // The client never touches the logic's inventory and reads only what setItemDirect
            // stored.
            return received.get(slot);
        }
        return logic.getPatternInv().getStackInSlot(RipperPatternLayout.storageSlot(firstRow, slot));
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        if (client) {
            received.set(slot, stack);
        } else {
            logic.getPatternInv().setItemDirect(RipperPatternLayout.storageSlot(firstRow, slot), stack);
        }
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return isVisibleSlot(slot) && logic.acceptsPattern(stack);
    }
}
