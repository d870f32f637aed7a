// Stand-in for Minecraft's SpriteContents: a sprite's name, frame size and image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;

public class SpriteContents {
    private final Identifier name;
    private final FrameSize frameSize;
    private final NativeImage originalImage;

    public SpriteContents(Identifier name, FrameSize frameSize, NativeImage image) {
        this.name = name;
        this.frameSize = frameSize;
        this.originalImage = image;
    }

    public Identifier name() {
        return name;
    }

    public int width() {
        return frameSize.width();
    }

    public int height() {
        return frameSize.height();
    }

    public NativeImage getOriginalImage() {
        return originalImage;
    }
}
