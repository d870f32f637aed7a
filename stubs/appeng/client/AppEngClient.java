// Stand-in for AE2's AppEngClient: AE2's client side; keeps, per client level, the recipes of AE2's types the server sent.
package appeng.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class AppEngClient {
    private static final AppEngClient INSTANCE = new AppEngClient();
    private final Map<Level, RecipeMap> recipes = new WeakHashMap<>();

    public static AppEngClient instance() {
        return INSTANCE;
    }

    public RecipeMap getRecipeMapForType(Level level, RecipeType<?> type) {
        return recipes.getOrDefault(level, RecipeMap.EMPTY);
    }

    /** What the server's recipe sync does (the stand-in has no network): the level's recipes become these. */
    public void receiveRecipes(Level level, Iterable<RecipeHolder<?>> synced) {
        recipes.put(level, RecipeMap.create(synced));
    }
}
