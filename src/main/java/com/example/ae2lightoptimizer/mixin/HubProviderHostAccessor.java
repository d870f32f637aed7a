package com.example.ae2lightoptimizer.mixin;

import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the host of an AE2 pattern provider logic. */
@Mixin(value = PatternProviderLogic.class, remap = false)
public interface HubProviderHostAccessor {
    /**
     * Reads the private host field; the string must match AE2's field name.
     */
    @Accessor("host")
    PatternProviderLogicHost ae2lpt$host();
}
