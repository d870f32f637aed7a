/*
 * Tests BatchAllocation.maximum, which finds the most batches that stock slots can fill without
 * going over a limit. The tests read each Demand's mask as the slots it may draw from, followed by
 * an amount consumed per batch and an amount that must remain. A result holds the batch count and
 * the amount used from each slot. It is null when not even one batch fits.
 */
package com.example.ae2lightoptimizer.world;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.ae2lightoptimizer.world.BatchAllocation.Demand;

import java.util.List;

import org.junit.jupiter.api.Test;

class BatchAllocationTest {
    @Test
    void demandsSharingSlotsAreSpreadSoBothAreServed() {
        // The second demand may use either slot, so it must leave slot 0 to the first.
        var result = BatchAllocation.maximum(new int[] { 3, 3 }, List.of(new Demand(0b01, 1, 0), new Demand(0b11, 1, 0)), 10);
        // Six items in stock and two used per batch give 3 batches. This only works if the second
        // demand draws all of slot 1.
        assertEquals(3, result.batches());
        assertArrayEquals(new int[] { 3, 3 }, result.consumed());
    }

    @Test
    void retainedItemsMustStayButAreNotUsedUp() {
        // Each batch uses 2 and 1 must remain. Three batches would need 6 + 1 from a stock of 5,
        // so 2 batches use 4 and leave 1.
        var same = BatchAllocation.maximum(new int[] { 5 }, List.of(new Demand(0b1, 2, 1)), 10);
        assertEquals(2, same.batches());
        assertArrayEquals(new int[] { 4 }, same.consumed());
        // Slot 0 gives 4 / 2 = 2 batches. The retained item in slot 1 only has to be present, so
        // slot 1 shows 0 used.
        var apart = BatchAllocation.maximum(new int[] { 4, 1 }, List.of(new Demand(0b01, 2, 0), new Demand(0b10, 0, 1)), 10);
        assertEquals(2, apart.batches());
        assertArrayEquals(new int[] { 4, 0 }, apart.consumed());
    }

    @Test
    void theLimitCapsBatchesAndNothingIsPlannedWithoutStockOrLimit() {
        // A limit of 1 caps the count even though 9 in stock would allow 9 batches.
        assertEquals(1, BatchAllocation.maximum(new int[] { 9 }, List.of(new Demand(0b1, 1, 0)), 1).batches());
        assertNull(BatchAllocation.maximum(new int[] { 9 }, List.of(new Demand(0b1, 1, 0)), 0));
        assertNull(BatchAllocation.maximum(new int[] { 1 }, List.of(new Demand(0b1, 2, 0)), 5));
        // One batch would use both items in slot 0, leaving none of the 1 that must remain, so no
        // plan is made.
        assertNull(BatchAllocation.maximum(new int[] { 2, 0 }, List.of(new Demand(0b01, 1, 1), new Demand(0b01, 1, 0)), 5));
    }
}
