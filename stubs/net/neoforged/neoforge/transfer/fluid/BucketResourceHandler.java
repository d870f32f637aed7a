// Stand-in for NeoForge's bucket fluid handler: an empty bucket takes exactly one bucket of a fluid that has one, a full one gives it.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class BucketResourceHandler implements ResourceHandler<FluidResource> {
    private final ItemAccess access;

    public BucketResourceHandler(ItemAccess access) {
        this.access = access;
    }

    private FluidResource content() {
        return access.getResource().getItem() instanceof BucketItem bucket ? FluidResource.of(bucket.getFluid()) : FluidResource.EMPTY;
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public FluidResource getResource(int index) {
        return content();
    }

    @Override
    public long getAmountAsLong(int index) {
        return content().isEmpty() ? 0 : FluidType.BUCKET_VOLUME;
    }

    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (!content().isEmpty() || resource.isEmpty() || amount < FluidType.BUCKET_VOLUME) return 0;
        var filled = resource.getFluid().getBucket();
        if (filled == Items.AIR) return 0;
        return access.exchange(ItemResource.of(filled), 1, transaction) == 1 ? FluidType.BUCKET_VOLUME : 0;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (content().isEmpty() || !content().equals(resource) || amount < FluidType.BUCKET_VOLUME) return 0;
        return access.exchange(ItemResource.of(Items.BUCKET), 1, transaction) == 1 ? FluidType.BUCKET_VOLUME : 0;
    }
}
