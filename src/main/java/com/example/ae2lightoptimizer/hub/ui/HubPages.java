/*
 * Pure arithmetic for pagination and tickets: page counts and clamping, a wrapping revision
 * counter, and packing of a revision with a 4-bit row index into one int.
 */
package com.example.ae2lightoptimizer.hub.ui;

/** Pure bounded pagination and opaque action-ticket arithmetic. */
final class HubPages {
    /** Full-height row count; the menu paginates by its own per-open {@code windowRows}. */
    static final int SIZE = 10;
    private static final int ROW_BITS = 4;
    private static final int ROW_MASK = (1 << ROW_BITS) - 1;
    /**
     * The largest ticket, 134217726 << 4 | 15 = 2147483631, stays below Integer.MAX_VALUE, so
     * tickets stay non-negative.
     */
    static final int MAX_REVISION = 134217726;

    static int count(int members) {
        return count(members, SIZE);
    }

    static int count(int members, int window) {
        // Rounds up and never returns 0, so 25 members in a window of 10 give 3 pages.
        return members <= 0 ? 1 : 1 + (members - 1) / window;
    }

    static int clamp(int requestedPage, int pageCount) {
        return Math.max(0, Math.min(requestedPage, pageCount - 1));
    }

    static int advance(int revision) {
        // Wraps back to 1, not 0.
        return revision >= MAX_REVISION ? 1 : revision + 1;
    }

    static int ticket(int revision, int row) {
        return (revision << ROW_BITS) | row;
    }

    static int row(int ticket, int generation) {
        // Rejects tickets from another revision and any row of 10 or more.
        return ticket >>> ROW_BITS == generation && (ticket & ROW_MASK) < SIZE ? (ticket & ROW_MASK) : -1;
    }

    private HubPages() {}
}
