// Stand-in for Minecraft's ByteBufCodecs: the stream codecs this mod names.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT = StreamCodec.of(RegistryFriendlyByteBuf::writeVarInt, RegistryFriendlyByteBuf::readVarInt);
    public static final StreamCodec<RegistryFriendlyByteBuf, Boolean> BOOL = StreamCodec.of(RegistryFriendlyByteBuf::writeBoolean, RegistryFriendlyByteBuf::readBoolean);

    private ByteBufCodecs() {
    }

    /** Strings longer than the limit are refused, as the game does. */
    public static StreamCodec<RegistryFriendlyByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, value) -> {
            // Throws IllegalArgumentException where the game throws Netty's EncoderException;
            // decoding here never checks the limit, unlike the game.
            if (value.length() > maxLength) throw new IllegalArgumentException("String too long: " + value.length() + " > " + maxLength);
            buf.writeValue(value);
        }, buf -> buf.readValue(String.class));
    }
}
