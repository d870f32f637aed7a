// Stand-in for DataFixerUpper's Codec: turns a value into plain Java data (maps, lists, strings) and back; plain values are kept as they are.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

public interface Codec<T> {
    Codec<String> STRING = new Codec<>() {
    };

    /** The value as plain data; a plain value stays itself. */
    default Object write(T value) {
        return value;
    }

    /** The value back from plain data. */
    @SuppressWarnings("unchecked")
    default T read(Object data) {
        return (T) data;
    }

    default <S> Codec<S> xmap(Function<? super T, ? extends S> to, Function<? super S, ? extends T> from) {
        Codec<T> self = this;
        return new Codec<>() {
            @Override
            public Object write(S value) {
                return self.write(from.apply(value));
            }

            @Override
            public S read(Object data) {
                return to.apply(self.read(data));
            }
        };
    }

    default Codec<List<T>> listOf() {
        Codec<T> self = this;
        return new Codec<>() {
            @Override
            public Object write(List<T> value) {
                return value.stream().map(self::write).toList();
            }

            @Override
            public List<T> read(Object data) {
                return ((List<?>) data).stream().map(self::read).toList();
            }
        };
    }

    default MapCodec<T> fieldOf(String name) {
        return MapCodec.field(this, name, null, false);
    }

    default MapCodec<T> optionalFieldOf(String name, T fallback) {
        return MapCodec.field(this, name, fallback, true);
    }
}
