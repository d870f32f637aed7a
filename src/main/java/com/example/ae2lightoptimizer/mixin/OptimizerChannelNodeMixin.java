/*
 * Passes each AE2 grid node's maximum channel count through ChannelCapacityPolicy.effective, keyed
 * on whether the node's grid has the optimizer capacity enabled.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGridNode;
import appeng.me.GridNode;

import com.example.ae2lightoptimizer.hub.network.HubNetwork;
import com.example.ae2lightoptimizer.integration.OptimizerChannelCapacity;
import com.example.ae2lightoptimizer.network.ChannelCapacityPolicy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GridNode.class, remap = false)
public abstract class OptimizerChannelNodeMixin {
    @Inject(method = "getMaxChannels", at = @At("RETURN"), cancellable = true)
    private void ae2lf$nodeCapacity(CallbackInfoReturnable<Integer> result) {
        var node = (IGridNode) this;
        // Nodes for which HubNetwork.capacityOwner returns an owner keep their native capacity
        // untouched.
        if (HubNetwork.capacityOwner(node) != null) return;
        var capacity = result.getReturnValue();
        // Zero, negative and Integer.MAX_VALUE values also pass through unchanged.
        if (capacity <= 0 || capacity == Integer.MAX_VALUE) return;
        result.setReturnValue(ChannelCapacityPolicy.effective(
            capacity,
            OptimizerChannelCapacity.enabled(node.getGrid()))
        );
    }
}
