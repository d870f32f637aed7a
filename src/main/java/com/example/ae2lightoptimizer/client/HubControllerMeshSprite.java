/*
 * Builds a grayscale, pulsing copy of AE2's controller light texture as an atlas sprite. A
 * sprite-source type with no configuration is registered and runs during atlas loading. It looks
 * up the source PNG, and its deferred loader decodes it, recolors each square animation frame by a
 * cosine brightness while keeping alpha, re-encodes it and hands it to the sprite loader. The same
 * loader publishes the source's size, opaque pixel count and pack id in static volatile fields.
 */
package com.example.ae2lightoptimizer.client;

import com.mojang.serialization.MapCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.client.event.RegisterSpriteSourcesEvent;

public final class HubControllerMeshSprite implements SpriteSource {
    public static final Identifier ID =
            Identifier.fromNamespaceAndPath("ae2lpt",
                    "block/integration_hub/native_controller_mesh");
    public static final MapCodec<HubControllerMeshSprite> CODEC =
            MapCodec.unit(HubControllerMeshSprite::new);

    public static void register(RegisterSpriteSourcesEvent event) {
        event.register(
                Identifier.fromNamespaceAndPath("ae2lpt",
                        "hub_native_controller_mesh"), CODEC);
    }

    @Override public MapCodec<? extends SpriteSource> codec() { return CODEC; }

    private static final Identifier SOURCE = Identifier.fromNamespaceAndPath(
            "ae2", "textures/block/controller_lights.png");
    public static volatile String sourcePack = "";
    public static volatile int sourceWidth;
    public static volatile int sourceHeight;
    public static volatile int opaquePerSheet;

    @Override
    public void run(ResourceManager manager, Output output) {
        // Throws NoSuchElementException while the source runs, before any loading, if no pack
        // provides the AE2 texture.
        Resource original = manager.getResource(SOURCE).orElseThrow();
        output.add(ID, loader -> {
            try (InputStream input = original.open();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
                BufferedImage src = ImageIO.read(input);
                if (src == null) throw new IOException("Cannot decode " + SOURCE);
                int w = src.getWidth();
                int h = src.getHeight();
                // Frames are stacked vertically as w-by-w squares. A sheet shorter than it is wide
                // still counts as one frame, which keeps the division below away from zero.
                int count = Math.max(1, h / w);
                int nonzero = 0;
                BufferedImage result = new BufferedImage(w, h,
                        BufferedImage.TYPE_INT_ARGB);
                // Each square frame gets a gray level following a cosine pulse
                // over the animation, keeping the original alpha mask.
                for (int y = 0; y < h; y++) {
                    int phase = y / w;
                    // Frame 0 gives cos(pi), so pulse is 0 and gray is 146. With count 8, frame 4
                    // gives cos(2pi), so pulse is 1 and gray is 251.
                    double pulse = 0.5 + 0.5 * Math.cos(
                            (phase + count / 2.0) * 2.0 * Math.PI / count);
                    for (int x = 0; x < w; x++) {
                        int pixel = src.getRGB(x, y);
                        int alpha = pixel >>> 24;
                        if (alpha != 0) nonzero++;
                        // Addition binds tighter than the shift, so the whole channel sum (0 to
                        // 765) is divided by 128, giving 0 to 5. Capped at 4, it keeps gray at or
                        // below 255.
                        int relief =
                                ((pixel >> 16) & 255) + ((pixel >> 8) & 255)
                                        + (pixel & 255) >> 7;
                        int gray = 146 + (int) Math.round(105.0 * pulse)
                                + Math.min(4, relief);
                        result.setRGB(x, y, alpha << 24 | gray << 16 | gray << 8
                                | gray);
                    }
                }
                ImageIO.write(result, "png", bytes);
                byte[] packed = bytes.toByteArray();
                // These values are set only after the image has been decoded and re-encoded
                // without error.
                sourceWidth = w;
                sourceHeight = h;
                opaquePerSheet = nonzero;
                sourcePack = original.sourcePackId();
                // The rebuilt PNG is served from memory, while the original pack source and
                // metadata supplier are kept.
                return loader.loadSprite(ID, new Resource(original.source(),
                        () -> new ByteArrayInputStream(packed),
                        original::metadata));
            } catch (IOException e) {
                // Decode, encode and stream failures all surface here as an UncheckedIOException.
                throw new UncheckedIOException(
                        "Cannot adapt original AE2 controller lights", e);
            }
        });
    }
}
