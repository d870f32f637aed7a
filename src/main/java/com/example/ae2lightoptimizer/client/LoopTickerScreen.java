/*
 * Shows the loop ticker menu with a rate slider, a two-digit text field and an upgrades panel,
 * keeping both inputs in step with the menu's rate and maxRate. Either input ends in sendRate,
 * which records the request as pending, mirrors it into the other input and sends it as a
 * container button click whose id is the rate. updateBeforeRender then shows the requested value
 * until the menu reports it or the new maximum falls below it, after which the menu's rate is
 * shown again.
 */
package com.example.ae2lightoptimizer.client;

import appeng.api.upgrades.Upgrades;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AETextField;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;
import appeng.util.Icon;

import com.example.ae2lightoptimizer.menu.LoopTickerMenu;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public final class LoopTickerScreen
        extends AEBaseScreen<LoopTickerMenu> {
    private final LoopRateSlider slider = new LoopRateSlider(this::sendRate);
    private final AETextField input;
    /**
     * Set while the screen writes into the text field itself, so the responder ignores that write
     * instead of sending it back as a new request.
     */
    private boolean refreshing;
    private int requestedRate;
    /**
     * With requestedRate, marks a rate that was sent but not yet seen in menu.rate; while set, the
     * screen shows requestedRate rather than the older synced value.
     */
    private boolean pending;

    public LoopTickerScreen(LoopTickerMenu menu, Inventory inventory,
            Component title, ScreenStyle style) {
        super(menu, inventory, title, style);
        widgets.add("rateSlider", slider);
        widgets.add("upgrades", new UpgradesPanel(
                menu.getSlots(SlotSemantics.UPGRADE),
                () -> Upgrades.getTooltipLinesForMachine(
                        menu.getTickerUpgrades().getUpgradableItem())));
        input = new AETextField(style, font, 0, 0, 30, 9);
        input.setBordered(false);
        input.setMaxLength(2);
        // Only empty text or one or two digits pass, so parseInt below cannot fail; empty is
        // allowed so the field can be cleared while typing.
        input.setFilter(value -> value.isEmpty() || value.matches("[0-9]{1,2}"));
        input.setResponder(value -> {
            if (refreshing || value.isEmpty()) {
                return;
            }
            int parsed = Integer.parseInt(value);
            // Values outside 1..maxRate, such as 0, stay in the field but are not sent.
            if (parsed >= 1 && parsed <= menu.maxRate) {
                sendRate(parsed);
            }
        });
    }

    @Override
    protected void init() {
        super.init();
        // Placed after super.init() because leftPos and topPos are computed there.
        input.setPosition(leftPos + 126, topPos + 27);
        addRenderableWidget(input);
    }

    @Override
    public void drawBG(GuiGraphicsExtractor graphics, int offsetX, int offsetY,
            int mouseX, int mouseY, float partialTicks) {
        super.drawBG(graphics, offsetX, offsetY, mouseX, mouseY, partialTicks);
        for (SlotSemantic semantic : List.of(
                SlotSemantics.PLAYER_INVENTORY,
                SlotSemantics.PLAYER_HOTBAR)) {
            for (Slot slot : menu.getSlots(semantic)) {
                Blitter.icon(Icon.SLOT_BACKGROUND)
                        .dest(offsetX + slot.x - 1,
                                offsetY + slot.y - 1)
                        .blit(graphics);
            }
        }
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // Clamped to at least 1 so the slider range stays valid when maxRate is 0 or below.
        int maximum = Math.max(1, menu.maxRate);
        slider.setRange(1, maximum);
        // Example: after requesting 5, pending holds until menu.rate reads 5, or ends once maxRate
        // drops below 5, such as to 4.
        if (pending && (menu.rate == requestedRate || requestedRate > maximum)) {
            pending = false;
        }
        if (!pending) {
            slider.setValue(Math.max(1, menu.rate));
        }
        // The text is left alone while focused so the value being typed is not overwritten every
        // frame.
        if (!input.isFocused()) {
            refreshing = true;
            input.setValue(Integer.toString(
                    pending ? requestedRate : Math.max(1, menu.rate)));
            refreshing = false;
        }
    }

    private void sendRate(int value) {
        // Does nothing when there is no game mode to send through or the value is outside
        // 1..maxRate.
        if (minecraft == null || minecraft.gameMode == null
                || value < 1 || value > menu.maxRate) {
            return;
        }
        requestedRate = value;
        pending = true;
        refreshing = true;
        try {
            String text = Integer.toString(value);
            if (!input.getValue().equals(text)) {
                input.setValue(text);
            }
        } finally {
            refreshing = false;
        }
        slider.setValue(value);
        // The rate itself is sent as the button id of a container click.
        minecraft.gameMode.handleInventoryButtonClick(menu.containerId, value);
    }
}
