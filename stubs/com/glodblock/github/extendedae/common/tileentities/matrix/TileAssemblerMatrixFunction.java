// Stand-in for ExtendedAE's TileAssemblerMatrixFunction: the common type of the matrix's function parts.
package com.glodblock.github.extendedae.common.tileentities.matrix;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TileAssemblerMatrixFunction extends TileAssemblerMatrixBase {
    protected TileAssemblerMatrixFunction(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
