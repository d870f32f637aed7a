/*
 * Joins the pattern inventories of a hub's managed providers, in hub member order, into one
 * inventory exposed by a shell block facing out of the hub. The layout is a list of slot ranges
 * rebuilt at most once per game tick. Each slot operation finds its range by binary search and
 * forwards to the owning inventory at a local index. Writes and inserts are filtered, reads and
 * extraction pass through, and a resource-handler view applies the same rules.
 */
package com.example.ae2lightoptimizer.hub.crafting;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.inventories.BaseInternalInventory;
import appeng.api.inventories.InternalInventory;

import com.example.ae2lightoptimizer.block.RipperPatternInventory;
import com.example.ae2lightoptimizer.hub.HubStructure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

// A live, ordered view over the pattern inventories of every hub-managed provider in the shell's hub.
// Only encoded crafting patterns are accepted.
final class HubPatternPort extends BaseInternalInventory {
    private final BlockEntity shell;
    private final Direction side;
    /**
     * Cache key for refresh(): the hub and game time of the last rebuild; the initial values match
     * a missing hub, so a port with no hub stays empty without rebuilding.
     */
    private HubStructure last;
    private long tick = Long.MIN_VALUE;
    /**
     * Contiguous, ascending ranges in port slots, first inclusive and limit exclusive.
     */
    private List<Range> ranges = List.of();
    /**
     * Total slot count, equal to the last range's limit.
     */
    private int slots;

    record Range(BlockEntity owner, InternalInventory inv, int first, int limit) {
    }

    HubPatternPort(BlockEntity shell, Direction side) {
        this.shell = shell;
        this.side = side;
    }

    /**
     * With a side, the neighbour on that side must lie outside the hub; with none, any one outside
     * neighbour suffices.
     */
    private boolean outward(HubStructure h) {
        BlockPos p = shell.getBlockPos();
        if (side != null) return !h.contains(p.relative(side));
        for (Direction f : Direction.values()) if (!h.contains(p.relative(f))) return true;
        return false;
    }

    private void refresh() {
        HubStructure h = HubCrafting.structure(shell);
        if (h != null && !outward(h)) h = null; // only a shell facing out of the hub exposes the port
        // A missing hub maps to Long.MIN_VALUE, so repeated calls without a hub return early.
        long now = h == null ? Long.MIN_VALUE : shell.getLevel().getGameTime();
        if (last == h && tick == now) return;
        tick = now;
        last = h;
        slots = 0;
        if (h == null) {
            ranges = List.of();
            return;
        }
        var r = new ArrayList<Range>();
        for (BlockPos p : h.members()) {
            BlockEntity b = shell.getLevel().getBlockEntity(p);
            InternalInventory inv = HubCrafting.patternInventory(b);
            if (inv == null || inv.size() <= 0) continue;
            // The total is capped at Integer.MAX_VALUE; once capped, end equals slots and later
            // members are dropped.
            var end = (int) Math.min(Integer.MAX_VALUE, (long) slots + inv.size());
            if (end == slots) break;
            r.add(new Range(b, inv, slots, end));
            slots = end;
        }
        ranges = List.copyOf(r);
    }

    /**
     * Null when no range covers the slot, its owner was removed, or its inventory has shrunk since
     * the last rebuild.
     */
    private Range range(int slot) {
        refresh();
        var lo = 0;
        var hi = ranges.size() - 1;
        while (lo <= hi) {
            var m = (lo + hi) >>> 1;
            var r = ranges.get(m);
            // With inventories of 9 and 36 slots the ranges are [0,9) and [9,45); slot 20 lands in
            // the second at local slot 11.
            if (slot < r.first) hi = m - 1; else if (slot >= r.limit) lo = m + 1;
            else return r.owner.isRemoved() || slot - r.first >= r.inv.size() ? null : r;
        }
        return null;
    }

    public int size() {
        refresh();
        return slots;
    }

    public int getSlotLimit(int slot) {
        var r = range(slot);
        return r == null ? 0 : r.inv.getSlotLimit(slot - r.first);
    }

    public ItemStack getStackInSlot(int slot) {
        var r = range(slot);
        return r == null ? ItemStack.EMPTY : r.inv.getStackInSlot(slot - r.first);
    }

    public void setItemDirect(int slot, ItemStack stack) {
        var r = range(slot);
        if (r == null) throw new IndexOutOfBoundsException(slot);
        // Non-empty stacks must be valid crafting patterns within the slot limit; an invalid stack
        // equal to what the slot already holds is a silent no-op, and an empty stack always clears
        // the slot.
        if (!stack.isEmpty() && (!isItemValid(slot, stack) || stack.getCount() > getSlotLimit(slot))) {
            if (ItemStack.matches(r.inv.getStackInSlot(slot - r.first), stack)) return;
            throw new IllegalArgumentException("Hub ports accept only a valid encoded crafting pattern");
        }
        r.inv.setItemDirect(slot - r.first, stack);
    }

    public boolean isItemValid(int slot, ItemStack stack) {
        var r = range(slot);
        // An undecodable stack decodes to null, which crafting() rejects; the owning inventory
        // must also accept the stack.
        return r != null && !stack.isEmpty()
                && HubCrafting.crafting(PatternDetailsHelper.decodePattern(stack, shell.getLevel()))
                && r.inv.isItemValid(slot - r.first, stack);
    }

    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        var r = range(slot);
        return r == null || !isItemValid(slot, stack) ? stack
                : r.inv.insertItem(slot - r.first, stack, simulate);
    }

    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        var r = range(slot);
        return r == null ? ItemStack.EMPTY : r.inv.extractItem(slot - r.first, amount, simulate);
    }

    /**
     * Ripper pattern inventories get a RipperSlotResource wrapper, others their own resource
     * handler; a new handler is built on every call.
     */
    private static ResourceHandler<ItemResource> physical(Range r) {
        return r.inv instanceof RipperPatternInventory
                ? new RipperSlotResource(r.inv) : r.inv.toResourceHandler();
    }

    protected ResourceHandler<ItemResource> createResourceHandler() {
        return new ResourceHandler<>() {
            public int size() {
                return HubPatternPort.this.size();
            }

            public ItemResource getResource(int slot) {
                var r = range(slot);
                return r == null ? ItemResource.EMPTY
                        : physical(r).getResource(slot - r.first);
            }

            public long getAmountAsLong(int slot) {
                var r = range(slot);
                return r == null ? 0 : physical(r).getAmountAsLong(slot - r.first);
            }

            public long getCapacityAsLong(int slot, ItemResource resource) {
                var r = range(slot);
                return r == null ? 0 : physical(r).getCapacityAsLong(slot - r.first, resource);
            }

            public boolean isValid(int slot, ItemResource resource) {
                return !resource.isEmpty() && isItemValid(slot, resource.toStack());
            }

            // Insertion checks validity first, while extraction has no filter.
            public int insert(int slot, ItemResource resource, int amount, TransactionContext tx) {
                var r = range(slot);
                return r == null || !isValid(slot, resource)
                        ? 0 : physical(r).insert(slot - r.first, resource, amount, tx);
            }

            public int extract(int slot, ItemResource resource, int amount, TransactionContext tx) {
                var r = range(slot);
                return r == null ? 0 : physical(r).extract(slot - r.first, resource, amount, tx);
            }
        };
    }
}
