// Stand-in for AE2's CraftingUnitBlock: a crafting CPU unit (storage or co-processor) that places a CraftingBlockEntity.
package appeng.block.crafting;

import appeng.blockentity.crafting.CraftingBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingUnitBlock extends AbstractCraftingUnitBlock<CraftingBlockEntity> {
    public static final BlockEntityType<CraftingBlockEntity> TYPE = new BlockEntityType<>(
            (pos, state) -> new CraftingBlockEntity(CraftingUnitBlock.TYPE, pos, state), java.util.Set.of());

    public CraftingUnitBlock(BlockBehaviour.Properties properties, ICraftingUnitType type) {
        super(properties, type);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return TYPE.create(pos, state);
    }
}
