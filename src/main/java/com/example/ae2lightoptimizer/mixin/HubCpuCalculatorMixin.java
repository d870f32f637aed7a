/*
 * Hooks AE2's CPU multiblock calculator so a crafting block entity that HubCpu owns, or that
 * reports holding a Hub checkpoint, is treated as invalid and left out of native CPU geometry; any
 * other block entity goes through the native check.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCalculator;

import com.example.ae2lightoptimizer.hub.cpu.HubCpu;
import com.example.ae2lightoptimizer.hub.cpu.HubCpuMemberAccess;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps Hub-owned crafting members, and members holding a Hub checkpoint, out of AE's
 * native CPU geometry.
 */
@Mixin(value = CraftingCPUCalculator.class, remap = false)
abstract class HubCpuCalculatorMixin {
    @Inject(method = "isValidBlockEntity", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$keepHubMemberOutOfNativeGeometry(BlockEntity be,
            CallbackInfoReturnable<Boolean> cir) {
        // The cast requires every CraftingBlockEntity to implement HubCpuMemberAccess; the
        // checkpoint query runs only when HubCpu does not already own the member.
        if (be instanceof CraftingBlockEntity member
                && (HubCpu.owns(member)
                        || ((HubCpuMemberAccess) member).ae2lpt$holdsHubCheckpoint())) {
            cir.setReturnValue(false);
        }
    }
}
