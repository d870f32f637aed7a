/*
 * Lets a crafting CPU member block entity checkpoint a cluster, detach from it, and clear or
 * report its stored hub checkpoint.
 */
package com.example.ae2lightoptimizer.hub.cpu;

import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.minecraft.server.level.ServerLevel;

public interface HubCpuMemberAccess {
    void ae2lpt$checkpointHubCpu(CraftingCPUCluster cluster, ServerLevel level);

    void ae2lpt$detachHubCpu(CraftingCPUCluster cluster);

    void ae2lpt$clearHubCheckpoint();

    boolean ae2lpt$holdsHubCheckpoint();
}
