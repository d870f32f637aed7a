// Stand-in for AE2's Upgrades: which cards a machine takes, and how many.
package appeng.api.upgrades;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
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

    /** One line per card the machine takes: the card's name. */
    public static List<Component> getTooltipLinesForMachine(ItemLike machine) {
        List<Component> lines = new ArrayList<>();
        MAX.forEach((card, machines) -> {
            Identifier id = BuiltInRegistries.ITEM.getKey(card);
            if (machines.containsKey(machine.asItem()) && id != null) {
                lines.add(Component.translatable("item." + id.getNamespace() + "." + id.getPath()));
            }
        });
        return lines;
    }

    public static boolean isUpgradeCardItem(net.minecraft.world.item.ItemStack stack) {
        return isUpgradeCardItem(stack.getItem());
    }

    public static boolean isUpgradeCardItem(ItemLike item) {
        return MAX.containsKey(item.asItem());
    }
}
