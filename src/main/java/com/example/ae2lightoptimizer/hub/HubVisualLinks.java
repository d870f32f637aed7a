package com.example.ae2lightoptimizer.hub;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Derives the per-side connection properties of hub blocks.
 *
 * <p>A frame that belongs to a formed Hub joins every side facing into the
 * cube volume. Otherwise a block joins adjacent blocks of the same block, and
 * glass additionally joins frames.</p>
 */
public final class HubVisualLinks {

    private HubVisualLinks() {
    }

    private static final Direction[] SIDES = Direction.values();

    private static BooleanProperty key(Direction side) {
        return switch (side) {
            case DOWN -> BlockStateProperties.DOWN;
            case UP -> BlockStateProperties.UP;
            case NORTH -> BlockStateProperties.NORTH;
            case SOUTH -> BlockStateProperties.SOUTH;
            case WEST -> BlockStateProperties.WEST;
            case EAST -> BlockStateProperties.EAST;
        };
    }

    /** Registers the six per-side connection properties. */
    public static void define(StateDefinition.Builder<Block, BlockState> builder) {
        for (Direction side : SIDES) builder.add(key(side));
    }

    public static BlockState unlinked(BlockState state) {
        for (Direction side : SIDES) state = state.setValue(key(side), false);
        return state;
    }

    /** Correct immediate preview/placement state before the server-tick repaint. */
    public static BlockState placed(BlockState state, BlockGetter level, BlockPos pos) {
        for (Direction side : SIDES) {
            state = neighbor(state, side, level.getBlockState(pos.relative(side)));
        }
        return state;
    }

    /**
     * Server-tick painter. Frames of a formed Hub use the cube volume, not
     * merely adjacent blocks. A frame that just left a Hub falls back to its
     * neighbour links.
     */
    static BlockState paint(ServerLevel level, BlockPos pos, BlockState old, BlockState next,
                            HubStructure hub) {
        if (!(next.getBlock() instanceof HubBlock frame) || frame.kind != HubBlock.Kind.FRAME) {
            return next;
        }
        if (hub != null) {
            BlockPos a = hub.anchor();
            int n = hub.size();
            for (Direction d : SIDES) {
                BlockPos p = pos.relative(d);
                next = next.setValue(key(d), p.getX() >= a.getX()
                        && p.getY() >= a.getY() && p.getZ() >= a.getZ()
                        && p.getX() < a.getX() + n
                        && p.getY() < a.getY() + n && p.getZ() < a.getZ() + n);
            }
        } else if (old.getValue(HubBlock.FORMED)) {
            // A block that just left the cube: dissolve every previous face.
            next = unlinked(next);
            for (Direction d : SIDES) {
                BlockPos p = pos.relative(d);
                if (level.hasChunkAt(p)) next = neighbor(next, d, level.getBlockState(p));
            }
        }
        return next;
    }

    /**
     * Local link update against one adjacent block. A side joins the same
     * block; a glass side also joins a frame.
     */
    public static BlockState neighbor(BlockState state, Direction side, BlockState adjacent) {
        if (state.getBlock() instanceof HubBlock frame
                && frame.kind == HubBlock.Kind.FRAME
                && state.getValue(HubBlock.FORMED)) {
            // A formed frame's links are painted solely by the server tick;
            // local adjacency must not change them.
            return state;
        }
        boolean joins = adjacent.is(state.getBlock())
                || state.getBlock() instanceof HubBlock self && self.kind == HubBlock.Kind.GLASS
                && adjacent.getBlock() instanceof HubBlock other
                && other.kind == HubBlock.Kind.FRAME;
        return state.setValue(key(side), joins);
    }
}
