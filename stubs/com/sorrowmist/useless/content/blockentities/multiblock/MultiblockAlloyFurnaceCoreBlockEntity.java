// Stand-in for the Useless mod's MultiblockAlloyFurnaceCoreBlockEntity: links the hatches its structure check names and drops them on removal.
package com.sorrowmist.useless.content.blockentities.multiblock;

import com.sorrowmist.useless.content.blocks.multiblock.OmniversalAlloyFurnaceStructure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MultiblockAlloyFurnaceCoreBlockEntity extends BlockEntity {
    private final List<AlloyFurnaceHatchBlockEntity> linked = new ArrayList<>();
    private Direction facing = Direction.NORTH;

    public MultiblockAlloyFurnaceCoreBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }

    public List<AlloyFurnaceHatchBlockEntity> getLinkedParts() {
        return List.copyOf(linked);
    }

    public void linkFunctionalParts() {
        unlink();
        var result = OmniversalAlloyFurnaceStructure.validate(getLevel(), getBlockPos(), facing);
        if (result == null) return;
        for (BlockPos p : result.functionalParts()) {
            if (getLevel().getBlockEntity(p) instanceof AlloyFurnaceHatchBlockEntity hatch) {
                hatch.setCore(this);
                linked.add(hatch);
            }
        }
    }

    public void cancelAllTasksForRemoval() {
        unlink();
    }

    private void unlink() {
        for (AlloyFurnaceHatchBlockEntity hatch : linked) if (hatch.getCore() == this) hatch.setCore(null);
        linked.clear();
    }
}
