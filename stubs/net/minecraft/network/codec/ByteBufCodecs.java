// Stand-in for Minecraft's ByteBufCodecs: the stream codecs this mod names.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
    };
    StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
    };

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return new StreamCodec<>() {
        };
    }
}
