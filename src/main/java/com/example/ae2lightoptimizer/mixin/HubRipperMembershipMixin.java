/*
 * Adjusts a Crafting Ripper's ownsPattern answer after it is computed. Patterns that HubCrafting
 * shares with this Ripper are added, and patterns that are not crafting patterns are dropped when
 * the Ripper belongs to a Hub structure.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.IPatternDetails;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CraftingRipperBlockEntity.class, remap = false)
abstract class HubRipperMembershipMixin {
    @Inject(method = "ownsPattern", at = @At("RETURN"), cancellable = true)
    private void ae2lpt$share(IPatternDetails pattern, CallbackInfoReturnable<Boolean> cir) {
        var self = (CraftingRipperBlockEntity) (Object) this;
        // The two branches never both apply: a false result can only be raised to true, and a true
        // result only lowered to false.
        if (!cir.getReturnValueZ() && HubCrafting.sharedRipperPattern(self, pattern)) {
            cir.setReturnValue(true);
        } else if (cir.getReturnValueZ() && !HubCrafting.crafting(pattern)
                && HubCrafting.structure(self) != null) {
            cir.setReturnValue(false);
        }
    }
}
