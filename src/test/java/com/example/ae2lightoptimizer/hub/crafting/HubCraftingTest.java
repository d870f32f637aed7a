/*
 * Runs the crafting jobs as JUnit tests. Its static block weaves the accessor and invoker mixins
 * into AE2's PatternProviderLogic before the jobs instance, and so AE2's classes, are created;
 * each test then delegates to the matching job.
 */
package com.example.ae2lightoptimizer.hub.crafting;

import appeng.helpers.patternprovider.PatternContainer;

import com.example.ae2lightoptimizer.hub.Weave;
import com.example.ae2lightoptimizer.mixin.HubProviderHostAccessor;
import com.example.ae2lightoptimizer.mixin.PatternProviderLogicInvoker;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubCraftingTest {
    static {
        // Before AE2's provider logic loads: HubCrafting casts it to the accessor and invoker mixins.
        Weave.into("appeng.helpers.patternprovider.PatternProviderLogic", PatternContainer.class,
                "com.example.ae2lightoptimizer.hub.crafting.HubCraftingJobs", HubProviderHostAccessor.class, PatternProviderLogicInvoker.class);
    }

    /**
     * The static block has already run before this field initializer, and JUnit builds a new
     * instance for each test, so every test gets a fresh host.
     */
    private final HubCraftingJobs jobs = new HubCraftingJobs();

    @AfterEach
    void stop() {
        // Ends that test's host.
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

}
