// Stand-in for Minecraft's HolderLookup: the registries that 1.21 saved data and codecs are read with.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        /** The registry's entries by key (1.21's data-driven ones: enchantments). */
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Registry<T> registry = (Registry<T>) MappedRegistry.byKey((ResourceKey) key);
            return registry::getHolderOrThrow;
        }
    }

    interface RegistryLookup<T> {
        Holder.Reference<T> getOrThrow(ResourceKey<T> key);
    }
}
