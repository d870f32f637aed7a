// Stand-in for AE2's PatternProviderMenu: the menu of a pattern provider host, with the player's inventory.
package appeng.menu.implementations;

import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.menu.AEBaseMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class PatternProviderMenu extends AEBaseMenu {
    protected final PatternProviderLogic logic;

    public PatternProviderMenu(MenuType<? extends PatternProviderMenu> menuType, int id, Inventory playerInventory,
            PatternProviderLogicHost host) {
        super(menuType, id, playerInventory, host);
        this.logic = host.getLogic();
        // Only the player's slots are made here; AE2's menu also adds the provider's pattern
        // slots.
        createPlayerInventorySlots(playerInventory);
    }
}
