// Stand-in for AE2's AEBaseEntityBlock: a block bound to its block entity type and tickers at setup.
package appeng.block;

import appeng.blockentity.AEBaseBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AEBaseEntityBlock<T extends AEBaseBlockEntity> extends AEBaseBlock implements EntityBlock {
    private Class<T> blockEntityClass;
    private BlockEntityType<T> blockEntityType;
    private BlockEntityTicker<T> clientTicker;
    private BlockEntityTicker<T> serverTicker;

    protected AEBaseEntityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public void setBlockEntity(Class<T> blockEntityClass, BlockEntityType<T> blockEntityType,
            BlockEntityTicker<T> clientTicker, BlockEntityTicker<T> serverTicker) {
        this.blockEntityClass = blockEntityClass;
        this.blockEntityType = blockEntityType;
        this.clientTicker = clientTicker;
        this.serverTicker = serverTicker;
    }

    public Class<T> getBlockEntityClass() {
        return blockEntityClass;
    }

    public T getBlockEntity(Level level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return blockEntityClass != null && blockEntityClass.isInstance(be) ? blockEntityClass.cast(be) : null;
    }

    /** The block state that shows the block entity's condition. */
    @SuppressWarnings("unchecked")
    public BlockState getBlockEntityBlockState(BlockState current, BlockEntity blockEntity) {
        return blockEntityClass != null && blockEntityClass.isInstance(blockEntity)
                ? updateBlockStateFromBlockEntity(current, (T) blockEntity) : current;
    }

    protected BlockState updateBlockStateFromBlockEntity(BlockState currentState, T blockEntity) {
        return currentState;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        if (blockEntityType == null) {
            throw new IllegalStateException("Block " + this + " has no block entity type; setBlockEntity was not called");
        }
        return blockEntityType.create(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> BlockEntityTicker<E> getTicker(Level level, BlockState state, BlockEntityType<E> type) {
        if (type != blockEntityType) return null;
        return (BlockEntityTicker<E>) (level.isClientSide() ? clientTicker : serverTicker);
    }
}
