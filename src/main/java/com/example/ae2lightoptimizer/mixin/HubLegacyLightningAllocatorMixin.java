/*
 * For a grid that HubNetwork gives a source, makes a helper's getAllControllerNodes return an
 * empty list when it is called from construction of AE2's PathingCalculation. All other callers,
 * and grids without a hub source, get the original list.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.moakiee.ae2lt.grid.OverloadedChannelOwnerHelper", remap = false)
abstract class HubLegacyLightningAllocatorMixin {
    // Hide controller nodes only while AE2's pathing calculation is being constructed
    @Inject(method = "getAllControllerNodes(Lappeng/api/networking/IGrid;)Ljava/util/List;", at = @At("HEAD"), cancellable = true, require = 0)
    private static void hub$singleLegacyAllocator(IGrid grid, CallbackInfoReturnable<List<IGridNode>> cir) {
        // The source check runs first, so non-hub grids skip the stack walk. Only the 12 innermost
        // frames are searched, so a constructor further up the stack is not matched and the
        // original method runs.
        if (HubNetwork.source(grid) != null && StackWalker.getInstance().walk(frames -> frames
                .limit(12).anyMatch(frame -> frame.getClassName().equals("appeng.me.pathfinding.PathingCalculation")
                        && frame.getMethodName().equals("<init>")))) cir.setReturnValue(List.of());
    }
}
