// Stand-in for AE2's PatternAccessTermScreen: the client's copy of every watched container's pattern slots.
package appeng.client.gui.me.patternaccess;

import java.util.HashMap;
import java.util.Map;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.menu.AEBaseMenu;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class PatternAccessTermScreen<C extends AEBaseMenu> extends Screen {
    private final Map<Long, ItemStack[]> inventories = new HashMap<>();

    public PatternAccessTermScreen() {
        super(Component.empty());
    }

    /** Replaces the container's copy with one of the given size. */
    public void postFullUpdate(long inventoryId, long sortBy, PatternContainerGroup group, int inventorySize,
            Int2ObjectMap<ItemStack> slots) {
        // sortBy and group are ignored in this stub; AE2's screen uses them to order the
        // container's row and file it under its group.
        ItemStack[] copy = new ItemStack[inventorySize];
        java.util.Arrays.fill(copy, ItemStack.EMPTY);
        inventories.put(inventoryId, copy);
        apply(inventoryId, slots);
    }

    /** Slots of unknown containers or beyond the copy's size are ignored. */
    public void postIncrementalUpdate(long inventoryId, Int2ObjectMap<ItemStack> slots) {
        apply(inventoryId, slots);
    }

    private void apply(long inventoryId, Int2ObjectMap<ItemStack> slots) {
        ItemStack[] copy = inventories.get(inventoryId);
        if (copy == null) return;
        for (var entry : slots.int2ObjectEntrySet()) {
            if (entry.getIntKey() < copy.length) copy[entry.getIntKey()] = entry.getValue();
        }
    }

    /** The client's copy of a container's slots, or null if none arrived. */
    public ItemStack[] getInventory(long inventoryId) {
        return inventories.get(inventoryId);
    }
}
