// Stand-in for Minecraft's FrameSize: the size of one sprite frame.
package net.minecraft.client.resources.metadata.animation;

public record FrameSize(int width, int height) {
}
