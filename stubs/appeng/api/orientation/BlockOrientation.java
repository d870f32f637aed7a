// Stand-in for AE2's BlockOrientation: a front and an up direction, and the world side of each relative side.
package appeng.api.orientation;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public record BlockOrientation(Direction front, Direction up) {
    public static BlockOrientation get(IOrientationStrategy strategy, BlockState state) {
        Direction front = strategy.getFacing(state);
        return new BlockOrientation(front, front.getStepY() == 0 ? Direction.UP : Direction.NORTH);
    }

    public Direction getSide(RelativeSide side) {
        return switch (side) {
            case FRONT -> front;
            case BACK -> front.getOpposite();
            case TOP -> up;
            case BOTTOM -> up.getOpposite();
            case LEFT -> cross(up, front);
            case RIGHT -> cross(front, up);
        };
    }

    private static Direction cross(Direction a, Direction b) {
        int x = a.getStepY() * b.getStepZ() - a.getStepZ() * b.getStepY();
        int y = a.getStepZ() * b.getStepX() - a.getStepX() * b.getStepZ();
        int z = a.getStepX() * b.getStepY() - a.getStepY() * b.getStepX();
        for (Direction d : Direction.values()) {
            if (d.getStepX() == x && d.getStepY() == y && d.getStepZ() == z) return d;
        }
        throw new IllegalArgumentException(a + " x " + b);
    }
}
