/*
 * Entry point of the mod's common side. The constructor registers every content register on the
 * mod bus and subscribes the packet, capability and setup listeners there. It also puts three
 * per-tick services on the game bus. Two callbacks run later, in event order. registerCapabilities
 * exposes each networked block entity to AE2 as its own grid node host. commonSetup, as queued
 * main-thread work, binds blocks to their block entity types and tickers, pairs those types with
 * items, and adds upgrade card limits.
 */
package com.example.ae2lightoptimizer;

import appeng.api.AECapabilities;
import appeng.api.upgrades.Upgrades;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.block.LoopCondenserBlockEntity;
import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;
import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlockEntities;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.block.SupercomputingCraftingOptimizerInterfaceBlockEntity;
import com.example.ae2lightoptimizer.compat.CrystalScienceCompat;
import com.example.ae2lightoptimizer.factory.FactoryBlockEntity;
import com.example.ae2lightoptimizer.factory.FactoryCodePacket;
import com.example.ae2lightoptimizer.factory.FactoryServer;
import com.example.ae2lightoptimizer.hub.HubContent;
import com.example.ae2lightoptimizer.integration.CondenserLoopService;
import com.example.ae2lightoptimizer.integration.LoopTickerPower;
import com.example.ae2lightoptimizer.integration.LoopTickerService;
import com.example.ae2lightoptimizer.item.ModCreativeTabs;
import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.menu.CraftingRipperMenu;
import com.example.ae2lightoptimizer.menu.LoopIntegratedCpuMenu;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;
import com.example.ae2lightoptimizer.menu.RipperPatternAccessPacket;
import com.example.ae2lightoptimizer.omni.OmniContent;
import com.example.ae2lightoptimizer.world.WorldSimulatorContent;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The common entry point: registers the mod's content and joins its services to the game. */
@Mod("ae2lpt")
public final class AE2LightOptimizer {
    public AE2LightOptimizer(IEventBus modBus, ModContainer container) {
        // Each bind adds the old-namespace aliases and then registers the register on the bus. All
        // of this happens before boot posts any RegisterEvent.
        LegacyNamespace.bind(ModBlocks.BLOCKS, modBus);
        LegacyNamespace.bind(ModItems.ITEMS, modBus);
        LegacyNamespace.bind(ModBlockEntities.BLOCK_ENTITIES, modBus);
        LegacyNamespace.bind(LoopTickerMenu.MENUS, modBus);
        LegacyNamespace.bind(LoopIntegratedCpuMenu.MENUS, modBus);
        LegacyNamespace.bind(ModCreativeTabs.TABS, modBus);
        // Crystal Science compat is registered only when ae2cs is in the mod list.
        if (ModList.get().isLoaded("ae2cs")) {
            CrystalScienceCompat.register(modBus);
        }
        LegacyNamespace.bind(CraftingRipperMenu.MENUS, modBus);
        // The payload types are registered through their own listener methods, and the event type
        // is taken from each method's parameter.
        modBus.addListener(RipperPatternAccessPacket::register);
        modBus.addListener(FactoryCodePacket::register);
        OmniContent.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, AE2LightOptimizer::registerCapabilities);
        modBus.addListener(FMLCommonSetupEvent.class, AE2LightOptimizer::commonSetup);
        // These listeners go on the game bus rather than the mod bus, so they run on every server
        // tick for as long as the game runs.
        NeoForge.EVENT_BUS.addListener(LoopTickerService::onServerTick);
        NeoForge.EVENT_BUS.addListener(FactoryServer::tick);
        NeoForge.EVENT_BUS.addListener(CondenserLoopService::onServerTick);
        // The world simulator content also gets the container, unlike the other content
        // registrations.
        WorldSimulatorContent.register(modBus, container);
        HubContent.register(modBus);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each lambda returns the block entity itself for any side, null included, so AE2 finds a
        // block's grid node through this capability.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.LOOP_TICKER.get(), (ticker, side) -> ticker);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.LOOP_INTEGRATED_CPU.get(), (cpu, side) -> cpu);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get(), (optimizer, side) -> optimizer);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.LOOP_CONDENSER.get(), (condenser, side) -> condenser);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.CRAFTING_RIPPER.get(), (ripper, side) -> ripper);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, OmniContent.ENTITY.get(), (endpoint, side) -> endpoint);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, OmniContent.BRIDGE_CORE_ENTITY.get(), (endpoint, side) -> endpoint);
        // One registration covers the provider, terminal and cable blocks, because they share the
        // FACTORY type.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.FACTORY.get(), (factory, side) -> factory);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the block bindings to the main thread after setup, and by then every
        // deferred holder below can be resolved.
        event.enqueueWork(() -> {
            // The arguments are class, type, client ticker and server ticker. Only the integrated
            // CPU (updateOnline) and the ripper (serverTick) get a server ticker.
            ModBlocks.LOOP_TICKER.get().setBlockEntity(LoopTickerBlockEntity.class, ModBlockEntities.LOOP_TICKER.get(), null, null);
            // Pairs the block entity type with its item, and the same is done for every machine
            // below.
            AEBaseBlockEntity.registerBlockEntityItem(ModBlockEntities.LOOP_TICKER.get(), ModItems.LOOP_TICKER.get());
            ModBlocks.LOOP_INTEGRATED_CPU.get().setBlockEntity(LoopIntegratedCpuBlockEntity.class, ModBlockEntities.LOOP_INTEGRATED_CPU.get(),
                    null, (level, pos, state, cpu) -> cpu.updateOnline());
            AEBaseBlockEntity.registerBlockEntityItem(ModBlockEntities.LOOP_INTEGRATED_CPU.get(), ModItems.LOOP_INTEGRATED_CPU.get());
            ModBlocks.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get().setBlockEntity(SupercomputingCraftingOptimizerInterfaceBlockEntity.class,
                    ModBlockEntities.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get(), null, null);
            AEBaseBlockEntity.registerBlockEntityItem(ModBlockEntities.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get(),
                    ModItems.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get());
            ModBlocks.LOOP_CONDENSER.get().setBlockEntity(LoopCondenserBlockEntity.class, ModBlockEntities.LOOP_CONDENSER.get(), null, null);
            AEBaseBlockEntity.registerBlockEntityItem(ModBlockEntities.LOOP_CONDENSER.get(), ModItems.LOOP_CONDENSER.get());
            ModBlocks.CRAFTING_RIPPER.get().setBlockEntity(CraftingRipperBlockEntity.class, ModBlockEntities.CRAFTING_RIPPER.get(), null,
                    CraftingRipperBlockEntity::serverTick);
            AEBaseBlockEntity.registerBlockEntityItem(ModBlockEntities.CRAFTING_RIPPER.get(), ModItems.CRAFTING_RIPPER.get());
            LoopTickerPower.setup();
            // Speed cards are allowed up to MAX_CARDS on both the ticker block and the ticker part
            // item. The infinite loop cell takes one inverter card and one fuzzy card.
            Upgrades.add(AEItems.SPEED_CARD, ModBlocks.LOOP_TICKER.get(), LoopTickerBlockEntity.MAX_CARDS);
            Upgrades.add(AEItems.SPEED_CARD, ModItems.LOOP_TICKER_PART.get(), LoopTickerBlockEntity.MAX_CARDS);
            Upgrades.add(AEItems.INVERTER_CARD, ModItems.INFINITE_LOOP_STORAGE_CELL.get(), 1);
            Upgrades.add(AEItems.FUZZY_CARD, ModItems.INFINITE_LOOP_STORAGE_CELL.get(), 1);
            // All three factory blocks create the same FactoryBlockEntity type.
            ModBlocks.FACTORY_PROVIDER.get().setBlockEntity(FactoryBlockEntity.class, ModBlockEntities.FACTORY.get(), null, null);
            ModBlocks.FACTORY_TERMINAL.get().setBlockEntity(FactoryBlockEntity.class, ModBlockEntities.FACTORY.get(), null, null);
            ModBlocks.FACTORY_CABLE.get().setBlockEntity(FactoryBlockEntity.class, ModBlockEntities.FACTORY.get(), null, null);
            OmniContent.setup();
        });
    }
}
