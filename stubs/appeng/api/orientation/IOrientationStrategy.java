// Stand-in for AE2's IOrientationStrategy: the state properties that hold a block's orientation.
package appeng.api.orientation;

import java.util.Collection;

import net.minecraft.world.level.block.state.properties.Property;

public interface IOrientationStrategy {
    Collection<Property<?>> getProperties();
}
