/*
 * Each server tick calls accelerate on every registered Loop Ticker block entity that has not been
 * removed, and drops removed ones from the set. The set is weak-keyed, iteration uses a copy
 * because entries are removed during the loop, and a RuntimeException from one ticker is swallowed
 * so the rest still run.
 */
package com.example.ae2lightoptimizer.integration;

import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Server-tick service accelerating only registered, loaded independent Loop Tickers. */
public final class LoopTickerService {

    private static final Set<LoopTickerBlockEntity> LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    private LoopTickerService() {}

    public static void register(LoopTickerBlockEntity be) {
        LOADED.add(be);
    }

    public static void unregister(LoopTickerBlockEntity be) {
        LOADED.remove(be);
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (LOADED.isEmpty()) return;
        for (LoopTickerBlockEntity ticker : new ArrayList<>(LOADED)) {
            if (ticker.isRemoved()) {
                LOADED.remove(ticker);
                continue;
            }
            try {
                ticker.accelerate();
            } catch (RuntimeException ignored) {
                // A failing ticker must not crash the server tick.
            }
        }
    }
}
