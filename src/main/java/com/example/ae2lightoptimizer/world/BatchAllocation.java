/*
 * Finds the largest number of recipe batches that a set of slot stocks can serve. It treats this
 * as a bipartite max flow from demands to slots, where each demand may only use the slots its bit
 * mask allows. maximum binary-searches the batch count, calling assign once per guess. It then
 * splits the winning flow into items kept for retained needs and items consumed.
 */
package com.example.ae2lightoptimizer.world;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;

/**
 * Finds how many batches of a recipe the input slots can serve. Each demand may draw only from the
 * slots in its mask; its retained items must be present but are not used up.
 */
final class BatchAllocation {
    /**
     * Bit n of mask allows slot n. consumed is needed once per batch, while retained is needed
     * only once in total.
     */
    record Demand(int mask, int consumed, int retained) {}

    /**
     * consumed[slot] is the number of items to remove from that slot over all batches.
     */
    record Result(int batches, int[] consumed) {}

    private BatchAllocation() {
    }

    /**
     * Returns the largest batch count in 1..limit the stock can serve, or null when even one batch
     * cannot be served or limit is 0 or less. The need only grows with the batch count, so a
     * binary search finds the largest feasible one.
     */
    static Result maximum(int[] stock, List<Demand> demands, int limit) {
        // If one batch already fails, larger counts fail too, so the search is skipped.
        if (limit <= 0 || assign(stock, demands, 1) == null) return null;
        int low = 1, high = limit;
        while (low < high) {
            // Rounds the midpoint up so that setting low = middle always advances: with low 1 and
            // high 2 the middle is 2, not 1.
            int middle = low + (high - low + 1) / 2;
            if (assign(stock, demands, middle) != null) low = middle;
            else high = middle - 1;
        }
        var flow = assign(stock, demands, low);
        // Each demand's retained items are taken from its first assigned slots; the rest of what it
        // draws is consumed.
        var consumed = new int[stock.length];
        for (int d = 0; d < demands.size(); d++) {
            int keep = demands.get(d).retained();
            for (int slot = 0; slot < stock.length; slot++) {
                // Example: retained 1, flow 3 from slot 0 and 2 from slot 1 gives kept 1 and
                // consumed 2 in slot 0, then kept 0 and consumed 2 in slot 1.
                int kept = Math.min(keep, flow[d][slot]);
                keep -= kept;
                consumed[slot] += flow[d][slot] - kept;
            }
        }
        return new Result(low, consumed);
    }

    /**
     * Returns how many items each demand draws from each slot for the batch count, or null when
     * the stock cannot cover every demand. A max flow from demands through their slots.
     */
    private static int[][] assign(int[] stock, List<Demand> demands, int batches) {
        int slots = stock.length, count = demands.size();
        var need = new long[count];
        long total = 0;
        // The sum is done in long so a large batch count cannot overflow: consumed 2, batches 3,
        // retained 1 gives a need of 7.
        for (int d = 0; d < count; d++) total += need[d] = (long) demands.get(d).consumed() * batches + demands.get(d).retained();
        var flow = new int[count][slots];
        var left = Arrays.copyOf(need, count);
        // Remaining capacity per slot, widened to long to match the needs.
        var room = Arrays.stream(stock).asLongStream().toArray();
        long served = 0;
        while (true) {
            // Breadth-first search for a path from a demand with need left, through slot edges
            // (forward along its mask, backward along existing flow), to a slot with room.
            var fromDemand = new int[slots];
            var fromSlot = new int[count];
            Arrays.fill(fromDemand, -1);
            // In fromSlot, -2 marks a demand not yet reached and -1 a demand that starts the path
            // with need still left.
            Arrays.fill(fromSlot, -2);
            var queue = new ArrayDeque<Integer>();
            for (int d = 0; d < count; d++) if (left[d] > 0) { fromSlot[d] = -1; queue.add(d); }
            int end = -1;
            while (!queue.isEmpty() && end < 0) {
                int d = queue.poll();
                for (int slot = 0; slot < slots && end < 0; slot++) {
                    // Slots outside the demand's mask, or slots already reached in this search,
                    // are skipped.
                    if ((demands.get(d).mask() & 1 << slot) == 0 || fromDemand[slot] >= 0) continue;
                    fromDemand[slot] = d;
                    if (room[slot] > 0) end = slot;
                    else for (int other = 0; other < count; other++) {
                        // A full slot can still be reached by moving another demand's existing
                        // draw off it, so every demand already drawing from it is queued.
                        if (flow[other][slot] > 0 && fromSlot[other] == -2) { fromSlot[other] = slot; queue.add(other); }
                    }
                }
            }
            if (end < 0) break;
            // The bottleneck of the path, then push it along.
            long amount = room[end];
            // Walks back from the end slot through alternating demands and slots until it reaches
            // a starting demand.
            for (int slot = end, d = fromDemand[slot]; ; slot = fromSlot[d], d = fromDemand[slot]) {
                if (fromSlot[d] == -1) { amount = Math.min(amount, left[d]); break; }
                amount = Math.min(amount, flow[d][fromSlot[d]]);
            }
            // The path's last slot gives up the amount. Middle slots only trade flow between
            // demands, so their room stays the same.
            room[end] -= amount;
            for (int slot = end, d = fromDemand[slot]; ; slot = fromSlot[d], d = fromDemand[slot]) {
                flow[d][slot] += (int) amount;
                if (fromSlot[d] == -1) { left[d] -= amount; break; }
                flow[d][fromSlot[d]] -= (int) amount;
            }
            served += amount;
        }
        // Only when every unit of need was routed does the flow count as an answer.
        return served == total ? flow : null;
    }
}
