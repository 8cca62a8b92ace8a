// Stand-in for SlashBlade's EntityAbstractSummonedSword: a summoned sword, a projectile with its
// shooter, colour, roll, damage and the entity it stuck in. Its flight is the projectile's; a hit
// deals its damage (scaled by the shooter's attack) to the entity hit, as the sword's own hit does.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Imitates a summoned sword as a projectile whose colour (default 0x3333FF) and roll (default 0)
 * live in synced entity data, while damage, critical, no-clip and hit entity are plain fields. The
 * shooter is the Projectile owner. getRayTrace finds an entity other than the shooter along a
 * move. onHitEntity records the entity hit and, when both it and the shooter are living, deals the
 * unscaled damage value as indirect magic.
 */
public class EntityAbstractSummonedSword extends Projectile implements IShootable {
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(EntityAbstractSummonedSword.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> ROLL = SynchedEntityData.defineId(EntityAbstractSummonedSword.class, EntityDataSerializers.FLOAT);
    private double damage = 1.0D;
    private boolean critical;
    private boolean noClip;
    private Entity hitEntity;

    public EntityAbstractSummonedSword(EntityType<? extends EntityAbstractSummonedSword> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData() {
        entityData.define(COLOR, 0x3333FF);
        entityData.define(ROLL, 0.0F);
    }

    @Override
    public Entity getShooter() {
        return getOwner();
    }

    @Override
    public void setShooter(Entity shooter) {
        setOwner(shooter);
    }

    @Override
    public double getDamage() {
        return damage;
    }

    public void setDamage(double damage) {
        this.damage = damage;
    }

    public int getColor() {
        return entityData.get(COLOR);
    }

    public void setColor(int color) {
        entityData.set(COLOR, color);
    }

    public float getRoll() {
        return entityData.get(ROLL);
    }

    public void setRoll(float roll) {
        entityData.set(ROLL, roll);
    }

    public boolean getIsCritical() {
        return critical;
    }

    public void setIsCritical(boolean critical) {
        this.critical = critical;
    }

    public boolean isNoClip() {
        return noClip;
    }

    public void setNoClip(boolean noClip) {
        this.noClip = noClip;
        this.noPhysics = noClip;
    }

    public Entity getHitEntity() {
        return hitEntity;
    }

    public void setHitEntity(Entity hitEntity) {
        this.hitEntity = hitEntity;
    }

    /** The entity the sword's next move crosses (not its shooter), or null. */
    public EntityHitResult getRayTrace(Vec3 from, Vec3 to) {
        return ProjectileUtil.getEntityHitResult(level(), this, from, to,
            getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0D), e -> e != getShooter() && e.isPickable() && !e.isSpectator());
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        setHitEntity(target);
        Entity shooter = getShooter();
        if (target instanceof LivingEntity living && shooter instanceof LivingEntity owner) {
            living.hurt(damageSources().indirectMagic(this, owner), (float) damage);
        }
    }
}
