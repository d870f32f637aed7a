// Stand-in for AE2's ControllerBlock: places a ControllerBlockEntity.
package appeng.block.networking;

import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.ControllerBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * AE2's controller block has state properties for its online state and shape; this stub has none.
 */
public class ControllerBlock extends AEBaseEntityBlock<ControllerBlockEntity> {
    public static final BlockEntityType<ControllerBlockEntity> TYPE = new BlockEntityType<>(
            (pos, state) -> new ControllerBlockEntity(ControllerBlock.TYPE, pos, state), java.util.Set.of());

    public ControllerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        setBlockEntity(ControllerBlockEntity.class, TYPE, null, null);
    }
}
