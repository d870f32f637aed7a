// Stand-in for Minecraft's Fluid: source or flowing, with its bucket item.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class Fluid {
    private final FluidState defaultState;

    public Fluid(boolean source) {
        this.defaultState = new FluidState(this, source);
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    /** The bucket that holds this fluid, or air. */
    public Item getBucket() {
        Item none = Items.AIR; // makes sure the vanilla items are registered
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BucketItem bucket && bucket.getFluid() == this) return item;
        }
        return none;
    }
}
