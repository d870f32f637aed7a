// Stand-in for NeoECO's ECOWorkingStationCalculator: makes the working station's cluster and says which parts belong to it.
package cn.dancingsnow.neoecoae.multiblock.calculator;

import cn.dancingsnow.neoecoae.blocks.entity.NEBlockEntity;
import cn.dancingsnow.neoecoae.blocks.entity.ECOLargeIntegratedWorkingStationBlockEntity;
import cn.dancingsnow.neoecoae.multiblock.cluster.ECOWorkingStationCluster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ECOWorkingStationCalculator extends NEClusterCalculator<ECOWorkingStationCluster> {
    public ECOWorkingStationCalculator(NEBlockEntity target) {
        super(target);
    }

    @Override
    public ECOWorkingStationCluster createCluster(ServerLevel level, BlockPos min, BlockPos max) {
        return new ECOWorkingStationCluster(min, max);
    }

    @Override
    public boolean isValidBlockEntity(BlockEntity be) {
        return be instanceof ECOLargeIntegratedWorkingStationBlockEntity;
    }
}
