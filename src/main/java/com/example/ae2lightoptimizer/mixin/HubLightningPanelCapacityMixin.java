/*
 * Overrides getGridMaxChannels in two classes with HubNetwork.wirelessPanelMaximum(grid) whenever
 * that value is non-null. The hook sits before the first getPathingService call and captures the
 * first IGrid local, so it sees the grid before the pathing service is queried. A null maximum
 * lets the original computation continue, and require = 0 tolerates a target without that call.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGrid;

import com.example.ae2lightoptimizer.hub.network.HubNetwork;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = {"com.moakiee.ae2lt.blockentity.WirelessOverloadedControllerBlockEntity",
        "com.moakiee.ae2lt.grid.FrequencyBindingHelper"}, remap = false)
abstract class HubLightningPanelCapacityMixin {
    @Inject(
            method = "getGridMaxChannels()I",
            at = @At(value = "INVOKE", target = "Lappeng/api/networking/IGrid;getPathingService()Lappeng/api/networking/pathing/IPathingService;", ordinal = 0),
            cancellable = true, require = 0)
    private void hub$displayActivePool(CallbackInfoReturnable<Integer> cir, @Local(ordinal = 0) IGrid grid) {
        Integer maximum = HubNetwork.wirelessPanelMaximum(grid);
        if (maximum != null) cir.setReturnValue(maximum);
    }
}
