// Stand-in for AE2's IUpgradeableObject.
package appeng.api.upgrades;

public interface IUpgradeableObject {
    IUpgradeInventory getUpgrades();

    default int getInstalledUpgrades(net.minecraft.world.level.ItemLike upgradeCard) {
        return getUpgrades().getInstalledUpgrades(upgradeCard);
    }
}
