// Stand-in for Minecraft's ValueInput: reads back what a ValueOutput stored.
package net.minecraft.world.level.storage;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(ValueOutput written) {
        this.values = written.values;
    }

    private <T> Optional<T> get(String key, Class<T> type) {
        Object value = values.get(key);
        return type.isInstance(value) ? Optional.of(type.cast(value)) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return get(key, Integer.class);
    }

    public int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    public Optional<Long> getLong(String key) {
        return get(key, Long.class);
    }

    public long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    public double getDoubleOr(String key, double fallback) {
        return get(key, Double.class).orElse(fallback);
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return get(key, Boolean.class).orElse(fallback);
    }

    public String getStringOr(String key, String fallback) {
        return get(key, String.class).orElse(fallback);
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(String key, Codec<T> codec) {
        // The codec is ignored and nothing is decoded here, unlike Minecraft, which reads the
        // value through it.
        return Optional.ofNullable((T) values.get(key));
    }

    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(MapCodec<T> codec) {
        return Optional.ofNullable((T) values.get(""));
    }

    public Optional<ValueInput> child(String key) {
        return get(key, ValueOutput.class).map(ValueInput::new);
    }

    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new ValueInput(new ValueOutput()));
    }

    public List<ValueInput> childrenListOrEmpty(String key) {
        return get(key, ValueOutput.ValueOutputList.class)
                .map(list -> list.children.stream().map(ValueInput::new).toList())
                .orElse(List.of());
    }
}
