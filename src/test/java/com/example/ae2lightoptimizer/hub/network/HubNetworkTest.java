package com.example.ae2lightoptimizer.hub.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.api.networking.IGridNode;

import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.host.ExampleHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubNetworkTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);

    @AfterEach
    void stop() {
        host.stop();
    }

    private IGridNode node(BlockPos pos) {
        return ((LoopTickerBlockEntity) level.getBlockEntity(pos)).getMainNode().getNode();
    }

    /** A formed hub joins its members through one pool whose demand the shell shows on its outer faces only. */
    @Test
    void membersShareOnePoolUntilTheHubDissolves() {
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(ModBlocks.LOOP_TICKER.get().defaultBlockState(),
                new BlockPos(1, 1, 1), new BlockPos(3, 3, 3)));
        BlockPos a = anchor.offset(1, 1, 1), b = anchor.offset(3, 3, 3);
        assertNotSame(node(a).getGrid(), node(b).getGrid());
        host.tick(25);

        HubNetwork.Pool pool = HubNetwork.memberPool(node(a));
        assertNotNull(pool);
        assertSame(pool, HubNetwork.memberPool(node(b)));
        assertSame(node(a).getGrid(), node(b).getGrid());
        assertSame(pool.demand().getGrid(), HubNetwork.grid(level, HubStructures.find(level, anchor)));
        HubBlockEntity glass = (HubBlockEntity) level.getBlockEntity(anchor.offset(2, 2, 0));
        assertSame(pool.demand(), glass.getGridNode(Direction.NORTH));
        assertNull(glass.getGridNode(Direction.SOUTH));
        // Without a controller inside, the hub is no capacity source and shows no channel clause.
        assertNull(HubNetwork.source(pool.demand().getGrid()));
        assertEquals(new HubNetwork.ChannelStatus(false, 0, 0, HubNetwork.ChannelHealth.NORMAL),
                HubNetwork.channelStatus(level, HubStructures.find(level, anchor)));

        level.destroyBlock(anchor.offset(2, 2, 0), false);
        assertNull(HubNetwork.memberPool(node(a)));
        assertNull(pool.demand());
        assertNotSame(node(a).getGrid(), node(b).getGrid());
    }

    @Test
    void capacityFollowsTheBudget() {
        assertEquals(Integer.MAX_VALUE, HubChannelBudget.capacity(0, 1, true));
        assertEquals(0, HubChannelBudget.capacity(-5, 3, false));
        assertEquals(384, HubChannelBudget.capacity(192, 2, false));
        assertEquals(Integer.MAX_VALUE, HubChannelBudget.capacity(Integer.MAX_VALUE, 4, false));
    }
}
