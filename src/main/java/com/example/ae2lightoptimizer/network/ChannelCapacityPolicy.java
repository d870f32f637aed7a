/*
 * Doubles a positive channel capacity when the optimizer is attached; other inputs pass through
 * unchanged.
 */
package com.example.ae2lightoptimizer.network;

public final class ChannelCapacityPolicy {
    public static int effective(int nativeCapacity, boolean optimizerAttached) {
        if (!optimizerAttached || nativeCapacity <= 0 || nativeCapacity == Integer.MAX_VALUE) {
            return nativeCapacity;
        }
        // Widening to long keeps 1,500,000,000 * 2 from overflowing, and the result then clamps to
        // Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE, (long) nativeCapacity * 2L);
    }

    private ChannelCapacityPolicy() {
    }
}
