// Stand-in for AE2's AEFluidKey: a fluid as a key; fluids drop nothing.
package appeng.api.stacks;

import appeng.api.config.FuzzyMode;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    private final Fluid fluid;

    private AEFluidKey(Fluid fluid) {
        this.fluid = fluid;
    }

    public static AEFluidKey of(FluidStack stack) {
        // Only the fluid is kept, so fluids differing in components give equal keys, unlike AE2,
        // whose fluid keys carry components.
        return new AEFluidKey(stack.getFluid());
    }

    @Override
    public int getAmountPerOperation() {
        return 1000;
    }

    @Override
    public boolean fuzzyEquals(AEKey other, FuzzyMode fuzzyMode) {
        return equals(other);
    }

    /** A fluid is named as its block: block.<namespace>.<path>. */
    @Override
    public Component getDisplayName() {
        var id = BuiltInRegistries.FLUID.getKey(fluid);
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEFluidKey key && key.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fluid);
    }
}
