/*
 * Lets positions that HubLighting reports act as full-strength sources in vanilla's block light
 * engine. Both hooks reach the level through HubLightReaderAccess.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.light.HubLighting;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.BlockLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockLightEngine.class)
abstract class HubNativeLightEmissionMixin {
    // Positions reported as hub light sources emit full brightness
    @ModifyExpressionValue(
            method = "getEmission",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/block/state/BlockState;getLightEmission(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)I"))
    private int ae2lpt$interiorSource(int emission, long node, BlockState state) {
        // 15 is the highest block light level; an emission already at 15 skips the
        // HubLighting.source lookup through the short-circuit. node is the packed block position.
        return emission < 15 && HubLighting.source(((HubLightReaderAccess) this).ae2lpt$chunkSource().getLevel(), node)
                ? 15 : emission;
    }

    @Inject(method = "propagateLightSources", at = @At("TAIL"))
    private void ae2lpt$seedNative(ChunkPos pos, CallbackInfo ci) {
        // After the engine has handled a chunk's own light sources, seedChunk receives the chunk
        // coordinates and checkBlock as a callback. Positions it rechecks then pass through
        // getEmission above.
        HubLighting.seedChunk(((HubLightReaderAccess) this).ae2lpt$chunkSource().getLevel(),
                pos.x(), pos.z(), ((BlockLightEngine) (Object) this)::checkBlock);
    }
}
