// Stand-in for AE2 Lightning Tech's lightning transform recipe: counted item inputs struck by lightning give a result.
package com.moakiee.ae2lt.recipe;

import java.util.List;

import com.moakiee.ae2lt.AE2LightningTech;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public record LightningTransformRecipe(List<Input> inputs, ItemStackTemplate result, int priority) implements Recipe<Object> {
    public static final MapCodec<LightningTransformRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Input.CODEC.listOf().fieldOf("inputs").forGetter(LightningTransformRecipe::inputs),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(LightningTransformRecipe::result),
            Codec.INT.optionalFieldOf("priority", 0).forGetter(LightningTransformRecipe::priority)).apply(instance, LightningTransformRecipe::new));

    public record Input(Ingredient ingredient, int count) {
        public static final Codec<Input> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Ingredient.CODEC.fieldOf("ingredient").forGetter(Input::ingredient),
                Codec.INT.fieldOf("count").forGetter(Input::count)).apply(instance, Input::new));
    }

    @Override
    public RecipeType<?> getType() {
        return AE2LightningTech.LIGHTNING_TRANSFORM;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.of(CODEC);
    }
}
