/*
 * Lets ingredients dragged from EMI drop into the code area of FactoryEditorScreen. selector
 * reduces an ingredient to a registry id string, or to "" when it has none. Dropping inserts that
 * text at the cursor if the point lies inside the drop area. While dragging, the area gets a
 * translucent green highlight, but only if the screen would accept the text.
 */
package com.example.ae2lightoptimizer.client;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

@EmiEntrypoint
public final class FactoryEditorEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        registry.addDragDropHandler(FactoryEditorScreen.class, new EmiDragDropHandler<>() {
            @Override
            public boolean dropStack(FactoryEditorScreen screen, EmiIngredient ingredient, int x, int y) {
                // Because && short-circuits, insertion is tried only for drops inside the area; a
                // drop elsewhere returns false.
                return screen.getCodeDropArea().contains(x, y)
                        && screen.insertCodeAtCursor(selector(ingredient));
            }

            @Override
            public void render(FactoryEditorScreen screen, EmiIngredient ingredient, GuiGraphicsExtractor graphics,
                               int mouseX, int mouseY, float delta) {
                // The highlight is shown only for text the screen would accept, such as a single
                // item or fluid id.
                if (!screen.canInsertCode(selector(ingredient))) {
                    return;
                }
                Rect2i area = screen.getCodeDropArea();
                graphics.fill(area.getX(), area.getY(), area.getX() + area.getWidth(),
                        area.getY() + area.getHeight(), 0x8822BB33);
            }
        });
    }

    private static String selector(EmiIngredient ingredient) {
        List<EmiStack> choices = ingredient.getEmiStacks();
        // Ingredients with several choices, such as tags, have no single id and yield "".
        if (choices.size() != 1) {
            return "";
        }
        EmiStack stack = choices.getFirst();
        if (stack.isEmpty()) {
            return "";
        }
        ItemStack item = stack.getItemStack();
        // The item id is tried first; a stack with no item falls through to the fluid lookup.
        if (!item.isEmpty()) {
            return BuiltInRegistries.ITEM.getKey(item.getItem()).toString();
        }
        Fluid fluid = stack.getKeyOfType(Fluid.class);
        // A missing fluid and Fluids.EMPTY both give "" rather than an id.
        return fluid == null || fluid == Fluids.EMPTY ? "" : BuiltInRegistries.FLUID.getKey(fluid).toString();
    }
}
