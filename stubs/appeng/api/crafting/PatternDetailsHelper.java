// Stand-in for AE2's PatternDetailsHelper: decodes an encoded pattern item.
package appeng.api.crafting;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.crafting.pattern.AEProcessingPattern;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {
    }

    /** Null when the stack is no encoded pattern. */
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        if (stack.isEmpty()) return null;
        var crafting = stack.get(AEComponents.ENCODED_CRAFTING_PATTERN);
        // The level is ignored here, while AE2 checks crafting recipes against it and also decodes
        // other pattern kinds.
        if (crafting != null) return new AECraftingPattern(AEItemKey.of(stack), crafting);
        var processing = stack.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (processing != null && !processing.sparseOutputs().isEmpty()) {
            return new AEProcessingPattern(AEItemKey.of(stack), processing);
        }
        return null;
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        return decodePattern(stack, null) != null;
    }
}
