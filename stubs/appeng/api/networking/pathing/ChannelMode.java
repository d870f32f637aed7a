// Stand-in for AE2's ChannelMode: how many channels a network without a controller hands out, and what cables carry.
package appeng.api.networking.pathing;

public enum ChannelMode {
    INFINITE(Integer.MAX_VALUE, 1), DEFAULT(8, 1), X2(16, 2), X3(24, 3), X4(32, 4);

    private final int adHocNetworkChannels;
    private final int cableCapacityFactor;

    ChannelMode(int adHocNetworkChannels, int cableCapacityFactor) {
        this.adHocNetworkChannels = adHocNetworkChannels;
        this.cableCapacityFactor = cableCapacityFactor;
    }

    public int getAdHocNetworkChannels() {
        return adHocNetworkChannels;
    }

    /** What controllers and cables carry in this mode, as a multiple of the default mode's. */
    public int getCableCapacityFactor() {
        return cableCapacityFactor;
    }
}
