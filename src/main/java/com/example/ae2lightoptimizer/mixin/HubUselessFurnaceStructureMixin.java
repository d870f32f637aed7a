/*
 * Intercepts the Omniversal Alloy Furnace structure validation at its head and returns whatever
 * HubUselessFurnace supplies for the given core position and facing.
 */
package com.example.ae2lightoptimizer.mixin;

import com.example.ae2lightoptimizer.hub.addon.useless.HubUselessFurnace;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the Hub supply the structure validation result for a furnace core it
 * owns; otherwise the original validation runs.
 */
@Pseudo
@Mixin(targets = "com.sorrowmist.useless.content.blocks.multiblock.OmniversalAlloyFurnaceStructure", remap = false)
abstract class HubUselessFurnaceStructureMixin {
    @Inject(method = "validate", at = @At("HEAD"), cancellable = true, require = 0)
    private static void ae2lpt$validateInHub(LevelReader level, BlockPos corePos, Direction facing,
            CallbackInfoReturnable<Object> cir) {
        // A null answer means the Hub has no say for this core, so the original validation
        // continues; any non-null object becomes the result as is, which is why the return type is
        // declared as Object.
        Object validated = HubUselessFurnace.overrideValidate(level, corePos, facing);
        if (validated != null) cir.setReturnValue(validated);
    }
}
