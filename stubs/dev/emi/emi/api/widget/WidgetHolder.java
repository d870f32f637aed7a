// Stand-in for EMI's WidgetHolder: a recipe adds the widgets of its display here.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.stack.EmiIngredient;

public interface WidgetHolder {
    SlotWidget addSlot(EmiIngredient stack, int x, int y);

    /** An arrow that fills over the given time in milliseconds. */
    void addFillingArrow(int x, int y, int time);
}
