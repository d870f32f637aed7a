// Stand-in for AE2's Upgrades: which cards a machine takes, and how many.
package appeng.api.upgrades;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class Upgrades {
    private static final Map<Item, Map<Item, Integer>> MAX = new HashMap<>();

    private Upgrades() {
    }

    public static void add(ItemLike upgradeCard, ItemLike upgradableObject, int maxSupported) {
        MAX.computeIfAbsent(upgradeCard.asItem(), k -> new HashMap<>()).put(upgradableObject.asItem(), maxSupported);
    }

    public static int getMaxInstallable(ItemLike upgradeCard, ItemLike upgradableObject) {
        return MAX.getOrDefault(upgradeCard.asItem(), Map.of()).getOrDefault(upgradableObject.asItem(), 0);
    }

    public static boolean isUpgradeCardItem(ItemLike item) {
        return MAX.containsKey(item.asItem());
    }
}
