// Stand-in for Minecraft's OversizedItemRenderState: an item preview's GUI corners.
package net.minecraft.client.renderer.state.gui.pip;

public record OversizedItemRenderState(int x0, int y0, int x1, int y1) implements PictureInPictureRenderState {
}
