// Stand-in for Minecraft's FlowingFluid: a fluid with a source state and a flow delay.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class FlowingFluid extends Fluid {
    private final int tickDelay;

    public FlowingFluid(int tickDelay) {
        super(true);
        this.tickDelay = tickDelay;
    }

    public FluidState getSource(boolean falling) {
        // The falling flag is ignored here, unlike Minecraft, whose returned source state carries
        // it.
        return defaultFluidState();
    }

    public int getTickDelay(LevelReader level) {
        return tickDelay;
    }
}
