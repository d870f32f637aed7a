// Stand-in for AE2's CellConfig: a cell's 63 filter slots, kept on the cell's stack.
package appeng.items.contents;

import java.util.ArrayList;
import java.util.List;

import appeng.api.stacks.GenericStack;
import appeng.util.ConfigInventory;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class CellConfig {
    /**
     * Built with no persistent codec, so this component is never saved with the stack, unlike
     * AE2's registered cell-config component.
     */
    private static final DataComponentType<List<GenericStack>> CONFIG = DataComponentType.<List<GenericStack>>builder().build();
    private static final int SIZE = 63;

    private CellConfig() {
    }

    public static ConfigInventory create(ItemStack stack) {
        ConfigInventory[] inv = new ConfigInventory[1];
        inv[0] = new ConfigInventory(SIZE, () -> {
            List<GenericStack> saved = new ArrayList<>();
            for (int i = 0; i < SIZE; i++) saved.add(inv[0].getStack(i));
            stack.set(CONFIG, saved);
        });
        List<GenericStack> saved = stack.get(CONFIG);
        if (saved != null) {
            for (int i = 0; i < saved.size(); i++) inv[0].setStack(i, saved.get(i));
        }
        return inv[0];
    }
}
