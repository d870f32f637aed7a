/*
 * Checks LoopTickerCascade, which runs keyed, repeated steps that may start further runs inside
 * themselves. Nested runs go depth first, and a key already on the stack is dropped to avoid
 * cycles. All steps under one outermost call share the work limit given to the constructor, and a
 * step that returns false ends only its own frame.
 */
package com.example.ae2lightoptimizer.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoopTickerCascadeTest {
    @Test
    void nestedWorkRunsDepthFirstAndCyclesAreDropped() {
        var cascade = new LoopTickerCascade<String>(100);
        List<String> order = new ArrayList<>();
        cascade.run("a", 2, () -> {
            order.add("a");
            cascade.run("b", 1, () -> {
                order.add("b");
                // "a" is still running further up the stack, so this run is dropped and "cycle" is
                // never recorded.
                cascade.run("a", 5, () -> order.add("cycle"));
                return true;
            });
            return true;
        });
        // a's two steps each run b's single step, giving a, b, a, b.
        assertEquals(List.of("a", "b", "a", "b"), order);
    }

    @Test
    void oneOutermostCallStopsAtTheWorkLimitAndAFalseStepEndsItsFrame() {
        var cascade = new LoopTickerCascade<String>(10);
        int[] steps = {0};
        cascade.run("a", 4, () -> {
            // b asks for 100 steps, but the limit of 10 is shared with the outer call, so b stops
            // after 9 once a's first step is counted.
            cascade.run("b", 100, () -> ++steps[0] > 0);
            return true;
        });
        assertEquals(9, steps[0], "ten steps in all, one of them a's");

        int[] stopped = {0};
        // The second step returns false (2 < 2), so the frame ends with two steps taken instead of
        // five.
        cascade.run("c", 5, () -> ++stopped[0] < 2);
        assertEquals(2, stopped[0]);
    }
}
