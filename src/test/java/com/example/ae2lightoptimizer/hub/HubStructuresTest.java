/*
 * Checks hub cube detection against a live level. HubCubes builds cubes, the host ticks them, then
 * HubStructures.find and the blocks' FORMED property are read back. The tests cover forming and
 * member order, breaking and unloading, rejected layouts and listener failures. A last test checks
 * HubBounds and HubStructure.contains on sample coordinates.
 */
package com.example.ae2lightoptimizer.hub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.host.ExampleHost;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubStructuresTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);
    /**
     * The loop ticker is the machine that counts as a hub member in these cubes.
     */
    private final BlockState ticker = ModBlocks.LOOP_TICKER.get().defaultBlockState();

    @AfterEach
    void stop() {
        host.stop();
    }

    private boolean formed(BlockPos pos) {
        // getValue throws for blocks without FORMED, so only hub block positions are passed here.
        return level.getBlockState(pos).getValue(HubBlock.FORMED);
    }

    /** J24: a 5x5x5 cube around machines forms within the server's ticks, with its members in x, y, z order. */
    @Test
    void cubeAroundMachinesForms() {
        // Machines sit at (2,1,1) and (1,3,3). Members are ordered by x, then y, then z, so
        // (1,3,3) comes first.
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 1, 1), new BlockPos(1, 3, 3)));
        host.tick(25);

        // (2,2,0) is the glass centre of the z = 0 face. Any position of the cube finds the same
        // hub.
        HubStructure hub = HubStructures.find(level, anchor.offset(2, 2, 0));
        assertNotNull(hub);
        assertEquals(anchor, hub.anchor());
        assertEquals(5, hub.size());
        assertEquals(List.of(anchor.offset(1, 3, 3), anchor.offset(2, 1, 1)), hub.members());
        // The checks cover a corner, the top face centre, and the interior placeholder at (2,2,2),
        // so all three kinds of block are painted formed.
        assertTrue(formed(anchor) && formed(anchor.offset(2, 4, 2)) && formed(anchor.offset(2, 2, 2)));
        // A frame on the bottom edge links toward every face that stays inside the cube.
        BlockState edge = level.getBlockState(anchor.offset(2, 0, 0));
        assertTrue(edge.getValue(BlockStateProperties.EAST) && edge.getValue(BlockStateProperties.WEST)
                && edge.getValue(BlockStateProperties.UP) && edge.getValue(BlockStateProperties.SOUTH));
        assertFalse(edge.getValue(BlockStateProperties.DOWN) || edge.getValue(BlockStateProperties.NORTH));
    }

    @Test
    void breakingGlassDissolvesAndUnpaints() {
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        host.tick(25);
        assertNotNull(HubStructures.find(level, anchor));

        // Destroying the face glass drops the hub from find at once, but the blocks lose FORMED
        // only after a tick.
        level.destroyBlock(anchor.offset(2, 2, 0), false);
        assertNull(HubStructures.find(level, anchor));
        host.tick(1);
        assertFalse(formed(anchor));
        assertFalse(formed(anchor.offset(4, 4, 4)));
    }

    @Test
    void chunkAndLevelUnloadDropTheHub() {
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        host.tick(25);
        // Chunk (0,0) covers x and z from 0 to 15, so it holds the whole cube at offsets 0 to 4.
        level.unloadChunk(0, 0);
        assertNull(HubStructures.find(level, anchor));

        level.loadChunk(0, 0);
        host.tick(25);
        assertNotNull(HubStructures.find(level, anchor));
        // Stopping the host unloads the level, which must also drop the hub.
        host.stop();
        assertNull(HubStructures.find(level, anchor));
    }

    /** A block that is no machine, a glass block on an edge, or a cube of 14 keeps the blocks unformed. */
    @Test
    void brokenRulesKeepTheCubeUnformed() {
        // Stone is neither a machine nor a placeholder, so this interior is rejected.
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(Blocks.STONE.defaultBlockState(), new BlockPos(2, 2, 2)));
        BlockPos second = new BlockPos(16, 64, 0);
        HubCubes.build(level, second, 5, HubCubes.placeholdersWith(ticker, new BlockPos(2, 2, 2)));
        // (0,2,0) has x = 0 and z = 0, which is an edge, so glass there breaks the frame rule.
        level.setBlockAndUpdate(second.offset(0, 2, 0), ModBlocks.HUB_GLASS.get().defaultBlockState());
        BlockPos third = new BlockPos(32, 64, 0);
        // The size is 14, one above the largest size HubBounds accepts, which is 13.
        HubCubes.build(level, third, 14, rel -> ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState());
        host.tick(25);

        assertNull(HubStructures.find(level, anchor));
        assertNull(HubStructures.find(level, second));
        assertNull(HubStructures.find(level, third));
        assertFalse(formed(anchor) || formed(second) || formed(third));
    }

    /** A listener whose tick throws for one cube is logged; the listeners after it still tick every cube. */
    @Test
    void aFailingListenerTickSkipsNoOtherListenerOrCube() {
        BlockPos other = new BlockPos(48, 64, 0);
        HubCubes.build(level, anchor, 3, rel -> ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState());
        HubCubes.build(level, other, 3, rel -> ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState());
        Set<BlockPos> ticked = new HashSet<>();
        // The first listener throws only for the cube at other. The second listener must still
        // receive both cubes.
        HubStructures.listen(new HubStructures.Listener() {
            @Override
            public void tick(ServerLevel l, HubStructure h) {
                if (h.anchor().equals(other)) throw new IllegalStateException("listener failed");
            }
        });
        HubStructures.listen(new HubStructures.Listener() {
            @Override
            public void tick(ServerLevel l, HubStructure h) {
                ticked.add(h.anchor());
            }
        });
        host.tick(25);
        // If the throw had aborted the loop over cubes or listeners, other would be missing from
        // this set.
        assertEquals(Set.of(anchor, other), ticked);
    }

    /** An empty interior cell (air) rejects the cube; placeholders alone make a hub with no members. */
    @Test
    void airInsideRejectsAndPlaceholdersAreNoMembers() {
        // A null interior leaves the single inner cell of the 3-cube as air.
        HubCubes.build(level, anchor, 3, rel -> null);
        BlockPos other = new BlockPos(16, 64, 0);
        HubCubes.build(level, other, 3, rel -> ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState());
        host.tick(25);

        assertNull(HubStructures.find(level, anchor));
        // find returns a hub here, but placeholders do not become members.
        assertEquals(List.of(), HubStructures.find(level, other).members());
    }

    @Test
    void boundsAndPlanes() {
        assertFalse(HubBounds.accepts(2));
        assertTrue(HubBounds.accepts(3) && HubBounds.accepts(13));
        assertFalse(HubBounds.accepts(14));
        // With last = 12, (0,12,0) lies on three boundary planes, (0,0,5) on two, (6,12,6) on one,
        // and (1,11,6) on none.
        assertEquals(3, HubBounds.planes(0, 12, 0, 12));
        assertEquals(2, HubBounds.planes(0, 0, 5, 12));
        assertEquals(1, HubBounds.planes(6, 12, 6, 12));
        assertEquals(0, HubBounds.planes(1, 11, 6, 12));
        // A size-3 hub covers offsets 0 to 2, so (2,2,2) is inside and (3,0,0) is outside.
        HubStructure hub = new HubStructure(anchor, 3, List.of());
        assertTrue(hub.contains(anchor.offset(2, 2, 2)));
        assertFalse(hub.contains(anchor.offset(3, 0, 0)));
    }
}
