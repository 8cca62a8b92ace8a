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
}
