// Stand-in for the Useless mod's OmniversalAlloyFurnaceStructure: the furnace is whole when hatches fill the 3x3x3 around its core.
package com.sorrowmist.useless.content.blocks.multiblock;

import com.sorrowmist.useless.content.blockentities.multiblock.AlloyFurnaceHatchBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;

public final class OmniversalAlloyFurnaceStructure {
    private OmniversalAlloyFurnaceStructure() {
    }

    /** A whole furnace: the positions of the functional parts the core links. */
    public record Result(List<BlockPos> functionalParts) {
    }

    /** Null unless every block around the core is a hatch. */
    public static Result validate(LevelReader level, BlockPos corePos, Direction facing) {
        List<BlockPos> parts = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(corePos.offset(-1, -1, -1), corePos.offset(1, 1, 1))) {
            if (p.equals(corePos)) continue;
            if (!(level.getBlockEntity(p) instanceof AlloyFurnaceHatchBlockEntity)) return null;
            parts.add(p.immutable());
        }
        return new Result(parts);
    }
}
