// Stand-in for DataFixerUpper's Codec: turns a value into plain Java data (maps, lists, strings, booleans) and back; plain values are kept as they are.
package com.mojang.serialization;

public interface Codec<T> {
    Codec<Boolean> BOOL = new Codec<>() {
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

    default MapCodec<T> fieldOf(String name) {
        return MapCodec.field(this, name);
    }
}
