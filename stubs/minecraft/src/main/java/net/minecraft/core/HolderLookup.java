// Stand-in for Minecraft's HolderLookup: the registries that 1.21 saved data and codecs are read with.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        /** The registry's entries by key (1.21's data-driven ones: enchantments). */
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            // An unknown registry key gives a lookup here that fails only when it is used;
            // Minecraft's lookupOrThrow throws at once.
            @SuppressWarnings({"unchecked", "rawtypes"})
            Registry<T> registry = (Registry<T>) MappedRegistry.byKey((ResourceKey) key);
            return new RegistryLookup<>() {
                @Override
                public Holder.Reference<T> getOrThrow(ResourceKey<T> entry) {
                    return registry.getHolderOrThrow(entry);
                }

                @Override
                public java.util.stream.Stream<Holder.Reference<T>> listElements() {
                    return registry.holders();
                }
            };
        }

        /** The registry's entries by key, when there is such a registry. */
        default <T> java.util.Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            boolean known = MappedRegistry.byKey((ResourceKey) key) != null;
            return known ? java.util.Optional.of(lookupOrThrow(key)) : java.util.Optional.empty();
        }
    }

    interface RegistryLookup<T> {
        Holder.Reference<T> getOrThrow(ResourceKey<T> key);

        /** The members of the tag. */
        default HolderSet.Named<T> getOrThrow(net.minecraft.tags.TagKey<T> tag) {
            return new HolderSet.Named<>(tag, listElements().filter(holder -> holder.is(tag)).<Holder<T>>map(holder -> holder).toList());
        }

        /** Every entry of the registry (none for a lookup made from a key function alone). */
        default java.util.stream.Stream<Holder.Reference<T>> listElements() {
            return java.util.stream.Stream.empty();
        }

        /** The entry of that key, or empty when the registry has none. */
        default java.util.Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
            try {
                return java.util.Optional.ofNullable(getOrThrow(key));
            } catch (RuntimeException missing) {
                return java.util.Optional.empty();
            }
        }
    }
}
