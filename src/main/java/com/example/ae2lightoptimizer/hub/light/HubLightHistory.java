package com.example.ae2lightoptimizer.hub.light;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Persists the lit hub regions of a chunk as a chunk attachment, and re-issues light checks for them
 * once the chunk is loaded again.
 */
public final class HubLightHistory {
    private static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "ae2lpt");
    /** Encoded per-section shard bounds of the lit regions in the chunk. */
    private static final Supplier<AttachmentType<List<Long>>> HISTORY =
            TYPES.register("hub_light_recheck", () -> AttachmentType.builder(() -> List.<Long>of())
                    .serialize(Codec.LONG.listOf().fieldOf("sections"))
                    .build());

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        // These listeners go on the game bus, while the attachment type registers on the mod bus
        // passed in.
        NeoForge.EVENT_BUS.addListener(HubLightHistory::load);
        NeoForge.EVENT_BUS.addListener(HubLightHistory::unload);
        NeoForge.EVENT_BUS.addListener(HubLightHistory::tick);
    }

    /** Encoded shard geometry: section in the upper bits, 4-bit local coordinates below. */
    private static long pack(int sy, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Bits 0-23 hold six 4-bit local coordinates; the section Y sits above them and may be
        // negative. Decoding with an arithmetic shift keeps the sign: sy = -1 packs to all ones
        // above bit 23, and (int) (packed >> 24) gives -1 again.
        return ((long) sy << 24) | (minX & 0xF) | ((minY & 0xF) << 4) | ((minZ & 0xF) << 8)
                | ((maxX & 0xF) << 12) | ((maxY & 0xF) << 16) | ((maxZ & 0xF) << 20);
    }

    /**
     * Adds the shard to the chunk's history ({@code markUnsaved}, in order,
     * when the record changes).
     */
    static void remember(LevelChunk chunk, HubLighting.Box shard) {
        List<Long> old = chunk.getData(HISTORY.get());
        var byY = new TreeMap<Integer, Long>();
        // Keyed by section Y, so the record keeps at most one entry per section.
        for (long packed : old) byY.put((int) (packed >> 24), packed);
        // A shard spanning several sections gets one entry each, with Y clipped to that section.
        // For y0 = 10 and y1 = 20, section 0 stores local Y 10..15 and section 1 stores 0..4.
        for (int sy = shard.y0() >> 4; sy <= shard.y1() >> 4; sy++) {
            int minX = shard.x0() & 15, minY = Math.max(shard.y0(), sy << 4) & 15, minZ = shard.z0() & 15;
            int maxX = shard.x1() & 15, maxY = Math.min(shard.y1(), (sy << 4) + 15) & 15, maxZ = shard.z1() & 15;
            Long prev = byY.get(sy);
            // Merging takes the union of the bounds, so a section's record only grows; nothing
            // here shrinks or removes it.
            if (prev != null) { // merge with the bounds already recorded for this section
                long p = prev;
                minX = Math.min(minX, (int) p & 15); minY = Math.min(minY, (int) (p >> 4) & 15);
                minZ = Math.min(minZ, (int) (p >> 8) & 15); maxX = Math.max(maxX, (int) (p >> 12) & 15);
                maxY = Math.max(maxY, (int) (p >> 16) & 15); maxZ = Math.max(maxZ, (int) (p >> 20) & 15);
            }
            byY.put(sy, pack(sy, minX, minY, minZ, maxX, maxY, maxZ));
        }
        // The TreeMap orders entries by section Y, so an unchanged record compares equal to the
        // stored list.
        List<Long> fresh = List.copyOf(byY.values());
        // The chunk is only written and marked unsaved when the record really changed.
        if (!fresh.equals(old)) {
            chunk.setData(HISTORY.get(), fresh);
            chunk.markUnsaved();
        }
    }

    /** Light rechecks waiting for their chunk to be available, per level; only touched on the server thread. */
    private static final Map<ServerLevel, ArrayList<Repair>> pending = new WeakHashMap<>();

    /** A loaded chunk's recorded shards, dropped after {@code expire} if the chunk never becomes available. */
    private record Repair(int x, int z, List<Long> shards, long expire) {}

    private static void load(ChunkEvent.Load e) {
        if (!(e.getLevel() instanceof ServerLevel level) || !(e.getChunk() instanceof LevelChunk chunk)
                || !chunk.hasData(HISTORY.get())) return;
        List<Long> shards = List.copyOf(chunk.getData(HISTORY.get()));
        if (shards.isEmpty()) return;
        ChunkPos p = chunk.getPos();
        int x = p.x(), z = p.z();
        // Enqueue on the server thread, the only place the pending map is touched.
        level.getServer().execute(() -> pending.computeIfAbsent(level, l -> new ArrayList<>())
                .add(new Repair(x, z, shards, level.getGameTime() + 240L)));
    }

    /** Relights every pending shard whose chunk is now available; expired ones are dropped. */
    private static void tick(ServerTickEvent.Post e) {
        var it = pending.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            ServerLevel level = entry.getKey();
            entry.getValue().removeIf(r -> {
                LevelChunk now = level.getChunkSource().getChunkNow(r.x, r.z);
                // getChunkNow returns null until the chunk is fully available; keep waiting until
                // the repair expires.
                if (now == null) return level.getGameTime() > r.expire;
                for (long packed : r.shards) {
                    // The chunk coordinates become block coordinates, and the section Y comes from
                    // the bits above 23.
                    int bx = r.x << 4, by = (int) (packed >> 24) << 4, bz = r.z << 4;
                    var box = new HubLighting.Box(
                            bx + ((int) packed & 15), by + ((int) (packed >> 4) & 15), bz + ((int) (packed >> 8) & 15),
                            bx + ((int) (packed >> 12) & 15), by + ((int) (packed >> 16) & 15), bz + ((int) (packed >> 20) & 15));
                    if (!box.valid()) continue; // inconsistent record
                    HubLighting.invalidate(level, box);
                }
                // Each repair runs only once and is then removed.
                return true;
            });
            // Empty lists are removed so the map keeps no entry for an idle level.
            if (entry.getValue().isEmpty()) it.remove();
        }
    }

    /** Drops the unloaded level's shard state and pending repairs. */
    private static void unload(LevelEvent.Unload e) {
        // Unload also fires on the client, and forget must clear that side's shard state too.
        if (!(e.getLevel() instanceof Level level)) return;
        HubLighting.forget(level);
        // A pending repair for an unloaded ServerLevel would never find its chunk.
        if (level instanceof ServerLevel sl) pending.remove(sl);
    }

    private HubLightHistory() {}
}
