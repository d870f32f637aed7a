// Stand-in for ExtendedAE's TileAssemblerMatrixBase: a networked assembler matrix part that knows its cluster.
package com.glodblock.github.extendedae.common.tileentities.matrix;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.glodblock.github.extendedae.common.me.matrix.ClusterAssemblerMatrix;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class TileAssemblerMatrixBase extends AENetworkedBlockEntity {
    private ClusterAssemblerMatrix cluster;

    protected TileAssemblerMatrixBase(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }

    public ClusterAssemblerMatrix getCluster() {
        return cluster;
    }

    public void updateStatus(ClusterAssemblerMatrix cluster) {
        this.cluster = cluster;
    }
}
