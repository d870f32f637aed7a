/*
 * Hooks AE2's PatternProviderLogic in two places so that providers inside a hub go through
 * HubCrafting. At return, the pattern list AE2 computed is handed to HubCrafting.catalog, and its
 * result replaces that list. At the head of pushPattern, HubCrafting.dispatch is asked first, and
 * a non-null answer becomes the result without AE2's own push running.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;
import appeng.helpers.patternprovider.PatternProviderLogic;

import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Inside a hub, a provider lists only its crafting patterns and its pushes go through the hub's
 * machines. Providers outside a hub are unaffected.
 */
@Mixin(value = PatternProviderLogic.class, remap = false)
abstract class HubProviderCraftingMixin {
    @Inject(method = "getAvailablePatterns", at = @At("RETURN"), cancellable = true)
    private void ae2lpt$hubCatalog(CallbackInfoReturnable<List<IPatternDetails>> cir) {
        // The return value is always replaced, so catalog has to hand back AE2's list for
        // providers that are not in a hub.
        cir.setReturnValue(HubCrafting.catalog((PatternProviderLogic) (Object) this, cir.getReturnValue()));
    }

    @Inject(method = "pushPattern", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$hubDispatch(IPatternDetails pattern, KeyCounter[] inputs, CallbackInfoReturnable<Boolean> cir) {
        // Null means the hub does not handle this provider, so AE2's own push runs.
        Boolean handled = HubCrafting.dispatch((PatternProviderLogic) (Object) this, pattern, inputs);
        if (handled != null) cir.setReturnValue(handled);
    }
}
