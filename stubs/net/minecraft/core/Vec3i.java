// Stand-in for Minecraft's Vec3i: integer coordinates ordered by y, then z, then x.
package net.minecraft.core;

public abstract class Vec3i implements Comparable<Vec3i> {
    public abstract int getX();

    public abstract int getY();

    public abstract int getZ();
}
