// Stand-in for AE2's MolecularAssemblerBlock: places a MolecularAssemblerBlockEntity.
package appeng.block.crafting;

import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * AE2's block has a powered block state property; this stub has none.
 */
public class MolecularAssemblerBlock extends Block implements EntityBlock {
    public static final BlockEntityType<MolecularAssemblerBlockEntity> TYPE = new BlockEntityType<>(
            (pos, state) -> new MolecularAssemblerBlockEntity(MolecularAssemblerBlock.TYPE, pos, state), java.util.Set.of());

    public MolecularAssemblerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }
}
