// Stand-in for EMI's EmiRegistry: where a plugin adds categories, their workstations, recipes and screen drag-and-drop handlers.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.client.gui.screens.Screen;

public interface EmiRegistry {
    void addCategory(EmiRecipeCategory category);

    void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation);

    void addRecipe(EmiRecipe recipe);

    <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler);
}
