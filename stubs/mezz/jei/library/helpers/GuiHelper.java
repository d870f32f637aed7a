// Stand-in for JEI's own GUI helper: drawables that keep what they show (nothing is drawn).
package mezz.jei.library.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

public class GuiHelper implements IGuiHelper {
    private static final IDrawable RECIPE_ARROW = (graphics, x, y) -> {
    };

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new ItemStackDrawable(stack);
    }

    @Override
    public IDrawable getRecipeArrow() {
        return RECIPE_ARROW;
    }

    /** Shows one item stack. */
    public record ItemStackDrawable(ItemStack stack) implements IDrawable {
        @Override
        public void draw(GuiGraphicsExtractor graphics, int xOffset, int yOffset) {
        }
    }
}
