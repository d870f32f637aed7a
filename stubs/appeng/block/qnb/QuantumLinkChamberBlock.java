// Stand-in for AE2's QuantumLinkChamberBlock: places a QuantumBridgeBlockEntity.
package appeng.block.qnb;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class QuantumLinkChamberBlock extends Block implements EntityBlock {
    public static final BlockEntityType<QuantumBridgeBlockEntity> TYPE = new BlockEntityType<>(
            (pos, state) -> new QuantumBridgeBlockEntity(QuantumLinkChamberBlock.TYPE, pos, state), java.util.Set.of());

    public QuantumLinkChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }
}
