// Stand-in for AE2's CondenserMenu: the condenser's storage-component slot and the player inventory.
package appeng.menu.implementations;

import appeng.blockentity.misc.CondenserBlockEntity;
import appeng.core.AppEng;
import appeng.menu.AEBaseMenu;
import appeng.menu.slot.RestrictedInputSlot;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CondenserMenu extends AEBaseMenu {
    public static final MenuType<CondenserMenu> TYPE = MenuTypeBuilder
            .create(CondenserMenu::new, CondenserBlockEntity.class)
            .buildUnregistered(AppEng.makeId("condenser"));

    private final CondenserBlockEntity condenser;

    public CondenserMenu(MenuType<CondenserMenu> type, int id, Inventory playerInventory, CondenserBlockEntity condenser) {
        super(type, id, playerInventory, condenser);
        this.condenser = condenser;
        // Unlike AE2's condenser menu, which also adds an input slot and an output slot and syncs
        // stored power and the output mode, this stub adds only the storage-component slot.
        addSlot(new RestrictedInputSlot(RestrictedInputSlot.PlacableItemType.STORAGE_COMPONENT, condenser.getInternalInventory(), 0));
        createPlayerInventorySlots(playerInventory);
    }
}
