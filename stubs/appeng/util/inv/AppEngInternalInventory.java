// Stand-in for AE2's AppEngInternalInventory: a fixed number of slots that tells its host of each change.
package appeng.util.inv;

import java.util.Arrays;

import appeng.api.inventories.BaseInternalInventory;

import net.minecraft.world.item.ItemStack;

public class AppEngInternalInventory extends BaseInternalInventory {
    private final InternalInventoryHost host;
    private final ItemStack[] stacks;
    private final int maxStack;

    public AppEngInternalInventory(InternalInventoryHost host, int size, int maxStack) {
        this.host = host;
        this.stacks = new ItemStack[size];
        this.maxStack = maxStack;
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public AppEngInternalInventory(InternalInventoryHost host, int size) {
        this(host, size, 64);
    }

    @Override
    public int size() {
        return stacks.length;
    }

    @Override
    public int getSlotLimit(int slot) {
        return maxStack;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setItemDirect(int slot, ItemStack stack) {
        stacks[slot] = stack;
        if (host != null) {
            host.onChangeInventory(this, slot);
            host.saveChangedInventory(this);
        }
    }
}
