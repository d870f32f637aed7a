/*
 * Gives each quantum link block inside a hub structure its own one-block QuantumCluster, centred
 * on that block, and removes it when the conditions stop holding. formed records the quantum link
 * positions of a structure. tick then checks each recorded position: it tears down a cluster it
 * built once the bridge leaves the structure's grid, loses that cluster or gets a ring neighbour,
 * and builds a new one when every condition holds. removed destroys all clusters kept for the
 * structure. Both maps are keyed by structure identity, so the same HubStructure instance must
 * reach formed, tick and removed.
 */
package com.example.ae2lightoptimizer.hub.quantum;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.cluster.MBCalculator;
import appeng.me.cluster.implementations.QuantumCluster;

import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * 为结构中的量子链接仓建立以自身为中心的单机 {@link QuantumCluster}：
 * 仅当该仓四周没有量子环、且其节点与结构属于同一网络时才建立，条件失效即拆除。
 */
public final class HubNativeQuantum implements HubStructures.Listener {
    /** 单机簇建立时下发给量子链接仓的状态字节。 */
    private static final byte NATIVE_CENTER = 5;

    /** 每个结构中量子链接仓所在的位置 */
    private final Map<HubStructure, List<BlockPos>> candidates = new IdentityHashMap<>();
    /** 每个结构中由本类建立的单机簇，按量子链接仓位置索引 */
    private final Map<HubStructure, Map<BlockPos, QuantumCluster>> clusters = new IdentityHashMap<>();

    /**
     * One shared listener instance holds all candidate and cluster state for every structure.
     */
    public static void register() {
        HubStructures.listen(new HubNativeQuantum());
    }

    /** 该簇是否为本类建立的单机量子簇。 */
    public static boolean isLoneCluster(QuantumCluster cluster) {
        // Any cluster whose class does not implement HubNativeQuantumAttachment reports false
        // here.
        return cluster instanceof HubNativeQuantumAttachment attachment && attachment.ae2lpt$isLoneHubQuantumCluster();
    }

    @Override
    public void formed(ServerLevel level, HubStructure structure) {
        // Only structures with at least one quantum link get an entry, so tick returns at once for
        // the rest. The stored list is an immutable snapshot taken at formation time.
        var list = new ArrayList<BlockPos>();
        for (var member : structure.members()) {
            if (level.getBlockState(member).is(AEBlocks.QUANTUM_LINK.block())) {
                list.add(member);
            }
        }
        if (!list.isEmpty()) {
            candidates.put(structure, List.copyOf(list));
        }
    }

    /**
     * 六面相邻方块均已加载且都不是量子环时视为孤立。
     */
    public static boolean isolated(ServerLevel level, BlockPos member) {
        // An unloaded neighbour counts as not isolated, so a ring that may sit in an unloaded
        // chunk never lets a lone cluster form.
        for (var dir : Direction.values()) {
            var adjacent = member.relative(dir);
            if (!level.hasChunkAt(adjacent) || level.getBlockState(adjacent).is(AEBlocks.QUANTUM_RING.block())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void tick(ServerLevel level, HubStructure structure) {
        var members = candidates.get(structure);
        if (members == null) {
            return;
        }
        // AE2 的多方块计算进行中时不改动簇
        if (MBCalculator.isModificationInProgress()) {
            return;
        }

        // The per-structure map is created lazily, on the first tick that gets past both guards.
        var own = clusters.computeIfAbsent(structure, ignored -> new HashMap<>());
        IGrid grid = HubNetwork.grid(level, structure);
        for (var member : members) {
            var previous = own.get(member);
            // bridge is null when the chunk is unloaded, the block entity is missing or removed,
            // or the block there is no longer a quantum link.
            var bridge = level.hasChunkAt(member)
                && level.getBlockEntity(member) instanceof QuantumBridgeBlockEntity qnb
                && !qnb.isRemoved()
                && qnb.getBlockState().is(AEBlocks.QUANTUM_LINK.block()) ? qnb : null;

            // 节点及其所属池的需求方都须接在结构所在的网络上
            IGridNode node = bridge == null ? null : bridge.getGridNode();
            HubNetwork.Pool memberPool = node == null ? null : HubNetwork.memberPool(node);
            // A null grid or pool never bonds. Both the node's grid and the pool demand's
            // grid must be exactly the structure's grid.
            boolean bonded = memberPool != null && grid != null && memberPool.demand() != null
                && node.getGrid() == grid && memberPool.demand().getGrid() == grid;

            // A kept cluster is dropped if it was destroyed elsewhere, if the bridge was replaced
            // or now points at another cluster, or if a ring or unloaded chunk appeared next to
            // it. Releasing with true writes the status change to the world.
            if (previous != null && (!bonded
                || previous.isDestroyed()
                || previous.getCenter() != bridge
                || bridge.getCluster() != previous
                || !isolated(level, member))) {
                own.remove(member);
                release(previous, true);
                previous = null;
            }

            // The check bridge.getCluster() == null means a cluster already on the bridge, such as
            // a ring-formed one, is never replaced.
            if (previous == null && bonded && bridge.getCluster() == null && isolated(level, member)) {
                // Both corners are the bridge's own position, so the cluster spans a single block.
                var lone = new QuantumCluster(member, member);
                ((HubNativeQuantumAttachment) lone).ae2lpt$bindLoneQuantumCenter(bridge);
                own.put(member, lone);
                bridge.updateStatus(lone, NATIVE_CENTER, true);
                lone.updateStatus(true);
            }
        }
    }

    @Override
    public void removed(ServerLevel level, HubStructure structure, boolean chunkUnloaded) {
        // Candidates are dropped even when no cluster was ever built for the structure.
        candidates.remove(structure);
        var owned = clusters.remove(structure);
        if (owned == null) {
            return;
        }

        for (var cluster : owned.values()) {
            // 区块卸载时不写回世界
            release(cluster, !chunkUnloaded);
        }
    }

    public static void release(QuantumCluster cluster, boolean updateWorld) {
        // Null clusters and clusters that are already destroyed are skipped, so releasing the same
        // cluster twice does nothing.
        if (cluster != null && !cluster.isDestroyed()) {
            cluster.setUpdateStatus(updateWorld);
            cluster.destroy();
        }
    }
}
