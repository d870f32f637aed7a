/*
 * Carries AE2's pattern access terminal update inside its own payload, so that no single packet
 * holds more than MAX_ENTRIES slot entries. send walks the slot map and emits one packet each time
 * 128 entries build up. Only the first packet keeps the full-update header, and the rest are
 * incremental updates with the same inventory id. write and read handle the fields in the same
 * order, and read rejects bad counts and slot indices. On the client, the handler queues delivery
 * to RipperPatternAccessClient on the main thread.
 */
package com.example.ae2lightoptimizer.menu;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.core.network.clientbound.PatternAccessTerminalPacket;

import com.example.ae2lightoptimizer.client.RipperPatternAccessClient;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/** Bounded Ripper pattern update: oversized updates are split into chunks of at most MAX_ENTRIES slots. */
public record RipperPatternAccessPacket(PatternAccessTerminalPacket contents) implements CustomPacketPayload {
    /**
     * One bound serves both purposes: send splits on it, and read rejects any count above it.
     */
    public static final int MAX_ENTRIES = 128;
    public static final Type<RipperPatternAccessPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ae2lpt", "ripper_patterns"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RipperPatternAccessPacket> CODEC = StreamCodec.of(
            (buf, packet) -> packet.write(buf), RipperPatternAccessPacket::read);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private void write(RegistryFriendlyByteBuf buf) {
        final PatternAccessTerminalPacket p = contents;
        buf.writeVarLong(p.inventoryId());
        buf.writeBoolean(p.fullUpdate());
        // The size, sort and group header travels only with full updates, and read checks the same
        // flag before reading them.
        if (p.fullUpdate()) {
            buf.writeVarInt(p.inventorySize());
            buf.writeVarLong(p.sortBy());
            p.group().writeToPacket(buf);
        }
        if (p.slots().size() > MAX_ENTRIES) {
            throw new IllegalArgumentException("Oversized Ripper pattern chunk");
        }
        buf.writeVarInt(p.slots().size());
        for (var entry : p.slots().int2ObjectEntrySet()) {
            buf.writeVarInt(entry.getIntKey());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, entry.getValue());
        }
    }

    private static RipperPatternAccessPacket read(RegistryFriendlyByteBuf buf) {
        final long id = buf.readVarLong();
        final boolean full = buf.readBoolean();
        int size = 0;
        long sort = 0;
        PatternContainerGroup group = null;
        if (full) {
            size = buf.readVarInt();
            sort = buf.readVarLong();
            group = PatternContainerGroup.readFromPacket(buf);
        }
        final int count = buf.readVarInt();
        // The count is checked before it is used to size the map, so a bad value fails before any
        // allocation.
        if (count < 0 || count > MAX_ENTRIES) {
            throw new IllegalArgumentException("Invalid Ripper pattern chunk size");
        }
        final Int2ObjectOpenHashMap<ItemStack> slots = new Int2ObjectOpenHashMap<>(count);
        for (int i = 0; i < count; i++) {
            final int slot = buf.readVarInt();
            // Since && binds tighter than ||, the upper bound is checked only for full updates,
            // because incremental packets carry no size and read leaves it at 0.
            if (slot < 0 || full && slot >= size) {
                throw new IllegalArgumentException("Invalid Ripper slot index");
            }
            slots.put(slot, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
        return new RipperPatternAccessPacket(new PatternAccessTerminalPacket(full, id, size, sort, group, slots));
    }

    public static void send(ServerPlayer player, PatternAccessTerminalPacket packet) {
        Int2ObjectOpenHashMap<ItemStack> chunk = new Int2ObjectOpenHashMap<>();
        // As an example, a full update with 300 entries goes out as 128 full, then 128
        // incremental, then 44 incremental.
        boolean full = packet.fullUpdate();
        for (var entry : packet.slots().int2ObjectEntrySet()) {
            chunk.put(entry.getIntKey(), entry.getValue());
            if (chunk.size() == MAX_ENTRIES) {
                sendChunk(player, packet, full, chunk);
                // After the first chunk is sent, the header is dropped, so the client applies
                // later chunks on top of the first one.
                full = false;
                chunk = new Int2ObjectOpenHashMap<>();
            }
        }
        // A full update with no slots still sends one packet so the header reaches the client,
        // while an empty incremental update sends nothing.
        if (full || !chunk.isEmpty()) {
            sendChunk(player, packet, full, chunk);
        }
    }

    private static void sendChunk(ServerPlayer player, PatternAccessTerminalPacket original, boolean full,
            Int2ObjectMap<ItemStack> slots) {
        final PatternAccessTerminalPacket packet = full
                ? PatternAccessTerminalPacket.fullUpdate(original.inventoryId(), original.inventorySize(),
                        original.sortBy(), original.group(), slots)
                : PatternAccessTerminalPacket.incrementalUpdate(original.inventoryId(), slots);
        PacketDistributor.sendToPlayer(player, new RipperPatternAccessPacket(packet));
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork defers the client handling to the main thread instead of running it on the
        // network thread.
        event.registrar("1").playToClient(TYPE, CODEC, (packet, ctx) ->
                ctx.enqueueWork(() -> RipperPatternAccessClient.handle(packet.contents())));
    }
}
