/*
 * Mixin invoker interface on AE2's CraftingCPUCluster that exposes addBlockEntity and done, so Hub
 * code can add member block entities to a cluster and finish it with AE2's own logic.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = CraftingCPUCluster.class, remap = false)
public interface HubCpuClusterInvoker {
    @Invoker("addBlockEntity")
    void ae2lpt$addHubMember(CraftingBlockEntity member);

    /** Runs AE2's own cluster completion. */
    @Invoker("done")
    void ae2lpt$finishHubCpu();
}
