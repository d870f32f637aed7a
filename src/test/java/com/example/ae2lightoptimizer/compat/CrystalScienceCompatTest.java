/*
 * Starts the host with Crystal Science (ae2cs) loaded and checks what CrystalScienceCompat adds.
 * It expects a seed item that grows into the purified crystal, a client-only built-in resource
 * pack, and the two items at the end of the main creative tab. It also expects the seed listed as
 * a JEI crystal growth recipe.
 */
package com.example.ae2lightoptimizer.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.client.CrystalScienceJeiPlugin;
import com.example.ae2lightoptimizer.item.ModCreativeTabs;
import com.example.host.ExampleHost;

import io.github.lounode.ae2cs.common.item.CrystalSeedItem;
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

/** With Crystal Science loaded. */
class CrystalScienceCompatTest {
    /**
     * The argument makes the host load the ae2cs mod as well.
     */
    private final ExampleHost host = ExampleHost.start("ae2cs");

    @Test
    void registersSeedAndCrystalTheirPackAndTabEntries() {
        // The seed must be registered as a Crystal Science CrystalSeedItem.
        var seed = assertInstanceOf(CrystalSeedItem.class,
                BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "loop_crystal_seed")));
        Item crystal = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "purified_loop_crystal"));
        assertSame(CrystalScienceCompat.PURE.get(), crystal);
        // The seed grows into the same registered crystal item.
        assertSame(crystal, seed.getGrownItem());

        List<Pack> packs = new ArrayList<>();
        // Posting the event for server data adds no pack.
        ExampleHost.modBus().post(new AddPackFindersEvent(PackType.SERVER_DATA, packs::add));
        assertTrue(packs.isEmpty(), "a client pack only");
        ExampleHost.modBus().post(new AddPackFindersEvent(PackType.CLIENT_RESOURCES, packs::add));
        assertEquals(1, packs.size());
        Pack pack = packs.get(0);
        assertEquals("mod/ae2lpt:resourcepacks/crystal_science", pack.getId());
        assertEquals("AE2LpT \u2022 Crystal Science", pack.getTitle().getString());
        // The pack is required and sits at the top of the pack list by default.
        assertTrue(pack.isRequired());
        assertEquals(Pack.Position.TOP, pack.getDefaultPosition());

        List<Item> shown = ModCreativeTabs.MAIN.get().getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The seed and the crystal are the last two entries of the tab, in that order.
        assertEquals(List.of(seed, crystal), shown.subList(shown.size() - 2, shown.size()));

        RecipeRegistration jei = new RecipeRegistration();
        new CrystalScienceJeiPlugin().registerRecipes(jei);
        // The growth category lists the seed item itself as its single recipe.
        assertEquals(List.of(seed), jei.getRecipes(CrystalGrowthCategory.RECIPE_TYPE));
    }
}
