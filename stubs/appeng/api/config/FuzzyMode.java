// Stand-in for AE2's FuzzyMode: how loosely a fuzzy card compares damaged items.
package appeng.api.config;

public enum FuzzyMode {
    DESTROY_FORCE, PERCENT_99, PERCENT_75, PERCENT_50, PERCENT_25, IGNORE_ALL
}
