/*
 * Defines the menu for the integrated CPU block entity and registers its menu type. The
 * constructor adds one storage-cell slot for each index below CELL_SLOTS, backed by host.cells(),
 * and then adds the player inventory. When the client calls openCpuStatus, the server runs the
 * registered action and opens AE2's crafting CPU menu on the same block entity.
 */
package com.example.ae2lightoptimizer.menu;

import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.ClientActionKey;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocators;
import appeng.menu.me.crafting.CraftingCPUMenu;
import appeng.menu.slot.RestrictedInputSlot;

import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class LoopIntegratedCpuMenu extends AEBaseMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "ae2lpt");
    public static final DeferredHolder<MenuType<?>, MenuType<LoopIntegratedCpuMenu>> TYPE =
            MENUS.register("loop_integrated_cpu", () -> MenuTypeBuilder.create(
                    LoopIntegratedCpuMenu::new, LoopIntegratedCpuBlockEntity.class)
                    .buildUnregistered(Identifier.fromNamespaceAndPath("ae2lpt",
                            "loop_integrated_cpu")));

    /**
     * The same key object both registers the server handler and is sent by openCpuStatus, so the
     * two sides match by this name.
     */
    private static final ClientActionKey<Void> OPEN_CPU =
            new ClientActionKey<>("openCraftingCpu");

    // Semantic for the second bank of ten storage-cell slots.
    private static final SlotSemantic SECOND_BANK =
            SlotSemantics.register("AE2LPT_CPU_SECOND_BANK", false);

    public LoopIntegratedCpuMenu(MenuType<LoopIntegratedCpuMenu> type, int id, Inventory playerInventory,
            LoopIntegratedCpuBlockEntity host) {
        super(type, id, playerInventory, host);
        for (int i = 0; i < LoopIntegratedCpuBlockEntity.CELL_SLOTS; i++) {
            // Indices 0 to 9 get AE2's storage-cell semantic, and every later index gets
            // SECOND_BANK, so the screen can place the two banks apart.
            addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.STORAGE_CELLS, host.cells(), i),
                    i < 10 ? SlotSemantics.STORAGE_CELL : SECOND_BANK);
        }
        createPlayerInventorySlots(playerInventory);
        registerClientAction(OPEN_CPU, () -> {
            // This handler runs on the server when the client action arrives, so a CPU that is not
            // formed or not active simply ignores the request.
            if (host.isFormed() && host.isActive()) {
                MenuOpener.open(CraftingCPUMenu.TYPE, getPlayer(),
                        MenuLocators.forBlockEntity(host));
            }
        });
    }

    /** Asks the server to open AE2's own CPU view for this CPU. */
    public void openCpuStatus() {
        sendClientAction(OPEN_CPU);
    }
}
