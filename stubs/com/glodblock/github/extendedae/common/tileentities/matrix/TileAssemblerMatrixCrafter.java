// Stand-in for ExtendedAE's TileAssemblerMatrixCrafter: the part that runs the matrix's crafting jobs.
package com.glodblock.github.extendedae.common.tileentities.matrix;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TileAssemblerMatrixCrafter extends TileAssemblerMatrixBase {
    public TileAssemblerMatrixCrafter(BlockPos pos, BlockState state) {
        super(pos, state);
    }
}
