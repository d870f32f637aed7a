/*
 * Keeps pattern items in a slot-sorted map, storing only occupied slots and at most one item in
 * each. The reported size comes from RipperPatternLayout.slotsAfter applied to the highest
 * occupied slot, or to -1 when the map is empty. Every write goes through setItemDirect, which
 * runs the change callback at once unless a batch is open. batch counts nesting depth and runs the
 * callback a single time, when the outermost batch ends after any change. write and read persist
 * the map as a list of Slot and item entries.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.inventories.BaseInternalInventory;

import com.example.ae2lightoptimizer.crafting.RipperPatternLayout;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Sparse pattern storage holding at most one item per slot; change notifications can be batched.
 */
public final class RipperPatternInventory extends BaseInternalInventory {

    /**
     * Sorted keys give ascending slot order to lastKey, occupiedSlots, nonEmptyStacks and write.
     */
    private final TreeMap<Integer, ItemStack> stacks = new TreeMap<>();
    private final Predicate<ItemStack> accepts;
    private final Runnable changed;
    /**
     * Nesting depth of open batch calls; the callback is held back while this is above zero.
     */
    private int batching;
    /**
     * Set by every change and cleared whenever the callback runs, so a batch with no change never
     * notifies.
     */
    private boolean dirty;

    public RipperPatternInventory(Predicate<ItemStack> accepts, Runnable changed) {
        this.accepts = accepts;
        this.changed = changed;
    }

    @Override
    public int size() {
        return RipperPatternLayout.slotsAfter(stacks.isEmpty() ? -1 : stacks.lastKey());
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.getOrDefault(slot, ItemStack.EMPTY);
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return slot >= 0 && !stack.isEmpty() && accepts.test(stack);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty() || slot < 0 || !accepts.test(stack)) {
            return stack;
        }
        if (!getStackInSlot(slot).isEmpty()) {
            return stack;
        }
        if (simulate) {
            // Only one item fits, so the remainder is the count minus one: a stack of 3 returns a
            // copy of 2, and a single item returns EMPTY.
            return stack.getCount() <= 1 ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - 1);
        }
        // A one-count copy is stored, so the caller's stack object is never kept in the map.
        batch(() -> setItemDirect(slot, stack.copyWithCount(1)));
        return stack.getCount() <= 1 ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - 1);
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        if (slot < 0) {
            throw new IndexOutOfBoundsException(slot);
        }
        RipperPatternLayout.slotsAfter(slot);
        if (stack.isEmpty()) {
            stacks.remove(slot);
        } else {
            stacks.put(slot, stack);
        }
        dirty = true;
        if (batching == 0) {
            dirty = false;
            changed.run();
        }
    }

    @Override
    public ItemStack addItems(ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (!accepts.test(stack)) {
            return stack;
        }
        if (simulate) {
            return ItemStack.EMPTY;
        }
        ItemStack[] remaining = {stack};
        // The array lets the lambda hand back the result; setItemDirect calls made inside it only
        // mark dirty, giving one notification at the end.
        batch(() -> remaining[0] = super.addItems(stack, false));
        return remaining[0];
    }

    public void clear() {
        batch(() -> {
            stacks.clear();
            // Marked dirty even if the map was already empty, so clearing always notifies once.
            dirty = true;
        });
    }

    public List<Integer> occupiedSlots() {
        return List.copyOf(stacks.keySet());
    }

    /** Occupied pattern stacks in slot order. */
    public List<ItemStack> nonEmptyStacks() {
        return List.copyOf(stacks.values());
    }

    public void batch(Runnable operation) {
        batching++;
        try {
            // The finally block lowers the depth and delivers a pending notification even when the
            // operation throws.
            operation.run();
        } finally {
            batching--;
            if (batching == 0 && dirty) {
                dirty = false;
                changed.run();
            }
        }
    }

    public void write(ValueOutput tag) {
        ValueOutput.ValueOutputList entries = tag.childrenList("patterns");
        for (Map.Entry<Integer, ItemStack> entry : stacks.entrySet()) {
            var item = entries.addChild();
            item.putInt("Slot", entry.getKey());
            item.store(ItemStack.MAP_CODEC, entry.getValue());
        }
    }

    public void read(ValueInput tag) {
        // Old contents are dropped first, and loading does not run the change callback.
        stacks.clear();
        for (ValueInput entry : tag.childrenListOrEmpty("patterns")) {
            int slot = entry.getIntOr("Slot", 0);
            ItemStack item = entry.read(ItemStack.MAP_CODEC).orElse(ItemStack.EMPTY);
            // Entries with a negative slot or an unreadable or empty item are skipped; a missing
            // Slot becomes 0, and a repeated slot keeps the later entry.
            if (slot >= 0 && !item.isEmpty()) {
                RipperPatternLayout.slotsAfter(slot);
                stacks.put(slot, item);
            }
        }
    }
}
