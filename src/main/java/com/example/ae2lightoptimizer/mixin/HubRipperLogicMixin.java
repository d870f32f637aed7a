/*
 * Hooks a Crafting Ripper's logic in two places. After each craft it reports the pattern to
 * HubCrafting.borrowedRipperCommit. Before pattern acceptance it rejects patterns that are not
 * crafting patterns when the Ripper belongs to a Hub structure.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.block.CraftingRipperLogic;
import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CraftingRipperLogic.class, remap = false)
abstract class HubRipperLogicMixin {
    /**
     * Shadow of the logic's owning block entity; both hooks use it as the key to look up Hub
     * state.
     */
    @Shadow
    @Final
    private CraftingRipperBlockEntity host;

    /**
     * TAIL placement means the report happens only after the original crafting body has finished.
     */
    @Inject(method = "onRipperCrafted", at = @At("TAIL"))
    private void ae2lpt$notifyBorrowedProvider(IPatternDetails pattern, CallbackInfo ci) {
        HubCrafting.borrowedRipperCommit(this.host, pattern);
    }

    /**
     * A Hub-managed Ripper accepts only crafting patterns; Rippers outside a
     * Hub are unaffected.
     */
    @Inject(method = "acceptsPattern", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$onlyCrafting(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // When the Ripper has no Hub structure, the check ends before decoding, so a stand-alone
        // Ripper never decodes the stack here.
        if (HubCrafting.structure(host) != null
                && !HubCrafting.crafting(PatternDetailsHelper.decodePattern(stack, host.getLevel()))) {
            cir.setReturnValue(false);
        }
    }
}
