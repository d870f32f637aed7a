/*
 * When AE2 rebuilds crafting CPU clusters, the grid's lookup of crafting block entities is wrapped
 * so that loop integrated CPU units are returned alongside the native ones.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGrid;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.service.CraftingService;

import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.LinkedHashSet;
import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Adds integrated CPU units to AE2's crafting CPU discovery. */
@Mixin(value = CraftingService.class, remap = false)
abstract class IntegratedCpuDiscoveryMixin {
    @WrapOperation(method = "updateCPUClusters",
            at = @At(value = "INVOKE", target = "Lappeng/api/networking/IGrid;getMachines(Ljava/lang/Class;)Ljava/util/Set;"))
    private Set<CraftingBlockEntity> ae2lpt$includeIntegratedCpus(final IGrid grid,
            final Class<CraftingBlockEntity> nativeType,
            final Operation<Set<CraftingBlockEntity>> original) {
        var nativeCpus = original.call(grid, nativeType);
        // The integrated units are looked up by their own class on the same grid.
        var integratedCpus = grid.getMachines(LoopIntegratedCpuBlockEntity.class);
        // With no integrated units, the original set is returned untouched, so the common case
        // allocates nothing.
        if (integratedCpus.isEmpty()) return nativeCpus;

        // A new LinkedHashSet leaves the original result unmodified and iterates native CPUs
        // first, then integrated ones; an entity found by both lookups appears once.
        var cpus = new LinkedHashSet<CraftingBlockEntity>(nativeCpus);
        cpus.addAll(integratedCpus);
        return cpus;
    }
}
