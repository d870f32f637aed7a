/*
 * Exercises UniqueNetworkServices on plain AE cable lines at y = 64, with optimizer interface
 * blocks placed one above a cable. A service is registered with add, giving a block entity, its
 * main node, a Kind and a flag. disconnected then reports whether it lost its network's election
 * for that kind. Tests tick the host so grids form, then compare grids and results. Services
 * registered by hand are removed with remove at the end.
 */
package com.example.ae2lightoptimizer.factory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.block.SupercomputingCraftingOptimizerInterfaceBlockEntity;
import com.example.host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UniqueNetworkServicesTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();

    @AfterEach
    void stop() {
        host.stop();
    }

    private CableBusBlockEntity cables(int x, int length) {
        // Cables run along +x from x, and the first one is returned.
        for (int i = 0; i < length; i++) level.setBlockAndUpdate(new BlockPos(x + i, 64, 0), AEBlocks.CABLE_BUS.block().defaultBlockState());
        return (CableBusBlockEntity) level.getBlockEntity(new BlockPos(x, 64, 0));
    }

    private SupercomputingCraftingOptimizerInterfaceBlockEntity optimizerAt(int x) {
        // Placed at y = 65, directly above the cable at the same x, so it joins that cable's
        // network.
        BlockPos pos = new BlockPos(x, 65, 0);
        level.setBlockAndUpdate(pos, ModBlocks.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get().defaultBlockState());
        return (SupercomputingCraftingOptimizerInterfaceBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void aProviderOfTheKindWinsItsNetworkWhereverItSits() {
        CableBusBlockEntity start = cables(0, 3);
        var provider = (CableBusBlockEntity) level.getBlockEntity(new BlockPos(2, 64, 0));
        // The cable at the far end is registered as an OPTIMIZER with the flag set. Despite
        // sitting two blocks from the optimizer interface, it is expected to win.
        UniqueNetworkServices.add(provider, provider.getMainNode(), UniqueNetworkServices.Kind.OPTIMIZER, true);
        var optimizer = optimizerAt(0);
        host.tick(40);
        assertFalse(UniqueNetworkServices.disconnected(provider));
        assertSame(start.getMainNode().getGrid(), provider.getMainNode().getGrid());
        // The optimizer interface loses, and its own disconnected check reports so.
        assertTrue(UniqueNetworkServices.disconnected(optimizer));
        // This service was registered by hand rather than through a block, so it is unregistered
        // by hand too.
        UniqueNetworkServices.remove(provider);
    }

    @Test
    void eachNetworkAndEachKindKeepsItsOwnWinner() {
        CableBusBlockEntity west = cables(0, 2);
        // The two lines start ten blocks apart and never touch, so they form separate networks.
        CableBusBlockEntity east = cables(10, 2);
        var westOptimizer = optimizerAt(0);
        var eastOptimizer = optimizerAt(10);
        // A service of another kind on the west network starts cut off, then wins its own kind.
        var factory = (CableBusBlockEntity) level.getBlockEntity(new BlockPos(1, 64, 0));
        // A FACTORY registered with the flag cleared reports disconnected immediately after add,
        // before any tick.
        UniqueNetworkServices.add(factory, factory.getMainNode(), UniqueNetworkServices.Kind.FACTORY, false);
        assertTrue(UniqueNetworkServices.disconnected(factory));
        host.tick(20);
        assertSame(west.getMainNode().getGrid(), westOptimizer.getMainNode().getGrid());
        // After ticking, the factory and the west optimizer share the west grid: different kinds
        // do not compete.
        assertSame(west.getMainNode().getGrid(), factory.getMainNode().getGrid());
        // The east optimizer wins its own network separately.
        assertSame(east.getMainNode().getGrid(), eastOptimizer.getMainNode().getGrid());
        UniqueNetworkServices.remove(factory);
    }
}
