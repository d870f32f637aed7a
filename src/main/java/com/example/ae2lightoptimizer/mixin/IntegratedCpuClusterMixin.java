/*
 * Lets loop integrated CPU units join an AE2 crafting CPU cluster without the usual path counting
 * their storage. addBlockEntity records each such unit and counts it as zero bytes.
 * getAvailableStorage and getCoProcessors then add each recorded unit's storage bytes and fluid
 * bytes on top of AE2's result, reading them at call time.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CraftingCPUCluster.class, remap = false)
abstract class IntegratedCpuClusterMixin {
    /**
     * Created on the first unit added and null for clusters with no integrated units, which lets
     * both return hooks skip their work.
     */
    @Unique
    private List<LoopIntegratedCpuBlockEntity> ae2lpt$diskUnits;

    @Inject(method = "addBlockEntity", at = @At("HEAD"))
    private void ae2lpt$trackDiskUnit(CraftingBlockEntity block, CallbackInfo ci) {
        // Runs before the original method, ahead of the redirected storage read below, and does
        // not stop AE2's native handling of the block.
        if (block instanceof LoopIntegratedCpuBlockEntity diskUnit) {
            if (this.ae2lpt$diskUnits == null) this.ae2lpt$diskUnits = new ArrayList<>();
            this.ae2lpt$diskUnits.add(diskUnit);
        }
    }

    @SuppressWarnings("deprecation")
    @Redirect(method = "addBlockEntity",
            at = @At(value = "INVOKE", target = "Lappeng/blockentity/crafting/CraftingBlockEntity;getStorageBytes()J"))
    private long ae2lpt$fixedStorage(CraftingBlockEntity block) {
        // Zero keeps the unit out of the cluster's native storage tally, so its bytes are counted
        // only once, through the getAvailableStorage hook.
        return block instanceof LoopIntegratedCpuBlockEntity ? 0L : block.getStorageBytes();
    }

    @Inject(method = "getAvailableStorage", at = @At("RETURN"), cancellable = true)
    private void ae2lpt$includeDiskStorage(CallbackInfoReturnable<Long> cir) {
        if (this.ae2lpt$diskUnits == null) return;
        long bytes = cir.getReturnValueJ();
        for (LoopIntegratedCpuBlockEntity unit : this.ae2lpt$diskUnits) {
            // addCapacity folds each unit's current bytes into the running total; the values are
            // read on every call rather than stored.
            bytes = LoopIntegratedCpuBlockEntity.addCapacity(bytes, unit.getStorageBytes());
        }
        cir.setReturnValue(bytes);
    }

    @Inject(method = "getCoProcessors", at = @At("RETURN"), cancellable = true)
    private void ae2lpt$includeDiskCoprocessors(CallbackInfoReturnable<Integer> cir) {
        if (this.ae2lpt$diskUnits == null) return;
        // Fluid bytes from all units are summed, and each full 256 adds one co-processor; for
        // example, 1000 fluid bytes gives 1000 / 256 = 3 extra. The new count is capped at
        // Integer.MAX_VALUE - 1 before the cast to int.
        long fluidBytes = 0;
        for (LoopIntegratedCpuBlockEntity unit : this.ae2lpt$diskUnits) {
            fluidBytes = LoopIntegratedCpuBlockEntity.addCapacity(fluidBytes, unit.fluidBytes());
        }
        // One extra co-processor per 256 fluid bytes
        cir.setReturnValue((int) Math.min(Integer.MAX_VALUE - 1, cir.getReturnValueI() + fluidBytes / 256L));
    }
}
