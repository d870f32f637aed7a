// Stand-in for DataFixerUpper's RecordCodecBuilder: a map codec built from two or three fields and a constructor.
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    private static <O> MapCodec<O> record(Function<JsonObject, O> decode, RecordCodecBuilder<O, ?>... fields) {
        return new MapCodec<>() {
            @Override
            protected void encode(O value, JsonObject into) {
                for (RecordCodecBuilder<O, ?> f : fields) f.write(value, into);
            }

            @Override
            protected O decode(JsonObject from) {
                return decode.apply(from);
            }
        };
    }

    private void write(O value, JsonObject into) {
        field.codec().toJson(getter.apply(value)).getAsJsonObject().entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
    }

    private F read(JsonObject from) {
        return field.codec().fromJson(from);
    }

    /**
     * This instance groups only two to four fields. DataFixerUpper's Instance has group overloads
     * for up to sixteen fields.
     */
    public static final class Instance<O> {
        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d) {
            return new P4<>(a, b, c, d);
        }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, BiFunction<A, B, O> constructor) {
            // The instance argument is ignored here. In DataFixerUpper the applicative instance is
            // what combines the field codecs.
            return record(json -> constructor.apply(a.read(json), b.read(json)), a, b);
        }
    }

    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return record(json -> constructor.apply(a.read(json), b.read(json), c.read(json)), a, b, c);
        }
    }

    public record P4<O, A, B, C, D>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
            RecordCodecBuilder<O, D> d) {
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance<O> instance, Function4<A, B, C, D, O> constructor) {
            return record(json -> constructor.apply(a.read(json), b.read(json), c.read(json), d.read(json)), a, b, c, d);
        }
    }
}
