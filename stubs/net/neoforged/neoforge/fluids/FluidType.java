// Stand-in for NeoForge's FluidType: the bucket volume.
package net.neoforged.neoforge.fluids;

public final class FluidType {
    public static final int BUCKET_VOLUME = 1000;

    private FluidType() {
    }
}
