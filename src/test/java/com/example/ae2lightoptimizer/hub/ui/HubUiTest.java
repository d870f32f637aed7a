/*
 * Exercises the hub's player-facing side in a running host. Using the hub shell either opens the
 * lone member's own menu under a lease or opens a paged member list. The tests check that the
 * lease ends on distance or a broken shell, that current and stale tickets behave, that the client
 * screen renders one row per member, and that shift-use spreads upgrade cards across members. Each
 * world test builds a 5x5x5 hub at anchor, ticks until it forms, then acts through the shell cell
 * on the north face. The pure helpers in HubMemberLease and HubPages are checked without a world.
 */
package com.example.ae2lightoptimizer.hub.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;
import com.example.host.ExampleHost;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HubUiTest {
    /**
     * JUnit makes a new instance per test method, so every test gets its own host, level and
     * joined client, and stop tears them down afterwards.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.joinClient();
    private final BlockPos anchor = new BlockPos(0, 64, 0);
    /**
     * Offset (2,2,0) is the centre of the north face of a 5-wide cube, world (2,66,0); the player
     * placed at (2.5,66,-3) stands three blocks north of it.
     */
    private final BlockPos shell = anchor.offset(2, 2, 0);
    private final BlockState ticker = ModBlocks.LOOP_TICKER.get().defaultBlockState();
    /**
     * Counted as a hub member but listed as not openable, as membersMenuPagesAndOpensByTicket
     * shows.
     */
    private final BlockState inert = ModBlocks.SUPERCOMPUTING_CRAFTING_OPTIMIZER_INTERFACE.get().defaultBlockState();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A 5x5x5 hub with the machine at the given interior cells, and the player standing by its north face. */
    private void hub(BlockState machine, BlockPos... at) {
        HubCubes.build(level, anchor, 5, HubCubes.placeholdersWith(machine, at));
        // Twenty-five ticks give the hub time to assemble before any use; the tests rely on the
        // member list being known by then.
        host.tick(25);
        player.setPos(2.5, 66, -3);
    }

    private void use() {
        // Simulates an empty-handed right click on the shell's north face, the face the player
        // looks at.
        level.getBlockState(shell).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(shell), Direction.NORTH, shell, false));
    }

    private List<HubMenu.Entry> rows() {
        // The cast throws ClassCastException if the open menu is not a HubMenu, which fails the
        // test at that point.
        return ((HubMenu) player.containerMenu).entries();
    }

    /** J26: a sole member's menu opens directly and closes when the player walks away. */
    @Test
    void soleMemberOpensDirectlyUnderALease() {
        hub(ticker, new BlockPos(2, 2, 2));
        use();
        LoopTickerMenu menu = assertInstanceOf(LoopTickerMenu.class, player.containerMenu);
        // Relative cell (2,2,2) is the cube's centre, so the opened menu must belong to that exact
        // block entity.
        assertSame(level.getBlockEntity(anchor.offset(2, 2, 2)), menu.getBlockEntity());
        // Three ticks later the lease still holds because the player has not moved.
        host.tick(3);
        assertSame(menu, player.containerMenu);
        assertNotNull(Minecraft.getInstance().screen);

        // At (30,66,30) the player is far outside reach; a single tick is enough for the lease to
        // close the server menu and the client screen.
        player.setPos(30, 66, 30);
        host.tick(1);
        assertNull(player.containerMenu);
        assertNull(Minecraft.getInstance().screen, "the client's screen closes with the menu");
    }

    @Test
    void leaseEndsWhenTheHubBreaks() {
        hub(ticker, new BlockPos(2, 2, 2));
        use();
        assertInstanceOf(LoopTickerMenu.class, player.containerMenu);
        // Relative (4,2,2) is a cell of the east face, so removing it breaks the cube and ends the
        // lease on the next tick.
        level.destroyBlock(anchor.offset(4, 2, 2), false);
        host.tick(1);
        assertNull(player.containerMenu);
    }

    /** J26: several members open the list (openable first, 10 rows a page); a ticket opens that member. */
    @Test
    void membersMenuPagesAndOpensByTicket() {
        List<BlockPos> cells = new ArrayList<>();
        // betweenClosed hands out one mutable position, so each must be copied with immutable
        // before it is stored; the box 3x2x3 yields 18 ticker cells.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(1, 1, 1), new BlockPos(3, 2, 3))) cells.add(p.immutable());
        // Cell (1,3,1) lies above the ticker box, whose y runs 1..2, so it holds the inert member:
        // 18 tickers plus 1 gives the 19 members asserted below.
        HubCubes.build(level, anchor, 5, rel -> rel.equals(new BlockPos(1, 3, 1)) ? inert
                : cells.contains(rel) ? ticker : ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState());
        host.tick(25);
        player.setPos(2.5, 66, -3);
        use();
        HubMenu menu = assertInstanceOf(HubMenu.class, player.containerMenu);
        host.tick(1);
        assertEquals(19, menu.memberCount);
        // 19 members at 10 rows a page round up to 2 pages.
        assertEquals(2, menu.pages);
        assertEquals(10, rows().size());
        assertTrue(rows().stream().allMatch(HubMenu.Entry::available));

        menu.pageTo(1);
        host.tick(1);
        // Page 1 holds the remaining 19 - 10 = 9 rows, and the unavailable member sorts last
        // because openable members come first.
        assertEquals(9, rows().size());
        HubMenu.Entry last = rows().get(8);
        assertEquals("ae2lpt:supercomputing_crafting_optimizer_interface", last.blockId());
        assertFalse(last.available());
        // A ticket taken on page 1 goes stale once the menu moves back to page 0.
        int stale = rows().get(0).ticket();
        menu.pageTo(0);
        host.tick(1);
        // Neither the stale ticket nor the unavailable member's ticket opens anything, so the list
        // menu must stay open.
        menu.select(stale);
        menu.select(last.ticket());
        assertSame(menu, player.containerMenu);

        HubMenu.Entry first = rows().get(0);
        menu.select(first.ticket());
        LoopTickerMenu opened = assertInstanceOf(LoopTickerMenu.class, player.containerMenu);
        // Entry coordinates are absolute block positions, so they must equal the opened ticker's
        // position.
        assertEquals(new BlockPos(first.x(), first.y(), first.z()), opened.getBlockEntity().getBlockPos());
    }

    /** The client's screen shows the summary and one row per member, and a row click opens that member. */
    @Test
    void screenShowsSummaryAndRows() {
        // Two tickers at opposite interior corners give a two-member list.
        hub(ticker, new BlockPos(1, 1, 1), new BlockPos(3, 3, 3));
        use();
        host.tick(1);
        HubScreen screen = assertInstanceOf(HubScreen.class, Minecraft.getInstance().screen);
        // Rendering once with a bare graphics object and the mouse at 0,0 fills the text contents
        // before they are read.
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
        assertEquals("2 members", screen.getTextContent("summary").getString());
        assertEquals("Click a member to open it", screen.getTextContent("hint").getString());
        List<HubMemberRow> rows = screen.children().stream().filter(HubMemberRow.class::isInstance).map(HubMemberRow.class::cast).toList();
        assertEquals(2, rows.size());
        // The label joins the block name with its absolute position: anchor (0,64,0) plus (1,1,1)
        // gives (1, 65, 1).
        assertEquals("Loop Ticker (1, 65, 1)", rows.get(0).getMessage().getString());

        // Pressing the second row asks the server to open that member; one tick lets the server
        // swap the menu.
        rows.get(1).onPress();
        host.tick(1);
        LoopTickerMenu opened = assertInstanceOf(LoopTickerMenu.class, player.containerMenu);
        assertEquals(anchor.offset(3, 3, 3), opened.getBlockEntity().getBlockPos());
    }

    /** J26: shift-use with upgrade cards fills the members that take them, in member order. */
    @Test
    void shiftUseInsertsCardsIntoMembers() {
        hub(ticker, new BlockPos(1, 1, 1), new BlockPos(3, 3, 3));
        ItemStack cards = new ItemStack(AEItems.SPEED_CARD, 6);
        player.setItemInHand(InteractionHand.MAIN_HAND, cards);
        player.setShiftKeyDown(true);
        // Six speed cards: the first member takes MAX_CARDS and the second takes 2 with nothing
        // left over, so these asserts hold only while MAX_CARDS is 4.
        level.getBlockState(shell).useItemOn(cards, level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(shell), Direction.NORTH, shell, false));

        var first = (LoopTickerBlockEntity) level.getBlockEntity(anchor.offset(1, 1, 1));
        var second = (LoopTickerBlockEntity) level.getBlockEntity(anchor.offset(3, 3, 3));
        assertEquals(LoopTickerBlockEntity.MAX_CARDS, first.getInstalledUpgrades(AEItems.SPEED_CARD));
        assertEquals(2, second.getInstalledUpgrades(AEItems.SPEED_CARD));
        assertTrue(cards.isEmpty());
    }

    @Test
    void leaseReachAndCoordinateRules() {
        BlockPos at = new BlockPos(10, 64, 10);
        // For a block at (10,64,10), with x at 16.5, moving z from 15.5 to 16.5 crosses the reach
        // limit.
        assertTrue(HubMemberLease.isWithinShellReach(16.5, 64.5, 15.5, at));
        assertFalse(HubMemberLease.isWithinShellReach(16.5, 64.5, 16.5, at));
        // x = 9.5 still matches block 10 while 9.4 does not, so the lower bound on x lies between
        // them.
        assertTrue(HubMemberLease.matchesBlockCoords(at, 9.5, 65.5, 11.5));
        assertFalse(HubMemberLease.matchesBlockCoords(at, 9.4, 64.5, 10.5));
    }

    @Test
    void ticketsAndPages() {
        // count rounds up and never returns less than one page: 23 at 10 a page gives 3, and 0
        // gives 1.
        assertEquals(3, HubPages.count(23, 10));
        assertEquals(1, HubPages.count(0, 10));
        // A ticket ties a row (4) to a revision (7); row gives -1 when the revision no longer
        // matches (8).
        int ticket = HubPages.ticket(7, 4);
        assertEquals(4, HubPages.row(ticket, 7));
        assertEquals(-1, HubPages.row(ticket, 8));
        // clamp(5, 3) gives 2, the last valid index when there are 3 pages.
        assertEquals(2, HubPages.clamp(5, 3));
        // advance wraps from MAX_REVISION to 1, not to 0.
        assertEquals(1, HubPages.advance(HubPages.MAX_REVISION));
    }
}
