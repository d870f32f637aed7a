// Stand-in for Minecraft's PictureInPictureRenderer: prepares an off-screen GUI element (draws nothing here).
package net.minecraft.client.gui.render.pip;

import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;

public abstract class PictureInPictureRenderer<T extends PictureInPictureRenderState> {
    public void prepare(T renderState, GuiRenderState guiRenderState, int guiScale) {
    }
}
