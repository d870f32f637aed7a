// Stand-in for AE2's AppEngInternalInventory: a fixed number of slots that tells its host of each change and saves by name.
package appeng.util.inv;

import java.util.Arrays;

import appeng.api.inventories.BaseInternalInventory;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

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

    public InternalInventoryHost getHost() {
        return host;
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
        if (host != null && !host.isClientSide()) {
            host.onChangeInventory(this, slot);
            host.saveChangedInventory(this);
        }
    }

    public void writeToNBT(ValueOutput output, String name) {
        ValueOutput child = output.child(name);
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) child.store("slot" + i, null, stacks[i].copy());
        }
    }

    public void readFromNBT(ValueInput input, String name) {
        ValueInput child = input.childOrEmpty(name);
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = child.read("slot" + i, null).map(s -> ((ItemStack) s).copy()).orElse(ItemStack.EMPTY);
        }
    }
}
