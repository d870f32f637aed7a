package com.example.ae2lightoptimizer.compat;

/** Per-thread flag telling whether the current optimizer flow is doubled. */
public final class OptimizerFlowContext {
    private static final ThreadLocal<Boolean> DOUBLED = new ThreadLocal<>();

    public static void mark(final boolean doubled) {
        DOUBLED.set(doubled);
    }

    public static boolean doubled() {
        // A thread that never called mark reads as false; a mark stays until replaced.
        return Boolean.TRUE.equals(DOUBLED.get());
    }

    private OptimizerFlowContext() {
    }
}
