// Stand-in for Minecraft's StreamCodec: how a value travels over the network; the stand-in has no network.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
}
