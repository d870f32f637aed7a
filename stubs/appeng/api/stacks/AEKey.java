// Stand-in for AE2's AEKey: what a network stores, compared by value.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;

public abstract class AEKey {
    /** How many units of this key make one operation (one item is one). */
    public abstract int getAmountPerOperation();

    /** Equal ignoring the secondary data the fuzzy mode ignores; the stand-in's keys carry none. */
    public abstract boolean fuzzyEquals(AEKey other, FuzzyMode fuzzyMode);
}
