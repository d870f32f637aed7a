// Stand-in for AE2's TransformRecipe: ingredients, output and circumstance as public fields.
package appeng.recipes.transform;

import java.util.List;

import appeng.recipes.AERecipeTypes;

import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public final class TransformRecipe implements Recipe<Object> {
    public final List<Ingredient> ingredients;
    public final ItemStackTemplate output;
    public final TransformCircumstance circumstance;

    public TransformRecipe(List<Ingredient> ingredients, ItemStackTemplate output, TransformCircumstance circumstance) {
        this.ingredients = ingredients;
        this.output = output;
        this.circumstance = circumstance;
    }

    @Override
    public RecipeType<?> getType() {
        return AERecipeTypes.TRANSFORM;
    }

    /** This mod reads transform recipes through their fields, so the stand-in has no codec. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.of(null);
    }
}
