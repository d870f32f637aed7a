/*
 * Sprite source that builds the ae2lpt:block/omni_white atlas sprite from AE2's wireless access
 * point texture by passing every pixel through OmniWhitePalette.neutralize. run looks up the
 * source resource at once and throws if it is absent. The pixel pass runs later, inside the loader
 * lambda handed to the atlas output. That pass stores the image size, the number of changed pixels
 * and the number of visible pixels whose colour channels still differ into static fields. register
 * binds the codec under KEY so atlas definitions can name this source.
 */
package com.example.ae2lightoptimizer.client;

import com.example.ae2lightoptimizer.network.OmniWhitePalette;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;

public final class OmniWhiteSprite implements SpriteSource {
    public static final Identifier ID = Identifier.fromNamespaceAndPath(
            "ae2lpt", "block/omni_white"
    );
    private static final Identifier SOURCE = Identifier.fromNamespaceAndPath(
            "ae2", "textures/block/wireless_access_point.png"
    );
    private static final Identifier KEY = Identifier.fromNamespaceAndPath(
            "ae2lpt", "omni_white"
    );
    /**
     * A unit codec carries no configuration, so decoding always yields a fresh source with no
     * settings.
     */
    public static final MapCodec<OmniWhiteSprite> CODEC = MapCodec.unit(OmniWhiteSprite::new);
    /**
     * Diagnostics from the most recent pixel pass; each value is overwritten on every atlas load.
     */
    public static volatile int sourceWidth;
    public static volatile int sourceHeight;
    public static volatile int changedPixels;
    public static volatile int coloredPixelsRemaining;

    public static void register(final RegisterSpriteSourcesEvent event) {
        event.register(KEY, CODEC);
    }

    @Override
    public MapCodec<? extends SpriteSource> codec() {
        return CODEC;
    }

    @Override
    public void run(final ResourceManager resources, final Output output) {
        // orElseThrow raises NoSuchElementException while sources are gathered if AE2's texture is
        // not in the loaded resources.
        final Resource resource = resources.getResource(SOURCE).orElseThrow();
        output.add(ID, loader -> {
            try (InputStream stream = resource.open()) {
                final var image = NativeImage.read(stream);
                sourceWidth = image.getWidth();
                sourceHeight = image.getHeight();
                int changed = 0;
                int remaining = 0;
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        final int original = image.getPixel(x, y);
                        final int neutral = OmniWhitePalette.neutralize(original);
                        // A pixel counts as still coloured when its top byte is nonzero and the
                        // low byte differs from either of the next two bytes. For example,
                        // 0xFF808080 is not counted, while 0xFF8080A0 is.
                        if ((neutral >>> 24) != 0
                                && (((neutral & 0xFF) != ((neutral >>> 8) & 0xFF))
                                        || ((neutral & 0xFF) != ((neutral >>> 16) & 0xFF)))) {
                            remaining++;
                        }
                        // Only pixels that neutralize actually altered are rewritten and counted;
                        // pixels it leaves alone stay untouched.
                        if (original != neutral) {
                            image.setPixel(x, y, neutral);
                            changed++;
                        }
                    }
                }
                changedPixels = changed;
                coloredPixelsRemaining = remaining;
                // FrameSize covers the whole image, so the result is a single frame at the source
                // texture's full size.
                return new SpriteContents(
                        ID,
                        new FrameSize(image.getWidth(), image.getHeight()),
                        image
                );
            } catch (IOException error) {
                // The loader lambda cannot throw a checked exception, so read failures are wrapped
                // in an unchecked one.
                throw new IllegalStateException("Cannot load native AE2 wireless texture", error);
            }
        });
    }
}
