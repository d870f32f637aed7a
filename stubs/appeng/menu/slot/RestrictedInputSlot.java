// Stand-in for AE2's RestrictedInputSlot: a slot that takes one kind of item.
package appeng.menu.slot;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.InternalInventory;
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
            case ENCODED_PATTERN -> PatternDetailsHelper.isEncodedPattern(stack);
        };
    }

    public enum PlacableItemType {
        UPGRADES,
        ENCODED_PATTERN
    }
}
