/*
 * Rolls a snowball that grows with age along its initial horizontal heading. It keeps the
 * direction and speed of its first moving tick, steps up one-block ledges and stops for good at a
 * wall. Every 10 ticks it hurts all living entities it touches, with damage that rises with age.
 * tick calls baseTick instead of the projectile tick, and canHitEntity refuses every entity, so
 * damage comes only from the contact check. Size follows a smoothstep curve over the first 100
 * ticks and drives the hitbox.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RollingSnowballEntity extends Snowball {
    private static final int MAX_LIFETIME_TICKS = 400;
    private static final int GROWTH_DURATION_TICKS = 100;
    private static final float BASE_DAMAGE = 5.0F;
    private static final float DAMAGE_STEP = 2.5F;
    /**
     * The scale runs from 0.28 to 8.0, so the 0.5 hitbox grows from 0.14 to 4.0 blocks.
     */
    private static final float START_SCALE = 14.0F / 50.0F;
    private static final float END_SCALE = 400.0F / 50.0F;
    private static final double MIN_HORIZONTAL_MOTION_SQR = 1.0E-7D;
    private static final float BASE_HITBOX_SIZE = 0.5F;

    /**
     * Holds the unit direction and speed captured once from the first horizontal motion; they stay
     * fixed for the rest of its life.
     */
    private double forwardX;
    private double forwardZ;
    private double forwardSpeed;
    private boolean forwardMotionInitialized;
    /**
     * Set once the ball stops and never cleared; after that it sits still until its lifetime ends.
     */
    private boolean blockedByWall;

    public RollingSnowballEntity(EntityType<RollingSnowballEntity> type, Level level) {
        super(type, level);
    }

    public RollingSnowballEntity(EntityType<RollingSnowballEntity> type, Entity owner, Level level) {
        this(type, level);
        setOwner(owner);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Uses tickCount with no partial tick; the refreshDimensions call in tick applies it every
        // tick.
        float size = BASE_HITBOX_SIZE * getGrowthScale(0.0F);
        return EntityDimensions.scalable(size, size);
    }

    @Override
    public void tick() {
        baseTick();
        refreshDimensions();
        if (isRemoved()) {
            return;
        }
        // Horizontal speed must exceed sqrt(1e-7) ≈ 0.00032 per tick. Until it does, motion is
        // zeroed below, so a ball spawned without horizontal motion stays put.
        if (!forwardMotionInitialized) {
            Vec3 initialMotion = getDeltaMovement();
            double horizontalSpeedSqr = initialMotion.x * initialMotion.x + initialMotion.z * initialMotion.z;
            if (horizontalSpeedSqr > MIN_HORIZONTAL_MOTION_SQR) {
                double horizontalSpeed = Math.sqrt(horizontalSpeedSqr);
                forwardX = initialMotion.x / horizontalSpeed;
                forwardZ = initialMotion.z / horizontalSpeed;
                forwardSpeed = horizontalSpeed;
                forwardMotionInitialized = true;
            }
        }
        // Lifetime is checked after initialisation, so the ball is discarded on reaching 400 ticks
        // of age.
        if (tickCount >= MAX_LIFETIME_TICKS) {
            discard();
            return;
        }
        if (forwardMotionInitialized && !blockedByWall) {
            Vec3 oldMotion = getDeltaMovement();
            double oldX = getX();
            double oldY = getY();
            double oldZ = getZ();
            boolean wasOnGround = onGround();
            Vec3 horizontalMotion = new Vec3(forwardX * forwardSpeed, 0.0D, forwardZ * forwardSpeed);
            // Gravity accumulates only in the air; on the ground vertical motion resets to 0.
            double verticalMotion = wasOnGround ? 0.0D : oldMotion.y - getGravity();
            AABB originalBox = getBoundingBox();

            setDeltaMovement(horizontalMotion.x, verticalMotion, horizontalMotion.z);
            move(MoverType.SELF, new Vec3(horizontalMotion.x, verticalMotion, horizontalMotion.z));

            double movedHorizontal = Math.sqrt(square(getX() - oldX) + square(getZ() - oldZ));
            // The ball counts as blocked on a horizontal collision or when it covers under 20% of
            // the intended distance, for example under 0.1 at speed 0.5.
            boolean blocked = horizontalCollision
                    || movedHorizontal < horizontalMotion.horizontalDistance() * 0.2D;
            // From the ground, with free space one block up both here and one step ahead, the ball
            // is raised a block and moved again. A collision there still stops it at its old
            // place.
            if (blocked && canStepOver(wasOnGround, horizontalMotion, originalBox)) {
                setPos(oldX, oldY + 1.0D, oldZ);
                setOnGround(false);
                move(MoverType.SELF, horizontalMotion);
                if (horizontalCollision) {
                    setPos(oldX, oldY, oldZ);
                    blockedByWall = true;
                    setDeltaMovement(Vec3.ZERO);
                } else {
                    setDeltaMovement(horizontalMotion);
                }
            } else if (blocked) {
                setPos(oldX, oldY, oldZ);
                blockedByWall = true;
                setDeltaMovement(Vec3.ZERO);
            } else {
                if (verticalCollision) {
                    setOnGround(true);
                }
                setDeltaMovement(horizontalMotion.x, getDeltaMovement().y, horizontalMotion.z);
            }
            // Damage is applied only on every 10th tick and only while the ball is rolling.
            if (!isRemoved() && !blockedByWall && tickCount % 10 == 0) {
                float damage = getDamage();
                Entity owner = getOwner();
                AABB contactBox = getBoundingBox().inflate(0.05D);
                for (LivingEntity target : level().getEntitiesOfClass(
                        LivingEntity.class,
                        contactBox,
                        entity -> entity != owner
                                && entity.isAlive()
                                && RebellionLogic.canMachineProjectileHit(owner, entity)
                                && entity.getBoundingBox().intersects(contactBox))) {
                    MachineryEntity.clearInvulnerabilityForMachineryAttack(target);
                    target.hurt(level().damageSources().thrown(this, owner), damage);
                }
            }
            return;
        }
        setDeltaMovement(Vec3.ZERO);
    }

    private boolean canStepOver(boolean wasOnGround, Vec3 horizontalMotion, AABB originalBox) {
        if (!wasOnGround || horizontalMotion.horizontalDistanceSqr() <= MIN_HORIZONTAL_MOTION_SQR) {
            return false;
        }
        AABB liftedBox = originalBox.move(0.0D, 1.0D, 0.0D);
        AABB liftedForwardBox = liftedBox.move(horizontalMotion.x, 0.0D, horizontalMotion.z);
        return level().noCollision(this, liftedBox) && level().noCollision(this, liftedForwardBox);
    }

    private static double square(double value) {
        return value * value;
    }

    public float getDamage() {
        // Integer division raises damage in steps every 10 ticks: tick 40 gives 5 + 2.5 × 4 = 15,
        // and tick 390 gives 102.5.
        return BASE_DAMAGE + DAMAGE_STEP * (tickCount / 10);
    }

    public float getGrowthScale(float partialTick) {
        // Applies smoothstep 3p² − 2p³ to age over 100 ticks. At tick 50, p is 0.5 and the scale
        // is 0.28 + 7.72 × 0.5 = 4.14, giving a hitbox of 2.07.
        float progress = Math.max(0.0F, Math.min(1.0F, (tickCount + partialTick) / (float) GROWTH_DURATION_TICKS));
        float eased = progress * progress * (3.0F - 2.0F * progress);
        return START_SCALE + (END_SCALE - START_SCALE) * eased;
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return false;
    }
}
