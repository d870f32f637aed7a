// Stand-in for AE2's AEBaseScreen: a menu screen laid out by its style; slots placed per semantic, widgets from the WidgetContainer, mouse input to composite widgets first.
package appeng.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import appeng.client.Point;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;
import appeng.menu.SlotSemantic;
import appeng.menu.SlotSemantics;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public abstract class AEBaseScreen<T extends AEBaseMenu> extends AbstractContainerScreen<T> {
    protected final WidgetContainer widgets;
    private final ScreenStyle style;
    private final Map<String, Component> textContent = new HashMap<>();
    private final Set<String> hiddenText = new HashSet<>();
    private final Set<SlotSemantic> hiddenSlots = new HashSet<>();
    private final List<AbstractWidget> leftToolbar = new ArrayList<>();

    public AEBaseScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title);
        this.style = style;
        this.widgets = WidgetContainer.factory.apply(style);
        this.imageWidth = style.getWidth();
        this.imageHeight = style.getHeight();
    }

    @Override
    protected void init() {
        super.init();
        for (Map.Entry<String, ScreenStyle.SlotPosition> entry : style.getSlots().entrySet()) {
            ScreenStyle.SlotPosition position = entry.getValue();
            List<Slot> slots = menu.getSlots(SlotSemantics.get(entry.getKey()));
            for (int i = 0; i < slots.size(); i++) {
                slots.get(i).x = position.grid().x(position.left(), i);
                slots.get(i).y = position.grid().y(position.top(), i);
            }
        }
        widgets.populateScreen(this::addRenderableWidget, bounds());
        // The toolbar is a column of buttons left of the GUI.
        for (int i = 0; i < leftToolbar.size(); i++) {
            leftToolbar.get(i).setPosition(leftPos - 18, topPos + 8 + 18 * i);
            addRenderableWidget(leftToolbar.get(i));
        }
    }

    protected void addToLeftToolbar(AbstractWidget button) {
        leftToolbar.add(button);
    }

    /** Replaces the content of a text the style defines. */
    protected void setTextContent(String id, Component content) {
        if (!style.getText().containsKey(id)) throw new IllegalStateException("Screen is missing a text for id " + id);
        textContent.put(id, content);
    }

    protected void setTextHidden(String id, boolean hidden) {
        if (hidden) hiddenText.add(id);
        else hiddenText.remove(id);
    }

    /** The text shown under a style id, or null while it is hidden. */
    public Component getTextContent(String id) {
        return hiddenText.contains(id) ? null : textContent.getOrDefault(id, style.getText().get(id));
    }

    protected void setSlotsHidden(SlotSemantic semantic, boolean hidden) {
        if (hidden) hiddenSlots.add(semantic);
        else hiddenSlots.remove(semantic);
    }

    public boolean isSlotsHidden(SlotSemantic semantic) {
        return hiddenSlots.contains(semantic);
    }

    private Rect2i bounds() {
        return new Rect2i(leftPos, topPos, imageWidth, imageHeight);
    }

    private Point relative(double mouseX, double mouseY) {
        return new Point((int) mouseX - leftPos, (int) mouseY - topPos);
    }

    protected void updateBeforeRender() {
        widgets.updateBeforeRender();
    }

    /** One frame: state is brought up to date, then the layers are drawn (which draws nothing here). */
    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        updateBeforeRender();
        drawBG(graphics, leftPos, topPos, mouseX, mouseY, partialTicks);
        widgets.drawBackgroundLayer(graphics, bounds(), relative(mouseX, mouseY));
        super.render(graphics, mouseX, mouseY, partialTicks);
        widgets.drawForegroundLayer(graphics, bounds(), relative(mouseX, mouseY));
    }

    /**
     * The body is empty in this stub, so no background appears; AE2's screen draws its style's
     * generated background or background image in this method.
     */
    public void drawBG(GuiGraphicsExtractor graphics, int offsetX, int offsetY, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    protected void containerTick() {
        widgets.tick();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return widgets.onMouseDown(relative(event.x(), event.y()), event.button()) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return widgets.onMouseDrag(relative(event.x(), event.y()), event.button()) || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return widgets.onMouseUp(relative(event.x(), event.y()), event.button()) || super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return widgets.onMouseWheel(relative(mouseX, mouseY), scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
