// Stand-in for NeoECO's ECODriveBlockEntity: a drive of the storage system.
package cn.dancingsnow.neoecoae.blocks.entity;

import cn.dancingsnow.neoecoae.api.IECOTier;
import cn.dancingsnow.neoecoae.multiblock.calculator.ECOStorageCalculator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ECODriveBlockEntity extends NEBlockEntity {
    private final ECOStorageCalculator calculator = new ECOStorageCalculator(this);

    public ECODriveBlockEntity(BlockPos pos, BlockState state, IECOTier tier) {
        super(pos, state, tier);
    }

    @Override
    public ECOStorageCalculator getCalculator() {
        return calculator;
    }
}
