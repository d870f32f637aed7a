// Stand-in for AE2's UpgradesPanel: a column beside the GUI holding the active upgrade slots, with the machine's upgrade tooltip.
package appeng.client.gui.widgets;

import java.util.List;
import java.util.function.Supplier;

import appeng.client.Point;
import appeng.client.gui.ICompositeWidget;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;

/**
 * Always lays the active slots out as one column; AE2's own panel wraps a long list into further
 * columns.
 */
public final class UpgradesPanel implements ICompositeWidget {
    /** Border between the panel's edge and its first slot. */
    private static final int PADDING = 6;
    private final List<Slot> slots;
    private final Supplier<List<Component>> tooltip;
    private int x;
    private int y;

    public UpgradesPanel(List<Slot> slots, Supplier<List<Component>> tooltip) {
        this.slots = slots;
        this.tooltip = tooltip;
    }

    @Override
    public void setPosition(Point position) {
        x = position.getX();
        y = position.getY();
        updateBeforeRender();
    }

    /** The size follows the slots. */
    @Override
    public void setSize(int width, int height) {
    }

    private List<Slot> activeSlots() {
        return slots.stream().filter(Slot::isActive).toList();
    }

    @Override
    public Rect2i getBounds() {
        return new Rect2i(x, y, 2 * PADDING + 18, 2 * PADDING + 18 * activeSlots().size());
    }

    @Override
    public boolean isVisible() {
        return !activeSlots().isEmpty();
    }

    /** Places the active slots one under the other. */
    @Override
    public void updateBeforeRender() {
        List<Slot> active = activeSlots();
        for (int i = 0; i < active.size(); i++) {
            active.get(i).x = x + PADDING;
            active.get(i).y = y + PADDING + 18 * i;
        }
    }

    public List<Component> getTooltipMessage() {
        return tooltip.get();
    }
}
