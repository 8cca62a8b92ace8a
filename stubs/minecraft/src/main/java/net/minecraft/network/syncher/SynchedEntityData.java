// Stand-in for Minecraft's SynchedEntityData: an entity's values that the server syncs to clients
// (kept here; the stand-in's client sees the server's entities).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Map<Integer, Object> values = new HashMap<>();
    /** The entity whose values these are. */
    private final net.minecraft.world.entity.Entity entity;

    public SynchedEntityData() {
        this(null);
    }

    public SynchedEntityData(net.minecraft.world.entity.Entity entity) {
        this.entity = entity;
    }

    /** A new key for the class, numbered after those of the class and its superclasses. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> type, EntityDataSerializer<T> serializer) {
        // Unlike Minecraft's, which refuses ids above 254, ids here grow by 100 per class level: a
        // class three below Object gets 301 first.
        int id = NEXT_IDS.merge(type, 1, Integer::sum) + 100 * depth(type);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int depth(Class<?> type) {
        return type.getSuperclass() == null ? 0 : 1 + depth(type.getSuperclass());
    }

    public <T> void define(EntityDataAccessor<T> key, T value) {
        if (values.putIfAbsent(key.id(), value) != null) {
            throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) {
            throw new IllegalArgumentException("Data value id not found: " + key.id());
        }
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        set(key, value, false);
    }

    /** Sets the value; forced, watchers hear of it even when it is unchanged. */
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (force || !java.util.Objects.equals(get(key), value)) {
            values.put(key.id(), value);
            dirty.put(key.id(), key);
            if (onUpdate != null) {
                onUpdate.accept(key);
            }
        }
    }

    /** The values set since they were last packed, by id. */
    private final Map<Integer, EntityDataAccessor<?>> dirty = new java.util.LinkedHashMap<>();

    /** The values set since the last call, as they are sent (null when none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public java.util.List<DataValue<?>> packDirty() {
        if (dirty.isEmpty()) {
            return null;
        }
        java.util.List<DataValue<?>> packed = new java.util.ArrayList<>();
        for (EntityDataAccessor<?> key : dirty.values()) {
            packed.add(new DataValue(key, values.get(key.id())));
        }
        dirty.clear();
        return packed;
    }

    /** A changed value as it is sent: its key and its new value. */
    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {
        public static <T> DataValue<T> of(EntityDataAccessor<T> accessor, SynchedEntityData data) {
            return new DataValue<>(accessor, data.get(accessor));
        }

        public int id() {
            return accessor.id();
        }
    }

    /** The entity's hook for a changed value (its onSyncedDataUpdated). */
    public java.util.function.Consumer<EntityDataAccessor<?>> onUpdate;

    /** 1.21's: how an entity defines its values (here straight into its data). */
    public static class Builder {
        private final SynchedEntityData data;

        public Builder(SynchedEntityData data) {
            this.data = data;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            data.define(key, value);
            return this;
        }
    }
}
