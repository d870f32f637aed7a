// Stand-in for AE2's PatternProviderScreen: the screen of a pattern provider's menu, laid out by its style.
package appeng.client.gui.implementations;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.implementations.PatternProviderMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PatternProviderScreen<C extends PatternProviderMenu> extends AEBaseScreen<C> {
    /**
     * Adds no buttons in this stub; AE2's screen adds setting toggles such as blocking mode.
     */
    public PatternProviderScreen(C menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }
}
