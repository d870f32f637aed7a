/*
 * Checks that, on a host started with no extra mod ids, the add-on adapters stay inactive even
 * though the other mods' block entity classes are present. A 5-wide hub cube is built at the
 * anchor with a matrix pattern part, a matrix crafter and a quantum core inside, and the hub
 * placeholder everywhere else. After 25 ticks the hub must still be found with three members, but
 * no add-on cluster forms, the matrix ranks 0 and the furnace hook returns null.
 */
package com.example.ae2lightoptimizer.hub.addon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.addon.useless.HubUselessFurnace;
import com.example.host.ExampleHost;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixCrafter;
import com.glodblock.github.extendedae.common.tileentities.matrix.TileAssemblerMatrixPattern;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.pedroksl.advanced_ae.common.blocks.AdvCraftingUnitBlock;
import net.pedroksl.advanced_ae.common.blocks.AdvCraftingUnitType;
import net.pedroksl.advanced_ae.common.entities.AdvCraftingBlockEntity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J30 with the other mods not listed as loaded: their classes are present, but every adapter stays off. */
class HubAddonsAbsentTest {
    /**
     * No mod ids are passed, so this host lists none of the add-on mods as loaded; stop() shuts it
     * down after each test.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    @Test
    void adaptersStayOffAndTheHubStillForms() {
        // The lambda is asked for a state at each relative position; getOrDefault returns the hub
        // placeholder for every position not in the map.
        HubCubes.build(level, anchor, 5, rel -> Map.of(
                new BlockPos(1, 1, 1), HubAddonsTest.part(TileAssemblerMatrixPattern::new),
                new BlockPos(2, 1, 1), HubAddonsTest.part(TileAssemblerMatrixCrafter::new),
                new BlockPos(3, 3, 3), new AdvCraftingUnitBlock(AdvCraftingUnitType.QUANTUM_CORE).defaultBlockState())
                .getOrDefault(rel, ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState()));
        // Gives the hub time to form before it is looked up.
        host.tick(25);

        HubStructure hub = HubStructures.find(level, anchor);
        assertNotNull(hub);
        assertEquals(3, hub.members().size());
        // With the adapter off, the pattern part is never joined to a matrix cluster.
        assertNull(((TileAssemblerMatrixPattern) level.getBlockEntity(anchor.offset(1, 1, 1))).getCluster());
        assertEquals(0, HubAddons.matrixSpeed(level, hub));
        // The quantum core likewise gets no cluster from the hub.
        assertNull(((AdvCraftingBlockEntity) level.getBlockEntity(anchor.offset(3, 3, 3))).getCluster());
        // The hub gives no answer for a furnace core position at the cube's centre while the
        // furnace adapter is off.
        assertNull(HubUselessFurnace.overrideValidate(level, anchor.offset(2, 2, 2), Direction.NORTH));
    }
}
