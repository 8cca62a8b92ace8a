/*
 * Runs a stationary punching machine on the server. While its head is out, it punches every
 * attackable living entity it can see within 3.5 blocks horizontally, and then loses the head
 * until it recharges. An empowered trigger instead runs a sweeping arm along the machine's facing.
 * tick treats the four synced values (head flag, recharge, thrust and arm) as countdowns that
 * strike, loseHead and triggerEmpowered set, and the order of steps inside tick decides which
 * phase may start. Every hit also provokes the target and overwrites its horizontal velocity.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.effect.RebellionLogic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PunchPistonEntity extends MachineryEntity {
    /**
     * Equals 20 × 20 = 400 ticks, which is 20 seconds at 20 ticks per second; it is also the upper
     * clamp applied when loading.
     */
    public static final int RECHARGE_TICKS = 20 * 20;
    /**
     * After a punch the counter runs from 6 down to 1, and loseHead fires on the tick it reads 1,
     * which is the sixth tick after the punch.
     */
    public static final int THRUST_TOTAL_TICKS = 6;
    public static final int ARM_TOTAL_TICKS = 50;
    public static final int ARM_EXTEND_TICKS = 10;
    public static final int ARM_HOLD_END_TICKS = 35;
    public static final double ARM_LENGTH = 10.0D;
    private static final float STRIKE_DAMAGE = 10.0F;
    private static final float ARM_DAMAGE = 35.0F;
    private static final double STRIKE_RANGE = 3.5D;
    private static final double STRIKE_RANGE_SQR = STRIKE_RANGE * STRIKE_RANGE;
    private static final double STRIKE_KNOCKBACK_SPEED = 0.9D;
    private static final double STRIKE_KNOCKBACK_LIFT = 0.19D;
    private static final double ARM_KNOCKBACK_SPEED = 1.8D;
    private static final double ARM_KNOCKBACK_LIFT = 0.38D;

    private static final EntityDataAccessor<Boolean> DATA_HEAD_PRESENT = SynchedEntityData.defineId(
            PunchPistonEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_RECHARGE_TICKS = SynchedEntityData.defineId(
            PunchPistonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_THRUST_TICKS = SynchedEntityData.defineId(
            PunchPistonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ARM_TICKS = SynchedEntityData.defineId(
            PunchPistonEntity.class, EntityDataSerializers.INT);

    /**
     * Holds entities already damaged by the current arm and is cleared at each trigger, so each
     * entity takes arm damage at most once per sweep while knockback still repeats.
     */
    private final Set<UUID> armHits = new HashSet<>();

    public PunchPistonEntity(EntityType<? extends PunchPistonEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected BlockState getDeathParticleState() {
        return Blocks.PISTON.defaultBlockState();
    }

    @Override
    public SoundEvent getRemovalSound() {
        return GeneratedMod.PUNCH_PISTON_REMOVE.get();
    }

    @Override
    protected boolean hasOffensiveCapability() {
        return true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEAD_PRESENT, true);
        builder.define(DATA_RECHARGE_TICKS, 0);
        builder.define(DATA_THRUST_TICKS, 0);
        builder.define(DATA_ARM_TICKS, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // A short circuit cancels a pending thrust and any running arm, so a head that was due to
        // be lost stays, and recharge does not advance while shorted.
        if (isShortCircuited()) {
            entityData.set(DATA_THRUST_TICKS, 0);
            entityData.set(DATA_ARM_TICKS, 0);
            return;
        }

        int thrust = entityData.get(DATA_THRUST_TICKS);
        if (thrust > 0) {
            if (thrust == 1) {
                loseHead();
            }
            entityData.set(DATA_THRUST_TICKS, thrust - 1);
        }

        int arm = entityData.get(DATA_ARM_TICKS);
        if (arm > 0) {
            // The arm counts down from 50 to 1, and 50 − arm < 35 holds only for arm 50..16. So
            // the beam hits for 35 ticks, and the last 15 ticks only block punches.
            if (ARM_TOTAL_TICKS - arm < ARM_HOLD_END_TICKS) {
                sweepArm();
            }
            entityData.set(DATA_ARM_TICKS, arm - 1);
        }

        // Recharge also runs on the tick loseHead set it, so 400 becomes 399 at once. The head
        // returns on the tick that starts with 1.
        if (!isHeadPresent()) {
            int recharge = entityData.get(DATA_RECHARGE_TICKS);
            if (recharge <= 1) {
                entityData.set(DATA_RECHARGE_TICKS, 0);
                entityData.set(DATA_HEAD_PRESENT, true);
                playSound(SoundEvents.PISTON_EXTEND, 0.7F, 1.45F);
            } else {
                entityData.set(DATA_RECHARGE_TICKS, recharge - 1);
            }
        } else if (thrust == 0 && arm == 0) {
            List<LivingEntity> targets = findStrikeTargets();
            if (!targets.isEmpty()) {
                strike(targets);
            }
        }
    }

    /**
     * The bounding box is grown 3.5 on every side and then trimmed to a horizontal circle of
     * radius 3.5 around the centre, so height is limited only by the box.
     */
    private List<LivingEntity> findStrikeTargets() {
        List<LivingEntity> targets = new ArrayList<>();
        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(STRIKE_RANGE),
                entity -> entity != this && entity.isAlive() && RebellionLogic.canMachineAttack(this, entity))) {
            double dx = candidate.getX() - getX();
            double dz = candidate.getZ() - getZ();
            if (dx * dx + dz * dz > STRIKE_RANGE_SQR || !hasLineOfSight(candidate)) {
                continue;
            }
            targets.add(candidate);
        }
        return targets;
    }

    /**
     * All targets are hit at once and the thrust starts after the whole list, so one punch costs
     * one head.
     */
    private void strike(List<LivingEntity> targets) {
        for (LivingEntity target : targets) {
            hurtIgnoringInvulnerability(target, level().damageSources().fellOutOfWorld(),
                    resistanceScaledDamage(target, STRIKE_DAMAGE));
            provoke(target);
            Vec3 dir = strikeKnockbackDir(target);
            applyKnockback(target, dir.x, dir.z, STRIKE_KNOCKBACK_SPEED, STRIKE_KNOCKBACK_LIFT);
        }
        entityData.set(DATA_THRUST_TICKS, THRUST_TOTAL_TICKS);
        playSound(GeneratedMod.PUNCH_PISTON_PUNCH.get(), 1.0F, 1.1F);
    }

    private void provoke(LivingEntity target) {
        target.setLastHurtByMob(this);
        if (target instanceof Mob mob && mob.getTarget() != this) {
            mob.setTarget(this);
        }
    }

    /**
     * A target within 0.001 blocks horizontally gives no usable direction, so the machine's own
     * facing is used instead.
     */
    private Vec3 strikeKnockbackDir(LivingEntity target) {
        double dx = target.getX() - getX();
        double dz = target.getZ() - getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length < 1.0E-3D) {
            Vec3 look = horizontalLook();
            return new Vec3(look.x, 0.0D, look.z);
        }
        return new Vec3(dx / length, 0.0D, dz / length);
    }

    private void loseHead() {
        entityData.set(DATA_HEAD_PRESENT, false);
        entityData.set(DATA_RECHARGE_TICKS, RECHARGE_TICKS);
        playSound(SoundEvents.PISTON_CONTRACT, 1.0F, 0.85F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                            net.minecraft.world.level.block.Blocks.PISTON_HEAD.defaultBlockState()),
                    getX(), getY() + 0.95D, getZ(), 18, 0.38D, 0.08D, 0.38D, 0.12D);
        }
    }

    @Override
    public void triggerEmpowered() {
        // A running arm cannot be restarted. Otherwise the trigger cancels any pending head loss
        // and recharge, so the arm always runs with the head present.
        if (level().isClientSide() || entityData.get(DATA_ARM_TICKS) > 0) {
            return;
        }
        armHits.clear();
        startEvocationEffect();
        entityData.set(DATA_THRUST_TICKS, 0);
        entityData.set(DATA_RECHARGE_TICKS, 0);
        entityData.set(DATA_HEAD_PRESENT, true);
        entityData.set(DATA_ARM_TICKS, ARM_TOTAL_TICKS);
        playSound(GeneratedMod.PUNCH_PISTON_PUNCH.get(), 1.0F, 0.65F);
    }

    @Override
    public void lookAt(net.minecraft.world.entity.Entity target, float yMaxRot, float xMaxRot) {
        if (entityData.get(DATA_ARM_TICKS) > 0) {
            // 挥臂期间锁定方向。
            return;
        }
        super.lookAt(target, yMaxRot, xMaxRot);
    }

    private void sweepArm() {
        // The beam is one axis-aligned box from the centre to 10.6 blocks along the facing, 1.3
        // tall before growing by 0.75 on every side. A diagonal facing therefore covers the whole
        // rectangle between the two ends.
        Vec3 look = horizontalLook();
        double originX = getX();
        double originY = getY() + 0.6D;
        double originZ = getZ();
        double endX = originX + look.x * (ARM_LENGTH + 0.6D);
        double endZ = originZ + look.z * (ARM_LENGTH + 0.6D);
        AABB beam = new AABB(originX, originY - 0.65D, originZ, endX, originY + 0.65D, endZ).inflate(0.75D);
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class, beam,
                entity -> entity != this
                        && entity.isAlive()
                        && RebellionLogic.canMachineAttack(this, entity)
                        && entity.getBoundingBox().intersects(beam))) {
            // Damage lands only on first contact, but provoke and knockback repeat on every sweep
            // tick that the target stays in the beam.
            if (armHits.add(target.getUUID())) {
                hurtIgnoringInvulnerability(target, level().damageSources().fellOutOfWorld(),
                        resistanceScaledDamage(target, ARM_DAMAGE));
            }
            provoke(target);
            applyKnockback(target, look.x, look.z, ARM_KNOCKBACK_SPEED, ARM_KNOCKBACK_LIFT);
        }
    }

    /**
     * At 0.5 resistance or more, damage is multiplied by 1 + 0.1 per percent above 50. For
     * example, 0.6 gives ×2, so a strike deals 20, and 1.0 gives ×6, so a strike deals 60 and the
     * arm 210.
     */
    private static float resistanceScaledDamage(LivingEntity target, float baseDamage) {
        double resistancePercent = target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) * 100.0D;
        if (resistancePercent < 50.0D) {
            return baseDamage;
        }
        return (float) (baseDamage * (1.0D + (resistancePercent - 50.0D) * 0.1D));
    }

    /**
     * Replaces horizontal velocity rather than adding to it and keeps any stronger upward motion;
     * hurtMarked makes the server send the new velocity to clients.
     */
    private static void applyKnockback(LivingEntity target, double dirX, double dirZ, double speed, double lift) {
        Vec3 motion = target.getDeltaMovement();
        target.setDeltaMovement(dirX * speed, Math.max(motion.y, lift), dirZ * speed);
        target.hurtMarked = true;
    }

    private Vec3 horizontalLook() {
        Vec3 look = getLookAngle();
        Vec3 flat = new Vec3(look.x, 0.0D, look.z);
        // Looking straight up or down leaves no horizontal direction, so +Z is used.
        return flat.lengthSqr() < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : flat.normalize();
    }

    public boolean isHeadPresent() {
        return entityData.get(DATA_HEAD_PRESENT);
    }

    public int getRechargeTicks() {
        return entityData.get(DATA_RECHARGE_TICKS);
    }

    public int getThrustTicks() {
        return entityData.get(DATA_THRUST_TICKS);
    }

    public int getArmTicks() {
        return entityData.get(DATA_ARM_TICKS);
    }

    /**
     * Thrust and arm are not saved, so after loading they start at 0, and a punch that was waiting
     * to lose its head keeps it.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("HeadPresent", isHeadPresent());
        tag.putInt("RechargeTicks", entityData.get(DATA_RECHARGE_TICKS));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_HEAD_PRESENT, tag.getBoolean("HeadPresent"));
        // A missing tag reads as false with recharge 0, and then the next tick restores the head
        // at once.
        entityData.set(DATA_RECHARGE_TICKS, Math.max(0, Math.min(RECHARGE_TICKS, tag.getInt("RechargeTicks"))));
    }
}
