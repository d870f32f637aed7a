// Stand-in for Minecraft's SpriteResourceLoader: what a sprite loader is handed when the atlas builds.
package net.minecraft.client.renderer.texture.atlas;

public interface SpriteResourceLoader {
}
