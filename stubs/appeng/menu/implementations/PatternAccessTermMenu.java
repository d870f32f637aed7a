// Stand-in for AE2's PatternAccessTermMenu: the pattern access terminal's menu (its sync is not modelled).
package appeng.menu.implementations;

import appeng.menu.AEBaseMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class PatternAccessTermMenu extends AEBaseMenu {
    public PatternAccessTermMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id, playerInventory, host);
    }
}
