// Stand-in for AE2's IAEMultiBlock: a block entity that is part of a cluster.
package appeng.me.cluster;

public interface IAEMultiBlock<C extends IAECluster> {
    C getCluster();
}
