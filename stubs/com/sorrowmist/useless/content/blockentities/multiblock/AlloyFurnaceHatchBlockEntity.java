// Stand-in for the Useless mod's AlloyFurnaceHatchBlockEntity: a functional part that serves the core it is linked to.
package com.sorrowmist.useless.content.blockentities.multiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class AlloyFurnaceHatchBlockEntity extends BlockEntity {
    private MultiblockAlloyFurnaceCoreBlockEntity core;

    public AlloyFurnaceHatchBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }

    public MultiblockAlloyFurnaceCoreBlockEntity getCore() {
        return core;
    }

    void setCore(MultiblockAlloyFurnaceCoreBlockEntity core) {
        this.core = core;
    }
}
