// Stand-in for Minecraft's server RecipeManager: the recipes the datapacks loaded.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public Collection<RecipeHolder<?>> getRecipes() {
        return List.copyOf(recipes);
    }

    /** What a datapack (re)load does: the loaded recipes replace the old ones. */
    public void replaceRecipes(Collection<RecipeHolder<?>> loaded) {
        recipes.clear();
        recipes.addAll(loaded);
    }
}
