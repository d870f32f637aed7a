/*
 * Networked AE2 block entity that joins the one-per-network service registry on the server as it
 * loads and leaves it when removed.
 */
package com.example.ae2lightoptimizer.block;

import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.example.ae2lightoptimizer.factory.UniqueNetworkServices;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * While its node is on a grid, that grid's channel capacities double (OptimizerChannelPathingMixin
 * tracks it). Only one interface per network stays connected, chosen by UniqueNetworkServices.
 */
public final class SupercomputingCraftingOptimizerInterfaceBlockEntity extends AENetworkedBlockEntity {
    public SupercomputingCraftingOptimizerInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        // Clients never register; only the server decides which interface of a network stays
        // connected.
        if (level != null && !level.isClientSide()) {
            // Registered before the node is made, so it starts unconnected until it wins its network.
            UniqueNetworkServices.add(this, getMainNode(), UniqueNetworkServices.Kind.OPTIMIZER, false);
        }
        super.onLoad();
    }

    @Override
    public void setRemoved() {
        // Unregistered before super so the registry never keeps an entity that has gone.
        UniqueNetworkServices.remove(this);
        super.setRemoved();
    }
}
