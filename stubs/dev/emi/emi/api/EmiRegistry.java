// Stand-in for EMI's EmiRegistry: what a plugin registers, here the drag-and-drop handlers of screens.
package dev.emi.emi.api;

import net.minecraft.client.gui.screens.Screen;

public interface EmiRegistry {
    <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler);
}
