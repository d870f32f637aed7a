/*
 * Mixin accessor interface over AE2's condenser block entity: casting a condenser to it gives
 * direct read access to its storageSlot inventory field and lets callers invoke its setStoredPower
 * method with a new power value.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.blockentity.misc.CondenserBlockEntity;
import appeng.util.inv.AppEngInternalInventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(value = CondenserBlockEntity.class, remap = false)
public interface CondenserStorageSlotAccessor {
    @Accessor("storageSlot")
    AppEngInternalInventory ae2lf$storageSlot();

    @Invoker("setStoredPower")
    void ae2lf$setStoredPower(double newPower);
}
