/*
 * Forces Thunderbolt's useMaxFlow to return false for any grid where HubNetwork finds a Hub
 * source, and leaves all other grids to Thunderbolt's own decision.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGrid;

import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Turns off Thunderbolt's max-flow allocation on grids that have a Hub source. */
@Pseudo
@Mixin(targets = "com.moakiee.thunderbolt.config.ThunderboltCommonConfig", remap = false)
abstract class HubThunderboltAllocatorMixin {
    @Inject(method = "useMaxFlow(Lappeng/api/networking/IGrid;Z)Z", at = @At("HEAD"),
            cancellable = true, require = 0)
    private static void hub$singleAllocator(IGrid grid, boolean hasControllers, CallbackInfoReturnable<Boolean> ci) {
        if (HubNetwork.source(grid) != null) ci.setReturnValue(false);
    }
}
