/*
 * Hooks AE2's GridNode so nodes in a Hub pool share one channel demand. Member nodes stop
 * advertising their own channel requirement and take their channel status from the pool's demand
 * node. Nodes that own capacity report the pool's capacity. A node placed directly under the
 * virtual root gets its subtree state seeded. The mixin also implements HubNetwork.LiveGrid by
 * returning the node's current grid field.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.me.Grid;
import appeng.me.GridNode;
import appeng.me.pathfinding.IPathItem;

import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.util.EnumSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GridNode.class, remap = false)
abstract class HubChannelNodeMixin implements HubNetwork.LiveGrid {
    @Shadow private Grid myGrid;
    @Shadow private GridNode highestSimilarAncestor;
    @Shadow private int subtreeMaxChannels;
    @Shadow private boolean subtreeAllowsCompressedChannels;
    @Shadow private EnumSet<GridFlags> flags;
    @Override public IGrid hub$liveGrid() { return myGrid; }

    /** One logical AE demand belongs to the whole managed Hub, not to every proxy behind it. */
    @Inject(method = "hasFlag", at = @At("HEAD"), cancellable = true)
    private void hub$oneDemand(GridFlags flag, CallbackInfoReturnable<Boolean> ci) {
        // Only REQUIRE_CHANNEL is masked, and only for pool members; other flags and non-members
        // go through the native hasFlag.
        if (flag == GridFlags.REQUIRE_CHANNEL && HubNetwork.memberPool((GridNode) (Object) this) != null) {
            ci.setReturnValue(false);
        }
    }

    /** Members without their own channel requirement are satisfied; the rest follow the
     *  state of the pool's demand node. */
    @Inject(method = "meetsChannelRequirements", at = @At("HEAD"), cancellable = true)
    private void hub$shareDemand(CallbackInfoReturnable<Boolean> ci) {
        HubNetwork.Pool pool = HubNetwork.memberPool((GridNode) (Object) this);
        if (pool != null) {
            // Reads the flags set directly, because hasFlag is made to return false for this very
            // flag on members by the hook above.
            if (!flags.contains(GridFlags.REQUIRE_CHANNEL)) {
                ci.setReturnValue(true);
            } else {
                IGridNode demand = pool.demand();
                // A pool without a demand node leaves its channel-requiring members unsatisfied.
                ci.setReturnValue(demand != null && demand.meetsChannelRequirements());
            }
        }
    }

    /** Nodes that own Hub capacity report the pool's capacity. */
    @Inject(method = "getMaxChannels", at = @At("HEAD"), cancellable = true)
    private void hub$busCapacity(CallbackInfoReturnable<Integer> ci) {
        GridNode n = (GridNode) (Object) this;
        HubNetwork.Pool pool = HubNetwork.capacityOwner(n);
        // Capacity is recomputed from this node's grid on every call; nodes that own no capacity
        // use the native value.
        if (pool != null) ci.setReturnValue(pool.capacity(n.getGrid()));
    }

    /**
     * Seeds the subtree state of a node routed directly under the Hub's virtual root.
     */
    @Inject(method = "setControllerRoute", at = @At("TAIL"))
    private void hub$initializeVirtualRootChild(IPathItem via, CallbackInfo ci) {
        // via is what this node now routes through; its own route is the parent, so the check asks
        // whether the parent is owned by the virtual root.
        IPathItem route = via.getControllerRoute();
        if (route instanceof IGridNode parent && parent.getOwner() instanceof HubNetwork.Root) {
            GridNode self = (GridNode) (Object) this;
            // Resets subtree state from this node alone: no similar ancestor, its own max channels
            // (the pool capacity if it owns capacity), and compressed support from its own flag.
            highestSimilarAncestor = null;
            subtreeMaxChannels = self.getMaxChannels();
            subtreeAllowsCompressedChannels = !self.hasFlag(GridFlags.CANNOT_CARRY_COMPRESSED);
        }
    }
}
