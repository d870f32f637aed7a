// Stand-in for JEI's RecipeIngredientRole: what an ingredient slot is to its recipe.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, CATALYST, CRAFTING_STATION, RENDER_ONLY
}
