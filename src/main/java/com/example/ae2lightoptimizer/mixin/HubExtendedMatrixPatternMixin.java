/*
 * Makes the assembler matrix pattern block entity decline a pattern push whenever
 * HubAddons.acceptsNativePattern rejects this entity and pattern. Setting false at HEAD cancels
 * pushPattern before its body runs, so the caller sees the push refused.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;

import com.example.ae2lightoptimizer.hub.addon.HubAddons;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixPattern", remap = false)
public abstract class HubExtendedMatrixPatternMixin {
    @Inject(method = "pushPattern", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$onlinePoolOnly(IPatternDetails pattern, KeyCounter[] inputHolder, CallbackInfoReturnable<Boolean> cir) {
        if (!HubAddons.acceptsNativePattern((BlockEntity) (Object) this, pattern)) {
            cir.setReturnValue(false);
        }
    }
}
