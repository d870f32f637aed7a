/*
 * Adds a pattern scrollbar and an import button to the pattern provider screen, keeping the
 * scrollbar position and the menu's requested row in sync. The menu loads whichever row is
 * requested. While the menu reports a scroll pending, clicks over the pattern area and most key
 * presses are swallowed. The upgrades panel is added only when the style has not already declared
 * one.
 */
package com.example.ae2lightoptimizer.client;

import appeng.api.upgrades.Upgrades;
import appeng.client.Point;
import appeng.client.gui.implementations.PatternProviderScreen;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.Scrollbar;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.core.AppEng;
import appeng.menu.SlotSemantics;
import appeng.util.Icon;

import com.example.ae2lightoptimizer.crafting.RipperPatternLayout;
import com.example.ae2lightoptimizer.menu.CraftingRipperMenu;
import com.example.ae2lightoptimizer.mixin.WidgetContainerAccessor;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class CraftingRipperScreen extends PatternProviderScreen<CraftingRipperMenu> {

    private final RipperImportButton importPatterns;
    private final Scrollbar patternScroll = new Scrollbar(Scrollbar.BIG);

    public CraftingRipperScreen(
            CraftingRipperMenu menu,
            Inventory playerInventory,
            Component title,
            ScreenStyle style
    ) {
        super(menu, playerInventory, title, style);
        this.widgets.add("patternScroll", patternScroll);
        this.widgets.add("importPatterns", importPatterns = new RipperImportButton(menu));
        // The mixin accessor exposes both the plain and the composite widget maps, so a
        // style-declared upgrades widget of either kind stops a second one being added.
        WidgetContainerAccessor existing = (WidgetContainerAccessor) this.widgets;
        if (!existing.ae2lightoptimizer$getWidgets().containsKey("upgrades")
                && !existing.ae2lightoptimizer$getCompositeWidgets().containsKey("upgrades")) {
            this.widgets.add("upgrades", new UpgradesPanel(
                    menu.getSlots(SlotSemantics.UPGRADE),
                    () -> Upgrades.getTooltipLinesForMachine(menu.getRipperUpgrades().getUpgradableItem())));
        }
    }

    @Override
    public void drawBG(GuiGraphicsExtractor graphics, int offsetX, int offsetY,
            int mouseX, int mouseY, float partialTicks) {
        super.drawBG(graphics, offsetX, offsetY, mouseX, mouseY, partialTicks);
        // Builds the scroll track from the terminal texture: a 3-pixel top cap at y 44, a 1-pixel
        // row stretched to 68 from y 47, and a 1-pixel end at y 115, covering 44 to 115.
        var texture = Blitter.texture(AppEng.makeId("textures/guis/patternaccessterminal.png"));
        texture.src(178, 17, 6, 3).dest(offsetX + 179, offsetY + 44, 6, 3).blit(graphics);
        texture.src(178, 53, 6, 1).dest(offsetX + 179, offsetY + 47, 6, 68).blit(graphics);
        texture.src(178, 106, 6, 1).dest(offsetX + 179, offsetY + 115, 6, 1).blit(graphics);
        for (var semantic : List.of(SlotSemantics.ENCODED_PATTERN, SlotSemantics.PLAYER_INVENTORY,
                SlotSemantics.PLAYER_HOTBAR)) {
            for (var slot : menu.getSlots(semantic)) {
                // Backgrounds are drawn only for active slots, so pattern rows outside the current
                // view leave no empty frames.
                if (slot.isActive()) {
                    Blitter.icon(Icon.SLOT_BACKGROUND).dest(offsetX + slot.x - 1, offsetY + slot.y - 1)
                            .blit(graphics);
                }
            }
        }
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        // The button is disabled with no network and while an import is still running.
        importPatterns.active = menu.networkAvailable && !menu.importingPatterns;
        // The top scroll position is the number of rows beyond the visible ones, floored at 0, so
        // a short list gives a bar that cannot move.
        patternScroll.setRange(0, Math.max(0, menu.patternRows - RipperPatternLayout.VISIBLE_ROWS), 1);
        // Dragging the bar is picked up here once per frame, and a request is sent only when the
        // position differs from the requested row.
        if (patternScroll.getCurrentScroll() != menu.requestedRow()) {
            menu.requestPatternRow(patternScroll.getCurrentScroll());
        }
    }

    private boolean overPatterns(double mouseX, double mouseY) {
        // Screen-relative x from 7 to 169 and y from 44 to 116, matching the drawn scroll track.
        return mouseX >= leftPos + 7 && mouseX < leftPos + 170
                && mouseY >= topPos + 44 && mouseY < topPos + 117;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (overPatterns(mouseX, mouseY)) {
            boolean moved = patternScroll.onMouseWheel(new Point((int) mouseX, (int) mouseY), scrollY);
            if (moved) {
                menu.requestPatternRow(patternScroll.getCurrentScroll());
            }
            // The wheel over the pattern area never reaches super; the result reports whether the
            // bar moved.
            return moved;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (overPatterns(event.x(), event.y())) {
            if (patternScroll.getCurrentScroll() != menu.requestedRow()) {
                menu.requestPatternRow(patternScroll.getCurrentScroll());
            }
            // A click lands only after any new row request has been sent; while a scroll is
            // pending it is consumed.
            if (menu.isScrollPending()) {
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Since && binds before ||, every key except 256 (the GLFW escape key) is swallowed while
        // a scroll is pending, so escape can still close the screen.
        return menu.isScrollPending() && event.key() != 256 || super.keyPressed(event);
    }
}
