// Stand-in for Forge's IForgeRegistry: a registry looked up by name.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    boolean containsKey(ResourceLocation key);

    /** The value under the name; for a registry with a default (items: air) that default when none is. */
    V getValue(ResourceLocation key);

    /** The value's name; null for one not registered. */
    ResourceLocation getKey(V value);

    /** Every value, in the order registered. */
    java.util.Collection<V> getValues();

    /** Every name. */
    java.util.Set<ResourceLocation> getKeys();


    /** Every value under its key, in the order registered. */
    default java.util.Set<java.util.Map.Entry<net.minecraft.resources.ResourceKey<V>, V>> getEntries() {
        java.util.Set<java.util.Map.Entry<net.minecraft.resources.ResourceKey<V>, V>> entries = new java.util.LinkedHashSet<>();
        for (V value : getValues()) {
            entries.add(java.util.Map.entry(net.minecraft.resources.ResourceKey.create(getRegistryKey(), getKey(value)), value));
        }
        return entries;
    }

    /** The registry's tags, from the data on the class path. */
    default net.minecraftforge.registries.tags.ITagManager<V> tags() {
        // This stub never gives null here; Forge's tags() gives null for a registry without tag
        // support.
        return new net.minecraftforge.registries.tags.ITagManager<>(this);
    }
}
