/*
 * Skips the addon's NEClusterCalculator passes, calculateMultiblock and
 * updateMultiblockAfterNeighborUpdate, when HubNeoEcoMultiblock.ownsTarget accepts this
 * calculator. Together with the block entity hooks, this covers both entry points into
 * recalculation. require = 0 lets either method be missing.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.addon.eco.HubNeoEcoMultiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "cn.dancingsnow.neoecoae.multiblock.calculator.NEClusterCalculator", remap = false)
abstract class HubNeoEcoCalculatorMixin {
    @Inject(method = "calculateMultiblock", at = @At("HEAD"), cancellable = true, require = 0)
    private void ae2lpt$skipManagedCalculation(ServerLevel level, BlockPos controllerPos, CallbackInfo ci) {
        // Ownership is decided from the calculator instance itself, not from the level or
        // controllerPos arguments.
        if (HubNeoEcoMultiblock.ownsTarget(this)) {
            ci.cancel();
        }
    }

    @Inject(method = "updateMultiblockAfterNeighborUpdate", at = @At("HEAD"), cancellable = true, require = 0)
    private void ae2lpt$skipManagedNeighborUpdate(ServerLevel level, BlockPos controllerPos,
                                                  BlockPos changedPos, CallbackInfo ci) {
        if (HubNeoEcoMultiblock.ownsTarget(this)) {
            ci.cancel();
        }
    }
}
