/*
 * Gives each AE2 pathing service a record of which of its nodes are owned by
 * SupercomputingCraftingOptimizerInterfaceBlockEntity, kept current as nodes are added and
 * removed. That record backs ae2lf$hasOptimizer, which decides how ChannelCapacityPolicy adjusts
 * the ad-hoc channel limit read by calculateAdHocChannels.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.me.service.PathingService;

import com.example.ae2lightoptimizer.block.SupercomputingCraftingOptimizerInterfaceBlockEntity;
import com.example.ae2lightoptimizer.integration.OptimizerChannelCapacity;
import com.example.ae2lightoptimizer.network.ChannelCapacityPolicy;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PathingService.class, remap = false)
public abstract class OptimizerChannelPathingMixin implements OptimizerChannelCapacity {
    /**
     * Identity-backed, so membership is by node reference rather than equals; each pathing service
     * instance holds its own set.
     */
    @Unique private final Set<IGridNode> ae2lf$optimizers = Collections.newSetFromMap(new IdentityHashMap<>());

    @Override public boolean ae2lf$hasOptimizer() { return !ae2lf$optimizers.isEmpty(); }

    @Inject(method = "addNode", at = @At("HEAD"))
    private void ae2lf$attach(IGridNode node, CompoundTag savedData, CallbackInfo ci) {
        if (node.getOwner() instanceof SupercomputingCraftingOptimizerInterfaceBlockEntity) ae2lf$optimizers.add(node);
    }

    /**
     * Removal is unconditional, since removing a node that was never tracked leaves the set
     * unchanged.
     */
    @Inject(method = "removeNode", at = @At("HEAD"))
    private void ae2lf$detach(IGridNode node, CallbackInfo ci) {
        ae2lf$optimizers.remove(node);
    }

    /**
     * The ad-hoc channel count read from the channel mode is replaced by the policy's effective
     * value for this grid.
     */
    @Redirect(method = "calculateAdHocChannels", at = @At(
        value = "INVOKE",
        target = "Lappeng/api/networking/pathing/ChannelMode;getAdHocNetworkChannels()I"))
    private int ae2lf$adHocCapacity(ChannelMode mode) { return ChannelCapacityPolicy.effective(mode.getAdHocNetworkChannels(), ae2lf$hasOptimizer()); }
}
