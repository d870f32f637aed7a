// Stand-in for Thunderbolt Core's HighCapacityChannelSupport: channels each controller supplies and a network's total.
package com.moakiee.thunderbolt.core.channel;

import appeng.api.networking.IGrid;
import appeng.api.networking.pathing.ChannelMode;

public final class HighCapacityChannelSupport {
    private HighCapacityChannelSupport() {
    }

    public static int supplyPerController(int cableCapacityFactor) {
        return ChannelMode.DEFAULT.getAdHocNetworkChannels() * cableCapacityFactor;
    }

    public static int calculateHighCapacityNetworkCapacity(IGrid grid) {
        return supplyPerController(1) * grid.size();
    }
}
