// Stand-in for AE2's IBasicCellItem: a storage cell item with a byte capacity for one kind of resource.
package appeng.api.storage.cells;

import appeng.api.stacks.AEKeyType;

import net.minecraft.world.item.ItemStack;

public interface IBasicCellItem {
    AEKeyType getKeyType();

    int getBytes(ItemStack cellItem);
}
