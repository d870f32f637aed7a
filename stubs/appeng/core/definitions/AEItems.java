// Stand-in for AE2's AEItems: the AE2 items this mod names (plain items here).
package appeng.core.definitions;

import appeng.api.stacks.AEKeyType;
import appeng.items.storage.BasicStorageCell;

import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> SPEED_CARD = card();
    public static final ItemDefinition<Item> INVERTER_CARD = card();
    public static final ItemDefinition<Item> FUZZY_CARD = card();
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_1K = cell(1, AEKeyType.items());
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_4K = cell(4, AEKeyType.items());
    public static final ItemDefinition<BasicStorageCell> FLUID_CELL_1K = cell(1, AEKeyType.fluids());
    public static final ItemDefinition<Item> MATTER_BALL = card();
    public static final ItemDefinition<Item> SINGULARITY = card();
    public static final ItemDefinition<Item> CRAFTING_PATTERN = new ItemDefinition<>(new Item(new Item.Properties().stacksTo(1)));
    public static final ItemDefinition<Item> PROCESSING_PATTERN = new ItemDefinition<>(new Item(new Item.Properties().stacksTo(1)));
    public static final ItemDefinition<Item> CAPACITY_CARD = card();
    public static final ItemDefinition<Item> QUANTUM_ENTANGLED_SINGULARITY = card();
    public static final ItemDefinition<Item> MEMORY_CARD = new ItemDefinition<>(new Item(new Item.Properties().stacksTo(1)));

    private AEItems() {
    }

    private static ItemDefinition<BasicStorageCell> cell(int kilobytes, AEKeyType keyType) {
        return new ItemDefinition<>(new BasicStorageCell(new Item.Properties(), kilobytes, keyType));
    }

    private static ItemDefinition<Item> card() {
        return new ItemDefinition<>(new Item(new Item.Properties()));
    }
}
