// Stand-in for NeoForge's EntityJoinLevelEvent: an entity is added to a level.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityJoinLevelEvent extends EntityEvent implements ICancellableEvent {
    private final Level level;

    private final boolean loadedFromDisk;

    public EntityJoinLevelEvent(Entity entity, Level level) {
        this(entity, level, false);
    }

    public EntityJoinLevelEvent(Entity entity, Level level, boolean loadedFromDisk) {
        super(entity);
        this.level = level;
        this.loadedFromDisk = loadedFromDisk;
    }

    /** Whether the entity comes back from the world's save rather than being newly added. */
    public boolean loadedFromDisk() {
        return loadedFromDisk;
    }

    public Level getLevel() {
        return level;
    }
}
