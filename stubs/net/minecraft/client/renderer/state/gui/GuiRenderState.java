// Stand-in for Minecraft's GuiRenderState: the collected state of one GUI frame (empty here).
package net.minecraft.client.renderer.state.gui;

public class GuiRenderState {
}
