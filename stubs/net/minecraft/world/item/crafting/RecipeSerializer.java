// Stand-in for Minecraft's RecipeSerializer: the codec of a recipe class.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;

/**
 * No stream codec here, unlike Minecraft.
 */
public interface RecipeSerializer<T extends Recipe<?>> {
    MapCodec<T> codec();

    static <T extends Recipe<?>> RecipeSerializer<T> of(MapCodec<T> codec) {
        return () -> codec;
    }
}
