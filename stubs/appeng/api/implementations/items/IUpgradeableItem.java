// Stand-in for AE2's IUpgradeableItem: an item that carries upgrade cards.
package appeng.api.implementations.items;

import appeng.api.upgrades.IUpgradeInventory;

import net.minecraft.world.item.ItemStack;

public interface IUpgradeableItem {
    IUpgradeInventory getUpgrades(ItemStack stack);
}
