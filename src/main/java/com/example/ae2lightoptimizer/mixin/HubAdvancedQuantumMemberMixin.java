/*
 * Hooks Advanced AE's crafting block entity so members handled by HubQuantum keep their hub state.
 * The multiblock update and cluster breakup can be cancelled per member, and disconnect always
 * notifies HubQuantum first. The save hook writes a hub checkpoint under ae2lpt_hub_quantum. The
 * load hook copies that tag into the block entity's persistent data.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.addon.HubQuantum;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Wrapper-free hooks guarding Advanced AE's own multiblock geometry and drop behaviour for hub members. */
@Pseudo
@Mixin(targets = "net.pedroksl.advanced_ae.common.entities.AdvCraftingBlockEntity", remap = false)
public abstract class HubAdvancedQuantumMemberMixin {
    /**
     * Cancelling skips the whole native geometry update for this member; when skipGeometry is
     * false the native update runs normally.
     */
    @Inject(method = "updateMultiBlock", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$preserveHubGeometry(BlockPos changed, CallbackInfo ci) {
        if (HubQuantum.skipGeometry((BlockEntity) (Object) this)) ci.cancel();
    }

    /**
     * When HubQuantum reports this member as detaching, the native breakCluster is skipped
     * entirely, so none of its work, drops included, happens.
     */
    @Inject(method = "breakCluster", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$detachWithoutNativeDrops(CallbackInfo ci) {
        if (HubQuantum.detaching((BlockEntity) (Object) this)) ci.cancel();
    }

    /**
     * Not cancellable: HubQuantum sees the member before the native disconnect runs, and the
     * native method always runs afterwards.
     */
    @Inject(method = "disconnect", at = @At("HEAD"))
    private void ae2lpt$checkpointOnNativeUnload(boolean changed, CallbackInfo ci) {
        HubQuantum.disconnect((BlockEntity) (Object) this);
    }

    // Ordinary jobs keep AE's own save data. For a hub job the native core and CPU data is
    // dropped and the hub checkpoint is stored instead.
    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void ae2lpt$storeNativeActiveJobs(ValueOutput out, CallbackInfo ci) {
        // Runs after the native save has written its fields; a null checkpoint leaves that output
        // exactly as AE wrote it.
        CompoundTag cp = HubQuantum.activeCheckpoint((BlockEntity) (Object) this);
        if (cp == null) return;
        // Core is overwritten with false and the native CPU keys are removed, so the saved data
        // holds the checkpoint instead of AE's own core and CPU state.
        out.putBoolean("core", false);
        out.discard("cpus");
        out.discard("cpuList");
        out.discard("config");
        out.store("ae2lpt_hub_quantum", CompoundTag.CODEC, cp);
    }

    @Inject(method = "loadTag", at = @At("TAIL"))
    private void ae2lpt$loadParkedNativeJobs(ValueInput in, CallbackInfo ci) {
        // An absent key changes nothing, so any value already in persistent data stays; a present
        // one is copied before storing.
        in.read("ae2lpt_hub_quantum", CompoundTag.CODEC).ifPresent(cp ->
                ((BlockEntity) (Object) this).getPersistentData()
                        .put("ae2lpt_hub_quantum", cp.copy()));
    }
}
