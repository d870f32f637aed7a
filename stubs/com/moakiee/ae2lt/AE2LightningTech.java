// Stand-in for AE2 Lightning Tech's mod class: its lightning recipe types and the items of its overload TNT recipe.
package com.moakiee.ae2lt;

import com.moakiee.ae2lt.item.FixedInfiniteCellItem;
import com.moakiee.ae2lt.recipe.LightningStrikeRecipe;
import com.moakiee.ae2lt.recipe.LightningTransformRecipe;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("ae2lt")
public final class AE2LightningTech {
    public static final RecipeType<LightningStrikeRecipe> LIGHTNING_STRIKE = RecipeType.simple(id("lightning_strike"));
    public static final RecipeType<LightningTransformRecipe> LIGHTNING_TRANSFORM = RecipeType.simple(id("lightning_transform"));

    public AE2LightningTech(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.RECIPE_TYPE)) {
                Registry.register(BuiltInRegistries.RECIPE_TYPE, id("lightning_strike"), LIGHTNING_STRIKE);
                Registry.register(BuiltInRegistries.RECIPE_TYPE, id("lightning_transform"), LIGHTNING_TRANSFORM);
            } else if (event.getRegistryKey().equals(Registries.ITEM)) {
                Registry.register(BuiltInRegistries.ITEM, id("lightning_collapse_matrix"), new Item(new Item.Properties()));
                Registry.register(BuiltInRegistries.ITEM, id("overload_tnt"), new Item(new Item.Properties()));
                Registry.register(BuiltInRegistries.ITEM, id("mysterious_cell"), new FixedInfiniteCellItem(new Item.Properties().stacksTo(1)));
            }
        });
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ae2lt", path);
    }
}
