// Stand-in for Minecraft's VoxelShape: a block's outline as one box.
package net.minecraft.world.phys.shapes;

public final class VoxelShape {
    final double minX, minY, minZ, maxX, maxY, maxZ;

    VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }
}
