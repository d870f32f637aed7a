// Stand-in for AE2's IUpgradeableObject.
package appeng.api.upgrades;

public interface IUpgradeableObject {
    IUpgradeInventory getUpgrades();
}
