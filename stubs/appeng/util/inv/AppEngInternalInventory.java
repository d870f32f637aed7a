// Stand-in for AE2's AppEngInternalInventory: slots in an array; changes are reported to the host on the server.
package appeng.util.inv;

import java.util.Arrays;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.item.ItemStack;

public class AppEngInternalInventory implements InternalInventory {
    private final InternalInventoryHost host;
    private final ItemStack[] stacks;

    public AppEngInternalInventory(InternalInventoryHost host, int size) {
        this.host = host;
        this.stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        stacks[slot] = stack;
        if (host != null && !host.isClientSide()) host.onChangeInventory(this, slot);
    }
}
