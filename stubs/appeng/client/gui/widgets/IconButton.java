// Stand-in for AE2's IconButton: a small button with an icon, a message, a tooltip and a press action (nothing is drawn).
package appeng.client.gui.widgets;

import java.util.List;

import appeng.util.Icon;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class IconButton extends Button {
    public IconButton(OnPress onPress) {
        super(0, 0, 16, 16, Component.literal(""), onPress);
    }

    /** A press does nothing while the button is inactive. */
    @Override
    public void onPress() {
        if (active) super.onPress();
    }

    /** Without a background only the icon is drawn. */
    public void setDisableBackground(boolean disableBackground) {
    }

    protected abstract Icon getIcon();

    public List<Component> getTooltipMessage() {
        return List.of(getMessage());
    }
}
