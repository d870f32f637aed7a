// Stand-in for Minecraft's SectionPos: 16-block sections packed into a long (x 22 bits, z 22 bits, y 20 bits).
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }

    public static int x(long packed) {
        return (int) (packed << 0 >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    /** The section of a packed block position. */
    public static long blockToSection(long packedBlock) {
        return asLong(BlockPos.getX(packedBlock) >> 4, BlockPos.getY(packedBlock) >> 4, BlockPos.getZ(packedBlock) >> 4);
    }
}
