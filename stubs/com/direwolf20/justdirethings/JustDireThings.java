// Stand-in for Just Dire Things' mod class: registers its fluid drop recipe type.
package com.direwolf20.justdirethings;

import com.direwolf20.justdirethings.recipe.FluidDropRecipe;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("justdirethings")
public final class JustDireThings {
    public static final RecipeType<FluidDropRecipe> FLUID_DROP = RecipeType.simple(Identifier.fromNamespaceAndPath("justdirethings", "fluiddroprecipe"));

    public JustDireThings(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.RECIPE_TYPE)) {
                Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.fromNamespaceAndPath("justdirethings", "fluiddroprecipe"), FLUID_DROP);
            }
        });
    }
}
