// Stand-in for NeoECO's NEClusterCalculator: builds one family's cluster for a target part; the native shape search is not modelled.
package cn.dancingsnow.neoecoae.multiblock.calculator;

import appeng.me.cluster.MBCalculator;

import cn.dancingsnow.neoecoae.blocks.entity.NEBlockEntity;
import cn.dancingsnow.neoecoae.multiblock.cluster.NECluster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public abstract class NEClusterCalculator<C extends NECluster> extends MBCalculator<NEBlockEntity, NECluster> {
    protected NEClusterCalculator(NEBlockEntity target) {
        super(target);
    }

    public abstract C createCluster(ServerLevel level, BlockPos min, BlockPos max);

    /** Without the native shape search a lone part forms nothing. */
    public void calculateMultiblock(ServerLevel level, BlockPos controllerPos) {
    }

    public void updateMultiblockAfterNeighborUpdate(ServerLevel level, BlockPos controllerPos, BlockPos changedPos) {
        calculateMultiblock(level, controllerPos);
    }
}
