// Stand-in for AE2's resource handler view of an InternalInventory: one index per slot, through insertItem/extractItem.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

final class InternalInventoryResourceHandler extends SnapshotJournal<ItemStack[]> implements ResourceHandler<ItemResource> {
    private final InternalInventory inventory;

    InternalInventoryResourceHandler(InternalInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public int size() {
        return inventory.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(inventory.getStackInSlot(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return inventory.getStackInSlot(index).getCount();
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        ItemStack stack = resource.toStack(amount);
        int inserted = amount - inventory.insertItem(index, stack, true).getCount();
        if (inserted > 0) {
            updateSnapshots(transaction);
            inventory.insertItem(index, stack.copyWithCount(inserted), false);
        }
        return inserted;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !resource.matches(inventory.getStackInSlot(index))) return 0;
        int extracted = inventory.extractItem(index, amount, true).getCount();
        if (extracted > 0) {
            updateSnapshots(transaction);
            inventory.extractItem(index, extracted, false);
        }
        return extracted;
    }

    @Override
    protected ItemStack[] createSnapshot() {
        ItemStack[] copy = new ItemStack[inventory.size()];
        for (int i = 0; i < copy.length; i++) copy[i] = inventory.getStackInSlot(i).copy();
        return copy;
    }

    @Override
    protected void revertToSnapshot(ItemStack[] snapshot) {
        for (int i = 0; i < snapshot.length; i++) inventory.setItemDirect(i, snapshot[i]);
    }
}
