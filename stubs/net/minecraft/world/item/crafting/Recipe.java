// Stand-in for Minecraft's Recipe: its type and serializer.
package net.minecraft.world.item.crafting;

/**
 * Only type and serializer here; Minecraft's Recipe also matches and assembles.
 */
public interface Recipe<I> {
    RecipeType<?> getType();

    RecipeSerializer<?> getSerializer();
}
