// Stand-in for AE2 Lightning Tech's wireless overloaded controller: a controller whose wireless links each carry its channels.
package com.moakiee.ae2lt.blockentity;

import appeng.api.networking.IGrid;
import appeng.api.networking.pathing.ChannelMode;
import appeng.blockentity.networking.ControllerBlockEntity;

import com.moakiee.ae2lt.config.AE2LTCommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class WirelessOverloadedControllerBlockEntity extends ControllerBlockEntity {
    public WirelessOverloadedControllerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The channels one wireless link to a receiver may carry. */
    public int getConnectionChannelCapacity(ChannelMode mode) {
        return mode == ChannelMode.INFINITE ? Integer.MAX_VALUE : AE2LTCommonConfig.overloadedControllerChannelsPerController();
    }

    /** The channel maximum its panel shows: the grid's controllers' channels; -1 when unlimited, 0 off a grid. */
    public int getGridMaxChannels() {
        IGrid grid = getMainNode().getGrid();
        if (grid == null) return 0;
        if (grid.getPathingService().getChannelMode() == ChannelMode.INFINITE) return -1;
        return grid.getMachines(getClass()).size() * AE2LTCommonConfig.overloadedControllerChannelsPerController();
    }
}
