// Stand-in for Minecraft's SpriteResourceLoader: what a sprite loader is handed when the atlas builds.
package net.minecraft.client.renderer.texture.atlas;

public interface SpriteResourceLoader {
    /** Reads the resource's image as a sprite whose frames are as wide as the image. */
    default net.minecraft.client.renderer.texture.SpriteContents loadSprite(net.minecraft.resources.Identifier id,
            net.minecraft.server.packs.resources.Resource resource) {
        try (java.io.InputStream in = resource.open()) {
            com.mojang.blaze3d.platform.NativeImage image = com.mojang.blaze3d.platform.NativeImage.read(in);
            // Frames are always square here, while the game's loader reads .mcmeta animation data
            // for the frame size.
            return new net.minecraft.client.renderer.texture.SpriteContents(id,
                    new net.minecraft.client.resources.metadata.animation.FrameSize(image.getWidth(), image.getWidth()), image);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
