// Stand-in for JEI's own recipe layout: keeps the slots a category places, with their stacks and tooltip lines.
package mezz.jei.library.gui;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public class RecipeLayoutBuilder implements IRecipeLayoutBuilder {
    private final List<Slot> slots = new ArrayList<>();

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        return add(role, x, y);
    }

    @Override
    public IRecipeSlotBuilder addInputSlot(int x, int y) {
        return add(RecipeIngredientRole.INPUT, x, y);
    }

    @Override
    public IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return add(RecipeIngredientRole.OUTPUT, x, y);
    }

    private Slot add(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    public List<Slot> getSlots() {
        return List.copyOf(slots);
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final boolean input;
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private final List<FluidStack> fluids = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();

        Slot(RecipeIngredientRole role, int x, int y) {
            this.input = role == RecipeIngredientRole.INPUT;
            this.role = role;
            this.x = x;
            this.y = y;
        }

        /**
         * Keeps no background here, unlike JEI, which draws the standard slot background behind
         * the slot.
         */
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

        /**
         * Ignores the capacity, size and show-capacity flag here; JEI uses them to draw the slot's
         * fluid gauge.
         */
        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            return this;
        }

        @Override
        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
            fluids.add(new FluidStack(fluid, (int) amount));
            return this;
        }

        public List<FluidStack> fluids() {
            return List.copyOf(fluids);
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
