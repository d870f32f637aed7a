// Stand-in for AE2's ICraftingMachine: a machine that takes pushed crafting plans.
package appeng.api.implementations.blockentities;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import net.minecraft.core.Direction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ICraftingMachine {
    PatternContainerGroup getCraftingMachineInfo();

    boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] table, Direction ejectionDirection);

    boolean acceptsPlans();

    /** The machine at a position, asked from the given side: the block entity if it is one. */
    static ICraftingMachine of(Level level, BlockPos pos, Direction side) {
        // The side is ignored here, while AE2 asks the crafting machine capability first.
        return level.getBlockEntity(pos) instanceof ICraftingMachine machine ? machine : null;
    }
}
