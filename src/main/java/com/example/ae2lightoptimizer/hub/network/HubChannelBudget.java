/*
 * Turns a base channel count and multiplier into a capped capacity, then decides whether one more
 * channel fits, keeping the last channel back for non-demanding edges.
 */
package com.example.ae2lightoptimizer.hub.network;

public final class HubChannelBudget {
    private HubChannelBudget() {
    }

    public static int capacity(final long baseChannels, final int multiplier, final boolean infinite) {
        if (infinite) {
            return Integer.MAX_VALUE;
        }
        if (baseChannels <= 0) {
            return 0;
        }
        final int factor = Math.max(1, multiplier);
        // Overflow guard: with factor 4, any base above 536870911 would exceed int range, so the
        // result saturates at Integer.MAX_VALUE.
        if (baseChannels > Integer.MAX_VALUE / factor) {
            return Integer.MAX_VALUE;
        }
        return (int) (baseChannels * factor);
    }

    public static boolean canAssign(final int capacity, final int consumed,
            final boolean demandAlreadyAssigned, final boolean thisEdgeDemandsChannel) {
        if (consumed >= capacity) {
            return false;
        }
        if (thisEdgeDemandsChannel || demandAlreadyAssigned) {
            return true;
        }
        // Non-demanding edges leave one channel free; demand still uses the
        // full capacity.
        return consumed < capacity - 1;
    }
}
