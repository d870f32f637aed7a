// Stand-in for AE2's AEItemKey: an item with its components, compared by value.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey extends AEKey {
    private final ItemStack sample;

    private AEItemKey(ItemStack sample) {
        this.sample = sample;
    }

    /** Null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return sample.getItem();
    }

    public boolean matches(ItemStack stack) {
        return ItemStack.isSameItemSameComponents(sample, stack);
    }

    @Override
    public int getAmountPerOperation() {
        return 1;
    }

    /** Equal ignoring the components the fuzzy mode ignores: the stand-in compares the item alone. */
    @Override
    public boolean fuzzyEquals(AEKey other, FuzzyMode fuzzyMode) {
        return other instanceof AEItemKey key && key.getItem() == getItem();
    }

    public ItemStack toStack() {
        return sample.copy();
    }

    public ItemStack toStack(int count) {
        return sample.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && matches(other.sample);
    }

    @Override
    public int hashCode() {
        return sample.getItem().hashCode();
    }

    @Override
    public String toString() {
        return sample.getItem().toString();
    }
}
