// Stand-in for Mojang's DataFixerUpper RecordCodecBuilder: a codec of an object read from named
// fields (a map of data), each with its codec and default, put together by the caller's function.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public Function<O, F> getter() {
        return getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, Reader<O>> builder) {
        Reader<O> reader = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public <T> DataResult<O> parse(DynamicOps<T> ops, T input) {
                return DataResult.success(reader.read(ops, (Map<?, ?>) input));
            }
        };
    }

    /** The map codec of an object put together from its fields (read as create's codec reads them). */
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, Reader<O>> builder) {
        Reader<O> reader = builder.apply(new Instance<>());
        return new MapCodec<>() {
            @Override
            public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                return reader.read(ops, map);
            }
        };
    }

    /** Reads the object from a map of data. */
    public interface Reader<O> {
        <T> O read(DynamicOps<T> ops, Map<?, ?> map);
    }

    public interface Function5<T1, T2, T3, T4, T5, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
    }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(f1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> f1) {
        public Reader<O> apply(Instance<O> instance, Function<T1, O> function) {
            return new Reader<>() {
                @Override
                public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                    return function.apply(f1.field.read(ops, map));
                }
            };
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
        public Reader<O> apply(Instance<O> instance, java.util.function.BiFunction<T1, T2, O> function) {
            return new Reader<>() {
                @Override
                public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                    return function.apply(f1.field.read(ops, map), f2.field.read(ops, map));
                }
            };
        }
    }

    public record P5<O, T1, T2, T3, T4, T5>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
            RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
        public Reader<O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> function) {
            return new Reader<>() {
                @Override
                public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                    return function.apply(f1.field.read(ops, map), f2.field.read(ops, map), f3.field.read(ops, map),
                            f4.field.read(ops, map), f5.field.read(ops, map));
                }
            };
        }
    }
}
