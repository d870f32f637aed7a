/*
 * Replaces the terminal group of a pattern provider whose owner is Hub-managed and whose Hub
 * structure resolves. All such providers of one Hub then appear under a single group, with the Hub
 * frame as its icon and the anchor coordinates in its title. In every other case the head
 * injection returns and AE2 computes its own group.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.stacks.AEItemKey;
import appeng.helpers.patternprovider.PatternProviderLogic;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A Hub-owned provider is grouped under its Hub in the terminal.
 * Non-Hub providers are unaffected.
 */
@Mixin(value = PatternProviderLogic.class, remap = false)
abstract class HubProviderGroupMixin {
    @Inject(method = "getTerminalGroup", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$craftingMapping(CallbackInfoReturnable<PatternContainerGroup> ci) {
        BlockEntity be = HubCrafting.owner((PatternProviderLogic) (Object) this);
        if (!HubCrafting.isHubManagedProvider(be)) return;
        HubStructure h = HubCrafting.structure(be);
        // A provider whose Hub structure cannot be resolved keeps its normal group.
        if (h == null) return;
        BlockPos at = h.anchor();
        // The title falls back to the English name when no translation exists, then appends the
        // anchor position; for example, an anchor at (10, 64, -3) gives "ME Integration Hub
        // [crafting] (10, 64, -3)".
        MutableComponent title = Component.translatableWithFallback("gui.ae2lpt.integration_hub", "ME Integration Hub")
                .append(" [crafting] (" + at.getX() + ", " + at.getY() + ", " + at.getZ() + ")");
        // The Hub frame block is the group icon, and the tooltip list is empty.
        ci.setReturnValue(new PatternContainerGroup(AEItemKey.of(ModBlocks.HUB_FRAME.get()), title, List.of()));
    }
}
