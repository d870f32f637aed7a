// Stand-in for JEI's own catalyst registration: keeps the catalysts plugins add, per recipe type.
package mezz.jei.library.load.registration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;

import net.minecraft.world.item.ItemStack;

public class RecipeCatalystRegistration implements IRecipeCatalystRegistration {
    private final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, IRecipeType<?>... recipeTypes) {
        for (IRecipeType<?> type : recipeTypes) catalysts.computeIfAbsent(type, k -> new ArrayList<>()).add(catalyst);
    }

    public List<ItemStack> getCatalysts(IRecipeType<?> recipeType) {
        return catalysts.getOrDefault(recipeType, List.of());
    }
}
