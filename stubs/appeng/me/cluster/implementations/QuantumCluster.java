// Stand-in for AE2's QuantumCluster: the bridge blocks of one quantum link and its centre.
package appeng.me.cluster.implementations;

import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.me.cluster.IAECluster;

import net.minecraft.core.BlockPos;

public class QuantumCluster implements IAECluster {
    private final BlockPos min;
    private final BlockPos max;
    private QuantumBridgeBlockEntity center;
    private boolean destroyed;
    private boolean updateStatus = true;

    public QuantumCluster(BlockPos min, BlockPos max) {
        this.min = min;
        this.max = max;
    }

    public QuantumBridgeBlockEntity getCenter() {
        return center;
    }

    protected void setCenter(QuantumBridgeBlockEntity center) {
        this.center = center;
    }

    @Override
    public void updateStatus(boolean updateGrid) {
    }

    /**
     * Only the centre is returned here, while AE2 iterates the ring blocks as well as the centre.
     */
    @Override
    public java.util.Iterator<QuantumBridgeBlockEntity> getBlockEntities() {
        return center == null ? java.util.Collections.emptyIterator() : java.util.List.of(center).iterator();
    }

    /** Whether destroying the cluster writes the members' unformed state back to the world. */
    public void setUpdateStatus(boolean updateStatus) {
        this.updateStatus = updateStatus;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        if (center != null && center.getCluster() == this) center.updateStatus(null, (byte) -1, updateStatus);
    }
}
