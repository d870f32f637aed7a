// Stand-in for ExtendedAE's ClusterAssemblerMatrix: the formed matrix; its first part is its core, each crafter runs one job at a time.
package com.glodblock.github.extendedae.common.me.matrix;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.KeyCounter;
import appeng.me.cluster.IAECluster;

import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixBase;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixCrafter;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixSpeed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

public class ClusterAssemblerMatrix implements IAECluster {
    public final BlockPos min;
    public final BlockPos max;
    private final List<TileAssemblerMatrixBase> tiles = new ArrayList<>();
    /** The jobs taken and not yet done. */
    public final List<IPatternDetails> jobs = new ArrayList<>();
    private boolean destroyed;

    public ClusterAssemblerMatrix(BlockPos min, BlockPos max) {
        this.min = min;
        this.max = max;
    }

    public void addTileEntity(TileAssemblerMatrixBase tile) {
        tiles.add(tile);
    }

    public void done() {
    }

    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        for (TileAssemblerMatrixBase tile : tiles) tile.updateStatus(null);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void updateStatus(boolean updateGrid) {
    }

    @Override
    public Iterator<?> getBlockEntities() {
        return tiles.iterator();
    }

    public boolean isBusy() {
        return jobs.size() >= tiles.stream().filter(TileAssemblerMatrixCrafter.class::isInstance).count();
    }

    public boolean pushCraftingJob(IPatternDetails pattern, KeyCounter[] inputs) {
        if (destroyed || isBusy()) return false;
        jobs.add(pattern);
        for (KeyCounter input : inputs) input.clear();
        return true;
    }

    public int getSpeedCore() {
        return (int) tiles.stream().filter(TileAssemblerMatrixSpeed.class::isInstance).count();
    }

    public IGridNode getNode() {
        return tiles.isEmpty() ? null : tiles.getFirst().getMainNode().getNode();
    }
}
