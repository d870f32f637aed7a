package com.example.ae2lightoptimizer.mixin;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.util.inv.AppEngInternalInventory;

import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MolecularAssemblerBlockEntity.class, remap = false)
abstract class HubAssemblerReturnMixin {

    @Shadow @Final
    private AppEngInternalInventory patternInv;

    /** Binds the return position only once the push has actually happened; a refused push
     *  leaves the previous binding intact. */
    @Inject(method = "pushPattern", at = @At("RETURN"))
    private void ae2lpt$bind(IPatternDetails pattern, KeyCounter[] counters, Direction side,
                             CallbackInfoReturnable<Boolean> ci) {
        // A refused push returns false and must leave the earlier binding untouched.
        if (!ci.getReturnValueZ()) return;
        MolecularAssemblerBlockEntity self = (MolecularAssemblerBlockEntity) (Object) this;
        // A push without a hub sender clears any earlier binding, so output never goes to a stale
        // position.
        BlockPos src = HubCrafting.sender();
        if (src == null) self.getPersistentData().remove("ae2lpt_hub_return");
        else self.getPersistentData().putLong("ae2lpt_hub_return", src.asLong());
        // Marks the block entity changed so the new binding is saved.
        self.setChanged();
    }

    /**
     * Once the pattern inventory is empty and a return binding exists, the output goes back
     * to the bound sender instead of AE's own direction selection.
     */
    @Inject(method = "pushTo", at = @At("HEAD"), cancellable = true)
    private void ae2lpt$return(ItemStack stack, Direction side,
                               CallbackInfoReturnable<ItemStack> ci) {
        MolecularAssemblerBlockEntity self = (MolecularAssemblerBlockEntity) (Object) this;
        CompoundTag data = self.getPersistentData();
        // Output is redirected only once no pattern remains. The 0L default is never used because
        // the key is checked first.
        if (patternInv.isEmpty() && data.contains("ae2lpt_hub_return")) {
            ci.setReturnValue(HubCrafting.returnTo(self,
                    data.getLongOr("ae2lpt_hub_return", 0L), stack));
        }
    }
}
