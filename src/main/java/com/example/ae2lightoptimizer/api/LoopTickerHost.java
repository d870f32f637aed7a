/*
 * One contract for reading, bounding and saving a ticker's rate, whether a block or a part hosts
 * it.
 */
package com.example.ae2lightoptimizer.api;

import appeng.api.upgrades.IUpgradeableObject;

/** A Loop Ticker, as a block or as a part: its rate and its upgrades. */
public interface LoopTickerHost extends IUpgradeableObject {
    int rate();

    int maxRate();

    void setRate(int value);

    void saveRate();
}
