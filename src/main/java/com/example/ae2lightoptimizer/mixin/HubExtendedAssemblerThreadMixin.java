/*
 * Gives an assembler crafting thread a remembered source position, so a job's output can be sent
 * back through HubCrafting.returnTo instead of the normal push. The position is taken from
 * HubCrafting.sender() when acceptJob succeeds. pushTo consults it, and writeNBT and readNBT
 * persist it as a packed long.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.AEBaseBlockEntity;

import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.glodblock.github.extendedae.common.me.CraftingThread", remap = false)
abstract class HubExtendedAssemblerThreadMixin {
    @Shadow @Final protected AEBaseBlockEntity host;
    @Shadow private ItemStack myPattern;
    /**
     * Null means the thread pushes output normally; otherwise BlockPos.asLong packs it for
     * returnTo and for saving.
     */
    @Unique private BlockPos ae2lpt$source;
    @Inject(method = "acceptJob", at = @At("RETURN"))
    private void ae2lpt$bind(IPatternDetails pattern, KeyCounter[] inputHolder, Direction ejectionDirection, CallbackInfoReturnable<Boolean> cir) { if (cir.getReturnValueZ()) ae2lpt$source = HubCrafting.sender(); }

    @Inject(method = "pushTo", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$return(ItemStack stack, Direction side, CallbackInfoReturnable<ItemStack> cir) {
        // Redirects only while myPattern is empty, and the value from returnTo replaces pushTo's
        // own result.
        if (myPattern.isEmpty() && ae2lpt$source != null) cir.setReturnValue(HubCrafting.returnTo(host, ae2lpt$source.asLong(), stack));
    }

    @Inject(method = "writeNBT", at = @At("RETURN"))
    private void ae2lpt$write(ValueOutput output, CallbackInfo ci) { if (ae2lpt$source != null) output.putLong("ae2lpt_hub_return", ae2lpt$source.asLong()); }

    @Inject(method = "readNBT", at = @At("RETURN"))
    private void ae2lpt$read(ValueInput input, CallbackInfo ci) {
        // A missing key loads as null, so a thread saved without a bound source stays unbound.
        ae2lpt$source = input.getLong("ae2lpt_hub_return").map(BlockPos::of).orElse(null);
    }
}
