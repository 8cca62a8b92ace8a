// Stand-in for Mojang's DataFixerUpper MapCodec: how an object is written as named fields. Blocks of
// 1.20.5 and later declare one (Block.codec()); a field codec names one field, its codec and default.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public class MapCodec<A> implements Codec<A> {
    final String name;
    final Codec<A> codec;
    final A defaultValue;

    public MapCodec() {
        this(null, null, null);
    }

    MapCodec(String name, Codec<A> codec, A defaultValue) {
        this.name = name;
        this.codec = codec;
        this.defaultValue = defaultValue;
    }

    /** The field's value in a map of data, or the default. */
    public <T> A read(DynamicOps<T> ops, java.util.Map<?, ?> map) {
        Object value = map.get(name);
        // A value that fails to parse gives the default here, where DataFixerUpper's field codecs
        // answer an error.
        return value == null ? defaultValue : codec.parse(ops, (T) value).result().orElse(defaultValue);
    }

    /** A codec of no fields: it reads as the value made by the supplier. */
    public static <A> MapCodec<A> unit(java.util.function.Supplier<A> value) {
        return new MapCodec<A>(null, null, null) {
            @Override
            public <T> A read(DynamicOps<T> ops, java.util.Map<?, ?> map) {
                return value.get();
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** The same fields read as another type (and written back through from). */
    public <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<B>(name, null, null) {
            @Override
            public <T> B read(DynamicOps<T> ops, java.util.Map<?, ?> map) {
                A value = self.read(ops, map);
                return value == null ? null : to.apply(value);
            }
        };
    }
    // part 090 (nether army)
    /** Read as a whole value: the fields of a map of data (1.21's structure types name a MapCodec as their codec). */
    @Override
    public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        if (input instanceof java.util.Map<?, ?> map) {
            return DataResult.success(read(ops, map));
        }
        return DataResult.error(() -> "Not a map: " + input);
    }
}
