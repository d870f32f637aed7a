/*
 * Holds a quantum bridge in its lone hub cluster by cancelling AE2's updateMultiBlock. The cancel
 * happens only when the cluster is lone, the level is a server level, and no MBCalculator
 * modification is running. The changed position must also not be a loaded quantum ring block, and
 * HubNativeQuantum must find the bridge isolated. A nearby ring or a non-isolated bridge releases
 * the cluster and lets AE2's update run.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.cluster.MBCalculator;
import appeng.me.cluster.implementations.QuantumCluster;

import com.example.ae2lightoptimizer.hub.quantum.HubNativeQuantum;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = QuantumBridgeBlockEntity.class, remap = false)
abstract class HubNativeQuantumBlockEntityMixin {
    @Inject(method = "updateMultiBlock", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$preferPhysicalQuantumRing(BlockPos changedPos, CallbackInfo ci) {
        QuantumBridgeBlockEntity bridge = (QuantumBridgeBlockEntity) (Object) this;
        QuantumCluster cluster = bridge.getCluster();
        if (!HubNativeQuantum.isLoneCluster(cluster)) {
            return;
        }
        // On a client level, or while a multiblock modification is underway, the original update
        // runs unchanged.
        if (!(bridge.getLevel() instanceof ServerLevel level) || MBCalculator.isModificationInProgress()) {
            return;
        }
        // A real ring appearing nearby takes precedence over the lone hub cluster
        if ((level.hasChunkAt(changedPos) && level.getBlockState(changedPos).is(AEBlocks.QUANTUM_RING.block()))
                || !HubNativeQuantum.isolated(level, bridge.getBlockPos())) {
            // Returning without cancelling after release lets AE2's own update go ahead and form
            // the physical cluster.
            HubNativeQuantum.release(cluster, true);
            return;
        }
        ci.cancel();
    }
}
