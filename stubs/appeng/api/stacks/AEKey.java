// Stand-in for AE2's AEKey: what a network stores, compared by value.
package appeng.api.stacks;

import java.util.List;

import appeng.api.config.FuzzyMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * No key here adds drops, unlike AE2, where an item key drops its items as stacks.
 */
public abstract class AEKey {
    /** How many units of this key make one operation (one item is one). */
    public abstract int getAmountPerOperation();

    /** Equal ignoring the secondary data the fuzzy mode ignores; the stand-in's keys carry none. */
    public abstract boolean fuzzyEquals(AEKey other, FuzzyMode fuzzyMode);

    /** The name shown to players; kinds without one show nothing. */
    public Component getDisplayName() {
        return Component.empty();
    }

    /** What breaking a block holding this amount drops; nothing for kinds that cannot drop. */
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
    }
}
