// Stand-in for AE2's ICraftingUnitType: what one kind of crafting unit adds to its CPU, and the item it shows as.
package appeng.block.crafting;

import net.minecraft.world.item.Item;

public interface ICraftingUnitType {
    long getStorageBytes();

    int getAcceleratorThreads();

    Item getItemFromType();
}
