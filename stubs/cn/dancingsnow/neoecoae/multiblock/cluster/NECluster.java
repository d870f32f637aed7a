// Stand-in for NeoECO's NECluster: a formed ECO multiblock holding its parts.
package cn.dancingsnow.neoecoae.multiblock.cluster;

import appeng.me.cluster.IAECluster;

import cn.dancingsnow.neoecoae.blocks.entity.NEBlockEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;

public abstract class NECluster implements IAECluster {
    public final BlockPos min;
    public final BlockPos max;
    protected final List<NEBlockEntity> blockEntities = new ArrayList<>();
    private boolean formed;
    private boolean destroyed;

    protected NECluster(BlockPos min, BlockPos max) {
        this.min = min;
        this.max = max;
    }

    public void addBlockEntity(NEBlockEntity be) {
        blockEntities.add(be);
    }

    public boolean isFormed() {
        return formed && !destroyed;
    }

    public void updateFormed(boolean formed) {
        this.formed = formed;
    }

    @Override
    public void updateStatus(boolean updateGrid) {
    }

    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        formed = false;
        for (NEBlockEntity be : blockEntities) be.updateCluster(null);
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public Iterator<?> getBlockEntities() {
        return blockEntities.iterator();
    }
}
