/*
 * Moves FE from an AE energy source into a receiver at most once per game tick per instance. It
 * simulates the extract and the insert first, withdraws only the AE the receiver's demand needs,
 * inserts what was funded, and hands unused AE back through refund.
 */
package com.example.ae2lightoptimizer.integration;

import java.util.function.DoubleUnaryOperator;

/** At most one FE transfer per game tick, simulated in AE before committing either side. */
@SuppressWarnings("java:S6395") // AE and FE are unrelated contracts and units with identical primitive signatures.
final class LoopTickerEnergyTransfer {

    @FunctionalInterface
    interface Source {
        double extract(double ae, boolean simulate);
    }

    @FunctionalInterface
    interface Receiver {
        int insert(int fe, boolean simulate);
    }

    private boolean attempted;
    private long lastTick;

    int push(long gameTick, double aePerFe, Source source, DoubleUnaryOperator refund, Receiver receiver) {
        // Returns 0 on a second call within the same tick, or when the rate is not a positive
        // finite number.
        if (attempted && lastTick == gameTick
                || !Double.isFinite(aePerFe) || aePerFe <= 0) return 0;
        attempted = true;
        lastTick = gameTick;

        // Simulates no more AE than the largest FE amount an int can hold would cost.
        double maxAe = Integer.MAX_VALUE * aePerFe;
        int available = wholeFe(source.extract(maxAe, true), aePerFe);
        if (available == 0) return 0;

        int demand = Math.clamp(receiver.insert(available, true), 0, available);
        if (demand == 0) return 0;

        double withdrawn = source.extract(demand * aePerFe, false);
        if (withdrawn <= 0 || !Double.isFinite(withdrawn)) return 0;

        // The real withdrawal can be smaller than simulated, so the FE sent is capped by what was
        // actually funded.
        int funded = Math.min(demand, wholeFe(withdrawn, aePerFe));
        int accepted = funded == 0 ? 0 : Math.clamp(receiver.insert(funded, false), 0, funded);

        // AE paid for FE that the receiver declined is returned through refund.
        double unused = withdrawn - accepted * aePerFe;
        if (unused > 0) refund.applyAsDouble(unused);
        return accepted;
    }

    /**
     * Floor division, then corrected by one either way, gives the largest count whose AE cost does
     * not exceed ae despite rounding, e.g. ae 10 at 0.5 per FE gives 20.
     */
    private static int wholeFe(double ae, double aePerFe) {
        if (ae <= 0 || !Double.isFinite(ae)) return 0;
        int result = (int) Math.floor(ae / aePerFe);
        if (result > 0 && result * aePerFe > ae) return result - 1;
        if (result < Integer.MAX_VALUE && (result + 1) * aePerFe <= ae) return result + 1;
        return result;
    }
}
