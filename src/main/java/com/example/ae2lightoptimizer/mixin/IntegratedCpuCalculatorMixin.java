/*
 * During AE2's crafting CPU structure check, every loop integrated CPU block reports one byte of
 * storage in place of its real value.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCalculator;

import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = CraftingCPUCalculator.class, remap = false)
abstract class IntegratedCpuCalculatorMixin {
    @Redirect(method = "verifyInternalStructure",
            at = @At(value = "INVOKE", target = "Lappeng/blockentity/crafting/CraftingBlockEntity;getStorageBytes()J"))
    private long ae2lpt$structuralStorage(CraftingBlockEntity block) {
        // The value 1 is seen only inside verifyInternalStructure; the cluster's storage total
        // gets each unit's real bytes through IntegratedCpuClusterMixin.
        return block instanceof LoopIntegratedCpuBlockEntity ? 1L : block.getStorageBytes();
    }
}
