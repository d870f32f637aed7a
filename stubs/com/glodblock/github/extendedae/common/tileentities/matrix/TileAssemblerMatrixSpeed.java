// Stand-in for ExtendedAE's TileAssemblerMatrixSpeed: a speed core; the cluster counts them.
package com.glodblock.github.extendedae.common.tileentities.matrix;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileAssemblerMatrixSpeed extends TileAssemblerMatrixFunction {
    public TileAssemblerMatrixSpeed(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
