// Stand-in for Minecraft's TextureAtlasSprite: one texture on an atlas, known by its id (nothing is uploaded).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier name;

    public TextureAtlasSprite(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }
}
