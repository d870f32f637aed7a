/*
 * A server-driven menu for the crafting ripper that shows its pattern storage through a fixed set
 * of slots over a movable window. The client asks for a row with requestPatternRow, and the server
 * clamps it, moves the RipperPatternViewport and syncs shownRow back. broadcastChanges recomputes
 * the window and the status fields every time before syncing. The menu also adds upgrade slots and
 * passes the import action to the block entity, stopping the import when the menu closes.
 */
package com.example.ae2lightoptimizer.menu;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.ClientActionKey;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.implementations.PatternProviderMenu;
import appeng.menu.slot.RestrictedInputSlot;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.crafting.RipperPatternLayout;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The ripper's menu: 36 pattern slots over a scrollable window of its pattern storage, and the import action. */
public final class CraftingRipperMenu extends PatternProviderMenu {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "ae2lpt");
    public static final DeferredHolder<MenuType<?>, MenuType<CraftingRipperMenu>> TYPE =
            MENUS.register("crafting_ripper", () -> MenuTypeBuilder.create(
                    CraftingRipperMenu::new, CraftingRipperBlockEntity.class)
                    .buildUnregistered(Identifier.fromNamespaceAndPath("ae2lpt", "crafting_ripper")));
    /**
     * Both sides match client actions by these names; the row action carries its row as a VarInt.
     */
    private static final ClientActionKey<Void> ACTION_IMPORT = new ClientActionKey<>("importPatterns");
    private static final ClientActionKey<Integer> ACTION_ROW = new ClientActionKey<>("patternRow");

    private final CraftingRipperBlockEntity host;
    private final RipperPatternViewport viewport;
    /**
     * The row last asked for on this side; on the client it runs ahead of shownRow until the
     * server's answer arrives.
     */
    private int requestedRow;

    /**
     * Each synced field needs its own id, and these come after the ids the parent menu uses.
     */
    @GuiSync(10)
    public boolean networkAvailable;
    @GuiSync(11)
    public boolean importingPatterns;
    @GuiSync(12)
    public int patternRows = 1;
    @GuiSync(13)
    public long importedPatterns;
    /** The first row the server shows. */
    @GuiSync(14)
    public int shownRow;

    public CraftingRipperMenu(MenuType<CraftingRipperMenu> type, int id, Inventory playerInventory,
            CraftingRipperBlockEntity host) {
        super(type, id, playerInventory, host);
        this.host = host;
        this.viewport = new RipperPatternViewport(host.getLogic());
        // Slot i reads slot i of the viewport, and isActive hides any slot the viewport reports as
        // not visible.
        for (int slot = 0; slot < RipperPatternLayout.VISIBLE_SLOTS; slot++) {
            // Copied into a local so the anonymous slot can capture it.
            int visible = slot;
            addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.ENCODED_PATTERN, viewport, slot) {
                @Override
                public boolean isActive() {
                    return viewport.isVisibleSlot(visible);
                }
            }, SlotSemantics.ENCODED_PATTERN);
        }
        for (int slot = 0; slot < host.getUpgrades().size(); slot++) {
            addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.UPGRADES, host.getUpgrades(), slot),
                    SlotSemantics.UPGRADE);
        }
        registerClientAction(ACTION_IMPORT, this::importPatterns);
        registerClientAction(ACTION_ROW, ByteBufCodecs.VAR_INT, this::requestPatternRow);
        // Only the server has the storage to window, so it places the viewport before the first
        // sync.
        if (isServerSide()) moveViewport();
    }

    private void moveViewport() {
        // Integer division drops a partial last row; for example, 90 slots with COLUMNS of 9 give
        // 10 rows.
        patternRows = host.getLogic().getPatternInv().size() / RipperPatternLayout.COLUMNS;
        // Clamped again on every call, so a change in storage size pulls the window back into
        // range.
        shownRow = RipperPatternLayout.clampRow(requestedRow, patternRows);
        viewport.moveTo(shownRow, patternRows);
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            moveViewport();
            // Refreshed before super sends the GuiSync fields, so the client receives this tick's
            // values.
            networkAvailable = host.getMainNode().isActive();
            importingPatterns = host.isImporting();
            importedPatterns = host.importedPatterns();
        }
        super.broadcastChanges();
    }

    public int requestedRow() {
        return requestedRow;
    }

    /** Asks the server to show the window from this row on; the client waits for the answer. */
    public void requestPatternRow(int row) {
        // The client clamps against the row count it last received; the server clamps again in
        // moveViewport.
        requestedRow = RipperPatternLayout.clampRow(row, patternRows);
        if (isClientSide()) {
            sendClientAction(ACTION_ROW, requestedRow);
        } else {
            moveViewport();
        }
    }

    public boolean isScrollPending() {
        // True on the client between a request and the sync of the matching shownRow.
        return requestedRow != shownRow;
    }

    public void importPatterns() {
        if (isClientSide()) {
            sendClientAction(ACTION_IMPORT);
        } else {
            host.startImport(getPlayer());
        }
    }

    public IUpgradeInventory getRipperUpgrades() {
        return host.getUpgrades();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Closing the menu stops any import this player started through startImport.
        if (isServerSide()) host.stopImport(player);
    }
}
