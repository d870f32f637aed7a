/*
 * Registers a JEI plugin under the id ae2lpt:crystal_science. When the ae2cs mod is loaded, it
 * adds a single crystal growth recipe whose entry is this mod's seed item. The ae2cs types are
 * referenced only from the nested class, which the JVM loads only if register is actually called.
 */
package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.compat.CrystalScienceCompat;

import io.github.lounode.ae2cs.integration.jei.CrystalGrowthCategory;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;

@JeiPlugin
public final class CrystalScienceJeiPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("ae2lpt", "crystal_science");
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The nested class is reached only after this check, so its ae2cs references are never
        // resolved without that mod.
        if (ModList.get().isLoaded("ae2cs")) {
            GrowthRecipes.register(registration);
        }
    }

    private static final class GrowthRecipes {
        static void register(IRecipeRegistration registration) {
            // The seed item itself is the recipe entry.
            registration.addRecipes(
                    CrystalGrowthCategory.RECIPE_TYPE,
                    List.of(CrystalScienceCompat.SEED.get()));
        }
    }
}
