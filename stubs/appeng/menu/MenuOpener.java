// Stand-in for AE2's MenuOpener: builds the menu for the located host and makes it the player's open menu, and opens it on the joined client.
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuHostLocator;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    private static int nextContainerId = 1;

    private MenuOpener() {
    }

    public static boolean open(MenuType<?> type, Player player, MenuHostLocator locator) {
        Object host = locator.locate(player, Object.class);
        if (host == null) return false;
        // The id comes from one static counter that all players share and that never wraps, unlike
        // vanilla openMenu, which counts per player from 1 to 100.
        AEBaseMenu menu = MenuTypeBuilder.open(type, nextContainerId++, player.getInventory(), host);
        if (menu == null) return false;
        player.closeContainer();
        player.containerMenu = menu;
        // No network: the joined client builds its menu from the type, with the host located on its side, and opens its screen.
        if (player instanceof ServerPlayer server && server.client != null) {
            Object clientHost = locator.locate(server.client, Object.class);
            AEBaseMenu clientMenu = MenuTypeBuilder.open(type, menu.containerId, server.client.getInventory(), clientHost);
            if (clientMenu != null) {
                MenuTypeBuilder.sendInitialData(type, host, clientMenu, clientHost);
                MenuScreens.open(clientMenu, Component.empty());
            }
        }
        return true;
    }
}
