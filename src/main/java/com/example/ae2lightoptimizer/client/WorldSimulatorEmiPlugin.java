/*
 * Registers a world simulator category with EMI, using the simulator item as both its icon and its
 * workstation, and adds one View for each display returned by WorldSimulatorRecipeViews. Each View
 * splits item inputs into consumed inputs and retained catalysts. It also collects fluid inputs
 * and outputs at one bucket each, then lays out a three-column item grid, a fluid input slot, a
 * filling arrow and stacked output slots in a 138×58 area.
 */
package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.item.ModItems;
import com.example.ae2lightoptimizer.world.WorldRecipeCatalog;
import com.mojang.logging.LogUtils;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.fluids.FluidType;

@EmiEntrypoint
public final class WorldSimulatorEmiPlugin implements EmiPlugin {
    @Override
    public void register(final EmiRegistry registry) {
        final EmiStack machine = EmiStack.of(ModItems.WORLD_SIMULATOR.get());
        final EmiRecipeCategory category = new EmiRecipeCategory(
                Identifier.parse("ae2lpt:world_simulator"),
                machine
        ) {
            @Override
            public Component getName() {
                return Component.translatable("block.ae2lpt.loop_world_simulator");
            }
        };
        registry.addCategory(category);
        registry.addWorkstation(category, machine);

        // The list is empty when no client level exists, in which case the category is registered
        // with no recipes.
        final var recipes = WorldSimulatorRecipeViews.get();
        for (final var recipe : recipes) {
            registry.addRecipe(new View(category, recipe));
        }
        if (!recipes.isEmpty()) {
            LogUtils.getLogger().debug("World simulator EMI recipes: {}", recipes.size());
        }
    }

    private static final class View extends BasicEmiRecipe {
        private final List<EmiIngredient> itemSlots = new ArrayList<>();
        private final List<EmiIngredient> retained = new ArrayList<>();
        private final EmiIngredient fluidInput;
        private final EmiIngredient fluidOutput;
        private final EmiStack itemOutput;

        View(final EmiRecipeCategory category, final WorldRecipeCatalog.Display recipe) {
            // The recipe id is built from the display id, so minecraft:foo becomes
            // ae2lpt:/world_simulator/minecraft/foo and each display stays distinct.
            super(
                    category,
                    Identifier.parse("ae2lpt:/world_simulator/"
                            + recipe.id().getNamespace() + "/" + recipe.id().getPath()),
                    138,
                    58
            );
            // Each input becomes one ingredient of all its alternatives at the input's count.
            // itemSlots keeps every input in order for layout, while retained ones go only to the
            // catalyst list, not to inputs.
            for (final var input : recipe.items()) {
                final EmiIngredient ingredient = EmiIngredient.of(
                        input.alternatives().stream().map(EmiStack::of).toList(),
                        input.count()
                );
                itemSlots.add(ingredient);
                if (input.retained()) {
                    retained.add(ingredient);
                } else {
                    inputs.add(ingredient);
                }
            }
            // All fluid inputs collapse into one ingredient of alternatives at 1000 mB each, which
            // is added to inputs only when non-empty.
            fluidInput = EmiIngredient.of(
                    recipe.fluidInputs().stream().map(fluid -> EmiStack.of(fluid, FluidType.BUCKET_VOLUME)).toList()
            );
            if (!fluidInput.isEmpty()) {
                inputs.add(fluidInput);
            }
            itemOutput = EmiStack.of(recipe.output());
            if (!itemOutput.isEmpty()) {
                outputs.add(itemOutput);
            }
            final List<EmiStack> fluidOutputs = recipe.fluidOutputs().stream()
                    .map(fluid -> EmiStack.of(fluid, FluidType.BUCKET_VOLUME))
                    .toList();
            // For display, the fluid outputs share one slot as alternatives, but each is added to
            // outputs separately so that it can be looked up.
            fluidOutput = EmiIngredient.of(fluidOutputs);
            outputs.addAll(fluidOutputs);
        }

        @Override
        public List<EmiIngredient> getCatalysts() {
            return retained;
        }

        @Override
        public void addWidgets(final WidgetHolder widgets) {
            // Slots fill three per row, 18 pixels apart. Index 4, for example, lands at column 1,
            // row 1, so x = 20 and y = 19; three rows (y 1, 19 and 37) fit the 58-pixel height.
            for (int index = 0; index < itemSlots.size(); index++) {
                final EmiIngredient ingredient = itemSlots.get(index);
                final SlotWidget slot = widgets.addSlot(
                        ingredient,
                        2 + (index % 3) * 18,
                        1 + (index / 3) * 18
                );
                // The slot is marked as a catalyst when this ingredient object was filed under
                // retained.
                if (retained.contains(ingredient)) {
                    slot.catalyst(true);
                }
            }
            // The arrow fills over 1000 ms.
            widgets.addFillingArrow(88, 20, 1000);
            if (!fluidInput.isEmpty()) {
                widgets.addSlot(fluidInput, 64, 19);
            }
            if (!itemOutput.isEmpty()) {
                // When both outputs exist, the item sits at y 10 and the fluid at y 28; a lone
                // output is centred at y 19 beside the arrow.
                widgets.addSlot(itemOutput, 118, fluidOutput.isEmpty() ? 19 : 10).recipeContext(this);
            }
            if (!fluidOutput.isEmpty()) {
                widgets.addSlot(fluidOutput, 118, itemOutput.isEmpty() ? 19 : 28).recipeContext(this);
            }
        }
    }
}
