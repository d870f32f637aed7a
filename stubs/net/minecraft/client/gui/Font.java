// Stand-in for Minecraft's Font: no glyphs are drawn.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;
}
