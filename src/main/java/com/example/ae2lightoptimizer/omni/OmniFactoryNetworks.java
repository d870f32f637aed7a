/*
 * Tracks, per running server, which Omni connector is bound to which factory block entity and the
 * chunk that connector sits in, so that reachable can tell whether a grid reaches a position
 * through a connector. ENDPOINTS maps each connector by identity to its Member, and SERVERS holds
 * the same Members grouped by server. join and leave keep the two maps in step, and join always
 * clears any earlier binding before adding a new one. stopped drops a server's whole set along
 * with its endpoints.
 */
package com.example.ae2lightoptimizer.omni;

import appeng.api.networking.IGrid;

import com.example.ae2lightoptimizer.factory.FactoryBlock;
import com.example.ae2lightoptimizer.factory.FactoryBlockEntity;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class OmniFactoryNetworks {
    /**
     * Equality covers both fields, so two positions match only when they share the dimension and
     * the packed chunk coordinate.
     */
    private record Spot(ResourceKey<Level> dimension, long chunk) {}
    private record Member(Spot spot, FactoryBlockEntity factory) {}

    /**
     * Members are kept in identity sets, so two connectors with equal Spot and factory still count
     * as separate entries.
     */
    private static final Map<MinecraftServer, Set<Member>> SERVERS = new WeakHashMap<>();
    private static final Map<OmniConnectorBlockEntity, Member> ENDPOINTS = new IdentityHashMap<>();

    private OmniFactoryNetworks() {}

    public static void join(OmniConnectorBlockEntity endpoint, FactoryBlockEntity target) {
        var level = endpoint.getLevel();
        var server = level == null ? null : level.getServer();
        // A missing server, target or factory grid leaves the endpoint unbound rather than bound
        // to nothing.
        if (server == null || target == null || target.factoryGrid() == null) {
            leave(endpoint);
            return;
        }

        leave(endpoint);
        var pos = endpoint.getBlockPos();
        // Shifting by 4 turns block coordinates into chunk coordinates, e.g. x=37, z=-1 gives
        // chunk (2, -1).
        var spot = new Spot(level.dimension(), ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        var member = new Member(spot, target);
        ENDPOINTS.put(endpoint, member);
        SERVERS.computeIfAbsent(server, ignored -> Collections.newSetFromMap(new IdentityHashMap<>())).add(member);
    }

    public static void leave(OmniConnectorBlockEntity endpoint) {
        var removed = ENDPOINTS.remove(endpoint);
        if (removed == null) return;
        var level = endpoint.getLevel();
        var server = level == null ? null : level.getServer();
        if (server == null) return;
        var members = SERVERS.get(server);
        if (members == null) return;
        members.remove(removed);
        // An empty set is removed so that the server no longer has any entry.
        if (members.isEmpty()) SERVERS.remove(server);
    }

    public static boolean linked(OmniConnectorBlockEntity endpoint) { return ENDPOINTS.containsKey(endpoint); }

    public static int endpoints() { return ENDPOINTS.size(); }

    public static boolean reachable(IGrid grid, Level level, BlockPos pos) {
        if (grid == null || level == null) return false;
        // Terminal and provider factories at pos are never reported as reachable through this
        // path.
        if (level.getBlockEntity(pos) instanceof FactoryBlockEntity factory
                && (factory.kind() == FactoryBlock.Kind.TERMINAL || factory.kind() == FactoryBlock.Kind.PROVIDER)) return false;
        var server = level.getServer();
        if (server == null) return false;
        var members = SERVERS.get(server);
        if (members == null) return false;
        var spot = new Spot(level.dimension(), ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        for (var entry : members) {
            var factory = entry.factory();
            // A match needs a live factory, the same dimension and chunk, and the very same grid
            // instance.
            if (factory != null && !factory.isRemoved() && entry.spot().equals(spot) && factory.factoryGrid() == grid)
                return true;
        }
        return false;
    }

    public static void stopped(MinecraftServer server) {
        SERVERS.remove(server);
        // Endpoints whose level is already gone are dropped here as well.
        ENDPOINTS.keySet().removeIf(e -> e.getLevel() == null || e.getLevel().getServer() == server);
    }
}
