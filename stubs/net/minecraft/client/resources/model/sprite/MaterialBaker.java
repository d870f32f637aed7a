// Stand-in for Minecraft's MaterialBaker: turns a model's materials into atlas sprites.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelDebugName;

@FunctionalInterface
public interface MaterialBaker {
    TextureAtlasSprite get(Material material, ModelDebugName name);
}
