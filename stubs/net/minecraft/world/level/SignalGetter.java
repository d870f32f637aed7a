// Stand-in for Minecraft's SignalGetter: a level that answers redstone signal questions.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface SignalGetter extends BlockGetter {
    boolean hasNeighborSignal(BlockPos pos);
}
