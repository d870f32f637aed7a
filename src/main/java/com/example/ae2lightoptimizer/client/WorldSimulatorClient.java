package com.example.ae2lightoptimizer.client;

import appeng.client.InitScreens;

import com.example.ae2lightoptimizer.world.WorldSimulatorMenu;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only entry point that registers the world simulator screen.
 */
@Mod(value = "ae2lpt", dist = Dist.CLIENT)
public final class WorldSimulatorClient {
    public WorldSimulatorClient(IEventBus modBus) {
        modBus.addListener(WorldSimulatorClient::screens);
    }

    static void screens(RegisterMenuScreensEvent event) {
        InitScreens.register(event, WorldSimulatorMenu.TYPE.get(), WorldSimulatorScreen::new,
                "/screens/ae2lpt_world_simulator.json");
    }
}
