// Stand-in for AE2's PatternContainerGroup: how the pattern access terminal labels a container.
package appeng.api.implementations.blockentities;

import java.util.List;

import appeng.api.stacks.AEItemKey;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;

public record PatternContainerGroup(AEItemKey icon, Component name, List<Component> tooltip) {
    /** The stand-in buffer keeps values; the record is immutable, so it travels as is. */
    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        buffer.writeValue(this);
    }

    public static PatternContainerGroup readFromPacket(RegistryFriendlyByteBuf buffer) {
        return buffer.readValue(PatternContainerGroup.class);
    }
}
