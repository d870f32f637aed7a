// Stand-in for NeoForge's ItemCapability: providers per item; vanilla buckets get NeoForge's bucket fluid handler.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.BucketResourceHandler;

public final class ItemCapability<T, C> {
    final Map<Item, ICapabilityProvider<ItemAccess, C, T>> byItem = new HashMap<>();

    @SuppressWarnings("unchecked")
    public T getCapability(ItemAccess access, C context) {
        Item item = access.getResource().getItem();
        var provider = byItem.get(item);
        if (provider != null) return provider.getCapability(access, context);
        if (this == (Object) Capabilities.Fluid.ITEM && item instanceof BucketItem) return (T) new BucketResourceHandler(access);
        return null;
    }
}
