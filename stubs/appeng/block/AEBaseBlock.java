// Stand-in for AE2's AEBaseBlock: adds the orientation properties of its strategy.
package appeng.block;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class AEBaseBlock extends Block {
    protected AEBaseBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        for (Property<?> property : getOrientationStrategy().getProperties()) {
            builder.add(property);
        }
    }

    public IOrientationStrategy getOrientationStrategy() {
        return OrientationStrategies.none();
    }
}
