// Stand-in for Forge's ForgeRegistry: Forge's view of a vanilla registry, with its default entry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Registry<V> registry;
    private final ResourceLocation defaultKey;

    ForgeRegistry(Registry<V> registry, ResourceLocation defaultKey) {
        this.registry = registry;
        this.defaultKey = defaultKey;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ResourceKey<Registry<V>> getRegistryKey() {
        return (ResourceKey<Registry<V>>) registry.key();
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return registry.containsKey(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        return registry.getKey(value);
    }

    @Override
    public java.util.Iterator<V> iterator() {
        return registry.iterator();
    }

    @Override
    public V getValue(ResourceLocation key) {
        V value = registry.get(key);
        return value == null && defaultKey != null ? registry.get(defaultKey) : value;
    }

    @Override
    public java.util.Set<ResourceLocation> getKeys() {
        return registry.keySet();
    }

    @Override
    public java.util.Collection<V> getValues() {
        // This builds a fresh list on each call, which callers may change without touching the
        // registry; Forge's getValues returns an unmodifiable view instead.
        java.util.List<V> values = new java.util.ArrayList<>();
        registry.forEach(values::add);
        return values;
    }
}
