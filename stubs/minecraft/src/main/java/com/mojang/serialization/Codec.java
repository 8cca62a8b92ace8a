// Stand-in for Mojang's DataFixerUpper (Codec): turns values into data and back.
package com.mojang.serialization;

public interface Codec<A> {
    /** The value that the data reads as. */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A long, from a number (or a number's text). */
    Codec<Long> LONG = new Codec<>() {
        @Override
        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return DataResult.success(input instanceof Number n ? n.longValue() : Long.parseLong(String.valueOf(input)));
        }
    };

    /** A codec that reads any data as the one value. */
    static <A> Codec<A> unit(A value) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return DataResult.success(value);
            }
        };
    }
}
