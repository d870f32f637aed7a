// Stand-in for AE2's BlockOrientation: turns relative faces into world sides for a block facing one way.
package appeng.api.orientation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class BlockOrientation {
    private static final Direction[] CLOCKWISE = { Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST };
    private final Direction facing;

    private BlockOrientation(Direction facing) {
        this.facing = facing;
    }

    /** The orientation a state's facing property holds; NORTH when it has none. Only turns about the vertical axis. */
    public static BlockOrientation get(BlockState state) {
        if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return new BlockOrientation(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
        if (state.hasProperty(BlockStateProperties.FACING)) return new BlockOrientation(state.getValue(BlockStateProperties.FACING));
        return new BlockOrientation(Direction.NORTH);
    }

    public Direction getSide(RelativeSide side) {
        if (side == RelativeSide.FRONT) return facing;
        if (side == RelativeSide.BACK) return facing.getOpposite();
        Direction unrotated = side.getUnrotatedSide();
        int turns = java.util.List.of(CLOCKWISE).indexOf(facing);
        int index = java.util.List.of(CLOCKWISE).indexOf(unrotated);
        // A block facing UP or DOWN keeps every side at its unrotated direction here, unlike AE2,
        // which turns the sides with the block.
        if (index < 0 || turns < 0) return unrotated;
        return CLOCKWISE[(index + turns) % 4];
    }
}
