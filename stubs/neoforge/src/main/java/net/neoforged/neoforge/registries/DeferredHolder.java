// Stand-in for NeoForge's DeferredHolder: a registry entry by name, whose value is there once
// its DeferredRegister has registered it.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    void bind(R registered) {
        value = registered;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // The value is set only through bind, when its DeferredRegister registers it; NeoForge
        // instead looks the key up in its registry when unbound.
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return (T) value;
    }

    @Override
    public R value() {
        return get();
    }
}
