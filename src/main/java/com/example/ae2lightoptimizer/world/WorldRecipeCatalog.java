/*
 * Turns server recipes of several world-interaction types into uniform Entry records that a world
 * simulator can plan against, and into Display records for recipe viewers. discover converts each
 * permitted recipe, either directly or by encoding it to JSON through its own codec, then sorts
 * the results. entries caches that list per server until the config revision changes or invalidate
 * drops it on a full datapack sync. Entry.plan takes a machine's input slots, output slot, fluid
 * tanks and a multiplier, works out how many runs fit, and passes slot masks and counts to
 * BatchAllocation.maximum.
 */
package com.example.ae2lightoptimizer.world;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.recipes.transform.TransformCircumstance;
import appeng.recipes.transform.TransformRecipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

import org.slf4j.Logger;

public final class WorldRecipeCatalog {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Entries are reused only while the config revision they were built under is still current.
     */
    private record Cached(long configRevision, List<Entry> entries) {}
    /**
     * Weak keys let a stopped server's entry be collected; every access goes through synchronized
     * (CACHE) because WeakHashMap is not thread-safe.
     */
    private static final Map<MinecraftServer, Cached> CACHE = new WeakHashMap<>();
    private static final TagKey<Item> EXPLOSIVES = TagKey.create(Registries.ITEM, Identifier.parse("ae2lpt:world_simulator_explosives"));
    /**
     * Upper bound on the items one plan may require; totalRequired saturates one above it so sums
     * cannot overflow.
     */
    private static final int MAX_INPUT_ITEMS = 14_256;
    /**
     * One input requirement: matches selects eligible stacks, consumed says whether the items are
     * used up each run or only need to be present, and count is how many items; the two-argument
     * form means one item.
     */
    record Requirement(Predicate<ItemStack> matches, boolean consumed, int count) {
        Requirement(Predicate<ItemStack> matches, boolean consumed) { this(matches, consumed, 1); }
    }
    record Plan(Entry recipe, BatchAllocation.Result items, FluidStack fluid) {}
    /**
     * A recipe in simulator form: fluidInput accepts the incoming fluid, fluidOutput replaces it
     * unless returnFluid passes the incoming fluid through, result may be empty for fluid-only
     * outcomes, and prepareResult, when set, is handed a produced stack to adjust.
     */
    record Entry(Identifier id, int priority, List<Requirement> requirements, Predicate<Fluid> fluidInput, Fluid fluidOutput, boolean returnFluid, ItemStack result, Consumer<ItemStack> prepareResult) {
        int totalRequired() {
            var total = 0;
            // Saturates at MAX_INPUT_ITEMS + 1, so any total above the cap is reported as exactly
            // one over it instead of overflowing.
            for (var requirement : requirements) total = Math.min(MAX_INPUT_ITEMS + 1, total + requirement.count);
            return total;
        }
        /**
         * Returns null when the recipe cannot run at all; otherwise limit is narrowed by output
         * space, fluid space and item stock before the allocation picks the run count.
         */
        Plan plan(ItemStack[] inputs, ItemStack output, FluidStack incoming, FluidStack outgoing, int multiplier) {
            var limit = MAX_INPUT_ITEMS;
            if (!result.isEmpty()) {
                // An occupied output slot must hold the same item and components; results that get
                // prepared individually need it empty.
                if (!output.isEmpty() && (prepareResult != null || !ItemStack.isSameItemSameComponents(output, result))) return null;
                // Runs that fit in the output slot: with max stack 64, multiplier 1, 10 already
                // present and 2 per run, (64 - 10) / 2 = 27.
                limit = (result.getMaxStackSize() * multiplier - output.getCount()) / result.getCount();
                // A prepared result is produced one run at a time.
                if (prepareResult != null) limit = Math.min(limit, 1);
            }
            var fluid = FluidStack.EMPTY;
            if (fluidInput != null) {
                if (incoming.isEmpty() || !fluidInput.test(incoming.getFluid())) return null;
                // Each run emits one bucket, either a copy of the incoming fluid or fluidOutput;
                // the outgoing tank must be empty or hold the same fluid.
                fluid = returnFluid ? incoming.copyWithAmount(FluidType.BUCKET_VOLUME) : new FluidStack(fluidOutput, FluidType.BUCKET_VOLUME);
                if (!outgoing.isEmpty() && !FluidStack.isSameFluidSameComponents(fluid, outgoing)) return null;
                // One bucket in per run, capped by an outgoing tank of eight buckets times the
                // multiplier: 3500 mB in and 2000 mB out gives min(3500, 6000) / 1000 = 3 runs.
                limit = Math.min(limit, Math.min(incoming.getAmount(), 8 * FluidType.BUCKET_VOLUME * multiplier - outgoing.getAmount()) / FluidType.BUCKET_VOLUME);
            }
            var totalRequired = totalRequired();
            // Nothing fits, or the recipe asks for more items than one plan may hold.
            if (limit <= 0 || totalRequired > MAX_INPUT_ITEMS) return null;
            var stock = new int[inputs.length];
            var available = 0;
            // stock is a working copy of slot counts and available their sum.
            for (var slot = 0; slot < stock.length; slot++) available += stock[slot] = inputs[slot].getCount();
            var bySlots = new TreeMap<Integer, int[]>();
            var consumed = 0;
            for (var requirement : requirements) {
                var mask = 0;
                // Each non-empty slot the requirement accepts sets its own bit, so the mask names
                // every slot the requirement may draw from.
                for (var slot = 0; slot < inputs.length; slot++) if (stock[slot] > 0 && requirement.matches.test(inputs[slot])) mask |= 1 << slot;
                // A requirement with no candidate slot makes the whole recipe unrunnable.
                if (mask == 0) return null;
                // Requirements with the same slot mask are pooled: index 0 sums consumed counts,
                // index 1 retained counts; the TreeMap keeps demand order stable by mask.
                bySlots.computeIfAbsent(mask, ignored -> new int[2])[requirement.consumed ? 0 : 1] += requirement.count;
                if (requirement.consumed) consumed += requirement.count;
            }
            // Retained items are needed once and consumed items once per run, so runs <=
            // (available - retained) / consumed; with 20 items, 3 consumed and 1 retained, (20 - 4
            // + 3) / 3 = 6.
            if (consumed > 0) limit = Math.min(limit, (available - totalRequired + consumed) / consumed);
            var demands = bySlots.entrySet().stream().map(e -> new BatchAllocation.Demand(e.getKey(), e.getValue()[0], e.getValue()[1])).toList();
            // BatchAllocation.maximum settles the final assignment within limit; a null allocation
            // means no run fits.
            var allocation = BatchAllocation.maximum(stock, demands, limit);
            return allocation == null ? null : new Plan(this, allocation, fluid);
        }
    }
    /**
     * Only a sync with no single player target drops the server's cached entries, so the next
     * entries call rebuilds them.
     */
    static void invalidate(OnDatapackSyncEvent event) { if (event.getPlayer() == null) synchronized (CACHE) { CACHE.remove(event.getPlayerList().getServer()); } }
    static List<Entry> entries(MinecraftServer server) {
        synchronized (CACHE) {
            var revision = WorldSimulatorContent.configRevision();
            var cached = CACHE.get(server);
            // Rebuilds from the server's current recipes when nothing is cached or the config
            // revision has moved; the lock spans the rebuild so concurrent callers do not both
            // discover.
            if (cached == null || cached.configRevision != revision) CACHE.put(server, cached = new Cached(revision, discover(server.getRecipeManager().getRecipes(), server.registryAccess())));
            return cached.entries;
        }
    }
    /**
     * Lists only recipe types that are registered, so types from absent mods are left out.
     */
    public static List<RecipeType<?>> supportedTypes() {
        var types = new ArrayList<RecipeType<?>>();
        for (var id : List.of("ae2:transform", "justdirethings:fluiddroprecipe", "ae2lt:lightning_strike", "ae2lt:lightning_transform")) {
            BuiltInRegistries.RECIPE_TYPE.getOptional(Identifier.parse(id)).ifPresent(types::add);
        }
        return List.copyOf(types);
    }
    public record DisplayInput(List<Item> alternatives, boolean retained, int count) {}
    public record Display(Identifier id, List<DisplayInput> items, List<Fluid> fluidInputs, ItemStack output, List<Fluid> fluidOutputs) {}
    private record InputKey(List<Item> alternatives, boolean retained) {}
    /**
     * Unlike entries, this builds from the given recipes on every call without caching.
     */
    public static List<Display> displays(Iterable<RecipeHolder<?>> recipes, RegistryAccess registries) {
        var items = new LinkedHashMap<Item, ItemStack>();
        // Matching is tested against each registered item's default stack only, so an item counts
        // as an alternative only if that plain stack passes.
        for (var item : BuiltInRegistries.ITEM) if (item != Items.AIR) items.put(item, item.getDefaultInstance());
        var displays = new ArrayList<Display>();
        for (var entry : discover(recipes, registries)) {
            var requirements = new LinkedHashMap<InputKey, Integer>();
            for (var requirement : entry.requirements) {
                var alternatives = items.entrySet().stream().filter(item -> requirement.matches.test(item.getValue())).map(Map.Entry::getKey).toList();
                // Requirements matching no item are dropped, and those with the same alternatives
                // and consumption are merged by summing their counts.
                if (!alternatives.isEmpty()) requirements.merge(new InputKey(alternatives, !requirement.consumed), requirement.count, Integer::sum);
            }
            var displayInputs = requirements.entrySet().stream().map(e -> new DisplayInput(e.getKey().alternatives, e.getKey().retained, e.getValue())).toList();
            var fluidInputs = new ArrayList<Fluid>();
            if (entry.fluidInput != null) for (var fluid : BuiltInRegistries.FLUID) {
                // Only source fluids are listed as inputs.
                if (fluid.defaultFluidState().isSource() && entry.fluidInput.test(fluid)) fluidInputs.add(fluid);
            }
            // A returned fluid comes out as whatever went in, so the outputs reuse the input list.
            var fluidOutputs = entry.returnFluid ? fluidInputs : entry.fluidOutput != null ? List.of(entry.fluidOutput) : List.<Fluid>of();
            // Entries with no displayable input or more than nine input groups get no display.
            if (!displayInputs.isEmpty() && displayInputs.size() <= 9) displays.add(new Display(entry.id, displayInputs, List.copyOf(fluidInputs), entry.result, List.copyOf(fluidOutputs)));
        }
        return List.copyOf(displays);
    }
    private static List<Entry> discover(Iterable<RecipeHolder<?>> recipes, RegistryAccess registries) {
        var entries = new ArrayList<Entry>();
        for (var holder : recipes) {
            var id = holder.id().identifier();
            var recipe = holder.value();
            var type = BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType());
            // Recipes the simulator configuration does not permit are skipped before any
            // conversion.
            if (!WorldSimulatorContent.permits(id.toString(), type.toString())) continue;
            try {
                Entry entry = switch (type.toString()) {
                    case "ae2:transform" -> transform(id, (TransformRecipe) recipe);
                    // Recipe classes from other mods are read through JSON produced by their own
                    // serializer codec.
                    case "justdirethings:fluiddroprecipe" -> fluidDrop(id, encode(recipe, registries), registries);
                    case "ae2lt:lightning_strike" -> lightning(id, encode(recipe, registries));
                    case "ae2lt:lightning_transform" -> lightningTransform(id, encode(recipe, registries), registries);
                    default -> null;
                };
                if (entry != null) entries.add(entry);
            } catch (RuntimeException ex) {
                LOG.warn("Cannot import world simulator recipe {}", id, ex);
            }
        }
        var special = Identifier.parse("ae2lt:overload_tnt_mysterious_cell");
        // The overload entry has no backing recipe and is added only when ae2lt is loaded and the
        // configuration permits it; reflection and linkage errors are caught too since its method
        // is looked up at runtime.
        if (ModList.get().isLoaded("ae2lt") && WorldSimulatorContent.permits(special.toString(), "ae2lt:overload_tnt")) {
            try {
                var entry = overload(special); if (entry != null) entries.add(entry);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                LOG.warn("Cannot import Lightning Tech overload TNT recipe", ex);
            }
        }
        // Priority, then total item count, then number of requirements, all descending, with the
        // id as the final tiebreaker so the order is deterministic.
        entries.sort(Comparator.comparingInt(Entry::priority).reversed()
                .thenComparing(Comparator.<Entry>comparingInt(Entry::totalRequired).reversed())
                .thenComparing(Comparator.<Entry>comparingInt(entry -> entry.requirements().size()).reversed())
                .thenComparing(entry -> entry.id().toString()));
        return List.copyOf(entries);
    }
    private static Entry transform(Identifier id, TransformRecipe recipe) {
        var requirements = new ArrayList<Requirement>();
        // Every transform ingredient is consumed, one item each.
        for (var ingredient : recipe.ingredients) requirements.add(new Requirement(ingredient::test, true));
        var circumstance = recipe.circumstance;
        var output = recipe.output.create();
        if (requirements.isEmpty() || output.isEmpty()) return null;
        if (circumstance.isExplosion()) {
            // Explosion transforms also consume one item from the explosives tag.
            requirements.add(new Requirement(stack -> stack.is(EXPLOSIVES), true));
            // A stack of more than one entangled singularity gets frequencies assigned through
            // prepareResult, which also limits plans to one run.
            return new Entry(id, 0, requirements, null, null, false, output, AEItems.QUANTUM_ENTANGLED_SINGULARITY.is(output) && output.getCount() > 1 ? QuantumBridgeBlockEntity::assignFrequency : null);
        }
        // Fluid transforms keep their fluid, so returnFluid is true; any other circumstance yields
        // no entry.
        return circumstance.isFluid() ? new Entry(id, 0, requirements, fluid -> circumstance.isFluid(fluid.defaultFluidState()), null, true, output, null) : null;
    }
    private static <R extends Recipe<?>> JsonObject encode(R recipe, RegistryAccess registries) {
        // Unchecked cast: the serializer's codec is taken to encode this recipe's own class.
        MapCodec<R> codec = (MapCodec<R>) recipe.getSerializer().codec();
        // Registry-aware ops let registry references encode; getOrThrow raises on failure, which
        // discover catches and logs.
        return codec.codec().encodeStart(registries.createSerializationContext(JsonOps.INSTANCE), recipe).getOrThrow().getAsJsonObject();
    }
    private static Entry fluidDrop(Identifier id, JsonObject json, RegistryAccess registries) {
        var ops = registries.createSerializationContext(JsonOps.INSTANCE);
        // Both sides must be fluid source blocks; the catalyst item is consumed and the output
        // fluid replaces the input, with no item result.
        var input = BlockState.CODEC.parse(ops, blockStateData(json.get("input"))).getOrThrow().getFluidState();
        var output = BlockState.CODEC.parse(ops, blockStateData(json.get("output"))).getOrThrow().getFluidState();
        return input.isSource() && output.isSource() ? new Entry(id, 0, List.of(item(item(json.get("catalyst").getAsString()), true)), fluid -> fluid == input.getType(), output.getType(), false, ItemStack.EMPTY, null) : null;
    }
    private static JsonElement blockStateData(JsonElement data) {
        // Rewrites an object with id and optional properties into the Name/Properties shape
        // BlockState.CODEC reads; anything else passes through unchanged.
        if (!data.isJsonObject() || !data.getAsJsonObject().has("id")) return data;
        var source = data.getAsJsonObject(); var vanilla = new JsonObject(); vanilla.add("Name", source.get("id")); if (source.has("properties")) vanilla.add("Properties", source.get("properties")); return vanilla;
    }
    private static Entry lightning(Identifier id, JsonObject json) {
        var requirements = new ArrayList<Requirement>();
        requirements.add(item(blockItem(json.get("center_input")), true));
        for (var element : json.getAsJsonArray("requirements")) {
            var requirement = element.getAsJsonObject();
            // A surrounding block is consumed unless its consume flag is present and false.
            requirements.add(item(blockItem(requirement.get("block")), !requirement.has("consume") || requirement.get("consume").getAsBoolean()));
        }
        // A lightning rod must be present but is not used up.
        requirements.add(item(Items.LIGHTNING_ROD, false));
        var result = blockItem(json.get("center_output")).getDefaultInstance();
        return new Entry(id, 0, requirements, null, null, false, result, null);
    }
    private static Entry lightningTransform(Identifier id, JsonObject json, RegistryAccess registries) {
        var inputs = json.getAsJsonArray("inputs");
        if (inputs == null || inputs.isEmpty()) return null;
        var ops = registries.createSerializationContext(JsonOps.INSTANCE);
        var priority = json.has("priority") ? json.get("priority").getAsInt() : 0;
        var requirements = new ArrayList<Requirement>();
        // Starting at 1 reserves room for the lightning rod added after the loop.
        var total = 1;
        for (var element : inputs) {
            var input = element.getAsJsonObject();
            var ingredient = Ingredient.CODEC.parse(ops, input.get("ingredient")).getOrThrow();
            var count = input.get("count").getAsInt();
            // Comparing against MAX_INPUT_ITEMS - total avoids overflow; a non-positive or
            // too-large count rejects the whole recipe.
            if (count <= 0 || count > MAX_INPUT_ITEMS - total) return null;
            total += count;
            requirements.add(new Requirement(ingredient::test, true, count));
        }
        requirements.add(item(Items.LIGHTNING_ROD, false));
        var result = ItemStackTemplate.CODEC.parse(ops, json.get("result")).getOrThrow().create();
        if (result.isEmpty()) return null;
        return new Entry(id, priority, requirements, null, null, false, result, null);
    }
    private static Item blockItem(JsonElement id) {
        // Unknown ids and blocks without an item form throw, so discover logs and skips the
        // recipe.
        var block = BuiltInRegistries.BLOCK.getOptional(Identifier.parse(id.getAsString())).orElseThrow();
        if (block.asItem() == Items.AIR) throw new IllegalArgumentException("Block has no item form: " + id);
        return block.asItem();
    }
    private static Item item(String id) { return BuiltInRegistries.ITEM.getOptional(Identifier.parse(id)).orElseThrow(); }
    private static Requirement item(Item item, boolean consumed) { return new Requirement(stack -> stack.is(item), consumed); }
    private static Entry overload(Identifier id) throws ReflectiveOperationException {
        var trigger = "ae2lt:lightning_collapse_matrix";
        var result = item("ae2lt:mysterious_cell").getDefaultInstance();
        // Looked up once per catalog build; getMethod throws if the item class has no public
        // initializeOuterCell(ItemStack), which discover catches.
        var initialize = result.getItem().getClass().getMethod("initializeOuterCell", ItemStack.class);
        return new Entry(id, 0, List.of(item(item(trigger), true), item(item("ae2lt:overload_tnt"), true)), null, null, false, result, stack -> {
            // Invoked with a null receiver, so the method must be static; a failure surfaces as
            // IllegalStateException when a result is prepared.
            try { initialize.invoke(null, stack); } catch (ReflectiveOperationException ex) { throw new IllegalStateException("Lightning Tech could not initialize its mysterious cell", ex); }
        });
    }
}
