/*
 * Narrows item validation on AE2 internal inventories: the pattern inventory of a Hub-managed
 * provider refuses any pattern that HubCrafting does not judge to be crafting. Only the head of
 * isItemValid is hooked, and when the checks fall through, the original validation runs unchanged.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.util.inv.AppEngInternalInventory;

import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hub-bound provider crafting slots accept only crafting patterns. Non-Hub
 * providers and unrelated inventories are unaffected.
 */
@Mixin(value = AppEngInternalInventory.class, remap = false)
abstract class HubPatternSlotFilterMixin {
    @Inject(method = "isItemValid", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$rejectProcessing(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        var inv = (AppEngInternalInventory) (Object) this;
        // Only the provider's own pattern inventory qualifies; other inventories hosted by the
        // same logic, and inventories with any other host, return early.
        if (!(inv.getHost() instanceof PatternProviderLogic logic) || logic.getPatternInv() != inv) return;
        var be = HubCrafting.owner(logic);
        // A provider counts only if the Hub manages it and its Hub structure resolves; the stack
        // is then decoded against the provider's level before HubCrafting.crafting judges it.
        if (HubCrafting.isHubManagedProvider(be) && HubCrafting.structure(be) != null
                && !HubCrafting.crafting(PatternDetailsHelper.decodePattern(stack, be.getLevel()))) {
            cir.setReturnValue(false);
        }
    }
}
