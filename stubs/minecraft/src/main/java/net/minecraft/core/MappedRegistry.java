// Stand-in for Minecraft's MappedRegistry: an ordered map of names to objects.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    /** Every registry made, by its key: how the stand-in's command arguments find a registry. */
    private static final Map<ResourceLocation, MappedRegistry<?>> BY_KEY = new LinkedHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new java.util.IdentityHashMap<>();
    /** Numeric ids, in the order of registration. */
    private final java.util.List<T> byNumber = new java.util.ArrayList<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
        // A later registry with the same key replaces this one for byKey.
        BY_KEY.put(key.location(), this);
    }

    /** The registry with that key, or null when none was made. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.get(key.location());
    }

    /** Every registry made, in the order they were made. */
    public static java.util.Collection<MappedRegistry<?>> all() {
        return BY_KEY.values();
    }

    public T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        byNumber.add(value);
        return value;
    }

    /** The numeric id of the value, or -1. */
    public int getId(T value) {
        return byNumber.indexOf(value);
    }

    /** The value of a numeric id, or null. */
    public T byId(int id) {
        return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = byId.get(id);
        return value != null || !aliases.containsKey(id) ? value : byId.get(aliases.get(id));
    }

    /** Old ids and the ids they now name (NeoForge's registry aliases): get finds the entry under either. */
    private final Map<ResourceLocation, ResourceLocation> aliases = new LinkedHashMap<>();

    public void addAlias(ResourceLocation from, ResourceLocation to) {
        if (!from.equals(to)) aliases.put(from, to);
    }

    /** The entries by key, as block state strings are read. */
    public HolderLookup.RegistryLookup<T> asLookup() {
        return this::getHolderOrThrow;
    }

    @Override
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return byId.keySet();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entry) {
        T value = byId.get(entry.location());
        if (value == null) {
            return Optional.empty();
        }
        // Unless the value is its own holder, each call makes a new holder; Minecraft keeps one
        // per entry, so compare by key or value.
        return Optional.of(value instanceof Holder.Reference<?> ref ? (Holder.Reference<T>) ref : new Holder.Reference<T>() {
            @Override
            public ResourceKey<T> key() {
                return entry;
            }

            @Override
            public T value() {
                return value;
            }
        });
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
