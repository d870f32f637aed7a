// Stand-in for AE2's MBCalculator: the cluster being rebuilt while a multiblock calculation runs.
package appeng.me.cluster;

public abstract class MBCalculator<T extends IAEMultiBlock<C>, C extends IAECluster> {
    private static IAECluster modificationInProgress;
    protected final T target;

    protected MBCalculator(T target) {
        this.target = target;
    }

    /** Whether the block entity may be part of the target's cluster. */
    public abstract boolean isValidBlockEntity(net.minecraft.world.level.block.entity.BlockEntity be);

    public static boolean isModificationInProgress() {
        return modificationInProgress != null;
    }

    public static void setModificationInProgress(IAECluster cluster) {
        modificationInProgress = cluster;
    }
}
