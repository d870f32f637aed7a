// Stand-in for Crystal Science's CrystalGrowthCategory: the JEI recipe type of seeds that grow into crystals.
package io.github.lounode.ae2cs.integration.jei;

import io.github.lounode.ae2cs.common.item.CrystalSeedItem;

import mezz.jei.api.recipe.types.IRecipeType;

public final class CrystalGrowthCategory {
    public static final IRecipeType<CrystalSeedItem> RECIPE_TYPE = IRecipeType.create("ae2cs", "crystal_growth", CrystalSeedItem.class);

    private CrystalGrowthCategory() {
    }
}
