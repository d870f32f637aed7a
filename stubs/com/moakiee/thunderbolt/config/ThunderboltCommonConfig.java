// Stand-in for Thunderbolt Core's common config: whether its max-flow channel allocator runs on a grid.
package com.moakiee.thunderbolt.config;

import appeng.api.networking.IGrid;

public final class ThunderboltCommonConfig {
    /** The config value; its file is not read here. */
    public static boolean maxFlow = true;

    private ThunderboltCommonConfig() {
    }

    public static boolean useMaxFlow(IGrid grid, boolean hasControllers) {
        return maxFlow && hasControllers;
    }
}
