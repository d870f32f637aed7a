// Stand-in for AE2's ControllerBlockEntity: the grid's controller block.
package appeng.blockentity.networking;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stores no energy here, unlike AE2's controller.
 */
public class ControllerBlockEntity extends AENetworkedBlockEntity {
    public ControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
