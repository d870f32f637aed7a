/*
 * Lets a server player reach the positions HubMemberLease approves, by answering
 * canInteractWithBlock with true before the usual distance check runs. Only ServerPlayer instances
 * are affected. For any other player, or for a position the lease does not cover, the original
 * method runs unchanged.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.ui.HubMemberLease;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A player who opened a hub member through the shell may reach that member and the hub's
 * positions for as long as the lease holds.
 */
@Mixin(Player.class)
abstract class HubMemberReachMixin {
    @Inject(method = "canInteractWithBlock", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$leasedReach(BlockPos pos, double distance, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof ServerPlayer player && HubMemberLease.shouldBypassDistance(player, pos)) {
            cir.setReturnValue(true);
        }
    }
}
