// Stand-in for AE2's AERecipeTypes: the AE2 recipe types this mod reads; AE2 registers the transform type in its register event.
package appeng.recipes;

import appeng.core.AppEng;
import appeng.recipes.game.StorageCellDisassemblyRecipe;
import appeng.recipes.transform.TransformRecipe;

import net.minecraft.world.item.crafting.RecipeType;

public final class AERecipeTypes {
    public static final RecipeType<TransformRecipe> TRANSFORM = RecipeType.simple(AppEng.makeId("transform"));
    public static final RecipeType<StorageCellDisassemblyRecipe> CELL_DISASSEMBLY = RecipeType.simple(AppEng.makeId("cell_disassembly"));

    private AERecipeTypes() {
    }
}
