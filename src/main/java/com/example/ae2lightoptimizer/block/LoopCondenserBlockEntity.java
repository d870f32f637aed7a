/*
 * An AE2 condenser that owns a managed grid node and joins CondenserLoopService. The node is
 * created, and the entity registered, only on the server when the entity loads. Removal
 * unregisters it and destroys the node, and a chunk unload destroys the node too.
 */
package com.example.ae2lightoptimizer.block;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.blockentity.misc.CondenserBlockEntity;

import com.example.ae2lightoptimizer.integration.CondenserLoopService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An AE2 condenser with a grid node of its own. CondenserLoopService drives it each server tick
 * from the Loop Storage Cell in its storage slot.
 */
public class LoopCondenserBlockEntity extends CondenserBlockEntity implements IInWorldGridNodeHost {
    /**
     * The listener keeps every default callback. REQUIRE_CHANNEL makes the node need a channel,
     * and the in-world flag lets neighbours and cables connect to it.
     */
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, new IGridNodeListener<LoopCondenserBlockEntity>() {
            })
            .setFlags(GridFlags.REQUIRE_CHANNEL)
            .setInWorldNode(true);

    public LoopCondenserBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.LOOP_CONDENSER.get(), pos, state);
    }

    public IManagedGridNode mainNode() {
        return mainNode;
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        // The same node serves every side and the null side.
        return mainNode.getNode();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Clients never create a node or join the service. The node is created only once the level
        // is known.
        if (level != null && !level.isClientSide()) {
            mainNode.create(level, getBlockPos());
            CondenserLoopService.register(this);
        }
    }

    @Override
    public void setRemoved() {
        // Unregisters before teardown so the service stops driving this entity before its node is
        // destroyed.
        CondenserLoopService.unregister(this);
        super.setRemoved();
        mainNode.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        mainNode.destroy();
    }
}
