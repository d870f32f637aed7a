// Stand-in for Minecraft's Material: the id of a texture a model uses.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier texture) {
}
