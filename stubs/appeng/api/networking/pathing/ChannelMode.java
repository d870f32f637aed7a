// Stand-in for AE2's ChannelMode: how many channels a network without a controller hands out.
package appeng.api.networking.pathing;

public enum ChannelMode {
    INFINITE(Integer.MAX_VALUE), DEFAULT(8);

    private final int adHocNetworkChannels;

    ChannelMode(int adHocNetworkChannels) {
        this.adHocNetworkChannels = adHocNetworkChannels;
    }

    public int getAdHocNetworkChannels() {
        return adHocNetworkChannels;
    }
}
