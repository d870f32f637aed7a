// Stand-in for AE2's ClientboundPacket: a payload AE2 sends to the client.
package appeng.core.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface ClientboundPacket extends CustomPacketPayload {
}
