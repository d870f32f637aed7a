// Stand-in for AE2's ICellWorkbenchItem: an item whose filter, cards and fuzzy mode the cell workbench edits.
package appeng.api.storage.cells;

import appeng.api.config.FuzzyMode;
import appeng.api.implementations.items.IUpgradeableItem;
import appeng.util.ConfigInventory;

import net.minecraft.world.item.ItemStack;

public interface ICellWorkbenchItem extends IUpgradeableItem {
    ConfigInventory getConfigInventory(ItemStack stack);

    FuzzyMode getFuzzyMode(ItemStack stack);

    void setFuzzyMode(ItemStack stack, FuzzyMode fuzzyMode);
}
