// Stand-in for AE2's CraftingBlockEntity: a crafting CPU unit that forms a cluster with the units next to it once on a grid.
package appeng.blockentity.crafting;

import appeng.block.crafting.AbstractCraftingUnitBlock;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCalculator;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class CraftingBlockEntity extends AENetworkedBlockEntity {
    private CraftingCPUCluster cluster;

    public CraftingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The unit's block; as in AE2, any other block at the unit's position fails the cast. */
    protected AbstractCraftingUnitBlock<?> getUnitBlock() {
        return (AbstractCraftingUnitBlock<?>) getBlockState().getBlock();
    }

    /** What the unit's type adds: storage bytes of a storage unit, threads of a co-processor. */
    public long getStorageBytes() {
        return getUnitBlock().type.getStorageBytes();
    }

    public int getAcceleratorThreads() {
        return getUnitBlock().type.getAcceleratorThreads();
    }

    @Override
    public Item getItemFromBlockEntity() {
        return getUnitBlock().type.getItemFromType();
    }

    public CraftingCPUCluster getCluster() {
        return cluster;
    }

    public void updateStatus(CraftingCPUCluster cluster) {
        this.cluster = cluster;
    }

    public boolean isFormed() {
        return cluster != null;
    }

    public boolean isActive() {
        return getMainNode().isActive();
    }

    @Override
    public void onReady() {
        super.onReady();
        getMainNode().setVisualRepresentation(getItemFromBlockEntity());
        if (level instanceof ServerLevel server) new CraftingCPUCalculator().calculateMultiblock(server, getBlockPos());
    }

    @Override
    public void setRemoved() {
        if (cluster != null) cluster.destroy();
        super.setRemoved();
    }

    /** The saved state of a core unit's cluster, kept to restore it; null when there is none. */
    public net.minecraft.world.level.storage.ValueInput getPreviousState() {
        return previousState;
    }

    private net.minecraft.world.level.storage.ValueInput previousState;

    public void setPreviousState(net.minecraft.world.level.storage.ValueInput previousState) {
        this.previousState = previousState;
    }

    private boolean coreBlock;

    public void setCoreBlock(boolean core) {
        this.coreBlock = core;
    }

    public boolean isCoreBlock() {
        return coreBlock;
    }

    /** Takes the unit's cluster apart as when the unit breaks. */
    public void breakCluster() {
        // Here this only destroys the cluster; AE2 first cancels the cluster's job and spills the
        // items the cluster holds.
        if (cluster != null) cluster.destroy();
    }

    /** Forms the unit's cluster again from the units around it. */
    public void updateMultiBlock(BlockPos changed) {
        // The changed position is ignored and the whole multiblock is recalculated from this
        // unit's own position, whereas AE2 passes the changed position to its calculator's
        // neighbour-update path.
        if (level instanceof ServerLevel server) new CraftingCPUCalculator().calculateMultiblock(server, getBlockPos());
    }
}
