// Stand-in for JEI's IRecipeCatalystRegistration: a plugin names the items that make a recipe type.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystRegistration {
    void addRecipeCatalyst(ItemStack catalyst, IRecipeType<?>... recipeTypes);
}
