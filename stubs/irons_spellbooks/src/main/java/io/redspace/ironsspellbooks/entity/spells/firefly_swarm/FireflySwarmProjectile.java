// Stand-in for Iron's Spellbooks' FireflySwarmProjectile: a swarm that flies at the target its owner locked, and hurts what it may hit.
package io.redspace.ironsspellbooks.entity.spells.firefly_swarm;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class FireflySwarmProjectile extends PathfinderMob {
    Entity cachedTarget;
    UUID targetUUID;
    private Entity owner;

    public FireflySwarmProjectile(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public Entity getOwner() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public void setTarget(Entity target) {
        this.cachedTarget = target;
        this.targetUUID = target == null ? null : target.getUUID();
    }

    /** The locked target: the cached one, else found again by its id. */
    public Entity getFireflyTarget() {
        if (cachedTarget == null && targetUUID != null && level() instanceof ServerLevel server) {
            cachedTarget = server.getEntity(targetUUID);
        }
        return cachedTarget;
    }

    /** It hits living things other than its owner. */
    protected boolean canHitEntity(Entity target) {
        return target != owner && target != this && target.isAlive();
    }
}
