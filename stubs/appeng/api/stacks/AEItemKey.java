// Stand-in for AE2's AEItemKey: an item as a network key.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class AEItemKey extends AEKey {
    private final Item item;

    private AEItemKey(Item item) {
        this.item = item;
    }

    /** The key of an item, or null for the empty item. */
    public static AEItemKey of(ItemLike item) {
        Item it = item == null ? Items.AIR : item.asItem();
        return it == Items.AIR ? null : new AEItemKey(it);
    }

    public static AEItemKey of(ItemStack stack) {
        return stack.isEmpty() ? null : of(stack.getItem());
    }

    public Item getItem() {
        return item;
    }

    public ItemStack toStack() {
        return new ItemStack(item);
    }

    public ItemStack toStack(int count) {
        return new ItemStack(item, count);
    }

    @Override
    public int getAmountPerOperation() {
        return 1;
    }

    @Override
    public boolean fuzzyEquals(AEKey other, FuzzyMode fuzzyMode) {
        return other instanceof AEItemKey key && key.item == item;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey key && key.item == item;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(item);
    }

    @Override
    public String toString() {
        return "AEItemKey[" + item + "]";
    }
}
