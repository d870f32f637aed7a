/*
 * Checks the geometry behind OmniOrbitMath. For each of the six directions, the ring basis u and v
 * must be unit length, orthogonal to each other, with u perpendicular to the axis and v equal to
 * tangent(axis, u). tangent must return a unit vector perpendicular to both the axis and the
 * point, or zero for a point on the axis.
 */
package com.example.ae2lightoptimizer.omni;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.example.ae2lightoptimizer.omni.OmniOrbitMath.Vec;

import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

class OmniOrbitMathTest {
    /**
     * Dot product of a Vec with loose components, so axes and raw points can be compared without
     * building a Vec.
     */
    private static double dot(Vec a, double x, double y, double z) {
        return a.x() * x + a.y() * y + a.z() * z;
    }

    @Test
    void ringBasisIsOrthonormalAroundEachAxisWithVEqualToAxisCrossU() {
        // Covers all six directions, so both signs of every axis are tested.
        for (Direction axis : Direction.values()) {
            var ring = OmniOrbitMath.basis(axis);
            Vec u = ring.u();
            Vec v = ring.v();
            assertEquals(1, dot(u, u.x(), u.y(), u.z()), 1e-9, axis.name());
            assertEquals(1, dot(v, v.x(), v.y(), v.z()), 1e-9, axis.name());
            assertEquals(0, dot(u, v.x(), v.y(), v.z()), 1e-9, axis.name());
            assertEquals(0, dot(u, axis.getStepX(), axis.getStepY(), axis.getStepZ()), 1e-9, axis.name());
            // Checks that tangent at u yields v, which ties the basis to tangent.
            assertEquals(OmniOrbitMath.tangent(axis, u.x(), u.y(), u.z()), v, axis.name());
        }
        // For UP, axis × u = (0,1,0) × (1,0,0) = (0,0,-1), which is the expected v.
        assertEquals(new Vec(1, 0, 0), OmniOrbitMath.basis(Direction.UP).u());
        assertEquals(new Vec(0, 0, -1), OmniOrbitMath.basis(Direction.UP).v());
    }

    @Test
    void tangentIsUnitAndPerpendicularOrZeroAlongTheAxis() {
        // The point is neither unit length nor perpendicular to the NORTH axis (0,0,-1), yet the
        // result must still be unit length and perpendicular to both.
        Vec t = OmniOrbitMath.tangent(Direction.NORTH, 0.3, 0.4, 0.9);
        assertEquals(1, dot(t, t.x(), t.y(), t.z()), 1e-9);
        assertEquals(0, dot(t, 0, 0, -1), 1e-9);
        assertEquals(0, dot(t, 0.3, 0.4, 0.9), 1e-9);
        // (2,0,0) lies on the EAST axis, so no direction is perpendicular to both and the zero
        // vector comes back.
        assertEquals(new Vec(0, 0, 0), OmniOrbitMath.tangent(Direction.EAST, 2, 0, 0));
    }
}
