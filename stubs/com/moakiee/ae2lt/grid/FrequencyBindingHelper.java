// Stand-in for AE2 Lightning Tech's FrequencyBindingHelper: the grid a frequency binding reaches and the channel maximum it shows.
package com.moakiee.ae2lt.grid;

import appeng.api.networking.IGrid;
import appeng.api.networking.pathing.ChannelMode;

import com.moakiee.ae2lt.blockentity.WirelessOverloadedControllerBlockEntity;

public class FrequencyBindingHelper {
    private final WirelessOverloadedControllerBlockEntity controller;

    public FrequencyBindingHelper(WirelessOverloadedControllerBlockEntity controller) {
        this.controller = controller;
    }

    public int getGridMaxChannels() {
        IGrid grid = controller.getMainNode().getGrid();
        if (grid == null) return 0;
        return grid.getPathingService().getChannelMode() == ChannelMode.INFINITE ? -1 : controller.getGridMaxChannels();
    }
}
