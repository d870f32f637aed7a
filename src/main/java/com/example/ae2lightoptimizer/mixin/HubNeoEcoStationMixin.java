/*
 * Cancels a NeoECO large working station's own multiblock updates whenever the Hub multiblock
 * claims that block entity, so the Hub alone decides the station's structure.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.addon.eco.HubNeoEcoMultiblock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Keeps a Station inside its Hub instead of forming a NeoECO multiblock. */
@Pseudo
@Mixin(targets = "cn.dancingsnow.neoecoae.blocks.entity.ECOLargeIntegratedWorkingStationBlockEntity", remap = false)
abstract class HubNeoEcoStationMixin {
    /**
     * Runs at the head of the neighbor-change update and ignores the changed position; require = 0
     * lets the mod load when this method is absent.
     */
    @Inject(method = "updateMultiBlock", at = @At("HEAD"), cancellable = true, require = 0)
    private void ae2lpt$keepHubStationOnNeighbor(BlockPos changedPos, CallbackInfo ci) {
        if (HubNeoEcoMultiblock.owns((BlockEntity) (Object) this)) ci.cancel();
    }

    /**
     * Applies the same ownership check to a full rebuild, so neither path can re-form a station
     * that the Hub holds.
     */
    @Inject(method = "rebuildMultiblock", at = @At("HEAD"), cancellable = true, require = 0)
    private void ae2lpt$keepHubStationOnRebuild(CallbackInfo ci) {
        if (HubNeoEcoMultiblock.owns((BlockEntity) (Object) this)) ci.cancel();
    }
}
