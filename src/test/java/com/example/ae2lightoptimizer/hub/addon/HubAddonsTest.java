/*
 * Exercises each add-on adapter on a host that lists ExtendedAE, AdvancedAE, NeoECO and Useless as
 * loaded. Each test places add-on parts at chosen relative positions inside a hub cube of
 * placeholders, ticks so the hub and its clusters form, then checks clusters, ownership and the
 * answers given by HubAddons, HubQuantum, HubNeoEcoMultiblock or HubUselessFurnace. Most tests
 * then call breakGlass, which takes away one block of the hub shell so that the hub falls apart,
 * and check that the same answers flip. The quantum test puts the glass back to see the hub form
 * again with its saved job.
 */
package com.example.ae2lightoptimizer.hub.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.crafting.pattern.EncodedCraftingPattern;

import cn.dancingsnow.neoecoae.api.IECOTier;
import cn.dancingsnow.neoecoae.blocks.entity.ECODriveBlockEntity;
import cn.dancingsnow.neoecoae.blocks.entity.ECOLargeIntegratedWorkingStationBlockEntity;
import cn.dancingsnow.neoecoae.blocks.entity.ECOStorageSystemBlockEntity;
import cn.dancingsnow.neoecoae.multiblock.cluster.ECOStorageCluster;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.addon.eco.HubNeoEcoMultiblock;
import com.example.ae2lightoptimizer.hub.addon.useless.HubUselessFurnace;
import com.example.host.ExampleHost;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixBase;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixCrafter;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixPattern;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixSpeed;
import com.sorrowmist.useless.content.blockentities.multiblock.AlloyFurnaceHatchBlockEntity;
import com.sorrowmist.useless.content.blockentities.multiblock.MultiblockAlloyFurnaceCoreBlockEntity;
import com.sorrowmist.useless.content.blocks.multiblock.OmniversalAlloyFurnaceStructure;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.pedroksl.advanced_ae.common.blocks.AdvCraftingUnitBlock;
import net.pedroksl.advanced_ae.common.blocks.AdvCraftingUnitType;
import net.pedroksl.advanced_ae.common.cluster.AdvCraftingCPU;
import net.pedroksl.advanced_ae.common.cluster.AdvCraftingCPUCluster;
import net.pedroksl.advanced_ae.common.entities.AdvCraftingBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J30 with ExtendedAE, AdvancedAE, NeoECO and the Useless mod listed as loaded. */
class HubAddonsTest {
    /**
     * A fresh host per test instance, so each test starts from an empty level; stop() ends it
     * after the test.
     */
    private final ExampleHost host = ExampleHost.start("extendedae", "advanced_ae", "neoecoae", "useless");
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A placed block of another mod: its block entity is made by the given factory. */
    static BlockState part(BiFunction<BlockPos, BlockState, BlockEntity> make) {
        // A new local block class wraps the factory, so any other mod's block entity can be placed
        // without that mod's own block; the state uses default properties.
        class PartBlock extends Block implements EntityBlock {
            PartBlock() {
                super(BlockBehaviour.Properties.of());
            }

            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                // Called when the state is placed; whatever the factory returns is the block
                // entity that at() later reads back at that position.
                return make.apply(pos, state);
            }
        }
        return new PartBlock().defaultBlockState();
    }

    /**
     * Fills a size-wide cube at the anchor, using the placeholder wherever parts has no entry, and
     * then runs 25 ticks so that the hub and any add-on clusters have formed before the caller
     * asserts. Tests that must put data on a block entity before the first tick call
     * HubCubes.build themselves instead.
     */
    private void build(int size, Map<BlockPos, BlockState> parts) {
        HubCubes.build(level, anchor, size, rel -> parts.getOrDefault(rel, ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState()));
        host.tick(25);
    }

    /**
     * The cast is unchecked, so the type comes from the caller's variable. A wrong type fails with
     * ClassCastException at the caller, and an empty position gives null.
     */
    private <T> T at(int x, int y, int z) {
        @SuppressWarnings("unchecked")
        T be = (T) level.getBlockEntity(anchor.offset(x, y, z));
        return be;
    }

    private HubStructure hub() {
        return HubStructures.find(level, anchor);
    }

    private void breakGlass() {
        // Destroys the block at relative (2,2,0) without drops. The quantum test sets HUB_GLASS
        // back at the same spot to re-form the hub.
        level.destroyBlock(anchor.offset(2, 2, 0), false);
    }

    /** J30: matrix parts in a hub become one cluster; the hub's dispatch ranks it by its speed cores. */
    @Test
    void matrixPartsFormOneClusterRankedBySpeed() {
        // One pattern part, one crafter and two speed cores. One of the cores sits at (1,2,1),
        // above the pattern part, so the cluster spans more than one row.
        build(5, Map.of(new BlockPos(1, 1, 1), part(TileAssemblerMatrixPattern::new),
                new BlockPos(2, 1, 1), part(TileAssemblerMatrixCrafter::new),
                new BlockPos(3, 1, 1), part(TileAssemblerMatrixSpeed::new),
                new BlockPos(1, 2, 1), part(TileAssemblerMatrixSpeed::new)));
        TileAssemblerMatrixPattern pattern = at(1, 1, 1);
        TileAssemblerMatrixCrafter crafter = at(2, 1, 1);
        assertNotNull(pattern.getCluster());
        assertSame(pattern.getCluster(), crafter.getCluster());
        // The speed core at (1,2,1) joins the same cluster as the pattern and crafter parts.
        assertSame(pattern.getCluster(), this.<TileAssemblerMatrixBase>at(1, 2, 1).getCluster());
        assertTrue(HubAddons.owns(pattern));
        // Unpowered, the matrix is not offered.
        assertEquals(0, HubAddons.matrixSpeed(level, hub()));

        // Power is injected into the grid of the pattern part's node; until then matrixSpeed stays
        // 0.
        pattern.getMainNode().getGrid().getEnergyService().injectPower(1000, Actionable.MODULATE);
        // Two speed cores rank the matrix at 34, like an extended assembler with two speed cards, doubled.
        assertEquals(34, HubAddons.matrixSpeed(level, hub()));

        // The dispatch hands a crafting job to the matrix; with its one crafter busy it is offered no more.
        AECraftingPattern job = new AECraftingPattern(AEItemKey.of(new ItemStack(Items.TNT)),
                new EncodedCraftingPattern(List.of(), new ItemStack(Items.TNT)));
        // Before the push the pattern part still takes native patterns.
        assertTrue(HubAddons.acceptsNativePattern(pattern, job));
        // The inputs table is one empty KeyCounter; true means the matrix took the job.
        assertTrue(HubAddons.pushMatrix(level, hub(), job, new KeyCounter[] {new KeyCounter()}));
        // The cluster's job list now holds exactly the pushed job.
        assertEquals(List.of(job), pattern.getCluster().jobs);
        assertEquals(0, HubAddons.matrixSpeed(level, hub()));
        // The pattern mixin then turns native pushes away.
        assertFalse(HubAddons.acceptsNativePattern(pattern, job));

        breakGlass();
        // Breaking the shell dissolves the matrix cluster, and the hub no longer claims the
        // pattern part.
        assertNull(pattern.getCluster());
        assertFalse(HubAddons.owns(pattern));
    }

    /** J30: quantum computer parts form its cluster over the hub's interior; its jobs survive the hub's removal. */
    @Test
    void quantumComputerFormsAndKeepsJobsThroughTheCheckpoint() {
        // HubCubes.build is called directly, without ticking, so the checkpoint can be put on the
        // core before the cluster first forms.
        HubCubes.build(level, anchor, 5, rel -> Map.of(new BlockPos(1, 1, 1), unit(AdvCraftingUnitType.QUANTUM_CORE),
                new BlockPos(2, 1, 1), unit(AdvCraftingUnitType.QUANTUM_STORAGE_128M),
                new BlockPos(3, 1, 1), unit(AdvCraftingUnitType.QUANTUM_ACCELERATOR),
                new BlockPos(1, 2, 1), unit(AdvCraftingUnitType.DATA_ENTANGLER))
                .getOrDefault(rel, ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState()));
        AdvCraftingBlockEntity core = at(1, 1, 1);
        // A job saved with the core earlier, as the member mixin loads it.
        UUID key = UUID.randomUUID();
        // The tag holds one CPU entry with 4096 bytes running "diamond_pickaxe", and it is stored
        // under HubQuantum.CHECKPOINT.
        core.getPersistentData().put(HubQuantum.CHECKPOINT, checkpoint(key, 4096, "diamond_pickaxe"));
        host.tick(25);

        AdvCraftingCPUCluster cluster = core.getCluster();
        assertNotNull(cluster);
        assertSame(cluster, this.<AdvCraftingBlockEntity>at(3, 1, 1).getCluster());
        // The cluster bounds cover the whole 3×3×3 interior, from (1,1,1) to (3,3,3), even though
        // only four unit blocks are placed.
        assertEquals(anchor.offset(1, 1, 1), cluster.min);
        assertEquals(anchor.offset(3, 3, 3), cluster.max);
        assertTrue(core.isCoreBlock());
        assertTrue(HubQuantum.skipGeometry(core));
        // Restoring the job removes the checkpoint from the core.
        assertNull(core.getPersistentData().get(HubQuantum.CHECKPOINT));
        // Core and storage bytes, doubled by the entangler, less the restored job's; core and accelerator threads.
        assertEquals((256 * 1024 + 128 * 1024 * 1024) * 2L - 4096, cluster.getAvailableStorage());
        assertEquals(5, cluster.getCoProcessors());
        // Only the restored CPU is active, and it keeps the UUID from the checkpoint.
        assertEquals(List.of(key), cluster.getActiveCPUs().stream().map(cpu -> cpu.key).toList());

        // The hub goes: the running job is checkpointed onto the core and restored when the hub forms again.
        breakGlass();
        // Breaking the shell destroys the cluster, and the running job is written back to the
        // core.
        assertTrue(cluster.isDestroyed());
        assertNotNull(core.getPersistentData().get(HubQuantum.CHECKPOINT));
        // Restores the broken glass; after the ticks that follow, a new cluster picks up the same
        // key and job and clears the tag again.
        level.setBlockAndUpdate(anchor.offset(2, 2, 0), ModBlocks.HUB_GLASS.get().defaultBlockState());
        host.tick(25);
        AdvCraftingCPUCluster again = core.getCluster();
        assertNotNull(again);
        AdvCraftingCPU cpu = again.getActiveCPUs().getFirst();
        assertEquals(key, cpu.key);
        assertEquals("diamond_pickaxe", cpu.job);
        assertNull(core.getPersistentData().get(HubQuantum.CHECKPOINT));
    }

    /** A matrix needs a pattern part to form, and more than five speed cores keep it out of the dispatch. */
    @Test
    void matrixFormationAndRankingRules() {
        // A crafter with six speed cores (x 1..3 times z 2..3 at y 2) and no pattern part.
        Map<BlockPos, BlockState> parts = new HashMap<>();
        parts.put(new BlockPos(1, 1, 1), part(TileAssemblerMatrixCrafter::new));
        for (int x = 1; x <= 3; x++) {
            for (int z = 2; z <= 3; z++) parts.put(new BlockPos(x, 2, z), part(TileAssemblerMatrixSpeed::new));
        }
        build(5, parts);
        TileAssemblerMatrixCrafter crafter = at(1, 1, 1);
        // Without a pattern part no cluster forms.
        assertNull(crafter.getCluster());
        // Power is given here so that the 0 checked next, and the 0 after the pattern part is
        // added, cannot come from lack of power.
        crafter.getMainNode().getGrid().getEnergyService().injectPower(1000, Actionable.MODULATE);
        assertEquals(0, HubAddons.matrixSpeed(level, hub()));

        // With a pattern part the six cores form a cluster, but a count above five ranks it 0.
        level.setBlockAndUpdate(anchor.offset(2, 1, 1), part(TileAssemblerMatrixPattern::new));
        host.tick(25);
        assertNotNull(crafter.getCluster());
        // The cluster counts all six cores.
        assertEquals(6, crafter.getCluster().getSpeedCore());
        assertEquals(0, HubAddons.matrixSpeed(level, hub()));
    }

    /** The checkpoint the core saves lists its CPUs under "cpuList"; one written under the older "cpus" is restored too. */
    @Test
    void checkpointKeys() {
        // Built without ticking so the legacy checkpoint is in place before the cluster forms.
        HubCubes.build(level, anchor, 5, rel -> Map.of(new BlockPos(1, 1, 1), unit(AdvCraftingUnitType.QUANTUM_CORE),
                new BlockPos(2, 1, 1), unit(AdvCraftingUnitType.QUANTUM_STORAGE_128M))
                .getOrDefault(rel, ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState()));
        AdvCraftingBlockEntity core = at(1, 1, 1);
        UUID key = UUID.randomUUID();
        // The CPU list is moved from "cpuList" to "cpus", so the restore has to read the older
        // key.
        CompoundTag legacy = checkpoint(key, 1024, "torch");
        legacy.put("cpus", legacy.get("cpuList"));
        legacy.remove("cpuList");
        core.getPersistentData().put(HubQuantum.CHECKPOINT, legacy);
        host.tick(25);

        // The job keyed under "cpus" was restored.
        assertEquals(List.of(key), core.getCluster().getActiveCPUs().stream().map(cpu -> cpu.key).toList());
        // What the member mixin stores in the core's save; a member that is not the core stores nothing.
        CompoundTag saved = HubQuantum.activeCheckpoint(core);
        // The live checkpoint writes one entry under "cpuList".
        assertTrue(saved.get("cpuList") instanceof net.minecraft.nbt.ListTag list && list.size() == 1);
        // The 128M storage unit is a member but not the core, so it yields null.
        assertNull(HubQuantum.activeCheckpoint(at(2, 1, 1)));
    }

    private static BlockState unit(AdvCraftingUnitType type) {
        // A new AdvCraftingUnitBlock of the given type for each call; the test uses its default
        // state.
        return new AdvCraftingUnitBlock(type).defaultBlockState();
    }

    /**
     * Builds the checkpoint in the shape the restore reads: a "cpuList" list with one entry
     * holding "key" as a UUID string, "bytes" as a long and a "cpu" child with "job". Problems
     * while writing are dropped by ProblemReporter.DISCARDING.
     */
    private CompoundTag checkpoint(UUID key, long bytes, String job) {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        var entry = out.childrenList("cpuList").addChild();
        entry.putString("key", key.toString());
        entry.putLong("bytes", bytes);
        entry.child("cpu").putString("job", job);
        return out.buildResult();
    }

    /** J30: ECO parts count as hub members; each cluster type with exactly one controller forms. */
    @Test
    void ecoClusterTypesWithOneControllerForm() {
        Map<BlockPos, BlockState> parts = new HashMap<>();
        // The lambda is the part's tier; returning true for every other tier means this controller
        // supports parts of any tier.
        parts.put(new BlockPos(1, 1, 1), part((p, s) -> new ECOStorageSystemBlockEntity(p, s, tier -> true)));
        parts.put(new BlockPos(2, 1, 1), part((p, s) -> new ECODriveBlockEntity(p, s, tier -> true)));
        parts.put(new BlockPos(3, 1, 1), part((p, s) -> new ECODriveBlockEntity(p, s, tier -> true)));
        // Two working stations: their cluster type has two controllers and stays unformed.
        parts.put(new BlockPos(1, 3, 3), part((p, s) -> new ECOLargeIntegratedWorkingStationBlockEntity(p, s, tier -> true)));
        parts.put(new BlockPos(3, 3, 3), part((p, s) -> new ECOLargeIntegratedWorkingStationBlockEntity(p, s, tier -> true)));
        build(5, parts);
        // The hub forms within build's ticks; five more ticks let the ECO clusters form.
        assertNotNull(hub());
        host.tick(5);

        ECOStorageSystemBlockEntity controller = at(1, 1, 1);
        ECODriveBlockEntity drive = at(3, 1, 1);
        ECOStorageCluster cluster = (ECOStorageCluster) controller.getCluster();
        assertNotNull(cluster);
        assertTrue(cluster.isFormed());
        assertSame(controller, cluster.getController());
        // The drive two blocks away from the controller joins the same cluster.
        assertSame(cluster, drive.getCluster());
        assertTrue(HubNeoEcoMultiblock.owns(drive));
        // With two controllers the working-station type forms no cluster, and neither station is
        // claimed.
        assertNull(this.<ECOLargeIntegratedWorkingStationBlockEntity>at(1, 3, 3).getCluster());
        assertFalse(HubNeoEcoMultiblock.owns(at(1, 3, 3)));

        breakGlass();
        // Breaking the shell destroys the ECO cluster and ends the hub's claim on the drive.
        assertTrue(cluster.isDestroyed());
        assertFalse(HubNeoEcoMultiblock.owns(drive));
    }

    /** A part joins its cluster only when the controller's tier supports the part's tier. */
    @Test
    void ecoPartsJoinOnlyAtASupportedTier() {
        // low and high are two distinct lambda instances, so the controller's identity check tells
        // them apart. The controller supports only low; the drive at (2,1,1) joins and the one at
        // (3,1,1) stays out.
        IECOTier low = other -> true;
        IECOTier high = other -> true;
        IECOTier controllerTier = other -> other == low;
        build(5, Map.of(new BlockPos(1, 1, 1), part((p, s) -> new ECOStorageSystemBlockEntity(p, s, controllerTier)),
                new BlockPos(2, 1, 1), part((p, s) -> new ECODriveBlockEntity(p, s, low)),
                new BlockPos(3, 1, 1), part((p, s) -> new ECODriveBlockEntity(p, s, high))));
        host.tick(5);
        ECOStorageSystemBlockEntity controller = at(1, 1, 1);
        assertNotNull(controller.getCluster());
        assertSame(controller.getCluster(), this.<ECODriveBlockEntity>at(2, 1, 1).getCluster());
        assertNull(this.<ECODriveBlockEntity>at(3, 1, 1).getCluster());
    }

    /** J30: a furnace core in a hub is validated by the hub, and the parts it links are lent to it alone. */
    @Test
    void furnaceCoreIsValidatedByTheHubAndItsLinksFollowTheLease() {
        // A 6-wide cube: the 3×3×3 block from (1,1,1) to (3,3,3) is all hatches except its centre,
        // which gets core A, leaving 27 - 1 = 26 hatches. Core B sits at (4,4,4), outside that
        // block but still inside the hub.
        Map<BlockPos, BlockState> parts = new HashMap<>();
        // One state is shared by all positions, but the factory gives each placed block its own
        // hatch entity.
        BlockState hatch = part(AlloyFurnaceHatchBlockEntity::new);
        // betweenClosed reuses one mutable position, so immutable() is needed or every map key
        // would be the same changing object.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(1, 1, 1), new BlockPos(3, 3, 3))) parts.put(p.immutable(), hatch);
        parts.put(new BlockPos(2, 2, 2), part(MultiblockAlloyFurnaceCoreBlockEntity::new));
        parts.put(new BlockPos(4, 4, 4), part(MultiblockAlloyFurnaceCoreBlockEntity::new));
        build(6, parts);
        assertNotNull(hub());
        MultiblockAlloyFurnaceCoreBlockEntity a = at(2, 2, 2), b = at(4, 4, 4);
        BlockPos posA = a.getBlockPos(), posB = b.getBlockPos();

        // The hub answers for both cores with all its furnace parts while none is lent.
        assertEquals(26, validated(posB).size());
        // As the core mixin does after the core linked its parts.
        a.linkFunctionalParts();
        // Syncing after linking makes core A's lease hold its 26 linked parts, so the hub answers
        // B with an empty list while A holds them.
        HubUselessFurnace.syncLeaseLinks(a);
        assertEquals(26, a.getLinkedParts().size());
        // A is answered with all 26 leased parts.
        assertEquals(26, validated(posA).size());
        assertEquals(List.of(), validated(posB));

        // As the core mixin does when the core is removed: its parts are free again.
        a.cancelAllTasksForRemoval();
        // Removing A's lease after its tasks are cancelled frees the parts, so B is answered with
        // all 26 again.
        HubUselessFurnace.onCoreRemoval(a);
        assertEquals(26, validated(posB).size());

        breakGlass();
        // With the hub gone, it no longer answers for core A.
        assertNull(HubUselessFurnace.overrideValidate(level, posA, Direction.NORTH));
    }

    private List<BlockPos> validated(BlockPos core) {
        // Casts the hook's result to a Result and returns its functional parts. A null answer
        // would throw here, so it is used only while the hub stands.
        return ((OmniversalAlloyFurnaceStructure.Result) HubUselessFurnace.overrideValidate(level, core, Direction.NORTH)).functionalParts();
    }
}
