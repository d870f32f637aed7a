/*
 * Passes the maximum channel count of each AE2 grid connection through
 * ChannelCapacityPolicy.effective, using whether the grid of sideB has the optimizer capacity
 * enabled.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.me.GridConnection;
import appeng.me.GridNode;

import com.example.ae2lightoptimizer.integration.OptimizerChannelCapacity;
import com.example.ae2lightoptimizer.network.ChannelCapacityPolicy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GridConnection.class, remap = false)
public abstract class OptimizerChannelConnectionMixin {
    @Shadow private GridNode sideB;

    @Inject(method = "getMaxChannels", at = @At("RETURN"), cancellable = true)
    private void ae2lf$faceCapacity(CallbackInfoReturnable<Integer> result) {
        var capacity = result.getReturnValue();
        // Zero, negative and Integer.MAX_VALUE capacities are returned as reported, so the policy
        // only ever sees a finite positive count.
        if (capacity <= 0 || capacity == Integer.MAX_VALUE) return;
        result.setReturnValue(ChannelCapacityPolicy.effective(
            capacity,
            OptimizerChannelCapacity.enabled(sideB.getGrid()))
        );
    }
}
