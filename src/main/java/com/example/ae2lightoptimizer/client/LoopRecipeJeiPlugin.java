/*
 * Registers one JEI category that lists this mod's storage cell disassembly recipes.
 * registerCategories builds the Category with the infinite loop cell as its icon. registerRecipes
 * reads AE2's cell disassembly recipes from the client level, keeps those in the ae2lpt namespace
 * that can disassemble, and turns each into a Display of one input cell and its output stacks.
 * Category then places input slots on the left, the arrow in the middle and output slots after it.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.AppEngClient;
import appeng.recipes.AERecipeTypes;
import appeng.recipes.game.StorageCellDisassemblyRecipe;

import com.example.ae2lightoptimizer.item.ModItems;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.RecipeType;

@JeiPlugin
public final class LoopRecipeJeiPlugin implements IModPlugin {
    /**
     * Ties Display objects to the category; setRecipe compares its type against this same instance
     * by identity.
     */
    private static final IRecipeType<Display> DISASSEMBLY =
            IRecipeType.create("ae2lpt", "cell_disassembly", Display.class);

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("ae2lpt", "loop_recipes");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        var gui = registration.getJeiHelpers().getGuiHelper();
        // The category icon is the infinite loop cell's default stack.
        registration.addRecipeCategories(
                new Category(DISASSEMBLY, "cell_disassembly",
                        ModItems.INFINITE_LOOP_STORAGE_CELL.get().getDefaultInstance(),
                        gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        ClientLevel level = Minecraft.getInstance().level;
        // With no client level loaded there is no recipe map to read, so no recipes are added.
        if (level == null) {
            return;
        }
        RecipeType<StorageCellDisassemblyRecipe> type = AERecipeTypes.CELL_DISASSEMBLY;
        // Each recipe gets one input slot holding a single alternative, the cell's default stack,
        // and one output stack per disassembly item; recipes from other namespaces or that cannot
        // disassemble are dropped.
        List<Display> recipes = AppEngClient.instance()
                .getRecipeMapForType(level, type)
                .byType(type)
                .stream()
                .filter(holder -> holder.id().identifier().getNamespace().equals("ae2lpt"))
                .filter(holder -> holder.value().canDisassemble())
                .map(holder -> new Display(
                        holder.id().identifier(),
                        List.of(List.of(holder.value().storageCell().getDefaultInstance())),
                        holder.value().cellDisassemblyItems().stream()
                                .map(ItemStackTemplate::create)
                                .toList()))
                .toList();
        registration.addRecipes(DISASSEMBLY, recipes);
    }

    /**
     * inputs is a list of slots, each a list of alternative stacks for that slot; outputs has one
     * stack per output slot.
     */
    private record Display(
            Identifier id,
            List<List<ItemStack>> inputs,
            List<ItemStack> outputs) {
    }

    private static final class Category implements IRecipeCategory<Display> {
        private final IRecipeType<Display> type;
        private final Component title;
        private final IDrawable icon;
        private final IDrawable arrow;

        Category(IRecipeType<Display> type, String name, ItemStack icon, IGuiHelper gui) {
            this.type = type;
            this.title = Component.translatable("jei.ae2lpt." + name);
            this.icon = gui.createDrawableItemStack(icon);
            this.arrow = gui.getRecipeArrow();
        }

        @Override public IRecipeType<Display> getRecipeType() { return type; }
        @Override public Component getTitle() { return title; }
        @Override public IDrawable getIcon() { return icon; }
        /**
         * A 152 by 22 area holds inputs from x=2, the arrow at x=57 and outputs from x=81, all in
         * one row.
         */
        @Override public int getWidth() { return 152; }
        @Override public int getHeight() { return 22; }
        @Override public Identifier getRegistryName(Display recipe) { return recipe.id(); }

        @Override
        public void draw(Display recipe, IRecipeSlotsView slots,
                GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            arrow.draw(graphics, 57, 5);
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder layout, Display recipe, IFocusGroup focuses) {
            // Slots step 18 pixels: input i sits at 2 + 18i and output i at 81 + 18i, so the
            // single cell input lands at x=2 and a third output at x=117.
            for (int input = 0; input < recipe.inputs().size(); ++input) {
                IRecipeSlotBuilder slot = layout.addInputSlot(2 + input * 18, 3);
                slot.setStandardSlotBackground()
                        .addItemStacks(recipe.inputs().get(input));
                // DISASSEMBLY is the only type this plugin builds a Category with, so every input
                // slot here gets the disassembly hint tooltip.
                if (type == DISASSEMBLY) {
                    slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(
                            Component.translatable("jei.ae2lpt.cell_disassembly.hint")));
                }
            }
            for (int output = 0; output < recipe.outputs().size(); ++output) {
                layout.addOutputSlot(81 + output * 18, 3)
                        .setStandardSlotBackground()
                        .addItemStack(recipe.outputs().get(output));
            }
        }
    }
}
