// Stand-in for AE2's OutputSlot: a slot items can be taken from but not placed into.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.item.ItemStack;

public class OutputSlot extends AppEngSlot {
    public OutputSlot(InternalInventory inventory, int invSlot) {
        super(inventory, invSlot);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
