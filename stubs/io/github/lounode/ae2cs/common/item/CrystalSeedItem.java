// Stand-in for Crystal Science's CrystalSeedItem: a seed that grows into the crystal item it is given.
package io.github.lounode.ae2cs.common.item;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

public class CrystalSeedItem extends Item {
    private final Supplier<? extends Item> grownItem;

    public CrystalSeedItem(Item.Properties properties, Supplier<? extends Item> grownItem) {
        super(properties);
        this.grownItem = grownItem;
    }

    public Item getGrownItem() {
        return grownItem.get();
    }
}
