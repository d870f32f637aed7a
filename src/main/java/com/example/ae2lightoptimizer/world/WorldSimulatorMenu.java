/*
 * Builds the world simulator's screen-side state over a WorldSimulatorBlockEntity. The input grid
 * and the output slot share the machine's internal inventory, and the upgrade slots use its
 * upgrade inventory. On the server, broadcastChanges copies the machine's settings, tanks and
 * progress into @GuiSync fields before they are sent. Button clicks call into the machine, except
 * the two-press tank clear, whose pending state is kept per menu. Fluid buttons move between the
 * tanks and the item on the player's cursor inside one transaction.
 */
package com.example.ae2lightoptimizer.world;

import appeng.api.orientation.RelativeSide;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantics;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.interfaces.IProgressProvider;
import appeng.menu.slot.AppEngSlot;
import appeng.menu.slot.OutputSlot;
import appeng.menu.slot.RestrictedInputSlot;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The world simulator's menu: the 3x3 input grid, the output slot, four upgrade slots and the
 * player inventory, with the machine's settings, tanks and progress synced to the screen.
 */
public final class WorldSimulatorMenu extends AEBaseMenu implements IProgressProvider {
    /**
     * Menu types are registered under the "ae2lpt" namespace.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "ae2lpt");
    public static final DeferredHolder<MenuType<?>, MenuType<WorldSimulatorMenu>> TYPE =
            MENUS.register("loop_world_simulator", () -> MenuTypeBuilder.create(
                    WorldSimulatorMenu::new, WorldSimulatorBlockEntity.class)
                    .buildUnregistered(Identifier.fromNamespaceAndPath("ae2lpt", "loop_world_simulator")));

    private final WorldSimulatorBlockEntity host;
    /**
     * The tank (11 input, 12 output) whose clear waits for a second press, or -1.
     */
    private int pendingClear = -1;

    @GuiSync(0)
    public boolean activeOutput;
    @GuiSync(1)
    public int redstoneMode;
    @GuiSync(2)
    public int exportFaces;
    @GuiSync(3)
    public GenericStack fluidInput;
    @GuiSync(4)
    public GenericStack fluidOutput;
    @GuiSync(5)
    public int tankCapacity;
    @GuiSync(6)
    public int progress;
    @GuiSync(7)
    public int maxProgress;

    public WorldSimulatorMenu(MenuType<WorldSimulatorMenu> type, int id, Inventory playerInventory,
            WorldSimulatorBlockEntity host) {
        super(type, id, playerInventory, host);
        this.host = host;
        var inventory = host.getInternalInventory();
        // Row by row, so the first grid slot is the top-left one.
        for (int slot = 0; slot < WorldSimulatorBlockEntity.INPUT_SLOTS; slot++)
            addSlot(new AppEngSlot(inventory, slot), SlotSemantics.MACHINE_CRAFTING_GRID);
        addSlot(new OutputSlot(inventory, WorldSimulatorBlockEntity.INPUT_SLOTS), SlotSemantics.MACHINE_OUTPUT);
        for (int slot = 0; slot < WorldSimulatorBlockEntity.UPGRADE_SLOTS; slot++)
            addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.UPGRADES, host.upgrades(), slot),
                    SlotSemantics.UPGRADE);
        createPlayerInventorySlots(playerInventory);
    }

    public IUpgradeInventory upgrades() {
        return host.upgrades();
    }

    /**
     * The world direction a face of the machine points to.
     */
    public Direction worldSide(RelativeSide side) {
        return host.getOrientation().getSide(side);
    }

    @Override
    public int getCurrentProgress() {
        return progress;
    }

    @Override
    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    public void broadcastChanges() {
        // Only the server reads the host. The client gets these fields through the sync performed
        // by super.broadcastChanges.
        if (isServerSide()) {
            activeOutput = host.activeOutput();
            redstoneMode = host.redstoneMode();
            exportFaces = host.exportFaces();
            // Tank 0 is the input tank and tank 1 is the output tank, matching clearTank(id - 11).
            fluidInput = host.tankContents(0);
            fluidOutput = host.tankContents(1);
            tankCapacity = host.tankCapacity();
            progress = host.progress();
            maxProgress = host.cycleTicks();
        }
        super.broadcastChanges();
    }

    /**
     * Button ids: 0-5 toggle the output face of that unrotated direction, 6 active output, 7 fill
     * the input tank from the carried container, 8 drain the output tank into it, 9 the redstone
     * mode, 11 and 12 clear the input or output tank on the second press in a row, 13 cancels a
     * pending clear.
     */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        switch (id) {
            // Ids follow Direction.values() order: DOWN, UP, NORTH, SOUTH, WEST, EAST.
            case 0, 1, 2, 3, 4, 5 -> host.toggleOutputFace(Direction.values()[id]);
            case 6 -> host.toggleActiveOutput();
            case 7 -> moveFluid(player, true);
            case 8 -> moveFluid(player, false);
            case 9 -> host.cycleRedstone();
            case 11, 12 -> {
                // Pressing 11 then 11 clears tank 0. Pressing 11 then 12 only re-arms for 12, so
                // switching tanks never clears one at once.
                if (pendingClear == id) {
                    host.clearTank(id - 11);
                    pendingClear = -1;
                } else {
                    pendingClear = id;
                }
            }
            case 13 -> pendingClear = -1;
            default -> {
                // Any other id, 10 included, is reported as not handled.
                return false;
            }
        }
        return true;
    }

    private void moveFluid(Player player, boolean fill) {
        // Looks up the fluid handler on the item the player carries; an item without one leaves
        // the click doing nothing.
        var held = ItemAccess.forPlayerCursor(player, this).getCapability(Capabilities.Fluid.ITEM);
        if (held == null)
            return;
        try (var tx = Transaction.openRoot()) {
            var tanks = host.fluidPort();
            // Fill moves from the held container into the machine and drain moves the other way,
            // as much as either side allows, with no filter on the fluid.
            int moved = fill ? ResourceHandlerUtil.move(held, tanks, resource -> true, Integer.MAX_VALUE, tx)
                    : ResourceHandlerUtil.move(tanks, held, resource -> true, Integer.MAX_VALUE, tx);
            // Leaving the try block without a commit rolls back, so a move of zero changes
            // nothing.
            if (moved > 0)
                tx.commit();
        }
    }
}
