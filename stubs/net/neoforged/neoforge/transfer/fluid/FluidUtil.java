// Stand-in for NeoForge's transfer FluidUtil: reads a handler index as a FluidStack.
package net.neoforged.neoforge.transfer.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;

public final class FluidUtil {
    private FluidUtil() {
    }

    public static FluidStack getStack(ResourceHandler<FluidResource> handler, int index) {
        return handler.getResource(index).toStack((int) handler.getAmountAsLong(index));
    }
}
