package com.example.ae2lightoptimizer;

import appeng.api.AECapabilities;
import appeng.api.upgrades.Upgrades;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlockEntities;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.integration.LoopTickerPower;
import com.example.ae2lightoptimizer.integration.LoopTickerService;
import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;
import com.example.ae2lightoptimizer.omni.OmniContent;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The common entry point: registers the mod's content and joins its services to the game. */
@Mod("ae2lpt")
public final class AE2LightOptimizer {
    public AE2LightOptimizer(IEventBus modBus, ModContainer container) {
        LegacyNamespace.bind(ModBlocks.BLOCKS, modBus);
        LegacyNamespace.bind(ModItems.ITEMS, modBus);
        LegacyNamespace.bind(ModBlockEntities.BLOCK_ENTITIES, modBus);
        LegacyNamespace.bind(LoopTickerMenu.MENUS, modBus);
        OmniContent.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, AE2LightOptimizer::registerCapabilities);
        modBus.addListener(FMLCommonSetupEvent.class, AE2LightOptimizer::commonSetup);
        NeoForge.EVENT_BUS.addListener(LoopTickerService::onServerTick);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.LOOP_TICKER.get(), (ticker, side) -> ticker);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, OmniContent.ENTITY.get(), (endpoint, side) -> endpoint);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, OmniContent.BRIDGE_CORE_ENTITY.get(), (endpoint, side) -> endpoint);
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            ModBlocks.LOOP_TICKER.get().setBlockEntity(LoopTickerBlockEntity.class, ModBlockEntities.LOOP_TICKER.get(), null, null);
            AEBaseBlockEntity.registerBlockEntityItem(ModBlockEntities.LOOP_TICKER.get(), ModItems.LOOP_TICKER.get());
            LoopTickerPower.setup();
            Upgrades.add(AEItems.SPEED_CARD, ModBlocks.LOOP_TICKER.get(), LoopTickerBlockEntity.MAX_CARDS);
            Upgrades.add(AEItems.SPEED_CARD, ModItems.LOOP_TICKER_PART.get(), LoopTickerBlockEntity.MAX_CARDS);
            OmniContent.setup();
        });
    }
}
