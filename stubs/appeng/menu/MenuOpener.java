// Stand-in for AE2's MenuOpener: builds the menu for the located host and makes it the player's open menu.
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    private static int nextContainerId = 1;

    private MenuOpener() {
    }

    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        Object host = locator.locate(player, Object.class);
        if (host == null) return false;
        AEBaseMenu menu = MenuTypeBuilder.open(type, nextContainerId++, player.getInventory(), host);
        if (menu == null) return false;
        player.closeContainer();
        player.containerMenu = menu;
        return true;
    }
}
