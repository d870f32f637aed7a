/*
 * Checks RipperPatternLayout's row and slot arithmetic and RipperPatternPolicy.select's merge of
 * installed and automatic patterns, using only sample values.
 */
package com.example.ae2lightoptimizer.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RipperPatternLayoutTest {
    @Test
    void rowsFollowTheLastOccupiedSlotPlusASpareRow() {
        // A last occupied slot of -1 (nothing stored) gives one row, slot 0 gives two, and slot 10
        // gives three rows of nine, which is 27 slots. Near Integer.MAX_VALUE the slot count must
        // throw instead of wrapping.
        assertEquals(1, RipperPatternLayout.rowsAfter(-1));
        assertEquals(2, RipperPatternLayout.rowsAfter(0));
        assertEquals(3, RipperPatternLayout.rowsAfter(10));
        assertEquals(27, RipperPatternLayout.slotsAfter(10));
        assertThrows(ArithmeticException.class, () -> RipperPatternLayout.slotsAfter(Integer.MAX_VALUE - 1));
    }

    @Test
    void theWindowStaysInsideTheRows() {
        assertEquals(0, RipperPatternLayout.clampRow(5, 4));
        assertEquals(2, RipperPatternLayout.clampRow(5, 6));
        assertEquals(0, RipperPatternLayout.clampRow(-3, 10));
        // storageSlot(2, 5) = 23 fits nine slots per row (2 × 9 + 5). A negative first argument
        // and a second argument of 36 are both rejected.
        assertEquals(23, RipperPatternLayout.storageSlot(2, 5));
        assertThrows(IllegalArgumentException.class, () -> RipperPatternLayout.storageSlot(-1, 0));
        assertThrows(IllegalArgumentException.class, () -> RipperPatternLayout.storageSlot(0, 36));
    }

    @Test
    void installedPatternsComeFirstAndCoveredAutomaticOnesDrop() {
        // The key function takes the text after the two-character prefix. Installed a>x and b>y
        // stay first, and the duplicate a>x is dropped. Automatic c>x is dropped because x is in
        // the covered set, while d>z is kept.
        List<String> result = RipperPatternPolicy.select(List.of("a>x", "b>y", "a>x"), List.of("c>x", "d>z"),
                Set.of("x", "y"), p -> p.substring(2));
        assertEquals(List.of("a>x", "b>y", "d>z"), result);
    }
}
