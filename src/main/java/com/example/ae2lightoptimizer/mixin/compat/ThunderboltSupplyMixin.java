/*
 * Wraps two capacity results of the targeted high-capacity channel support class with
 * ChannelCapacityPolicy.effective. The per-controller supply is doubled only while
 * OptimizerFlowContext.doubled() holds, whereas the network total is decided per grid through
 * OptimizerChannelCapacity.enabled.
 */
package com.example.ae2lightoptimizer.mixin.compat;

import appeng.api.networking.IGrid;

import com.example.ae2lightoptimizer.compat.OptimizerFlowContext;
import com.example.ae2lightoptimizer.integration.OptimizerChannelCapacity;
import com.example.ae2lightoptimizer.network.ChannelCapacityPolicy;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.moakiee.thunderbolt.core.channel.HighCapacityChannelSupport", remap = false)
public abstract class ThunderboltSupplyMixin {
    @Inject(method = "supplyPerController", at = @At("RETURN"), cancellable = true, require = 0)
    private static void ae2lf$doubleSupply(int cableCapacityFactor, CallbackInfoReturnable<Integer> cir) {
        // When the context is not doubled, the native return value is left as it is;
        // cableCapacityFactor is never read here.
        if (OptimizerFlowContext.doubled()) {
            cir.setReturnValue(ChannelCapacityPolicy.effective(cir.getReturnValue(), true));
        }
    }

    @Inject(method = "calculateHighCapacityNetworkCapacity", at = @At("RETURN"), cancellable = true, require = 0)
    private static void ae2lf$doubleNetworkTotal(IGrid grid, CallbackInfoReturnable<Integer> cir) {
        // The return value is always replaced, but effective hands back the native total unchanged
        // when the grid is not enabled.
        cir.setReturnValue(ChannelCapacityPolicy.effective(cir.getReturnValue(), OptimizerChannelCapacity.enabled(grid)));
    }
}
