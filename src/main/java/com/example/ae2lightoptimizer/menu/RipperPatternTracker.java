/*
 * Reports whether the pattern size changed and gives an inventory id.
 */
package com.example.ae2lightoptimizer.menu;

public interface RipperPatternTracker {
    boolean ae2lf$patternSizeChanged();

    long ae2lf$inventoryId();
}
