/*
 * Hooks AE2's channel pathing calculation for grids with a Hub pool. Assignment starts from the
 * Hub's virtual root nodes, and each channel grant is checked against the pool's total capacity,
 * each node's max channels along its route, and per-edge wireless limits. The compute hook caches
 * the pool and its capacity. The head of tryUseChannel walks from the node back to the root,
 * rejecting the channel or staging the nodes and edges it crosses. The return hook counts them
 * only when the grant succeeded. The counters belong to the calculation object and are never
 * reset, so they cover one calculation.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.me.GridConnection;
import appeng.me.GridNode;
import appeng.me.pathfinding.PathingCalculation;

import com.example.ae2lightoptimizer.hub.network.HubChannelBudget;
import com.example.ae2lightoptimizer.hub.network.HubControllerAdapters;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Splits a Hub's channel demand across its physical hosts, enforcing the Hub budget,
 * per-node capacity and wireless edge limits.
 */
@Mixin(value = PathingCalculation.class, remap = false)
abstract class HubChannelAssignmentMixin {
    @Shadow @Final private IGrid grid;

    /**
     * Pool of the grid being calculated; null means an unmanaged grid, and the other hooks then
     * return at once.
     */
    @Unique private HubNetwork.Pool hub$source;
    /**
     * hub$limit is the pool capacity read in compute; hub$granted counts channels committed so far
     * in this calculation.
     */
    @Unique private int hub$limit, hub$granted;
    /**
     * Becomes true once a channel is granted to the pool's demand node, and is passed to canAssign
     * on every later check.
     */
    @Unique private boolean hub$reserved;
    /**
     * Channels committed per wireless edge, keyed by object identity rather than equals.
     */
    @Unique private final IdentityHashMap<IGridConnection, Integer> hub$wirelessUse = new IdentityHashMap<>();
    /**
     * Edges staged by the head hook of the current tryUseChannel; the return hook commits them.
     */
    @Unique private List<IGridConnection> hub$pending = List.of();
    /**
     * Channels committed per physical node, checked against getMaxChannels during the route walk.
     */
    @Unique private final IdentityHashMap<GridNode, Integer> hub$physicalUse = new IdentityHashMap<>();
    @Unique private List<GridNode> hub$physical = List.of();

    /**
     * On a managed grid all channel assignment begins at the Hub's virtual root.
     */
    @Redirect(method = {"<init>", "propagateAssignments"},
            at = @At(value = "INVOKE",
                    target = "Lappeng/api/networking/IGrid;getMachineNodes(Ljava/lang/Class;)Ljava/lang/Iterable;"),
            require = 2)
    private Iterable<IGridNode> hub$root(IGrid owner, Class<?> nodeType) {
        // The root set depends on whether the grid has a pool; require = 2 makes loading fail
        // unless both call sites, in the constructor and in propagateAssignments, are redirected.
        return HubNetwork.source(owner) != null
                ? owner.getMachineNodes(HubNetwork.Root.class) : owner.getMachineNodes(nodeType);
    }

    @Inject(method = "compute", at = @At("HEAD"))
    private void hub$budget(CallbackInfo ci) {
        hub$source = HubNetwork.source(grid);
        // Capacity is read only when a pool exists; otherwise hub$limit keeps its old value, and
        // no hook uses it.
        if (hub$source != null) hub$limit = hub$source.capacity(grid);
    }

    /**
     * Checks the Hub budget, route depth, per-node capacity and the wireless budget of every
     * edge crossed before committing to any of it. Usage is only recorded on a successful
     * RETURN.
     */
    @Inject(method = "tryUseChannel", at = @At("HEAD"), cancellable = true)
    private void hub$check(GridNode n, CallbackInfoReturnable<Boolean> ci) {
        if (hub$source == null) return;
        // The Hub-wide budget is checked first, and the flag tells canAssign whether this request
        // is for the pool's demand node.
        if (!HubChannelBudget.canAssign(hub$limit, hub$granted, hub$reserved, n == hub$source.demand())) {
            ci.setReturnValue(false);
            return;
        }
        ChannelMode mode = this.grid.getPathingService().getChannelMode();
        ArrayList<IGridConnection> checks = new ArrayList<>();
        // Both staging lists are cleared before the walk, so lists left by an earlier call are
        // never committed, and only a walk that reaches the root publishes new ones.
        hub$pending = List.of();
        ArrayList<GridNode> physical = new ArrayList<>();
        hub$physical = List.of();
        GridNode cur = n;
        // Follows controller routes from n up to a node owned by the virtual root; i counts hops.
        for (int i = 0; !(cur.getOwner() instanceof HubNetwork.Root); i++) {
            // More hops than the grid has nodes, or a route step that is not a GridConnection,
            // rejects the channel; the hop bound also ends the walk if routes form a loop.
            if (i > grid.size() || !(cur.getControllerRoute() instanceof GridConnection edge)) {
                ci.setReturnValue(false);
                return;
            }
            // Channels already counted against this node during this calculation.
            if (hub$physicalUse.getOrDefault(cur, 0) >= cur.getMaxChannels()) {
                ci.setReturnValue(false);
                return;
            }
            physical.add(cur);
            // -1 means no wireless limit applies, either because the pool has no wireless or
            // because edgeLimit gave a negative value for this edge.
            int limit = hub$source.hasWireless() ? HubControllerAdapters.edgeLimit(edge, mode) : -1;
            if (limit >= 0) {
                // Example: with a limit of 2 on an edge, two committed channels through it bring
                // its count to 2, so a third request routed through it is refused here.
                if (hub$wirelessUse.getOrDefault(edge, 0) >= limit) {
                    ci.setReturnValue(false);
                    return;
                }
                checks.add(edge);
            }
            cur = edge.getControllerRoute();
        }
        // Published only after every hop passed; the native tryUseChannel still decides the final
        // result.
        hub$pending = checks;
        hub$physical = physical;
    }

    @Inject(method = "tryUseChannel", at = @At("RETURN"))
    private void hub$commit(GridNode n, CallbackInfoReturnable<Boolean> ci) {
        // Commits nothing for an unmanaged grid or a refused channel, so rejected walks leave no
        // usage behind.
        if (hub$source == null || !ci.getReturnValueZ()) return;
        hub$granted++;
        for (IGridConnection wireless : hub$pending) hub$wirelessUse.merge(wireless, 1, Integer::sum);
        for (GridNode physical : hub$physical) hub$physicalUse.merge(physical, 1, Integer::sum);
        if (n == hub$source.demand()) hub$reserved = true;
    }
}
