// Stand-in for Minecraft's BlockPlaceContext: the new block goes beside the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(UseOnContext context) {
        super(context);
    }

    @Override
    public BlockPos getClickedPos() {
        // Always the neighbour here, even where Minecraft would replace the clicked block.
        return getHitResult().getBlockPos().relative(getClickedFace());
    }
}
