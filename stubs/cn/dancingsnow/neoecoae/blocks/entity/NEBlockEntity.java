// Stand-in for NeoECO's NEBlockEntity: a part of an ECO multiblock, with its tier, its calculator and its cluster.
package cn.dancingsnow.neoecoae.blocks.entity;

import appeng.me.cluster.IAEMultiBlock;

import cn.dancingsnow.neoecoae.api.IECOTier;
import cn.dancingsnow.neoecoae.multiblock.calculator.NEClusterCalculator;
import cn.dancingsnow.neoecoae.multiblock.cluster.NECluster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class NEBlockEntity extends BlockEntity implements IAEMultiBlock<NECluster> {
    private final IECOTier tier;
    private NECluster cluster;

    protected NEBlockEntity(BlockPos pos, BlockState state, IECOTier tier) {
        super(null, pos, state);
        this.tier = tier;
    }

    public IECOTier getTier() {
        return tier;
    }

    public abstract NEClusterCalculator<?> getCalculator();

    @Override
    public NECluster getCluster() {
        return cluster;
    }

    public void updateCluster(NECluster cluster) {
        this.cluster = cluster;
    }

    public void updateMultiBlock(BlockPos changed) {
        if (getLevel() instanceof ServerLevel level) getCalculator().calculateMultiblock(level, changed);
    }

    public void rebuildMultiblock() {
        updateMultiBlock(getBlockPos());
    }
}
