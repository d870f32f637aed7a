// Stand-in for AE2's UpgradeInventories.
package appeng.api.upgrades;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    /**
     * The component is built without a codec, so cards in an item are not saved with the stack,
     * unlike AE2's item upgrades.
     */
    private static final DataComponentType<List<ItemStack>> ITEM_UPGRADES = DataComponentType.<List<ItemStack>>builder().build();

    private UpgradeInventories() {
    }

    public static IUpgradeInventory forMachine(ItemLike machineType, int maxUpgrades, MachineUpgradesChanged changeCallback) {
        return new MachineUpgradeInventory(machineType, maxUpgrades, changeCallback);
    }

    /** The cards installed in an item, kept on its stack. */
    public static IUpgradeInventory forItem(ItemStack stack, int maxUpgrades) {
        IUpgradeInventory[] inv = new IUpgradeInventory[1];
        inv[0] = new MachineUpgradeInventory(stack.getItem(), maxUpgrades, () -> {
            List<ItemStack> saved = new ArrayList<>();
            for (int i = 0; i < maxUpgrades; i++) saved.add(inv[0].getStackInSlot(i).copy());
            stack.set(ITEM_UPGRADES, saved);
        });
        List<ItemStack> saved = stack.get(ITEM_UPGRADES);
        if (saved != null) {
            for (int i = 0; i < Math.min(saved.size(), maxUpgrades); i++) inv[0].setItemDirect(i, saved.get(i).copy());
        }
        return inv[0];
    }
}
