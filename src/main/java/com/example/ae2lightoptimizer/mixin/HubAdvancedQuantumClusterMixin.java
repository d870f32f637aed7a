/*
 * Injects into Advanced AE's crafting CPU cluster, found by class name and applied only when that
 * class exists (@Pseudo), so HubQuantum can veto activity, adjust the co-processor count and
 * available storage, and hide active jobs. Each hook passes the cluster itself to a HubQuantum
 * query. The two return-value hooks replace the native result only when the query changes it.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.addon.HubQuantum;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Wrapper-free injections into Advanced AE's live CPU cluster. */
@Pseudo
@Mixin(targets = "net.pedroksl.advanced_ae.common.cluster.AdvCraftingCPUCluster", remap = false)
public abstract class HubAdvancedQuantumClusterMixin {
    /**
     * Runs before the native check: a false from matchesOnlinePool forces the cluster inactive,
     * otherwise the native isActive runs unchanged.
     */
    @Inject(method = "isActive", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$checkAllHubParts(CallbackInfoReturnable<Boolean> ci) {
        if (!HubQuantum.matchesOnlinePool(this)) {
            ci.setReturnValue(false);
        }
    }

    /**
     * The native co-processor count is the base; nativeCoWithDisks either returns it as is or
     * returns the adjusted count that replaces it.
     */
    @Inject(method = "getCoProcessors", at = @At("RETURN"), cancellable = true)
    private void ae2lpt$fluidDiskParallel(CallbackInfoReturnable<Integer> cir) {
        int base = cir.getReturnValueI();
        int adjusted = HubQuantum.nativeCoWithDisks(this, base);
        if (base != adjusted) cir.setReturnValue(adjusted);
    }

    @Inject(method = "getAvailableStorage", at = @At("RETURN"), cancellable = true)
    private void ae2lpt$nonnegativeAdmission(CallbackInfoReturnable<Long> cir) {
        long base = cir.getReturnValueJ();
        long adjusted = HubQuantum.usableStorage(this, base);
        if (base != adjusted) cir.setReturnValue(adjusted);
    }

    /**
     * A retired cluster skips the native method and reports an empty, immutable job list.
     */
    @Inject(method = "getActiveCPUs", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$doNotAdvertiseRetiredJobs(CallbackInfoReturnable<List<?>> ci) {
        if (HubQuantum.retired(this)) ci.setReturnValue(List.of());
    }
}
