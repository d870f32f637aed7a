// Stand-in for NeoForge's ClientPacketDistributor: no network, a payload the client sends goes to the joined server player.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft.getInstance().gameMode.sendToServer(payload);
    }
}
