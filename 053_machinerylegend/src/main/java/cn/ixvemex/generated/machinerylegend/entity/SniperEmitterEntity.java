/*
 * Runs a sniper turret that shoots homing arrows at targets within 15 blocks and, when empowered,
 * holds a 100-tick laser lock on a target up to 50 blocks away before firing a beam. The lock
 * target id and remaining ticks are synced entity data, so getLockTicks() and getLockTarget() can
 * be read on clients. The server tick counts the lock down while drawing red particles, and drops
 * the lock if the target becomes invalid. While a lock is active normal shooting is skipped, and a
 * short circuit cancels the lock. The beam hits every attackable living entity near the segment,
 * not only the locked target.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SniperEmitterEntity extends MachineryEntity {
    public static final int LASER_LOCK_TICKS = 100;
    /**
     * -1 means no lock; clearLaserLock() restores it.
     */
    private static final EntityDataAccessor<Integer> DATA_LOCK_TARGET_ID =
            SynchedEntityData.defineId(SniperEmitterEntity.class, EntityDataSerializers.INT);
    /**
     * 0 means no lock; setLockTicks() clamps negative values to 0.
     */
    private static final EntityDataAccessor<Integer> DATA_LOCK_TICKS =
            SynchedEntityData.defineId(SniperEmitterEntity.class, EntityDataSerializers.INT);
    private static final float ARROW_SPEED = 4.8F;
    private static final float ARROW_INACCURACY = 0.0F;
    private static final double ATTACK_RANGE = 15.0D;
    private static final double LASER_RANGE = 50.0D;
    private static final double MUZZLE_Y_OFFSET = 0.62D;
    private static final double MUZZLE_FORWARD_OFFSET = 0.50D;
    private static final float LASER_WIDTH = 1.0F;
    private static final float LASER_DAMAGE = 250.0F;
    private static final DustParticleOptions LOCK_PARTICLES = new DustParticleOptions(new Vector3f(1.0F, 0.02F, 0.02F), 0.20F);
    private static final DustParticleOptions LASER_PARTICLES = new DustParticleOptions(new Vector3f(1.0F, 1.0F, 1.0F), 0.24F);

    private int shotCooldown;

    public SniperEmitterEntity(EntityType<? extends SniperEmitterEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_LOCK_TARGET_ID, -1);
        builder.define(DATA_LOCK_TICKS, 0);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.IRON_BLOCK.defaultBlockState();
    }

    @Override
    protected boolean hasOffensiveCapability() {
        return true;
    }

    @Override
    protected LivingEntity findTarget() {
        return findTarget(ATTACK_RANGE, true);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // The arrow cooldown keeps counting during a lock or a short circuit.
        if (shotCooldown > 0) {
            shotCooldown--;
        }
        if (isShortCircuited()) {
            // The lock is cancelled, not paused, so a short circuit throws away the charge.
            clearLaserLock();
            return;
        }
        // 锁定期间只维持瞄准，倒计时结束后发射激光。
        if (getLockTicks() > 0) {
            tickLaserLock();
            return;
        }

        LivingEntity target = getTarget();
        // Distance is checked before line of sight, so the costlier check runs only for targets in
        // range.
        if (target == null || !target.isAlive() || distanceTo(target) > ATTACK_RANGE || !hasLineOfSight(target)) {
            return;
        }

        lookAt(target, 360.0F, 360.0F);
        if (shotCooldown <= 0) {
            performRangedAttack(target, 1.0F);
            playBowShot();
            // 28 ticks between arrows.
            shotCooldown = 28;
        }
    }

    private void tickLaserLock() {
        // If the id is -1 or the entity is gone, the lookup finds no living entity and the lock is
        // cleared.
        Entity entity = level().getEntity(getLockTargetId());
        if (!(entity instanceof LivingEntity target) || !isValidLaserTarget(target)) {
            clearLaserLock();
            return;
        }
        lookAt(target, 360.0F, 360.0F);
        spawnBeamParticles(muzzlePosition(target), targetCenter(target), LOCK_PARTICLES);
        // Starting from 100, the laser fires on the hundredth lock tick, when the count reaches 0.
        int remaining = getLockTicks() - 1;
        setLockTicks(remaining);
        if (remaining <= 0) {
            fireLaser(target);
            clearLaserLock();
        }
    }

    private boolean isValidLaserTarget(LivingEntity target) {
        // Rechecked every lock tick: the target must stay alive, attackable, within 50 blocks and
        // in line of sight.
        return target.isAlive() && RebellionLogic.canMachineAttack(this, target) && distanceTo(target) <= LASER_RANGE && hasLineOfSight(target);
    }

    private Vec3 muzzlePosition(LivingEntity target) {
        // The muzzle is moved 0.5 toward the target's center. Example: at (0, 64, 0) with the
        // center at (10, 64.62, 0), the muzzle is (0.5, 64.62, 0).
        Vec3 direction = targetCenter(target).subtract(new Vec3(getX(), getY() + MUZZLE_Y_OFFSET, getZ())).normalize();
        return new Vec3(getX(), getY() + MUZZLE_Y_OFFSET, getZ()).add(direction.scale(MUZZLE_FORWARD_OFFSET));
    }

    private static Vec3 targetCenter(LivingEntity target) {
        return new Vec3(target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ());
    }

    public void performRangedAttack(LivingEntity target, float power) {
        Vec3 start = muzzlePosition(target);
        Vec3 aim = targetCenter(target).subtract(start).normalize();
        MachineryArrow arrow = new MachineryArrow(level(), this); arrow.setPos(start); arrow.setBaseDamage(4.0D); arrow.setHomingTarget(target);
        // Power has a floor of 0.1, so the speed is at least 0.48; at power 1.0 it is 4.8.
        arrow.shoot(aim.x, aim.y, aim.z, ARROW_SPEED * Math.max(power, 0.1F), ARROW_INACCURACY);
        level().addFreshEntity(arrow);
    }

    @Override
    public void triggerEmpowered() {
        // A running lock cannot be restarted, so triggering it again does not reset the countdown.
        if (level().isClientSide || getLockTicks() > 0) {
            return;
        }
        LivingEntity target = findTarget(LASER_RANGE, true);
        if (target == null) {
            return;
        }

        startEvocationEffect();
        level().playSound(null, blockPosition(), GeneratedMod.SNIPER_EMITTER_LOCK.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        setLockTargetId(target.getId());
        setLockTicks(LASER_LOCK_TICKS);
    }

    private void fireLaser(LivingEntity lockedTarget) {
        Vec3 start = muzzlePosition(lockedTarget);
        Vec3 end = targetCenter(lockedTarget);
        Vec3 beam = end.subtract(start);
        // The length is clamped to 50, and the end point is recomputed along the direction so that
        // the clamp takes effect.
        double length = Math.min(LASER_RANGE, beam.length());
        if (length <= 0.01D) {
            return;
        }

        Vec3 direction = beam.normalize();
        end = start.add(direction.scale(length));
        level().playSound(null, blockPosition(), GeneratedMod.SNIPER_EMITTER_FIRE.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        spawnBeamParticles(start, end, LASER_PARTICLES);

        // The candidate box is swept from this entity's bounds along the beam and widened by 0.75
        // on every side.
        AABB searchBox = getBoundingBox().expandTowards(direction.scale(length)).inflate(LASER_WIDTH * 0.75D);
        for (LivingEntity entity : level().getEntitiesOfClass(LivingEntity.class, searchBox, candidate ->
                candidate != this && candidate.isAlive() && RebellionLogic.canMachineAttack(this, candidate))) {
            Vec3 center = targetCenter(entity);
            // Hit threshold example: for a width of 0.6 it is 0.5 + max(0.3, 0.2) = 0.8 from the
            // beam.
            if (distanceToSegment(center, start, end) <= LASER_WIDTH * 0.5D + Math.max(entity.getBbWidth() * 0.5D, 0.2D)) {
                hurtIgnoringInvulnerability(entity, level().damageSources().fellOutOfWorld(), LASER_DAMAGE);
            }
        }
    }

    private void spawnBeamParticles(Vec3 start, Vec3 end, DustParticleOptions particle) {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        double length = start.distanceTo(end);
        // About five points per block: a beam of length 3.1 gives ceil(15.5) = 16 steps, so 17
        // particles including both ends. A length of zero still gives one step.
        int steps = Math.max(1, (int)Math.ceil(length * 5.0D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.lerp(end, i / (double)steps);
            serverLevel.sendParticles(particle, point.x, point.y, point.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void clearLaserLock() {
        setLockTargetId(-1);
        setLockTicks(0);
    }

    private void setLockTargetId(int targetId) {
        entityData.set(DATA_LOCK_TARGET_ID, targetId);
    }

    private void setLockTicks(int ticks) {
        entityData.set(DATA_LOCK_TICKS, Math.max(0, ticks));
    }

    private int getLockTargetId() {
        return entityData.get(DATA_LOCK_TARGET_ID);
    }

    public int getLockTicks() {
        return entityData.get(DATA_LOCK_TICKS);
    }

    /**
     * Returns null when there is no lock or the stored id no longer resolves to a living entity.
     */
    public LivingEntity getLockTarget() {
        Entity target = level().getEntity(getLockTargetId());
        return target instanceof LivingEntity living ? living : null;
    }

    /**
     * Clamping the projection to 0–1 measures points beyond either end to that endpoint. Example:
     * segment (0,0,0)–(10,0,0) and point (12,1,0) give a projection of 1.2, clamped to 1, so the
     * distance is √5 ≈ 2.24.
     */
    private static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.subtract(start);
        double lengthSquared = segment.lengthSqr();
        if (lengthSquared <= 1.0E-7D) {
            return point.distanceTo(start);
        }
        double projection = point.subtract(start).dot(segment) / lengthSquared;
        projection = Math.max(0.0D, Math.min(1.0D, projection));
        return point.distanceTo(start.add(segment.scale(projection)));
    }
}
