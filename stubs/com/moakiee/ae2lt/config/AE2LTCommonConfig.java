// Stand-in for AE2 Lightning Tech's common config: the channels each overloaded controller gives.
package com.moakiee.ae2lt.config;

public final class AE2LTCommonConfig {
    /** The config value; its file is not read here, so a test sets it. */
    public static int overloadedControllerChannels = 256;

    private AE2LTCommonConfig() {
    }

    public static int overloadedControllerChannelsPerController() {
        return overloadedControllerChannels;
    }
}
