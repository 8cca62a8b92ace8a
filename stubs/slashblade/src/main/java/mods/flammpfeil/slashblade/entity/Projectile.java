// Stand-in for SlashBlade's own Projectile: the base of its slash entities, an entity with an owner
// kept by entity id in its synced data (OWNERID), so clients see who made it.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity {
    private static final EntityDataAccessor<Integer> OWNERID = SynchedEntityData.defineId(Projectile.class, EntityDataSerializers.INT);

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData() {
        entityData.define(OWNERID, -1);
    }

    public void setOwner(Entity owner) {
        entityData.set(OWNERID, owner == null ? -1 : owner.getId());
    }

    public Entity getOwner() {
        int id = entityData.get(OWNERID);
        return id < 0 ? null : level().getEntity(id);
    }
}
