// Stand-in for Minecraft's ValueOutput: named values kept in a map, read back by ValueInput.
package net.minecraft.world.level.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public class ValueOutput {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Kept as given: the stand-in does no encoding, and ValueInput.read returns it. */
    public <T> void store(String key, Codec<T> codec, T value) {
        values.put(key, value);
    }

    /** A map codec's fields sit in this output itself; the stand-in keeps the value under an empty name. */
    public <T> void store(MapCodec<T> codec, T value) {
        values.put("", value);
    }

    public ValueOutput child(String key) {
        ValueOutput child = new ValueOutput();
        values.put(key, child);
        return child;
    }

    /** NeoForge's extension: the object writes itself into a child under the key. */
    public void putChild(String key, net.neoforged.neoforge.common.util.ValueIOSerializable value) {
        value.serialize(child(key));
    }

    public ValueOutputList childrenList(String key) {
        ValueOutputList list = new ValueOutputList();
        values.put(key, list);
        return list;
    }

    public void discard(String key) {
        values.remove(key);
    }

    public static final class ValueOutputList {
        final List<ValueOutput> children = new ArrayList<>();

        public ValueOutput addChild() {
            ValueOutput child = new ValueOutput();
            children.add(child);
            return child;
        }
    }
}
