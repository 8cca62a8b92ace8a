// Stand-in for Mojang's DataFixerUpper (DataResult): the result of reading or writing data.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R result;
    /** What went wrong, or null for a success. */
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(java.util.function.Supplier<String> message) {
        // The message is built at once here; DataFixerUpper keeps the supplier and builds it only
        // when asked.
        return new DataResult<>(null, message.get());
    }

    /** The value, or an exception with the error's message. */
    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error);
        }
        return result;
    }

    public Optional<R> result() {
        return Optional.ofNullable(result);
    }
}
