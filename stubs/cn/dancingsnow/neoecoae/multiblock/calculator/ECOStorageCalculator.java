// Stand-in for NeoECO's ECOStorageCalculator: makes the storage system's cluster and says which parts belong to it.
package cn.dancingsnow.neoecoae.multiblock.calculator;

import cn.dancingsnow.neoecoae.blocks.entity.NEBlockEntity;
import cn.dancingsnow.neoecoae.blocks.entity.ECOStorageSystemBlockEntity;
import cn.dancingsnow.neoecoae.blocks.entity.ECODriveBlockEntity;
import cn.dancingsnow.neoecoae.multiblock.cluster.ECOStorageCluster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ECOStorageCalculator extends NEClusterCalculator<ECOStorageCluster> {
    public ECOStorageCalculator(NEBlockEntity target) {
        super(target);
    }

    @Override
    public ECOStorageCluster createCluster(ServerLevel level, BlockPos min, BlockPos max) {
        return new ECOStorageCluster(min, max);
    }

    @Override
    public boolean isValidBlockEntity(BlockEntity be) {
        return be instanceof ECOStorageSystemBlockEntity || be instanceof ECODriveBlockEntity;
    }
}
