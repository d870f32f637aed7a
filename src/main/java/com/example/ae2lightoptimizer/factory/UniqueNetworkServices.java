/*
 * Keeps, per kind, at most one non-provider service attached to each group of connected AE grids,
 * rechecking once every 20 server ticks. Non-providers start with no exposed sides when added.
 * tick groups ready services with a union-find over services and grids, picks one winner per
 * group, hides the sides of the other non-providers and re-exposes all sides of services that stop
 * losing. Both static collections are keyed by block entity identity.
 */
package com.example.ae2lightoptimizer.factory;

import appeng.api.AECapabilities;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Keeps at most one non-provider service of each kind connected per network. */
public final class UniqueNetworkServices {
    public enum Kind { FACTORY, RING, OPTIMIZER }

    private record Service(BlockEntity host, IManagedGridNode node,
                           Kind kind, boolean provider) {}

    private static final Map<BlockEntity, Service> loaded = new IdentityHashMap<>();
    private static final Set<BlockEntity> disconnected =
            Collections.newSetFromMap(new IdentityHashMap<>());

    public static void add(BlockEntity host, IManagedGridNode node, Kind kind, boolean provider) {
        loaded.put(host, new Service(host, node, kind, provider));
        // Providers are never hidden; a non-provider stays hidden until a tick finds it is the
        // winner of its group.
        if (!provider) {
            disconnected.add(host);
            node.setExposedOnSides(Set.of());
        }
    }

    public static void remove(BlockEntity host) {
        loaded.remove(host);
        disconnected.remove(host);
    }

    public static boolean disconnected(BlockEntity host) { return disconnected.contains(host); }

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % 20 != 0) return;
        // Only removed-free, ready services of this server take part in resolution.
        List<Service> all = loaded.values().stream()
                .filter(s -> !s.host.isRemoved()
                        && s.host.getLevel() != null
                        && s.host.getLevel().getServer() == server
                        && s.node.isReady())
                .toList();
        Set<BlockEntity> losers = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Kind kind : Kind.values()) {
            // Union-find over both Service records and grid objects, rebuilt for each kind so
            // groups of one kind never merge with another's.
            IdentityHashMap<Object, Object> parent = new IdentityHashMap<>();
            List<Service> candidates = all.stream().filter(s -> s.kind == kind).toList();
            for (Service service : candidates) {
                union(parent, service, service.node.getGrid());
                if (service.provider) continue; // providers are not linked through their neighbours
                // A hidden non-provider's own grid does not reach its neighbours, so the grid each
                // adjacent host offers on the facing side is joined instead, grouping the service
                // with the network it would attach to.
                for (Direction dir : Direction.values()) {
                    BlockPos neighbor = service.host.getBlockPos().relative(dir);
                    if (!service.host.getLevel().hasChunkAt(neighbor)) continue;
                    IInWorldGridNodeHost host = service.host.getLevel()
                            .getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, neighbor);
                    if (host == null
                            && service.host.getLevel().getBlockEntity(neighbor)
                                    instanceof IInWorldGridNodeHost direct) {
                        host = direct;
                    }
                    if (host == null) continue;
                    IGridNode node = host.getGridNode(dir.getOpposite());
                    if (node != null) union(parent, service, node.getGrid());
                }
            }
            IdentityHashMap<Object, Service> winners = new IdentityHashMap<>();
            // Providers sort before non-providers, then the lower packed position wins: for two
            // non-providers whose packed positions are 5 and 9, the one at 5 is kept.
            Comparator<Service> order = Comparator
                    .comparingInt((Service s) -> s.provider ? 0 : 1)
                    .thenComparingLong(s -> s.host.getBlockPos().asLong());
            for (Service service : candidates) {
                Object component = root(parent, service);
                Service current = winners.get(component);
                if (current == null || order.compare(service, current) < 0) {
                    winners.put(component, service);
                }
            }
            for (Service service : candidates) {
                // A provider is never a loser, so a group holding a provider hides all of its
                // non-providers.
                if (!service.provider && winners.get(root(parent, service)) != service) {
                    losers.add(service.host);
                }
            }
        }
        for (Service service : all) {
            // disconnected.add is true only for a newly hidden host, so nodes already hidden are
            // not touched again.
            if (losers.contains(service.host) && disconnected.add(service.host)) {
                service.node.setExposedOnSides(Set.of());
            }
        }
        // Only hosts in the current set can flip back; services skipped by the filter, such as
        // unready ones, keep their previous state.
        for (Service service : all) {
            if (!losers.contains(service.host) && disconnected.remove(service.host)) {
                service.node.setExposedOnSides(EnumSet.allOf(Direction.class));
            }
        }
    }

    /**
     * Finds the representative of value, adding it as its own root on first sight, then points
     * each node on the path straight at the root so later lookups stay short.
     */
    private static Object root(IdentityHashMap<Object, Object> parent, Object value) {
        Object root = parent.computeIfAbsent(value, v -> v);
        while (root != parent.get(root)) root = parent.get(root);
        Object current = value;
        while (parent.get(current) != root) {
            Object next = parent.get(current);
            parent.put(current, root);
            current = next;
        }
        return root;
    }

    private static void union(IdentityHashMap<Object, Object> parent, Object a, Object b) {
        if (b == null) return;
        Object left = root(parent, a);
        Object right = root(parent, b);
        // Hangs the left root under the right; equal roots are left alone, so merging twice is
        // harmless.
        if (left != right) parent.put(left, right);
    }

    private UniqueNetworkServices() {}
}
