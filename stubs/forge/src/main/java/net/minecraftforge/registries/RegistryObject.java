// Stand-in for Forge's RegistryObject: an entry of a DeferredRegister, filled once it is registered.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private T value;

    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + id);
        }
        return value;
    }

    /** An entry Forge itself registers at its start, already filled. */
    public static <T> RegistryObject<T> registered(ResourceLocation id, T value) {
        RegistryObject<T> entry = new RegistryObject<>(id);
        entry.bind(value);
        return entry;
    }

    void bind(T value) {
        this.value = value;
    }

    /** Whether it has been registered (filled). */
    public boolean isPresent() {
        return value != null;
    }

    /** The registered value as a holder, once registered (empty before). */
    public java.util.Optional<net.minecraft.core.Holder<T>> getHolder() {
        // Holder.direct has no key or tags; Forge gives the registry's reference holder instead.
        return value == null ? java.util.Optional.empty() : java.util.Optional.of(net.minecraft.core.Holder.direct(value));
    }
}
