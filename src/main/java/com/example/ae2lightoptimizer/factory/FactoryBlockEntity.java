/*
 * A factory block entity whose role comes from the block's Kind. On the server it takes a random
 * id on first load, registers with FactoryServer and, except for cables, with
 * UniqueNetworkServices, and leaves both on removal or chunk unload. A provider carries a second
 * managed node, created in onReady and exposed only on its front, while its main node is kept off
 * that side, so the two grids meet only through the provider. Terminals latch a clock bit on each
 * factory tick that powers() reports for their own position.
 */
package com.example.ae2lightoptimizer.factory;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.orientation.BlockOrientation;
import appeng.api.orientation.RelativeSide;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.example.ae2lightoptimizer.block.ModBlockEntities;

import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A factory block on the ME grid. Terminals and cables are on the factory grid with their main
 * node; a provider's main node is on the ME grid, and a second node on its front reaches the
 * factory grid.
 */
public final class FactoryBlockEntity extends AENetworkedBlockEntity {
    /**
     * Null for every kind but provider; when set, it is the only node on the front side.
     */
    private final IManagedGridNode factoryNode;
    private String factoryId = "";
    private boolean clocked;

    public FactoryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FACTORY.get(), pos, state);
        // The listener overrides nothing and so uses IGridNodeListener's defaults; the front is
        // read once here, at construction.
        factoryNode = isProvider() ? GridHelper.createManagedNode(this, new IGridNodeListener<FactoryBlockEntity>() {
        }).setInWorldNode(true).setExposedOnSides(Set.of(getFront())) : null;
    }

    public FactoryBlock.Kind kind() {
        return ((FactoryBlock) getBlockState().getBlock()).kind();
    }

    public boolean isProvider() {
        return kind() == FactoryBlock.Kind.PROVIDER;
    }

    /** The factory's own grid, or null while it has none. */
    public IGrid factoryGrid() {
        return factoryNode != null ? factoryNode.getGrid() : getMainNode().getGrid();
    }

    /** The factory grid is not a main network: no provider's main node is on it. */
    public boolean isolated() {
        // Returns false while there is no grid. Otherwise any provider whose main node sits on the
        // grid marks it as an ME network, not an isolated factory grid.
        var grid = factoryGrid();
        if (grid == null) return false;
        for (IGridNode node : grid.getNodes()) {
            if (node.getOwner() instanceof FactoryBlockEntity host && host.isProvider()
                    && host.getMainNode().getNode() == node) return false;
        }
        return true;
    }

    /** A saved name; a host gets a new one when first loaded. */
    public String factoryId() {
        return factoryId;
    }

    /** A terminal counts as powered at its own position while its clock is high. */
    public boolean powers(BlockPos pos) {
        return clocked && pos.equals(getBlockPos());
    }

    /** Latches a terminal's clock once per factory tick. */
    public void tickFactory() {
        // Non-terminals are always unclocked; a terminal's bit keeps what FactoryServer.signal
        // answered until the next tick.
        clocked = kind() == FactoryBlock.Kind.TERMINAL && FactoryServer.signal(this);
    }

    /** A provider's main node takes every side but its front, where the factory node is. */
    @Override
    public Set<Direction> getGridConnectableSides(BlockOrientation orientation) {
        Set<Direction> sides = EnumSet.allOf(Direction.class);
        if (isProvider()) sides.remove(orientation.getSide(RelativeSide.FRONT));
        return sides;
    }

    @Override
    public IGridNode getGridNode(Direction dir) {
        if (factoryNode != null && dir == getFront()) return factoryNode.getNode();
        return super.getGridNode(dir);
    }

    @Override
    public void onLoad() {
        if (level != null && !level.isClientSide()) {
            // The id is set once and marked for saving, so later loads read it from the tag.
            if (factoryId.isEmpty()) {
                factoryId = UUID.randomUUID().toString();
                saveChanges();
            }
            FactoryServer.add(this);
            // Cables carry the grid of their factory and are not a service of their own.
            if (kind() != FactoryBlock.Kind.CABLE)
                UniqueNetworkServices.add(this, getMainNode(), UniqueNetworkServices.Kind.FACTORY, isProvider());
        }
        super.onLoad();
    }

    @Override
    public void onReady() {
        super.onReady();
        // The factory node is created after super.onReady, once the level and position are known.
        if (factoryNode != null) factoryNode.create(level, getBlockPos());
    }

    @Override
    public void setRemoved() {
        leave();
        super.setRemoved();
    }

    @Override
    public void onChunkUnloaded() {
        leave();
        super.onChunkUnloaded();
    }

    /**
     * Shared by removal and chunk unload so both detach the entity from the two registries and
     * destroy the provider's extra node.
     */
    private void leave() {
        FactoryServer.remove(this);
        UniqueNetworkServices.remove(this);
        if (factoryNode != null) factoryNode.destroy();
    }

    @Override
    public void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putString("FactoryId", factoryId);
    }

    @Override
    public void loadTag(ValueInput tag) {
        super.loadTag(tag);
        // A missing key yields "", which makes onLoad assign a new id.
        factoryId = tag.getStringOr("FactoryId", "");
    }
}
