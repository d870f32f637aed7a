/*
 * Test fixtures that register plain items in the test namespace and wrap AE2 TransformRecipe
 * objects in RecipeHolders keyed as test:<id>, ready to pass to the host's recipe reload. crystal
 * and blast are the two fixed recipes shared by the world tests, and transform lets a test build
 * others.
 */
package com.example.ae2lightoptimizer.world;

import appeng.recipes.transform.TransformCircumstance;
import appeng.recipes.transform.TransformRecipe;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Items and AE2 transform recipes as a datapack would provide them to the world simulator tests. */
final class WorldRecipes {
    /**
     * Registered once, when the class is first used, and shared by every test that uses these
     * recipes.
     */
    static final Item QUARTZ = item("quartz"), DUST = item("dust"), CRYSTAL = item("crystal"), ORE = item("ore"), INGOT = item("ingot");
    /**
     * Matches any fluid in the minecraft:water tag rather than one fixed fluid.
     */
    static final TransformCircumstance WATER = TransformCircumstance.fluid(TagKey.create(Registries.FLUID, Identifier.parse("minecraft:water")));

    private WorldRecipes() {
    }

    private static Item item(String name) {
        // Each item gets the id test:<name> in the built-in item registry.
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("test", name), new Item(new Item.Properties()));
    }

    /** Quartz and dust dropped into water give two crystals. */
    static RecipeHolder<?> crystal() {
        // Two different inputs and an output count of 2; the catalog tests check both.
        return transform("crystal", List.of(Ingredient.of(QUARTZ), Ingredient.of(DUST)), CRYSTAL, 2, WATER);
    }

    /** Ore caught in an explosion gives an ingot. */
    static RecipeHolder<?> blast() {
        // Has a single input, and its circumstance is an explosion rather than a fluid.
        return transform("blast", List.of(Ingredient.of(ORE)), INGOT, 1, TransformCircumstance.EXPLOSION);
    }

    static RecipeHolder<?> transform(String id, List<Ingredient> inputs, Item output, int count, TransformCircumstance circumstance) {
        // The recipe key test:<id> becomes the id string the catalog tests compare.
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("test", id)),
                new TransformRecipe(inputs, new ItemStackTemplate(output, count), circumstance));
    }
}
