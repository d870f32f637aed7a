// Stand-in for AE2's InternalInventory: slot access with insert and extract rules.
package appeng.api.inventories;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface InternalInventory extends Iterable<ItemStack> {
    int size();

    ItemStack getStackInSlot(int slot);

    void setItemDirect(int slot, ItemStack stack);

    default int getSlotLimit(int slot) {
        return 64;
    }

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    default boolean isEmpty() {
        return !iterator().hasNext();
    }

    default void clear() {
        for (int i = 0; i < size(); i++) setItemDirect(i, ItemStack.EMPTY);
    }

    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || !isItemValid(slot, stack)) return stack;
        ItemStack present = getStackInSlot(slot);
        if (!present.isEmpty() && !ItemStack.isSameItemSameComponents(present, stack)) return stack;
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        int moved = Math.min(stack.getCount(), limit - present.getCount());
        if (moved <= 0) return stack;
        if (!simulate) setItemDirect(slot, stack.copyWithCount(present.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - moved);
    }

    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack present = getStackInSlot(slot);
        int taken = Math.min(amount, present.getCount());
        if (taken <= 0) return ItemStack.EMPTY;
        if (!simulate) setItemDirect(slot, present.copyWithCount(present.getCount() - taken));
        return present.copyWithCount(taken);
    }

    /** Inserts into every slot in turn; returns what did not fit. */
    default ItemStack addItems(ItemStack stack) {
        return addItems(stack, false);
    }

    /** The size is read again on every step, so an inventory that grows while filling takes the rest. */
    default ItemStack addItems(ItemStack stack, boolean simulate) {
        ItemStack left = stack.copy();
        for (int i = 0; i < size() && !left.isEmpty(); i++) left = insertItem(i, left, simulate);
        return left;
    }

    /** A one-slot view of the given slot. */
    default InternalInventory getSlotInv(int slot) {
        InternalInventory whole = this;
        return new InternalInventory() {
            @Override
            public int size() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int ignored) {
                return whole.getStackInSlot(slot);
            }

            @Override
            public void setItemDirect(int ignored, ItemStack stack) {
                whole.setItemDirect(slot, stack);
            }

            @Override
            public int getSlotLimit(int ignored) {
                return whole.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int ignored, ItemStack stack) {
                return whole.isItemValid(slot, stack);
            }
        };
    }

    /** The non-empty stacks. */
    @Override
    default Iterator<ItemStack> iterator() {
        return new Iterator<>() {
            private int next = advance(0);

            private int advance(int from) {
                while (from < size() && getStackInSlot(from).isEmpty()) from++;
                return from;
            }

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public ItemStack next() {
                if (!hasNext()) throw new NoSuchElementException();
                ItemStack stack = getStackInSlot(next);
                next = advance(next + 1);
                return stack;
            }
        };
    }

    default net.neoforged.neoforge.transfer.ResourceHandler<net.neoforged.neoforge.transfer.item.ItemResource> toResourceHandler() {
        return new InternalInventoryResourceHandler(this);
    }

    default Container toContainer() {
        InternalInventory inv = this;
        return new Container() {
            @Override
            public int getContainerSize() {
                return inv.size();
            }

            @Override
            public ItemStack getItem(int slot) {
                return inv.getStackInSlot(slot);
            }

            @Override
            public void setItem(int slot, ItemStack stack) {
                inv.setItemDirect(slot, stack);
            }
        };
    }
}
