// Stand-in for AE2's AERecipeTypes: AE2's transform recipe type, which AE2 registers in its register event.
package appeng.recipes;

import appeng.recipes.transform.TransformRecipe;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeType;

public final class AERecipeTypes {
    public static final RecipeType<TransformRecipe> TRANSFORM = RecipeType.simple(Identifier.fromNamespaceAndPath("ae2", "transform"));

    private AERecipeTypes() {
    }
}
