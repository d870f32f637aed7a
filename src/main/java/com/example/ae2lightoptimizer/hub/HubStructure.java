/*
 * Immutable description of a hub cube by its lowest corner, edge size and member positions.
 */
package com.example.ae2lightoptimizer.hub;

import java.util.List;

import net.minecraft.core.BlockPos;

public record HubStructure(BlockPos anchor, int size, List<BlockPos> members) {
    public HubStructure {
        if (!HubBounds.accepts(size))
            throw new IllegalArgumentException("size: " + size);
        anchor = anchor.immutable();
        members = List.copyOf(members);
    }
    public boolean contains(BlockPos pos) {
        // Half-open on each axis: with anchor (0,0,0) and size 3, x from 0 to 2 is inside and 3 is
        // not.
        return pos.getX() >= anchor.getX() && pos.getY() >= anchor.getY()
                && pos.getZ() >= anchor.getZ()
                && pos.getX() < anchor.getX() + size
                && pos.getY() < anchor.getY() + size
                && pos.getZ() < anchor.getZ() + size;
    }
}
