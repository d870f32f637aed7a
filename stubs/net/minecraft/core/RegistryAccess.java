// Stand-in for Minecraft's RegistryAccess: the registries a server or client level knows, as codec context.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.RegistryOps;

public class RegistryAccess {
    public <T> RegistryOps<T> createSerializationContext(DynamicOps<T> ops) {
        // Ignores the ops and the registries, unlike the game's.
        return new RegistryOps<>();
    }
}
