/*
 * Extends the AE2 pattern access terminal menu for CraftingRipperBlockEntity inventories whose
 * pattern slot count can change. At the start of each broadcastChanges, a full update is sent if
 * any tracker reports a server and client size mismatch. Every packet that sendFullUpdate and
 * sendIncrementalUpdate would send is intercepted: pattern packets for a ripper inventory go
 * through RipperPatternAccessPacket, and all others go through the native send.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.IGrid;
import appeng.core.network.ClientboundPacket;
import appeng.core.network.clientbound.PatternAccessTerminalPacket;
import appeng.menu.implementations.PatternAccessTermMenu;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.menu.RipperPatternAccessPacket;
import com.example.ae2lightoptimizer.menu.RipperPatternTracker;

import java.util.Map;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PatternAccessTermMenu.class, remap = false)
public abstract class RipperPatternAccessMixin {
    /**
     * Maps each tracked container to its tracker; the values are matched as RipperPatternTracker
     * through the interface the tracker class is given.
     */
    @Shadow @Final private Map<?, ?> diList;
    @Invoker("getGrid") public abstract IGrid ae2lf$currentGrid();
    @Invoker("sendFullUpdate") public abstract void ae2lf$sendFullUpdate(IGrid grid);

    @Inject(method = "broadcastChanges", at = @At("HEAD"))
    private void ae2lf$refreshGrowingInventories(CallbackInfo ci) {
        if (diList.values().stream().anyMatch(value ->
            value instanceof RipperPatternTracker tracker && tracker.ae2lf$patternSizeChanged()))
            ae2lf$sendFullUpdate(ae2lf$currentGrid());
    }

    // Ripper inventories go through the mod's own packet; everything else uses the native path
    @Redirect(method = {"sendFullUpdate", "sendIncrementalUpdate"}, at = @At(
        value = "INVOKE",
        target = "Lappeng/menu/implementations/PatternAccessTermMenu;sendPacketToClient(Lappeng/core/network/ClientboundPacket;)V"))
    private void ae2lf$sendPatternChunks(PatternAccessTermMenu menu, ClientboundPacket packet) {
        // A pattern packet is matched to a ripper by comparing its inventoryId with the tracker's
        // serverId; the cast to ServerPlayer assumes the menu runs on the server side.
        if (packet instanceof PatternAccessTerminalPacket patterns
                && diList.entrySet().stream().anyMatch(entry -> entry.getKey() instanceof CraftingRipperBlockEntity
                && entry.getValue() instanceof RipperPatternTracker tracker
                && tracker.ae2lf$inventoryId() == patterns.inventoryId()))
            RipperPatternAccessPacket.send((ServerPlayer) menu.getPlayer(), patterns);
        else ((AEBaseMenuPacketInvoker) menu).ae2lf$sendNative(packet);
    }
}
