/*
 * Moves patterns into the crafting ripper's pattern inventory over many ticks. It first pulls from
 * grid storage, then from the other pattern containers and molecular assemblers on the same grid.
 * The constructor takes a snapshot of the stored pattern counts and the device list, and tick is
 * then called repeatedly until finished returns true. Each tick spends a budget of up to
 * WORK_PER_TICK: each moved pattern costs 1, and so does each skipped entry or slot. Work stops
 * when the host or grid becomes unavailable, when the destination runs out of slots, or when both
 * lists are used up; moved counts the patterns placed.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.config.Actionable;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.util.DimensionalBlockPos;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.parts.AEBasePart;
import appeng.util.Platform;

import com.example.ae2lightoptimizer.crafting.RipperPatternLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RipperPatternImporter {
    /**
     * This is budget units per tick, not only patterns, because each skip also consumes one unit.
     */
    public static final int WORK_PER_TICK = 128;

    private final CraftingRipperBlockEntity host;
    private final IGrid grid;
    private final Player player;
    private final IActionSource action;
    private final List<StoredPattern> stored = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();
    private int storedIndex;
    private int deviceIndex;
    private int destinationSlot;
    private long moved;
    /**
     * MIN_VALUE ensures the first tick call always runs.
     */
    private long lastTick = Long.MIN_VALUE;
    private boolean finished;

    public RipperPatternImporter(CraftingRipperBlockEntity host, Player player, IActionSource action) {
        this.host = host;
        this.grid = host.getMainNode().getGrid();
        this.player = player;
        this.action = action;
        // If the host is unavailable at construction, both lists stay empty and the import is
        // finished at once.
        if (!available()) {
            finished = true;
            return;
        }

        var withdrawable = grid.getStorageService().getInventory().getAvailableStacks();
        for (var entry : withdrawable) {
            // Counts come from this snapshot and are not read again; later extraction reports how
            // many patterns actually left storage.
            if (entry.getLongValue() > 0 && entry.getKey() instanceof AEItemKey key) {
                stored.add(new StoredPattern(key, entry.getLongValue()));
            }
        }

        // The set compares inventories by identity. It is seeded with the host's own pattern
        // inventory so the host is never used as a source, and containers that share one inventory
        // are listed only once.
        Set<InternalInventory> representatives = Collections.newSetFromMap(new IdentityHashMap<>());
        representatives.add(host.getLogic().getPatternInv());
        for (var machineClass : grid.getMachineClasses()) {
            if (PatternContainer.class.isAssignableFrom(machineClass)) {
                for (var container : grid.getMachines(machineClass.asSubclass(PatternContainer.class))) {
                    // The host itself and containers now on a different grid are skipped.
                    if (container == host || container.getGrid() != grid) continue;
                    var inventory = container.getTerminalPatternInventory();
                    if (representatives.add(inventory)) {
                        devices.add(new Device(container, inventory));
                    }
                }
            } else if (MolecularAssemblerBlockEntity.class.isAssignableFrom(machineClass)) {
                for (var assembler : grid.getMachines(machineClass.asSubclass(MolecularAssemblerBlockEntity.class))) {
                    if (representatives.add(assembler.getInternalInventory())) {
                        devices.add(new Device(assembler));
                    }
                }
            }
        }
        // Pattern containers sort by their terminal sort order and assemblers by packed block
        // position, both in the same numeric order.
        devices.sort(Comparator.comparingLong(Device::sortOrder));
    }

    public boolean available() {
        // Requires that the host still exists, its node is active, its grid is the same object
        // captured at construction, and the player has permission at the host's position.
        return !host.isRemoved() && host.getMainNode().isActive() && grid != null
                && host.getMainNode().getGrid() == grid
                && Platform.hasPermissions(new DimensionalBlockPos(host.getLevel(), host.getBlockPos()), player);
    }

    public boolean finished() {
        return finished;
    }

    public long moved() {
        return moved;
    }

    public void tick() {
        // Runs at most once per game tick, even if it is called several times.
        if (finished || lastTick == host.getLevel().getGameTime()) return;
        lastTick = host.getLevel().getGameTime();
        if (!available()) {
            finished = true;
            return;
        }
        host.getLogic().getPatternInv().batch(() -> {
            int budget = WORK_PER_TICK;
            while (!finished && budget > 0 && storedIndex < stored.size()) {
                // pullStored returns at least 1 each time, so this loop always ends.
                budget -= pullStored(stored.get(storedIndex), budget);
            }
            while (!finished && budget > 0 && deviceIndex < devices.size()) {
                Device device = devices.get(deviceIndex);
                // Uses a one-element array so the lambda can use up the shared budget.
                int[] left = { budget };
                Runnable work = () -> {
                    while (!finished && left[0] > 0 && device.cursor < device.size()) {
                        left[0] -= pullDevice(device, left[0]);
                    }
                };
                // When the source is also a ripper inventory, its extractions are batched as well,
                // nested inside the host's batch.
                if (device.inventory instanceof RipperPatternInventory ripper) {
                    ripper.batch(work);
                } else {
                    work.run();
                }
                budget = left[0];
                // The device index moves on only when the cursor has passed the end; if the budget
                // ran out mid-device, the same device continues on the next tick.
                if (device.cursor >= device.size()) deviceIndex++;
            }
        });
        // Finishes once every stored entry and every device has been processed, even if no error
        // occurred.
        finished |= storedIndex == stored.size() && deviceIndex == devices.size();
    }

    private int pullStored(StoredPattern source, int budget) {
        var sample = source.key.toStack();
        // Entries that are used up or rejected by the host logic are skipped at a cost of 1.
        if (source.remaining <= 0 || !supports(sample)) {
            storedIndex++;
            return 1;
        }
        // Example: 300 remaining with a budget of 128 tries to extract 128, and the entry stays
        // current for later passes.
        int amount = (int) Math.min(source.remaining, budget);
        // checkSpace returns false only after setting finished, so the outer loop stops.
        if (!checkSpace(amount)) return 1;
        long extracted = grid.getStorageService().getInventory().extract(source.key, amount, Actionable.MODULATE, action);
        if (extracted <= 0) {
            storedIndex++;
            return 1;
        }
        if (extracted > amount) throw new IllegalStateException("Storage returned more patterns than requested");
        install(sample.copyWithCount((int) extracted));
        source.remaining -= extracted;
        // A partial extraction keeps storedIndex on this entry so the rest is retried.
        if (source.remaining == 0) storedIndex++;
        return (int) extracted;
    }

    private int pullDevice(Device source, int budget) {
        if (!deviceAvailable(source)) {
            // An unavailable device is dropped by moving its cursor past the end.
            source.cursor = source.size();
            return 1;
        }
        int slot = source.slot();
        // A sparse slot list captured at construction can point past the inventory's current size.
        if (slot >= source.inventory.size()) {
            source.cursor++;
            return 1;
        }
        // The copy keeps the sample unchanged by the extraction below, so the comparison at the
        // next check is meaningful.
        var sample = source.inventory.getStackInSlot(slot).copy();
        if (sample.isEmpty() || !supports(sample)) {
            source.cursor++;
            return 1;
        }
        int amount = Math.min(sample.getCount(), budget);
        if (!checkSpace(amount)) return 1;
        var extracted = source.inventory.extractItem(slot, amount, false);
        if (extracted.isEmpty()) {
            source.cursor++;
            return 1;
        }
        // If the extracted stack differs in item or components, or is larger than asked for, it is
        // put back; anything that does not fit goes to the player's inventory, and the slot is
        // skipped.
        if (!ItemStack.isSameItemSameComponents(sample, extracted) || extracted.getCount() > amount) {
            var remainder = source.inventory.insertItem(slot, extracted, false);
            if (!remainder.isEmpty()) player.getInventory().placeItemBackInInventory(remainder);
            source.cursor++;
            return 1;
        }
        install(extracted);
        // The cursor stays on a slot that still holds patterns, so it is read again.
        if (source.inventory.getStackInSlot(slot).isEmpty()) source.cursor++;
        return extracted.getCount();
    }

    private boolean deviceAvailable(Device source) {
        BlockEntity block;
        if (source.assembler != null) {
            // An assembler stays valid only while it is on the same grid and still exposes the
            // same internal inventory object.
            if (source.assembler.getMainNode().getGrid() != grid
                    || source.assembler.getInternalInventory() != source.assemblerInventory) return false;
            block = source.assembler;
        } else {
            if (source.container.getGrid() != grid
                    || source.container.getTerminalPatternInventory() != source.inventory) return false;
            // The block entity is resolved from whichever kind of container this is; if none
            // matches, the device counts as unavailable.
            block = source.container instanceof PatternProviderLogicHost provider ? provider.getBlockEntity()
                    : source.container instanceof BlockEntity entity ? entity
                    : source.container instanceof AEBasePart part ? part.getBlockEntity()
                    : null;
        }
        // The block must still exist, its chunk must be loaded, and the player must have
        // permission there.
        return block != null && !block.isRemoved() && block.getLevel() != null
                && block.getLevel().hasChunkAt(block.getBlockPos())
                && Platform.hasPermissions(new DimensionalBlockPos(block.getLevel(), block.getBlockPos()), player);
    }

    private boolean supports(ItemStack stack) {
        try {
            return host.getLogic().acceptsPattern(stack);
        } catch (RuntimeException malformedPattern) {
            return false;
        }
    }

    // Probes free destination slots without moving the install cursor; overflow marks the import as finished.
    private boolean checkSpace(int amount) {
        // The walk matches install: it skips occupied slots for each pattern. Any
        // ArithmeticException, whether from incrementExact or from RipperPatternLayout.slotsAfter,
        // means there is no room. Example: destinationSlot 5 with slots 5 and 6 filled and amount
        // 2 checks slots 7 and 8.
        int probe = destinationSlot;
        try {
            for (int count = 0; count < amount; count++) {
                while (!host.getLogic().getPatternInv().getStackInSlot(probe).isEmpty()) {
                    probe = Math.incrementExact(probe);
                }
                RipperPatternLayout.slotsAfter(probe);
                // It advances only between patterns, so the last slot checked is the last slot
                // that will be used.
                if (count + 1 < amount) probe = Math.incrementExact(probe);
            }
            return true;
        } catch (ArithmeticException full) {
            finished = true;
            return false;
        }
    }

    private void install(ItemStack stack) {
        var inventory = host.getLogic().getPatternInv();
        for (int count = 0; count < stack.getCount(); count++) {
            // Skips filled slots, placing one pattern in each empty slot from destinationSlot
            // onward, in the same order checkSpace checked.
            while (!inventory.getStackInSlot(destinationSlot).isEmpty()) {
                destinationSlot = Math.incrementExact(destinationSlot);
            }
            inventory.setItemDirect(destinationSlot, stack.copyWithCount(1));
            destinationSlot = Math.incrementExact(destinationSlot);
            moved++;
        }
    }

    private static final class StoredPattern {
        final AEItemKey key;
        long remaining;
        StoredPattern(AEItemKey key, long remaining) { this.key = key; this.remaining = remaining; }
    }

    private static final class Device {
        final PatternContainer container;
        final MolecularAssemblerBlockEntity assembler;
        final InternalInventory inventory;
        final InternalInventory assemblerInventory;
        /**
         * Holds the occupied slots of a ripper inventory, captured at construction; when present,
         * cursor indexes this list, and otherwise cursor is the slot number itself.
         */
        final List<Integer> sparseSlots;
        int cursor;

        Device(PatternContainer container, InternalInventory inventory) {
            this.assembler = null;
            this.assemblerInventory = null;
            this.container = container;
            this.inventory = inventory;
            this.sparseSlots = inventory instanceof RipperPatternInventory ripper ? ripper.occupiedSlots() : null;
        }

        Device(MolecularAssemblerBlockEntity assembler) {
            this.container = null;
            this.assembler = assembler;
            this.assemblerInventory = assembler.getInternalInventory();
            this.inventory = assemblerInventory.getSlotInv(10);
            this.sparseSlots = null;
        }

        long sortOrder() {
            return container != null ? container.getTerminalSortOrder() : assembler.getBlockPos().asLong();
        }

        int size() {
            return sparseSlots == null ? inventory.size() : sparseSlots.size();
        }

        int slot() {
            return sparseSlots == null ? cursor : sparseSlots.get(cursor);
        }
    }
}
