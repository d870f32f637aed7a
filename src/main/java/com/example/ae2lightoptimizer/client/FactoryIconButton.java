package com.example.ae2lightoptimizer.client;

import appeng.util.Icon;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** A small button showing an AE2 icon, labelled and tooltipped by a translation key. */
public class FactoryIconButton extends Button {
    private final Icon icon;

    public FactoryIconButton(Icon icon, String translationKey, Runnable onPress) {
        super(0, 0, 16, 16, Component.translatable(translationKey), button -> onPress.run());
        this.icon = icon;
        setTooltip(Tooltip.create(Component.translatable(translationKey)));
    }

    public Icon getIcon() {
        return icon;
    }
}
