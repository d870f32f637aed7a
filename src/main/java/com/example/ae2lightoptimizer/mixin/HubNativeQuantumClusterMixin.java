/*
 * Gives AE2's QuantumCluster a lone mode made of just a center bridge and an empty ring.
 * ae2lpt$bindLoneQuantumCenter sets the flag, clears the ring and sets the center. In that mode
 * getBlockEntities yields only the center and isCorner is always false. destroy also skips
 * resetting a bridge that another cluster has since taken.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.me.cluster.implementations.QuantumCluster;

import com.example.ae2lightoptimizer.hub.quantum.HubNativeQuantumAttachment;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Collections;
import java.util.Iterator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = QuantumCluster.class, remap = false)
abstract class HubNativeQuantumClusterMixin implements HubNativeQuantumAttachment {
    @Shadow public abstract QuantumBridgeBlockEntity getCenter();
    @Shadow abstract void setCenter(QuantumBridgeBlockEntity center);
    /**
     * Mixin discards this body and binds calls to QuantumCluster's own setRing.
     */
    @Shadow private void setRing(QuantumBridgeBlockEntity[] ring) {
        throw new AssertionError();
    }

    @Unique private boolean ae2lpt$loneHubCluster;

    @Override public boolean ae2lpt$isLoneHubQuantumCluster() { return ae2lpt$loneHubCluster; }

    @Override public void ae2lpt$bindLoneQuantumCenter(QuantumBridgeBlockEntity center) {
        ae2lpt$loneHubCluster = true;
        // An empty array rather than null gives code that walks the ring zero members.
        setRing(new QuantumBridgeBlockEntity[0]);
        setCenter(center);
    }

    @Inject(method = "getBlockEntities", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$loneBlockEntities(CallbackInfoReturnable<Iterator<QuantumBridgeBlockEntity>> cir) {
        if (!ae2lpt$loneHubCluster) return;
        QuantumBridgeBlockEntity center = getCenter();
        // A null center yields an empty iterator, so callers never receive a null element.
        cir.setReturnValue(center == null ? Collections.emptyIterator() : Collections.singleton(center).iterator());
    }

    @Inject(method = "isCorner", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$loneNotCorner(QuantumBridgeBlockEntity bridge, CallbackInfoReturnable<Boolean> cir) {
        if (ae2lpt$loneHubCluster) cir.setReturnValue(false);
    }

    // Do not reset a bridge that has already been taken over by another cluster
    @WrapOperation(
            method = "destroy",
            at = @At(value = "INVOKE", target = "Lappeng/blockentity/qnb/QuantumBridgeBlockEntity;updateStatus(Lappeng/me/cluster/implementations/QuantumCluster;BZ)V", ordinal = 0))
    private void ae2lpt$preserveNativeQuantumReplacement(QuantumBridgeBlockEntity bridge,
            QuantumCluster cluster, byte updateType, boolean replace, Operation<Void> delegate) {
        // Normal clusters always delegate. A lone cluster resets a bridge only if the bridge still
        // points at it, so one that has joined a new ring keeps that cluster's status. ordinal = 0
        // limits this to the first updateStatus call in destroy.
        if (!ae2lpt$loneHubCluster || bridge.getCluster() == (Object) this) {
            delegate.call(bridge, cluster, updateType, replace);
        }
    }
}
