// Stand-in for AE2's PatternAccessTerminalPacket: a full or incremental update of one container's pattern slots.
package appeng.core.network.clientbound;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.core.network.ClientboundPacket;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record PatternAccessTerminalPacket(boolean fullUpdate, long inventoryId, int inventorySize, long sortBy,
        PatternContainerGroup group, Int2ObjectMap<ItemStack> slots) implements ClientboundPacket {
    /**
     * No stream codec and no client handler, unlike AE2's packet, so nothing here writes it to the
     * wire or applies it on the client.
     */
    public static final Type<PatternAccessTerminalPacket> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("ae2", "pattern_access_terminal"));

    public static PatternAccessTerminalPacket fullUpdate(long inventoryId, int inventorySize, long sortBy,
            PatternContainerGroup group, Int2ObjectMap<ItemStack> slots) {
        return new PatternAccessTerminalPacket(true, inventoryId, inventorySize, sortBy, group, slots);
    }

    public static PatternAccessTerminalPacket incrementalUpdate(long inventoryId, Int2ObjectMap<ItemStack> slots) {
        return new PatternAccessTerminalPacket(false, inventoryId, 0, 0, null, slots);
    }

    @Override
    public Type<PatternAccessTerminalPacket> type() {
        return TYPE;
    }
}
