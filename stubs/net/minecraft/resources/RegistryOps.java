// Stand-in for Minecraft's RegistryOps: a codec format that may name registry entries (all registries here are global).
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public final class RegistryOps<T> implements DynamicOps<T> {
}
