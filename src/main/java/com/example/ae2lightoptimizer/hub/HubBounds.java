/*
 * Size limits for hub cubes and a count of boundary planes a cell lies on.
 */
package com.example.ae2lightoptimizer.hub;

public final class HubBounds {
    public static final int MIN = 3;
    public static final int MAX = 13;

    public static boolean accepts(int size) {
        return size >= MIN && size <= MAX;
    }

    /**
     * Gives 0 inside, 1 on a face, 2 on an edge, 3 at a corner.
     */
    public static int planes(int x, int y, int z, int limit) {
        return (x == 0 || x == limit ? 1 : 0)
                + (y == 0 || y == limit ? 1 : 0)
                + (z == 0 || z == limit ? 1 : 0);
    }

    private HubBounds() {}
}
