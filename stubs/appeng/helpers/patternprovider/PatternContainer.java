// Stand-in for AE2's PatternContainer: a grid machine whose patterns the pattern access terminal shows.
package appeng.helpers.patternprovider;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;

public interface PatternContainer {
    IGrid getGrid();

    InternalInventory getTerminalPatternInventory();

    long getTerminalSortOrder();

    PatternContainerGroup getTerminalGroup();
}
