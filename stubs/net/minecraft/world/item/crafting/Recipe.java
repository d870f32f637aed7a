// Stand-in for Minecraft's Recipe: its type.
package net.minecraft.world.item.crafting;

public interface Recipe<I> {
    RecipeType<?> getType();
}
