// Stand-in for AE2's ICompositeWidget: a widget drawn and driven by the screen, positioned relative to the GUI origin.
package appeng.client.gui;

import appeng.client.Point;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

public interface ICompositeWidget {
    void setPosition(Point position);

    void setSize(int width, int height);

    Rect2i getBounds();

    default boolean isVisible() {
        return true;
    }

    default boolean onMouseDown(Point mousePos, int button) {
        return false;
    }

    default boolean onMouseDrag(Point mousePos, int button) {
        return false;
    }

    default boolean onMouseUp(Point mousePos, int button) {
        return false;
    }

    default boolean onMouseWheel(Point mousePos, double delta) {
        return false;
    }

    /** Whether releases outside the bounds reach onMouseUp too. */
    default boolean wantsAllMouseUpEvents() {
        return false;
    }

    default void tick() {
    }

    default void updateBeforeRender() {
    }

    /** bounds are the screen's in absolute coordinates. */
    default void drawBackgroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) {
    }

    /** Drawn relative to the GUI origin; mouse is relative to it too. */
    default void drawForegroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) {
    }
}
