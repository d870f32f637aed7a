/*
 * Wires the hub into the game at mod construction: it registers each hub subsystem, hooks
 * structure tracking onto the game event bus, exposes the hub block entity through AE's node-host
 * and NeoForge's item capabilities, and binds the hub block entity type to the three hub blocks
 * during common setup.
 */
package com.example.ae2lightoptimizer.hub;

import appeng.api.AECapabilities;

import com.example.ae2lightoptimizer.block.ModBlockEntities;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.addon.HubAddons;
import com.example.ae2lightoptimizer.hub.addon.HubQuantum;
import com.example.ae2lightoptimizer.hub.addon.eco.HubNeoEcoMultiblock;
import com.example.ae2lightoptimizer.hub.addon.useless.HubUselessFurnace;
import com.example.ae2lightoptimizer.hub.cpu.HubCpu;
import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;
import com.example.ae2lightoptimizer.hub.light.HubLightHistory;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;
import com.example.ae2lightoptimizer.hub.quantum.HubNativeQuantum;
import com.example.ae2lightoptimizer.hub.ui.HubUi;

import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class HubContent {
    public static void register(IEventBus modBus) {
        HubLightHistory.register(modBus);
        // Structure tracking listens on the game-wide NeoForge bus, unlike the lifecycle listeners
        // given the mod bus.
        NeoForge.EVENT_BUS.addListener(HubStructures::serverTick);
        NeoForge.EVENT_BUS.addListener(HubStructures::chunkUnloading);
        NeoForge.EVENT_BUS.addListener(HubStructures::onBreak);
        NeoForge.EVENT_BUS.addListener(HubStructures::onPlace);
        NeoForge.EVENT_BUS.addListener(HubStructures::levelUnloading);
        HubUi.register(modBus);
        HubCpu.register();
        HubCrafting.register();
        HubAddons.register();
        HubQuantum.register();
        HubNeoEcoMultiblock.register();
        HubUselessFurnace.register();
        HubNetwork.register(modBus);
        HubNativeQuantum.register();

        // The entity is its own in-world grid node host for every context, which is how AE cables
        // and the neighbour lookup in UniqueNetworkServices find it.
        modBus.addListener((RegisterCapabilitiesEvent event) -> event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModBlockEntities.INTEGRATION_HUB.get(), (hub, context) -> hub));
        // Item access on each side is served by the pattern port HubCrafting provides for that
        // side.
        modBus.addListener((RegisterCapabilitiesEvent event) -> event.registerBlockEntity(Capabilities.Item.BLOCK,
                ModBlockEntities.INTEGRATION_HUB.get(),
                (hub, side) -> HubCrafting.patternPort(hub, side).toResourceHandler()));
        // enqueueWork defers the binding to the main thread, since common setup handlers may run
        // in parallel.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() -> {
            BlockEntityType<HubBlockEntity> type = ModBlockEntities.INTEGRATION_HUB.get();
            for (DeferredBlock<HubBlock> block : List.of(
                    ModBlocks.HUB_FRAME, ModBlocks.HUB_GLASS, ModBlocks.HUB_PLACEHOLDER)) {
                block.get().setBlockEntity(HubBlockEntity.class, type, null, null);
            }
        }));
    }
    private HubContent() {}
}
