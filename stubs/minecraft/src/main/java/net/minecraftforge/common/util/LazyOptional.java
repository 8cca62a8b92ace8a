// Stand-in for Forge's LazyOptional: a capability's value, made when first asked for, or none. (Held
// with Minecraft's stand-in, as Forge patches BlockEntity.getCapability to return it.)
package net.minecraftforge.common.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<?> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    private T get() {
        if (value == null && supplier != null) {
            value = supplier.get();
        }
        return value;
    }

    /** The same optional, seen as of another type. */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    /**
     * Here isPresent runs the supplier and needs a non-null value, unlike Forge, whose isPresent
     * only checks that the optional is still valid and has a supplier.
     */
    public boolean isPresent() {
        return get() != null;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T current = get();
        if (current != null) {
            consumer.accept(current);
        }
    }

    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T current = get();
        return current == null ? empty() : LazyOptional.of(() -> mapper.apply(current));
    }

    public java.util.Optional<T> resolve() {
        return java.util.Optional.ofNullable(get());
    }

    public T orElse(T other) {
        T current = get();
        return current != null ? current : other;
    }

    public T orElseGet(java.util.function.Supplier<? extends T> other) {
        T current = get();
        return current != null ? current : other.get();
    }
}
