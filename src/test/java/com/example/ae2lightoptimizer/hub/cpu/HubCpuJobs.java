package com.example.ae2lightoptimizer.hub.cpu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.stacks.AEItemKey;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.ae2lightoptimizer.hub.HubSharedPartArbitration;
import com.example.ae2lightoptimizer.hub.HubSharedPartArbitration.CpuClaimant;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.quantum.HubNativeQuantum;
import com.example.ae2lightoptimizer.hub.Weave;
import com.example.host.ExampleHost;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.util.ProblemReporter;
import java.util.WeakHashMap;
import java.util.Set;
import java.util.Collections;
import java.lang.reflect.Field;
import appeng.me.cluster.implementations.QuantumCluster;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The jobs HubCpuTest runs; kept apart so that JUnit's look at the test class loads no woven host class. */
public class HubCpuJobs {
    // What HubCpuClusterInvoker, HubCpuMemberMixin and HubNativeQuantumClusterMixin add, woven by HubCpuTest.
    private static final Set<Object> held = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Both sets have weak keys, so an entry drops out once its cluster or unit is collected, and
     * the sets never keep a world object alive.
     */
    private static final Set<Object> lone = Collections.newSetFromMap(new WeakHashMap<>());

    // HubCpuClusterInvoker
    public static void ae2lpt$addHubMember(CraftingCPUCluster self, CraftingBlockEntity member) {
        // Forwards to the cluster's own addBlockEntity; the parameter type is passed so the right
        // method is chosen.
        Weave.call(self, CraftingCPUCluster.class, "addBlockEntity", CraftingBlockEntity.class, member);
    }

    public static void ae2lpt$finishHubCpu(CraftingCPUCluster self) {
        // Calls the cluster's own done method with no argument.
        Weave.call(self, CraftingCPUCluster.class, "done", null, null);
    }

    // HubCpuMemberMixin's duck methods
    public static void ae2lpt$checkpointHubCpu(CraftingBlockEntity self, CraftingCPUCluster cluster, ServerLevel level) {
        // The cluster is written to a tag and set as the unit's previous state, so a cluster
        // formed over the unit later can load it. The chunk-reload test expects the five buckets
        // to come back this way. The unit is marked in held and saveChanges is called on it.
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        cluster.writeToNBT(output);
        self.setPreviousState(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
        held.add(self);
        self.saveChanges();
    }

    public static void ae2lpt$detachHubCpu(CraftingBlockEntity self, CraftingCPUCluster expected) {
        // Clears the unit's cluster field only while it still points at the expected cluster, so a
        // unit already in another cluster keeps it. A reflective access failure becomes an
        // unchecked exception.
        Field f = Weave.field(CraftingBlockEntity.class, "cluster");
        try {
            if (f.get(self) == expected) f.set(self, null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void ae2lpt$clearHubCheckpoint(CraftingBlockEntity self) {
        held.remove(self);
    }

    public static boolean ae2lpt$holdsHubCheckpoint(CraftingBlockEntity self) {
        return held.contains(self);
    }

    // HubNativeQuantumClusterMixin's duck methods
    public static boolean ae2lpt$isLoneHubQuantumCluster(QuantumCluster self) {
        return lone.contains(self);
    }

    public static void ae2lpt$bindLoneQuantumCenter(QuantumCluster self, QuantumBridgeBlockEntity center) {
        // The cluster is marked lone before setCenter runs.
        lone.add(self);
        Weave.call(self, QuantumCluster.class, "setCenter", QuantumBridgeBlockEntity.class, center);
    }

    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);
    /**
     * buildCpuHub puts the 1k storage and the accelerator at these two positions.
     */
    private final BlockPos storagePos = anchor.offset(1, 1, 1), threadPos = anchor.offset(2, 1, 1);

    void stop() {
        host.stop();
    }

    private CraftingBlockEntity unit(BlockPos pos) {
        return (CraftingBlockEntity) level.getBlockEntity(pos);
    }

    private void buildCpuHub() {
        BlockState storage = AEBlocks.CRAFTING_STORAGE_1K.block().defaultBlockState();
        BlockState thread = AEBlocks.CRAFTING_ACCELERATOR.block().defaultBlockState();
        // Storage goes at (1,1,1) and the accelerator at (2,1,1); every other position comes from
        // HubCubes.placeholdersWith(storage).
        HubCubes.build(level, anchor, 5, rel -> rel.equals(new BlockPos(1, 1, 1)) ? storage
                : rel.equals(new BlockPos(2, 1, 1)) ? thread : HubCubes.placeholdersWith(storage).apply(rel));
        host.tick(25);
    }

    /** The hub merges its units into one CPU, keeps what it holds over a chunk unload, and hands it back to AE2 when it breaks. */
    void hubMergesItsCpuUnitsIntoOneCluster() {
        buildCpuHub();
        CraftingCPUCluster cpu = unit(storagePos).getCluster();
        assertNotNull(cpu);
        assertSame(cpu, unit(threadPos).getCluster());
        // 1024 bytes from the one 1k storage and one co-processor from the accelerator show that
        // both units were merged into one CPU.
        assertEquals(1024, cpu.getAvailableStorage());
        assertEquals(1, cpu.getCoProcessors());
        assertTrue(HubCpu.owns(unit(storagePos)));
        assertTrue(HubCpu.clusterConnected(cpu));
        // AE2's CPU list for the grid gets the hub's core (HubCpuDiscoveryMixin).
        assertTrue(HubCpu.discover(unit(storagePos).getGridNode().getGrid(), java.util.Set.of()).contains(unit(storagePos)));
        // Five buckets are a marker to find again after the chunk reloads.
        cpu.craftingLogic.getInventory().list.add(AEItemKey.of(Items.BUCKET), 5);

        // Chunk (0,0) holds the whole hub, since x and z run 0..4 from the anchor, so unloading it
        // leaves no block entity at the storage position.
        level.unloadChunk(0, 0);
        assertNull(unit(storagePos));
        level.loadChunk(0, 0);
        host.tick(25);
        CraftingCPUCluster again = unit(storagePos).getCluster();
        // A new cluster object is formed after the reload, yet it still holds the five buckets.
        assertNotSame(cpu, again);
        assertSame(again, unit(threadPos).getCluster());
        assertEquals(5, again.craftingLogic.getInventory().list.get(AEItemKey.of(Items.BUCKET)));

        // Breaking the shell hands the units back to AE2: the storage unit forms its own cluster
        // of 1024 bytes and the hub no longer owns it.
        level.destroyBlock(anchor.offset(2, 2, 0), false);
        CraftingCPUCluster own = unit(storagePos).getCluster();
        assertNotNull(own);
        assertNotSame(again, own);
        assertFalse(HubCpu.owns(unit(storagePos)));
        assertEquals(1024, own.getAvailableStorage());
    }

    /** An external engine that wins arbitration leases every CPU unit; a losing one gets an empty lease. */
    void externalOwnersLeaseTheHubCpuByArbitration() {
        // Candidates are registered before the hub is built. quantum has priority 1 and other has
        // priority 5.
        HubCpu.registerExternalCandidate(candidate("quantum", 1));
        HubCpu.registerExternalCandidate(candidate("other", 5));
        buildCpuHub();
        HubStructure hub = HubStructures.find(level, anchor);

        // The predicate accepts every unit, so the lease covers both units in the order given.
        HubCpu.ExternalLease lease = HubCpu.tryExternal(level, hub, "quantum", be -> true);
        assertEquals(List.of(unit(storagePos), unit(threadPos)), lease.members());
        // Leased units leave their native cluster, and five more ticks do not re-form it.
        assertNull(unit(storagePos).getCluster());
        assertEquals("quantum", HubCpu.externalOwner(hub));
        assertEquals("quantum", HubCpu.memberOwner(unit(threadPos)));
        // other loses arbitration to quantum and gets an empty lease.
        assertEquals(List.of(), HubCpu.tryExternal(level, hub, "other", be -> true).members());
        host.tick(5);
        assertNull(unit(storagePos).getCluster());

        // Releasing the lease clears the member owner, and the storage unit gets a native cluster
        // again.
        HubCpu.releaseExternal(level, hub, "quantum", false);
        assertNull(HubCpu.memberOwner(unit(threadPos)));
        assertNotNull(unit(storagePos).getCluster());
    }

    private static HubCpu.ExternalCandidate candidate(String owner, int priority) {
        // Every candidate assesses as eligible(false); only the owner and priority differ between
        // them.
        return new HubCpu.ExternalCandidate() {
            public String owner() {
                return owner;
            }

            public int priority() {
                return priority;
            }

            public HubSharedPartArbitration.CpuEligibility assess(ServerLevel level, HubStructure hub) {
                return HubSharedPartArbitration.CpuEligibility.eligible(false);
            }
        };
    }

    /** A lone link chamber gets a one-block quantum cluster, released when a ring comes next to it. */
    void loneQuantumChamberFormsItsOwnCluster() {
        BlockPos link = anchor.offset(2, 2, 2);
        // The link chamber sits at the cube's centre, with placeholders everywhere else; the
        // bridge becomes its own cluster's centre.
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(AEBlocks.QUANTUM_LINK.block().defaultBlockState(), new BlockPos(2, 2, 2)));
        host.tick(25);
        QuantumBridgeBlockEntity bridge = (QuantumBridgeBlockEntity) level.getBlockEntity(link);
        assertTrue(HubNativeQuantum.isLoneCluster(bridge.getCluster()));
        assertSame(bridge, bridge.getCluster().getCenter());

        // A ring placed above the chamber ends the lone cluster within five ticks.
        level.setBlockAndUpdate(link.above(), AEBlocks.QUANTUM_RING.block().defaultBlockState());
        host.tick(5);
        assertNull(bridge.getCluster());
    }

    void leaseOwnerFollowsTheArbitrationRules() {
        // Claimant a has false and 5, b has true and 9, c has true and 1.
        CpuClaimant a = new CpuClaimant("a", false, 5), b = new CpuClaimant("b", true, 9), c = new CpuClaimant("c", true, 1);
        // No claimants gives no owner, even when a current owner is named.
        assertNull(HubSharedPartArbitration.resolveCpuLeaseOwner("a", List.of()));
        // An unknown current owner is replaced by the only claimant.
        assertEquals("b", HubSharedPartArbitration.resolveCpuLeaseOwner("x", List.of(b)));
        // The current owner a keeps the lease while it is among the claimants.
        assertEquals("a", HubSharedPartArbitration.resolveCpuLeaseOwner("a", List.of(a, b, c)));
        // With no current owner, b wins over a although a has the lower value, because b's flag is
        // true.
        assertEquals("b", HubSharedPartArbitration.resolveCpuLeaseOwner(null, List.of(a, b)));
        // Several pending claimants: the lowest priority value over all of them wins.
        assertEquals("c", HubSharedPartArbitration.resolveCpuLeaseOwner(null, List.of(a, b, c)));
        // Two false claimants with equal priority 5 resolve to a, not to the first one in the
        // list.
        assertEquals("a", HubSharedPartArbitration.resolveCpuLeaseOwner(null, List.of(new CpuClaimant("b", false, 5), a)));
    }

    void onlyUnitsOnAE2sOwnPathCountAsVanillaCpus() {
        // Only the plain AE2 unit class passes. A subclass that overrides isFormed, an unrelated
        // block entity and null are all rejected.
        assertTrue(HubCpu.isVanillaPathCpuClass(CraftingBlockEntity.class));
        assertFalse(HubCpu.isVanillaPathCpuClass(OwnGeometry.class));
        assertFalse(HubCpu.isVanillaPathCpuClass(LoopTickerBlockEntity.class));
        assertFalse(HubCpu.isVanillaPathCpuClass(null));
    }


    /**
     * Used only as a class in the check above; it is never placed. Its isFormed always returns
     * true.
     */
    static class OwnGeometry extends CraftingBlockEntity {
        OwnGeometry(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        @Override
        public boolean isFormed() {
            return true;
        }
    }
}
