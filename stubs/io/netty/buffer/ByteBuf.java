// Stand-in for Netty's ByteBuf: the buffer type stream codecs are declared for; nothing is sent here.
package io.netty.buffer;

public abstract class ByteBuf {
}
