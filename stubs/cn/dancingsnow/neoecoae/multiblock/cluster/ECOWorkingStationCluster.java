// Stand-in for NeoECO's ECOWorkingStationCluster: the working station's formed multiblock.
package cn.dancingsnow.neoecoae.multiblock.cluster;

import cn.dancingsnow.neoecoae.blocks.entity.ECOLargeIntegratedWorkingStationBlockEntity;

import net.minecraft.core.BlockPos;

public class ECOWorkingStationCluster extends NECluster {
    private ECOLargeIntegratedWorkingStationBlockEntity controller;

    public ECOWorkingStationCluster(BlockPos min, BlockPos max) {
        super(min, max);
    }

    public ECOLargeIntegratedWorkingStationBlockEntity getController() {
        return controller;
    }

    public void setController(ECOLargeIntegratedWorkingStationBlockEntity controller) {
        this.controller = controller;
    }
}
