// Stand-in for Minecraft's EntityTracker: a look target that follows an entity (at its eyes or not).
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
        this.trackEyeHeight = trackEyeHeight;
    }

    public Entity getEntity() {
        return entity;
    }

    public Vec3 currentPosition() {
        return trackEyeHeight ? entity.position().add(0.0D, entity.getEyeHeight(), 0.0D) : entity.position();
    }
}
