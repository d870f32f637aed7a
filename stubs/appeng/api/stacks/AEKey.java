// Stand-in for AE2's AEKey: a kind of stack without an amount.
package appeng.api.stacks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AEKey {
    /** What breaking a block holding this amount drops; nothing for kinds that cannot drop. */
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
    }
}
