// Stand-in for AE2's ItemDefinition: one of AE2's items.
package appeng.core.definitions;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemDefinition<T extends Item> implements ItemLike, Supplier<T> {
    private final Identifier id;
    private final T item;

    public ItemDefinition(Identifier id, T item) {
        this.id = id;
        this.item = item;
    }

    public Identifier id() {
        return id;
    }

    @Override
    public T get() {
        return item;
    }

    @Override
    public T asItem() {
        return item;
    }

    public ItemStack stack() {
        return new ItemStack(item);
    }

    public boolean is(ItemStack stack) {
        return stack.is(item);
    }
}
