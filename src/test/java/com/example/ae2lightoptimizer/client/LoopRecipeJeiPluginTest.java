/*
 * Checks the JEI plugin's single category for the mod's loop cell disassembly recipes, loading it
 * the way JEI does. Recipes reach the client through AppEngClient.receiveRecipes, as a server
 * would send them. Of three disassembly recipes, only the one that takes the mod's cell apart into
 * parts is listed. Its layout puts the cell as an input at (2, 3) with a tooltip and gives each
 * part its own output slot. With no client level, the category lists nothing.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.AppEngClient;
import appeng.core.definitions.AEItems;
import appeng.recipes.game.StorageCellDisassemblyRecipe;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.host.ExampleHost;

import java.util.List;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.gui.RecipeLayoutBuilder;
import mezz.jei.library.helpers.GuiHelper;
import mezz.jei.library.load.registration.RecipeCategoryRegistration;
import mezz.jei.library.load.registration.RecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoopRecipeJeiPluginTest {
    private final ExampleHost host = ExampleHost.start();
    private final LoopRecipeJeiPlugin plugin = new LoopRecipeJeiPlugin();

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Wraps a StorageCellDisassemblyRecipe in a RecipeHolder whose key is the given id within the
     * "recipe" registry; parts may be empty.
     */
    private static RecipeHolder<?> disassembly(String id, Item cell, ItemStackTemplate... parts) {
        return new RecipeHolder<>(ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("recipe")), Identifier.parse(id)),
                new StorageCellDisassemblyRecipe(cell, List.of(parts)));
    }

    /** JEI's load: the plugin's categories first, then its recipes. */
    private IRecipeCategory<Object> category(RecipeRegistration recipes) {
        RecipeCategoryRegistration categories = new RecipeCategoryRegistration();
        plugin.registerCategories(categories);
        plugin.registerRecipes(recipes);
        // The plugin registers exactly one category.
        assertEquals(1, categories.getRecipeCategories().size());
        @SuppressWarnings("unchecked")
        IRecipeCategory<Object> category = (IRecipeCategory<Object>) categories.getRecipeCategories().get(0);
        return category;
    }

    @Test
    void listsTheModsDisassemblyRecipesOfTheClientLevelThatTakeACellApart() {
        host.joinClient();
        Item cell = ModItems.INFINITE_LOOP_STORAGE_CELL.get();
        // The recipes a datapack brings, as the server sends them to the client.
        AppEngClient.instance().receiveRecipes(Minecraft.getInstance().level, List.of(
                disassembly("ae2lpt:infinite_loop_cell", cell,
                        new ItemStackTemplate(AEItems.SINGULARITY.asItem(), 1), new ItemStackTemplate(AEItems.ITEM_CELL_4K.asItem(), 2)),
                disassembly("ae2lpt:nothing_inside", cell),
                disassembly("ae2:item_cell_1k", AEItems.ITEM_CELL_1K.asItem(), new ItemStackTemplate(AEItems.MATTER_BALL.asItem(), 1))));

        RecipeRegistration recipes = new RecipeRegistration();
        IRecipeCategory<Object> category = category(recipes);
        assertEquals(Identifier.parse("ae2lpt:cell_disassembly"), category.getRecipeType().getUid());
        assertEquals("Loop Cell Disassembly", category.getTitle().getString());
        assertSame(cell, assertInstanceOf(GuiHelper.ItemStackDrawable.class, category.getIcon()).stack().getItem());

        List<Object> listed = recipes.getRecipes(category.getRecipeType());
        // Of the mod cell with parts, the mod cell with no parts and AE2's 1k cell, only the first
        // is listed.
        assertEquals(List.of(Identifier.parse("ae2lpt:infinite_loop_cell")), listed.stream().map(category::getRegistryName).toList());

        RecipeLayoutBuilder layout = new RecipeLayoutBuilder();
        category.setRecipe(layout, listed.get(0), null);
        List<RecipeLayoutBuilder.Slot> slots = layout.getSlots();
        // One input slot plus one output slot per part: 1 + 2 = 3.
        assertEquals(3, slots.size());
        RecipeLayoutBuilder.Slot input = slots.get(0);
        assertTrue(input.input);
        assertEquals(List.of(2, 3), List.of(input.x, input.y));
        assertSame(cell, input.stacks().get(0).getItem());
        assertEquals(List.of("Disassembles into its components"), input.tooltip().stream().map(Component::getString).toList());
        // Slot 2 is the second part, the 4k cell with count 2, at (99, 3).
        ItemStack second = slots.get(2).stacks().get(0);
        assertEquals(List.of(99, 3), List.of(slots.get(2).x, slots.get(2).y));
        assertSame(AEItems.ITEM_CELL_4K.asItem(), second.getItem());
        assertEquals(2, second.getCount());
        assertEquals(List.of(), slots.get(2).tooltip());
    }

    @Test
    void withoutAClientLevelTheCategoryStaysEmpty() {
        host.joinClient();
        // The level is cleared after joining and before registration runs, so registration finds
        // no client level.
        Minecraft.getInstance().level = null;
        RecipeRegistration recipes = new RecipeRegistration();
        IRecipeCategory<Object> category = category(recipes);
        assertEquals(List.of(), recipes.getRecipes(category.getRecipeType()));
    }
}
