// Stand-in for AE2's OrientationStrategies.
package appeng.api.orientation;

import java.util.List;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class OrientationStrategies {
    private static final IOrientationStrategy NONE = List::of;
    private static final IOrientationStrategy FACING = () -> List.of(BlockStateProperties.FACING);
    private static final IOrientationStrategy HORIZONTAL_FACING = () -> List.of(BlockStateProperties.HORIZONTAL_FACING);

    private OrientationStrategies() {
    }

    public static IOrientationStrategy none() {
        return NONE;
    }

    public static IOrientationStrategy facing() {
        return FACING;
    }

    public static IOrientationStrategy horizontalFacing() {
        return HORIZONTAL_FACING;
    }
}
