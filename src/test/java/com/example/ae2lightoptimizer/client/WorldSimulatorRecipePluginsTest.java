/*
 * Gives the client one AE2 transform recipe and checks that the mod's JEI and EMI plugins both
 * list it as a World Simulator recipe. The JEI plugin runs against real JEI registration objects.
 * Its single category then lays the recipe out into a RecipeLayoutBuilder. The EMI plugin runs
 * against an anonymous EmiRegistry that records category ids, workstations, recipes and drag-drop
 * handlers in call order.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.AppEngClient;
import appeng.recipes.transform.TransformCircumstance;
import appeng.recipes.transform.TransformRecipe;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.host.ExampleHost;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.gui.RecipeLayoutBuilder;
import mezz.jei.library.load.registration.RecipeCatalystRegistration;
import mezz.jei.library.load.registration.RecipeCategoryRegistration;
import mezz.jei.library.load.registration.RecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldSimulatorRecipePluginsTest {
    /**
     * The test items are registered in the item registry under the "test" namespace when the class
     * loads.
     */
    private static final Item QUARTZ = item("quartz"), DUST = item("dust"), CRYSTAL = item("crystal");
    private final ExampleHost host = ExampleHost.start();

    private static Item item(String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("test", name), new Item(new Item.Properties()));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /** The client received an AE2 transform recipe: quartz and dust dropped into water give two crystals. */
    @Test
    void jeiAndEmiListTheCatalogsRecipesWithTheSimulatorAsMachine() {
        // Joining creates the client level that receiveRecipes is given.
        host.joinClient();
        // Two ingredients give a stack of 2 crystals when dropped into anything tagged
        // minecraft:water.
        AppEngClient.instance().receiveRecipes(Minecraft.getInstance().level, List.<RecipeHolder<?>>of(new RecipeHolder<>(
                ResourceKey.create(Registries.RECIPE, Identifier.parse("test:crystal")),
                new TransformRecipe(List.of(Ingredient.of(QUARTZ), Ingredient.of(DUST)), new ItemStackTemplate(CRYSTAL, 2),
                        TransformCircumstance.fluid(TagKey.create(Registries.FLUID, Identifier.parse("minecraft:water")))))));

        var jei = new WorldSimulatorJeiPlugin();
        var categories = new RecipeCategoryRegistration();
        var recipes = new RecipeRegistration();
        var catalysts = new RecipeCatalystRegistration();
        // Categories are registered first, because the recipe and catalyst lookups below use the
        // category's recipe type.
        jei.registerCategories(categories);
        jei.registerRecipes(recipes);
        jei.registerRecipeCatalysts(catalysts);
        @SuppressWarnings("unchecked")
        var category = (IRecipeCategory<Object>) categories.getRecipeCategories().get(0);
        assertEquals("World Simulator", category.getTitle().getString());
        assertSame(ModItems.WORLD_SIMULATOR.get(), catalysts.getCatalysts(category.getRecipeType()).get(0).getItem());
        List<Object> listed = recipes.getRecipes(category.getRecipeType());
        // Worked: recipe id test:crystal becomes ae2lpt:world_simulator/test/crystal.
        assertEquals(List.of(Identifier.parse("ae2lpt:world_simulator/test/crystal")), listed.stream().map(category::getRegistryName).toList());
        var layout = new RecipeLayoutBuilder();
        // No focus is passed.
        category.setRecipe(layout, listed.get(0), null);
        var slots = layout.getSlots();
        // Three inputs (two items plus the fluid) and two outputs (the crystals plus the fluid
        // given back).
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT, RecipeIngredientRole.OUTPUT),
                slots.stream().map(s -> s.role).toList());
        assertSame(QUARTZ, slots.get(0).stacks().get(0).getItem());
        assertSame(Fluids.WATER, slots.get(2).fluids().get(0).getFluid(), "the fluid the items are dropped into");
        // Slot 3 holds the crystal stack with its count of 2.
        assertEquals(2, slots.get(3).stacks().get(0).getCount());
        assertSame(Fluids.WATER, slots.get(4).fluids().get(0).getFluid(), "the fluid is given back");

        List<Object> emi = new ArrayList<>();
        // Each overridden method appends to emi, so the list keeps the order of the plugin's
        // calls.
        new WorldSimulatorEmiPlugin().register(new EmiRegistry() {
            @Override
            public void addCategory(EmiRecipeCategory category) {
                emi.add(category.getId());
            }

            @Override
            public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
                emi.add(workstation);
            }

            @Override
            public void addRecipe(EmiRecipe recipe) {
                emi.add(recipe);
            }

            @Override
            public <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler) {
                emi.add(handler);
            }
        });
        // The plugin adds the category id first, then the World Simulator item as workstation.
        assertEquals(List.of(Identifier.parse("ae2lpt:world_simulator"), EmiStack.of(ModItems.WORLD_SIMULATOR.get())), emi.subList(0, 2));
        var crystal = (EmiRecipe) emi.get(2);
        // Three entries means one recipe was added and no drag-drop handler.
        assertEquals(3, emi.size());
        // The EMI id keeps a slash right after the namespace.
        assertEquals(Identifier.parse("ae2lpt:/world_simulator/test/crystal"), crystal.getId());
        // The water ingredient is shown as 1000 mB.
        assertEquals(List.of(EmiStack.of(QUARTZ), EmiStack.of(DUST), EmiStack.of(Fluids.WATER, 1000)), crystal.getInputs());
        assertEquals(List.of(EmiStack.of(new ItemStack(CRYSTAL, 2)), EmiStack.of(Fluids.WATER, 1000)), crystal.getOutputs());
        // Nothing is kept back, so the catalyst list is empty.
        assertTrue(crystal.getCatalysts().isEmpty(), "nothing is kept back");
    }
}
