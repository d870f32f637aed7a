// Stand-in for Thunderbolt Core's BorrowedCapacityCalculator: solves a grid's channel supply from its sources.
package com.moakiee.thunderbolt.core.channel;

import appeng.api.networking.IGrid;
import appeng.api.networking.pathing.ChannelMode;

import java.util.List;
import java.util.Set;

public final class BorrowedCapacityCalculator {
    private BorrowedCapacityCalculator() {
    }

    public record Result(int supply) {
    }

    private static Result solve(IGrid grid, List<?> sources, Set<?> network, ChannelMode mode) {
        return new Result(sources.size() * HighCapacityChannelSupport.supplyPerController(1));
    }
}
