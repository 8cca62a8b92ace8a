// Stand-in for Minecraft's PersistentEntitySectionManager: the saved entities of a level, by UUID.
// The stand-in's levels keep their entities in lists of their own; this keeps what it is given.
package net.minecraft.world.level.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PersistentEntitySectionManager<T extends EntityAccess> {
    private final Map<UUID, T> entities = new LinkedHashMap<>();

    /** Adds a new entity; false when one with its UUID is already there. */
    public boolean addNewEntity(T entity) {
        return entities.putIfAbsent(entity.getUUID(), entity) == null;
    }

    public boolean isLoaded(UUID uuid) {
        return entities.containsKey(uuid);
    }
}
