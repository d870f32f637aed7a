/*
 * Drives the omnidirectional connector and its bridge core in a running host. Connectors pick a
 * link from OmniLinkSavedData, and all connectors on one link share a single AE2 grid however far
 * apart they are, separating again when one unlinks. Links persist through a world save and
 * reload. The connector menu creates, pages and picks links within what the viewer may see, a
 * memory card copies and pastes link ids, and the server ticker binds a factory terminal placed
 * below the connector later. Helpers place a powered cable with a connector on its east face and
 * open menus by use.
 */
package com.example.ae2lightoptimizer.omni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.block.networking.WirelessAccessPointBlock;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.network.OmniLinkDirectory;
import com.example.host.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OmniConnectorTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A player whose chat lines are kept. */
    static final class Player extends ServerPlayer {
        /**
         * Chat lines sent to this player are kept in a list so tests can read the messages.
         */
        final List<String> chat = new ArrayList<>();

        Player(ServerLevel level) {
            super(level);
        }

        @Override
        public void sendSystemMessage(Component message) {
            chat.add(message.getString());
        }
    }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        // The hit vector is the block's centre, offset by 0.5 on each axis.
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), face, pos, false);
    }

    /** The player places a connector against the given face of the block at pos; it faces away from that block. */
    private OmniConnectorBlockEntity placeConnector(Player player, BlockPos against, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OmniContent.ITEM.get()));
        // useOn places the connector in the cell next to the clicked face, which is why the result
        // is read at against.relative(face).
        OmniContent.ITEM.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit(against, face)));
        return (OmniConnectorBlockEntity) level.getBlockEntity(against.relative(face));
    }

    /** A powered cable with a connector on its east face. */
    private OmniConnectorBlockEntity cableWithConnector(Player player, BlockPos cable) {
        level.setBlockAndUpdate(cable, AEBlocks.CABLE_BUS.block().defaultBlockState());
        // 1000 AE powers the grid so channels and the online state can come up.
        grid(cable).getEnergyService().injectPower(1000, Actionable.MODULATE);
        return placeConnector(player, cable, Direction.EAST);
    }

    private IGrid grid(BlockPos pos) {
        // The cast throws if the block entity there is not an AE networked one.
        return ((appeng.blockentity.grid.AENetworkedBlockEntity) level.getBlockEntity(pos)).getMainNode().getGrid();
    }

    private OmniConnectorMenu openMenu(Player player, BlockPos pos) {
        level.getBlockState(pos).useWithoutItem(level, player, hit(pos, Direction.UP));
        return assertInstanceOf(OmniConnectorMenu.class, player.containerMenu);
    }

    @Test
    void startRegistersConnectorAndBridgeCore() {
        for (String id : List.of("omnidirectional_connector", "loop_wireless_bridge_core")) {
            var key = Identifier.fromNamespaceAndPath("ae2lpt", id);
            assertTrue(BuiltInRegistries.BLOCK.containsKey(key));
            assertTrue(BuiltInRegistries.ITEM.containsKey(key));
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(key));
            // Each block can also be found under the ae2lightoptimizer namespace.
            assertTrue(BuiltInRegistries.BLOCK.containsKey(Identifier.fromNamespaceAndPath("ae2lightoptimizer", id)));
        }
        assertSame(OmniConnectorMenu.TYPE.get(), BuiltInRegistries.MENU.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "omnidirectional_connector")));
        assertSame(OmniContent.PULSE.get(), BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "omni_pulse")));
        assertSame(OmniContent.ORBIT.get(), BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.fromNamespaceAndPath("ae2lpt", "omni_orbit")));
    }

    @Test
    void connectorsFarApartJoinOneGridThroughTheirLinkAndSplitWhenOneUnlinks() {
        Player player = new Player(level);
        BlockPos cableA = new BlockPos(0, 64, 0);
        // 5000 blocks east and 3000 north of the first cable: nothing but the link can join them.
        BlockPos cableB = new BlockPos(5000, 64, -3000);
        OmniConnectorBlockEntity a = cableWithConnector(player, cableA);
        OmniConnectorBlockEntity b = cableWithConnector(player, cableB);
        assertEquals(Direction.EAST, a.getBlockState().getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.FACING));
        assertSame(grid(cableA), a.getMainNode().getGrid(), "the connector takes the cable at its back");
        assertNotSame(grid(cableA), grid(cableB));

        // Creates a public link named Main in the server's saved data.
        var link = OmniLinkSavedData.get(host.server()).create("Main");
        a.selectLink(link.id());
        b.selectLink(link.id());

        // Once both connectors pick the link, the two cables report the same grid instance.
        assertSame(grid(cableA), grid(cableB));
        assertEquals(2, OmniNetworks.get(host.server()).count(link.id()));
        BlockState state = level.getBlockState(b.getBlockPos());
        // The linked connector shows HAS_CHANNEL and ONLINE.
        assertEquals(WirelessAccessPointBlock.State.HAS_CHANNEL, state.getValue(WirelessAccessPointBlock.STATE));
        assertTrue(state.getValue(OmniConnectorBlock.ONLINE));

        // An empty id unlinks: the grids separate, the link's count drops to 1 and the state turns
        // OFF.
        b.selectLink("");
        assertNotSame(grid(cableA), grid(cableB));
        assertEquals(WirelessAccessPointBlock.State.OFF, level.getBlockState(b.getBlockPos()).getValue(WirelessAccessPointBlock.STATE));
        assertEquals(1, OmniNetworks.get(host.server()).count(link.id()));
    }

    @Test
    void linkDirectorySurvivesSaveAndLoadOfTheWorld() {
        String owner = new Player(level).getUUID().toString();
        var data = OmniLinkSavedData.get(host.server());
        var main = data.create("Main");
        var secret = data.create("Secret", OmniLinkDirectory.Visibility.PRIVATE, owner);
        // Stopping the host saves the world; a new server on the same world path then loads the
        // saved data.
        host.stop();

        var reloaded = OmniLinkSavedData.get(new MinecraftServer(host.server().getWorldPath())).directory();
        // links() returns both links in the order they were created, private ones included.
        assertEquals(List.of(main, secret), reloaded.links());
        assertTrue(reloaded.canSee(secret.id(), owner));
        // A new Player gets a new UUID, so it is not the owner.
        assertFalse(reloaded.canSee(secret.id(), new Player(level).getUUID().toString()));
    }

    @Test
    void menuCreatesListsPagesPicksAndUnlinksLinksAndShowsChannelUse() {
        Player owner = new Player(level);
        BlockPos cable = new BlockPos(0, 64, 0);
        OmniConnectorBlockEntity connector = cableWithConnector(owner, cable);
        // The ticker below the cable joins the same grid and takes one channel.
        level.setBlockAndUpdate(cable.below(), ModBlocks.LOOP_TICKER.get().defaultBlockState());
        assertSame(grid(cable), grid(cable.below()), "a loop ticker uses a channel behind the connector");

        OmniConnectorMenu menu = openMenu(owner, connector.getBlockPos());
        menu.create("Alpha");
        menu.broadcastChanges();
        String alpha = connector.linkId();
        assertEquals(alpha, menu.selectedId);
        assertEquals("Alpha", menu.selectedName);
        // The node uses 1 of its 8 channels.
        assertEquals(1, menu.nodeUsedChannels);
        assertEquals(8, menu.nodeMaxChannels);
        var row = menu.entries().get(0);
        // The row pairs the link id and name with the private flag false and the channel figures 1
        // and 8.
        assertEquals(new OmniConnectorMenu.Entry(alpha, "Alpha", 1, false, 1, 8), row);

        // The same name with other case and padding reselects Alpha instead of creating a new
        // link.
        menu.create(" ALPHA ");
        assertEquals(alpha, connector.linkId(), "names match ignoring case and spaces");
        // The section sign is refused; invalidName reaches the menu fields on broadcastChanges.
        menu.create("bad\u00a7name");
        menu.broadcastChanges();
        assertTrue(menu.invalidName);

        // The private flag applies to the next create.
        menu.setCreatePrivate(true);
        menu.create("Mine");
        menu.broadcastChanges();
        assertTrue(menu.selectedPrivate);
        String mine = connector.linkId();
        // Five public links created directly bring the owner's visible list to seven: Alpha,
        // b1..b5, Mine, six per page, so two pages.
        for (String name : List.of("b1", "b2", "b3", "b4", "b5")) OmniLinkSavedData.get(host.server()).create(name);
        menu.broadcastChanges();
        assertEquals(2, menu.pages);
        assertEquals(List.of("Alpha", "b1", "b2", "b3", "b4", "b5"), menu.entries().stream().map(OmniConnectorMenu.Entry::name).toList());
        // Page 7 is past the end and clamps to the last page, 1.
        menu.setPage(7);
        menu.broadcastChanges();
        assertEquals(1, menu.page);
        assertEquals(List.of(new OmniConnectorMenu.Entry(mine, "Mine", 1, true, 1, 8)), menu.entries());

        menu.select(alpha);
        assertEquals(alpha, connector.linkId());
        // Selecting an empty id unlinks the connector.
        menu.select("");
        assertEquals("", connector.linkId());

        Player other = new Player(level);
        OmniConnectorMenu theirs = openMenu(other, connector.getBlockPos());
        theirs.setPage(1);
        theirs.broadcastChanges();
        // The other player sees only the six public links, one page, so setPage(1) clamps to the
        // first page.
        assertEquals(1, theirs.pages, "the private link is not listed for another player");
        // Picking the private link by its id is refused, so the connector stays unlinked.
        theirs.select(mine);
        assertEquals("", connector.linkId(), "nor can it be picked by id");
    }

    @Test
    void memoryCardCopiesALinkAndPastesItToConnectorsAndBridgeCores() {
        Player player = new Player(level);
        OmniConnectorBlockEntity source = cableWithConnector(player, new BlockPos(0, 64, 0));
        source.selectLink(OmniLinkSavedData.get(host.server()).create("Main").id());
        OmniConnectorBlockEntity target = cableWithConnector(player, new BlockPos(100, 64, 0));

        BlockPos corePos = new BlockPos(-100, 64, 0);
        List<BlockPos> cables = new ArrayList<>();
        // A cable on all six sides before the core is placed, so each side has something to join.
        for (Direction side : Direction.values()) {
            cables.add(corePos.relative(side));
            level.setBlockAndUpdate(corePos.relative(side), AEBlocks.CABLE_BUS.block().defaultBlockState());
        }
        level.setBlockAndUpdate(corePos, OmniContent.BRIDGE_CORE_BLOCK.get().defaultBlockState());
        var core = (OmniConnectorBlockEntity) level.getBlockEntity(corePos);
        assertTrue(core.isBridgeCore());
        // Unlike a connector, which joins only the cable at its back, the bridge core joins cables
        // on every side.
        for (BlockPos cable : cables) assertSame(core.getMainNode().getGrid(), grid(cable), "cables join on every side");

        ItemStack card = new ItemStack(AEItems.MEMORY_CARD);
        // Shift-use copies the link id onto the card; use without shift pastes it.
        player.setShiftKeyDown(true);
        source.getBlockState().useItemOn(card, level, player, InteractionHand.MAIN_HAND, hit(source.getBlockPos(), Direction.UP));
        assertEquals(source.linkId(), OmniMemoryCard.read(card));
        assertEquals("Link " + source.linkId() + " copied to the memory card", player.chat.get(0));

        player.setShiftKeyDown(false);
        target.getBlockState().useItemOn(card, level, player, InteractionHand.MAIN_HAND, hit(target.getBlockPos(), Direction.UP));
        level.getBlockState(corePos).useItemOn(card, level, player, InteractionHand.MAIN_HAND, hit(corePos, Direction.UP));
        assertEquals(source.linkId(), target.linkId());
        assertEquals(source.linkId(), core.linkId());
        // chat[1] is the paste to the target and chat[2] the paste to the core.
        assertEquals("Link " + source.linkId() + " applied from the memory card", player.chat.get(2));
        assertSame(source.getMainNode().getGrid(), core.getMainNode().getGrid());
        // The target, the core and all the core's cables end up in one grid.
        assertSame(target.getMainNode().getGrid(), grid(cables.get(0)));

        // The bridge core opens the same connector menu.
        assertInstanceOf(OmniConnectorMenu.class, openMenu(player, corePos));
    }

    @Test
    void serverTickerJoinsAFactoryTerminalPlacedUnderTheConnectorLater() {
        BlockPos below = new BlockPos(0, 64, 0);
        // Stone lets the connector be placed on top; the stone is then swapped for a factory
        // terminal, which the connector has not picked up yet.
        level.setBlockAndUpdate(below, Blocks.STONE.defaultBlockState());
        OmniConnectorBlockEntity connector = placeConnector(new Player(level), below, Direction.UP);
        level.setBlockAndUpdate(below, ModBlocks.FACTORY_TERMINAL.get().defaultBlockState());
        assertFalse(connector.factoryLinked());

        // Within twenty ticks the server ticker finds the terminal and sets the WIRELESS state.
        host.tick(20);
        assertTrue(connector.factoryLinked());
        assertTrue(level.getBlockState(connector.getBlockPos()).getValue(OmniConnectorBlock.WIRELESS));
    }
}
