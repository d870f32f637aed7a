// Stand-in for DataFixerUpper's MapCodec: writes a value as named fields of a map and reads it back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<T> {
    public abstract void write(T value, Map<String, Object> into);

    public abstract T read(Map<String, Object> from);

    static <T> MapCodec<T> field(Codec<T> codec, String name, T fallback, boolean optional) {
        return new MapCodec<>() {
            @Override
            public void write(T value, Map<String, Object> into) {
                into.put(name, codec.write(value));
            }

            @Override
            public T read(Map<String, Object> from) {
                if (!from.containsKey(name)) {
                    if (optional) return fallback;
                    throw new IllegalArgumentException("No key " + name + " in " + from);
                }
                return codec.read(from.get(name));
            }
        };
    }

    public static <T> MapCodec<T> unit(Supplier<T> value) {
        return new MapCodec<>() {
            @Override
            public void write(T ignored, Map<String, Object> into) {
            }

            @Override
            public T read(Map<String, Object> from) {
                return value.get();
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super T, ? extends S> to, Function<? super S, ? extends T> from) {
        MapCodec<T> self = this;
        return new MapCodec<>() {
            @Override
            public void write(S value, Map<String, Object> into) {
                self.write(from.apply(value), into);
            }

            @Override
            public S read(Map<String, Object> data) {
                return to.apply(self.read(data));
            }
        };
    }

    public <O> RecordCodecBuilder<O, T> forGetter(Function<O, T> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<T> codec() {
        MapCodec<T> self = this;
        return new Codec<>() {
            @Override
            public Object write(T value) {
                Map<String, Object> map = new LinkedHashMap<>();
                self.write(value, map);
                return map;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T read(Object data) {
                return self.read((Map<String, Object>) data);
            }
        };
    }
}
