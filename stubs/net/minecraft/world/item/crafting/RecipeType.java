// Stand-in for Minecraft's RecipeType: a kind of recipe, registered under its id.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public interface RecipeType<T extends Recipe<?>> {
    static <T extends Recipe<?>> RecipeType<T> simple(Identifier id) {
        return new RecipeType<>() {
            @Override
            public String toString() {
                return id.toString();
            }
        };
    }

    /** Registers a type as a mod does in its register event. */
    static <T extends Recipe<?>> RecipeType<T> register(Identifier id) {
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, simple(id));
    }
}
