/*
 * Checks the connector's client-side effects. The first test spawns orbit and pulse particles
 * beside a connector that shows wireless and online, ticks them, and checks their motion. It then
 * swaps in a state that shows neither and expects both particles to die on the next tick. The
 * second test decodes the first source of the block atlas JSON with the host's sprite source
 * codecs. It feeds that source a two-pixel PNG under AE2's access point texture id and checks the
 * recoloured sprite.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.omni.OmniConnectorBlock;
import com.example.ae2lightoptimizer.omni.OmniContent;
import com.example.host.ExampleHost;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

class OmniEffectsTest {
    private final ExampleHost host = ExampleHost.start();
    /**
     * Field initializers run in declaration order, so host is already set when joinedLevel runs.
     */
    private final ClientLevel level = joinedLevel();
    private final BlockPos pos = new BlockPos(3, 70, -2);

    /** The level of a client that joined the host, whose particle engine the start gave the mod's providers. */
    private ClientLevel joinedLevel() {
        host.joinClient();
        return Minecraft.getInstance().level;
    }

    private BlockState connector(boolean wireless, boolean online) {
        // The connector faces up. The tests choose only the two state flags.
        return OmniContent.BLOCK.get().defaultBlockState().setValue(BlockStateProperties.FACING, Direction.UP)
                .setValue(OmniConnectorBlock.WIRELESS, wireless).setValue(OmniConnectorBlock.ONLINE, online);
    }

    @Test
    void particleProvidersMakeAnOrbitAndAPulseThatLiveOnlyWhileTheConnectorShowsTheirState() {
        var engine = Minecraft.getInstance().particleEngine;
        level.setBlockAndUpdate(pos, connector(true, true));

        // Spawned at x + 0.83, which is 0.33 east of the block's centre x + 0.5. That matches the
        // radius checked below.
        var orbit = assertInstanceOf(OmniOrbitParticle.class,
                engine.createParticle(OmniContent.ORBIT.get(), pos.getX() + 0.83, pos.getY() + 0.5, pos.getZ() + 0.5, 0, 0, 0));
        // The pulse starts at x + 0.56 with an x speed of 0.007 per tick.
        var pulse = assertInstanceOf(OmniPulseParticle.class,
                engine.createParticle(OmniContent.PULSE.get(), pos.getX() + 0.56, pos.getY() + 0.5, pos.getZ() + 0.5, 0.007, 0, 0));
        for (int i = 0; i < 10; i++) engine.tick();
        assertTrue(orbit.isAlive() && pulse.isAlive());
        assertEquals(pos.getY() + 0.5, orbit.getY(), 1e-9, "the ring lies across the facing axis");
        // Horizontal distance from the block's centre line, measured in the x-z plane.
        double radius = Math.hypot(orbit.getX() - pos.getX() - 0.5, orbit.getZ() - pos.getZ() - 0.5);
        assertEquals(0.33, radius, 0.01);
        // The orbit starts due east of the centre. After ten ticks it has moved to the +z side.
        assertTrue(orbit.getZ() > pos.getZ() + 0.5, "it turns around the downward axis");
        // Worked: 0.56 + 10 × 0.007 = 0.63 past pos.getX(). The pulse has no slowdown or drift.
        assertEquals(pos.getX() + 0.56 + 10 * 0.007, pulse.getX(), 1e-9, "the pulse moves straight out");

        // Neither wireless nor online, so neither effect's state is shown any more.
        level.setBlockAndUpdate(pos, connector(false, false));
        engine.tick();
        assertFalse(orbit.isAlive());
        assertFalse(pulse.isAlive());
    }

    @Test
    void whiteSpriteSourceNamedByTheBlockAtlasTurnsTheAccessPointTextureGrey() throws Exception {
        Map<Identifier, MapCodec<? extends SpriteSource>> types = ExampleHost.spriteSourceTypes();
        var atlas = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/assets/minecraft/atlases/blocks.json")));
        // Only the first entry of the atlas's "sources" array is tested.
        var entry = atlas.getAsJsonObject().getAsJsonArray("sources").get(0).getAsJsonObject();
        // The entry's "type" id selects the codec, which decodes the same JSON object into a
        // SpriteSource.
        SpriteSource source = types.get(Identifier.parse(entry.get("type").getAsString())).codec().fromJson(entry);

        var image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        // Pixel 0 is opaque and coloured. Pixel 1 has zero alpha.
        image.setRGB(0, 0, 0xFF3080C0);
        image.setRGB(1, 0, 0x00123456);
        var png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        var texture = Identifier.fromNamespaceAndPath("ae2", "textures/block/wireless_access_point.png");
        List<SpriteContents> sprites = new ArrayList<>();
        // The resource lookup answers only the access point texture id. The output callback loads
        // each sprite with a null argument and collects it.
        source.run(id -> id.equals(texture) ? Optional.of(new Resource(() -> new ByteArrayInputStream(png.toByteArray()))) : Optional.empty(),
                (id, loader) -> sprites.add(loader.get(null)));

        var sprite = sprites.get(0);
        assertEquals(OmniWhiteSprite.ID, sprite.name());
        assertEquals(2, sprite.width());
        // The opaque pixel comes out as 0xFFC0C0C0, and the width of 2 is kept.
        assertEquals(0xFFC0C0C0, sprite.getOriginalImage().getPixel(0, 0));
        assertEquals(0x00123456, sprite.getOriginalImage().getPixel(1, 0), "transparent pixels stay as they are");
    }
}
