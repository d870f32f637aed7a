/*
 * Lets a crafting CPU cluster owned by the hub keep its state in a checkpoint tag on AE2's
 * crafting block entity. The entity is then not rebuilt from the blocks around it. Checkpointing
 * serializes the cluster and hands that tag to setPreviousState. It also sets a hold flag and
 * marks the entity for saving. While the flag is set, or HubCpu owns the entity, updateMultiBlock
 * is cancelled. On save, an owned cluster writes under the "ae2lpt_hub_cpu_checkpoint" child, and
 * a detached entity re-stores its held tag under that same key. On load, that key alone restores
 * both the tag and the flag.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.example.ae2lightoptimizer.hub.cpu.HubCpu;
import com.example.ae2lightoptimizer.hub.cpu.HubCpuMemberAccess;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CraftingBlockEntity.class, remap = false)
abstract class HubCpuMemberMixin implements HubCpuMemberAccess {
    @Shadow private CraftingCPUCluster cluster;
    /**
     * Serialized cluster snapshot, or null when none is held; set by checkpointing and by loadTag,
     * and cleared by ae2lpt$clearHubCheckpoint.
     */
    @Unique private CompoundTag ae2lpt$hubCpuCheckpoint;
    /**
     * Once set, it keeps multiblock recalculation off even if HubCpu no longer owns the entity;
     * only ae2lpt$clearHubCheckpoint resets it.
     */
    @Unique private boolean ae2lpt$holdHubCpuCheckpoint;

    @Inject(method = "updateMultiBlock", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$skipPhysicalGeometry(BlockPos neighbor, CallbackInfo ci) {
        // Cancelling at HEAD skips AE2's whole neighbor-driven recalculation of the multiblock for
        // owned or held entities.
        if (HubCpu.owns((CraftingBlockEntity) (Object) this) || ae2lpt$holdHubCpuCheckpoint) ci.cancel();
    }

    @Override public void ae2lpt$checkpointHubCpu(CraftingCPUCluster cluster, ServerLevel level) {
        // The discarding reporter drops write problems silently, and the level's registry access
        // lets registry-bound codecs encode.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        cluster.writeToNBT(output);
        ae2lpt$hubCpuCheckpoint = output.buildResult();
        CraftingBlockEntity host = (CraftingBlockEntity) (Object) this;
        // The previous state is read back from the very tag just built, so it matches what the
        // next save will store.
        host.setPreviousState(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), ae2lpt$hubCpuCheckpoint));
        ae2lpt$holdHubCpuCheckpoint = true;
        // Marks the entity dirty so the new checkpoint is written on the next save.
        host.saveChanges();
    }

    /**
     * Clears the field only while it still points at the given cluster, so a cluster that has
     * already replaced it stays attached.
     */
    @Override public void ae2lpt$detachHubCpu(CraftingCPUCluster expected) { if (cluster == expected) cluster = null; }
    /**
     * Resets tag and flag together; afterwards saveAdditional stores nothing extra and
     * updateMultiBlock runs unless HubCpu owns the entity.
     */
    @Override public void ae2lpt$clearHubCheckpoint() { ae2lpt$hubCpuCheckpoint = null; ae2lpt$holdHubCpuCheckpoint = false; }
    @Override public boolean ae2lpt$holdsHubCheckpoint() { return ae2lpt$holdHubCpuCheckpoint; }

    // Hub-owned CPUs write their state into the checkpoint child instead of the top level
    @WrapOperation(
            method = "saveAdditional",
            at = @At(value = "INVOKE", target = "Lappeng/me/cluster/implementations/CraftingCPUCluster;writeToNBT(Lnet/minecraft/world/level/storage/ValueOutput;)V"))
    private void ae2lpt$saveHubCpuInOnePlace(CraftingCPUCluster cpu, ValueOutput output,
                                             Operation<Void> delegate) {
        // Entities the hub does not own keep AE2's normal top-level cluster write.
        if (!HubCpu.owns((CraftingBlockEntity) (Object) this)) {
            delegate.call(cpu, output);
            return;
        }
        // The same writer is pointed at the child compound, so an owned CPU leaves no cluster data
        // at the top level.
        delegate.call(cpu, output.child("ae2lpt_hub_cpu_checkpoint"));
    }

    @Inject(method = "saveAdditional", at = @At("TAIL"))
    private void ae2lpt$writeHubCheckpoint(ValueOutput output, CallbackInfo ci) {
        // With no attached cluster AE2 writes nothing, so the held tag goes under the key the
        // wrapped write uses, and loadTag has a single key to read.
        if (cluster == null && ae2lpt$hubCpuCheckpoint != null) output.store("ae2lpt_hub_cpu_checkpoint", CompoundTag.CODEC, ae2lpt$hubCpuCheckpoint);
    }

    @Inject(method = "loadTag", at = @At("TAIL"))
    private void ae2lpt$readHubCheckpoint(ValueInput input, CallbackInfo ci) {
        ae2lpt$hubCpuCheckpoint = input.read("ae2lpt_hub_cpu_checkpoint", CompoundTag.CODEC).orElse(null);
        // The key's presence alone decides the hold flag, so a world saved while held resumes
        // skipping multiblock updates after loading.
        ae2lpt$holdHubCpuCheckpoint = ae2lpt$hubCpuCheckpoint != null;
        // childOrEmpty reads that same key as a ValueInput for the entity's previous state.
        if (ae2lpt$hubCpuCheckpoint != null) {
            ((CraftingBlockEntity) (Object) this).setPreviousState(input.childOrEmpty("ae2lpt_hub_cpu_checkpoint"));
        }
    }
}
