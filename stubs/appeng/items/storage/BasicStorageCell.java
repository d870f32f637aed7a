// Stand-in for AE2's BasicStorageCell: an item or fluid storage cell of a fixed size in kilobytes.
package appeng.items.storage;

import appeng.api.stacks.AEKeyType;
import appeng.api.storage.cells.IBasicCellItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class BasicStorageCell extends Item implements IBasicCellItem {
    private final int kilobytes;
    private final AEKeyType keyType;

    public BasicStorageCell(Item.Properties properties, int kilobytes, AEKeyType keyType) {
        super(properties.stacksTo(1));
        this.kilobytes = kilobytes;
        this.keyType = keyType;
    }

    @Override
    public AEKeyType getKeyType() {
        return keyType;
    }

    @Override
    public int getBytes(ItemStack cellItem) {
        return kilobytes * 1024;
    }
}
