/*
 * Wraps AE2's vertical Scrollbar as a horizontal slider by drawing it turned a quarter-turn and
 * mapping mouse points into the scrollbar's own space. The wrapper keeps its own position and
 * width, while the scrollbar stays at the origin with a 12-wide track whose length is the width.
 * Each input handler except mouse-up records the value before forwarding and calls onChanged only
 * when the value moved. setRange and setValue write to the scrollbar directly and never fire the
 * callback.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.widgets.Scrollbar;
import appeng.core.AppEng;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

import org.joml.Matrix3x2fStack;

public final class LoopRateSlider implements ICompositeWidget {
    private final Scrollbar nativeSlider = new Scrollbar(Scrollbar.BIG);
    private final IntConsumer onChanged;
    private int x, y;
    /**
     * Default width until setSize is called; it is also the bounds width and the drawn track
     * length.
     */
    private int width = 80;

    public LoopRateSlider(IntConsumer onChanged) {
        this.onChanged = onChanged;
        // The scrollbar sits at its own origin; the real offset is applied through vertical() and
        // the pose translation instead.
        this.nativeSlider.setPosition(new Point(0, 0));
    }

    public void setRange(int minimum, int maximum) {
        this.nativeSlider.setRange(minimum, maximum, 1);
    }

    public void setValue(int value) {
        this.nativeSlider.setCurrentScroll(value);
    }

    public int getValue() {
        return this.nativeSlider.getCurrentScroll();
    }

    @Override
    public void setPosition(Point position) {
        this.x = position.getX();
        this.y = position.getY();
    }

    @Override
    public void setSize(int width, int height) {
        // Scrollbar track length is its height; after the quarter-turn
        // rendering transform, the accepted dimensions are swapped.
        this.width = width;
        this.nativeSlider.setSize(12, width);
    }

    @Override
    public Rect2i getBounds() {
        // Height is fixed at 12, the scrollbar's thickness once rotated.
        return new Rect2i(this.x, this.y, this.width, 12);
    }

    // Maps a point into the coordinate space of the rotated vertical scrollbar.
    private Point vertical(Point position) {
        // Example: with x=10 and y=20, a mouse point at (50, 25) maps to (12-5, 40) = (7, 40), so
        // distance along the slider becomes the scrollbar's y and the offset across it is flipped
        // into x, matching the -90 degree rotation used when drawing.
        return new Point(12 - (position.getY() - y), position.getX() - x);
    }

    /**
     * Fires onChanged with the new value only when it differs from previousValue, so events that
     * leave the slider unchanged stay silent.
     */
    private void changed(int previousValue) {
        if (previousValue != getValue()) {
            onChanged.accept(getValue());
        }
    }

    @Override
    public boolean onMouseDown(Point position, int button) {
        int previous = getValue();
        boolean result = nativeSlider.onMouseDown(vertical(position), button);
        changed(previous);
        return result;
    }

    @Override
    public boolean onMouseDrag(Point position, int button) {
        int previous = getValue();
        boolean result = nativeSlider.onMouseDrag(vertical(position), button);
        changed(previous);
        return result;
    }

    @Override
    public boolean onMouseUp(Point position, int button) {
        // Release is forwarded without the change check that down, drag, wheel and tick use.
        return nativeSlider.onMouseUp(vertical(position), button);
    }

    @Override
    public boolean wantsAllMouseUpEvents() {
        // Asks for every mouse-up, even outside the bounds, so a drag that ends off the slider
        // still reaches the scrollbar.
        return true;
    }

    @Override
    public boolean onMouseWheel(Point position, double delta) {
        int previous = getValue();
        boolean result = nativeSlider.onMouseWheel(vertical(position), delta);
        changed(previous);
        return result;
    }

    @Override
    public void tick() {
        int previous = getValue();
        // A tick can also move the value, so it is wrapped in the same before-and-after check.
        nativeSlider.tick();
        changed(previous);
    }

    @Override
    public void drawBackgroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        try {
            // The background adds the screen origin from bounds to the slider offset; the +12
            // starts the rotated track at the bottom edge, so after the quarter-turn it covers
            // x..x+width and y..y+12, the same area getBounds reports.
            pose.translate(bounds.getX() + this.x, bounds.getY() + this.y + 12);
            pose.rotate(-((float) Math.PI) / 2.0f);
            Blitter image = Blitter.texture(
                    AppEng.makeId("textures/guis/patternaccessterminal.png"));
            image.src(178, 17, 6, 3).dest(3, -1, 6, 3).blit(graphics);
            // The middle strip is stretched to width - 2 so it fills the gap between the two end
            // pieces along the whole track.
            image.src(178, 53, 6, 1).dest(3, 2, 6, this.width - 2).blit(graphics);
            image.src(178, 106, 6, 1).dest(3, this.width, 6, 1).blit(graphics);
        } finally {
            pose.popMatrix();
        }
    }

    @Override
    public void drawForegroundLayer(GuiGraphicsExtractor graphics, Rect2i bounds, Point mouse) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        try {
            // The foreground uses only the slider offset, and the mouse goes through vertical() so
            // hover is judged in the scrollbar's space.
            pose.translate(this.x, this.y + 12);
            pose.rotate(-((float) Math.PI) / 2.0f);
            nativeSlider.drawForegroundLayer(graphics, bounds, vertical(mouse));
        } finally {
            pose.popMatrix();
        }
    }

}
