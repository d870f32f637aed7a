// Stand-in for AE2's ToggleButton: an icon button showing one of two icons; a press reports the flipped state.
package appeng.client.gui.widgets;

import java.util.List;

import appeng.util.Icon;

import net.minecraft.network.chat.Component;

public class ToggleButton extends IconButton {
    private final Icon on;
    private final Icon off;
    private final Component name;
    private final Component hint;
    private boolean state;

    public ToggleButton(Icon on, Icon off, Component name, Component hint, Listener listener) {
        super(button -> listener.onChange(!((ToggleButton) button).state));
        this.on = on;
        this.off = off;
        this.name = name;
        this.hint = hint;
        setMessage(name);
    }

    public void setState(boolean state) {
        this.state = state;
    }

    @Override
    protected Icon getIcon() {
        return state ? on : off;
    }

    @Override
    public List<Component> getTooltipMessage() {
        return List.of(name, hint);
    }

    @FunctionalInterface
    public interface Listener {
        void onChange(boolean state);
    }
}
