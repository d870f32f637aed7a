/*
 * A client-to-server payload carrying the full edited code and the hand, registered under protocol
 * version "1". The server writes the code into whatever encoder that hand holds when the packet is
 * handled.
 */
package com.example.ae2lightoptimizer.factory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** The code edited in the factory editor, for the encoder in the hand the editor was opened from. */
public record FactoryCodePacket(InteractionHand hand, String code) implements CustomPacketPayload {
    public static final Type<FactoryCodePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("ae2lpt", "factory_code"));
    /**
     * Hand first, then code; the decoder reads them back in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FactoryCodePacket> CODEC = StreamCodec.of((buf, packet) -> {
        buf.writeEnum(packet.hand());
        buf.writeUtf(packet.code());
    }, buf -> new FactoryCodePacket(buf.readEnum(InteractionHand.class), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork moves the update onto the server's main thread before it touches the
        // player's inventory.
        event.registrar("1").playToServer(TYPE, CODEC, (packet, ctx) -> ctx.enqueueWork(() -> {
            // Set only while that hand still holds an encoder.
            ItemStack held = ctx.player().getItemInHand(packet.hand());
            // If the player has switched items, the packet is dropped without error.
            if (held.getItem() instanceof FactoryEncoderItem) FactoryEncoderItem.setCode(held, packet.code());
        }));
    }
}
