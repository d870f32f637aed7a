// Stand-in for AE2's RestrictedInputSlot: a slot that takes one kind of item.
package appeng.menu.slot;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.implementations.items.IStorageComponent;
import appeng.api.inventories.InternalInventory;
import appeng.api.storage.cells.IBasicCellItem;
import appeng.api.upgrades.Upgrades;

import net.minecraft.world.item.ItemStack;

public class RestrictedInputSlot extends AppEngSlot {
    private final PlacableItemType which;

    public RestrictedInputSlot(PlacableItemType which, InternalInventory inventory, int invSlot) {
        super(inventory, invSlot);
        this.which = which;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        if (!super.mayPlace(stack)) return false;
        return switch (which) {
            case UPGRADES -> Upgrades.isUpgradeCardItem(stack.getItem());
            case STORAGE_CELLS -> stack.getItem() instanceof IBasicCellItem;
            case STORAGE_COMPONENT -> stack.getItem() instanceof IStorageComponent;
            case ENCODED_PATTERN -> PatternDetailsHelper.isEncodedPattern(stack);
        };
    }

    /**
     * Only four kinds here; AE2's enum names many more, such as blank patterns and view cells.
     */
    public enum PlacableItemType {
        UPGRADES, STORAGE_CELLS, STORAGE_COMPONENT, ENCODED_PATTERN
    }
}
