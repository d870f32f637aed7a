// Stand-in for AE2's AEComponents: the data components an encoded pattern item carries.
package appeng.api.ids;

import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;

import net.minecraft.core.component.DataComponentType;

public final class AEComponents {
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN =
            new DataComponentType<>("ae2:encoded_crafting_pattern");
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            new DataComponentType<>("ae2:encoded_processing_pattern");

    private AEComponents() {
    }
}
