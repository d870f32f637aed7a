/*
 * Defines the menu for a loop ticker host and registers it twice, once for the part and once for
 * the block entity, both through the same constructor. The menu shows MAX_CARDS upgrade slots,
 * plus one extra slot when LoopTickerPower.cardAvailable() is true. The server copies the host's
 * rate and maxRate into the @GuiSync fields before each sync. A menu button click reaches the host
 * through clickMenuButton and becomes the new rate.
 */
package com.example.ae2lightoptimizer.menu;

import appeng.api.upgrades.IUpgradeInventory;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.slot.RestrictedInputSlot;

import com.example.ae2lightoptimizer.api.LoopTickerHost;
import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.integration.LoopTickerPower;
import com.example.ae2lightoptimizer.part.LoopTickerPart;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LoopTickerMenu extends AEBaseMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "ae2lpt");
    public static final DeferredHolder<MenuType<?>, MenuType<LoopTickerMenu>> PART_TYPE =
            MENUS.register("loop_ticker_part", () -> MenuTypeBuilder.create(
                    LoopTickerMenu::new, LoopTickerPart.class)
                    .buildUnregistered(Identifier.fromNamespaceAndPath("ae2lpt", "loop_ticker_part")));
    public static final DeferredHolder<MenuType<?>, MenuType<LoopTickerMenu>> TYPE =
            MENUS.register("loop_ticker", () -> MenuTypeBuilder.create(
                    LoopTickerMenu::new, LoopTickerBlockEntity.class)
                    .buildUnregistered(Identifier.fromNamespaceAndPath("ae2lpt", "loop_ticker")));

    /**
     * The menu reads and writes through the LoopTickerHost interface, which lets the part and the
     * block entity share this class.
     */
    private final LoopTickerHost host;

    @GuiSync(1)
    public int rate;

    @GuiSync(2)
    public int maxRate;

    public LoopTickerMenu(MenuType<? extends LoopTickerMenu> type, int id, Inventory playerInventory,
            LoopTickerHost host) {
        super(type, id, playerInventory, host);
        this.host = host;
        // With MAX_CARDS = n, slots 0 to n-1 are regular upgrade slots, and slot n exists only
        // when the card is available.
        int slotCount = LoopTickerBlockEntity.MAX_CARDS + (LoopTickerPower.cardAvailable() ? 1 : 0);
        for (int slot = 0; slot < slotCount; slot++) {
            boolean inductionSlot = slot == LoopTickerBlockEntity.MAX_CARDS;
            addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.UPGRADES, host.getUpgrades(), slot) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    // The equality works both ways: the extra slot takes only the card, and the
                    // regular slots refuse it.
                    return LoopTickerPower.isCard(stack) == inductionSlot && super.mayPlace(stack);
                }
            }, SlotSemantics.UPGRADE);
        }
        createPlayerInventorySlots(playerInventory);
    }

    public IUpgradeInventory getTickerUpgrades() {
        return host.getUpgrades();
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            // The host values are copied before super runs, so the sync in the same call sends the
            // current numbers.
            rate = host.rate();
            maxRate = host.maxRate();
        }
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (isServerSide()) {
            // The button id is passed straight through as the requested rate, and any limit on it
            // is up to host.setRate.
            host.setRate(id);
        }
        return true;
    }
}
