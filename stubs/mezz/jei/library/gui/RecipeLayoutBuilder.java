// Stand-in for JEI's own recipe layout: keeps the slots a category places, with their stacks and tooltip lines.
package mezz.jei.library.gui;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class RecipeLayoutBuilder implements IRecipeLayoutBuilder {
    private final List<Slot> slots = new ArrayList<>();

    @Override
    public IRecipeSlotBuilder addInputSlot(int x, int y) {
        return add(true, x, y);
    }

    @Override
    public IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return add(false, x, y);
    }

    private Slot add(boolean input, int x, int y) {
        Slot slot = new Slot(input, x, y);
        slots.add(slot);
        return slot;
    }

    public List<Slot> getSlots() {
        return List.copyOf(slots);
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final boolean input;
        public final int x;
        public final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(boolean input, int x, int y) {
            this.input = input;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }

        public List<ItemStack> stacks() {
            return List.copyOf(stacks);
        }

        /** The tooltip lines the callbacks add when the slot is hovered. */
        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            tooltips.forEach(callback -> callback.onRichTooltip(this, lines::add));
            return lines;
        }
    }
}
