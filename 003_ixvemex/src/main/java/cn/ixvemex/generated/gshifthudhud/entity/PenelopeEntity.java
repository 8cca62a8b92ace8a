/*
 * Runs a large rideable mech with two bodies: a full-armour form and a smaller Odysseus form
 * reached through an armour purge. Synced flags and tick counters drive both sides. The server
 * counts the counters down, spawns paired beam shots on a fixed tick and triggers the purge from
 * hurt. The client advances its own animation timers from those same counters, and renderers read
 * them through the interpolated progress methods. A full repair while in Odysseus form returns the
 * mech to full armour.
 */
package cn.ixvemex.generated.gshifthudhud.entity;

import cn.ixvemex.generated.gshifthudhud.common.LockOnSystem;
import cn.ixvemex.generated.gshifthudhud.common.ModItems;
import cn.ixvemex.generated.gshifthudhud.common.ModSounds;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class PenelopeEntity extends XiGundamEntity {
    public static final float HITBOX_WIDTH = 8.75f, HITBOX_HEIGHT = 32.5f;
    /** Odysseus (armour purged) body scale. */
    private static final float ODYSSEUS_DIMENSION_SCALE = 0.80f;
    /**
     * Durability level that triggers the purge in hurt. Durability is held at this value for the
     * whole purge, and damageFloor returns it while the armour is intact.
     */
    public static final float PURGE_DURABILITY = 1000f;
    /**
     * These four durations are tick counts. Each is loaded into a synced countdown, and the
     * matching progress method divides by it to get a 0..1 fraction.
     */
    public static final int TRANSFORM_DURATION = 20;
    public static final int ARM_BEAM_DURATION = 30;
    public static final int SHOULDER_BEAM_DURATION = 40;
    public static final int ARMOR_PURGE_DURATION = 15;
    /**
     * One-based tick within the arm beam on which the shots spawn. The Odysseus 20-tick beam uses
     * min(13, 20 / 2) = 10 instead.
     */
    private static final int ARM_BEAM_FIRE_TICK = 13;
    private static final int SHOULDER_BEAM_FIRE_TICK = 24;
    private static final double CANNON_MUZZLE_REACH = 29.0D;
    /**
     * Kept in synced data so that clients see the form change and resize the hitbox through
     * onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Boolean> DATA_ODYSSEUS =
            SynchedEntityData.defineId(PenelopeEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_TRANSFORMED =
            SynchedEntityData.defineId(PenelopeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts down from TRANSFORM_DURATION while the transform plays. DATA_TRANSFORM_ENTERING
     * records whether that run ends in Shooting Mode.
     */
    private static final EntityDataAccessor<Integer> DATA_TRANSFORM_TICKS =
            SynchedEntityData.defineId(PenelopeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_TRANSFORM_ENTERING =
            SynchedEntityData.defineId(PenelopeEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Both beam counters count down to zero, and any non-zero value means that beam is active.
     */
    private static final EntityDataAccessor<Integer> DATA_ARM_BEAM_TICKS =
            SynchedEntityData.defineId(PenelopeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_SHOULDER_BEAM_TICKS =
            SynchedEntityData.defineId(PenelopeEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_PURGE_TICKS =
            SynchedEntityData.defineId(PenelopeEntity.class, EntityDataSerializers.INT);

    /**
     * Client-side animation timers. Each pair keeps the previous tick's value so the progress
     * methods can blend between ticks; tickPenelopeAnimations advances them.
     */
    public float transformAnimationTime, transformAnimationTimeO;
    public float armBeamAnimationTime, armBeamAnimationTimeO;
    public float shoulderBeamAnimationTime, shoulderBeamAnimationTimeO;
    public float purgeAnimationTime, purgeAnimationTimeO;

    public PenelopeEntity(EntityType<? extends PenelopeEntity> type, Level level) { super(type, level); }

    @Override
    protected float multipartScale() { return isOdysseus() ? 1.0f : 1.25f; }

    @Override
    protected float multipartWingSpread() {
        // Odysseus has the narrowest spread. In full armour, Shooting Mode tucks the wings in to
        // about half of the normal 1.08.
        if (isOdysseus()) return 0.52f;
        return isTransformed() ? 0.58f : 1.08f;
    }

    @Override
    protected boolean hasMultipartOuterWings() { return !isOdysseus(); }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        EntityDimensions base = super.getDimensions(pose);
        // The Odysseus form keeps the base pose dimensions but shrinks them to 80%.
        return isOdysseus() ? base.scale(ODYSSEUS_DIMENSION_SCALE) : base;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Without this, the bounding box would keep its old size after the form flag changes on a
        // client.
        if (key == DATA_ODYSSEUS) refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ODYSSEUS, false);
        builder.define(DATA_TRANSFORMED, false);
        builder.define(DATA_TRANSFORM_TICKS, 0);
        builder.define(DATA_TRANSFORM_ENTERING, false);
        builder.define(DATA_ARM_BEAM_TICKS, 0);
        builder.define(DATA_SHOULDER_BEAM_TICKS, 0);
        builder.define(DATA_PURGE_TICKS, 0);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_ODYSSEUS, tag.getBoolean("Odysseus"));
        // Transformed is restored only for a saved full-armour mech. The countdowns are not saved,
        // so any transform, beam or purge in progress is lost when the entity loads.
        entityData.set(DATA_TRANSFORMED, !tag.getBoolean("Odysseus") && tag.getBoolean("Transformed"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Odysseus", isOdysseus());
        tag.putBoolean("Transformed", isTransformed());
    }

    public boolean isOdysseus() { return entityData.get(DATA_ODYSSEUS); }
    public boolean isTransformed() { return entityData.get(DATA_TRANSFORMED); }
    public boolean isTransformAnimating() { return entityData.get(DATA_TRANSFORM_TICKS) > 0; }
    public boolean isTransformEntering() { return entityData.get(DATA_TRANSFORM_ENTERING); }
    public boolean isArmBeamFiring() { return entityData.get(DATA_ARM_BEAM_TICKS) > 0; }
    public boolean isShoulderBeamFiring() { return entityData.get(DATA_SHOULDER_BEAM_TICKS) > 0; }
    public boolean isArmorPurging() { return entityData.get(DATA_PURGE_TICKS) > 0; }

    @Override
    public boolean isControlLocked() {
        // Adds the transform and purge countdowns to the base control lock, so driver actions that
        // check this lock are refused during either one.
        return super.isControlLocked() || isTransformAnimating() || isArmorPurging();
    }

    /**
     * True while either beam counter is running. Other actions use it to refuse overlapping
     * attacks.
     */
    public boolean isPenelopeActionActive() {
        return isArmBeamFiring() || isShoulderBeamFiring();
    }

    public float transformProgress(float partialTick) {
        // Example: previous 9, current 10, partialTick 0.5 gives lerp 9.5, and 9.5 / 20 = 0.475.
        // The clamp keeps the result inside 0..1.
        return Mth.clamp(Mth.lerp(partialTick, transformAnimationTimeO, transformAnimationTime) / TRANSFORM_DURATION, 0f, 1f);
    }

    public float armBeamProgress(float partialTick) {
        return Mth.clamp(Mth.lerp(partialTick, armBeamAnimationTimeO, armBeamAnimationTime) / ARM_BEAM_DURATION, 0f, 1f);
    }

    public float shoulderBeamProgress(float partialTick) {
        return Mth.clamp(Mth.lerp(partialTick, shoulderBeamAnimationTimeO, shoulderBeamAnimationTime) / SHOULDER_BEAM_DURATION, 0f, 1f);
    }

    public float purgeProgress(float partialTick) {
        return Mth.clamp(Mth.lerp(partialTick, purgeAnimationTimeO, purgeAnimationTime) / ARMOR_PURGE_DURATION, 0f, 1f);
    }

    /** Enters or leaves Shooting Mode while flying. */
    public void toggleTransform() {
        // Only the full-armour form can switch, only in flight, and only when no other lock,
        // weapon animation or beam is running.
        if (isOdysseus() || !isFlying() || isControlLocked() || isWeaponAnimating() || isPenelopeActionActive()) return;
        boolean entering = !isTransformed();
        // When entering, the transformed flag is set only once the countdown ends in
        // tickPenelopeServer. When leaving, it is cleared at once, so the exit animation plays
        // with the flag already false.
        entityData.set(DATA_TRANSFORM_ENTERING, entering);
        entityData.set(DATA_TRANSFORM_TICKS, TRANSFORM_DURATION);
        if (!entering) entityData.set(DATA_TRANSFORMED, false);
    }

    /**
     * In Shooting Mode, a dodge lasts as long as a full transform (20 ticks); otherwise it lasts
     * 12.
     */
    @Override protected float dodgeAnimationDurationTicks() { return isTransformed() ? TRANSFORM_DURATION : 12f; }
    @Override protected int weaponDuration(boolean sky) { return 15; }

    @Override
    public void toggleFlight(Player driver) {
        // The Odysseus form cannot change its flight state in either direction.
        if (isOdysseus()) return;
        super.toggleFlight(driver);
        // After the base call, a mech that is no longer flying drops Shooting Mode and cancels any
        // transform in progress.
        if (!isFlying()) {
            entityData.set(DATA_TRANSFORMED, false);
            entityData.set(DATA_TRANSFORM_TICKS, 0);
        }
    }

    /** Penelope never boosts. */
    @Override public void setBoosting(boolean boosting) { super.setBoosting(false); }

    /** Shooting Mode always moves forward. */
    @Override
    protected float flightForwardInput(Player driver) {
        // In Shooting Mode a backward or zero input is raised to 1, so the mech keeps moving
        // forward; a stronger forward input is passed through unchanged.
        return isTransformed() ? Math.max(1.0f, driver.zza) : driver.zza;
    }

    @Override
    public void fireRifle(Player driver, Vec3 requestedMuzzle, Vec3 requestedDirection) {
        // The rifle is blocked while a beam, transform or purge runs.
        if (isPenelopeActionActive() || isTransformAnimating() || isArmorPurging()) return;
        super.fireRifle(driver, requestedMuzzle, requestedDirection);
    }

    public void startArmBeam(Player driver) {
        // Unlike the shoulder beam, the arm beam is also allowed in Odysseus form. It still
        // requires the current driver and no sword mode.
        if (driver != getDriver() || isMountUseProtected() || isControlLocked() || isWeaponAnimating()
                || isSwordMode() || isPenelopeActionActive()) return;
        // The Odysseus arm beam is shorter: 20 ticks instead of 30.
        entityData.set(DATA_ARM_BEAM_TICKS, isOdysseus() ? 20 : ARM_BEAM_DURATION);
    }

    @Override
    public void launchFunnelMissiles(Player driver) {
        if (isOdysseus() || isPenelopeActionActive() || isTransformAnimating() || isArmorPurging()) return;
        super.launchFunnelMissiles(driver);
    }

    @Override
    public void toggleWeapon() {
        if (isPenelopeActionActive() || isTransformAnimating() || isArmorPurging()) return;
        super.toggleWeapon();
    }

    public void startShoulderBeam(Player driver) {
        if (isOdysseus() || driver != getDriver() || isControlLocked() || isWeaponAnimating()
                || isSwordMode() || isPenelopeActionActive()) return;
        entityData.set(DATA_SHOULDER_BEAM_TICKS, SHOULDER_BEAM_DURATION);
    }

    @Override
    public void tick() {
        super.tick();
        // Timers and firing run only on the server; the client only mirrors the timers for
        // animation.
        if (!level().isClientSide) tickPenelopeServer();
        else tickPenelopeAnimations();
    }

    private void tickPenelopeServer() {
        int transform = entityData.get(DATA_TRANSFORM_TICKS);
        if (transform > 0) {
            transform--;
            entityData.set(DATA_TRANSFORM_TICKS, transform);
            // Shooting Mode is reached only when the entering countdown reaches 0.
            if (transform == 0 && isTransformEntering()) entityData.set(DATA_TRANSFORMED, true);
        }
        int arm = entityData.get(DATA_ARM_BEAM_TICKS);
        if (arm > 0) {
            int duration = isOdysseus() ? 20 : ARM_BEAM_DURATION;
            // firedAt counts from 1. With a 30-tick beam, arm = 30 gives firedAt 1, and the shots
            // fire when arm = 18 (30 - 18 + 1 = 13). In the 20-tick Odysseus beam they fire when
            // arm = 11 (firedAt 10).
            int firedAt = duration - arm + 1;
            if (firedAt == Math.min(ARM_BEAM_FIRE_TICK, duration / 2)) fireTwinBeams(false);
            entityData.set(DATA_ARM_BEAM_TICKS, arm - 1);
        }
        int shoulder = entityData.get(DATA_SHOULDER_BEAM_TICKS);
        if (shoulder > 0) {
            int firedAt = SHOULDER_BEAM_DURATION - shoulder + 1;
            // 40 - 17 + 1 = 24, so the shoulder pair fires when the counter reads 17.
            if (firedAt == SHOULDER_BEAM_FIRE_TICK) fireTwinBeams(true);
            entityData.set(DATA_SHOULDER_BEAM_TICKS, shoulder - 1);
        }
        int purge = entityData.get(DATA_PURGE_TICKS);
        if (purge > 0) {
            setDurability(PURGE_DURABILITY); // Durability stays pinned during the purge.
            purge--;
            entityData.set(DATA_PURGE_TICKS, purge);
            // When the purge ends, the mech becomes Odysseus, and the synced flag change resizes
            // its hitbox.
            if (purge == 0) entityData.set(DATA_ODYSSEUS, true);
        }
    }

    private void tickPenelopeAnimations() {
        transformAnimationTimeO = transformAnimationTime;
        armBeamAnimationTimeO = armBeamAnimationTime;
        shoulderBeamAnimationTimeO = shoulderBeamAnimationTime;
        purgeAnimationTimeO = purgeAnimationTime;
        // Each timer rises by one per client tick up to its duration and drops to 0 as soon as the
        // synced counter is idle. The arm timer is capped at 30 even for the 20-tick Odysseus
        // beam.
        transformAnimationTime = isTransformAnimating() ? Math.min(TRANSFORM_DURATION, transformAnimationTime + 1f) : 0f;
        armBeamAnimationTime = isArmBeamFiring() ? Math.min(ARM_BEAM_DURATION, armBeamAnimationTime + 1f) : 0f;
        shoulderBeamAnimationTime = isShoulderBeamFiring()
                ? Math.min(SHOULDER_BEAM_DURATION, shoulderBeamAnimationTime + 1f) : 0f;
        purgeAnimationTime = isArmorPurging() ? Math.min(ARMOR_PURGE_DURATION, purgeAnimationTime + 1f) : 0f;
    }

    private void fireTwinBeams(boolean shoulder) {
        if (!(level() instanceof ServerLevel level)) return;
        Player driver = getDriver();
        if (driver == null) return;
        Vec3 lookDirection = driver.getLookAngle().normalize();
        Vec3 forward = new Vec3(lookDirection.x, 0.0D, lookDirection.z);
        // When the driver looks almost straight up or down, the horizontal look is near zero, so
        // the mech's own yaw gives the forward direction instead.
        if (forward.lengthSqr() < 1.0E-5D) {
            float yawRad = getYRot() * Mth.DEG_TO_RAD;
            forward = new Vec3(-Mth.sin(yawRad), 0.0D, Mth.cos(yawRad));
        } else forward = forward.normalize();
        // Horizontal vector perpendicular to forward. Scaling it by -1 and 1 places the two
        // muzzles on either side.
        Vec3 right = new Vec3(forward.z, 0.0D, -forward.x);
        // Muzzle height is a fraction of the hitbox height. The shoulder muzzles sit higher, wider
        // and less far forward than the arm muzzles.
        double yNormalized = shoulder ? 0.80D : 0.57D;
        double sideDistance = shoulder ? 3.15D : 2.85D;
        double forwardOffset = shoulder ? 1.35D : 2.10D;
        // The lock-on target is looked up only for a ServerPlayer driver; otherwise the shots get
        // no target.
        Entity lockTarget = driver instanceof ServerPlayer serverDriver
                ? LockOnSystem.redLockTarget(serverDriver) : null;

        for (int side : new int[]{-1, 1}) {
            Vec3 start = position().add(0.0D, getBbHeight() * yNormalized, 0.0D)
                    .add(right.scale(side * sideDistance)).add(forward.scale(forwardOffset));
            // Any muzzle more than 29 blocks from the bounding-box center is skipped, so that side
            // spawns no shot and no particles.
            if (start.distanceToSqr(getBoundingBox().getCenter()) > 29.0D * 29.0D) continue;
            // The shots travel along the driver's full look direction, including pitch, not along
            // the flattened forward vector.
            BeamRifleShotEntity beam = new BeamRifleShotEntity(level, driver, start,
                    lookDirection, lockTarget, true);
            level.addFreshEntity(beam);
            level.sendParticles(new DustParticleOptions(new Vector3f(0.72f, 0.18f, 1.0f), 1.45f),
                    start.x, start.y, start.z, 10, 0.18D, 0.18D, 0.18D, 0.05D);
        }
        // One sound plays per volley, at the muzzle height; the shoulder volley uses a lower
        // pitch.
        level.playSound(null, getX(), getY() + getBbHeight() * yNormalized, getZ(),
                ModSounds.PENELOPE_BEAM.get(), SoundSource.NEUTRAL, 1.50f, shoulder ? 0.82f : 0.92f);
    }

    @Override protected float damageFloor() { return isOdysseus() || isArmorPurging() ? 0f : PURGE_DURABILITY; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The mech ignores all damage while purging.
        if (isArmorPurging()) return false;
        boolean hurt = super.hurt(source, amount);
        // A hit that leaves full-armour durability above 0 but at or below 1000 starts the purge.
        // Example: 1200 minus 300 gives 900, which is raised to 1000, and a 15-tick purge begins.
        if (hurt && !isOdysseus() && !isArmorPurging() && getDurability() > 0f && getDurability() <= PURGE_DURABILITY) {
            setDurability(PURGE_DURABILITY);
            // The purge cancels Shooting Mode, the transform and both beams, and takes the mech
            // out of flight.
            entityData.set(DATA_TRANSFORMED, false);
            entityData.set(DATA_TRANSFORM_TICKS, 0);
            entityData.set(DATA_PURGE_TICKS, ARMOR_PURGE_DURATION);
            entityData.set(DATA_ARM_BEAM_TICKS, 0);
            entityData.set(DATA_SHOULDER_BEAM_TICKS, 0);
            setFlying(false);
            stopAllActions();
        }
        return hurt;
    }

    @Override
    public float repair(float amount) {
        // Repair during the purge restores nothing and reports 0, with durability held at the
        // purge value.
        if (isArmorPurging()) { setDurability(PURGE_DURABILITY); return 0f; }
        float restored = super.repair(amount);
        // Only the server switches back. Reaching full durability in Odysseus form restores full
        // armour in its normal, untransformed state.
        if (!level().isClientSide && isOdysseus() && getDurability() >= getMaxDurability()) {
            entityData.set(DATA_ODYSSEUS, false);
            entityData.set(DATA_TRANSFORMED, false);
            entityData.set(DATA_PURGE_TICKS, 0);
        }
        return restored;
    }

    @Override protected ItemStack controllerDrop() { return new ItemStack(ModItems.PENELOPE_CONTROLLER.get()); }
}
