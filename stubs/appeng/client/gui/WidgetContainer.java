// Stand-in for AE2's WidgetContainer: a screen's widgets by style id (an id the style lacks is refused), placed from the style and given the mouse.
package appeng.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import appeng.client.Point;
import appeng.client.gui.style.ScreenStyle;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.renderer.Rect2i;

public class WidgetContainer {
    /** How AEBaseScreen makes its container; a test may give a subclass that implements what a mixin adds here (none are woven). */
    public static Function<ScreenStyle, WidgetContainer> factory = WidgetContainer::new;
    private final ScreenStyle style;
    private final Map<String, AbstractWidget> widgets = new LinkedHashMap<>();
    private final Map<String, ICompositeWidget> compositeWidgets = new LinkedHashMap<>();
    /** The composite that took the last mouse press; it gets the drags and the release. */
    private ICompositeWidget mouseCapture;

    public WidgetContainer(ScreenStyle style) {
        this.style = style;
    }

    public void add(String id, AbstractWidget widget) {
        checkId(id);
        widgets.put(id, widget);
    }

    public void add(String id, ICompositeWidget widget) {
        checkId(id);
        compositeWidgets.put(id, widget);
    }

    private void checkId(String id) {
        style.getWidget(id);
        if (widgets.containsKey(id) || compositeWidgets.containsKey(id)) throw new IllegalStateException("Duplicate widget id " + id);
    }

    /** Places every widget from the style: plain widgets in screen coordinates, composites relative to the GUI origin. */
    public void populateScreen(Consumer<AbstractWidget> addWidget, Rect2i bounds) {
        widgets.forEach((id, widget) -> {
            ScreenStyle.WidgetStyle ws = style.getWidget(id);
            widget.setPosition(bounds.getX() + ws.left(), bounds.getY() + ws.top());
            if (ws.width() > 0) widget.setWidth(ws.width());
            if (ws.height() > 0) widget.setHeight(ws.height());
            addWidget.accept(widget);
        });
        compositeWidgets.forEach((id, widget) -> {
            ScreenStyle.WidgetStyle ws = style.getWidget(id);
            widget.setPosition(new Point(ws.left(), ws.top()));
            if (ws.width() > 0 || ws.height() > 0) widget.setSize(ws.width(), ws.height());
        });
    }

    public void updateBeforeRender() {
        compositeWidgets.values().forEach(ICompositeWidget::updateBeforeRender);
    }

    public void tick() {
        compositeWidgets.values().forEach(ICompositeWidget::tick);
    }

    private boolean hit(ICompositeWidget widget, Point mouse) {
        return widget.isVisible() && widget.getBounds().contains(mouse.getX(), mouse.getY());
    }

    /** mouse is relative to the GUI origin. */
    public boolean onMouseDown(Point mouse, int button) {
        for (ICompositeWidget widget : compositeWidgets.values()) {
            if (hit(widget, mouse) && widget.onMouseDown(mouse, button)) {
                mouseCapture = widget;
                return true;
            }
        }
        return false;
    }

    public boolean onMouseDrag(Point mouse, int button) {
        return mouseCapture != null && mouseCapture.onMouseDrag(mouse, button);
    }

    public boolean onMouseUp(Point mouse, int button) {
        boolean handled = false;
        for (ICompositeWidget widget : compositeWidgets.values()) {
            if (widget == mouseCapture || widget.wantsAllMouseUpEvents() || hit(widget, mouse)) {
                handled |= widget.onMouseUp(mouse, button);
            }
        }
        mouseCapture = null;
        return handled;
    }

    public boolean onMouseWheel(Point mouse, double delta) {
        for (ICompositeWidget widget : compositeWidgets.values()) {
            if (hit(widget, mouse) && widget.onMouseWheel(mouse, delta)) return true;
        }
        return false;
    }

    public void drawBackgroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) {
        for (ICompositeWidget widget : compositeWidgets.values()) {
            if (widget.isVisible()) widget.drawBackgroundLayer(graphics, bounds, mouse);
        }
    }

    public void drawForegroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) {
        for (ICompositeWidget widget : compositeWidgets.values()) {
            if (widget.isVisible()) widget.drawForegroundLayer(graphics, bounds, mouse);
        }
    }
}
