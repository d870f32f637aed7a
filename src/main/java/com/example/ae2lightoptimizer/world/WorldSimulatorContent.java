/*
 * Registers the world simulator's menu, capabilities, ticker, upgrade cards and server config, and
 * decides which recipe IDs the machine may use. Config loads and reloads bump a volatile revision
 * counter that other code can poll. permits applies deny patterns first, then automatic import or
 * the allow list. Datapack sync sends every supported recipe type to the players being synced.
 */
package com.example.ae2lightoptimizer.world;

import appeng.api.upgrades.Upgrades;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.block.ModBlockEntities;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.item.ModItems;

import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

public final class WorldSimulatorContent {
    private static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue AUTO;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> ALLOW, DENY;
    /**
     * volatile so readers on other threads see each increment made by the config listeners.
     */
    private static volatile long configRevision;

    static {
        var builder = new ModConfigSpec.Builder();
        AUTO = builder.comment("Import all supported world recipes when the allow list is empty.")
                .define("automatic", true);
        ALLOW = builder.comment("Exact recipe IDs or namespace wildcards, e.g. ae2:*.")
                .defineListAllowEmpty("allow", List.of(), WorldSimulatorContent::validPattern);
        DENY = builder.comment("Exact recipe IDs or namespace wildcards. Deny overrides allow.")
                .defineListAllowEmpty("deny", List.of(), WorldSimulatorContent::validPattern);
        SPEC = builder.build();
    }

    private WorldSimulatorContent() {
    }

    public static void register(IEventBus bus, ModContainer container) {
        WorldSimulatorMenu.MENUS.register(bus);
        bus.addListener((RegisterCapabilitiesEvent event) -> {
            event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.WORLD_SIMULATOR.get(),
                    (machine, side) -> machine.getExposedItemHandler(side));
            event.registerBlockEntity(Capabilities.Fluid.BLOCK, ModBlockEntities.WORLD_SIMULATOR.get(),
                    (machine, side) -> machine.fluidPort(side));
        });
        // enqueueWork defers the block entity, upgrade and item registration until common setup's
        // queued work runs.
        bus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(() -> {
            var type = ModBlockEntities.WORLD_SIMULATOR.get();
            ModBlocks.WORLD_SIMULATOR.get().setBlockEntity(WorldSimulatorBlockEntity.class, type, null,
                    (level, pos, state, machine) -> WorldSimulatorBlockEntity.tick(level, pos, state, machine));
            // Each card type may be installed up to UPGRADE_SLOTS times.
            Upgrades.add(AEItems.SPEED_CARD, ModBlocks.WORLD_SIMULATOR.get(), WorldSimulatorBlockEntity.UPGRADE_SLOTS);
            Upgrades.add(AEItems.CAPACITY_CARD, ModBlocks.WORLD_SIMULATOR.get(), WorldSimulatorBlockEntity.UPGRADE_SLOTS);
            AEBaseBlockEntity.registerBlockEntityItem(type, ModItems.WORLD_SIMULATOR.get());
        }));
        bus.addListener((ModConfigEvent.Loading event) -> configChanged(event));
        bus.addListener((ModConfigEvent.Reloading event) -> configChanged(event));
        NeoForge.EVENT_BUS.addListener(WorldRecipeCatalog::invalidate);
        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent event) -> {
            for (var type : WorldRecipeCatalog.supportedTypes())
                event.sendRecipes(type);
        });
        container.registerConfig(ModConfig.Type.SERVER, SPEC, "ae2lpt-world-simulator.toml");
    }

    private static void configChanged(ModConfigEvent event) {
        // Only this spec counts; events for other configs leave the revision unchanged.
        if (event.getConfig().getSpec() == SPEC)
            configRevision++;
    }

    static long configRevision() {
        return configRevision;
    }

    static boolean permits(String id, String type) {
        // Until the server config has loaded, every recipe is permitted.
        if (!SPEC.isLoaded())
            return true;
        if (DENY.get().stream().anyMatch(pattern -> matches(pattern, id, type)))
            return false;
        // && binds first: recipes pass when automatic is on and the allow list is empty, or when
        // an allow pattern matches. With automatic off and an empty allow list, nothing passes.
        return AUTO.get() && ALLOW.get().isEmpty()
                || ALLOW.get().stream().anyMatch(pattern -> matches(pattern, id, type));
    }

    private static boolean validPattern(Object value) {
        // Accepts namespace:path or namespace:* in lowercase IDs; anything else is rejected by the
        // config spec.
        return value instanceof String pattern && pattern.matches("[a-z0-9_.-]+:(?:[a-z0-9_./-]+|\\*)");
    }

    private static boolean matches(String pattern, String id, String type) {
        if (pattern.endsWith(":*"))
            return id.startsWith(pattern.substring(0, pattern.length() - 1));
        // An exact pattern is also compared with the recipe type, so a type ID selects all recipes
        // of that type.
        return pattern.equals(id) || pattern.equals(type);
    }
}
