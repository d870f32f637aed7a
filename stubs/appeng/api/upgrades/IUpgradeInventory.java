// Stand-in for AE2's IUpgradeInventory.
package appeng.api.upgrades;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface IUpgradeInventory extends InternalInventory {
    ItemLike getUpgradableItem();

    boolean isInstalled(ItemLike upgradeCard);

    int getInstalledUpgrades(ItemLike upgradeCard);

    int getMaxInstalled(ItemLike upgradeCard);

    void readFromNBT(ValueInput input, String name);

    void writeToNBT(ValueOutput output, String name);
}
