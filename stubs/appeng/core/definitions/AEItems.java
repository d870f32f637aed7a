// Stand-in for AE2's AEItems: the AE2 items this mod names.
package appeng.core.definitions;

import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> SPEED_CARD = card();
    public static final ItemDefinition<Item> INVERTER_CARD = card();
    public static final ItemDefinition<Item> FUZZY_CARD = card();
    public static final ItemDefinition<Item> CAPACITY_CARD = card();
    public static final ItemDefinition<Item> QUANTUM_ENTANGLED_SINGULARITY = card();

    private AEItems() {
    }

    private static ItemDefinition<Item> card() {
        return new ItemDefinition<>(new Item(new Item.Properties()));
    }
}
