// Stand-in for DataFixerUpper's Codec: reads and writes values as JSON; the stand-in storage (ValueOutput) keeps values as objects.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<T> {
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Long> LONG = of(JsonPrimitive::new, JsonElement::getAsLong);
    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    /** The JSON form of a value; a codec without one refuses. */
    default JsonElement toJson(T value) {
        throw new UnsupportedOperationException("No JSON form");
    }

    default T fromJson(JsonElement json) {
        throw new UnsupportedOperationException("No JSON form");
    }

    static <T> Codec<T> of(Function<T, JsonElement> encoder, Function<JsonElement, T> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement toJson(T value) {
                return encoder.apply(value);
            }

            @Override
            public T fromJson(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    @SuppressWarnings("unchecked")
    default <R> DataResult<R> encodeStart(DynamicOps<R> ops, T value) {
        try {
            return DataResult.success((R) toJson(value));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    /**
     * The ops argument is ignored here and the input must be a JsonElement. Anything else fails
     * the cast and comes back as an error result.
     */
    default <R> DataResult<T> parse(DynamicOps<R> ops, R input) {
        try {
            return DataResult.success(fromJson((JsonElement) input));
        } catch (RuntimeException e) {
            return DataResult.error(e::toString);
        }
    }

    default <S> Codec<S> xmap(Function<? super T, ? extends S> to, Function<? super S, ? extends T> from) {
        return of(value -> toJson(from.apply(value)), json -> to.apply(fromJson(json)));
    }

    default Codec<List<T>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (T value : list) array.add(toJson(value));
            return array;
        }, json -> {
            List<T> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) list.add(fromJson(element));
            return List.copyOf(list);
        });
    }

    default MapCodec<T> fieldOf(String name) {
        return MapCodec.field(name, this, null, false);
    }

    default MapCodec<T> optionalFieldOf(String name, T defaultValue) {
        return MapCodec.field(name, this, defaultValue, true);
    }
}
