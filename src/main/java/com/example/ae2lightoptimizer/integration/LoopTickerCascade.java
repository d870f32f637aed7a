/*
 * Repeats step callbacks for tickers that may trigger one another, flattening nested run calls
 * into an explicit stack on the current thread instead of recursing. The outermost call owns a
 * per-thread Run, and a nested call made from inside a step only pushes a frame and returns. The
 * loop then serves the newest frame first, so a nested source's steps finish before its parent
 * continues. A path set stops cycles, and workLimit caps the total steps of one outermost call.
 */
package com.example.ae2lightoptimizer.integration;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Depth-first, first-parent cascade for tickers that may forward work into one another. */
@SuppressWarnings({"java:S1698", "java:S6213", "java:S6818"}) // Reference-identity path markers for arbitrary tickers.
final class LoopTickerCascade<T> {

    private final int workLimit;
    private final ThreadLocal<Run<T>> current = new ThreadLocal<>();

    LoopTickerCascade(int workLimit) {
        this.workLimit = workLimit;
    }

    void run(T source, int times, BooleanSupplier step) {
        if (times <= 0) return;
        Run<T> run = current.get();
        if (run != null) {
            // A source already on the path is ignored, so A ticking B ticking A does not loop.
            if (!run.path.contains(source)) {
                run.frames.push(new Frame<>(source, times, step));
            }
            return;
        }

        run = new Run<>();
        current.set(run);
        run.frames.push(new Frame<>(source, times, step));
        try {
            int remainingWork = workLimit;
            // Once the budget is spent, pending frames are abandoned; finally clears the
            // thread-local so the next call starts a fresh Run.
            while (!run.frames.isEmpty() && remainingWork > 0) {
                Frame<T> frame = run.frames.peek();
                if (!frame.entered) {
                    // A frame may reach the top while its source is already entered by an older
                    // frame; that duplicate is discarded.
                    if (!run.path.add(frame.source)) {
                        run.frames.pop();
                        continue;
                    }
                    frame.entered = true;
                }
                if (frame.remaining == 0) {
                    run.path.remove(frame.source);
                    run.frames.pop();
                    continue;
                }
                frame.remaining--;
                remainingWork--;
                // A false step cancels this frame's remaining repetitions; the failed step still
                // counts against the budget.
                if (!frame.step.getAsBoolean()) {
                    frame.remaining = 0;
                }
            }
        } finally {
            current.remove();
        }
    }

    private static final class Run<T> {
        final ArrayDeque<Frame<T>> frames = new ArrayDeque<>();
        final Set<T> path = Collections.newSetFromMap(new IdentityHashMap<>());
    }

    private static final class Frame<T> {
        final T source;
        final BooleanSupplier step;
        int remaining;
        boolean entered;

        Frame(T source, int remaining, BooleanSupplier step) {
            this.source = source;
            this.remaining = remaining;
            this.step = step;
        }
    }
}
