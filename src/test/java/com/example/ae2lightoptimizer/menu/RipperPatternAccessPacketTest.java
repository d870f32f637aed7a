/*
 * Checks RipperPatternAccessPacket, which carries pattern access terminal updates for the crafting
 * ripper. send splits a large full update into one full chunk and then incremental chunks of at
 * most 128 slots, keeps small updates as they are, and delivers nothing for an empty incremental
 * update. The codec refuses counts over 128, negative counts and slots, and slots outside a full
 * update's size, and it refuses to encode an oversized chunk. A Terminal screen set as the
 * client's current screen records each update it receives.
 */
package com.example.ae2lightoptimizer.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.client.gui.me.patternaccess.PatternAccessTermScreen;
import appeng.api.ids.AEComponents;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.core.network.clientbound.PatternAccessTerminalPacket;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.menu.AEBaseMenu;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.host.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RipperPatternAccessPacketTest {
    private final ExampleHost host = ExampleHost.start();

    @AfterEach
    void stop() {
        host.stop();
        // The client screen is shared state, so clearing it keeps one test's terminal from
        // receiving another test's packets.
        Minecraft.getInstance().screen = null;
    }

    /** The open terminal screen; it notes every update it is handed. */
    static final class Terminal extends PatternAccessTermScreen<AEBaseMenu> {
        final List<String> updates = new ArrayList<>();

        @Override
        public void postFullUpdate(long id, long sortBy, PatternContainerGroup group, int size, Int2ObjectMap<ItemStack> slots) {
            // Only the kind and slot count are recorded; the parent still applies the update so
            // getInventory reflects it.
            updates.add("full " + slots.size());
            super.postFullUpdate(id, sortBy, group, size, slots);
        }

        @Override
        public void postIncrementalUpdate(long id, Int2ObjectMap<ItemStack> slots) {
            updates.add("incremental " + slots.size());
            super.postIncrementalUpdate(id, slots);
        }
    }

    /** J14: a terminal watching a ripper with 300 patterns gets them in chunks of at most 128, the first full. */
    @Test
    void bigRipperInventoriesReachTheTerminalInChunks() {
        host.level().setBlockAndUpdate(BlockPos.ZERO, ModBlocks.CRAFTING_RIPPER.get().defaultBlockState());
        var ripper = (CraftingRipperBlockEntity) host.level().getBlockEntity(BlockPos.ZERO);
        var inventory = ripper.getTerminalPatternInventory();
        // 300 encoded patterns fill the first 300 slots of the ripper's terminal inventory.
        for (int i = 0; i < 300; i++) {
            ItemStack pattern = AEItems.CRAFTING_PATTERN.stack();
            pattern.set(AEComponents.ENCODED_CRAFTING_PATTERN, new EncodedCraftingPattern(List.of(), AEItems.SPEED_CARD.stack()));
            inventory.setItemDirect(i, pattern);
        }
        Terminal terminal = new Terminal();
        Minecraft.getInstance().screen = terminal;

        // What the terminal menu sends for the ripper: every slot in one full update.
        Int2ObjectOpenHashMap<ItemStack> slots = new Int2ObjectOpenHashMap<>();
        // Every slot is put in the map, empty ones too, so the full update carries all 315
        // entries.
        for (int i = 0; i < inventory.size(); i++) slots.put(i, inventory.getStackInSlot(i));
        RipperPatternAccessPacket.send(host.newPlayer(), PatternAccessTerminalPacket.fullUpdate(
                7, inventory.size(), ripper.getTerminalSortOrder(), ripper.getTerminalGroup(), slots));

        assertEquals(315, inventory.size());
        // 315 slots split as 128 + 128 + 59; only the first chunk is full and carries the
        // inventory size.
        assertEquals(List.of("full 128", "incremental 128", "incremental 59"), terminal.updates);
        // 7 is the id given to fullUpdate, under which the terminal stored the rebuilt inventory.
        ItemStack[] shown = terminal.getInventory(7);
        assertEquals(315, shown.length);
        // The rebuilt inventory must match item and components slot by slot for every pattern
        // sent.
        for (int i = 0; i < 300; i++) assertTrue(ItemStack.isSameItemSameComponents(inventory.getStackInSlot(i), shown[i]));
    }

    @Test
    void smallAndEmptyUpdatesKeepTheirKind() {
        Terminal terminal = new Terminal();
        Minecraft.getInstance().screen = terminal;
        RipperPatternAccessPacket.send(host.newPlayer(), PatternAccessTerminalPacket.fullUpdate(1, 9, 0,
                new PatternContainerGroup(null, null, List.of()), new Int2ObjectOpenHashMap<>()));
        // An empty incremental update is never delivered, so only "full 0" and "incremental 1"
        // appear.
        RipperPatternAccessPacket.send(host.newPlayer(), PatternAccessTerminalPacket.incrementalUpdate(1, new Int2ObjectOpenHashMap<>()));
        Int2ObjectOpenHashMap<ItemStack> one = new Int2ObjectOpenHashMap<>();
        one.put(3, AEItems.CRAFTING_PATTERN.stack());
        RipperPatternAccessPacket.send(host.newPlayer(), PatternAccessTerminalPacket.incrementalUpdate(1, one));
        assertEquals(List.of("full 0", "incremental 1"), terminal.updates);
        // Slot 3 of the 9-slot inventory holds the pattern after the incremental update.
        assertFalse(terminal.getInventory(1)[3].isEmpty());
    }

    /**
     * Writes the wire layout by hand: id 4, the full flag, then for full chunks the size, sort
     * order 0 and an empty group, then the count and each slot with an empty stack. The count is
     * written apart from the slots, so a chunk can claim more entries than it lists.
     */
    private static RegistryFriendlyByteBuf chunk(boolean full, int size, int count, int... slots) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        buf.writeVarLong(4);
        buf.writeBoolean(full);
        if (full) {
            buf.writeVarInt(size);
            buf.writeVarLong(0);
            new PatternContainerGroup(null, null, List.of()).writeToPacket(buf);
        }
        buf.writeVarInt(count);
        for (int slot : slots) {
            buf.writeVarInt(slot);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, ItemStack.EMPTY);
        }
        return buf;
    }

    @Test
    void theReaderRefusesBadCountsAndSlots() {
        var codec = RipperPatternAccessPacket.CODEC;
        // A count of 129 is over the limit and is refused before any slot is read.
        assertThrows(IllegalArgumentException.class, () -> codec.decode(chunk(false, 0, 129)));
        assertThrows(IllegalArgumentException.class, () -> codec.decode(chunk(false, 0, -1)));
        // Slot -2 is refused even in an incremental chunk.
        assertThrows(IllegalArgumentException.class, () -> codec.decode(chunk(false, 0, 1, -2)));
        // In a 9-slot full update the valid slots run 0..8, so 9 is refused while 8 decodes below.
        assertThrows(IllegalArgumentException.class, () -> codec.decode(chunk(true, 9, 1, 9)));
        assertEquals(9, codec.decode(chunk(true, 9, 1, 8)).contents().inventorySize());
        assertNotNull(codec.decode(chunk(false, 0, 1, 500)).contents().slots().get(500), "incremental slots have no size to check");

        Int2ObjectOpenHashMap<ItemStack> tooMany = new Int2ObjectOpenHashMap<>();
        for (int i = 0; i < 129; i++) tooMany.put(i, ItemStack.EMPTY);
        var oversized = new RipperPatternAccessPacket(PatternAccessTerminalPacket.incrementalUpdate(4, tooMany));
        // Encoding checks the same limit, so a 129-slot update cannot be written either.
        assertThrows(IllegalArgumentException.class, () -> codec.encode(new RegistryFriendlyByteBuf(), oversized));
    }
}
