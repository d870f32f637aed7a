/*
 * At the start of the borrowed-capacity solver's solve method, marks OptimizerFlowContext with
 * whether the optimizer's channel capacity is enabled for the grid being solved;
 * ThunderboltSupplyMixin reads the same context through doubled().
 */
package com.example.ae2lightoptimizer.mixin.compat;

import appeng.api.networking.IGrid;
import appeng.api.networking.pathing.ChannelMode;

import com.example.ae2lightoptimizer.compat.OptimizerFlowContext;
import com.example.ae2lightoptimizer.integration.OptimizerChannelCapacity;

import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.moakiee.thunderbolt.core.channel.BorrowedCapacityCalculator", remap = false)
public abstract class ThunderboltBorrowedCapacityMixin {
    /**
     * With require = 0, a missing or renamed target method skips the injection instead of failing
     * mixin application.
     */
    @Inject(method = "solve", at = @At("HEAD"), require = 0)
    private static void ae2lf$markSolve(IGrid grid, List<?> sources, Set<?> network, ChannelMode mode, CallbackInfoReturnable<Object> cir) {
        OptimizerFlowContext.mark(OptimizerChannelCapacity.enabled(grid));
    }
}
