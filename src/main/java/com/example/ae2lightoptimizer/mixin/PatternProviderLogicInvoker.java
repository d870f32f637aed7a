/*
 * Mixin invoker: casting a PatternProviderLogic to this interface calls its private
 * onPushPatternSuccess and onStackReturnedToNetwork, so code that pushes patterns outside AE2's
 * own path can keep the provider's state in step.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;
import appeng.helpers.patternprovider.PatternProviderLogic;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes PatternProviderLogic's private lock bookkeeping after a push and after a result came back. */
@Mixin(value = PatternProviderLogic.class, remap = false)
public interface PatternProviderLogicInvoker {
    @Invoker("onPushPatternSuccess")
    void ae2lightoptimizer$onPushPatternSuccess(IPatternDetails pattern);

    @Invoker("onStackReturnedToNetwork")
    void ae2lightoptimizer$onStackReturnedToNetwork(GenericStack stack);
}
