/*
 * Keeps one channel pool per formed hub and answers channel questions about the grids those pools
 * sit on. A listener registered with HubStructures builds a pool in form when a hub forms and
 * takes it apart in dissolve when the hub goes. POOLS therefore holds one pool per hub between
 * those two events, and MEMBERS maps each member node back to its pool. form links every member
 * node, every outside host touching the shell and, when controllers are present, a virtual root
 * node to the pool's demand node, so all of them end up on one grid. The lookups (source,
 * capacityOwner, controllerState, channelStatus) scan POOLS to find which pool gives a grid its
 * channels and to count channel use.
 */
package com.example.ae2lightoptimizer.hub.network;

import appeng.api.AECapabilities;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.Grid;
import appeng.me.helpers.IGridConnectedBlockEntity;

import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;

/**
 * The channel side of a formed hub: its members share one channel demand through a per-hub pool. The pool's demand
 * node is the one node that needs a channel for the whole hub; it joins every member and is what the shell exposes on
 * its outer faces. Controllers inside the hub make the pool the capacity source of its grid.
 */
public final class HubNetwork {
    /** What the members screen shows of a hub's channels; a negative total is unlimited. */
    public record ChannelStatus(boolean controller, int used, int total, ChannelHealth health) {}

    /** NORMAL first: the menu syncs 0 when there is no controller. */
    public enum ChannelHealth { NORMAL, CONFLICT, UNPOWERED }

    /** Implemented on grid nodes: the grid the node is on right now. */
    public interface LiveGrid {
        IGrid hub$liveGrid();
    }

    /** Owner of the virtual root node of a grid whose controllers sit in a hub. */
    public static final class Root {
        /**
         * Set once at creation, so code that reaches the root node's owner can get back to the
         * hub's pool.
         */
        private final Pool pool;

        Root(Pool pool) {
            this.pool = pool;
        }

        public Pool pool() {
            return pool;
        }
    }

    /** One formed hub's shared demand, its members' nodes and its controllers' capacity. */
    public static final class Pool {
        private final HubStructure structure;
        /**
         * Built in the constructor but attached to the world only when form calls create on it;
         * dissolve destroys it.
         */
        private final IManagedGridNode demand;
        /**
         * Null unless the hub held at least one controller when it formed; it is set only in form
         * and destroyed in dissolve.
         */
        private IManagedGridNode root;
        /**
         * Member nodes found at form time; dissolve uses this list to drop exactly these entries
         * from MEMBERS.
         */
        private final List<IGridNode> members = new ArrayList<>();
        /**
         * Controllers inside the hub at form time; any other controller on the grid counts as a
         * conflict in controllerState and channelStatus.
         */
        private final List<ControllerBlockEntity> controllers = new ArrayList<>();
        /**
         * Sum of HubControllerAdapters.units over the controllers, with negative values counted as
         * 0; capacity scales it by the grid's channel mode.
         */
        private long baseChannels;
        /**
         * True if any controller reported wireless; form ORs each controller's flag into it.
         */
        private boolean wireless;

        private Pool(HubStructure structure) {
            this.structure = structure;
            // The listener ignores state changes. REQUIRE_CHANNEL makes this node take a channel
            // on its grid, and because it is not an in-world node it joins other nodes only
            // through explicit connections.
            this.demand = GridHelper.createManagedNode(this, new IGridNodeListener<Pool>() {
                @Override
                public void onStateChanged(Pool owner, IGridNode node, State state) {
                }
            }).setFlags(GridFlags.REQUIRE_CHANNEL).setInWorldNode(false);
        }

        /** The pool's single channel-demanding node; null once the hub dissolved. */
        public IGridNode demand() {
            // getNode is null before create and after destroy, so every caller checks it.
            return demand.getNode();
        }

        /** The channels the hub's controllers give on that grid. */
        public int capacity(IGrid grid) {
            // A null grid falls back to DEFAULT mode's factor; HubChannelBudget combines the base
            // units, the mode's cable factor and the infinite flag, and channelStatus reads
            // Integer.MAX_VALUE from it as unlimited.
            ChannelMode mode = grid == null ? ChannelMode.DEFAULT : grid.getPathingService().getChannelMode();
            return HubChannelBudget.capacity(baseChannels, mode.getCableCapacityFactor(), mode == ChannelMode.INFINITE);
        }

        public boolean hasWireless() {
            return wireless;
        }

        boolean hasController() {
            return !controllers.isEmpty();
        }
    }

    /**
     * Keyed by identity, so a hub is found only by the very HubStructure instance that was passed
     * to form.
     */
    private static final Map<HubStructure, Pool> POOLS = new IdentityHashMap<>();
    /**
     * Weak keys let an entry go once its node is no longer referenced elsewhere; dissolve also
     * removes its entries explicitly.
     */
    private static final Map<IGridNode, Pool> MEMBERS = new WeakHashMap<>();

    private HubNetwork() {
    }

    /** Pools follow the hubs: built when a hub forms, taken apart when it dissolves. */
    public static void register(IEventBus modBus) {
        // removed fires both when a hub breaks and when it unloads, and both cases dissolve the
        // pool in the same way.
        HubStructures.listen(new HubStructures.Listener() {
            @Override
            public void formed(ServerLevel level, HubStructure structure) {
                form(level, structure);
            }

            @Override
            public void removed(ServerLevel level, HubStructure structure, boolean unload) {
                dissolve(structure);
            }
        });
    }

    /**
     * AE2 block entities with a managed main node give that node; other in-world hosts give the
     * node of the first side in Direction order that has one; anything else, including null, gives
     * null.
     */
    private static IGridNode nodeOf(BlockEntity be) {
        if (be instanceof IGridConnectedBlockEntity connected) return connected.getMainNode().getNode();
        if (be instanceof IInWorldGridNodeHost host) {
            for (Direction side : Direction.values()) {
                IGridNode node = host.getGridNode(side);
                if (node != null) return node;
            }
        }
        return null;
    }

    private static void connect(IGridNode a, IGridNode b) {
        // Skips nulls, self-links and pairs already on one grid, because those already reach each
        // other; only nodes on different grids get a new connection.
        if (a != null && b != null && a != b && a.getGrid() != b.getGrid()) GridHelper.createConnection(a, b);
    }

    private static void form(ServerLevel level, HubStructure h) {
        Pool pool = new Pool(h);
        // The demand node is created at the anchor before the members are walked, so connect has a
        // live node to link each member to.
        pool.demand.create(level, h.anchor());
        // A member with a node is linked to the demand and recorded in both members and MEMBERS; a
        // controller also adds its units and wireless flag, and one block can be both.
        for (BlockPos pos : h.members()) {
            BlockEntity be = level.getBlockEntity(pos);
            IGridNode node = nodeOf(be);
            if (node != null) {
                pool.members.add(node);
                MEMBERS.put(node, pool);
                connect(pool.demand(), node);
            }
            if (be instanceof ControllerBlockEntity controller) {
                pool.controllers.add(controller);
                pool.baseChannels += Math.max(0, HubControllerAdapters.units(controller));
                pool.wireless |= HubControllerAdapters.wireless(controller);
            }
        }
        // A root exists only when controllers do; linking it to the demand puts the virtual root
        // on the hub's grid.
        if (pool.hasController()) {
            pool.root = GridHelper.createManagedNode(new Root(pool), new IGridNodeListener<Root>() {
                @Override
                public void onStateChanged(Root owner, IGridNode node, State state) {
                }
            }).setInWorldNode(false);
            pool.root.create(level, h.anchor());
            connect(pool.root.getNode(), pool.demand());
        }
        // Machines and cables already touching the shell from outside join through its faces.
        int last = h.size() - 1;
        // Walks the whole size×size×size cube from the anchor; for example, size 3 covers anchor
        // to anchor+(2,2,2), which is 27 positions, and each neighbour outside the cube is asked
        // for a host on the face pointing back at the shell.
        for (BlockPos pos : BlockPos.betweenClosed(h.anchor(), h.anchor().offset(last, last, last))) {
            for (Direction side : Direction.values()) {
                BlockPos outside = pos.relative(side);
                if (h.contains(outside)) continue;
                IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, outside, side.getOpposite());
                // Other hub blocks are skipped; an outside host's node on the touching face is
                // linked to the demand.
                if (host != null && !(host instanceof HubBlockEntity)) connect(pool.demand(), host.getGridNode(side.getOpposite()));
            }
        }
        // Recorded only after every link exists, so during form the lookups still find no pool for
        // this hub.
        POOLS.put(h, pool);
    }

    private static void dissolve(HubStructure h) {
        // A hub that never formed, or was already dissolved, returns at once.
        Pool pool = POOLS.remove(h);
        if (pool == null) return;
        // remove(node, pool) leaves alone any entry that now maps to a different pool.
        for (IGridNode node : pool.members) MEMBERS.remove(node, pool);
        if (pool.root != null) pool.root.destroy();
        pool.demand.destroy();
    }

    /** The node a hub block shows on a face: the pool's demand, on faces that point out of the formed cube. */
    public static IGridNode exposed(HubBlockEntity be, Direction side) {
        // A client-side level always gives null.
        if (!(be.getLevel() instanceof ServerLevel level)) return null;
        HubStructure h = HubStructures.find(level, be.getBlockPos());
        Pool pool = h == null ? null : POOLS.get(h);
        // A null side passes the face check and gets the demand; a face whose neighbour lies
        // inside the cube gets null, so inner faces never connect.
        if (pool == null || side != null && h.contains(be.getBlockPos().relative(side))) return null;
        return pool.demand();
    }

    /** The pool the node belongs to as a hub member, or null. */
    public static Pool memberPool(IGridNode node) {
        return node == null ? null : MEMBERS.get(node);
    }

    /** The pool whose capacity this node carries (a demand node of a hub with controllers), or null. */
    public static Pool capacityOwner(IGridNode node) {
        if (node == null) return null;
        // A linear scan; a pool without controllers never owns capacity, even when its demand node
        // matches.
        for (Pool pool : POOLS.values()) {
            if (pool.hasController() && pool.demand() == node) return pool;
        }
        return null;
    }

    /** The pool that gives the grid its channels (controllers inside a hub on that grid), or null. */
    public static Pool source(IGrid grid) {
        if (grid == null) return null;
        // Returns the first matching pool in IdentityHashMap order; if two hubs with controllers
        // share a grid, which one is returned is not fixed.
        for (Pool pool : POOLS.values()) {
            IGridNode demand = pool.demand();
            if (pool.hasController() && demand != null && demand.getGrid() == grid) return pool;
        }
        return null;
    }

    /** The grid the hub's members share, or null. */
    public static IGrid grid(ServerLevel level, HubStructure structure) {
        Pool pool = POOLS.get(structure);
        IGridNode demand = pool == null ? null : pool.demand();
        // Null when the hub has no pool or its demand node is gone.
        return demand == null ? null : demand.getGrid();
    }

    /** On a grid managed by a hub: online when every controller is one of the hub's, else a conflict. */
    public static ControllerState controllerState(Grid grid, Set<ControllerBlockEntity> controllers) {
        Pool pool = source(grid);
        // Null means no hub controls this grid.
        if (pool == null) return null;
        // An empty controller set counts as online, because containsAll of nothing is true.
        return pool.controllers.containsAll(controllers) ? ControllerState.CONTROLLER_ONLINE : ControllerState.CONTROLLER_CONFLICT;
    }

    /** The channels a wireless panel may show on a hub-managed grid with a wireless controller, or null. */
    public static Integer wirelessPanelMaximum(IGrid grid) {
        Pool pool = source(grid);
        // Null when no hub controls the grid or none of its controllers is wireless; in infinite
        // mode the value can be Integer.MAX_VALUE.
        return pool == null || !pool.hasWireless() ? null : pool.capacity(grid);
    }

    /** Whether this hub's controllers run its grid: powered and with no controller elsewhere on it. */
    public static boolean isControllerOnline(ServerLevel level, HubStructure structure) {
        ChannelStatus status = channelStatus(level, structure);
        // False when there is no pool or no controllers, when a foreign controller is on the grid,
        // or when the demand node is unpowered.
        return status.controller() && status.health() == ChannelHealth.NORMAL;
    }

    public static ChannelStatus channelStatus(ServerLevel level, HubStructure structure) {
        Pool pool = POOLS.get(structure);
        IGridNode demand = pool == null ? null : pool.demand();
        // No pool, a destroyed demand node or no controllers all give an empty NORMAL status with
        // controller false.
        if (demand == null || !pool.hasController()) return new ChannelStatus(false, 0, 0, ChannelHealth.NORMAL);
        IGrid grid = demand.getGrid();
        int capacity = pool.capacity(grid);
        // Integer.MAX_VALUE from capacity becomes -1, the unlimited total.
        int total = capacity == Integer.MAX_VALUE ? -1 : capacity;
        // Every hub's members count once, through its demand (a demand requires a channel); every other channel user on
        // the grid counts itself.
        int used = 0;
        boolean conflict = false;
        for (IGridNode node : grid.getNodes()) {
            // Example: a hub whose three members require channels, plus its demand node and two
            // outside channel users, counts 1 + 2 = 3, because member nodes are skipped and the
            // demand node (which is not in MEMBERS) counts once.
            if (node.hasFlag(GridFlags.REQUIRE_CHANNEL) && !MEMBERS.containsKey(node)) used++;
            // Any controller on the grid that is not one of the hub's sets the conflict flag; the
            // loop still finishes counting.
            if (node.getOwner() instanceof ControllerBlockEntity c && !pool.controllers.contains(c)) conflict = true;
        }
        // A conflict outranks power, so an unpowered grid with a foreign controller reports
        // CONFLICT.
        ChannelHealth health = conflict ? ChannelHealth.CONFLICT
                : demand.isPowered() ? ChannelHealth.NORMAL : ChannelHealth.UNPOWERED;
        return new ChannelStatus(true, used, total, health);
    }
}
