/*
 * Lets the player name and create links, page through link entries held by the menu, pick one,
 * clear the selection and toggle whether new links are private. Buttons and keys only call the
 * menu's create, setPage, select and setCreatePrivate. updateBeforeRender rereads menu state each
 * frame to label the PAGE_SIZE row buttons, enable or disable navigation and set the
 * selected-channel and page texts. The name box is rebuilt in each init, carrying its text over.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AE2Button;
import appeng.client.gui.widgets.ToggleButton;
import appeng.util.Icon;

import com.example.ae2lightoptimizer.omni.OmniConnectorMenu;

import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;

public final class OmniConnectorScreen extends AEBaseScreen<OmniConnectorMenu> {
    private EditBox name;
    /**
     * One reusable button per row of a page; rows beyond the current entries are hidden each
     * frame.
     */
    private final AE2Button[] choices = new AE2Button[OmniConnectorMenu.PAGE_SIZE];
    private final FactoryIconButton previous, next, unlink;
    private final ToggleButton visibility;

    public OmniConnectorScreen(OmniConnectorMenu menu, Inventory inventory,
            Component title, ScreenStyle style) {
        super(menu, inventory, title, style);
        widgets.add("createLink", new FactoryIconButton(Icon.ENTER,
                "gui.ae2lpt.omni.create",
                () -> { if (name != null) menu.create(name.getValue()); }));
        widgets.add("previous", previous = new FactoryIconButton(Icon.ARROW_LEFT,
                "gui.ae2lpt.omni.previous", () -> menu.setPage(menu.page - 1)));
        widgets.add("next", next = new FactoryIconButton(Icon.ARROW_RIGHT,
                "gui.ae2lpt.omni.next", () -> menu.setPage(menu.page + 1)));
        widgets.add("unlink", unlink = new FactoryIconButton(Icon.CLEAR,
                "gui.ae2lpt.omni.unlink", () -> menu.select("")));
        widgets.add("visibility", visibility = new ToggleButton(Icon.LOCKED,
                Icon.UNLOCKED, Component.translatable("gui.ae2lpt.omni.visibility"),
                Component.translatable("gui.ae2lpt.omni.visibility.hint"),
                menu::setCreatePrivate));
        for (int index = 0; index < choices.length; index++) {
            // Captures the row index rather than an entry, so a click selects whatever entry sits
            // in that row at click time, and a row past the end of the list does nothing.
            final int row = index;
            choices[index] = new AE2Button(Component.empty(), button -> {
                List<OmniConnectorMenu.Entry> rows = menu.entries();
                if (row < rows.size()) {
                    menu.select(rows.get(row).id());
                }
            });
            widgets.add("channel" + index, choices[index]);
        }
    }

    private static String marker(boolean isPrivate) {
        // Adds a separator and the translated private label, or nothing for a public link.
        return isPrivate ? " · " + Component.translatable("gui.ae2lpt.omni.private").getString() : "";
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is rebuilt, such as on resize, so the typed name is
        // saved before the box is replaced.
        String currentName = name == null ? "" : name.getValue();
        super.init();
        name = new EditBox(font, leftPos + 8, topPos + 40, 184, 16,
                Component.translatable("gui.ae2lpt.omni.name"));
        name.setMaxLength(48);
        name.setHint(Component.translatable("gui.ae2lpt.omni.name"));
        name.setValue(currentName);
        addRenderableWidget(name);
    }

    private static String formatCap(int cap) {
        // A negative cap means no limit and is shown as ∞; for example 3 used of a cap of -1 reads
        // 3/∞.
        return cap < 0 ? "∞" : Integer.toString(cap);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        visibility.setState(menu.createPrivate);
        List<OmniConnectorMenu.Entry> rows = menu.entries();
        for (int index = 0; index < choices.length; index++) {
            AE2Button button = choices[index];
            button.visible = index < rows.size();
            if (!button.visible) continue;
            OmniConnectorMenu.Entry entry = rows.get(index);
            // The entry that is already selected is shown but disabled.
            button.active = !entry.id().equals(menu.selectedId);
            String capacity = entry.usedChannels() + "/" + formatCap(entry.maxChannels());
            String row = entry.name() + " (" + capacity + ")" + marker(entry.privateLink());
            // A row wider than 210 pixels is cut to 202 and given "...", leaving room for the
            // dots; the tooltip still carries the full name and capacity.
            String fitted = font.plainSubstrByWidth(row, 210);
            if (!fitted.equals(row)) {
                fitted = font.plainSubstrByWidth(row, 202) + "...";
            }
            button.setMessage(Component.literal(fitted));
            MutableComponent tooltip = Component.translatable("gui.ae2lpt.omni.entry_tooltip",
                    entry.name(), capacity, entry.endpoints());
            if (entry.privateLink()) {
                tooltip.append(marker(true));
            }
            button.setTooltip(Tooltip.create(tooltip));
        }
        previous.active = menu.page > 0;
        // page is zero-based while pages is a count, so on the second of three pages (page 1) both
        // arrows are active.
        next.active = menu.page + 1 < menu.pages;
        unlink.active = !menu.selectedId.isEmpty();
        MutableComponent selection = menu.selectedName.isEmpty()
                ? Component.translatable("gui.ae2lpt.omni.none")
                : Component.literal(menu.selectedName);
        String usedChannels = menu.nodeUsedChannels + "/" + formatCap(menu.nodeMaxChannels);
        String selected = Component.translatable(
                "gui.ae2lpt.omni.selected_channels", selection, usedChannels).getString();
        setTextContent("selected", Component.literal(font.plainSubstrByWidth(selected, 230)));
        // When the name is invalid the page text is replaced by the invalid message, still given
        // page + 1 and pages as arguments.
        setTextContent("page", Component.translatable(
                menu.invalidName ? "gui.ae2lpt.omni.invalid" : "gui.ae2lpt.omni.page",
                menu.page + 1, menu.pages));
    }

    @Override
    public boolean keyPressed(KeyEvent key) {
        int code = key.key();
        // While the name box has focus, every key except code 256 is handled here first, and code
        // 257 creates a link just like the create button.
        if (name != null && name.isFocused() && code != 256) {
            if (code == 257) {
                menu.create(name.getValue());
                return true;
            }
            if (name.keyPressed(key)) return true;
            // The inventory key is consumed here, so typing its letter into the name does not
            // reach the screen's own handling of that key.
            if (minecraft.options.keyInventory.matches(key)) return true;
        }
        return super.keyPressed(key);
    }
}
