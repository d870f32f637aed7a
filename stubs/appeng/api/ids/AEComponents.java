// Stand-in for AE2's AEComponents: the item data components this mod reads and writes.
package appeng.api.ids;

import appeng.api.config.FuzzyMode;

import net.minecraft.core.component.DataComponentType;

public final class AEComponents {
    public static final DataComponentType<FuzzyMode> STORAGE_CELL_FUZZY_MODE = DataComponentType.<FuzzyMode>builder().build();

    private AEComponents() {
    }
}
