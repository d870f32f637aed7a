// Stand-in for AE2's PatternProviderBlock: places a PatternProviderBlockEntity.
package appeng.block.crafting;

import appeng.blockentity.crafting.PatternProviderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * AE2's block keeps its push direction in a block state property; this stub has none.
 */
public class PatternProviderBlock extends Block implements EntityBlock {
    public static final BlockEntityType<PatternProviderBlockEntity> TYPE = new BlockEntityType<>(
            (pos, state) -> new PatternProviderBlockEntity(PatternProviderBlock.TYPE, pos, state), java.util.Set.of());

    public PatternProviderBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }
}
