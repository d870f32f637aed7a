/*
 * Tracks hub cubes for each server level. Frame block entities register as possible anchors when
 * they load. A post-tick pass then spreads the work over twenty rotating slots: it rechecks formed
 * cubes, tries to form new ones, follows controller state, repaints block states and ticks
 * listeners. Forming a cube maps every position in its volume to it and records the identity of
 * each member block. Removal undoes that, turns the lighting off and notifies listeners in two
 * passes. Block events only mark a cube's anchor as changed, and the next tick or an IO lookup
 * revalidates it.
 */
package com.example.ae2lightoptimizer.hub;

import appeng.api.AECapabilities;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.parts.IPartHost;
import appeng.me.helpers.IGridConnectedBlockEntity;

import com.example.ae2lightoptimizer.hub.light.HubLighting;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Detects strict cubes and owns their formed-state and cleanup lifecycle. */
public final class HubStructures {

    private static final Logger LOG = LoggerFactory.getLogger("ae2lpt/integration-hub");

    /**
     * Callbacks driven from this class. Each listener's failure is caught and logged, so the
     * remaining listeners still run.
     */
    public interface Listener {
        default void formed(ServerLevel level, HubStructure structure) {
        }

        default void removed(ServerLevel level, HubStructure structure) {
        }

        /**
         * Cleanup variant that distinguishes a world/chunk unload from an
         * ordinary break or rebuild. Forwards to {@link #removed}.
         */
        default void removed(ServerLevel level, HubStructure structure, boolean unload) {
            // Implementers that override only the two-argument form still receive every teardown,
            // including unloads.
            removed(level, structure);
        }

        /** Runs after every listener's removal callback has run. */
        default void afterRemoved(ServerLevel level, HubStructure structure, boolean unload) {
        }

        /**
         * Called once per server tick for each formed cube in each level that has state.
         */
        default void tick(ServerLevel level, HubStructure structure) {
        }
    }

    /** Recognises additional block entities that may sit inside a hub cube. */
    public interface AdditionalMember {
        /**
         * Consulted only after the AE2 checks in member fail; blockEntity is null when the
         * position has no block entity.
         */
        boolean accepts(ServerLevel level, BlockPos position, BlockEntity blockEntity);
    }

    /**
     * Both lists are shared by every level and have no way to unregister.
     */
    private static final List<Listener> listeners = new ArrayList<>();
    private static final List<AdditionalMember> adapters = new ArrayList<>();

    public static void listen(Listener listener) {
        listeners.add(listener);
    }

    public static void acceptAdditional(AdditionalMember adapter) {
        adapters.add(adapter);
    }

    /**
     * The weak reference keeps a stored identity from holding a block entity alive. A cleared
     * reference reads as null, so it matches only a position that now has no block entity.
     */
    private record MemberIdentity(Block block, WeakReference<BlockEntity> blockEntity) {
    }

    /**
     * Per-level index of candidates, formed cubes and pending repaints.
     */
    private static final class State {
        /**
         * Twenty buckets of frame positions keyed by slot; each tick scans only one bucket for
         * anchors.
         */
        final List<Set<BlockPos>> frames = new ArrayList<>(20);
        /**
         * Positions whose block state must be recomputed on the next tick.
         */
        final Set<BlockPos> paint = new HashSet<>();
        /**
         * Anchors of formed cubes hit by a block event since the last tick.
         */
        final Set<BlockPos> changed = new HashSet<>();

        State() {
            for (int i = 0; i < 20; i++) frames.add(new HashSet<>());
        }

        /**
         * Every position in a formed cube's volume mapped to that cube; also used to reject
         * overlapping cubes.
         */
        final Map<BlockPos, HubStructure> lookup = new HashMap<>();
        final Map<BlockPos, HubStructure> formed = new HashMap<>();
        /**
         * Anchor to the game time before which formation is not retried.
         */
        final Map<BlockPos, Long> retryAfter = new HashMap<>();
        /**
         * Anchors whose controller was online at the last check; only changes trigger a frame
         * repaint.
         */
        final Set<BlockPos> online = new HashSet<>();
        /**
         * Identities kept in the same order as the cube's members list, which sameMembers depends
         * on.
         */
        final Map<BlockPos, List<MemberIdentity>> identities = new HashMap<>();
    }

    /**
     * Weak keys so an unloaded level is not retained; levelUnloading also removes its entry.
     */
    private static final Map<ServerLevel, State> worlds = new WeakHashMap<>();

    private static State state(ServerLevel l) {
        return worlds.computeIfAbsent(l, k -> new State());
    }

    /**
     * floorMod keeps negative coordinates in 0..19. For example (1,2,3) gives 31+34+3=68, slot 8,
     * and (-1,0,0) gives -31, slot 9.
     */
    private static int slot(BlockPos p) {
        return Math.floorMod(31 * p.getX() + 17 * p.getY() + p.getZ(), 20);
    }

    private static boolean simulating(ServerLevel l, int x, int z) {
        return l.getChunkSource().isPositionTicking(ChunkPos.pack(x, z));
    }

    /**
     * The shift binds after the addition, so this is (x+size-1)>>4. Anchor x=14 with size 4 spans
     * x 14..17, which covers chunks 0 and 1; every column must be ticking.
     */
    private static boolean simulating(ServerLevel l, BlockPos anchor, int size) {
        int maxX = anchor.getX() + size - 1 >> 4;
        int maxZ = anchor.getZ() + size - 1 >> 4;
        for (int x = anchor.getX() >> 4; x <= maxX; x++) {
            for (int z = anchor.getZ() >> 4; z <= maxZ; z++) {
                if (!simulating(l, x, z)) return false;
            }
        }
        return true;
    }

    /**
     * The chunk must be ticking and loaded before its state is read.
     */
    private static boolean is(ServerLevel l, BlockPos p, HubBlock.Kind k) {
        return simulating(l, p.getX() >> 4, p.getZ() >> 4) && l.hasChunkAt(p)
                && l.getBlockState(p).getBlock() instanceof HubBlock b && b.kind == k;
    }

    /**
     * Refreshes the visual links between this block and each loaded neighbour in both directions.
     * It then indexes the block as a candidate anchor if it is a frame, and queues a repaint if
     * the stored state claims FORMED, so the tick can clear a stale flag.
     */
    public static void loaded(ServerLevel l, HubBlockEntity be) {
        BlockPos p = be.getBlockPos().immutable();
        State idx = state(l);
        BlockState original = l.getBlockState(p);
        if (original.getBlock() instanceof HubBlock) {
            BlockState joined = original;
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (l.hasChunkAt(n)) {
                    BlockState adjacent = l.getBlockState(n);
                    joined = HubVisualLinks.neighbor(joined, d, adjacent);
                    if (adjacent.getBlock() instanceof HubBlock) {
                        // The neighbour's link back toward p is computed against the unmodified
                        // state; the result depends only on the block and kind.
                        BlockState j = HubVisualLinks.neighbor(adjacent, d.getOpposite(), original);
                        if (j != adjacent) {
                            // UPDATE_CLIENTS sends the change to clients without notifying
                            // neighbours.
                            l.setBlock(n, j, Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
            if (joined != original) {
                l.setBlock(p, joined, Block.UPDATE_CLIENTS);
            }
        }
        // Only a frame in a ticking chunk is indexed. A frame loaded in a non-ticking chunk never
        // becomes an anchor until it loads again.
        if (is(l, p, HubBlock.Kind.FRAME)) idx.frames.get(slot(p)).add(p);
        if (be.getBlockState().hasProperty(HubBlock.FORMED)
                && be.getBlockState().getValue(HubBlock.FORMED)) idx.paint.add(p);
    }

    public static void unloaded(ServerLevel l, HubBlockEntity be, boolean unloading) {
        State idx = worlds.get(l);
        if (idx == null) return;
        BlockPos p = be.getBlockPos();
        idx.frames.get(slot(p)).remove(p);
        idx.retryAfter.remove(p);
        // Lookup covers the whole volume, so unloading any hub block of a cube removes that cube.
        HubStructure found = idx.lookup.get(p);
        if (found != null) remove(l, idx, found, unloading);
    }

    @Nullable
    public static HubStructure find(ServerLevel l, BlockPos p) {
        State idx = worlds.get(l);
        return idx == null ? null : idx.lookup.get(p);
    }

    @Nullable
    public static HubStructure findForIO(ServerLevel l, BlockPos p) {
        State idx = worlds.get(l);
        if (idx == null) return null;
        HubStructure h = idx.lookup.get(p);
        // The lookup stays cheap unless the anchor is marked changed. validateForAction does not
        // clear the mark, so each call revalidates until the next tick clears it.
        return h != null && idx.changed.contains(h.anchor()) ? validateForAction(l, p) : h;
    }

    /**
     * Rechecks the region and exact member set before privileged actions.
     * Returns null when formation changed.
     */
    @Nullable
    public static HubStructure validateForAction(ServerLevel l, BlockPos pos) {
        HubStructure h = find(l, pos);
        if (h == null) return null;
        State idx = worlds.get(l);
        // If any footprint chunk has stopped ticking, the cube is torn down as an unload.
        if (!simulating(l, h.anchor(), h.size())) {
            remove(l, idx, h, true);
            return null;
        }
        HubStructure now = inspect(l, h.anchor());
        // A different size, a different member list or a replaced member block or block entity
        // counts as an ordinary break.
        if (now == null || !sameMembers(l, idx, h, now)) {
            remove(l, idx, h, false);
            return null;
        }
        return h;
    }

    public static void onBreak(BlockEvent.NeighborNotifyEvent e) {
        markChanged(e);
    }

    public static void onPlace(BlockEvent.EntityPlaceEvent e) {
        markChanged(e);
    }

    /**
     * Only positions inside a formed cube's volume are marked; the actual recheck waits for the
     * next tick or an IO lookup.
     */
    private static void markChanged(BlockEvent e) {
        if (e.getLevel() instanceof ServerLevel l) {
            State idx = worlds.get(l);
            if (idx == null) return;
            HubStructure h = idx.lookup.get(e.getPos());
            if (h != null) idx.changed.add(h.anchor());
        }
    }

    private static boolean member(ServerLevel l, BlockPos p, BlockEntity be) {
        // Hub blocks and part hosts never count, and neither does a removed block entity.
        if (be instanceof HubBlockEntity || be instanceof IPartHost
                || be != null && be.isRemoved()) return false;
        // With a block entity present, any AE2 grid-connected type or in-world node capability
        // qualifies. Otherwise, and for positions without a block entity, the registered adapters
        // decide.
        if (be != null && (be instanceof IGridConnectedBlockEntity || be instanceof IInWorldGridNodeHost
                || l.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, p) != null)) return true;
        for (AdditionalMember a : adapters) {
            if (a.accepts(l, p, be)) return true;
        }
        return false;
    }

    /**
     * The upper half of another tall block is still a part of that world
     * object, even when ordinary inventory code exposes only lower-half APIs.
     */
    private static boolean upperHalf(ServerLevel level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        EnumProperty<DoubleBlockHalf> half = BlockStateProperties.DOUBLE_BLOCK_HALF;
        if (!state.hasProperty(half) || state.getValue(half) != DoubleBlockHalf.UPPER) return false;
        BlockPos lower = position.below();
        BlockState base = level.getBlockState(lower);
        // Being the same block guarantees the lower state has the half property. The lower half
        // must itself qualify as a member.
        return base.is(state.getBlock()) && base.getValue(half) == DoubleBlockHalf.LOWER
                && member(level, lower, level.getBlockEntity(lower));
    }

    /**
     * Pure forced-geometry recognition. Returned members are the non-plane
     * blocks whose block and block entity must stay the same while formed.
     */
    @Nullable
    static HubStructure inspect(ServerLevel l, BlockPos a) {
        // The anchor is the minimum corner. Frames at the anchor and one step along each axis,
        // plus glass at (1,1,0), are required before measuring.
        if (!simulating(l, a.getX() >> 4, a.getZ() >> 4)) return null;
        if (!is(l, a, HubBlock.Kind.FRAME)
                || !is(l, a.east(), HubBlock.Kind.FRAME)
                || !is(l, a.above(), HubBlock.Kind.FRAME)
                || !is(l, a.south(), HubBlock.Kind.FRAME)
                || !is(l, a.offset(1, 1, 0), HubBlock.Kind.GLASS)) return null;
        int last = 2;
        while (last < HubBounds.MAX && is(l, a.offset(last, 1, 0), HubBlock.Kind.GLASS)) last++;
        // The edge must close with a frame before MAX, so size never exceeds MAX.
        if (last >= HubBounds.MAX
                || !is(l, a.offset(last, 1, 0), HubBlock.Kind.FRAME)) return null;
        int size = last + 1;
        if (!simulating(l, a, size)) return null;
        BlockPos far = a.offset(last, last, last);
        if (l.isOutsideBuildHeight(a) || l.isOutsideBuildHeight(far)) return null;
        for (int cx = a.getX() >> 4; cx <= far.getX() >> 4; cx++) {
            for (int cz = a.getZ() >> 4; cz <= far.getZ() >> 4; cz++) {
                if (!l.hasChunk(cx, cz)) return null;
            }
        }
        ArrayList<BlockPos> members = new ArrayList<>();
        for (int x = 0; x <= last; x++) {
            for (int y = 0; y <= last; y++) {
                for (int z = 0; z <= last; z++) {
                    BlockPos p = a.offset(x, y, z);
                    // Under this check, 2 or more needs a frame, 1 needs glass and 0 is the
                    // interior.
                    int n = HubBounds.planes(x, y, z, last);
                    BlockState state = l.getBlockState(p);
                    // Air anywhere, including the interior, rejects the whole cube.
                    if (state.isAir()) return null;
                    Block b = state.getBlock();
                    if (n > 0) {
                        if (!(b instanceof HubBlock h) || h.kind != (n >= 2 ? HubBlock.Kind.FRAME : HubBlock.Kind.GLASS)) {
                            return null;
                        }
                    } else if ((b instanceof HubBlock h && h.kind == HubBlock.Kind.PLACEHOLDER)
                            || y > 1 && upperHalf(l, p)) {
                        // Skip placeholders and the upper half of a tall block whose lower half was matched below.
                    } else if (!member(l, p, l.getBlockEntity(p))) {
                        return null;
                    } else {
                        // Members are collected in x, y, z loop order; identities and comparisons
                        // rely on that order.
                        members.add(p);
                    }
                }
            }
        }
        return new HubStructure(a, size, members);
    }

    private static Iterable<BlockPos> volume(HubStructure h) {
        int d = h.size() - 1;
        // betweenClosed reuses one mutable position, which is why stored positions are copied with
        // immutable().
        return BlockPos.betweenClosed(h.anchor(), h.anchor().offset(d, d, d));
    }

    private static void remove(ServerLevel l, State idx, HubStructure h, boolean unload) {
        // Removal happens only if this exact cube is still formed at the anchor, so repeated
        // removals do nothing.
        if (!idx.formed.remove(h.anchor(), h)) return;
        HubLighting.change(l, h, false);
        for (BlockPos p : volume(h)) {
            // The two-argument remove leaves entries of any other cube untouched.
            idx.lookup.remove(p, h);
            // Queues a repaint so the tick clears FORMED and resets the links of frames.
            idx.paint.add(p.immutable());
        }
        idx.identities.remove(h.anchor());
        idx.online.remove(h.anchor());
        for (Listener listener : listeners) {
            try {
                listener.removed(l, h, unload);
            } catch (RuntimeException ex) {
                LOG.error("Cleanup failed at {} for {}", h.anchor(), listener.getClass().getName(), ex);
            }
        }
        // The second pass starts only after every removed callback has returned or failed.
        for (Listener listener : listeners) {
            try {
                listener.afterRemoved(l, h, unload);
            } catch (RuntimeException ex) {
                LOG.error("Post-cleanup failed at {} for {}", h.anchor(), listener.getClass().getName(), ex);
            }
        }
    }

    private static boolean sameMembers(ServerLevel l, State idx, HubStructure existing, HubStructure next) {
        // Equality comes first, so the identity list lines up with next's members index by index.
        if (!existing.equals(next)) return false;
        List<MemberIdentity> old = idx.identities.get(existing.anchor());
        for (int i = 0; i < old.size(); i++) {
            BlockPos p = next.members().get(i);
            MemberIdentity was = old.get(i);
            // Block and block entity are compared by reference, so a rebuilt block entity of the
            // same type fails.
            if (was.block() != l.getBlockState(p).getBlock()
                    || was.blockEntity().get() != l.getBlockEntity(p)) return false;
        }
        return true;
    }

    private static void form(ServerLevel l, State idx, HubStructure h) {
        for (BlockPos p : volume(h)) {
            // An overlap aborts silently with no retry delay, so the candidate is tried again on
            // its next turn.
            if (idx.lookup.containsKey(p)) return; // overlaps an already formed cube
        }
        idx.formed.put(h.anchor(), h);
        for (BlockPos p : volume(h)) {
            BlockPos pos = p.immutable();
            idx.lookup.put(pos, h);
            idx.paint.add(pos);
        }
        // Identities are captured right after the cube is indexed, before any listener runs.
        idx.identities.put(h.anchor(), h.members().stream()
                .map(p -> new MemberIdentity(l.getBlockState(p).getBlock(), new WeakReference<>(l.getBlockEntity(p))))
                .toList());
        try {
            HubLighting.change(l, h, true);
            for (Listener listener : listeners) listener.formed(l, h);
        } catch (RuntimeException ex) {
            LOG.error("Formation failed at {}; releasing derived hub services and retrying in 10s", h.anchor(), ex);
            remove(l, idx, h, false);
            // 200 ticks is ten seconds at the normal tick rate; failing at game time 1000 defers
            // the retry until 1200.
            idx.retryAfter.put(h.anchor(), l.getGameTime() + 200L);
        }
    }

    public static void chunkUnloading(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel l) {
            State idx = worlds.get(l);
            if (idx == null) return;
            ChunkPos chunk = event.getChunk().getPos();
            for (HubStructure h : List.copyOf(idx.formed.values())) {
                int x = h.anchor().getX();
                int z = h.anchor().getZ();
                int n = h.size() - 1;
                // Matches any cube whose footprint includes the unloading chunk. Anchor x=30 with
                // size 5 spans chunks 1..2, so unloading chunk x=2 removes it.
                if (x >> 4 <= chunk.x() && (x + n) >> 4 >= chunk.x()
                        && z >> 4 <= chunk.z() && (z + n) >> 4 >= chunk.z()) {
                    remove(l, idx, h, true);
                }
            }
        }
    }

    public static void levelUnloading(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel l) {
            // The state is detached first, so lookups made during teardown find nothing, while
            // removal still works on the detached index.
            State idx = worlds.remove(l);
            if (idx == null) return;
            for (HubStructure h : List.copyOf(idx.formed.values())) remove(l, idx, h, true);
        }
    }

    public static void serverTick(ServerTickEvent.Post e) {
        for (ServerLevel l : e.getServer().getAllLevels()) {
            State idx = worlds.get(l);
            if (idx == null) continue;
            // Each loop over formed cubes copies the values because remove mutates the map.
            for (HubStructure h : List.copyOf(idx.formed.values())) {
                if (!simulating(l, h.anchor(), h.size())) remove(l, idx, h, true);
            }
            if (!idx.changed.isEmpty()) {
                List<BlockPos> dirty = List.copyOf(idx.changed);
                idx.changed.clear();
                for (BlockPos a : dirty) {
                    HubStructure h = idx.formed.get(a);
                    if (h != null) validateForAction(l, a);
                }
            }
            // Each formed cube is rechecked and each frame is tried as an anchor once every 20
            // ticks.
            int turn = Math.floorMod(e.getServer().getTickCount(), 20);
            for (HubStructure h : List.copyOf(idx.formed.values())) {
                if (slot(h.anchor()) != turn) continue;
                HubStructure next = inspect(l, h.anchor());
                // A removed cube's anchor shares this turn's slot, so an indexed anchor can
                // re-form in its new shape in the loop below during this same tick.
                if (next == null || !sameMembers(l, idx, h, next)) remove(l, idx, h, false);
            }
            ArrayList<BlockPos> order = new ArrayList<>(idx.frames.get(turn));
            // Sorting gives a fixed order, so when candidates overlap, the same anchor wins each
            // time.
            order.sort(Vec3i::compareTo);
            for (BlockPos a : order) {
                // Positions already inside a formed cube are skipped.
                if (idx.lookup.containsKey(a)) continue;
                Long defer = idx.retryAfter.get(a);
                if (defer != null) {
                    // The retry entry is cleared once its time has passed, and formation is then
                    // attempted normally.
                    if (l.getGameTime() < defer) continue;
                    idx.retryAfter.remove(a);
                }
                HubStructure h = inspect(l, a);
                if (h != null) form(l, idx, h);
            }
            for (HubStructure h : idx.formed.values()) {
                // Check only this cube's controller.
                boolean active = HubNetwork.isControllerOnline(l, h);
                // Only a change in controller state queues a repaint, and only for the cube's
                // frames.
                if (active != idx.online.contains(h.anchor())) {
                    if (active) idx.online.add(h.anchor());
                    else idx.online.remove(h.anchor());
                    for (BlockPos p : volume(h)) {
                        if (is(l, p, HubBlock.Kind.FRAME)) idx.paint.add(p.immutable());
                    }
                }
            }
            if (!idx.paint.isEmpty()) {
                // The queue is snapshotted and cleared; unloaded positions are dropped rather than
                // kept for later.
                ArrayList<BlockPos> work = new ArrayList<>(idx.paint);
                idx.paint.clear();
                for (BlockPos p : work) {
                    if (!l.hasChunkAt(p)) continue;
                    BlockState s = l.getBlockState(p);
                    if (s.getBlock() instanceof HubBlock block) {
                        HubStructure h = idx.lookup.get(p);
                        boolean formed = h != null;
                        // FORMED follows the lookup, and CONTROLLER_ONLINE is set only on frames
                        // of an online cube.
                        boolean online = formed && block.kind == HubBlock.Kind.FRAME
                                && idx.online.contains(h.anchor());
                        s = s.setValue(HubBlock.FORMED, formed).setValue(HubBlock.CONTROLLER_ONLINE, online);
                        // The live state is passed as old so paint can see whether the block was
                        // formed before this pass.
                        s = HubVisualLinks.paint(l, p, l.getBlockState(p), s, h);
                    } else continue;
                    // BlockState instances are shared per combination of values, so reference
                    // inequality means a real change.
                    if (s != l.getBlockState(p)) l.setBlock(p, s, Block.UPDATE_CLIENTS);
                }
            }
            for (HubStructure h : List.copyOf(idx.formed.values())) {
                for (Listener listener : listeners) {
                    try {
                        listener.tick(l, h);
                    } catch (RuntimeException ex) {
                        LOG.error("Tick failed at {} for {}", h.anchor(), listener.getClass().getName(), ex);
                    }
                }
            }
        }
    }

    private HubStructures() {
    }
}
