/*
 * Wraps the getMachines lookup inside CraftingService.updateCPUClusters, so the set of crafting
 * block entities AE finds is passed through HubCpu.discover, and the set it returns replaces AE's
 * own.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGrid;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.service.CraftingService;

import com.example.ae2lightoptimizer.hub.cpu.HubCpu;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Set;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Lets the Hub extend the crafting block entities AE itself discovers for its CPU clusters. */
@Mixin(value = CraftingService.class, remap = false)
abstract class HubCpuDiscoveryMixin {
    @WrapOperation(
            method = "updateCPUClusters",
            at = @At(value = "INVOKE",
                    target = "Lappeng/api/networking/IGrid;getMachines(Ljava/lang/Class;)Ljava/util/Set;"))
    private Set<CraftingBlockEntity> ae2lpt$includeHubCpuCore(IGrid grid,
                                                              Class<CraftingBlockEntity> type,
                                                              Operation<Set<CraftingBlockEntity>> original) {
        // The native lookup still runs first; discover receives the grid and that result, and
        // whatever set it returns is what updateCPUClusters gets in place of the native one.
        return HubCpu.discover(grid, original.call(grid, type));
    }
}
