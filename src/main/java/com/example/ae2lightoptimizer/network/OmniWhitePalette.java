/*
 * Turns a packed ARGB pixel into grey at its brightest channel while keeping alpha; zero-alpha
 * pixels pass through, and 0xFF3366CC becomes 0xFFCCCCCC.
 */
package com.example.ae2lightoptimizer.network;

public final class OmniWhitePalette {
    public static int neutralize(int pixel) {
        if ((pixel >>> 24) == 0) {
            return pixel;
        }
        int a = pixel & 0xFF;
        int b = (pixel >>> 8) & 0xFF;
        int c = (pixel >>> 16) & 0xFF;
        int brightest = Math.max(a, Math.max(b, c));
        return (pixel & 0xFF000000) | (brightest << 16) | (brightest << 8) | brightest;
    }

    private OmniWhitePalette() {
    }
}
