/*
 * A timed turret entity that, on the server, ages each tick, resolves delayed blaster blasts, and
 * retires when its lifetime runs out. Until then it picks the nearest visible legal target, turns
 * toward it and fires on a cooldown. Aim state, a shot counter and the ammo id go to clients
 * through four synced data keys. On the client, tickClient eases the displayed angles toward those
 * keys and derives recoil and an idle sweep from them, and the render accessors interpolate these
 * by partial tick. Stats, owner and aim are written to and read back from entity NBT.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.net.NetworkHandler;
import cn.ixvemex.generated.swarmdrones.sentry.SentryAmmo;
import cn.ixvemex.generated.swarmdrones.sentry.SentryStats;
import cn.ixvemex.generated.swarmdrones.util.SoundBudget;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Deployable turret that tracks and shoots nearby valid targets until its
 * lifetime runs out. Its {@link SentryStats} are stored on the entity.
 */
public class SentryGunEntity extends Entity {
    // --- Muzzle offset in the turret's local frame ---
    public static final double MUZZLE_LOCAL_X = 1.249D;
    /**
     * Equals TRUNNION_Y, so relY in muzzleWorld is zero and pitching only swings the 1.249 forward
     * arm about the pivot.
     */
    public static final double MUZZLE_LOCAL_Y = 1.445D;
    public static final double MUZZLE_LOCAL_Z = -0.017D;
    /** Height of the pitch pivot above the entity's feet. */
    public static final double TRUNNION_Y = 1.445D;
    // --- Pitch: elevation to target above its reference height, in degrees ---
    public static final float MAX_PITCH_DEG = 45.0F;
    /**
     * Each step covers 30% of the remaining gap, capped at 8 degrees: a 40 degree gap gives 12,
     * cut to 8, while a 10 degree gap gives 3. Gaps under 0.5 are left alone.
     */
    private static final float PITCH_LERP = 0.3F;
    private static final float PITCH_MAX_STEP = 8.0F;
    private static final float PITCH_EPSILON = 0.5F;
    // --- Yaw ---
    private static final float YAW_LERP = 0.35F;
    /**
     * Only the client easing in tickClient uses the yaw lerp and step cap; the server snaps
     * desiredYaw fully in aimAt and uses only the epsilon.
     */
    private static final float YAW_MAX_STEP = 12.0F;
    private static final float YAW_EPSILON = 0.5F;

    /**
     * A kick sets recoil to 1.0, which then falls by 0.18 per tick: 0.82, 0.64, 0.46, 0.28, 0.10
     * and then 0 on the sixth tick.
     */
    private static final float RECOIL_DECAY = 0.18F;

    /**
     * Minimum ticks between this turret's tracking sounds, checked together with the shared
     * SoundBudget gate.
     */
    private static final int TRACK_SOUND_INTERVAL = 10;

    /**
     * Used both as the half-width of the search box and as the spherical cutoff; damage falls off
     * linearly from full at the centre to half at this edge.
     */
    private static final double BLASTER_RADIUS = 1.5D;
    /**
     * tickPending decrements before testing, so a blast queued on tick N lands on tick N+3.
     */
    private static final int BLASTER_DELAY_TICKS = 3;

    /**
     * EMP hits apply both effects to any victim; only the extra damage multiplier is limited to
     * types that isMechanical accepts.
     */
    private static final int EMP_SLOW_TICKS = 60;
    private static final int EMP_SLOW_AMPLIFIER = 2;
    private static final int EMP_WEAK_TICKS = 40;
    private static final int EMP_WEAK_AMPLIFIER = 0;
    private static final float EMP_MECHANICAL_MULT = 2.5F;
    /** Aiming point = entity Y + bbox height * ratio (roughly the torso). */
    private static final double CHEST_RATIO = 0.6D;

    /**
     * The server writes these keys in place, aimAt, relaxPitch, fire and load; the client only
     * reads them.
     */
    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.m_135353_(SentryGunEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_PITCH = SynchedEntityData.m_135353_(SentryGunEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_SHOT_SEQ = SynchedEntityData.m_135353_(SentryGunEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_AMMO = SynchedEntityData.m_135353_(SentryGunEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Server ticks lived; the turret retires once this reaches stats.lifetimeTicks().
     */
    private int life;
    /**
     * Starts at 4, so with a target held from spawn the first shot comes on the fourth tick.
     */
    private int fireCooldown = 4;
    /**
     * Only a change in the synced value matters to clients, which compare it against lastShotSeq.
     */
    private int shotSeq;

    /**
     * Server-side aim. Besides feeding the synced keys, it places the muzzle for the sight and hit
     * rays.
     */
    private float desiredYaw;
    private float desiredPitch;
    /**
     * Stored as Locked, so the lock sound plays once per turret, not on every re-acquire.
     */
    private boolean lockedOnce;
    private int trackCooldown;

    /**
     * Excluded from targeting and passed as the attacker in damage sources.
     */
    @Nullable
    private UUID ownerId;
    private SentryStats stats = SentryStats.defaults();
    /** Delayed effects (blaster detonation) resolved on a tick countdown. */
    private final List<PendingShot> pending = new ArrayList<>();

    // --- Client interpolation (prev + cur per axis) ---
    private float clientYaw;
    /**
     * Previous and current values per axis, so the accessors can interpolate between two client
     * ticks.
     */
    private float clientYawPrev;
    private float clientPitch;
    private float clientPitchPrev;
    private float recoil;
    private float recoilPrev;
    /**
     * Client copy of the last seen shot counter; any mismatch means a new shot, which kicks recoil
     * and resets the idle count.
     */
    private int lastShotSeq;

    /** Peak yaw offset of the idle sweep, in degrees. */
    private static final float IDLE_SWEEP_AMPLITUDE = 34.0F;

    /** Radians per tick of the idle sweep. */
    private static final float IDLE_SWEEP_SPEED = 0.045F;

    // --- Client: visual-only idle sweep (display angle, not part of the yaw contract) ---
    private static final int IDLE_SWEEP_DELAY = 40;
    /**
     * The sweep starts after 40 still ticks and widens over 20 more: at idleTicks 50 the ramp is
     * 0.5, so the peak offset is 17 degrees.
     */
    private static final int IDLE_SWEEP_RAMP = 20;

    // --- Client: idle sweep, ramping from 0 to IDLE_SWEEP_AMPLITUDE ---
    private float sweep;
    private float sweepPrev;

    private int idleTicks;
    /**
     * Last synced yaw the client saw; a change of more than 0.01 degrees counts as turning.
     */
    private float lastSyncedYaw;

    /** A shot that resolves after a fixed delay. */
    private static final class PendingShot {
        /**
         * Mutable because tickPending counts it down in place.
         */
        private int delay;
        private final Vec3 at;
        private final float damage;
        private final SentryAmmo ammo;

        private PendingShot(final int delay, final Vec3 at, final float damage, final SentryAmmo ammo) {
            this.delay = delay;
            this.at = at;
            this.damage = damage;
            this.ammo = ammo;
        }
    }

    public SentryGunEntity(final EntityType<?> type, final Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * A null stats argument falls back to defaults. With an owner the turret starts facing the
     * owner's look direction, both in desiredYaw and in the synced key, so clients spawn already
     * turned; pitch starts level.
     */
    public static SentryGunEntity place(final ServerLevel level, final Vec3 at, @Nullable final ServerPlayer owner, final SentryStats stats) {
        final SentryGunEntity gun = new SentryGunEntity(ModContent.SENTRY_GUN.get(), level);
        gun.stats = stats == null ? SentryStats.defaults() : stats;
        gun.ownerId = owner == null ? null : owner.m_20148_();
        final float yaw = owner == null ? 0.0F : yawToward(owner.m_20154_());
        gun.desiredYaw = yaw;
        gun.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        gun.f_19804_.m_135381_(DATA_YAW, yaw);
        gun.f_19804_.m_135381_(DATA_PITCH, 0.0F);
        gun.f_19804_.m_135381_(DATA_AMMO, gun.stats.ammo().id());
        level.m_7967_(gun);
        return gun;
    }

    /**
     * Defaults for the synced keys; ammo reads as BULLET until place or load overwrites it.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        this.f_19804_.m_135372_(DATA_PITCH, 0.0F);
        this.f_19804_.m_135372_(DATA_SHOT_SEQ, 0);
        this.f_19804_.m_135372_(DATA_AMMO, SentryAmmo.BULLET.id());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients only animate, and all targeting, damage and state changes stay on the server.
        if (this.m_9236_().m_5776_()) {
            this.tickClient();
            return;
        }
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        this.life++;
        // Pending blasts resolve before the lifetime check, so a blast that comes due on the final
        // tick still lands.
        this.tickPending(level);
        if (this.life >= this.stats.lifetimeTicks()) {
            this.retire(level);
            return;
        }
        if (this.trackCooldown > 0) {
            this.trackCooldown--;
        }

        final LivingEntity target = this.findTarget(level);
        if (target == null) {
            // Target lost: relax the nod to level and re-acquire fast. The yaw is left
            // where it points.
            this.fireCooldown = Math.min(this.fireCooldown, 2);
            // Yaw stays where it points, and only pitch eases back to level.
            this.relaxPitch();
            return;
        }
        this.aimAt(target);
        if (!this.lockedOnce) {
            this.lockedOnce = true;
            this.playGunSound(ModContent.SENTRY_LOCK.get(), 0.9F, 1.0F);
        }
        // Decrementing and firing in the same tick makes an interval of 12 fire exactly every 12
        // ticks while a target is held.
        if (this.fireCooldown > 0) {
            this.fireCooldown--;
        }
        if (this.fireCooldown <= 0) {
            this.fire(level, target);
            this.fireCooldown = this.stats.fireIntervalTicks();
        }
    }

    private void tickClient() {
        this.clientYawPrev = this.clientYaw;
        final float targetYaw = this.f_19804_.m_135370_(DATA_YAW);
        // Wrapping takes the short way round: client 170, target -170 gives a delta of 20, a step
        // of 7 and a result of 177.
        final float delta = Mth.m_14177_(targetYaw - this.clientYaw);
        final float step = Mth.m_14036_(delta * YAW_LERP, -YAW_MAX_STEP, YAW_MAX_STEP);
        this.clientYaw = Mth.m_14177_(this.clientYaw + step);
        this.clientPitchPrev = this.clientPitch;
        // Pitch is not wrapped, only kept within plus or minus MAX_PITCH_DEG on both input and
        // result.
        final float targetPitch = Mth.m_14036_(this.f_19804_.m_135370_(DATA_PITCH), -MAX_PITCH_DEG, MAX_PITCH_DEG);
        final float pdelta = targetPitch - this.clientPitch;
        final float pstep = Mth.m_14036_(pdelta * PITCH_LERP, -PITCH_MAX_STEP, PITCH_MAX_STEP);
        this.clientPitch = Mth.m_14036_(this.clientPitch + pstep, -MAX_PITCH_DEG, MAX_PITCH_DEG);
        // --- Idle sweep bookkeeping: idleTicks counts up the longer the yaw sits still ---
        final float synced = this.f_19804_.m_135370_(DATA_YAW);
        // Uses its own lastSyncedYaw instead of clientYaw, so the easing lag does not hold back
        // the idle count.
        if (Math.abs(Mth.m_14177_(synced - this.lastSyncedYaw)) > 0.01F) {
            // The turret is tracking a target: no sweep while it turns.
            this.lastSyncedYaw = synced;
            this.idleTicks = 0;
        } else if (this.f_19804_.m_135370_(DATA_SHOT_SEQ) != this.lastShotSeq) {
            // Just fired: freeze the sweep too.
            this.idleTicks = 0;
        } else if (this.idleTicks < 100000) {
            this.idleTicks++;
        }
        this.sweepPrev = this.sweep;
        final float ramp = Mth.m_14036_((this.idleTicks - IDLE_SWEEP_DELAY) / (float) IDLE_SWEEP_RAMP, 0.0F, 1.0F);
        // The sine of the entity tick count times 0.045 repeats about every 140 ticks, and ramp
        // scales it in smoothly instead of jumping to full width.
        this.sweep = ramp <= 0.0F ? 0.0F : Mth.m_14031_(this.f_19797_ * IDLE_SWEEP_SPEED) * IDLE_SWEEP_AMPLITUDE * ramp;
        // Recoil kicks whenever the synced shot counter changes.
        final int seq = this.f_19804_.m_135370_(DATA_SHOT_SEQ);
        this.recoilPrev = this.recoil;
        if (seq != this.lastShotSeq) {
            this.lastShotSeq = seq;
            this.recoil = 1.0F;
        } else if (this.recoil > 0.0F) {
            this.recoil = Math.max(0.0F, this.recoil - RECOIL_DECAY);
        }
    }

    /** The nearest visible legal target in range, or null when nothing is worth shooting. */
    @Nullable
    private LivingEntity findTarget(final ServerLevel level) {
        // The box is grown by range, and the predicate then trims it to a sphere. Candidates are
        // sorted nearest first, and the first one with clear line of sight wins, so a nearer
        // target behind a wall is skipped.
        final double range = this.stats.rangeBlocks();
        final AABB area = this.m_20191_().m_82400_(range);
        final List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, area,
                e -> isValidTarget(e, level) && e.m_20182_().m_82554_(this.m_20182_()) <= range);
        if (candidates.isEmpty()) {
            return null;
        }
        candidates.sort(Comparator.comparingDouble(e -> e.m_20280_(this)));
        for (final LivingEntity candidate : candidates) {
            if (canSee(candidate, level)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * The same filter guards target search, direct-hit victim lookup and blast splash, so the
     * owner, drones and carriers are never hurt by any shot.
     */
    private boolean isValidTarget(final LivingEntity entity, final ServerLevel level) {
        if (entity.m_213877_() || !entity.m_6084_()) {
            return false;
        }
        if (entity instanceof SwarmDroneEntity || entity instanceof DroneCarrierEntity) {
            return false;
        }
        if (this.ownerId != null && this.ownerId.equals(entity.m_20148_())) {
            return false;
        }
        // Players for whom either of the two checked flags holds are skipped.
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return false;
        }
        if (CorruptionControllerEntity.isCorrupted(level, entity)) {
            return false;
        }
        // Targets steeper than 45 degrees are never picked, because the barrel could not reach
        // them.
        if (Math.abs(this.elevationTo(entity)) > MAX_PITCH_DEG) {
            return false;
        }
        return SwarmConfig.isAllowedTarget(entity);
    }

    /** True when no solid block sits between the muzzle and the target's chest. */
    private boolean canSee(final LivingEntity target, final ServerLevel level) {
        // The ray starts at the muzzle for the current aim, before aimAt turns toward this
        // candidate, so sight is tested from where the barrel points now.
        final Vec3 from = this.muzzleWorld(this.desiredYaw, this.desiredPitch);
        final Vec3 to = chestOf(target);
        final BlockHitResult hit = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /** Elevation of the target above the trunnion's height, in degrees — where the barrel must nod to. */
    private float elevationTo(final LivingEntity target) {
        // Elevation is measured from the pivot height. A chest 3 blocks above it and 3 blocks away
        // horizontally gives exactly 45 degrees, which still passes. The 0.0001 floor makes a
        // target straight above or below read as nearly 90 degrees.
        final Vec3 chest = chestOf(target);
        final double dx = chest.f_82479_ - this.m_20185_();
        final double dy = chest.f_82480_ - (this.m_20186_() + TRUNNION_Y);
        final double dz = chest.f_82481_ - this.m_20189_();
        final double horizontal = Math.max(0.0001D, Math.sqrt(dx * dx + dz * dz));
        return (float) Math.toDegrees(Math.atan2(dy, horizontal));
    }

    /** Ease the barrel back to level while nothing is being shot at. */
    private void relaxPitch() {
        // Starting at 20 degrees, the pitch goes to 14, then 9.8 and onward, and snaps to exactly
        // 0 once under 0.5. The synced key is only rewritten when the value changes.
        if (Math.abs(this.desiredPitch) < PITCH_EPSILON) {
            if (this.desiredPitch != 0.0F) {
                this.desiredPitch = 0.0F;
                this.f_19804_.m_135381_(DATA_PITCH, 0.0F);
            }
            return;
        }
        final float step = Mth.m_14036_(-this.desiredPitch * PITCH_LERP, -PITCH_MAX_STEP, PITCH_MAX_STEP);
        this.desiredPitch += step;
        this.f_19804_.m_135381_(DATA_PITCH, this.desiredPitch);
    }

    private void aimAt(final LivingEntity target) {
        // Yaw aims at the target's horizontal position, while pitch aims at its chest.
        final float yaw = yawToward(new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_()));
        final float delta = Mth.m_14177_(yaw - this.desiredYaw);
        boolean turned = false;
        if (Math.abs(delta) >= YAW_EPSILON) {
            this.desiredYaw = Mth.m_14177_(this.desiredYaw + delta);
            this.f_19804_.m_135381_(DATA_YAW, this.desiredYaw);
            turned = true;
        }
        // The barrel nods step by step toward the target's elevation.
        final float wantPitch = Mth.m_14036_(this.elevationTo(target), -MAX_PITCH_DEG, MAX_PITCH_DEG);
        final float pdelta = wantPitch - this.desiredPitch;
        if (Math.abs(pdelta) >= PITCH_EPSILON) {
            final float step = Mth.m_14036_(pdelta * PITCH_LERP, -PITCH_MAX_STEP, PITCH_MAX_STEP);
            this.desiredPitch = Mth.m_14036_(this.desiredPitch + step, -MAX_PITCH_DEG, MAX_PITCH_DEG);
            this.f_19804_.m_135381_(DATA_PITCH, this.desiredPitch);
            turned = true;
        }
        // The tracking sound needs an actual turn this tick, this turret's own cooldown to have
        // run out, and the shared budget to allow it.
        if (!turned) {
            // On-target: the barrel steadied, no tracking sound.
            return;
        }
        if (this.trackCooldown <= 0 && SoundBudget.canPlaySentryTrack(this.m_9236_().m_46467_())) {
            this.playGunSound(ModContent.SENTRY_TRACK.get(), 0.35F, 1.0F);
            this.trackCooldown = TRACK_SOUND_INTERVAL;
        }
    }

    /** One trigger pull: sound, particle tracer, hit resolution — per ammo type. */
    private void fire(final ServerLevel level, final LivingEntity target) {
        final SentryAmmo ammo = this.stats.ammo();
        // The muzzle and endpoint are taken from the aim after this tick's aimAt. Every ammo type
        // bumps the synced counter and sends a tracer before the switch.
        final Vec3 from = this.muzzleWorld(this.desiredYaw, this.desiredPitch);
        final Vec3 to = chestOf(target);
        this.shotSeq++;
        this.f_19804_.m_135381_(DATA_SHOT_SEQ, this.shotSeq);
        NetworkHandler.sendSentryTracer(this, from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_, ammo.id());
        switch (ammo) {
            case BULLET -> {
                this.playBulletFire();
                this.applyDirectHit(level, from, to, this.stats.damage(), false);
            }
            case EMP -> {
                this.playGunSound(ModContent.SENTRY_FIRE_EMP.get(), 0.95F, 1.0F);
                final float damage = this.stats.damage() * SentryAmmo.EMP.damageMultiplier();
                this.applyDirectHit(level, from, to, damage, true);
                // EMP also sends a blast visual at the aim point, sized 0.9.
                NetworkHandler.sendSentryBlast(this, to.f_82479_, to.f_82480_, to.f_82481_, 0.9F, ammo.id());
            }
            case BLASTER -> {
                this.playGunSound(ModContent.SENTRY_FIRE_BLASTER.get(), 0.95F, 1.0F);
                final float damage = this.stats.damage() * SentryAmmo.BLASTER.damageMultiplier();
                // The blast lands a few ticks after the shot.
                this.pending.add(new PendingShot(BLASTER_DELAY_TICKS, to, damage, ammo));
            }
            default -> {
            }
        }
    }

    private void playBulletFire() {
        // Picks one of three fire sounds at random, chosen by a value from 0 to 2.
        final SoundEvent event = switch (this.f_19796_.m_188503_(3)) {
            case 0 -> ModContent.SENTRY_FIRE_1.get();
            case 1 -> ModContent.SENTRY_FIRE_2.get();
            default -> ModContent.SENTRY_FIRE_3.get();
        };
        this.playGunSound(event, 0.9F, 1.0F);
    }

    /**
     * A block between muzzle and aim point stops the shot with only a metal impact sound.
     * Otherwise damage goes to the nearest valid entity within 0.9 of the aim point, which need
     * not be the chosen target. The owner can be null, either when there is none or when the
     * lookup fails.
     */
    private void applyDirectHit(final ServerLevel level, final Vec3 from, final Vec3 to,
            final float damage, final boolean emp) {
        final BlockHitResult hit = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) {
            this.playGunSound(ModContent.SENTRY_IMPACT_METAL.get(), 0.7F, 1.2F);
            return;
        }
        final LivingEntity victim = this.findVictimAt(level, to);
        if (victim == null) {
            return;
        }
        final boolean mechanical = isMechanical(victim);
        if (emp) {
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_,
                    EMP_SLOW_TICKS, EMP_SLOW_AMPLIFIER, false, true));
            victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_,
                    EMP_WEAK_TICKS, EMP_WEAK_AMPLIFIER, false, true));
        }
        // With EMP damage d, an iron golem takes 2.5 times d, while any other victim takes d but
        // still gets both effects.
        final float amount = emp && mechanical ? damage * EMP_MECHANICAL_MULT : damage;
        final Entity owner = this.ownerEntity(level);
        victim.m_6469_(level.m_269111_().m_269104_(this, owner), amount);
        this.playGunSound(mechanical ? ModContent.SENTRY_IMPACT_METAL.get()
                : ModContent.SENTRY_IMPACT_FLESH.get(), 0.8F, 1.0F);
    }

    /** The valid target whose position is closest to an impact point, if any. */
    @Nullable
    private LivingEntity findVictimAt(final ServerLevel level, final Vec3 at) {
        // A cube with a half-width of 0.9 around the aim point. Entities are ranked by squared
        // distance from their position to that point.
        final AABB area = new AABB(at.f_82479_ - 0.9D, at.f_82480_ - 0.9D, at.f_82481_ - 0.9D,
                at.f_82479_ + 0.9D, at.f_82480_ + 0.9D, at.f_82481_ + 0.9D);
        final List<LivingEntity> found = level.m_6443_(LivingEntity.class, area,
                e -> isValidTarget(e, level));
        if (found.isEmpty()) {
            return null;
        }
        found.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(at)));
        return found.get(0);
    }

    /**
     * Due shots are gathered first and resolved after the loop, so the iterator has finished
     * before any damage or packets go out.
     */
    private void tickPending(final ServerLevel level) {
        if (this.pending.isEmpty()) {
            return;
        }
        List<PendingShot> due = null;
        final Iterator<PendingShot> it = this.pending.iterator();
        while (it.hasNext()) {
            final PendingShot shot = it.next();
            if (--shot.delay <= 0) {
                it.remove();
                if (due == null) {
                    due = new ArrayList<>(2);
                }
                due.add(shot);
            }
        }
        if (due == null) {
            return;
        }
        for (final PendingShot shot : due) {
            this.resolveBlasterBlast(level, shot);
        }
    }

    private void resolveBlasterBlast(final ServerLevel level, final PendingShot shot) {
        final Vec3 at = shot.at;
        NetworkHandler.sendSentryBlast(this, at.f_82479_, at.f_82480_, at.f_82481_, (float) BLASTER_RADIUS, shot.ammo.id());
        final AABB area = new AABB(at.f_82479_ - BLASTER_RADIUS, at.f_82480_ - BLASTER_RADIUS, at.f_82481_ - BLASTER_RADIUS,
                at.f_82479_ + BLASTER_RADIUS, at.f_82480_ + BLASTER_RADIUS, at.f_82481_ + BLASTER_RADIUS);
        final Entity owner = this.ownerEntity(level);
        boolean hitAny = false;
        for (final LivingEntity victim : level.m_6443_(LivingEntity.class, area, e -> isValidTarget(e, level))) {
            // Distance is measured from the victim's mid-height. At 0.75 blocks the falloff is 1 -
            // 0.5 × 0.5 = 0.75 of the damage, and at 1.5 it is 0.5. Box corners beyond the radius
            // are skipped.
            final double dist = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D)
                    .m_82554_(at);
            if (dist > BLASTER_RADIUS) {
                continue;
            }
            final float falloff = (float) (1.0D - 0.5D * (dist / BLASTER_RADIUS));
            victim.m_6469_(level.m_269111_().m_269104_(this, owner), shot.damage * falloff);
            hitAny = true;
        }
        // The flesh sound plays if anyone was damaged, and the metal sound if the blast hit
        // nothing.
        this.playGunSound(hitAny ? ModContent.SENTRY_IMPACT_FLESH.get() : ModContent.SENTRY_IMPACT_METAL.get(),
                0.8F, 0.95F);
    }

    /** Lifetime over: the turret shuts itself off and leaves no relic behind. */
    private void retire(final ServerLevel level) {
        // Plays a sound and sends a small blast visual one block up before removing the entity.
        this.playGunSound(ModContent.SENTRY_RETIRE.get(), 0.9F, 1.0F);
        NetworkHandler.sendSentryBlast(this, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
                0.8F, this.stats.ammo().id());
        this.m_146870_();
    }

    /**
     * Barrel tip in world space: the muzzle offset is pitched about the trunnion at
     * {@link #TRUNNION_Y}, then yawed about the entity's vertical axis.
     */
    public Vec3 muzzleWorld(final float yawDeg, final float pitchDeg) {
        // With these constants, pitchedX is 1.249·cos(p) and pitchedY is 1.445 + 1.249·sin(p). The
        // yaw rotation matches yawToward: at yaw 0 the muzzle is offset by (1.249, 1.445, -0.017),
        // and at yaw 90 it sits at (-0.017, 1.445, -1.249), facing -Z.
        final double pitchRad = Math.toRadians(pitchDeg);
        final double cp = Math.cos(pitchRad);
        final double sp = Math.sin(pitchRad);
        final double relY = MUZZLE_LOCAL_Y - TRUNNION_Y;
        final double pitchedX = MUZZLE_LOCAL_X * cp - relY * sp;
        final double pitchedY = MUZZLE_LOCAL_X * sp + relY * cp + TRUNNION_Y;
        final double yawRad = Math.toRadians(yawDeg);
        final double cy = Math.cos(yawRad);
        final double sy = Math.sin(yawRad);
        final double wx = pitchedX * cy + MUZZLE_LOCAL_Z * sy;
        final double wz = -pitchedX * sy + MUZZLE_LOCAL_Z * cy;
        return new Vec3(this.m_20185_() + wx, this.m_20186_() + pitchedY, this.m_20189_() + wz);
    }

    /** Yaw (degrees) that rotates a horizontal direction to face it in this mod's convention. */
    public static float yawToward(final Vec3 direction) {
        // Angle of atan2(-z, x): (1,0,0) gives 0, (0,0,-1) gives 90 and (0,0,1) gives -90. The Y
        // component is ignored.
        return (float) Math.toDegrees(Math.atan2(-direction.f_82481_, direction.f_82479_));
    }

    private static Vec3 chestOf(final LivingEntity target) {
        // A 1.8-tall target is aimed at 1.08 above its position.
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * CHEST_RATIO, 0.0D);
    }

    private static boolean isMechanical(final LivingEntity entity) {
        return entity instanceof IronGolem
                || entity instanceof Shulker
                || entity instanceof Blaze
                || entity instanceof Ravager;
    }

    @Nullable
    private Entity ownerEntity(final ServerLevel level) {
        // Looked up on each use rather than cached. The result is null when there is no owner, no
        // server, or no match for the id.
        if (this.ownerId == null) {
            return null;
        }
        final MinecraftServer server = level.m_7654_();
        return server == null ? null : server.m_6846_().m_11259_(this.ownerId);
    }

    /** Plays a sound at the turret; null events are skipped. */
    private void playGunSound(final SoundEvent event, final float volume, final float pitch) {
        if (event == null) {
            return;
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                event, SoundSource.PLAYERS, volume, pitch);
    }

    // --- Client-side render accessors ---

    public float clientYaw(final float partialTicks) {
        // The wrapped delta keeps interpolation across the plus or minus 180 seam from spinning
        // the long way round.
        final float delta = Mth.m_14177_(this.clientYaw - this.clientYawPrev);
        return Mth.m_14177_(this.clientYawPrev + delta * Mth.m_14036_(partialTicks, 0.0F, 1.0F));
    }

    public float clientPitch(final float partialTicks) {
        // Partial ticks are clamped to the range 0 to 1, so overshooting frame times never
        // extrapolate past the current value.
        final float p = Mth.m_14036_(partialTicks, 0.0F, 1.0F);
        return Mth.m_14036_(Mth.m_14179_(p, this.clientPitchPrev, this.clientPitch),
                -MAX_PITCH_DEG, MAX_PITCH_DEG);
    }

    public float idleSweep(final float partialTicks) {
        return Mth.m_14179_(Mth.m_14036_(partialTicks, 0.0F, 1.0F), this.sweepPrev, this.sweep);
    }

    public float recoil(final float partialTicks) {
        return Mth.m_14179_(Mth.m_14036_(partialTicks, 0.0F, 1.0F), this.recoilPrev, this.recoil);
    }

    /** Tint of the loaded ammo, read from the synced ammo id. */
    public int muzzleTint() {
        return SentryAmmo.byId(this.f_19804_.m_135370_(DATA_AMMO)).tint();
    }

    @Override
    protected void m_7378_(final CompoundTag tag) {
        // Keys missing from the tag fall back to 600 lifetime, 3.0 damage, 10 range and 12
        // interval. Stored pitch is clamped, and aim and ammo are pushed into the synced keys so
        // clients match the reloaded state.
        this.life = tag.m_128451_("Life");
        this.fireCooldown = tag.m_128451_("Cooldown");
        this.desiredYaw = tag.m_128457_("Yaw");
        this.desiredPitch = Mth.m_14036_(tag.m_128457_("Pitch"), -MAX_PITCH_DEG, MAX_PITCH_DEG);
        this.lockedOnce = tag.m_128471_("Locked");
        if (tag.m_128403_("Owner")) {
            this.ownerId = tag.m_128342_("Owner");
        }
        final SentryAmmo ammo = SentryAmmo.byId(tag.m_128451_("Ammo"));
        this.stats = new SentryStats(
                tag.m_128441_("Lifetime") ? tag.m_128451_("Lifetime") : 600,
                tag.m_128441_("Damage") ? tag.m_128457_("Damage") : 3.0F,
                tag.m_128441_("Range") ? tag.m_128459_("Range") : 10.0D,
                tag.m_128441_("Interval") ? tag.m_128451_("Interval") : 12,
                ammo);
        this.f_19804_.m_135381_(DATA_YAW, this.desiredYaw);
        this.f_19804_.m_135381_(DATA_PITCH, this.desiredPitch);
        this.f_19804_.m_135381_(DATA_AMMO, ammo.id());
    }

    @Override
    protected void m_7380_(final CompoundTag tag) {
        // Writes the same keys that load reads, including every stat, so a reloaded turret keeps
        // its lifetime, damage, range and interval.
        tag.m_128405_("Life", this.life);
        tag.m_128405_("Cooldown", this.fireCooldown);
        tag.m_128350_("Yaw", this.desiredYaw);
        tag.m_128350_("Pitch", this.desiredPitch);
        tag.m_128379_("Locked", this.lockedOnce);
        if (this.ownerId != null) {
            tag.m_128362_("Owner", this.ownerId);
        }
        tag.m_128405_("Lifetime", this.stats.lifetimeTicks());
        tag.m_128350_("Damage", this.stats.damage());
        tag.m_128347_("Range", this.stats.rangeBlocks());
        tag.m_128405_("Interval", this.stats.fireIntervalTicks());
        tag.m_128405_("Ammo", this.stats.ammo().id());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(final double distance) {
        return distance < 4096.0D;
    }
}
