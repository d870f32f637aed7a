// Stand-in for AE2's TabButton: a 22x22 tab-shaped button with an icon and a message (nothing is drawn).
package appeng.client.gui.widgets;

import appeng.util.Icon;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TabButton extends Button {
    public TabButton(Icon icon, Component message, OnPress onPress) {
        // The icon argument is dropped in this stub; AE2's TabButton keeps it to draw on the tab.
        super(0, 0, 22, 22, message, onPress);
    }
}
