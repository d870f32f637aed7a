// Stand-in for AE2's PatternProviderLogicHost: the block or part that holds a PatternProviderLogic.
package appeng.helpers.patternprovider;

import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface PatternProviderLogicHost extends PatternContainer {
    PatternProviderLogic getLogic();

    BlockEntity getBlockEntity();

    void saveChanges();

    @Override
    default IGrid getGrid() {
        return getLogic().getGrid();
    }

    @Override
    default InternalInventory getTerminalPatternInventory() {
        return getLogic().getPatternInv();
    }

    /** Terminal order follows the packed block position. */
    @Override
    default long getTerminalSortOrder() {
        return getBlockEntity().getBlockPos().asLong();
    }
}
