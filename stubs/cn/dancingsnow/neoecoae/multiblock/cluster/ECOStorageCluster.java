// Stand-in for NeoECO's ECOStorageCluster: the storage system: its controller and drives.
package cn.dancingsnow.neoecoae.multiblock.cluster;

import cn.dancingsnow.neoecoae.blocks.entity.ECOStorageSystemBlockEntity;

import net.minecraft.core.BlockPos;

public class ECOStorageCluster extends NECluster {
    private ECOStorageSystemBlockEntity controller;

    public ECOStorageCluster(BlockPos min, BlockPos max) {
        super(min, max);
    }

    public ECOStorageSystemBlockEntity getController() {
        return controller;
    }

    public void setController(ECOStorageSystemBlockEntity controller) {
        this.controller = controller;
    }
}
