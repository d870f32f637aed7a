/*
 * Tests the world simulator with Just Dire Things and AE2 Lightning Tech loaded. It checks which
 * recipe types are synced, that a fluid drop recipe converts the input tank's fluid, and how
 * lightning recipes are ordered and shown. It also checks the built-in overload TNT recipe.
 * machineWith places a fresh simulator and inserts one of each item through its item capability.
 * Ticks then let the machine run before its slots and tanks are read.
 */
package com.example.ae2lightoptimizer.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.GenericStack;

import com.direwolf20.justdirethings.recipe.FluidDropRecipe;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.host.ExampleHost;
import com.moakiee.ae2lt.recipe.LightningStrikeRecipe;
import com.moakiee.ae2lt.recipe.LightningTransformRecipe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The recipe kinds of Just Dire Things and AE2 Lightning Tech, with both mods loaded. */
class WorldSimulatorOptionalModsTest {
    /**
     * Four test blocks, each with a block item, used as the structure and result of the lightning
     * recipes.
     */
    private static final Block CORE = block("core"), RING = block("ring"), FUEL = block("fuel"), CHARGED = block("charged");
    /**
     * Starts the host with both optional mods, so their recipe types are registered.
     */
    private final ExampleHost host = ExampleHost.start("justdirethings", "ae2lt");
    private final BlockPos pos = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    private static Block block(String name) {
        var id = Identifier.fromNamespaceAndPath("test", name);
        var block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of()));
        // Registered under the same id as the block, so asItem() on these blocks returns a real
        // item.
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        return block;
    }

    private static RecipeHolder<?> holder(String id, Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("test", id)), recipe);
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    /**
     * Replaces whatever is at pos with a new simulator before inserting.
     */
    private WorldSimulatorBlockEntity machineWith(Item... inputs) {
        host.level().setBlockAndUpdate(pos, ModBlocks.WORLD_SIMULATOR.get().defaultBlockState());
        var handler = host.level().getCapability(Capabilities.Item.BLOCK, pos, Direction.UP);
        try (var tx = Transaction.openRoot()) {
            // Inserts one item of each kind through the top face. The inserts only take effect
            // when the transaction commits on the next line.
            for (var input : inputs) handler.insert(ItemResource.of(input), 1, tx);
            tx.commit();
        }
        return (WorldSimulatorBlockEntity) host.level().getBlockEntity(pos);
    }

    @Test
    void fluidDropTurnsTheInputTanksFluidWithItsCatalyst() {
        // A fluid drop recipe that turns water into lava with TNT as its catalyst.
        var sync = host.reloadRecipes(List.of(holder("obsidian", new FluidDropRecipe(Blocks.WATER.defaultBlockState(), Blocks.LAVA.defaultBlockState(), Items.TNT))));
        // The synced types follow this order, with AE2 transform first.
        assertEquals(List.of("ae2:transform", "justdirethings:fluiddroprecipe", "ae2lt:lightning_strike", "ae2lt:lightning_transform"),
                sync.getRecipeTypes().stream().map(type -> BuiltInRegistries.RECIPE_TYPE.getKey(type).toString()).toList());
        var machine = machineWith(Items.TNT);
        try (var tx = Transaction.openRoot()) {
            // 2000 mB of water goes into the input tank, enough for two drops.
            host.level().getCapability(Capabilities.Fluid.BLOCK, pos, Direction.UP).insert(FluidResource.of(Fluids.WATER), 2000, tx);
            tx.commit();
        }
        host.tick(20);
        assertTrue(machine.getInternalInventory().getStackInSlot(0).isEmpty());
        // One run turned 1000 of the 2000 mB, leaving 1000 behind.
        assertEquals(1000, machine.tankContents(0).amount());
        // The fluid stack's amount of 1 only picks the key. The generic stack holds the 1000 mB of
        // lava in tank 1.
        assertEquals(new GenericStack(AEFluidKey.of(new FluidStack(Fluids.LAVA, 1)), 1000), machine.tankContents(1));
    }

    @Test
    void lightningRecipesKeepTheRodAndBlocksNotConsumed() {
        // The ring requirement is flagged false and the fuel requirement true. The display check
        // below shows the ring kept and the fuel used.
        var strike = new LightningStrikeRecipe(CORE, List.of(new LightningStrikeRecipe.StructureRequirement(RING, false),
                new LightningStrikeRecipe.StructureRequirement(FUEL, true)), CHARGED);
        // Three fuel make one core block item. The final 5 is the value that puts this recipe
        // ahead of the strike recipe in the catalog.
        var transform = new LightningTransformRecipe(List.of(new LightningTransformRecipe.Input(Ingredient.of(FUEL), 3)),
                new ItemStackTemplate(CORE.asItem(), 1), 5);
        var recipes = List.<RecipeHolder<?>>of(holder("strike", strike), holder("charge", transform));
        host.reloadRecipes(recipes);
        // The prioritised transform first, despite fewer items; the overload TNT recipe is built in.
        assertEquals(List.of("test:charge", "test:strike", "ae2lt:overload_tnt_mysterious_cell"),
                WorldRecipeCatalog.entries(host.server()).stream().map(entry -> entry.id().toString()).toList());
        // Index 1 of the list passed in is the strike recipe.
        var display = WorldRecipeCatalog.displays(recipes, host.server().registryAccess()).get(1);
        // The core first, then the structure blocks in order, then a lightning rod added for the
        // strike.
        assertEquals(List.of(CORE.asItem(), RING.asItem(), FUEL.asItem(), Items.LIGHTNING_ROD),
                display.items().stream().map(input -> input.alternatives().getFirst()).toList());
        // The ring and the rod stay in place, while the core and fuel are used up.
        assertEquals(List.of(false, true, false, true), display.items().stream().map(WorldRecipeCatalog.DisplayInput::retained).toList());
        assertSame(CHARGED.asItem(), display.output().getItem());
    }

    @Test
    void overloadTntMakesAMysteriousCell() {
        // An empty reload still leaves the built-in overload TNT recipe in the catalog.
        host.reloadRecipes(List.of());
        var machine = machineWith(item("ae2lt:lightning_collapse_matrix"), item("ae2lt:overload_tnt"));
        host.tick(20);
        // The output slot comes right after the input slots, so its index is INPUT_SLOTS.
        ItemStack output = machine.getInternalInventory().getStackInSlot(WorldSimulatorBlockEntity.INPUT_SLOTS);
        assertSame(item("ae2lt:mysterious_cell"), output.getItem());
        // Slot 0, which held an input, is empty after the run.
        assertTrue(machine.getInternalInventory().getStackInSlot(0).isEmpty());
    }
}
