// Stand-in for AE2's IOrientationStrategy: the state properties that hold a block's orientation.
package appeng.api.orientation;

import java.util.Collection;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public interface IOrientationStrategy {
    Collection<Property<?>> getProperties();

    /** The front of a block in this state: its FACING value, or north for blocks without one. */
    default Direction getFacing(BlockState state) {
        return state.hasProperty(BlockStateProperties.FACING) ? state.getValue(BlockStateProperties.FACING) : Direction.NORTH;
    }
}
