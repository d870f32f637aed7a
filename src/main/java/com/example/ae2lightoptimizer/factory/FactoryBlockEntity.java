package com.example.ae2lightoptimizer.factory;

import appeng.api.networking.IGrid;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A factory block on the ME grid, with the factory grid of its own that omni connectors join. */
public abstract class FactoryBlockEntity extends AENetworkedBlockEntity {
    protected FactoryBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract FactoryBlock.Kind kind();

    public boolean isProvider() {
        return kind() == FactoryBlock.Kind.PROVIDER;
    }

    /** The factory's own grid, or null while it has none. */
    public abstract IGrid factoryGrid();
}
