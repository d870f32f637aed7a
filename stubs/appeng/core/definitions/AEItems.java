// Stand-in for AE2's AEItems: the AE2 items this mod names (plain items here), under AE2's ids.
package appeng.core.definitions;

import java.util.ArrayList;
import java.util.List;

import appeng.api.stacks.AEKeyType;
import appeng.core.AppEng;
import appeng.items.storage.BasicStorageCell;

import net.minecraft.world.item.Item;

public final class AEItems {
    private static final List<ItemDefinition<?>> ITEMS = new ArrayList<>();
    /**
     * Cards here are plain Items, so they have none of the behaviour of AE2's upgrade card items.
     */
    public static final ItemDefinition<Item> SPEED_CARD = card("speed_card");
    public static final ItemDefinition<Item> INVERTER_CARD = card("inverter_card");
    public static final ItemDefinition<Item> FUZZY_CARD = card("fuzzy_card");
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_1K = cell("item_storage_cell_1k", 1, AEKeyType.items());
    public static final ItemDefinition<BasicStorageCell> ITEM_CELL_4K = cell("item_storage_cell_4k", 4, AEKeyType.items());
    public static final ItemDefinition<BasicStorageCell> FLUID_CELL_1K = cell("fluid_storage_cell_1k", 1, AEKeyType.fluids());
    public static final ItemDefinition<Item> MATTER_BALL = card("matter_ball");
    public static final ItemDefinition<Item> SINGULARITY = card("singularity");
    /**
     * A plain Item, not AE2's encoded pattern item class.
     */
    public static final ItemDefinition<Item> CRAFTING_PATTERN = item("crafting_pattern", new Item(new Item.Properties().stacksTo(1)));
    public static final ItemDefinition<Item> PROCESSING_PATTERN = item("processing_pattern", new Item(new Item.Properties().stacksTo(1)));
    public static final ItemDefinition<Item> CAPACITY_CARD = card("capacity_card");
    public static final ItemDefinition<Item> QUANTUM_ENTANGLED_SINGULARITY = card("quantum_entangled_singularity");
    public static final ItemDefinition<Item> MEMORY_CARD = item("memory_card", new Item(new Item.Properties().stacksTo(1)));

    private AEItems() {
    }

    /** Every item above, for AE2's mod to register. */
    public static List<ItemDefinition<?>> getItems() {
        return ITEMS;
    }

    private static <T extends Item> ItemDefinition<T> item(String path, T item) {
        ItemDefinition<T> definition = new ItemDefinition<>(AppEng.makeId(path), item);
        ITEMS.add(definition);
        return definition;
    }

    private static ItemDefinition<BasicStorageCell> cell(String path, int kilobytes, AEKeyType keyType) {
        return item(path, new BasicStorageCell(new Item.Properties(), kilobytes, keyType));
    }

    private static ItemDefinition<Item> card(String path) {
        return item(path, new Item(new Item.Properties()));
    }
}
