// Stand-in for Minecraft's Fluid: source or flowing.
package net.minecraft.world.level.material;

public class Fluid {
    private final FluidState defaultState;

    public Fluid(boolean source) {
        this.defaultState = new FluidState(this, source);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }
}
