// Stand-in for AE2's CraftingUnitType: the AE2 crafting units this mod places.
package appeng.block.crafting;

import appeng.core.definitions.AEBlocks;

import net.minecraft.world.item.Item;

/**
 * AE2 has more crafting unit types than these two, such as larger storages and the monitor.
 */
public enum CraftingUnitType implements ICraftingUnitType {
    STORAGE_1K(1024, 0),
    ACCELERATOR(0, 1);

    private final long storageBytes;
    private final int acceleratorThreads;

    CraftingUnitType(long storageBytes, int acceleratorThreads) {
        this.storageBytes = storageBytes;
        this.acceleratorThreads = acceleratorThreads;
    }

    @Override
    public long getStorageBytes() {
        return storageBytes;
    }

    @Override
    public int getAcceleratorThreads() {
        return acceleratorThreads;
    }

    @Override
    public Item getItemFromType() {
        return (this == STORAGE_1K ? AEBlocks.CRAFTING_STORAGE_1K : AEBlocks.CRAFTING_ACCELERATOR).asItem();
    }
}
