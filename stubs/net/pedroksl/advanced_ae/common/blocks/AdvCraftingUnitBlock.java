// Stand-in for AdvancedAE's AdvCraftingUnitBlock: a quantum computer block of one type; its entity is an AdvCraftingBlockEntity.
package net.pedroksl.advanced_ae.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.pedroksl.advanced_ae.common.entities.AdvCraftingBlockEntity;

public class AdvCraftingUnitBlock extends Block implements EntityBlock {
    public final AdvCraftingUnitType type;

    public AdvCraftingUnitBlock(AdvCraftingUnitType type) {
        super(BlockBehaviour.Properties.of());
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AdvCraftingBlockEntity(pos, state);
    }
}
