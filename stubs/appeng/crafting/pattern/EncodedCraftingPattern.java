// Stand-in for AE2's EncodedCraftingPattern: the grid and result stored on a crafting pattern item.
package appeng.crafting.pattern;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record EncodedCraftingPattern(List<ItemStack> inputs, ItemStack result) {
}
