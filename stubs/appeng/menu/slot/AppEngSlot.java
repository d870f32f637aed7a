// Stand-in for AE2's AppEngSlot: a menu slot over an InternalInventory.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AppEngSlot extends Slot {
    private final InternalInventory inventory;
    private final int invSlot;

    public AppEngSlot(InternalInventory inventory, int invSlot) {
        super(inventory.toContainer(), invSlot, 0, 0);
        this.inventory = inventory;
        this.invSlot = invSlot;
    }

    public InternalInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return !stack.isEmpty() && inventory.isItemValid(invSlot, stack);
    }
}
