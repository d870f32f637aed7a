// Stand-in for AE2's machine upgrade inventory: one card a slot, each card up to the count Upgrades allows.
package appeng.api.upgrades;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

final class MachineUpgradeInventory implements IUpgradeInventory {
    private final ItemLike machine;
    private final ItemStack[] stacks;
    private final MachineUpgradesChanged changed;

    MachineUpgradeInventory(ItemLike machine, int size, MachineUpgradesChanged changed) {
        this.machine = machine;
        this.stacks = new ItemStack[size];
        this.changed = changed;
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
        changed.onUpgradesChanged();
    }

    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        int installedElsewhere = getInstalledUpgrades(stack.getItem()) - (stacks[slot].is(stack.getItem()) ? 1 : 0);
        return installedElsewhere < getMaxInstalled(stack.getItem());
    }

    @Override
    public ItemLike getUpgradableItem() {
        return machine;
    }

    @Override
    public boolean isInstalled(ItemLike upgradeCard) {
        return getInstalledUpgrades(upgradeCard) > 0;
    }

    @Override
    public int getInstalledUpgrades(ItemLike upgradeCard) {
        int count = 0;
        for (ItemStack stack : stacks) {
            if (stack.is(upgradeCard.asItem())) count += stack.getCount();
        }
        return count;
    }

    @Override
    public int getMaxInstalled(ItemLike upgradeCard) {
        return Upgrades.getMaxInstallable(upgradeCard, machine);
    }

    @Override
    public void readFromNBT(ValueInput input, String name) {
        ValueInput child = input.childOrEmpty(name);
        for (int i = 0; i < stacks.length; i++) {
            stacks[i] = child.read("slot" + i, null).map(s -> ((ItemStack) s).copy()).orElse(ItemStack.EMPTY);
        }
    }

    @Override
    public void writeToNBT(ValueOutput output, String name) {
        ValueOutput child = output.child(name);
        for (int i = 0; i < stacks.length; i++) {
            if (!stacks[i].isEmpty()) child.store("slot" + i, null, stacks[i].copy());
        }
    }
}
