// Stand-in for Minecraft's TagKey: a registry and a tag id; members are read from the tag's data file on the classpath.
package net.minecraft.tags;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    /** Whether the value's id is listed in data/<ns>/tags/<registry>/<path>.json, following nested tags. */
    public boolean contains(Registry<T> values, T value) {
        Identifier id = values.getKey(value);
        return id != null && ids(location, new HashSet<>()).contains(id);
    }

    private Set<Identifier> ids(Identifier tag, Set<Identifier> seen) {
        Set<Identifier> ids = new HashSet<>();
        if (!seen.add(tag)) return ids;
        String path = "/data/" + tag.getNamespace() + "/tags/" + registry.location().getPath() + "/" + tag.getPath() + ".json";
        // One file per tag; the game merges that file from every pack unless one sets replace.
        try (var in = TagKey.class.getResourceAsStream(path)) {
            // A missing tag is empty here; the game fails a required reference to one.
            if (in == null) return ids;
            for (JsonElement entry : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("values")) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                if (name.startsWith("#")) ids.addAll(ids(Identifier.parse(name.substring(1)), seen));
                else ids.add(Identifier.parse(name));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return ids;
    }
}
