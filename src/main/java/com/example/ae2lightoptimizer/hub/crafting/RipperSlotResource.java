/*
 * Adapts an AE2 internal inventory to NeoForge's transactional item handler interface. Reads pass
 * straight through to the inventory. Insert and extract first record a snapshot of the slot with
 * the transaction, then change the inventory at once, so a rollback writes the saved stack back.
 * Insert accepts only into an empty slot and moves at most one item.
 */
package com.example.ae2lightoptimizer.hub.crafting;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Item resource view over an AE2 {@link InternalInventory}. Inserts place a single item, and only into an empty slot;
 * every mutation is journaled so an aborted transaction restores the slot through {@code setItemDirect}.
 */
final class RipperSlotResource implements ResourceHandler<ItemResource> {
    private final InternalInventory inv;

    RipperSlotResource(InternalInventory inv) { this.inv = inv; }

    @Override public int size() { return inv.size(); }

    @Override public ItemResource getResource(int slot) {
        return ItemResource.of(inv.getStackInSlot(slot));
    }

    @Override public long getAmountAsLong(int slot) {
        return inv.getStackInSlot(slot).getCount();
    }

    @Override public long getCapacityAsLong(int slot, ItemResource resource) {
        return inv.getSlotLimit(slot);
    }

    @Override public boolean isValid(int slot, ItemResource resource) {
        return !resource.isEmpty() && inv.isItemValid(slot, resource.toStack());
    }

    private void snapshot(int slot, TransactionContext transaction) {
        new SnapshotJournal<ItemStack>() {
            // The copy keeps later changes to the live stack from altering the saved state.
            @Override protected ItemStack createSnapshot() { return inv.getStackInSlot(slot).copy(); }
            @Override protected void revertToSnapshot(ItemStack before) { inv.setItemDirect(slot, before); }
        }.updateSnapshots(transaction);
    }

    @Override public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        // An occupied slot refuses any insert, so a slot holding one item returns 0 whatever the
        // amount.
        if (amount <= 0 || !isValid(slot, resource) || !inv.getStackInSlot(slot).isEmpty()) return 0;
        snapshot(slot, transaction);
        // insertItem returns the leftover of the single item offered: leftover 0 gives 1 inserted,
        // leftover 1 gives 0.
        return 1 - inv.insertItem(slot, resource.toStack(1), false).getCount();
    }

    @Override public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
        // Nothing is taken unless the slot's stack matches the requested resource.
        if (amount <= 0 || resource.isEmpty() || !resource.matches(inv.getStackInSlot(slot))) return 0;
        snapshot(slot, transaction);
        // The result is the count actually removed, which can be less than the amount.
        return inv.extractItem(slot, amount, false).getCount();
    }
}
