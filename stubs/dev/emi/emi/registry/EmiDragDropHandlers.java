// Stand-in for EMI's runtime part that loads plugins and hands a stack released over a screen to its drag-and-drop handlers.
package dev.emi.emi.registry;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class EmiDragDropHandlers implements EmiRegistry {
    private final Map<Class<?>, List<EmiDragDropHandler<?>>> handlers = new LinkedHashMap<>();

    /** Loads the plugins that carry the entrypoint annotation, as EMI's scan finds them. */
    public EmiDragDropHandlers(EmiPlugin... plugins) {
        for (EmiPlugin plugin : plugins) {
            if (plugin.getClass().isAnnotationPresent(EmiEntrypoint.class)) plugin.register(this);
        }
    }

    /** This runtime part takes only the drag-and-drop handlers; recipes are shown by the recipe screens. */
    @Override
    public void addCategory(EmiRecipeCategory category) {
    }

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
    }

    @Override
    public void addRecipe(EmiRecipe recipe) {
    }

    @Override
    public <T extends Screen> void addDragDropHandler(Class<T> clazz, EmiDragDropHandler<T> handler) {
        handlers.computeIfAbsent(clazz, c -> new ArrayList<>()).add(handler);
    }

    /** The stack is released at x, y over the screen: the first handler that takes it wins. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean dropStack(Screen screen, EmiIngredient stack, int x, int y) {
        for (EmiDragDropHandler handler : handlers.getOrDefault(screen.getClass(), List.of())) {
            if (handler.dropStack(screen, stack, x, y)) return true;
        }
        return false;
    }

    /** While the stack is dragged over the screen, each handler draws. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(Screen screen, EmiIngredient stack, GuiGraphicsExtractor draw, int mouseX, int mouseY) {
        for (EmiDragDropHandler handler : handlers.getOrDefault(screen.getClass(), List.of())) {
            // The partial-tick delta is always 0 here, while EMI passes the real frame delta to
            // each handler.
            handler.render(screen, stack, draw, mouseX, mouseY, 0);
        }
    }
}
