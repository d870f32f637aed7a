// Stand-in for Minecraft's Registry: ids to values, both ways, with NeoForge's aliases.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new java.util.IdentityHashMap<>();
    private final Map<Identifier, Identifier> aliases = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        // Only duplicates are refused; the registry never freezes here, unlike the game's, which
        // refuses registration after freezing.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        }
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    public void addAlias(Identifier from, Identifier to) {
        aliases.put(from, to);
    }

    private Identifier resolve(Identifier id) {
        return byId.containsKey(id) ? id : aliases.getOrDefault(id, id);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(resolve(id)));
    }

    public T getValue(Identifier id) {
        return byId.get(resolve(id));
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(resolve(id));
    }

    public Identifier getKey(T value) {
        return ids.get(value);
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(ids.get(value)).map(id -> ResourceKey.create(key, id));
    }

    /** Entries written and read as their id strings. */
    public com.mojang.serialization.Codec<T> byNameCodec() {
        // Decoding an unknown id throws here, while the game's codec returns an error result.
        return com.mojang.serialization.Codec.of(value -> new com.google.gson.JsonPrimitive(getKey(value).toString()),
                json -> getOptional(Identifier.parse(json.getAsString())).orElseThrow());
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
