// Stand-in for Just Dire Things' fluid drop recipe: a catalyst item dropped into one fluid block turns it into another.
package com.direwolf20.justdirethings.recipe;

import com.direwolf20.justdirethings.JustDireThings;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public record FluidDropRecipe(BlockState input, BlockState output, Item catalyst) implements Recipe<Object> {
    public static final MapCodec<FluidDropRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BlockState.CODEC.fieldOf("input").forGetter(FluidDropRecipe::input),
            BlockState.CODEC.fieldOf("output").forGetter(FluidDropRecipe::output),
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("catalyst").forGetter(FluidDropRecipe::catalyst)).apply(instance, FluidDropRecipe::new));

    @Override
    public RecipeType<?> getType() {
        return JustDireThings.FLUID_DROP;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.of(CODEC);
    }
}
