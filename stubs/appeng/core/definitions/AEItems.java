// Stand-in for AE2's AEItems: the AE2 items this mod names.
package appeng.core.definitions;

import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> SPEED_CARD = card();
    public static final ItemDefinition<Item> INVERTER_CARD = card();
    public static final ItemDefinition<Item> FUZZY_CARD = card();
    public static final ItemDefinition<Item> MEMORY_CARD = new ItemDefinition<>(new Item(new Item.Properties().stacksTo(1)));

    private AEItems() {
    }

    private static ItemDefinition<Item> card() {
        return new ItemDefinition<>(new Item(new Item.Properties()));
    }
}
