// Stand-in for Minecraft's Fluids: empty, water and lava, registered under their ids.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(false));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(5));
    /**
     * Unlike Minecraft, flowing water and lava here are plain Fluid objects rather than
     * FlowingFluid.
     */
    public static final Fluid FLOWING_WATER = register("flowing_water", new Fluid(false));
    public static final Fluid LAVA = register("lava", new Fluid(true));

    private Fluids() {
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, Identifier.withDefaultNamespace(id), fluid);
    }
}
