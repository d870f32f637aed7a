// Stand-in for AE2 Lightning Tech's fixed infinite cell item: its static outer cell setup (stacks carry no cell data here).
package com.moakiee.ae2lt.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class FixedInfiniteCellItem extends Item {
    public FixedInfiniteCellItem(Properties properties) {
        super(properties);
    }

    public static void initializeOuterCell(ItemStack stack) {
    }
}
