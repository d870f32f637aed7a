/*
 * Keeps a weak set of loaded factory block entities and answers server-side queries about them.
 * The post-tick handler runs UniqueNetworkServices first, refreshes held factory encoders every
 * ten ticks, and then calls tickFactory on hosts whose chunk is ticking. For each grid, one
 * isolated, non-Cable, connected host is elected owner, with providers before others and then the
 * lowest packed position. owner caches that choice and owners recomputes every grid in one pass.
 * find, at, contains and members build on the election to map ids and block positions to
 * factories.
 */
package com.example.ae2lightoptimizer.factory;

import appeng.api.networking.IGrid;
import appeng.parts.AEBasePart;

import com.example.ae2lightoptimizer.omni.OmniFactoryNetworks;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SignalGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Server-side registry and tick driver for loaded factory block entities. */
public final class FactoryServer {
    /**
     * Keys are held weakly, so a collected entity leaves the set even without remove. Iteration
     * order is unspecified, so any result that must be stable is chosen by position.
     */
    private static final Set<FactoryBlockEntity> LOADED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Any change to the loaded set can change which host wins a grid, so the whole owner cache is
     * dropped.
     */
    public static void add(final FactoryBlockEntity host) { LOADED.add(host); OWNER_CACHE.clear(); }
    public static void remove(final FactoryBlockEntity host) { LOADED.remove(host); OWNER_CACHE.clear(); }

    public static boolean powered(final SignalGetter level, final BlockPos pos) {
        // Only server levels are checked; on the client this is always false.
        if (!(level instanceof ServerLevel)) return false;
        for (final FactoryBlockEntity host : LOADED) {
            if (!host.isRemoved() && host.getLevel() == level && host.powers(pos)) return true;
        }
        return false;
    }

    /** A signal at any isolated Cable on the same grid also clocks a Terminal. */
    public static boolean signal(final FactoryBlockEntity terminal) {
        final var level = terminal.getLevel(); if (level == null) return false;
        // A direct neighbour signal clocks any kind of host; only Terminals go on to check Cables.
        if (level.hasNeighborSignal(terminal.getBlockPos())) return true;
        if (terminal.kind() != FactoryBlock.Kind.TERMINAL) return false;
        final var grid = terminal.factoryGrid(); if (grid == null) return false;
        for (final FactoryBlockEntity host : LOADED) {
            if (host != terminal && !host.isRemoved() && host.getLevel() == level
                    && host.kind() == FactoryBlock.Kind.CABLE && host.isolated()
                    && host.factoryGrid() == grid
                    && level.hasNeighborSignal(host.getBlockPos())) return true;
        }
        return false;
    }

    /**
     * The order is fixed: unique network services first, then the encoder refresh on ticks
     * divisible by ten (0, 10, 20, and so on), then the factory ticks.
     */
    public static void tick(final ServerTickEvent.Post event) {
        UniqueNetworkServices.tick(event.getServer());
        if (event.getServer().getTickCount() % 10 == 0) {
            for (final var player : event.getServer().getPlayerList().getPlayers()) {
                for (final var hand : InteractionHand.values()) {
                    final var stack = player.getItemInHand(hand);
                    if (stack.getItem() instanceof FactoryEncoderItem) FactoryEncoderItem.refresh(player, stack);
                }
            }
        }
        // Iterates a snapshot, so hosts added or removed while tickFactory runs do not disturb the
        // loop; hosts belonging to another server are skipped.
        for (final FactoryBlockEntity host : List.copyOf(LOADED)) {
            if (!host.isRemoved() && host.getLevel() != null
                    && host.getLevel().getServer() == event.getServer()
                    && ticksInWorld(host)) {
                host.tickFactory();
            }
        }
    }

    private static boolean ticksInWorld(final FactoryBlockEntity host) {
        if (!(host.getLevel() instanceof final ServerLevel level)) return false;
        final BlockPos pos = host.getBlockPos();
        // The arithmetic shift floors to the chunk, e.g. x = 35 gives 2 and x = -1 gives -1.
        final long chunk = ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4);
        // A frozen tick rate, a non-ticking chunk, unloaded entities or a position outside the
        // world border each stop the factory tick.
        return level.tickRateManager().runsNormally()
                && level.getChunkSource().isPositionTicking(chunk)
                && level.areEntitiesLoaded(chunk)
                && level.getWorldBorder().isWithinBounds(pos);
    }

    /**
     * Grid keys and host values are both weak, so the cache keeps neither alive; a cleared
     * reference falls through to a fresh election.
     */
    private static final Map<IGrid, WeakReference<FactoryBlockEntity>> OWNER_CACHE = new WeakHashMap<>();

    /** Elects one host per grid, providers first, then the lowest position; the result is cached. */
    public static FactoryBlockEntity owner(final IGrid grid) {
        if (grid == null) return null;
        final WeakReference<FactoryBlockEntity> cached = OWNER_CACHE.get(grid);
        final FactoryBlockEntity known = cached == null ? null : cached.get();
        // The cache is cleared only on add or remove, so the cached owner's kind, isolation, grid
        // and connection are rechecked here, and it must still win the election, since a grid
        // merge can bring in a provider or a lower host without either.
        if (known != null && !known.isRemoved() && known.kind() != FactoryBlock.Kind.CABLE
                && known.factoryGrid() == grid && known.isolated()
                && !UniqueNetworkServices.disconnected(known) && owners().get(grid) == known) {
            return known;
        }
        // A provider maps to 0 and any other host to 1, so any provider beats any non-provider;
        // ties go to the smaller packed position.
        final FactoryBlockEntity resolved = LOADED.stream()
                .filter(host -> !host.isRemoved() && host.kind() != FactoryBlock.Kind.CABLE
                        && host.factoryGrid() == grid && host.isolated()
                        && !UniqueNetworkServices.disconnected(host))
                .min(Comparator.comparingInt((FactoryBlockEntity host) ->
                        host.isProvider() ? 0 : 1)
                        .thenComparingLong(host -> host.getBlockPos().asLong()))
                .orElse(null);
        // A grid with no eligible host drops its entry instead of caching null.
        if (resolved == null) OWNER_CACHE.remove(grid); else OWNER_CACHE.put(grid, new WeakReference<>(resolved));
        return resolved;
    }

    /**
     * Applies the same rules as owner to every grid in one pass over LOADED; hosts with no grid
     * are skipped.
     */
    private static Map<IGrid, FactoryBlockEntity> owners() {
        final IdentityHashMap<IGrid, FactoryBlockEntity> result = new IdentityHashMap<>();
        for (final FactoryBlockEntity host : LOADED) {
            if (host.isRemoved() || host.kind() == FactoryBlock.Kind.CABLE || !host.isolated()
                    || UniqueNetworkServices.disconnected(host)) continue;
            final IGrid grid = host.factoryGrid();
            if (grid == null) continue;
            final FactoryBlockEntity current = result.get(grid);
            // Replaces the current choice when the slot is empty, when a provider meets a
            // non-provider, or when both have the same provider status and the new host has the
            // lower packed position.
            if (current == null || host.isProvider() && !current.isProvider()
                    || host.isProvider() == current.isProvider()
                    && host.getBlockPos().asLong() < current.getBlockPos().asLong()) result.put(grid, host);
        }
        return result;
    }

    /**
     * Keeps providers whose main node sits on this grid and which are the elected owner of their
     * own factory grid, sorted by packed position; a null grid gives an empty list.
     */
    public static List<FactoryBlockEntity> providers(final IGrid grid) {
        if (grid == null) return List.of();
        final Map<IGrid, FactoryBlockEntity> elected = owners();
        return LOADED.stream().filter(host -> !host.isRemoved() && host.isProvider()
                && host.getMainNode().getGrid() == grid && host.isolated()
                && elected.get(host.factoryGrid()) == host)
                .sorted(Comparator.comparingLong(host -> host.getBlockPos().asLong()))
                .toList();
    }

    /** Finds the elected owner in the level that carries the given factory id. */
    public static FactoryBlockEntity find(final Level level, final String id) {
        // An empty id matches nothing. Only a host that is its grid's current owner can match, so
        // other hosts with the same id are ignored.
        if (id.isEmpty()) return null;
        return LOADED.stream().filter(host -> !host.isRemoved()
                && host.getLevel() == level && host.factoryId().equals(id)
                && owner(host.factoryGrid()) == host).findFirst().orElse(null);
    }

    /** Resolves a block position to the owner of the factory that contains it. */
    public static FactoryBlockEntity at(final Level level, final BlockPos pos) {
        // A provider block resolves straight to its grid's owner, which may be another host or
        // null. Other positions are matched against every elected owner in the level, lowest
        // position first.
        if (level.getBlockEntity(pos) instanceof final FactoryBlockEntity host
                && host.isProvider()) return owner(host.factoryGrid());
        return owners().values().stream()
                .filter(candidate -> candidate.getLevel() == level
                        && contains(candidate.factoryGrid(), pos, candidate))
                .min(Comparator.comparingLong(candidate -> candidate.getBlockPos().asLong()))
                .orElse(null);
    }

    public static boolean contains(final IGrid grid, final BlockPos pos) {
        // A null grid elects no owner, so this returns false without reading the grid.
        return contains(grid, pos, owner(grid));
    }

    private static boolean contains(final IGrid grid, final BlockPos pos,
                                    final FactoryBlockEntity factoryOwner) {
        if (factoryOwner == null) return false;
        for (final var node : grid.getNodes()) {
            final var object = node.getOwner();
            // Node owners are either block entities or parts, which map to their host block
            // entity; removed blocks and nodes in another level are ignored.
            final var block = object instanceof final BlockEntity blockEntity
                    ? blockEntity
                    : object instanceof final AEBasePart part ? part.getBlockEntity() : null;
            if (block == null || block.isRemoved() || block.getLevel() != factoryOwner.getLevel()) continue;
            if (block.getBlockPos().equals(pos)) return true;
            // A Manhattan distance of 1 from a factory Cable means one of its six face neighbours,
            // which counts only if its chunk is loaded and it is not air.
            if (block instanceof final FactoryBlockEntity factory
                    && (factory.kind() == FactoryBlock.Kind.CABLE
                    && block.getBlockPos().distManhattan(pos) == 1 && block.getLevel().hasChunkAt(pos)
                    && !block.getLevel().getBlockState(pos).isAir())) return true;
        }
        // Positions that no node reaches directly fall back to OmniFactoryNetworks.
        return OmniFactoryNetworks.reachable(
                grid, factoryOwner.getLevel(), pos);
    }

    /** Returns the given packed positions that belong to the factory on this grid, sorted. */
    public static List<BlockPos> members(final IGrid grid, final Set<Long> claims) {
        // Claims are packed BlockPos longs; no grid, no claims or no owner yields an empty list.
        if (grid == null || claims.isEmpty()) return List.of();
        final FactoryBlockEntity factoryOwner = owner(grid);
        if (factoryOwner == null) return List.of();
        final var level = factoryOwner.getLevel();
        // A single position is checked directly.
        if (claims.size() == 1) {
            final BlockPos pos = BlockPos.of(claims.iterator().next());
            return level.hasChunkAt(pos) && contains(grid, pos, factoryOwner)
                    ? List.of(pos) : List.of();
        }
        // One pass over the grid nodes collects claimed node positions and Cable neighbours,
        // stopping early once every claim is found.
        final HashSet<Long> found = new HashSet<>();
        for (final var node : grid.getNodes()) {
            final var object = node.getOwner();
            final var block = object instanceof final BlockEntity blockEntity
                    ? blockEntity
                    : object instanceof final AEBasePart part ? part.getBlockEntity() : null;
            if (block == null || block.isRemoved() || block.getLevel() != level) continue;
            final long key = block.getBlockPos().asLong();
            if (claims.contains(key) && level.hasChunkAt(block.getBlockPos())) found.add(key);
            // Factory cables also count their loaded, non-air neighbours.
            if (block instanceof final FactoryBlockEntity factory
                    && factory.kind() == FactoryBlock.Kind.CABLE) {
                for (final var side : Direction.values()) {
                    final BlockPos pos = block.getBlockPos().relative(side);
                    final long target = pos.asLong();
                    if (claims.contains(target) && level.hasChunkAt(pos)
                            && !level.getBlockState(pos).isAir()) found.add(target);
                }
            }
            if (found.size() == claims.size()) break;
        }
        // Only claims still unmatched pay for the reachability check.
        if (found.size() < claims.size()) for (final Long key : claims) {
            if (found.contains(key)) continue;
            final BlockPos pos = BlockPos.of(key);
            if (level.hasChunkAt(pos) && OmniFactoryNetworks.reachable(grid, level, pos)) {
                found.add(key);
            }
        }
        // Sorted by packed long value, not in x, y, z order.
        return found.stream().sorted().map(BlockPos::of).toList();
    }

    private FactoryServer() {
    }
}
