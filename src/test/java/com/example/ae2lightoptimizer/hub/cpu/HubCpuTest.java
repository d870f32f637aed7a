/*
 * JUnit entry point for the hub CPU tests. Its static block weaves three AE2 classes before any of
 * them load, and each test forwards to the method of the same name on a HubCpuJobs instance
 * created per test. @AfterEach stops that instance's host.
 */
package com.example.ae2lightoptimizer.hub.cpu;

import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCalculator;

import com.example.ae2lightoptimizer.hub.Weave;
import com.example.ae2lightoptimizer.hub.quantum.HubNativeQuantumAttachment;
import com.example.ae2lightoptimizer.mixin.HubCpuClusterInvoker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubCpuTest {
    static {
        // Before the host classes load: HubCpu and HubNativeQuantum cast the clusters they build to mixin interfaces.
        String jobs = "com.example.ae2lightoptimizer.hub.cpu.HubCpuJobs";
        // Each target is named by string so it is not loaded here. Each call also passes a class
        // from the target's package, the HubCpuJobs class that holds the method bodies, and the
        // interface to add.
        Weave.into("appeng.me.cluster.implementations.CraftingCPUCluster", CraftingCPUCalculator.class, jobs, HubCpuClusterInvoker.class);
        Weave.into("appeng.me.cluster.implementations.QuantumCluster", CraftingCPUCalculator.class, jobs, HubNativeQuantumAttachment.class);
        Weave.into("appeng.blockentity.crafting.CraftingBlockEntity", MolecularAssemblerBlockEntity.class, jobs, HubCpuMemberAccess.class);
    }

    /**
     * Created per test instance after the static block has run, so HubCpuJobs and the host classes
     * load already woven.
     */
    private final HubCpuJobs jobs = new HubCpuJobs();

    @AfterEach
    void stop() {
        jobs.stop();
    }

    @Test
    void hubMergesItsCpuUnitsIntoOneCluster() {
        jobs.hubMergesItsCpuUnitsIntoOneCluster();
    }

    @Test
    void externalOwnersLeaseTheHubCpuByArbitration() {
        jobs.externalOwnersLeaseTheHubCpuByArbitration();
    }

    @Test
    void loneQuantumChamberFormsItsOwnCluster() {
        jobs.loneQuantumChamberFormsItsOwnCluster();
    }

    @Test
    void leaseOwnerFollowsTheArbitrationRules() {
        jobs.leaseOwnerFollowsTheArbitrationRules();
    }

    @Test
    void onlyUnitsOnAE2sOwnPathCountAsVanillaCpus() {
        jobs.onlyUnitsOnAE2sOwnPathCountAsVanillaCpus();
    }
}
