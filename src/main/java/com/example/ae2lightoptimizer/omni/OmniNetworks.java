/*
 * Keeps, for each server, one hidden AE2 grid node, the Hub, per link id, and connects the main
 * node of each attached connector to it, so connectors sharing a link id join one grid. members
 * maps each connector to its hub, and the hub's connections map holds the grid connection itself.
 * attach always detaches first. detach destroys the connection and, once a hub has no connections,
 * removes that hub and destroys its node. stopped detaches every connector for the server.
 */
package com.example.ae2lightoptimizer.omni;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

public final class OmniNetworks {
    private static final Map<MinecraftServer, OmniNetworks> SERVERS = new WeakHashMap<>();

    private final MinecraftServer server;
    private final Map<String, Hub> hubs = new HashMap<>();
    private final Map<OmniConnectorBlockEntity, Hub> members = new IdentityHashMap<>();

    public static final class Hub implements OmniNetworkNode {
        /**
         * The hub node is not in the world, is exposed on no side and has no idle power use, so it
         * joins a grid only through the explicit connections made in attach.
         */
        private final IManagedGridNode node = GridHelper.createManagedNode(this, new IGridNodeListener<Hub>() {
            @Override public void onSaveChanges(Hub owner, IGridNode node) {}
        }).setFlags(GridFlags.DENSE_CAPACITY).setIdlePowerUsage(0).setInWorldNode(false)
                .setExposedOnSides(Set.of()).setVisualRepresentation(OmniContent.ITEM.get());
        private final Map<OmniConnectorBlockEntity, IGridConnection> connections = new IdentityHashMap<>();
    }

    private OmniNetworks(MinecraftServer server) {
        this.server = server;
    }

    public static OmniNetworks get(MinecraftServer server) {
        return SERVERS.computeIfAbsent(server, OmniNetworks::new);
    }

    public void attach(OmniConnectorBlockEntity endpoint) {
        detach(endpoint);
        // Nothing is attached when the endpoint is removed, its grid node does not exist yet, or
        // its link id is not in the saved directory.
        if (endpoint.isRemoved() || endpoint.getMainNode().getNode() == null ||
                OmniLinkSavedData.get(server).directory().get(endpoint.linkId()) == null) return;
        var hub = hubs.computeIfAbsent(endpoint.linkId(), id -> {
            var created = new Hub();
            // Every hub is created at the overworld origin, whatever dimension its connectors are
            // in.
            created.node.create(server.overworld(), BlockPos.ZERO);
            return created;
        });
        hub.connections.put(endpoint, GridHelper.createConnection(hub.node.getNode(), endpoint.getMainNode().getNode()));
        members.put(endpoint, hub);
        endpoint.markForUpdate();
    }

    public void detach(OmniConnectorBlockEntity endpoint) {
        var hub = members.remove(endpoint);
        if (hub == null) return;
        var connection = hub.connections.remove(endpoint);
        if (connection != null) connection.destroy();
        if (hub.connections.isEmpty()) {
            // The hub is found by identity because the map is keyed by link id.
            hubs.values().removeIf(value -> value == hub);
            hub.node.destroy();
        }
    }

    public int count(String id) {
        var hub = hubs.get(id);
        // Gives 0 for an id that has no hub.
        return hub == null ? 0 : hub.connections.size();
    }

    public boolean linked(OmniConnectorBlockEntity endpoint) { return members.containsKey(endpoint); }

    public IGridNode hubNode(String id) {
        var hub = hubs.get(id);
        // Null when no connector is attached under this id.
        return hub == null ? null : hub.node.getNode();
    }

    public static void remove(OmniConnectorBlockEntity endpoint) {
        if (endpoint.getLevel() == null || endpoint.getLevel().getServer() == null) return;
        var networks = SERVERS.get(endpoint.getLevel().getServer());
        if (networks != null) networks.detach(endpoint);
    }

    public static void stopped(ServerStoppedEvent event) {
        var networks = SERVERS.remove(event.getServer());
        if (networks == null) return;
        // The keys are copied first because detach removes entries from members.
        for (var endpoint : List.copyOf(networks.members.keySet())) networks.detach(endpoint);
    }
}
