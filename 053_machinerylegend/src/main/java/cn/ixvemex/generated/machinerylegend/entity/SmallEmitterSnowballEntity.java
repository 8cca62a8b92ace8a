/*
 * Makes a snowball for the small emitter that flies without gravity until something deflects it,
 * and is removed after 200 ticks or on any hit. The entity filter checks RebellionLogic both in
 * canHitEntity and again in onHitEntity before dealing 2 damage credited to the owner.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class SmallEmitterSnowballEntity extends Snowball {
    private static final int MAX_LIFETIME_TICKS = 200;

    public SmallEmitterSnowballEntity(EntityType<SmallEmitterSnowballEntity> entityType, Level level) {
        super(entityType, level); setNoGravity(true);
    }

    public SmallEmitterSnowballEntity(EntityType<SmallEmitterSnowballEntity> entityType, Entity thrower, Level level) {
        this(entityType, level); setOwner(thrower);
    }

    @Override
    public void tick() {
        super.tick();
        // 200 ticks is ten seconds at the standard 20 ticks per second.
        if (!isRemoved() && tickCount >= MAX_LIFETIME_TICKS) { discard(); }
    }

    @Override
    protected void onDeflection(Entity entity, boolean bl) { super.onDeflection(entity, bl); setNoGravity(false); }

    @Override
    protected boolean canHitEntity(Entity target) { return RebellionLogic.canMachineProjectileHit(getOwner(), target) && super.canHitEntity(target); }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Non-living entities take no damage, but the snowball is still discarded.
        if (result.getEntity() instanceof LivingEntity livingTarget && RebellionLogic.canMachineProjectileHit(getOwner(), livingTarget)) {
            MachineryEntity.clearInvulnerabilityForMachineryAttack(livingTarget);
            Entity owner = getOwner(); livingTarget.hurt(level().damageSources().thrown(this, owner), 2.0F);
        }
        discard();
    }

    @Override
    protected void onHit(HitResult result) { super.onHit(result); if (!isRemoved()) { discard(); } }
}
