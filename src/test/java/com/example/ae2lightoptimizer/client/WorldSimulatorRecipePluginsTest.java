package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.AppEngClient;
import appeng.recipes.transform.TransformCircumstance;
import appeng.recipes.transform.TransformRecipe;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.host.ExampleHost;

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
import mezz.jei.library.helpers.GuiHelper;
import mezz.jei.library.load.registration.RecipeCatalystRegistration;
import mezz.jei.library.load.registration.RecipeCategoryRegistration;
import mezz.jei.library.load.registration.RecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The JEI and EMI plugins list the simulator's recipes from the AE2 transform recipes the client received. */
class WorldSimulatorRecipePluginsTest {
    private static final Item QUARTZ = item("quartz"), DUST = item("dust"), CRYSTAL = item("crystal"), ORE = item("ore"), INGOT = item("ingot");
    private final ExampleHost host = ExampleHost.start();

    private static Item item(String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("test", name), new Item(new Item.Properties()));
    }

    private static RecipeHolder<?> transform(String id, List<Ingredient> inputs, Item output, int count, TransformCircumstance circumstance) {
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("test", id)),
                new TransformRecipe(inputs, new ItemStackTemplate(output, count), circumstance));
    }

    @BeforeEach
    void joinWithRecipes() {
        host.joinClient();
        AppEngClient.instance().receiveRecipes(Minecraft.getInstance().level, List.of(
                transform("crystal", List.of(Ingredient.of(QUARTZ), Ingredient.of(DUST)), CRYSTAL, 2,
                        TransformCircumstance.fluid(TagKey.create(Registries.FLUID, Identifier.parse("minecraft:water")))),
                transform("blast", List.of(Ingredient.of(ORE)), INGOT, 1, TransformCircumstance.EXPLOSION)));
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void jeiShowsOneRecipePerCatalogRecipeWithTheSimulatorAsCatalyst() {
        var plugin = new WorldSimulatorJeiPlugin();
        var categories = new RecipeCategoryRegistration();
        var recipes = new RecipeRegistration();
        var catalysts = new RecipeCatalystRegistration();
        plugin.registerCategories(categories);
        plugin.registerRecipes(recipes);
        plugin.registerRecipeCatalysts(catalysts);
        @SuppressWarnings("unchecked")
        var category = (IRecipeCategory<Object>) categories.getRecipeCategories().get(0);
        assertEquals(Identifier.parse("ae2lpt:world_simulator"), category.getRecipeType().getUid());
        assertEquals("World Simulator", category.getTitle().getString());
        assertSame(ModItems.WORLD_SIMULATOR.get(), assertInstanceOf(GuiHelper.ItemStackDrawable.class, category.getIcon()).stack().getItem());
        assertSame(ModItems.WORLD_SIMULATOR.get(), catalysts.getCatalysts(category.getRecipeType()).get(0).getItem());

        List<Object> listed = recipes.getRecipes(category.getRecipeType());
        assertEquals(List.of(Identifier.parse("ae2lpt:world_simulator/test/blast"), Identifier.parse("ae2lpt:world_simulator/test/crystal")),
                listed.stream().map(category::getRegistryName).toList());

        var layout = new RecipeLayoutBuilder();
        category.setRecipe(layout, listed.get(1), null);
        var slots = layout.getSlots();
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT, RecipeIngredientRole.OUTPUT),
                slots.stream().map(s -> s.role).toList());
        assertEquals(List.of(QUARTZ), slots.get(0).stacks().stream().map(s -> s.getItem()).toList());
        assertSame(Fluids.WATER, slots.get(2).fluids().get(0).getFluid(), "the fluid the items are dropped into");
        assertEquals(2, slots.get(3).stacks().get(0).getCount());
        assertSame(Fluids.WATER, slots.get(4).fluids().get(0).getFluid(), "the fluid is given back");

        category.setRecipe(layout = new RecipeLayoutBuilder(), listed.get(0), null);
        assertEquals(List.of(List.of(ORE), List.of(Items.TNT), List.of(INGOT)),
                layout.getSlots().stream().map(s -> s.stacks().stream().map(st -> st.getItem()).toList()).toList(), "the explosive is used up too");
    }

    @Test
    void emiRegistersTheCategoryWithItsWorkstationAndOneRecipePerCatalogRecipe() {
        List<EmiRecipeCategory> categories = new ArrayList<>();
        List<EmiIngredient> workstations = new ArrayList<>();
        List<EmiRecipe> recipes = new ArrayList<>();
        new WorldSimulatorEmiPlugin().register(new EmiRegistry() {
            @Override
            public void addCategory(EmiRecipeCategory category) {
                categories.add(category);
            }

            @Override
            public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
                workstations.add(workstation);
            }

            @Override
            public void addRecipe(EmiRecipe recipe) {
                recipes.add(recipe);
            }
        });
        assertEquals(Identifier.parse("ae2lpt:world_simulator"), categories.get(0).getId());
        assertEquals("World Simulator", categories.get(0).getName().getString());
        assertEquals(List.of(EmiStack.of(ModItems.WORLD_SIMULATOR.get())), workstations);

        assertEquals(List.of(Identifier.parse("ae2lpt:/world_simulator/test/blast"), Identifier.parse("ae2lpt:/world_simulator/test/crystal")),
                recipes.stream().map(EmiRecipe::getId).toList());
        EmiRecipe crystal = recipes.get(1);
        assertSame(categories.get(0), crystal.getCategory());
        assertEquals(List.of(EmiStack.of(QUARTZ), EmiStack.of(DUST), EmiStack.of(Fluids.WATER, 1000)), crystal.getInputs());
        assertEquals(List.of(EmiStack.of(new net.minecraft.world.item.ItemStack(CRYSTAL, 2)), EmiStack.of(Fluids.WATER, 1000)), crystal.getOutputs());
        assertTrue(crystal.getCatalysts().isEmpty(), "nothing is kept back");
    }
}
