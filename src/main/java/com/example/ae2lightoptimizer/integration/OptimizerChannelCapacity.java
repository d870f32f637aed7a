package com.example.ae2lightoptimizer.integration;

import appeng.api.networking.IGrid;

/** Marker on the grid's pathing service reporting whether an optimizer is present. */
public interface OptimizerChannelCapacity {

    boolean ae2lf$hasOptimizer();

    /**
     * False for a null grid or a pathing service that does not carry the marker.
     */
    static boolean enabled(IGrid grid) {
        return grid != null
                && grid.getPathingService() instanceof OptimizerChannelCapacity marker
                && marker.ae2lf$hasOptimizer();
    }
}
