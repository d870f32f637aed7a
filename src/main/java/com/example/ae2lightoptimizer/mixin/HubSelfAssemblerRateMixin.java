/*
 * Makes the meteorite pattern provider logic implement HubSelfAssembler, answering batch capacity
 * with its own per-round work limit.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.crafting.HubSelfAssembler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/** Exposes the meteorite provider's existing per-round work limit to the Hub. */
@Pseudo
@Mixin(targets = "io.github.lounode.ae2cs.common.me.logic.MeteoritePatternProviderLogic", remap = false)
abstract class HubSelfAssemblerRateMixin implements HubSelfAssembler {
    @Shadow
    private int maxWorksInRound;

    @Override
    public int ae2lpt$batchCapacity() {
        // The field is read on every call, so any change to the limit reaches the Hub directly.
        return maxWorksInRound;
    }
}
