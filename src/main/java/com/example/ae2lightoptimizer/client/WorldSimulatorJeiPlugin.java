/*
 * Shows the same world simulator displays in JEI. A recipe type keyed to
 * WorldRecipeCatalog.Display links the category, the recipe list and the simulator item as
 * catalyst. The Category supplies a 138×58 area, a static arrow and a slot layout that mirrors the
 * EMI view. It places a grid of item inputs with retained items as crafting stations, a fluid
 * input slot, and item and fluid outputs stacked on the right.
 */
package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.world.WorldRecipeCatalog;
import com.mojang.logging.LogUtils;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidType;

@JeiPlugin
public final class WorldSimulatorJeiPlugin implements IModPlugin {
    /**
     * Registration, the category and the catalyst all use this one type, so recipes land in this
     * category and the simulator item opens it.
     */
    private static final IRecipeType<WorldRecipeCatalog.Display> TYPE = IRecipeType.create(
            "ae2lpt",
            "world_simulator",
            WorldRecipeCatalog.Display.class
    );

    @Override
    public Identifier getPluginUid() {
        return Identifier.parse("ae2lpt:world_simulator");
    }

    @Override
    public void registerCategories(final IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new Category(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(final IRecipeRegistration registration) {
        final var recipes = WorldSimulatorRecipeViews.get();
        // Recipes come from the current client level; when none exists an empty list is
        // registered.
        registration.addRecipes(TYPE, recipes);
        if (!recipes.isEmpty()) {
            LogUtils.getLogger().debug("World simulator JEI recipes: {}", recipes.size());
        }
    }

    @Override
    public void registerRecipeCatalysts(final IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(
                ModItems.WORLD_SIMULATOR.get().getDefaultInstance(),
                TYPE
        );
    }

    private static final class Category implements IRecipeCategory<WorldRecipeCatalog.Display> {
        private final IDrawable icon;
        private final IDrawable arrow;

        Category(final IGuiHelper helper) {
            this.icon = helper.createDrawableItemStack(ModItems.WORLD_SIMULATOR.get().getDefaultInstance());
            this.arrow = helper.getRecipeArrow();
        }

        @Override
        public IRecipeType<WorldRecipeCatalog.Display> getRecipeType() {
            return TYPE;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("block.ae2lpt.loop_world_simulator");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        /**
         * The same 138 by 58 size that the EMI view uses.
         */
        @Override
        public int getWidth() {
            return 138;
        }

        @Override
        public int getHeight() {
            return 58;
        }

        @Override
        public Identifier getRegistryName(final WorldRecipeCatalog.Display recipe) {
            // The registry name has no leading slash, so minecraft:foo becomes
            // ae2lpt:world_simulator/minecraft/foo.
            return Identifier.parse("ae2lpt:world_simulator/"
                    + recipe.id().getNamespace() + "/" + recipe.id().getPath());
        }

        @Override
        public void draw(
                final WorldRecipeCatalog.Display recipe,
                final IRecipeSlotsView slots,
                final GuiGraphicsExtractor graphics,
                final double mouseX,
                final double mouseY
        ) {
            // The arrow is the only custom drawing, at a fixed spot between the inputs and
            // outputs.
            arrow.draw(graphics, 88, 21);
        }

        @Override
        public void setRecipe(
                final IRecipeLayoutBuilder layout,
                final WorldRecipeCatalog.Display recipe,
                final IFocusGroup focuses
        ) {
            // The grid is three wide, 18 pixels apart, starting at (3, 2); index 4 lands at (21,
            // 20). A retained input takes the CRAFTING_STATION role instead of INPUT, so it is not
            // listed as consumed.
            for (int index = 0; index < recipe.items().size(); index++) {
                final var input = recipe.items().get(index);
                final IRecipeSlotBuilder slot = layout.addSlot(
                        input.retained()
                                ? RecipeIngredientRole.CRAFTING_STATION
                                : RecipeIngredientRole.INPUT,
                        3 + (index % 3) * 18,
                        2 + (index / 3) * 18
                );
                slot.setStandardSlotBackground();
                // Every alternative becomes an ItemStack at the input's count, so the slot cycles
                // through them.
                slot.addItemStacks(input.alternatives().stream()
                        .map(item -> new ItemStack(item, input.count()))
                        .toList());
            }

            // All fluid inputs share one slot as alternatives, each at one bucket, drawn 16×16
            // against a one-bucket capacity without a capacity overlay.
            if (!recipe.fluidInputs().isEmpty()) {
                final IRecipeSlotBuilder slot = layout.addInputSlot(65, 20);
                slot.setStandardSlotBackground();
                slot.setFluidRenderer(FluidType.BUCKET_VOLUME, false, 16, 16);
                recipe.fluidInputs().forEach(fluid -> slot.addFluidStack(fluid, FluidType.BUCKET_VOLUME));
            }
            if (!recipe.output().isEmpty()) {
                // With a fluid output present, the item output moves up to y 11 and the fluid to y
                // 29; alone, either sits at y 20.
                final IRecipeSlotBuilder slot = layout.addOutputSlot(
                        119,
                        recipe.fluidOutputs().isEmpty() ? 20 : 11
                );
                slot.setStandardSlotBackground();
                slot.addItemStack(recipe.output());
            }
            if (!recipe.fluidOutputs().isEmpty()) {
                final IRecipeSlotBuilder slot = layout.addOutputSlot(
                        119,
                        recipe.output().isEmpty() ? 20 : 29
                );
                slot.setStandardSlotBackground();
                slot.setFluidRenderer(FluidType.BUCKET_VOLUME, false, 16, 16);
                recipe.fluidOutputs().forEach(fluid -> slot.addFluidStack(fluid, FluidType.BUCKET_VOLUME));
            }
        }
    }
}
