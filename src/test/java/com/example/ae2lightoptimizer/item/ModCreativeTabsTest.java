/*
 * Starts the host without Crystal Science and checks what the mod shows in that case. The creative
 * tab lists exactly the mod's registered items followed by the omni connector and bridge core
 * items. No Crystal Science items, client resource pack or JEI growth recipes are added.
 */
package com.example.ae2lightoptimizer.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.client.CrystalScienceJeiPlugin;
import com.example.ae2lightoptimizer.omni.OmniContent;
import com.example.host.ExampleHost;

import io.github.lounode.ae2cs.integration.jei.CrystalGrowthCategory;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.library.load.registration.RecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.junit.jupiter.api.Test;

/** The creative tab without Crystal Science loaded. */
class ModCreativeTabsTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void tabListsTheModsItemsAndNoCrystalScienceContent() {
        // The tab is looked up by its registry id ae2lpt:main and must be the very instance held
        // by MAIN.
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "main"));
        assertSame(ModCreativeTabs.MAIN.get(), tab);
        assertEquals("AE2 Light Optimizer", tab.getDisplayName().getString());
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The expected list follows ModItems registration order, then the two omni items;
        // assertEquals on lists checks order as well as content.
        List<Item> expected = new ArrayList<>(ModItems.ITEMS.getEntries().stream().map(item -> (Item) item.get()).toList());
        expected.addAll(List.of(OmniContent.ITEM.get(), OmniContent.BRIDGE_CORE_ITEM.get()));
        assertEquals(expected, shown);

        assertFalse(BuiltInRegistries.ITEM.containsKey(Identifier.fromNamespaceAndPath("ae2lpt", "loop_crystal_seed")));
        assertFalse(BuiltInRegistries.ITEM.containsKey(Identifier.fromNamespaceAndPath("ae2lpt", "purified_loop_crystal")));
        List<Pack> packs = new ArrayList<>();
        // Posting the pack finder event on the mod bus collects every pack offered into the list;
        // it must stay empty.
        ExampleHost.modBus().post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, packs::add));
        assertTrue(packs.isEmpty());
        RecipeRegistration jei = new RecipeRegistration();
        // The plugin registers into a fresh registration, and the growth category must receive no
        // recipes.
        new CrystalScienceJeiPlugin().registerRecipes(jei);
        assertTrue(jei.getRecipes(CrystalGrowthCategory.RECIPE_TYPE).isEmpty());
    }
}
