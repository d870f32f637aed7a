/*
 * Mixin invoker interface that exposes AEBaseMenu's sendPacketToClient as a callable method, so
 * code holding a menu can send a packet through AE2's own viewer routing.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.core.network.ClientboundPacket;
import appeng.menu.AEBaseMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = AEBaseMenu.class, remap = false)
public interface AEBaseMenuPacketInvoker {
    /** Calls AE2's own packet-to-viewer routing. */
    @Invoker("sendPacketToClient")
    void ae2lf$sendNative(ClientboundPacket msg);
}
