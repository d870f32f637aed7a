// Stand-in for Minecraft's SpriteSource: an atlas entry that adds sprites, each made later by its loader.
package net.minecraft.client.renderer.texture.atlas;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
    void run(ResourceManager resources, Output output);

    MapCodec<? extends SpriteSource> codec();

    interface Output {
        void add(Identifier id, Loader loader);
    }

    @FunctionalInterface
    interface Loader {
        SpriteContents get(SpriteResourceLoader loader);
    }
}
