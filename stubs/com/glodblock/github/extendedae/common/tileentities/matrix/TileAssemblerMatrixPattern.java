// Stand-in for ExtendedAE's TileAssemblerMatrixPattern: holds patterns and hands pushed jobs to its cluster.
package com.glodblock.github.extendedae.common.tileentities.matrix;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileAssemblerMatrixPattern extends TileAssemblerMatrixFunction {
    public TileAssemblerMatrixPattern(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputHolder) {
        return getCluster() != null && getCluster().pushCraftingJob(pattern, inputHolder);
    }
}
