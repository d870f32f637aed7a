// Stand-in for EMI's EmiRecipeCategory: an id and an icon for one kind of recipe.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EmiRecipeCategory {
    private final Identifier id;
    private final EmiStack icon;

    public EmiRecipeCategory(Identifier id, EmiStack icon) {
        this.id = id;
        this.icon = icon;
    }

    public Identifier getId() {
        return id;
    }

    public EmiStack getIcon() {
        return icon;
    }

    public Component getName() {
        return Component.translatable("emi.category." + id.getNamespace() + "." + id.getPath());
    }
}
