// Stand-in for Minecraft's PictureInPictureRenderState: the state of one off-screen GUI element.
package net.minecraft.client.renderer.state.gui.pip;

public interface PictureInPictureRenderState {
}
