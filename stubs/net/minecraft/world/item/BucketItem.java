// Stand-in for Minecraft's BucketItem: an item holding one bucket of a fluid (or none).
package net.minecraft.world.item;

import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    private final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    /** NeoForge's accessor for the bucket's fluid. */
    public Fluid getFluid() {
        return content;
    }
}
