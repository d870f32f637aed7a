// Stand-in for AE2's IconButton: a button with an icon, a message, a tooltip and a press action (nothing is drawn).
package appeng.client.gui.widgets;

import java.util.List;

import appeng.util.Icon;

import net.minecraft.network.chat.Component;

public abstract class IconButton {
    public boolean active = true;
    private final OnPress onPress;
    private Component message = Component.literal("");

    public IconButton(OnPress onPress) {
        this.onPress = onPress;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** A press does nothing while the button is inactive. */
    public void onPress() {
        if (active) onPress.onPress(this);
    }

    protected abstract Icon getIcon();

    public List<Component> getTooltipMessage() {
        return List.of(getMessage());
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(IconButton button);
    }
}
