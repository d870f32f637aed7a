/*
 * Makes Entity.distanceToSqr(x, y, z) return 0 for a leased server player, but only while
 * HubMemberLease reports that a still-valid check is in progress. The bracket flag is tested
 * first, so every other distance call costs only that test before running as usual.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.ui.HubMemberLease;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Inside a bracketed still-valid check (see HubLdlibBlockUiLeaseMixin), a leased player measures
 * no distance to the leased member, so its screen stays open.
 */
@Mixin(Entity.class)
abstract class HubMemberStillValidMixin {
    @Inject(method = "distanceToSqr(DDD)D", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$leasedStillValid(double x, double y, double z, CallbackInfoReturnable<Double> cir) {
        // Outside the bracket, distances are measured as usual.
        if (HubMemberLease.isWithinStillValid() && (Object) this instanceof ServerPlayer player
                && HubMemberLease.shouldBypassDistance(player, x, y, z)) {
            // Zero is the smallest distance possible, so any range limit in the validity check
            // passes.
            cir.setReturnValue(0.0);
        }
    }
}
