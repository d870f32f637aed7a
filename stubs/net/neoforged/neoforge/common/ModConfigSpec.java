// Stand-in for NeoForge's ModConfigSpec: named values with defaults and validators, readable once loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) value.spec = this;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void acceptConfig(Map<String, Object> config) {
        for (ConfigValue<?> value : values) value.load(config.get(value.path));
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * Drops its text; NeoForge writes it above the next defined value in the file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            BooleanValue value = new BooleanValue(path, defaultValue);
            values.add(value);
            return value;
        }

        /** A list whose elements must each pass the validator; invalid elements are dropped on load. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            ConfigValue<List<? extends T>> value = new ConfigValue<>(path, defaultValue, raw -> {
                if (!(raw instanceof List<?> list)) return null;
                @SuppressWarnings("unchecked")
                List<? extends T> valid = (List<? extends T>) list.stream().filter(elementValidator).toList();
                return valid;
            });
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final java.util.function.Function<Object, T> reader;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue, java.util.function.Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.reader = reader;
        }

        private void load(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            // A missing or unreadable entry quietly becomes the default; NeoForge also corrects
            // the file.
            value = read == null ? defaultValue : read;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded");
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, raw -> raw instanceof Boolean b ? b : null);
        }
    }
}
