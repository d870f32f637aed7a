/*
 * Client-only mod entry that ties HubScreen to the hub menu type, using the full-height style by
 * default.
 */
package com.example.ae2lightoptimizer.hub.ui;

import appeng.client.InitScreens;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@Mod(value = "ae2lpt", dist = Dist.CLIENT)
public final class HubUiClient {
    public HubUiClient(IEventBus modBus) {
        modBus.addListener(HubUiClient::screens);
    }

    static void screens(RegisterMenuScreensEvent event) {
        // HubScreen loads a different style when the menu's row count is below PAGE_SIZE.
        InitScreens.register(event, HubMenu.TYPE.get(),
                (menu, inventory, title, style) -> new HubScreen(menu, inventory, title, style),
                "/screens/ae2lpt_hub_members.json");
    }

}
