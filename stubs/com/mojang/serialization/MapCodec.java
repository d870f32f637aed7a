// Stand-in for DataFixerUpper's MapCodec: reads and writes fields of a JSON object.
package com.mojang.serialization;

import java.util.Objects;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public abstract class MapCodec<T> {
    protected abstract void encode(T value, JsonObject into);

    protected abstract T decode(JsonObject from);

    /** A field; an optional one is left out when it equals its default, and read as the default when absent. */
    static <T> MapCodec<T> field(String name, Codec<T> codec, T defaultValue, boolean optional) {
        return new MapCodec<>() {
            @Override
            protected void encode(T value, JsonObject into) {
                if (!optional || !Objects.equals(value, defaultValue)) into.add(name, codec.toJson(value));
            }

            @Override
            protected T decode(JsonObject from) {
                if (!from.has(name)) {
                    if (optional) return defaultValue;
                    // A missing required key throws here, where DataFixerUpper's MapCodec returns
                    // an error result instead.
                    throw new IllegalStateException("No key " + name);
                }
                return codec.fromJson(from.get(name));
            }
        };
    }

    /** A codec that writes no fields and reads back a fresh value. */
    public static <T> MapCodec<T> unit(java.util.function.Supplier<T> value) {
        return new MapCodec<>() {
            @Override
            protected void encode(T ignored, JsonObject into) {
            }

            @Override
            protected T decode(JsonObject from) {
                return value.get();
            }
        };
    }

    public <S> MapCodec<S> xmap(Function<? super T, ? extends S> to, Function<? super S, ? extends T> from) {
        MapCodec<T> self = this;
        return new MapCodec<>() {
            @Override
            protected void encode(S value, JsonObject into) {
                self.encode(from.apply(value), into);
            }

            @Override
            protected S decode(JsonObject json) {
                return to.apply(self.decode(json));
            }
        };
    }

    public <O> RecordCodecBuilder<O, T> forGetter(Function<O, T> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public Codec<T> codec() {
        // A JSON value that is not an object throws ClassCastException at the cast below, where
        // DataFixerUpper gives an error result.
        return Codec.of(value -> {
            JsonObject json = new JsonObject();
            encode(value, json);
            return json;
        }, json -> decode((JsonObject) json));
    }
}
