// Stand-in for Minecraft's Registry: names to objects and back.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T>, HolderGetter<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    /** 1.21: by the value's key. */
    default boolean containsKey(ResourceKey<T> key) {
        return containsKey(key.location());
    }

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    /** A tag's entries (the stand-in's tags are those of blocks and structures: each holds its own); none when empty. */
    @SuppressWarnings("unchecked")
    default Optional<HolderSet.Named<T>> getTag(net.minecraft.tags.TagKey<T> tag) {
        java.util.List<Holder<T>> members = new java.util.ArrayList<>();
        for (T value : this) {
            if (value instanceof net.minecraft.world.level.block.Block block && block.is((net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>) (net.minecraft.tags.TagKey<?>) tag)
                    || value instanceof net.minecraft.world.level.levelgen.structure.Structure structure && structure.tags.contains(tag)) { // part 090: structures hold theirs too
                members.add(wrapAsHolder(value));
            }
        }
        // A tag with no members gives empty here; Minecraft gives an empty set for a tag it knows.
        return members.isEmpty() ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, members));
    }

    /** The keys of every entry, in registration order. */
    default Set<ResourceKey<T>> registryKeySet() {
        Set<ResourceKey<T>> keys = new java.util.LinkedHashSet<>();
        keySet().forEach(id -> keys.add(ResourceKey.create(key(), id)));
        return keys;
    }

    /** The entry of that id, as a holder. */
    @SuppressWarnings("unchecked")
    default Optional<Holder.Reference<T>> getHolder(net.minecraft.resources.ResourceLocation id) {
        return getHolder(ResourceKey.create((ResourceKey<? extends Registry<T>>) key(), id));
    }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key().location() + ": " + key.location()));
    }

    /** Every entry under its key, in registration order. */
    default Set<java.util.Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<java.util.Map.Entry<ResourceKey<T>, T>> entries = new java.util.LinkedHashSet<>();
        keySet().forEach(id -> entries.add(java.util.Map.entry(ResourceKey.create(key(), id), get(id))));
        return entries;
    }

    /** The later name of get. */
    default T getValue(ResourceLocation id) {
        return get(id);
    }

    /** The value as a holder: a registry object is its own. */
    @SuppressWarnings("unchecked")
    default Holder<T> wrapAsHolder(T value) {
        // A value that is not its own holder gets a holder with no key here; Minecraft gives the
        // entry's keyed reference.
        return value instanceof Holder<?> holder ? (Holder<T>) holder : Holder.direct(value);
    }

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default Optional<ResourceKey<T>> getResourceKey(T value) {
        ResourceLocation id = getKey(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.create(key(), id));
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }

    /** The later form, under the entry's key. */
    static <V, T extends V> T register(Registry<? super T> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key.location(), value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, new ResourceLocation(id), value);
    }

    /** Every entry as its holder, in registration order. */
    default java.util.stream.Stream<Holder.Reference<T>> holders() {
        return registryKeySet().stream().map(key -> getHolder(key).orElseThrow());
    }
    // part 090 (nether army)
    /** The tag's members, an empty set for an unknown tag. */
    default HolderSet.Named<T> getOrCreateTag(net.minecraft.tags.TagKey<T> tag) {
        return getTag(tag).orElseGet(() -> new HolderSet.Named<>(tag, java.util.List.of()));
    }
    /** The entry of the key, or null. */
    default T get(ResourceKey<T> key) {
        return key == null ? null : get(key.location());
    }


    /** The codec of its entries by their ids. */
    default com.mojang.serialization.Codec<T> byNameCodec() {
        // Unknown ids decode to null here, not to an error.
        return com.mojang.serialization.Codec.STRING.xmap(id -> get(new ResourceLocation(id)), value -> String.valueOf(getKey(value)));
    }
}
