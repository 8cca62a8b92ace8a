// Stand-in for SlashBlade's EntityDrive: a flying slash wave with its shooter, damage and lifetime;
// it moves by its motion, hits what it crosses and goes after its lifetime.
package mods.flammpfeil.slashblade.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class EntityDrive extends Projectile implements IShootable {
    private double damage = 1.0D;
    private int lifetime = 10;

    public EntityDrive(EntityType<? extends EntityDrive> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        EntityHitResult hit = getRayTrace(from, to);
        if (hit != null && hit.getEntity() instanceof LivingEntity target && getShooter() instanceof LivingEntity owner) {
            target.hurt(damageSources().indirectMagic(this, owner), (float) damage);
        }
        setPos(to);
        if (tickCount >= lifetime) {
            discard();
        }
    }

    /** The entity the wave's move crosses (not its shooter), or null. */
    public EntityHitResult getRayTrace(Vec3 from, Vec3 to) {
        return ProjectileUtil.getEntityHitResult(level(), this, from, to,
            getBoundingBox().expandTowards(getDeltaMovement()).inflate(1.0D), e -> e != getShooter() && e.isPickable() && !e.isSpectator());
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

    public int getLifetime() {
        return lifetime;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }
}
