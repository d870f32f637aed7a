/*
 * Server-side member list for a hub, synced to the client as JSON rows plus summary counters. On
 * each broadcast, the server re-checks access and rebuilds the summary on a structure change or
 * every 100 ticks. It rebuilds the visible page when dirty or every 10 ticks, ordering members
 * with a menu ahead of the rest. Every row carries a ticket that pairs the current generation with
 * the row index. Page and open requests from the client come back through client actions and are
 * honoured only if the ticket matches the rows last broadcast and the member passes a fresh
 * membership and permission check.
 */
package com.example.ae2lightoptimizer.hub.ui;

import appeng.api.inventories.InternalInventory;
import appeng.menu.AEBaseMenu;
import appeng.menu.guisync.ClientActionKey;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;

import com.example.ae2lightoptimizer.hub.HubBlockEntity;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Paged member list of a hub; each broadcast row carries a generation-scoped opening ticket. */
public final class HubMenu extends AEBaseMenu {
    /**
     * Upper bound for windowRows and the length of the visible array.
     */
    public static final int PAGE_SIZE = HubPages.SIZE;
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "ae2lpt");
    /**
     * The opening data carries the server's row count as one byte, and the client clamps it to
     * 1..PAGE_SIZE, so both sides paginate with the same window.
     */
    @SuppressWarnings("unchecked")
    public static final DeferredHolder<MenuType<?>, MenuType<HubMenu>> TYPE =
            MENUS.register("integrated_hub_members", () -> MenuTypeBuilder.create(
                    HubMenu::new, HubBlockEntity.class)
                    .withInitialData((hub, buffer) -> buffer.writeByte(initialRows(hub)),
                            (hub, menu, buffer) -> menu.windowRows =
                                    Math.clamp(buffer.readUnsignedByte(), 1, PAGE_SIZE))
                    .buildUnregistered(Identifier.fromNamespaceAndPath("ae2lpt",
                            "integrated_hub_members")));

    /** Number of member rows this menu (and its screen style) shows, sized to the group at open
     *  time; {@link #pages} still paginates the live group for the lifetime of the open. */
    public int windowRows = PAGE_SIZE;
    /**
     * Writes and reads the visible rows as JSON, with each ticket field already encoded by
     * HubPages.ticket.
     */
    private static final Gson JSON = new Gson();
    /**
     * PAGE carries a requested zero-based page, while OPEN carries an encoded row ticket rather
     * than a member index.
     */
    private static final ClientActionKey<Integer> PAGE = new ClientActionKey<>("hubPage");
    private static final ClientActionKey<Integer> OPEN = new ClientActionKey<>("hubOpen");

    /** Block id, coordinates, pattern-slot count, availability and opening ticket of one row. */
    public record Entry(String blockId, int x, int y, int z, int slots, boolean available, int ticket) {}

    /**
     * JSON array of Entry, whose ticket fields are already encoded; the client parses it lazily
     * through entries().
     */
    @GuiSync(0)
    public String rows = "[]";
    @GuiSync(1)
    public int page;
    @GuiSync(2)
    public int pages = 1;
    @GuiSync(3)
    public int memberCount;
    /**
     * Sum of pattern-inventory sizes over permitted members, refreshed with the summary rather
     * than with the rows.
     */
    @GuiSync(4)
    public long patternSlots;
    /** Aggregate channel load ({@code used}, {@code total}; {@code total == 0} when no
     *  controller is present — the summary then carries no channel clause). */
    @GuiSync(5)
    public int usedChannels;
    @GuiSync(6)
    public int totalChannels;
    /** Ordinal of the hub's {@link HubNetwork.ChannelHealth}; 0 without a controller. */
    @GuiSync(7)
    public int channelState;

    private final HubBlockEntity shell;
    /**
     * For each broadcast row, the block entity that was openable at the last row refresh, or null;
     * select only ever opens entities taken from here.
     */
    private final BlockEntity[] visible = new BlockEntity[PAGE_SIZE];
    /**
     * Structure seen at the last summary refresh, compared by identity both to detect changes and
     * to bind tickets to one structure.
     */
    private HubStructure snapshot;
    private List<BlockPos> orderedMembers = List.of();
    /**
     * Starts at 1 and is embedded in every ticket, so advancing it invalidates every ticket the
     * client already holds.
     */
    private int generation = 1;
    /**
     * Starts empty rather than "[]", so the first call to entries() always parses.
     */
    private String parsed = "";
    private List<Entry> entries = List.of();
    /**
     * Game-time deadlines; both start at 0, so the first server broadcast refreshes the summary
     * and the rows.
     */
    private long nextSummary;
    private long nextRows;
    /**
     * While set, select ignores every request; only a row rebuild in broadcastChanges clears it,
     * after advancing the generation.
     */
    private boolean dirty = true;

    /** Row count fixed at open from the hub's member count; without a hub, the full-height
     *  layout. */
    private static int initialRows(HubBlockEntity shell) {
        // On the client the level is not a ServerLevel, so this falls back to PAGE_SIZE.
        if (shell.getLevel() instanceof ServerLevel level) {
            var structure = HubStructures.find(level, shell.getBlockPos());
            // For example, 3 members give 3 rows, an empty group still gives 1 row, and 25 members
            // give 10.
            if (structure != null) return Math.clamp(structure.members().size(), 1, PAGE_SIZE);
        }
        return PAGE_SIZE;
    }

    public HubMenu(MenuType<?> type, int id, Inventory inventory, HubBlockEntity shell) {
        super(type, id, inventory, shell);
        this.shell = shell;
        // On the client this yields PAGE_SIZE; the reader in TYPE receives the constructed menu
        // and overwrites it with the server's count.
        windowRows = initialRows(shell);
        // The same methods serve both sides: on the client they forward the int, and on the server
        // they act on it.
        registerClientAction(PAGE, ByteBufCodecs.VAR_INT, this::pageTo);
        registerClientAction(OPEN, ByteBufCodecs.VAR_INT, this::select);
    }

    public List<Entry> entries() {
        // Reparses only when rows differs from the last parsed string and otherwise returns the
        // cached list.
        if (!rows.equals(parsed)) {
            entries = List.of(JSON.fromJson(rows, Entry[].class));
            parsed = rows;
        }
        return entries;
    }

    private HubStructure live() {
        // Null on the client, where the player is not a ServerPlayer, and whenever the hub fails
        // the access check.
        return getPlayer() instanceof ServerPlayer player ? HubUi.accessible(player, shell) : null;
    }

    @Override
    public boolean stillValid(Player player) {
        // Client-side players skip the hub check; on the server the hub must still be accessible
        // to this player.
        return super.stillValid(player)
                && (!(player instanceof ServerPlayer serverPlayer)
                        || HubUi.accessible(serverPlayer, shell) != null);
    }

    /** The thin clamp is not the authority: checking the currently open hub and actor rejects a
     *  stale/forged request instead of letting it paginate another hub. */
    public void pageTo(int requested) {
        if (isClientSide()) {
            sendClientAction(PAGE, requested);
            return;
        }
        // Drops requests unless this menu is the player's open one and the hub is still
        // accessible.
        if (getPlayer().containerMenu != this || live() == null) return;
        // For example, with 3 pages a request for page 5 becomes 2 and a request for -1 becomes 0.
        int next = HubPages.clamp(requested, pages);
        if (next != page) {
            page = next;
            dirty = true;
            // Clearing the visible rows together with setting dirty means no ticket from the old
            // page can open anything before the rebuild.
            Arrays.fill(visible, null);
        }
    }

    /** Decodes the returned generation+row ticket against the exact rows broadcast to this
     *  client; the activation also needs validated hub geometry and the same member. */
    public void select(int ticket) {
        if (isClientSide()) {
            sendClientAction(OPEN, ticket);
            return;
        }
        if (!(getPlayer() instanceof ServerPlayer player)
                || player.containerMenu != this || dirty) return;
        // Yields -1 when the ticket was issued under another generation; for example, with
        // generation 5, ticket 83 gives row 3, while the same ticket under generation 6 gives -1.
        int row = HubPages.row(ticket, generation);
        // A ticket may decode to rows up to 9 even when windowRows is smaller, so the window bound
        // is checked here as well.
        if (row < 0 || row >= windowRows || visible[row] == null) return;
        HubStructure currentHub = HubUi.validated(player, shell);
        // The revalidated structure must be the very instance the rows were built from.
        if (currentHub == null || currentHub != snapshot) return;
        BlockEntity member = visible[row];
        // Re-check membership, permission and the level's current block entity before opening.
        if (member.isRemoved()) return;
        BlockPos block = member.getBlockPos();
        // The cast holds because validated returns non-null only when the shell's level is a
        // ServerLevel.
        ServerLevel level = (ServerLevel) shell.getLevel();
        if (!currentHub.members().contains(block)
                || !HubUi.permitted(player, level, block)
                || level.getBlockEntity(block) != member
                || !HubMemberMenus.hasMenu(member)) return;
        // The lease is started only once the member's menu has actually opened.
        if (HubMemberMenus.open(player, shell, member)) {
            HubMemberLease.begin(player, shell, member);
        }
    }

    @Override
    public void broadcastChanges() {
        if (getPlayer() instanceof ServerPlayer player) {
            HubStructure current = live();
            if (current == null) {
                // Marks the menu invalid and returns before super.broadcastChanges, so nothing is
                // synced this tick.
                setValidMenu(false);
                return;
            }
            ServerLevel level = (ServerLevel) shell.getLevel();
            long time = level.getGameTime();
            if (current != snapshot || time >= nextSummary) {
                boolean structureChanged = snapshot != current;
                snapshot = current;
                memberCount = current.members().size();
                // windowRows stays fixed for the life of the menu, so a group opened with 3
                // members that grows to 7 spans 3 pages.
                pages = HubPages.count(memberCount, windowRows);
                // Pulls the page back into range when the group shrinks.
                page = Math.min(page, pages - 1);
                long slots = 0;
                var openable = new ArrayList<BlockPos>();
                var inert = new ArrayList<BlockPos>();
                for (BlockPos block : current.members()) {
                    // Members the viewer may not access are looked up as null, so their pattern
                    // slots are never counted.
                    BlockEntity entity = HubUi.permitted(player, level, block)
                            ? level.getBlockEntity(block) : null;
                    (HubMemberMenus.hasMenu(entity) ? openable : inert).add(block);
                    InternalInventory pattern = entity == null ? null : HubCrafting.patternInventory(entity);
                    if (pattern != null) slots += pattern.size();
                }
                // Members with a menu come first and the rest follow, each group keeping the
                // structure's order.
                openable.addAll(inert);
                // Uses |= so that a dirty flag set by pageTo survives a summary refresh that finds
                // no change.
                dirty |= structureChanged || !orderedMembers.equals(openable);
                orderedMembers = openable;
                patternSlots = slots;
                nextSummary = time + 100L;
            }
            if (dirty || time >= nextRows) {
                var rowList = new ArrayList<Entry>();
                var newLive = new BlockEntity[PAGE_SIZE];
                // Walks this page's slice; for example, with 25 members, windowRows 10 and page 2,
                // it reads indices 20 to 24.
                for (int i = 0; i < windowRows && page * windowRows + i < memberCount; i++) {
                    BlockPos block = orderedMembers.get(page * windowRows + i);
                    // Stops at the first member in an unloaded chunk, so later rows on this page
                    // are left out until a refresh finds it loaded.
                    if (!level.hasChunkAt(block)) break;
                    BlockEntity be = level.getBlockEntity(block);
                    boolean allowed = HubUi.permitted(player, level, block);
                    boolean available = allowed && HubMemberMenus.hasMenu(be);
                    if (available) newLive[i] = be;
                    // Same display-permission boundary as HubUi.insertUpgrades — a member the
                    // viewer cannot access must not have its pattern-slot count broadcast.
                    InternalInventory pattern = allowed && be != null
                            ? HubCrafting.patternInventory(be) : null;
                    Identifier id = BuiltInRegistries.BLOCK.getKey(level.getBlockState(block).getBlock());
                    // The ticket field holds the plain row index at this point and is encoded once
                    // the generation is settled.
                    rowList.add(new Entry(id.toString(), block.getX(), block.getY(), block.getZ(),
                            pattern == null ? 0 : pattern.size(), available, i));
                }
                // The generation advances on any forced rebuild or when the set of openable
                // entities shown changes, so stale tickets stop decoding.
                if (dirty || !Arrays.equals(visible, newLive)) {
                    generation = HubPages.advance(generation);
                }
                // Copies into the existing visible array rather than replacing it.
                System.arraycopy(newLive, 0, visible, 0, newLive.length);
                int currentGeneration = generation;
                // Encodes each row index with the generation, so row 3 under generation 5 is sent
                // as 83.
                rows = JSON.toJson(rowList.stream().map(entry -> new Entry(entry.blockId(),
                        entry.x(), entry.y(), entry.z(), entry.slots(), entry.available(),
                        HubPages.ticket(currentGeneration, entry.ticket()))).toList());
                HubNetwork.ChannelStatus channels = HubNetwork.channelStatus(level, current);
                // Without a controller all three values are 0; the screen then shows no channel
                // clause.
                usedChannels = channels.controller() ? channels.used() : 0;
                totalChannels = channels.controller() ? channels.total() : 0;
                channelState = channels.controller() ? channels.health().ordinal() : 0;
                nextRows = time + 10L;
                dirty = false;
            }
        }
        // Syncs the @GuiSync fields updated above.
        super.broadcastChanges();
    }
}
