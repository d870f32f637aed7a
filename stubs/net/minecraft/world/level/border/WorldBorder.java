// Stand-in for Minecraft's WorldBorder: a square around a centre; positions inside it are within bounds.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.999997E7;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() >= centerX - half && pos.getX() + 1 <= centerX + half
                && pos.getZ() >= centerZ - half && pos.getZ() + 1 <= centerZ + half;
    }
}
