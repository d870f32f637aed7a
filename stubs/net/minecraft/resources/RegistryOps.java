// Stand-in for Minecraft's RegistryOps: a codec format that may name registry entries (all registries here are global).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;

    public RegistryOps(DynamicOps<T> delegate) {
        this.delegate = delegate;
    }

    public DynamicOps<T> delegate() {
        return delegate;
    }
}
