/*
 * Builds the world simulator displays for the recipe viewers. It takes AE2's client-side transform
 * recipe map for the current level and passes its recipes and the level's registry access to
 * WorldRecipeCatalog.displays. Both the EMI and JEI plugins call it.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.AppEngClient;
import appeng.recipes.AERecipeTypes;

import com.example.ae2lightoptimizer.world.WorldRecipeCatalog;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.crafting.RecipeMap;

final class WorldSimulatorRecipeViews {
    private WorldSimulatorRecipeViews() {
    }

    static List<WorldRecipeCatalog.Display> get() {
        final ClientLevel level = Minecraft.getInstance().level;
        // With no level loaded there is no recipe map or registry access, so the viewers get an
        // empty list.
        if (level == null) {
            return List.of();
        }
        final RecipeMap recipes = AppEngClient.instance()
                .getRecipeMapForType(level, AERecipeTypes.TRANSFORM);
        return WorldRecipeCatalog.displays(recipes.values(), level.registryAccess());
    }
}
