// Stand-in for AE2's IAECluster: a formed multiblock.
package appeng.me.cluster;

public interface IAECluster {
    boolean isDestroyed();

    void destroy();

    void updateStatus(boolean updateGrid);

    java.util.Iterator<?> getBlockEntities();
}
