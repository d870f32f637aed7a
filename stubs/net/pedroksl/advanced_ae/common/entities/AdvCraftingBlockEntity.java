// Stand-in for AdvancedAE's AdvCraftingBlockEntity: a quantum computer block; the core one saves its cluster's jobs.
package net.pedroksl.advanced_ae.common.entities;

import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.pedroksl.advanced_ae.common.blocks.AdvCraftingUnitBlock;
import net.pedroksl.advanced_ae.common.cluster.AdvCraftingCPUCluster;

public class AdvCraftingBlockEntity extends AENetworkedBlockEntity implements IActionHost {
    private AdvCraftingCPUCluster cluster;
    private boolean coreBlock;

    public AdvCraftingBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }

    public AdvCraftingUnitBlock getUnitBlock() {
        return (AdvCraftingUnitBlock) getBlockState().getBlock();
    }

    public AdvCraftingCPUCluster getCluster() {
        return cluster;
    }

    public void updateStatus(AdvCraftingCPUCluster cluster) {
        this.cluster = cluster;
    }

    public boolean isCoreBlock() {
        return coreBlock;
    }

    public void setCoreBlock(boolean coreBlock) {
        this.coreBlock = coreBlock;
    }

    @Override
    public IGridNode getActionableNode() {
        return getMainNode().getNode();
    }

    /** Native shape rules are not modelled: a neighbour change leaves the cluster as it is. */
    public void updateMultiBlock(BlockPos changed) {
    }

    public void breakCluster() {
        if (cluster != null) cluster.destroy();
    }

    /** As when the block is unloaded or broken: its cluster comes apart. */
    public void disconnect(boolean changed) {
        if (cluster != null) cluster.destroy();
    }

    public void saveAdditional(ValueOutput out) {
        out.putBoolean("core", coreBlock);
        if (coreBlock && cluster != null) cluster.writeToNBT(out);
    }

    public void loadTag(ValueInput in) {
        coreBlock = in.getBooleanOr("core", false);
    }
}
