package com.example.ae2lightoptimizer.crafting;

/** Pure, fail-fast interpretation of the 9-column pattern grid. */
public final class RipperPatternLayout {
    public static final int COLUMNS = 9;
    public static final int VISIBLE_ROWS = 4;
    public static final int VISIBLE_SLOTS = COLUMNS * VISIBLE_ROWS;

    /** Returns the rows up to the last occupied one plus one spare row; one row when empty. */
    public static int rowsAfter(final int lastOccupiedSlot) {
        // If slot 10 is the last occupied slot, it sits in row 1, giving 3 rows: rows 0 and 1 plus
        // a spare. Overflow throws rather than wrapping.
        return lastOccupiedSlot < 0 ? 1 : Math.addExact(lastOccupiedSlot / COLUMNS, 2);
    }

    public static int slotsAfter(final int lastOccupiedSlot) {
        return Math.multiplyExact(rowsAfter(lastOccupiedSlot), COLUMNS);
    }

    public static int clampRow(final int requested, final int totalRows) {
        // With 6 rows, the first visible row is limited to 0..2. With 4 or fewer rows it is always
        // 0.
        return Math.max(0, Math.min(requested, Math.max(0, totalRows - VISIBLE_ROWS)));
    }

    public static int storageSlot(final int firstRow, final int visibleSlot) {
        if (firstRow < 0 || visibleSlot < 0 || visibleSlot >= VISIBLE_SLOTS) {
            throw new IllegalArgumentException("Invalid pattern viewport coordinate");
        }
        // For example, row 2 and visible slot 5 give storage slot 23.
        return Math.addExact(Math.multiplyExact(firstRow, COLUMNS), visibleSlot);
    }

    private RipperPatternLayout() {}
}
