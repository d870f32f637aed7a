// Stand-in for NeoForge's PacketDistributor: no network, a payload sent to a player goes to the client handler.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Player ignored; the local client's handler receives it.
        PayloadRegistrar.deliverToClient(payload);
    }
}
