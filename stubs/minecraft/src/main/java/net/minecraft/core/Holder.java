// Stand-in for Minecraft's Holder: a registry entry. Registry objects are their own holders.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** Whether both hold the same value. */
    default boolean is(Holder<T> other) {
        return value() == other.value();
    }

    /** Whether the entry is in the tag: entries that keep their tags (blocks) answer; others are in none. */
    default boolean is(net.minecraft.tags.TagKey<T> tag) {
        // Always false here unless overridden; Minecraft's bound references answer from their
        // tags.
        return false;
    }

    /** The registry key, for a registered entry. */
    default java.util.Optional<ResourceKey<T>> unwrapKey() {
        return this instanceof Reference<T> reference ? java.util.Optional.of(reference.key()) : java.util.Optional.empty();
    }

    /** The registered name ("namespace:path"), or "[unregistered]". */
    default String getRegisteredName() {
        return unwrapKey().map(key -> key.location().toString()).orElse("[unregistered]");
    }

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    interface Reference<T> extends Holder<T> {
        ResourceKey<T> key();

        default boolean is(ResourceKey<T> key) {
            return key.equals(key());
        }
    }

    /** Whether the entry is registered under the key. */
    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }
}
