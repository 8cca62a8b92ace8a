// Stand-in for Forge's EntityMobGriefingEvent: asks whether an entity may grief (change blocks); its result
// DENY forbids it, ALLOW permits it, DEFAULT follows the mobGriefing game rule.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) {
        super(entity);
    }
}
