// Stand-in for Minecraft's Font: no glyphs are drawn.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /** No glyph widths here: every character counts 6 pixels, the default font's usual advance. */
    public int width(String text) {
        return 6 * text.length();
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6)));
    }
}
