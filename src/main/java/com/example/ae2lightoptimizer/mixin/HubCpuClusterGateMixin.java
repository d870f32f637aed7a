/*
 * Post-processes AE2's CraftingCPUCluster.isActive, turning a true native result into false when
 * HubCpu reports the cluster as not connected.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.example.ae2lightoptimizer.hub.cpu.HubCpu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * An otherwise active cluster reports itself inactive while the Hub sees it as disconnected.
 */
@Mixin(value = CraftingCPUCluster.class, remap = false)
abstract class HubCpuClusterGateMixin {
    @Inject(method = "isActive", at = @At("RETURN"), cancellable = true)
    private void ae2lpt$pauseDisconnectedHubCpu(CallbackInfoReturnable<Boolean> cir) {
        // A native false is never changed, and clusterConnected is queried only when the native
        // result is true.
        if (cir.getReturnValueZ()
                && !HubCpu.clusterConnected((CraftingCPUCluster) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
