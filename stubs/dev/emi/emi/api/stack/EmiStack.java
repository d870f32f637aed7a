// Stand-in for EMI's EmiStack: one item or fluid with an amount.
package dev.emi.emi.api.stack;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(null, 0);
    private final Object key;
    private final long amount;

    private EmiStack(Object key, long amount) {
        this.key = key;
        this.amount = amount;
    }

    public static EmiStack of(ItemLike item) {
        return new EmiStack(item.asItem(), 1);
    }

    public static EmiStack of(ItemStack stack) {
        // Only the item and the count are kept, so getItemStack rebuilds a plain stack. EMI's item
        // stacks also keep the stack's data components.
        return stack.isEmpty() ? EMPTY : new EmiStack(stack.getItem(), stack.getCount());
    }

    public static EmiStack of(Fluid fluid) {
        return of(fluid, 1);
    }

    public static EmiStack of(Fluid fluid, long amount) {
        return fluid == Fluids.EMPTY ? EMPTY : new EmiStack(fluid, amount);
    }

    /** The item or fluid. */
    public Object getKey() {
        return key;
    }

    /** The key if it is of that class, else null. */
    public <T> T getKeyOfType(Class<T> type) {
        return type.isInstance(key) ? type.cast(key) : null;
    }

    /** The item stack; empty for a fluid. */
    public ItemStack getItemStack() {
        return key instanceof Item item ? new ItemStack(item, (int) amount) : ItemStack.EMPTY;
    }

    public EmiStack copy(long newAmount) {
        return isEmpty() ? EMPTY : new EmiStack(key, newAmount);
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public boolean isEmpty() {
        return key == null || amount <= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EmiStack other && Objects.equals(other.key, key) && other.amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key) * 31 + Long.hashCode(amount);
    }
}
