/*
 * Wires the client-side registrations onto the mod event bus that NeoForge passes to this
 * constructor. Each listener is a static method whose parameter type picks the event it handles;
 * screens maps every menu type to its screen constructor and the style file AE2's screen loader
 * reads.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.InitScreens;

import com.example.ae2lightoptimizer.menu.CraftingRipperMenu;
import com.example.ae2lightoptimizer.menu.LoopIntegratedCpuMenu;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;
import com.example.ae2lightoptimizer.omni.OmniConnectorMenu;
import com.example.ae2lightoptimizer.world.WorldSimulatorMenu;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only entry point: registers the screens of the mod's menus, its block-state model types, particle
 * providers and sprite sources.
 */
@Mod(value = "ae2lpt", dist = Dist.CLIENT)
public final class AE2LightOptimizerClient {
    public AE2LightOptimizerClient(IEventBus modBus) {
        modBus.addListener(AE2LightOptimizerClient::screens);
        modBus.addListener(LoopIntegratedCpuModel::register);
        modBus.addListener(HubControllerMeshSprite::register);
        modBus.addListener(OmniOrbitParticle::register);
        modBus.addListener(OmniPulseParticle::register);
        modBus.addListener(OmniWhiteSprite::register);
    }

    /**
     * Runs during RegisterMenuScreensEvent, after the menu types are registered, so each
     * TYPE.get() resolves here. InitScreens.register ties a menu type to a screen factory and a
     * JSON style resource on the classpath.
     */
    static void screens(RegisterMenuScreensEvent event) {
        // The block and the part share one screen and one style.
        InitScreens.register(event, LoopTickerMenu.TYPE.get(), LoopTickerScreen::new, "/screens/ae2lpt_loop_ticker.json");
        InitScreens.register(event, LoopTickerMenu.PART_TYPE.get(), LoopTickerScreen::new, "/screens/ae2lpt_loop_ticker.json");
        InitScreens.register(event, LoopIntegratedCpuMenu.TYPE.get(), LoopIntegratedCpuScreen::new, "/screens/ae2lpt_loop_integrated_cpu.json");
        InitScreens.register(event, OmniConnectorMenu.TYPE.get(), OmniConnectorScreen::new, "/screens/ae2lpt_omni_connector.json");
        InitScreens.register(event, WorldSimulatorMenu.TYPE.get(), WorldSimulatorScreen::new, "/screens/ae2lpt_world_simulator.json");
        InitScreens.register(event, CraftingRipperMenu.TYPE.get(), CraftingRipperScreen::new, "/screens/ae2lpt_crafting_ripper.json");
    }
}
