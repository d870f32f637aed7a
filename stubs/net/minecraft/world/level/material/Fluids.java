// Stand-in for Minecraft's Fluids: empty and water.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(false);
    public static final FlowingFluid WATER = new FlowingFluid(5);

    private Fluids() {
    }
}
