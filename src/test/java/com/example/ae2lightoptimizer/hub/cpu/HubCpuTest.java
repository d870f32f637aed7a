package com.example.ae2lightoptimizer.hub.cpu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubCpuTest {
    static {
        // Before the host classes load: HubCpu and HubNativeQuantum cast the clusters they build to mixin interfaces.
        HubCpuWeave.apply();
    }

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
