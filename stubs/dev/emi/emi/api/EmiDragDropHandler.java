// Stand-in for EMI's EmiDragDropHandler: takes a stack dragged from EMI onto a screen, and draws where it may land.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public interface EmiDragDropHandler<T extends Screen> {
    /** True if the drop was taken. */
    boolean dropStack(T screen, EmiIngredient stack, int x, int y);

    default void render(T screen, EmiIngredient dragged, GuiGraphicsExtractor draw, int mouseX, int mouseY, float delta) {
    }
}
