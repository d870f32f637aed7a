// Stand-in for NeoForge's ItemCapability: here only the fluid handler NeoForge gives vanilla buckets.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.BucketItem;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.BucketResourceHandler;

public final class ItemCapability<T, C> {
    @SuppressWarnings("unchecked")
    public T getCapability(ItemAccess access, C context) {
        // Answers only Fluid.ITEM on buckets; NeoForge asks registered providers.
        boolean bucket = this == (Object) Capabilities.Fluid.ITEM && access.getResource().getItem() instanceof BucketItem;
        return bucket ? (T) new BucketResourceHandler(access) : null;
    }
}
