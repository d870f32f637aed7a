// Stand-in for Minecraft's CompoundTag: named string values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class CompoundTag implements Tag {
    /** The stand-in storage keeps tags as objects, so this codec is only a marker. */
    public static final com.mojang.serialization.Codec<CompoundTag> CODEC = new com.mojang.serialization.Codec<>() {
    };
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public long getLongOr(String key, long fallback) {
        // Only a stored long counts here; the game's also reads other numeric tags as a long.
        return values.get(key) instanceof Long l ? l : fallback;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        // Nested tags are shared, not copied, unlike the game's copy, which copies them deeply.
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** The nested tag under the key, or null. */
    public Tag get(String key) {
        return values.get(key) instanceof Tag tag ? tag : null;
    }

    public Tag put(String key, Tag tag) {
        return values.put(key, tag) instanceof Tag old ? old : null;
    }

    public void remove(String key) {
        values.remove(key);
    }

    /** Every value by name, nested tags included (for the tag-backed value input and output). */
    public Map<String, Object> entries() {
        return values;
    }
}
