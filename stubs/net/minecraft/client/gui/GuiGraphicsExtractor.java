// Stand-in for Minecraft's GuiGraphicsExtractor: the pose stack of a GUI frame; nothing is drawn.
package net.minecraft.client.gui;

import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Fills a rectangle with a colour; nothing is drawn. */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }
}
