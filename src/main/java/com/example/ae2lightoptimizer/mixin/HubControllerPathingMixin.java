package com.example.ae2lightoptimizer.mixin;

import appeng.api.networking.events.GridControllerChange;
import appeng.api.networking.pathing.ControllerState;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.me.Grid;
import appeng.me.service.PathingService;

import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.util.Set;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the Hub decide the controller state of grids with Hub membership. */
@Mixin(value = PathingService.class, remap = false)
abstract class HubControllerPathingMixin {
    @Shadow @Final private Grid grid;
    @Shadow @Final private Set<ControllerBlockEntity> controllers;
    @Shadow private ControllerState controllerState;
    @Shadow private boolean recalculateControllerNextTick;
    @Shadow private boolean reboot;

    /**
     * Remembers whether the last update was hub-managed. A grid that has just left the hub then
     * still gets a recalculation on reboot.
     */
    @Unique private boolean hub$wasManaged;

    /** On a reboot of a grid that is or was managed, force the controller state to be
     *  recalculated. */
    @Inject(method = "onServerEndTick", at = @At("HEAD"))
    private void hub$validateTopology(CallbackInfo ci) {
        // Forces recalculation on reboot for grids that are managed now or were managed at the
        // last update.
        if (this.reboot && (this.hub$wasManaged || HubNetwork.source(this.grid) != null)) {
            this.recalculateControllerNextTick = true;
        }
    }

    /** Prevent native controller selection while a grid contains Hub membership. */
    @Inject(method = "updateControllerState", at = @At("HEAD"), cancellable = true)
    private void hub$oneMainController(CallbackInfo ci) {
        ControllerState managed = HubNetwork.controllerState(this.grid, this.controllers);
        this.hub$wasManaged = managed != null;
        if (managed == null) return;
        // Clears the pending flag so native selection is not retried next tick.
        this.recalculateControllerNextTick = false;
        // The change event is posted only when the state actually differs.
        if (this.controllerState != managed) {
            this.controllerState = managed;
            this.grid.postEvent(new GridControllerChange());
        }
        // Cancels the native controller selection whenever the hub supplies a state.
        ci.cancel();
    }
}
