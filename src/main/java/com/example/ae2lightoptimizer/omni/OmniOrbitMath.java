/*
 * Gives vector helpers for orbits around a block direction: basis builds two perpendicular unit
 * vectors spanning the plane around the axis, and tangent gives the unit direction of motion
 * around that axis at a given offset.
 */
package com.example.ae2lightoptimizer.omni;

import net.minecraft.core.Direction;

public final class OmniOrbitMath {
    public record Vec(double x, double y, double z) {}
    public record Ring(Vec u, Vec v) {}

    private OmniOrbitMath() {}

    public static Ring basis(Direction axis) {
        double ax = axis.getStepX(), ay = axis.getStepY(), az = axis.getStepZ();
        // The helper is X for a vertical axis and Y otherwise, so it is never parallel to the
        // axis.
        double hx = Math.abs(ay) > 0.5 ? 1 : 0, hy = Math.abs(ay) > 0.5 ? 0 : 1, hz = 0;
        double dot = hx * ax + hy * ay + hz * az;
        // The axis component is removed from the helper. For UP, h=(1,0,0) and dot=0, so u=(1,0,0)
        // and v = axis × u = (0,0,-1).
        double ux = hx - ax * dot, uy = hy - ay * dot, uz = hz - az * dot;
        double ul = Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= ul; uy /= ul; uz /= ul;
        double vx = ay * uz - az * uy, vy = az * ux - ax * uz, vz = ax * uy - ay * ux;
        return new Ring(new Vec(ux, uy, uz), new Vec(vx, vy, vz));
    }

    public static Vec tangent(Direction axis, double rx, double ry, double rz) {
        double ax = axis.getStepX(), ay = axis.getStepY(), az = axis.getStepZ();
        // axis × r, normalized, with a zero vector when r lies along the axis or is zero.
        double tx = ay * rz - az * ry, ty = az * rx - ax * rz, tz = ax * ry - ay * rx;
        double len = Math.sqrt(tx * tx + ty * ty + tz * tz);
        return len < 1e-6 ? new Vec(0, 0, 0) : new Vec(tx / len, ty / len, tz / len);
    }
}
