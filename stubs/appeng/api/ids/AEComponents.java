// Stand-in for AE2's AEComponents: the item data components this mod reads and writes.
package appeng.api.ids;

import appeng.api.config.FuzzyMode;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;

import net.minecraft.core.component.DataComponentType;

public final class AEComponents {
    public static final DataComponentType<FuzzyMode> STORAGE_CELL_FUZZY_MODE = new DataComponentType<>("ae2:storage_cell_fuzzy_mode");
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN =
            new DataComponentType<>("ae2:encoded_crafting_pattern");
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            new DataComponentType<>("ae2:encoded_processing_pattern");

    private AEComponents() {
    }
}
