/*
 * An AE2 IconButton whose press runs a given action, showing a fixed icon with the translated key
 * as its message.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.gui.widgets.IconButton;
import appeng.util.Icon;

import net.minecraft.network.chat.Component;

/** An AE2 icon button that runs an action; its message and tooltip are the translated key. */
public final class FactoryIconButton extends IconButton {
    private final Icon icon;

    public FactoryIconButton(Icon icon, String key, Runnable action) {
        // The pressed button itself is ignored; only the action runs.
        super(button -> action.run());
        this.icon = icon;
        setMessage(Component.translatable(key));
    }

    @Override
    protected Icon getIcon() {
        return icon;
    }
}
