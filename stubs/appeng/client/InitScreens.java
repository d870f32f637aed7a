// Stand-in for AE2's InitScreens: registers a screen for a menu type, built with the screen style loaded from the given path.
package appeng.client;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.StyleManager;
import appeng.menu.AEBaseMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class InitScreens {
    private InitScreens() {
    }

    public static <M extends AEBaseMenu, U extends AEBaseScreen<M>> void register(RegisterMenuScreensEvent event,
            MenuType<M> type, StyledScreenFactory<M, U> factory, String stylePath) {
        event.<M, U>register(type, (menu, inventory, title) -> factory.create(menu, inventory, title, StyleManager.loadStyleDoc(stylePath)));
    }

    @FunctionalInterface
    public interface StyledScreenFactory<T, U> {
        U create(T menu, Inventory playerInventory, Component title, ScreenStyle style);
    }
}
