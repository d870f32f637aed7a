/*
 * Adjusts the channel count an AE2 grid node passes upwards once the native calculation returns.
 * Nodes owned by OmniNetworkNode report zero, and a LoopCondenserBlockEntity node reports one
 * fewer when consumes is true.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGridNode;
import appeng.me.GridNode;

import com.example.ae2lightoptimizer.block.LoopCondenserBlockEntity;
import com.example.ae2lightoptimizer.omni.OmniNetworkNode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GridNode.class, remap = false)
public abstract class OmniNodeEnergyMixin {
    @Inject(method = "propagateChannelsUpwards", at = @At("RETURN"), cancellable = true)
    private void ae2lf$freeNode(boolean consumes, CallbackInfoReturnable<Integer> result) {
        if (((IGridNode) this).getOwner() instanceof OmniNetworkNode) result.setReturnValue(0);
        else if (consumes && ((IGridNode) this).getOwner() instanceof LoopCondenserBlockEntity)
            result.setReturnValue(Math.max(0, result.getReturnValue() - 1));
    }
}
