// Stand-in for Minecraft's ResourceKey: a registry's name and an entry's name.
package net.minecraft.resources;

import java.util.Objects;
import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    /** Every key made, so that the same names give the same key (vanilla interns them too: mods compare keys with ==). */
    private static final java.util.Map<ResourceKey<?>, ResourceKey<?>> VALUES = new java.util.concurrent.ConcurrentHashMap<>();
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        ResourceKey<T> key = new ResourceKey<>(registry.location, location);
        return (ResourceKey<T>) VALUES.computeIfAbsent(key, k -> k);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(new ResourceLocation("root"), location);
    }

    public ResourceLocation location() {
        return location;
    }

    public ResourceLocation registry() {
        return registry;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> other && registry.equals(other.registry) && location.equals(other.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registry, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + location + "]";
    }
}
