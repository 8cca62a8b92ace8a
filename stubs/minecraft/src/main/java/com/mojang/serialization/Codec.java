// Stand-in for Mojang's DataFixerUpper (Codec): turns values into data and back.
package com.mojang.serialization;

public interface Codec<A> {
    /** The codec of nothing: a map codec that reads and writes no field (1.21's DFU; part 059). */
    MapCodec<com.mojang.datafixers.util.Unit> EMPTY = MapCodec.unit(() -> com.mojang.datafixers.util.Unit.INSTANCE);

    /** The value that the data reads as. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** The value written as data of that form (a stand-in codec that does not write answers an error). */
    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return DataResult.error(() -> "The stand-in's codec does not write " + input);
    }

    /** A long, from a number (or a number's text). */
    Codec<Long> LONG = new Codec<>() {
        @Override
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            // The ops argument is ignored here: the value is read straight from the Java object as
            // a number or its text. Text that is no number throws, where DataFixerUpper answers an
            // error.
            return DataResult.success(input instanceof Number n ? n.longValue() : Long.parseLong(String.valueOf(input)));
        }
    };

    /** An int, from a number (or a number's text). */
    Codec<Integer> INT = new Codec<>() {
        @Override
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(input instanceof Number n ? n.intValue() : Integer.parseInt(String.valueOf(input)));
        }
    };

    /** A string, from any data's text. */
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(String.valueOf(input));
        }
    };

    /** A float, from a number (or a number's text). */
    Codec<Float> FLOAT = new Codec<>() {
        @Override
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(input instanceof Number n ? n.floatValue() : Float.parseFloat(String.valueOf(input)));
        }
    };

    /** The named field of a map of data, read with this codec (absent: null). */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, null);
    }

    /** The named field of a map of data, read with this codec, or empty when absent. */
    default MapCodec<java.util.Optional<A>> optionalFieldOf(String name) {
        Codec<A> inner = this;
        return new MapCodec<>(name, inner.xmap(java.util.Optional::of, o -> o.orElse(null)), java.util.Optional.empty());
    }

    /** A boolean, from a boolean, a number (not 0: true) or its text. */
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(input instanceof Number n ? n.intValue() != 0 : Boolean.parseBoolean(String.valueOf(input)));
        }

        /** Written as the boolean itself. */
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean value) {
            return DataResult.success((T) value);
        }
    };

    /** A stream of ints, from an int array (or a list of numbers); written as an int array. */
    Codec<java.util.stream.IntStream> INT_STREAM = new Codec<>() {
        @Override
        public <T> DataResult<java.util.stream.IntStream> parse(DynamicOps<T> ops, T input) {
            if (input instanceof int[] array) {
                return DataResult.success(java.util.stream.IntStream.of(array));
            }
            if (input instanceof net.minecraft.nbt.IntArrayTag tag) {
                return DataResult.success(java.util.stream.IntStream.of(tag.getAsIntArray()));
            }
            if (input instanceof java.util.List<?> list) {
                return DataResult.success(list.stream().mapToInt(e -> ((Number) e).intValue()));
            }
            return DataResult.error(() -> "Not an int stream: " + input);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, java.util.stream.IntStream value) {
            return DataResult.success((T) new net.minecraft.nbt.IntArrayTag(value.toArray()));
        }
    };

    /** This codec seen through a conversion that may fail on reading, and a plain one back. */
    default <B> Codec<B> comapFlatMap(java.util.function.Function<? super A, ? extends DataResult<? extends B>> to, java.util.function.Function<? super B, ? extends A> from) {
        Codec<A> inner = this;
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                DataResult<A> read = inner.parse(ops, input);
                return read.result().isPresent() ? (DataResult<B>) to.apply(read.result().get()) : DataResult.error(() -> "Could not read " + input);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) {
                return inner.encodeStart(ops, from.apply(value));
            }
        };
    }

    /** This codec seen through a pair of conversions: read, then turned into B; B turned back, then written. */
    default <B> Codec<B> xmap(java.util.function.Function<? super A, ? extends B> to, java.util.function.Function<? super B, ? extends A> from) {
        Codec<A> inner = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<B> parse(DynamicOps<T> ops, T input) {
                // A failed inner read throws here, unlike DataFixerUpper, which passes the error
                // on in the result.
                return DataResult.success(to.apply(inner.parse(ops, input).result().orElseThrow()));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, B value) {
                return inner.encodeStart(ops, from.apply(value));
            }
        };
    }

    /** A list of these, from a list of data. */
    default Codec<java.util.List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<java.util.List<A>> parse(DynamicOps<T> ops, T input) {
                // Input that is not a Java list, or an element that fails to read, throws here
                // rather than giving an error result.
                return DataResult.success(((java.util.List<?>) input).stream()
                        .map(e -> element.parse(ops, (T) e).result().orElseThrow()).toList());
            }
        };
    }

    /** The named field of a map of data, read with this codec, or the default when absent. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return new MapCodec<>(name, this, defaultValue);
    }

    /** A codec that reads any data as the one value. */
    static <A> Codec<A> unit(A value) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return DataResult.success(value);
            }
        };
    }

    /** A list of values of that codec. */
    static <A> Codec<java.util.List<A>> list(Codec<A> element) {
        return element.listOf();
    }

    /** An int, refused outside min..max. */
    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
                return INT.parse(ops, input).result().filter(v -> v >= min && v <= max).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Value outside of range [" + min + ":" + max + "]: " + input));
            }
        };
    }
}
