/*
 * Checks that a supercomputing crafting optimizer interface doubles a network's ad-hoc channels,
 * that only one per network counts, and when a newly placed one joins. WovenPathing is installed
 * as every grid's pathing service: it tracks the grid's optimizer nodes and passes that to
 * ChannelCapacityPolicy. A row of ten tickers that each need a channel makes the network, and
 * withChannel counts how many got one. Interfaces join only at a resolution every twenty ticks, so
 * tests advance the host by whole rounds.
 */
package com.example.ae2lightoptimizer.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.me.Grid;
import appeng.me.service.PathingService;

import com.example.ae2lightoptimizer.compat.OptimizerFlowContext;
import com.example.ae2lightoptimizer.factory.UniqueNetworkServices;
import com.example.ae2lightoptimizer.integration.OptimizerChannelCapacity;
import com.example.ae2lightoptimizer.network.ChannelCapacityPolicy;
import com.example.host.ExampleHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OptimizerInterfaceTest {
    /** Does what OptimizerChannelPathingMixin adds to AE2's PathingService once woven; nothing weaves it here. */
    static final class WovenPathing extends PathingService implements OptimizerChannelCapacity {
        /**
         * Identity-based, so nodes are told apart by reference rather than by equals.
         */
        private final Set<IGridNode> optimizers = Collections.newSetFromMap(new IdentityHashMap<>());

        @Override
        public boolean ae2lf$hasOptimizer() {
            return !optimizers.isEmpty();
        }

        @Override
        public void addNode(IGridNode node, CompoundTag savedData) {
            // Only nodes owned by an optimizer interface are tracked; every other node is ignored.
            if (node.getOwner() instanceof SupercomputingCraftingOptimizerInterfaceBlockEntity) optimizers.add(node);
        }

        @Override
        public void removeNode(IGridNode node) {
            optimizers.remove(node);
        }

        @Override
        public int calculateAdHocChannels() {
            // From the mode's channel count, 8 in these tests, the policy returns 16 once an
            // optimizer is tracked.
            return ChannelCapacityPolicy.effective(getChannelMode().getAdHocNetworkChannels(), ae2lf$hasOptimizer());
        }
    }

    static {
        // Set in a static initializer so it is in place before the first host builds a grid. The
        // field is static, so every grid made later in the run uses WovenPathing.
        Grid.pathingServices = WovenPathing::new;
    }

    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final List<LoopTickerBlockEntity> tickers = new ArrayList<>();

    @AfterEach
    void stop() {
        host.stop();
    }

    private SupercomputingCraftingOptimizerInterfaceBlockEntity optimizerAt(BlockPos pos) {
        level.setBlockAndUpdate(pos, ModBlocks.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get().defaultBlockState());
        return (SupercomputingCraftingOptimizerInterfaceBlockEntity) level.getBlockEntity(pos);
    }

    /** Ten channel-using tickers in a row make the network. */
    private IGrid network() {
        // Built once per test; later calls return the first ticker's grid without placing again.
        if (tickers.isEmpty()) {
            for (int x = 0; x < 10; x++) {
                BlockPos pos = new BlockPos(x, 64, 0);
                level.setBlockAndUpdate(pos, ModBlocks.LOOP_TICKER.get().defaultBlockState().setValue(LoopTickerBlock.FACING, Direction.DOWN));
                tickers.add((LoopTickerBlockEntity) level.getBlockEntity(pos));
            }
        }
        return tickers.get(0).getMainNode().getGrid();
    }

    private long withChannel() {
        // A ticker has a channel when its node meets channel requirements, so this counts how many
        // of the ten were served.
        return tickers.stream().filter(t -> t.getMainNode().getNode().meetsChannelRequirements()).count();
    }

    private static int capacity(IGrid grid) {
        // Worked out from the default mode and whether the grid counts as having an optimizer,
        // apart from the pathing service's own result.
        return ChannelCapacityPolicy.effective(ChannelMode.DEFAULT.getAdHocNetworkChannels(), OptimizerChannelCapacity.enabled(grid));
    }

    @Test
    void oneInterfacePerNetworkDoublesItsChannels() {
        network();
        // Ten tickers share 8 channels, so two go without.
        assertEquals(8, capacity(network()));
        assertEquals(8, withChannel());

        var first = optimizerAt(new BlockPos(0, 65, 0));
        host.tick(20);
        assertSame(network(), first.getMainNode().getGrid());
        assertEquals(16, capacity(network()));
        // The interface above x 0 joins after a round of ticks, and 16 channels now serve all ten.
        assertEquals(10, withChannel());

        var second = optimizerAt(new BlockPos(9, 65, 0));
        host.tick(20);
        // A second interface on the same row is held disconnected on its own grid while the first
        // keeps the network.
        assertTrue(UniqueNetworkServices.disconnected(second));
        assertNotSame(network(), second.getMainNode().getGrid());
        assertSame(network(), first.getMainNode().getGrid());
        assertFalse(UniqueNetworkServices.disconnected(first));

        level.removeBlock(first.getBlockPos(), false);
        // Removal drops capacity back to 8 at once, before any tick.
        assertEquals(8, capacity(network()));
        assertEquals(8, withChannel());

        // With the first gone, the next resolution lets the second join.
        host.tick(20);
        assertSame(network(), second.getMainNode().getGrid());
        assertEquals(16, capacity(network()));
    }

    @Test
    void aLoneInterfaceJoinsAtTheNextResolutionOnly() {
        network();
        // The interface arrives five ticks into a round.
        host.tick(5);
        var optimizer = optimizerAt(new BlockPos(4, 65, 0));
        assertTrue(UniqueNetworkServices.disconnected(optimizer));
        host.tick(14);
        // After 19 ticks in all it still has not joined, and the twentieth brings the doubling, so
        // joining waits for the round rather than counting from placement.
        assertEquals(8, capacity(network()));
        host.tick(1);
        assertEquals(16, capacity(network()));
    }

    /** What the Thunderbolt compat mixins do (not woven here): solve marks its grid, the supply hook reads the mark. */
    @Test
    void thunderboltSupplyReadsTheMarkOfTheLastGridSolvedOnItsThread() {
        OptimizerFlowContext.mark(OptimizerChannelCapacity.enabled(network()));
        // No optimizer yet, so the mark reads no doubling.
        assertFalse(OptimizerFlowContext.doubled());

        optimizerAt(new BlockPos(0, 65, 0));
        host.tick(20);
        OptimizerFlowContext.mark(OptimizerChannelCapacity.enabled(network()));
        assertTrue(OptimizerFlowContext.doubled());
        // With the mark set, the policy doubles 8 channels to 16.
        assertEquals(16, ChannelCapacityPolicy.effective(8, OptimizerFlowContext.doubled()));
        // The mark belongs to the solving thread; another thread that solved nothing reads no doubling.
        assertFalse(CompletableFuture.supplyAsync(OptimizerFlowContext::doubled).join());
    }
}
