// Stand-in for JEI's own category registration: keeps the categories plugins add and hands out JEI's GUI helper.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.library.helpers.GuiHelper;

public class RecipeCategoryRegistration implements IRecipeCategoryRegistration {
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final GuiHelper guiHelper = new GuiHelper();

    @Override
    public IJeiHelpers getJeiHelpers() {
        return () -> guiHelper;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        // Keeps a duplicate recipe type here; JEI throws an IllegalArgumentException for one.
        categories.addAll(List.of(recipeCategories));
    }

    public List<IRecipeCategory<?>> getRecipeCategories() {
        return List.copyOf(categories);
    }
}
