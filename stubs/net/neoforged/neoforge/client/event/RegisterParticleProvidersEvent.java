// Stand-in for NeoForge's RegisterParticleProvidersEvent: providers go to the engine, with the sprites their particle JSON lists.
package net.neoforged.neoforge.client.event;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    private final ParticleEngine engine;

    public RegisterParticleProvidersEvent(ParticleEngine engine) {
        this.engine = engine;
    }

    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
            ParticleEngine.SpriteParticleRegistration<T> registration) {
        List<Identifier> sprites = sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
        engine.register(type, registration.create((age, lifetime) -> sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime))));
    }

    /** The textures of assets/<ns>/particles/<path>.json; each must exist as a png. */
    private static List<Identifier> sprites(Identifier id) {
        // Reads the definition from the classpath, so resource packs cannot replace it, unlike the
        // game, which loads particle JSON through its resource manager.
        String path = "/assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        try (InputStream in = RegisterParticleProvidersEvent.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException("Missing particle definition " + path);
            List<Identifier> sprites = new ArrayList<>();
            for (JsonElement texture : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("textures")) {
                Identifier sprite = Identifier.parse(texture.getAsString());
                String png = "/assets/" + sprite.getNamespace() + "/textures/particle/" + sprite.getPath() + ".png";
                if (RegisterParticleProvidersEvent.class.getResource(png) == null) throw new IllegalStateException("Missing texture " + png);
                sprites.add(sprite);
            }
            return sprites;
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
