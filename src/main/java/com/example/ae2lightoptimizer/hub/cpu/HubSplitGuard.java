package com.example.ae2lightoptimizer.hub.cpu;

import appeng.me.cluster.implementations.CraftingCPUCluster;

/**
 * Consulted before HubCpu destroys any cluster to rebuild or lease it.
 */
final class HubSplitGuard {
    // Refusal hook: while active, a cluster is neither rebuilt nor leased. Currently never active.
    static boolean active(CraftingCPUCluster nativeCpu) {
        return false;
    }

    private HubSplitGuard() {
    }
}
