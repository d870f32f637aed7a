/*
 * Client handler that passes a pattern access packet's full or incremental slot update to the open
 * Pattern Access Terminal screen.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.gui.me.patternaccess.PatternAccessTermScreen;
import appeng.core.network.clientbound.PatternAccessTerminalPacket;

import net.minecraft.client.Minecraft;

/** Applies a ripper's chunked pattern update to the open Pattern Access Terminal, as AE2's own packet does. */
public final class RipperPatternAccessClient {
    private RipperPatternAccessClient() {
    }

    public static void handle(PatternAccessTerminalPacket packet) {
        // If another screen or none is open, the update is dropped.
        if (!(Minecraft.getInstance().screen instanceof PatternAccessTermScreen<?> screen)) return;
        // A full update also carries sort order, group and inventory size; an incremental one only
        // patches slots.
        if (packet.fullUpdate()) {
            screen.postFullUpdate(packet.inventoryId(), packet.sortBy(), packet.group(), packet.inventorySize(), packet.slots());
        } else {
            screen.postIncrementalUpdate(packet.inventoryId(), packet.slots());
        }
    }
}
