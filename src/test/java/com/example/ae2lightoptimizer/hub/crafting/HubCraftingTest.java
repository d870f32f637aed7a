package com.example.ae2lightoptimizer.hub.crafting;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubCraftingTest {
    static {
        // Before AE2's provider logic loads: HubCrafting casts it to the accessor and invoker mixins.
        HubCraftingWeave.apply();
    }

    private final HubCraftingJobs jobs = new HubCraftingJobs();

    @AfterEach
    void stop() {
        jobs.stop();
    }

    @Test
    void hubProviderPushesToTheFastestAssemblerAndGetsTheResultBack() {
        jobs.hubProviderPushesToTheFastestAssemblerAndGetsTheResultBack();
    }

    @Test
    void patternPortFillsTheProvidersWithCraftingPatternsOnly() {
        jobs.patternPortFillsTheProvidersWithCraftingPatternsOnly();
    }

    @Test
    void ripperBorrowsAnIdleProvidersCraftingPattern() {
        jobs.ripperBorrowsAnIdleProvidersCraftingPattern();
    }

    @Test
    void pushesOutsideTheRulesAreLeftOrRefused() {
        jobs.pushesOutsideTheRulesAreLeftOrRefused();
    }

    @Test
    void speedCardsRankTheTargets() {
        jobs.speedCardsRankTheTargets();
    }
}
