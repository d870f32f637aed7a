/*
 * Tests WorldRecipeCatalog against recipes loaded through the host. It covers which recipes the
 * server config lets into the catalog, when the cached catalog is reused or rebuilt, what each
 * display shows, and how an entry plans batches from input slots, output slot and tanks. idsWith
 * reloads the named config with new values before reading ids, so each assertion sees only its own
 * settings.
 */
package com.example.ae2lightoptimizer.world;

import static com.example.ae2lightoptimizer.world.WorldRecipes.CRYSTAL;
import static com.example.ae2lightoptimizer.world.WorldRecipes.DUST;
import static com.example.ae2lightoptimizer.world.WorldRecipes.QUARTZ;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.recipes.AERecipeTypes;

import com.example.host.ExampleHost;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldRecipeCatalogTest {
    /**
     * Every idsWith call replaces this server config with the given map.
     */
    private static final String CONFIG = "ae2lpt-world-simulator.toml";
    private final ExampleHost host = ExampleHost.start();
    /**
     * Two transform recipes: one that needs water and one that needs an explosion.
     */
    private final List<RecipeHolder<?>> recipes = List.of(WorldRecipes.crystal(), WorldRecipes.blast());

    @AfterEach
    void stop() {
        host.stop();
    }

    private List<String> ids() {
        // Ids come out in catalog order, so the assertions also check the order.
        return WorldRecipeCatalog.entries(host.server()).stream().map(entry -> entry.id().toString()).toList();
    }

    private List<String> idsWith(Map<String, Object> config) {
        host.reloadServerConfig(CONFIG, config);
        return ids();
    }

    @Test
    void catalogListsSupportedRecipesAsTheConfigAllows() {
        host.reloadRecipes(recipes);
        assertEquals(List.of("test:blast", "test:crystal"), ids());
        // A deny entry removes just that recipe id.
        assertEquals(List.of("test:crystal"), idsWith(Map.of("deny", List.of("test:blast"))));
        // An exact pattern matches the recipe type too; a wildcard only recipe ids.
        assertEquals(List.of("test:blast", "test:crystal"), idsWith(Map.of("allow", List.of("ae2:transform"))));
        // "ae2:*" matches no ids, because both recipes are in the test namespace. So the allow
        // list admits nothing.
        assertEquals(List.of(), idsWith(Map.of("allow", List.of("ae2:*"))));
        // Deny wins over allow: test:crystal matches both lists and is dropped.
        assertEquals(List.of("test:blast"), idsWith(Map.of("allow", List.of("test:*"), "deny", List.of("test:crystal"))));
        // Turning automatic off leaves the catalog empty even with no allow or deny lists.
        assertEquals(List.of(), idsWith(Map.of("automatic", false)));
        // Patterns that are not ids are dropped when the config is read.
        assertEquals(List.of("test:blast", "test:crystal"), idsWith(Map.of("deny", List.of("Test:Blast", "nothing"))));
    }

    @Test
    void datapackSyncSendsTheTypesAndAReloadRebuildsTheCatalog() {
        // reloadRecipes returns the sync event, whose recipe types are checked next.
        var sync = host.reloadRecipes(recipes);
        // Both recipes are AE2 transform recipes, so transform is the only type sent.
        assertEquals(Set.of(AERecipeTypes.TRANSFORM), sync.getRecipeTypes());
        var before = WorldRecipeCatalog.entries(host.server());
        // A player joining gets the same recipes; only a reload drops the catalog.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.server().getPlayerList(), host.newPlayer()));
        // A join sync must not rebuild the catalog, so the very same instance comes back.
        assertSame(before, WorldRecipeCatalog.entries(host.server()));
        host.reloadRecipes(List.of(WorldRecipes.blast()));
        // A real reload builds a new catalog. It now holds only the blast recipe.
        assertNotSame(before, WorldRecipeCatalog.entries(host.server()));
        assertEquals(List.of("test:blast"), ids());
    }

    @Test
    void displaysShowEachRecipesItemsAndSourceFluids() {
        // Displays are built from the list passed in, not from the loaded catalog.
        var displays = WorldRecipeCatalog.displays(recipes, host.server().registryAccess());
        assertEquals(2, displays.size());
        var blast = displays.get(0);
        assertEquals("test:blast", blast.id().toString());
        // The blast recipe has one input. TNT shows as a second item because the recipe needs an
        // explosion.
        assertEquals(List.of(Items.TNT), blast.items().get(1).alternatives());
        var crystal = displays.get(1);
        assertEquals(List.of(List.of(QUARTZ), List.of(DUST)), crystal.items().stream().map(WorldRecipeCatalog.DisplayInput::alternatives).toList());
        // Water appears on both sides because the crystal recipe needs a water source and leaves
        // it in place.
        assertEquals(List.of(Fluids.WATER), crystal.fluidInputs());
        assertEquals(List.of(Fluids.WATER), crystal.fluidOutputs());
        assertEquals(2, crystal.output().getCount());
    }

    @Test
    void recipesNeedingMoreItemsComeFirstAndPlansRespectOutputAndFluidRoom() {
        // A one-item quartz-to-dust recipe in water, used to check order against the two-item
        // crystal recipe.
        var single = WorldRecipes.transform("single", List.of(Ingredient.of(QUARTZ)), DUST, 1, WorldRecipes.WATER);
        host.reloadRecipes(List.of(single, WorldRecipes.crystal()));
        var entries = WorldRecipeCatalog.entries(host.server());
        // Crystal, with two inputs, is listed before the one-input recipe.
        assertEquals(List.of("test:crystal", "test:single"), entries.stream().map(entry -> entry.id().toString()).toList());

        // Nine input slots, all empty except quartz in slot 0 and dust in slot 4.
        var inputs = new ItemStack[9];
        java.util.Arrays.fill(inputs, ItemStack.EMPTY);
        inputs[0] = new ItemStack(QUARTZ, 10);
        inputs[4] = new ItemStack(DUST, 10);
        var water = new FluidStack(Fluids.WATER, 8000);
        var crystal = entries.get(0);
        // Output room: (64 - 60) / 2 = 2 batches; tank room: (8000 - 5000) / 1000 = 3 batches.
        var plan = crystal.plan(inputs, new ItemStack(CRYSTAL, 60), water, new FluidStack(Fluids.WATER, 5000), 1);
        assertEquals(2, plan.items().batches());
        // One quartz and one dust per batch, so 2 batches use 2 of each from their own slots.
        assertEquals(2, plan.items().consumed()[0]);
        assertEquals(2, plan.items().consumed()[4]);
        // With the output slot empty, only the tank bound of 3 remains, so there are 3 batches.
        assertEquals(3, crystal.plan(inputs, ItemStack.EMPTY, water, new FluidStack(Fluids.WATER, 5000), 1).items().batches());
        // Another item in the output slot, another fluid in the output tank or no dust: no plan.
        assertNull(crystal.plan(inputs, new ItemStack(QUARTZ, 1), water, FluidStack.EMPTY, 1));
        assertNull(crystal.plan(inputs, ItemStack.EMPTY, water, new FluidStack(Fluids.LAVA, 1000), 1));
        assertNull(crystal.plan(inputs, ItemStack.EMPTY, new FluidStack(Fluids.LAVA, 1000), FluidStack.EMPTY, 1));
        inputs[4] = ItemStack.EMPTY;
        // Without dust the crystal recipe can't run at all.
        assertNull(crystal.plan(inputs, ItemStack.EMPTY, water, FluidStack.EMPTY, 1));
        // The single recipe needs only quartz. With an empty output tank, the tank bound is 8000 /
        // 1000 = 8, which is below the 10 quartz and 64 dust of room.
        assertEquals(8, entries.get(1).plan(inputs, ItemStack.EMPTY, water, FluidStack.EMPTY, 1).items().batches());
    }
}
