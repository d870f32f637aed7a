// Stand-in for AE2's AERecipeTypes: the recipe types of AE2 this mod reads.
package appeng.recipes;

import appeng.core.AppEng;
import appeng.recipes.game.StorageCellDisassemblyRecipe;

import net.minecraft.world.item.crafting.RecipeType;

public final class AERecipeTypes {
    public static final RecipeType<StorageCellDisassemblyRecipe> CELL_DISASSEMBLY =
            RecipeType.simple(AppEng.makeId("cell_disassembly"));

    private AERecipeTypes() {
    }
}
