// Stand-in for NeoECO's ECOLargeIntegratedWorkingStationBlockEntity: the working station, its own controller.
package cn.dancingsnow.neoecoae.blocks.entity;

import cn.dancingsnow.neoecoae.api.IECOTier;
import cn.dancingsnow.neoecoae.multiblock.calculator.ECOWorkingStationCalculator;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ECOLargeIntegratedWorkingStationBlockEntity extends NEBlockEntity {
    private final ECOWorkingStationCalculator calculator = new ECOWorkingStationCalculator(this);

    public ECOLargeIntegratedWorkingStationBlockEntity(BlockPos pos, BlockState state, IECOTier tier) {
        super(pos, state, tier);
    }

    @Override
    public ECOWorkingStationCalculator getCalculator() {
        return calculator;
    }
}
