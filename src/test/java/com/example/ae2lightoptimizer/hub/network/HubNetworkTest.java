/*
 * Checks how a formed hub joins its members into one AE2 channel pool. The pool's demand node
 * carries the capacity of the inner controller, shows the hub's grid to cables on the shell, and
 * reports one channel status with a health. The tests also cover capacity in each channel mode,
 * the HubChannelBudget arithmetic, two hubs on one grid, and the link limit of a wireless
 * controller. Each test builds 5-cubes through the hub helper and lets them form before asserting.
 */
package com.example.ae2lightoptimizer.hub.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.Grid;
import appeng.me.helpers.IGridConnectedBlockEntity;
import appeng.me.service.PathingService;

import com.example.ae2lightoptimizer.block.LoopTickerBlock;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.HubBlock;
import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.ui.HubScreen;
import com.example.host.ExampleHost;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubNetworkTest {
    /**
     * Starts the host with "ae2lt", the namespace the ae2lt helper looks blocks up in.
     */
    private final ExampleHost host = ExampleHost.start("ae2lt");
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);
    private final BlockState ticker = ModBlocks.LOOP_TICKER.get().defaultBlockState();
    private final BlockState controller = AEBlocks.CONTROLLER.block().defaultBlockState();

    @AfterEach
    void stop() {
        host.stop();
    }

    private IGridNode node(BlockPos pos) {
        // Returns the main node's grid node, and throws ClassCastException if the block entity is
        // not grid-connected.
        return ((IGridConnectedBlockEntity) level.getBlockEntity(pos)).getMainNode().getNode();
    }

    private static BlockState ae2lt(String path) {
        // Looks up a block by id in the ae2lt namespace and returns its default state.
        return BuiltInRegistries.BLOCK.getValue(Identifier.fromNamespaceAndPath("ae2lt", path)).defaultBlockState();
    }

    /** A 5-cube at the given anchor: two tickers and, when given, a controller in the middle. */
    private HubStructure hub(BlockPos at, BlockState middle) {
        // The centre cell gets middle when one is given; every other cell, and the centre when
        // middle is null, follows placeholdersWith with tickers at (1, 1, 1) and (3, 3, 3).
        HubCubes.build(level, at, 5, rel -> rel.equals(new BlockPos(2, 2, 2)) && middle != null ? middle
                : HubCubes.placeholdersWith(ticker, new BlockPos(1, 1, 1), new BlockPos(3, 3, 3)).apply(rel));
        host.tick(25);
        // Runs after the 25 ticks that let the hub form.
        return HubStructures.find(level, at);
    }

    private HubNetwork.ChannelStatus status(HubStructure h) {
        return HubNetwork.channelStatus(level, h);
    }

    private boolean frameOnline() {
        // Reads the CONTROLLER_ONLINE property of the block at the anchor, a corner of the frame.
        return level.getBlockState(anchor).getValue(HubBlock.CONTROLLER_ONLINE);
    }

    /** J27: the members share one demand and the inner controller's capacity; the shell shows the demand outward. */
    @Test
    void aFormedHubSharesOneDemandAndItsControllersChannels() {
        HubStructure h = hub(anchor, controller);
        BlockPos a = anchor.offset(1, 1, 1), b = anchor.offset(3, 3, 3), c = anchor.offset(2, 2, 2);
        HubNetwork.Pool pool = HubNetwork.memberPool(node(a));
        assertNotNull(pool);
        // Both tickers and the controller resolve to the same pool.
        assertSame(pool, HubNetwork.memberPool(node(b)));
        assertSame(pool, HubNetwork.memberPool(node(c)));
        IGrid grid = pool.demand().getGrid();
        assertSame(grid, node(a).getGrid());
        assertSame(grid, HubNetwork.grid(level, h));
        assertSame(pool, HubNetwork.source(grid));
        // 192 is the capacity in the default channel mode; capacityFollowsTheChannelMode scales
        // it.
        assertEquals(192, pool.capacity(grid));
        assertFalse(pool.hasWireless());
        assertNull(HubNetwork.wirelessPanelMaximum(grid));
        // The demand carries the hub's capacity, so the optimizer leaves it alone; members are no capacity owners.
        assertSame(pool, HubNetwork.capacityOwner(pool.demand()));
        // The pool is the capacity owner only for its demand node.
        assertNull(HubNetwork.capacityOwner(node(a)));

        // A cable on the north face meets the demand; an inward face shows nothing.
        HubBlockEntity glass = (HubBlockEntity) level.getBlockEntity(anchor.offset(2, 2, 0));
        // The outward north face of the shell block at (2, 2, 0) exposes the demand node itself.
        assertSame(pool.demand(), glass.getGridNode(Direction.NORTH));
        assertNull(glass.getGridNode(Direction.SOUTH));
        // The cable touches the shell from outside at z = -1, and the ticker is placed one block
        // further north.
        BlockPos cable = anchor.offset(2, 2, -1);
        level.setBlockAndUpdate(cable, AEBlocks.CABLE_BUS.block().defaultBlockState());
        level.setBlockAndUpdate(cable.relative(Direction.NORTH), ticker.setValue(LoopTickerBlock.FACING, Direction.DOWN));
        // Both outside blocks join the hub's grid through the shell face.
        assertSame(grid, node(cable).getGrid());
        assertSame(grid, node(cable.relative(Direction.NORTH)).getGrid());

        // Unpowered; the hub counts once beside the outside ticker.
        assertEquals(new HubNetwork.ChannelStatus(true, 2, 192, HubNetwork.ChannelHealth.UNPOWERED), status(h));
        // With no energy yet, the controller does not count as online.
        assertFalse(HubNetwork.isControllerOnline(level, h));
        grid.getEnergyService().injectPower(1000, Actionable.MODULATE);
        // One tick lets the state pick up the new power, turning the health to NORMAL and the
        // frame to online.
        host.tick(1);
        assertEquals(new HubNetwork.ChannelStatus(true, 2, 192, HubNetwork.ChannelHealth.NORMAL), status(h));
        assertTrue(frameOnline());
        assertEquals(ControllerState.CONTROLLER_ONLINE, HubNetwork.controllerState((Grid) grid, grid.getMachines(ControllerBlockEntity.class)));

        // A second controller outside on the same grid is a conflict.
        level.setBlockAndUpdate(cable.relative(Direction.UP), controller);
        // The health changes as soon as the controller is placed, while the frame property waits
        // for a tick.
        assertEquals(HubNetwork.ChannelHealth.CONFLICT, status(h).health());
        assertEquals(ControllerState.CONTROLLER_CONFLICT, HubNetwork.controllerState((Grid) grid, grid.getMachines(ControllerBlockEntity.class)));
        host.tick(1);
        assertFalse(frameOnline());
        level.removeBlock(cable.relative(Direction.UP), false);
        host.tick(1);
        assertTrue(frameOnline());

        // Dissolving releases the pool: members stand alone again and the grid has no source.
        level.destroyBlock(anchor.offset(0, 2, 2), false);
        // The ticker is no longer a pool member.
        assertNull(HubNetwork.memberPool(node(a)));
        assertNull(pool.demand());
        assertNull(HubNetwork.source(node(c).getGrid()));
        assertNotSame(node(a).getGrid(), node(b).getGrid());
        // After dissolving, only the false, zeroed status is left.
        assertEquals(new HubNetwork.ChannelStatus(false, 0, 0, HubNetwork.ChannelHealth.NORMAL), status(h));
    }

    /** J27: the capacity follows the channel mode; the channel status and the members screen show it. */
    @Test
    void capacityFollowsTheChannelMode() {
        ServerPlayer player = host.joinClient();
        // AE2 takes the mode from its config; here each hub's grid gets a pathing service in the mode.
        List<ChannelMode> modes = List.of(ChannelMode.DEFAULT, ChannelMode.X2, ChannelMode.INFINITE);
        // The summary text expected for each mode, in the same order as modes.
        List<String> shown = List.of("192", "384", "∞");
        try {
            for (int i = 0; i < modes.size(); i++) {
                ChannelMode mode = modes.get(i);
                // pathingServices is static, so every grid created from here on uses this mode
                // until the finally block restores the default.
                Grid.pathingServices = () -> new PathingService(mode);
                // Hubs sit 20 blocks apart along x so their grids stay separate.
                BlockPos at = anchor.offset(20 * i, 0, 0);
                HubStructure h = hub(at, controller);
                HubNetwork.Pool pool = HubNetwork.memberPool(node(at.offset(1, 1, 1)));
                int capacity = pool.capacity(pool.demand().getGrid());
                // A finite mode gives 192 × its cable factor, so X2 gives 384; INFINITE gives
                // Integer.MAX_VALUE.
                assertEquals(mode == ChannelMode.INFINITE ? Integer.MAX_VALUE : 192 * mode.getCableCapacityFactor(), capacity);
                // total reports -1 for the infinite mode instead of Integer.MAX_VALUE.
                assertEquals(mode == ChannelMode.INFINITE ? -1 : capacity, status(h).total());

                BlockPos shell = at.offset(2, 2, 0);
                // Places the player north of the shell block at y 66, the height of the block's
                // centre row.
                player.setPos(shell.getX() + 0.5, 66, -3);
                // An empty-hand use aimed at the north face; the screen opens on the client after
                // the following tick.
                level.getBlockState(shell).useWithoutItem(level, player,
                        new BlockHitResult(Vec3.atCenterOf(shell), Direction.NORTH, shell, false));
                host.tick(1);
                HubScreen screen = assertInstanceOf(HubScreen.class, Minecraft.getInstance().screen);
                screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
                // The summary lists the three members and reads offline because this test injects
                // no power.
                assertEquals("3 members, controller offline (" + shown.get(i) + " channels)",
                        screen.getTextContent("summary").getString());
            }
        } finally {
            // Restores the default so later tests and grids are unaffected.
            Grid.pathingServices = PathingService::new;
        }
    }

    @Test
    void theBudgetRefusesPastCapacityAndKeepsOneChannelForTheDemand() {
        // Worked cases on the first two arguments: at 3 and 3 nothing passes.
        assertFalse(HubChannelBudget.canAssign(3, 3, true, true));
        // At 3 and 2 the answer is false only when both flags are false, which holds back the last
        // channel.
        assertFalse(HubChannelBudget.canAssign(3, 2, false, false));
        assertTrue(HubChannelBudget.canAssign(3, 2, false, true));
        assertTrue(HubChannelBudget.canAssign(3, 2, true, false));
        // At 3 and 1 it passes even with both flags false.
        assertTrue(HubChannelBudget.canAssign(3, 1, false, false));
        // A negative first argument is clamped to 0.
        assertEquals(0, HubChannelBudget.capacity(-5, 3, false));
        // A second argument of 0 leaves 192 unchanged.
        assertEquals(192, HubChannelBudget.capacity(192, 0, false));
        // Integer.MAX_VALUE comes back unchanged even with a second argument of 4.
        assertEquals(Integer.MAX_VALUE, HubChannelBudget.capacity(Integer.MAX_VALUE, 4, false));
    }

    /** Two hubs on one grid: each keeps its own pool; only a hub with a controller is the source; two controlled hubs conflict. */
    @Test
    void twoHubsOnOneGridKeepTheirOwnPools() {
        // The second cube spans x 6..10, leaving a one-block gap at x 5 after the first cube's x
        // 0..4.
        BlockPos other = anchor.offset(6, 0, 0);
        HubStructure withController = hub(anchor, controller), without = hub(other, null);
        // The cable in the gap touches the shells of both hubs at y 66 and z 2, so both join one
        // grid.
        level.setBlockAndUpdate(anchor.offset(5, 2, 2), AEBlocks.CABLE_BUS.block().defaultBlockState());
        HubNetwork.Pool a = HubNetwork.memberPool(node(anchor.offset(1, 1, 1)));
        HubNetwork.Pool b = HubNetwork.memberPool(node(other.offset(1, 1, 1)));
        assertNotSame(a, b);
        IGrid grid = a.demand().getGrid();
        assertSame(grid, b.demand().getGrid());
        assertSame(a, HubNetwork.source(grid));
        // The hub without a controller does not own capacity on the shared grid.
        assertNull(HubNetwork.capacityOwner(b.demand()));
        grid.getEnergyService().injectPower(1000, Actionable.MODULATE);
        // The other hub's demand is one more channel user on the controlled hub's grid.
        assertEquals(new HubNetwork.ChannelStatus(true, 2, 192, HubNetwork.ChannelHealth.NORMAL), status(withController));
        // The hub without a controller reports the false, zeroed status.
        assertEquals(new HubNetwork.ChannelStatus(false, 0, 0, HubNetwork.ChannelHealth.NORMAL), status(without));

        // A controller in the second hub: it re-forms with a pool of its own, and each hub sees the other's controller.
        level.setBlockAndUpdate(other.offset(2, 2, 2), controller);
        // The second hub re-forms during these ticks, so its structure is looked up again.
        host.tick(25);
        HubStructure second = HubStructures.find(level, other);
        assertEquals(HubNetwork.ChannelHealth.CONFLICT, status(withController).health());
        assertEquals(HubNetwork.ChannelHealth.CONFLICT, status(second).health());
        // Under the conflict neither hub's controller is online.
        assertFalse(HubNetwork.isControllerOnline(level, second));
    }

    /** Wireless links from an AE2LT wireless controller to a receiver carry at most the controller's link capacity. */
    @Test
    void wirelessControllerLinksHaveAnEdgeLimit() {
        HubStructure h = hub(anchor, ae2lt("wireless_overloaded_controller"));
        // The wireless controller sits at the centre cell (2, 2, 2).
        HubNetwork.Pool pool = HubNetwork.memberPool(node(anchor.offset(2, 2, 2)));
        IGrid grid = pool.demand().getGrid();
        assertTrue(pool.hasWireless());
        assertEquals(256, pool.capacity(grid));
        // wirelessPanelMaximum reports the same 256 as the pool's capacity.
        assertEquals(256, HubNetwork.wirelessPanelMaximum(grid));

        // The receiver stands at x 20, outside the hub, and a ticker to its east gives it an
        // ordinary in-world neighbour.
        BlockPos receiver = new BlockPos(20, 64, 0);
        level.setBlockAndUpdate(receiver, ae2lt("wireless_receiver"));
        level.setBlockAndUpdate(receiver.relative(Direction.EAST), ticker.setValue(LoopTickerBlock.FACING, Direction.DOWN));
        // A direct connection from the controller node to the receiver node, not an in-world edge.
        IGridConnection link = GridHelper.createConnection(node(anchor.offset(2, 2, 2)), node(receiver));
        assertEquals(256, HubControllerAdapters.edgeLimit(link, ChannelMode.DEFAULT));
        // -1 means no limit: the infinite mode removes the cap.
        assertEquals(-1, HubControllerAdapters.edgeLimit(link, ChannelMode.INFINITE));
        // An in-world edge and a wireless link to anything but a receiver are not limited.
        IGridConnection inWorld = List.copyOf(node(receiver.relative(Direction.EAST)).getConnections()).get(0);
        // This edge comes from the ticker's own connections, an in-world edge, and it is not
        // limited.
        assertEquals(-1, HubControllerAdapters.edgeLimit(inWorld, ChannelMode.DEFAULT));
        level.setBlockAndUpdate(new BlockPos(30, 64, 0), ticker);
        IGridConnection toTicker = GridHelper.createConnection(node(anchor.offset(2, 2, 2)), node(new BlockPos(30, 64, 0)));
        // A direct link from the controller to a plain ticker is not limited either.
        assertEquals(-1, HubControllerAdapters.edgeLimit(toTicker, ChannelMode.DEFAULT));
        // This test injects no energy, so the health stays UNPOWERED.
        assertEquals(HubNetwork.ChannelHealth.UNPOWERED, status(h).health());
    }
}
