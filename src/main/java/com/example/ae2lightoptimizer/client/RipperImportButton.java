/*
 * AE2 icon button that calls importPatterns on the ripper menu when pressed. Its tooltip is the
 * button message plus three fixed help lines, followed by one status line chosen from the menu's
 * networkAvailable, importingPatterns and importedPatterns fields.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.gui.widgets.IconButton;
import appeng.util.Icon;

import com.example.ae2lightoptimizer.menu.CraftingRipperMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class RipperImportButton extends IconButton {
    private final CraftingRipperMenu menu;

    public RipperImportButton(final CraftingRipperMenu menu) {
        super(button -> menu.importPatterns());
        this.menu = menu;
        this.setMessage(Component.translatable("gui.ae2lpt.ripper.import"));
    }

    @Override
    protected Icon getIcon() {
        return Icon.ARROW_DOWN;
    }

    @Override
    public List<Component> getTooltipMessage() {
        final List<Component> lines = new ArrayList<>();
        lines.add(this.getMessage());
        lines.add(Component.translatable("gui.ae2lpt.ripper.import.sources"));
        lines.add(Component.translatable("gui.ae2lpt.ripper.import.types"));
        lines.add(Component.translatable("gui.ae2lpt.ripper.import.close"));
        // Offline is checked first, so a disconnected network shows the offline line even while an
        // import is flagged as running. The running and result lines both show the
        // importedPatterns count.
        if (!menu.networkAvailable) {
            lines.add(Component.translatable("gui.ae2lpt.ripper.import.offline"));
        } else if (menu.importingPatterns) {
            lines.add(Component.translatable(
                    "gui.ae2lpt.ripper.import.running",
                    menu.importedPatterns
            ));
        } else {
            lines.add(Component.translatable(
                    "gui.ae2lpt.ripper.import.result",
                    menu.importedPatterns
            ));
        }
        return lines;
    }
}
