/*
 * Rewrites the channel count an AE2 grid connection passes upwards, once the native
 * propagateChannelsUpwards returns. A link whose two ends are both owned by OmniNetworkNode
 * reports zero. Any other link loses one channel when a LoopCondenserBlockEntity owns an end that
 * is not the connection's controller route.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.me.GridConnection;
import appeng.me.GridNode;

import com.example.ae2lightoptimizer.block.LoopCondenserBlockEntity;
import com.example.ae2lightoptimizer.omni.OmniNetworkNode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GridConnection.class, remap = false)
public abstract class OmniConnectionEnergyMixin {
    @Shadow private GridNode sideA;
    @Shadow private GridNode sideB;

    @Inject(method = "propagateChannelsUpwards", at = @At("RETURN"), cancellable = true)
    private void ae2lf$freeLink(CallbackInfoReturnable<Integer> result) {
        if (!(sideA.getOwner() instanceof OmniNetworkNode)
            || !(sideB.getOwner() instanceof OmniNetworkNode)) {
            // A loop condenser on the far side of the link does not carry its own channel upwards
            var parent = ((GridConnection) (Object) this).getControllerRoute();
            // parent is the end facing the controller, so only a condenser on the other end
            // counts; a native 3 becomes 2, and a native 0 stays 0 through Math.max.
            if (((sideA.getOwner() instanceof LoopCondenserBlockEntity) && parent != sideA)
                || ((sideB.getOwner() instanceof LoopCondenserBlockEntity) && parent != sideB))
                result.setReturnValue(Math.max(0, result.getReturnValue() - 1));
            return;
        }
        result.setReturnValue(0);
    }
}
