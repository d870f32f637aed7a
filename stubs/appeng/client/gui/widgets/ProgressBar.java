// Stand-in for AE2's ProgressBar: a bar filled from its provider's current and maximum progress (nothing is drawn).
package appeng.client.gui.widgets;

import appeng.client.gui.style.Blitter;
import appeng.menu.interfaces.IProgressProvider;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class ProgressBar extends AbstractWidget {
    private final IProgressProvider source;
    private final Blitter blitter;
    private final Direction direction;

    public ProgressBar(IProgressProvider source, Blitter blitter, Direction direction) {
        // Width and height start at 0 in this stub, so filled gives 0 until a size is set; AE2
        // sizes the bar from the blitter's source region.
        super(0, 0, 0, 0, Component.empty());
        this.source = source;
        this.blitter = blitter;
        this.direction = direction;
    }

    /** The part of the bar that is filled, in pixels along its direction. */
    public int filled() {
        int max = source.getMaxProgress();
        int length = direction == Direction.VERTICAL ? getHeight() : getWidth();
        return max <= 0 ? 0 : (int) ((long) length * Math.min(max, source.getCurrentProgress()) / max);
    }

    public enum Direction {
        HORIZONTAL, VERTICAL
    }
}
