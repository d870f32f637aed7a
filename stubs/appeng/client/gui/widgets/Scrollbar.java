// Stand-in for AE2's Scrollbar: a vertical track whose handle picks a value in a range, by press, drag or wheel; nothing is drawn.
package appeng.client.gui.widgets;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

public class Scrollbar implements ICompositeWidget {
    public static final Style BIG = new Style(12, 15);
    private final Style style;
    private int x;
    private int y;
    private int width;
    private int height;
    private int minimum;
    private int maximum;
    private int pageSize = 1;
    private int current;
    private boolean dragging;

    public Scrollbar(Style style) {
        this.style = style;
        this.width = style.handleWidth();
    }

    public void setRange(int minimum, int maximum, int pageSize) {
        this.minimum = minimum;
        this.maximum = Math.max(minimum, maximum);
        this.pageSize = pageSize;
        setCurrentScroll(current);
    }

    public int getCurrentScroll() {
        return current;
    }

    public void setCurrentScroll(int value) {
        current = Math.max(minimum, Math.min(maximum, value));
    }

    @Override
    public void setPosition(Point position) {
        x = position.getX();
        y = position.getY();
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Rect2i getBounds() {
        return new Rect2i(x, y, width, height);
    }

    /** The handle's centre follows the mouse along the track. */
    private void scrollTo(int mouseY) {
        int track = height - style.handleHeight();
        if (track <= 0) return;
        double fraction = (mouseY - y - style.handleHeight() / 2.0) / track;
        setCurrentScroll(minimum + (int) Math.round(fraction * (maximum - minimum)));
    }

    /** A press inside the track moves the handle there and starts a drag. */
    @Override
    public boolean onMouseDown(Point mousePos, int button) {
        if (mousePos.getX() < x || mousePos.getX() > x + width || mousePos.getY() < y || mousePos.getY() > y + height) return false;
        dragging = true;
        scrollTo(mousePos.getY());
        return true;
    }

    @Override
    public boolean onMouseDrag(Point mousePos, int button) {
        if (!dragging) return false;
        scrollTo(mousePos.getY());
        return true;
    }

    @Override
    public boolean onMouseUp(Point mousePos, int button) {
        boolean wasDragging = dragging;
        dragging = false;
        return wasDragging;
    }

    /** Each wheel notch moves one page: up (positive) towards the minimum. */
    @Override
    public boolean onMouseWheel(Point mousePos, double delta) {
        if (delta == 0) return false;
        setCurrentScroll(current - (int) Math.signum(delta) * pageSize);
        return true;
    }

    /**
     * The body is empty here, unlike AE2's Scrollbar, which draws the handle in this layer.
     */
    @Override
    public void drawForegroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) {
    }

    public record Style(int handleWidth, int handleHeight) {
    }
}
