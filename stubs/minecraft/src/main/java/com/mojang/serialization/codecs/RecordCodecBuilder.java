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
                // This codec always returns a success and casts the input straight to a map, so
                // input that is not a map throws ClassCastException here, where the DataFixerUpper
                // record codec returns an error result instead.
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

    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    public interface Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12);
    }

    /** The fields' values read from a map of data, in order. */
    private static <T> Object[] readAll(DynamicOps<T> ops, Map<?, ?> map, RecordCodecBuilder<?, ?>... fields) {
        Object[] values = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) values[i] = fields[i].field.read(ops, map);
        return values;
    }

    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(f1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        /** Three fields (part 003). */
        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            return new P3<>(new RecordCodecBuilder<?, ?>[] {f1, f2, f3});
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
            return new P6<>(new RecordCodecBuilder<?, ?>[] {f1, f2, f3, f4, f5, f6});
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6, RecordCodecBuilder<O, T7> f7, RecordCodecBuilder<O, T8> f8,
                RecordCodecBuilder<O, T9> f9, RecordCodecBuilder<O, T10> f10, RecordCodecBuilder<O, T11> f11, RecordCodecBuilder<O, T12> f12) {
            return new P12<>(new RecordCodecBuilder<?, ?>[] {f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12});
        }

        public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }
    }

    public record P1<O, T1>(RecordCodecBuilder<O, T1> f1) {
        /** This field followed by two more. */
        public <T2, T3> P3<O, T1, T2, T3> and(P2<O, T2, T3> next) {
            return new P3<>(new RecordCodecBuilder<?, ?>[] {f1, next.f1(), next.f2()});
        }

        /**
         * The instance argument is ignored in this stub and in each apply below, since the reader
         * calls the function directly on the read fields. In DataFixerUpper, a product's apply
         * builds its result through the given instance.
         */
        public Reader<O> apply(Instance<O> instance, Function<T1, O> function) {
            return new Reader<>() {
                @Override
                public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                    return function.apply(f1.field.read(ops, map));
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

    @SuppressWarnings("unchecked")
    public record P3<O, T1, T2, T3>(RecordCodecBuilder<?, ?>[] fields) {
        public Reader<O> apply(Instance<O> instance, com.mojang.datafixers.util.Function3<T1, T2, T3, O> function) {
            return new Reader<>() {
                @Override
                public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                    Object[] v = readAll(ops, map, fields);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2]);
                }
            };
        }
    }

    @SuppressWarnings("unchecked")
    public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<?, ?>[] fields) {
        public Reader<O> apply(Instance<O> instance, Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return new Reader<>() {
                @Override
                public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                    Object[] v = readAll(ops, map, fields);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]);
                }
            };
        }
    }

    @SuppressWarnings("unchecked")
    public record P12<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12>(RecordCodecBuilder<?, ?>[] fields) {
        public Reader<O> apply(Instance<O> instance, Function12<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, O> function) {
            return new Reader<>() {
                @Override
                public <T> O read(DynamicOps<T> ops, Map<?, ?> map) {
                    Object[] v = readAll(ops, map, fields);
                    return function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7],
                        (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11]);
                }
            };
        }
    }
}
