// Stand-in for AE2 Lightning Tech's lightning strike recipe: lightning turns a center block, with blocks around it, into another.
package com.moakiee.ae2lt.recipe;

import java.util.List;

import com.moakiee.ae2lt.AE2LightningTech;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;

public record LightningStrikeRecipe(Block centerInput, List<StructureRequirement> requirements, Block centerOutput) implements Recipe<Object> {
    public static final MapCodec<LightningStrikeRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("center_input").forGetter(LightningStrikeRecipe::centerInput),
            StructureRequirement.CODEC.listOf().fieldOf("requirements").forGetter(LightningStrikeRecipe::requirements),
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("center_output").forGetter(LightningStrikeRecipe::centerOutput))
            .apply(instance, LightningStrikeRecipe::new));

    /** A block that must stand around the center; consumed unless consume is false. */
    public record StructureRequirement(Block block, boolean consume) {
        public static final Codec<StructureRequirement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(StructureRequirement::block),
                Codec.BOOL.optionalFieldOf("consume", true).forGetter(StructureRequirement::consume)).apply(instance, StructureRequirement::new));
    }

    @Override
    public RecipeType<?> getType() {
        return AE2LightningTech.LIGHTNING_STRIKE;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.of(CODEC);
    }
}
