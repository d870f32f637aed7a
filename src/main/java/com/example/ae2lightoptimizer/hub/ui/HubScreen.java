package com.example.ae2lightoptimizer.hub.ui;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.StyleManager;
import appeng.util.Icon;

import com.example.ae2lightoptimizer.client.FactoryIconButton;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** Paged AE2 screen listing the hub's members; it has no slots. */
public final class HubScreen extends AEBaseScreen<HubMenu> {
    private static final int ROW_INSET = 8;
    private static final int ROW_TOP = 32;
    private final HubMemberRow[] rows;
    private final FactoryIconButton back;
    private final FactoryIconButton forward;
    private String lastRows;

    public HubScreen(HubMenu menu, Inventory inventory, Component title, ScreenStyle style) {
        // The menu received its row count with the opening data, so the same number picks the
        // style file here.
        super(menu, inventory, title, menu.windowRows == HubMenu.PAGE_SIZE ? style
                : StyleManager.loadStyleDoc("/screens/ae2lpt_hub_members_" + menu.windowRows + ".json"));
        // One row widget per row the menu was opened with; ids run from member0 to member(n-1).
        this.rows = new HubMemberRow[menu.windowRows];
        widgets.add("previous", back = new FactoryIconButton(Icon.ARROW_LEFT,
                "gui.ae2lpt.hub.previous", () -> menu.pageTo(menu.page - 1)));
        widgets.add("next", forward = new FactoryIconButton(Icon.ARROW_RIGHT,
                "gui.ae2lpt.hub.next", () -> menu.pageTo(menu.page + 1)));
        for (int row = 0; row < rows.length; row++) {
            // Each row returns its opaque action ticket; the screen never maps clicks to raw
            // member indices.
            rows[row] = new HubMemberRow(button -> menu.select(((HubMemberRow) button).ticket()));
            widgets.add("member" + row, rows[row]);
        }
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // Paging buttons appear only when there is more than one page.
        back.visible = forward.visible = menu.pages > 1;
        back.active = menu.page > 0;
        forward.active = menu.page + 1 < menu.pages;
        // Channel load: red for a conflict, an offline clause when unpowered, and no channel
        // clause at all when no controller is present (total == 0).
        if (menu.totalChannels == 0) {
            setTextContent("summary", Component.translatable(
                    "gui.ae2lpt.hub.summary", menu.memberCount));
        } else {
            // A negative total is shown as unlimited.
            String total = menu.totalChannels < 0
                    ? "∞" : Integer.toString(menu.totalChannels);
            if (menu.channelState == HubNetwork.ChannelHealth.CONFLICT.ordinal()) {
                setTextContent("summary", Component.translatable(
                        "gui.ae2lpt.hub.summary_channels_conflict", menu.memberCount, total)
                        .withStyle(ChatFormatting.RED));
            } else if (menu.channelState == HubNetwork.ChannelHealth.UNPOWERED.ordinal()) {
                setTextContent("summary", Component.translatable(
                        "gui.ae2lpt.hub.summary_channels_offline", menu.memberCount, total));
            } else {
                setTextContent("summary", Component.translatable(
                        "gui.ae2lpt.hub.summary_channels",
                        menu.memberCount, menu.usedChannels, total));
            }
        }
        // The hint or empty message appears only on a single-page list.
        setTextContent("hint", menu.pages > 1 ? Component.empty()
                : Component.translatable(menu.memberCount == 0 ? "gui.ae2lpt.hub.empty"
                : "gui.ae2lpt.hub.hint"));
        setTextContent("page", menu.pages > 1
                ? Component.translatable("gui.ae2lpt.hub.page", menu.page + 1, menu.pages)
                : Component.empty());
        // Rows are rebound only when the synced JSON changed. lastRows starts null, so the first
        // frame binds them.
        if (menu.rows.equals(lastRows)) return;
        lastRows = menu.rows;
        var entries = menu.entries();
        for (int row = 0; row < rows.length; row++) {
            var button = rows[row];
            // Rows beyond the entries are hidden. The rows on a partial last page are shown.
            button.visible = row < entries.size();
            if (!button.visible) continue;
            var entry = entries.get(row);
            button.active = entry.available();
            // Identifier.toString gives "namespace:path", so id[1] exists. The limit of 2 keeps
            // any further ':' in the path.
            String[] id = entry.blockId().split(":", 2);
            // Localized block name, falling back to the raw registry path.
            var name = Component.translatableWithFallback("block." + id[0] + "."
                    + id[1].replace('/', '.'), id[1]);
            button.bind(entry, name);
            var tooltip = name.copy();
            if (!entry.available()) {
                tooltip.append("\n").append(Component.translatable("gui.ae2lpt.hub.unavailable"));
            }
            button.setTooltip(Tooltip.create(tooltip));
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY,
                                 double scrollX, double scrollY) {
        // Vertical scrolling over the rows pages: up is previous, down is next. The scroll is
        // consumed even on the first or last page.
        int rowStride = rows.length >= 9 ? 18 : 20;
        if (scrollY != 0
                && mouseX >= leftPos + ROW_INSET && mouseX < leftPos + imageWidth - ROW_INSET
                && mouseY >= topPos + ROW_TOP
                && mouseY < topPos + ROW_TOP + rows.length * rowStride) {
            int next = menu.page + (scrollY > 0 ? -1 : 1);
            // No request is sent past the first or last page.
            if (next >= 0 && next < menu.pages) menu.pageTo(next);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
