// Stand-in for EMI's EmiStack: one item or fluid stack, with its key.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class EmiStack implements EmiIngredient {
    private final Object key;
    private final ItemStack itemStack;

    private EmiStack(Object key, ItemStack itemStack) {
        this.key = key;
        this.itemStack = itemStack;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack.getItem(), stack);
    }

    public static EmiStack of(Fluid fluid) {
        return new EmiStack(fluid, ItemStack.EMPTY);
    }

    public boolean isEmpty() {
        return itemStack.isEmpty() && (key == Fluids.EMPTY || !(key instanceof Fluid));
    }

    /** The item stack; empty for a fluid. */
    public ItemStack getItemStack() {
        return itemStack;
    }

    /** The key if it is of that class, else null. */
    public <T> T getKeyOfType(Class<T> type) {
        return type.isInstance(key) ? type.cast(key) : null;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }
}
