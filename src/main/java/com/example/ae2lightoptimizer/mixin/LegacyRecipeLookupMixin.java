/*
 * Retries a failed recipe lookup under the ae2lpt namespace when the requested key uses the
 * ae2lightoptimizer namespace, keeping the same path.
 */
package com.example.ae2lightoptimizer.mixin;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Accepts the legacy ae2lightoptimizer recipe key while real recipes use ae2lpt. */
@Mixin(RecipeMap.class)
abstract class LegacyRecipeLookupMixin {
    @Shadow
    public abstract RecipeHolder<?> byKey(ResourceKey<Recipe<?>> id);

    @Inject(method = "byKey", at = @At("RETURN"), cancellable = true)
    private void lookup(ResourceKey<Recipe<?>> id, CallbackInfoReturnable<RecipeHolder<?>> result) {
        // Only misses are redirected; a recipe actually registered under the old key is returned
        // as found.
        if (id != null && "ae2lightoptimizer".equals(id.identifier().getNamespace())
                && result.getReturnValue() == null) {
            var replacement = Identifier.fromNamespaceAndPath("ae2lpt", id.identifier().getPath());
            // The shadowed byKey is this same method, so the retry passes through the hook again
            // but stops at the namespace check. For example, ae2lightoptimizer:foo becomes a
            // lookup of ae2lpt:foo, and a miss there stays null.
            result.setReturnValue(byKey(ResourceKey.create(Registries.RECIPE, replacement)));
        }
    }
}
