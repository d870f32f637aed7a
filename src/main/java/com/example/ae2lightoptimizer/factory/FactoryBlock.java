/*
 * An AE2 entity block for the factory family, tagged with an immutable Kind that its block entity
 * reads back from the block state.
 */
package com.example.ae2lightoptimizer.factory;

import appeng.api.orientation.IOrientationStrategy;
import appeng.api.orientation.OrientationStrategies;
import appeng.block.AEBaseEntityBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** The blocks of a factory; an omni connector links wirelessly to a terminal or a provider. */
public final class FactoryBlock extends AEBaseEntityBlock<FactoryBlockEntity> {
    /**
     * A provider joins the ME network to the factory grid on its front, a terminal is where the
     * factory is clocked and edited, cables carry the factory grid.
     */
    public enum Kind { PROVIDER, TERMINAL, CABLE }

    private final Kind kind;

    public FactoryBlock(Kind kind, BlockBehaviour.Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public Kind kind() {
        return kind;
    }

    /** A provider's front is where its factory node is exposed. */
    @Override
    public IOrientationStrategy getOrientationStrategy() {
        // Every kind gets a facing orientation, though only a provider gives its front a meaning.
        return OrientationStrategies.facing();
    }
}
