/*
 * Test helper that places a hub cube of a given size in a ServerLevel. build makes two passes over
 * the same box. The first places interior cells from the given function, and the second places the
 * shell, with frame on edges and corners and glass on face centres. HubBounds.planes decides which
 * cell is which.
 */
package com.example.ae2lightoptimizer.hub;

import com.example.ae2lightoptimizer.block.ModBlocks;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Builds hub cubes in a level as a player would: the interior first, then frame edges and glass faces. */
public final class HubCubes {
    private HubCubes() {
    }

    /** interior gives the block for each interior position (relative to the anchor), or null to leave it empty. */
    public static void build(ServerLevel level, BlockPos anchor, int size, Function<BlockPos, BlockState> interior) {
        // last is the largest offset, so a size of 5 covers offsets 0 to 4 on each axis.
        int last = size - 1;
        for (BlockPos p : BlockPos.betweenClosed(anchor, anchor.offset(last, last, last))) {
            BlockPos rel = p.offset(-anchor.getX(), -anchor.getY(), -anchor.getZ());
            // HubStructuresTest pins the values: 0 for interior, 1 for a face, 2 for an edge, 3
            // for a corner. For example, planes(0, 12, 0, 12) = 3.
            int planes = HubBounds.planes(rel.getX(), rel.getY(), rel.getZ(), last);
            if (planes > 0) continue;
            BlockState state = interior.apply(rel);
            // A null state leaves the cell untouched, which is air in a fresh level.
            if (state != null) level.setBlockAndUpdate(p, state);
        }
        for (BlockPos p : BlockPos.betweenClosed(anchor, anchor.offset(last, last, last))) {
            int planes = HubBounds.planes(p.getX() - anchor.getX(), p.getY() - anchor.getY(), p.getZ() - anchor.getZ(), last);
            if (planes == 0) continue;
            // Two or more boundary planes mean an edge or corner, which gets frame. A single plane
            // is a face, which gets glass.
            level.setBlockAndUpdate(p, (planes >= 2 ? ModBlocks.HUB_FRAME : ModBlocks.HUB_GLASS).get().defaultBlockState());
        }
    }

    /** An interior of placeholders with the given machine at the listed relative positions. */
    public static Function<BlockPos, BlockState> placeholdersWith(BlockState machine, BlockPos... at) {
        // BlockPos equality compares coordinates, so the listed relative positions match the
        // relative positions build passes in.
        return rel -> java.util.List.of(at).contains(rel) ? machine : ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState();
    }
}
