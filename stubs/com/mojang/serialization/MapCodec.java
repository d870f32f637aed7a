// Stand-in for DataFixerUpper's MapCodec: writes a value as named fields of a map and reads it back.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<T> {
    public abstract void write(T value, Map<String, Object> into);

    public abstract T read(Map<String, Object> from);

    static <T> MapCodec<T> field(Codec<T> codec, String name) {
        return new MapCodec<>() {
            @Override
            public void write(T value, Map<String, Object> into) {
                into.put(name, codec.write(value));
            }

            @Override
            public T read(Map<String, Object> from) {
                if (!from.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + from);
                return codec.read(from.get(name));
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
}
