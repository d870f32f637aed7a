/*
 * Shows the menu for the loop integrated CPU on AE2's styled base screen and adds one tab whose
 * click calls openCpuStatus on the menu.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.TabButton;
import appeng.util.Icon;

import com.example.ae2lightoptimizer.menu.LoopIntegratedCpuMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

final class LoopIntegratedCpuScreen
        extends AEBaseScreen<LoopIntegratedCpuMenu> {

    LoopIntegratedCpuScreen(LoopIntegratedCpuMenu menu,
            Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        // The openPriority key names where the style places this tab; the icon is the priority one
        // while the label is the status text.
        widgets.add("openPriority", new TabButton(
                Icon.PRIORITY,
                Component.translatable("gui.ae2lpt.loop_integrated_cpu.status"),
                button -> menu.openCpuStatus()));
    }
}
