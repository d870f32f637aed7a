// Stand-in for AE2's CraftingUnitBlock: a crafting CPU unit (storage or co-processor) that places a CraftingBlockEntity.
package appeng.block.crafting;

import appeng.blockentity.crafting.CraftingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingUnitBlock extends Block implements EntityBlock {
    public static final BlockEntityType<CraftingBlockEntity> TYPE = new BlockEntityType<>(
            (pos, state) -> new CraftingBlockEntity(CraftingUnitBlock.TYPE, pos, state), java.util.Set.of());
    /** Bytes of crafting storage and co-processor threads one unit adds to its cluster. */
    public final long storageBytes;
    public final int acceleratorThreads;

    public CraftingUnitBlock(BlockBehaviour.Properties properties, long storageBytes, int acceleratorThreads) {
        super(properties);
        this.storageBytes = storageBytes;
        this.acceleratorThreads = acceleratorThreads;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }
}
