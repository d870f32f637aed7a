package com.example.ae2lightoptimizer.hub.light;

import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.hub.HubBounds;
import com.example.ae2lightoptimizer.hub.HubStructure;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

/**
 * Per-level ledger of the hub's light shards: each shard is the hub interior clipped to one chunk column, and the
 * shards are published as per-section bitmasks of light-source cells. Changing a shard triggers light rechecks over
 * the old and new region.
 */
public final class HubLighting {
    /** A generic inclusive block box, used for shard geometry and light invalidation regions. */
    public record Box(int x0, int y0, int z0, int x1, int y1, int z1) {
        public boolean valid() { return x0 <= x1 && y0 <= y1 && z0 <= z1; }

        /** Every block of the box — only for a valid box. */
        public void each(Consumer<BlockPos> fn) {
            if (!valid()) return;
            // betweenClosed reuses one mutable position, so each one is made immutable before it
            // is handed out.
            for (BlockPos p : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) fn.accept(p.immutable());
        }
    }

    private static final class State {
        /** Key is the packed representative pos of the shard. */
        final Map<Long, Box> shards = new HashMap<>();
        /** Replaced as a whole on every change, so readers need no lock. */
        volatile Long2ObjectOpenHashMap<long[]> bits = new Long2ObjectOpenHashMap<>();
    }

    private record View(WeakReference<Level> level, State state) {}

    /** Copy-on-write list of per-level states; readers iterate it without locking. */
    private static volatile List<View> views = List.of();

    private static State state(Level level, boolean create) {
        // Lock-free fast path over the current snapshot; Level is compared by identity.
        for (View v : views) if (v.level.get() == level) return v.state;
        if (!create) return null;
        synchronized (HubLighting.class) {
            // Check again under the lock, since another thread may have added this level after the
            // first scan.
            for (View v : views) if (v.level.get() == level) return v.state;
            State s = new State();
            var list = new ArrayList<View>();
            list.add(new View(new WeakReference<>(level), s));
            // Entries whose level has been collected are dropped whenever a new state is added.
            for (View v : views) if (v.level.get() != null) list.add(v);
            views = List.copyOf(list);
            return s;
        }
    }

    public static synchronized void forget(Level level) {
        views = views.stream().filter(v -> v.level.get() != null && v.level.get() != level).toList();
    }

    private static int bit(int localX, int y, int localZ) {
        // Layout: X in bits 0-3, Z in 4-7, Y in 8-11, giving 0..4095 across 64 words. For x = 3, y
        // = 17, z = 2: 3 | 32 | 256 = 291, which is word 4, bit 35.
        return localX & 15 | (localZ & 15) << 4 | (y & 15) << 8;
    }

    /** Whether the block at {@code packedPos} is a shard source cell; reads the currently published map without locking. */
    public static boolean source(BlockGetter getter, long packedPos) {
        if (!(getter instanceof Level level)) return false;
        State s = state(level, false);
        if (s == null) return false;
        long[] mask = s.bits.get(SectionPos.blockToSection(packedPos));
        if (mask == null) return false;
        int idx = bit(BlockPos.getX(packedPos), BlockPos.getY(packedPos), BlockPos.getZ(packedPos));
        return (mask[idx >>> 6] & 1L << (idx & 63)) != 0L;
    }

    /** Passes every current source cell of the requested chunk column to {@code consumer}. */
    public static void seedChunk(BlockGetter getter, int chunkX, int chunkZ, Consumer<BlockPos> consumer) {
        if (!(getter instanceof Level level)) return;
        State s = state(level, false);
        if (s == null) return;
        // The volatile field is read once, so the whole scan sees one published map.
        var index = s.bits;
        for (var section : index.long2ObjectEntrySet()) {
            long packed = section.getLongKey();
            if (SectionPos.x(packed) != chunkX || SectionPos.z(packed) != chunkZ) continue;
            int baseY = SectionPos.y(packed) << 4;
            long[] words = section.getValue();
            for (int w = 0; w < 64; w++) {
                // word &= word - 1 clears the lowest set bit, so each source cell is visited once.
                for (long word = words[w]; word != 0L; word &= word - 1L) {
                    int idx = (w << 6) + Long.numberOfTrailingZeros(word);
                    // This is the inverse of bit().
                    int localX = idx & 15, localZ = idx >>> 4 & 15, localY = idx >>> 8;
                    consumer.accept(new BlockPos((chunkX << 4) + localX, baseY + localY, (chunkZ << 4) + localZ));
                }
            }
        }
    }

    /** The hub interior (one block inside the frame) clipped to the given chunk column. */
    public static Box shard(BlockPos controller, int size, int chunkX, int chunkZ) {
        // The interior runs from controller + 1 to controller + size - 2; size 5 at x = 0 gives
        // 1..3. Only X and Z are clipped to the column, so Y may span several sections.
        return new Box(
                Math.max(controller.getX() + 1, chunkX << 4), controller.getY() + 1, Math.max(controller.getZ() + 1, chunkZ << 4),
                Math.min(controller.getX() + size - 2, (chunkX << 4) + 15),
                controller.getY() + size - 2,
                Math.min(controller.getZ() + size - 2, (chunkZ << 4) + 15));
    }

    static void replace(Level level, BlockPos controller, Box next) {
        // State is created only when adding a shard; a removal for a level without state does
        // nothing.
        State s = state(level, next != null);
        if (s == null) return;
        Box old;
        synchronized (s) {
            // Unchanged shard: nothing to rebuild or relight.
            old = s.shards.get(controller.asLong());
            if (Objects.equals(old, next)) return;
            if (next == null) s.shards.remove(controller.asLong());
            else s.shards.put(controller.asLong(), next);
            var dirty = new HashSet<Long>();
            // The sections of both the old and the new shard are rebuilt, so cells that are no
            // longer lit are cleared.
            for (Box shard : new Box[] { old, next }) if (shard != null)
                for (int y = shard.y0 >> 4; y <= shard.y1 >> 4; y++)
                    dirty.add(SectionPos.asLong(controller.getX() >> 4, y, controller.getZ() >> 4));
            // Rebuild the dirty sections on a copy and publish it in one write, so readers never see a partial update.
            Long2ObjectOpenHashMap<long[]> copy = s.bits.clone();
            for (long key : dirty) {
                int cx = SectionPos.x(key), sy = SectionPos.y(key), cz = SectionPos.z(key);
                long[] mask = new long[64];
                boolean any = false;
                // Every shard in the same column that overlaps the section contributes, so
                // overlapping hubs keep each other's bits.
                for (Box shard : s.shards.values())
                    if (shard.x0 >> 4 == cx && shard.z0 >> 4 == cz && shard.y0 <= (sy << 4) + 15 && shard.y1 >= sy << 4)
                        for (int x = shard.x0; x <= shard.x1; x++)
                            for (int z = shard.z0; z <= shard.z1; z++)
                                for (int y = Math.max(shard.y0, sy << 4); y <= Math.min(shard.y1, (sy << 4) + 15); y++) {
                                    int i = bit(x, y, z); mask[i >>> 6] |= 1L << (i & 63); any = true;
                                }
                // Sections left empty are removed, so source() finds no mask for them.
                if (any) copy.put(key, mask);
                else copy.remove(key);
            }
            s.bits = copy;
        }
        // Relighting happens outside the lock, over both regions, so dropped cells go dark and new
        // ones light up.
        if (old != null) invalidate(level, old);
        if (next != null) invalidate(level, next);
    }

    public static void invalidate(Level level, Box box) {
        // Only the chunk at the box minimum is checked; a shard lies within one chunk column.
        if (!level.hasChunk(box.x0 >> 4, box.z0 >> 4)) return;
        LevelLightEngine engine = level.getChunkSource().getLightEngine();
        box.each(engine::checkBlock);
    }

    /** Client-side shard update for one chunk column; an out-of-range size or empty shard removes it. */
    public static void client(Level level, BlockPos representative, BlockPos anchor, int size) {
        if (level == null || !level.isClientSide()) return;
        // A size outside HubBounds.MIN..MAX or a box with no interior removes the shard.
        Box b = size >= HubBounds.MIN && size <= HubBounds.MAX
                ? shard(anchor, size, representative.getX() >> 4, representative.getZ() >> 4) : null;
        replace(level, representative, b != null && b.valid() ? b : null);
    }

    /** Adds or removes the hub's shard in every chunk column it covers, and updates the history and hub block entities. */
    public static void change(ServerLevel level, HubStructure candidate, boolean on) {
        BlockPos controller = candidate.anchor();
        int size = candidate.size();
        // floorDiv keeps negative coordinates in the right column. For controller x = -3 and size
        // 5, the interior -2..0 covers columns -1 and 0.
        for (int x = Math.floorDiv(controller.getX() + 1, 16); x <= Math.floorDiv(controller.getX() + size - 2, 16); x++) {
            for (int z = Math.floorDiv(controller.getZ() + 1, 16); z <= Math.floorDiv(controller.getZ() + size - 2, 16); z++) {
                Box b = shard(controller, size, x, z);
                // The key is the shard's minimum corner at controller Y; the client uses the same
                // representative position.
                BlockPos rep = new BlockPos(b.x0, controller.getY(), b.z0);
                replace(level, rep, on ? b : null);
                // Only a loaded chunk records history or updates its hub block entity.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk != null) {
                    if (on) HubLightHistory.remember(chunk, b);
                    if (chunk.getBlockEntity(rep) instanceof HubBlockEntity be) be.setLightShard(controller, on ? size : 0);
                }
            }
        }
    }

    private HubLighting() {}
}
