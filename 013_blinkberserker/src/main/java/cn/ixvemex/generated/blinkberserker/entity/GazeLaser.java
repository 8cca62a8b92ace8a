package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Invisible laser head fired from a gaze phantom.
 *
 * <p>It flies from its origin toward the target's chest. On landing (or on
 * hitting terrain) it lingers for {@link #LINGER_TICKS}, keeps following the
 * target, and every {@link #HIT_INTERVAL} ticks damages living entities along
 * the segment from the origin to its current position for
 * {@link #DAMAGE_RATIO} of their max health (at least {@link #DAMAGE_FLOOR}),
 * then disappears.</p>
 */
public class GazeLaser extends Entity {

    /** Blocks per tick while flying toward the lock point. */
    public static final double FLY_SPEED = 2.4;
    /** Max blocks per tick while following the target after landing. */
    public static final double FOLLOW_SPEED = 1.6;
    /** Ticks the laser stays after landing. */
    public static final int LINGER_TICKS = 20;
    /** Ticks between damage sweeps while lingering. */
    public static final int HIT_INTERVAL = 4;
    /** Damage as a fraction of the target's max health. */
    public static final float DAMAGE_RATIO = 0.20f;
    /**
     * This is the least damage per sweep, used when DAMAGE_RATIO of max health comes out lower.
     */
    public static final float DAMAGE_FLOOR = 2.0f;
    /** Beam radius for hit tests, widened by half the target's width. */
    public static final double HIT_RADIUS = 1.05;

    /** Flight ticks before a laser that never lands is discarded. */
    private static final int MAX_FLIGHT = 60;

    /** Color pose, wrapped into the palette range when fired. */
    private static final EntityDataAccessor<Integer> DATA_COLOR      = SynchedEntityData.m_135353_(
            GazeLaser.class, EntityDataSerializers.f_135028_);
    /**
     * This holds the owner's entity id, or -1 when there is no owner; sweepDamage uses it to skip
     * the owner.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER      = SynchedEntityData.m_135353_(
            GazeLaser.class, EntityDataSerializers.f_135028_);
    /** Beam origin, synced so the client can draw from it. */
    private static final EntityDataAccessor<Float>   DATA_OX         = SynchedEntityData.m_135353_(
            GazeLaser.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_OY         = SynchedEntityData.m_135353_(
            GazeLaser.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float>   DATA_OZ         = SynchedEntityData.m_135353_(
            GazeLaser.class, EntityDataSerializers.f_135029_);

    /**
     * This is the id of the entity being tracked; -1 means no target.
     */
    private int targetId = -1;
    /** Where the beam starts; one end of the damage segment. */
    private Vec3 origin = Vec3.f_82478_;
    /** Point the flight homes toward; follows the target's chest. */
    private Vec3 lock = Vec3.f_82478_;
    /**
     * Once this is true it never goes back to false; after landing only tickLinger runs.
     */
    private boolean landed;
    /**
     * This counts flight ticks, which MAX_FLIGHT limits.
     */
    private int flightAge;
    /** Ticks spent landed; the linger clock. */
    private int lockAge;

    public GazeLaser(EntityType<? extends GazeLaser> type, Level level) {
        super(type, level);
        // Gravity is turned off; all movement comes from explicit position changes.
        m_20242_(true);
    }

    /**
     * Spawns a laser at {@code from} moving along {@code dir}, homing on
     * {@code lockPoint} (or on the target with {@code targetId}, if alive).
     * Returns null if the entity could not be created.
     */
    public static GazeLaser fire(ServerLevel level, Entity owner, Vec3 from, Vec3 dir, Vec3 lockPoint,
                                 int colorPose, int targetId) {
        // Creation can fail, which is why callers have to handle a null return.
        GazeLaser laser = GeneratedMod.GAZE_LASER.get().m_20615_(level);
        if (laser == null) {
            return null;
        }
        // A zero-length direction would divide by zero when normalised, so +Z is used in its
        // place.
        Vec3 n = dir.m_82556_() < 1.0e-8 ? new Vec3(0.0, 0.0, 1.0) : dir.m_82541_();
        laser.origin = from;
        laser.lock = lockPoint;
        laser.targetId = targetId;
        laser.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        laser.m_20256_(n.m_82490_(FLY_SPEED));
        // This yaw and pitch come from the direction vector with atan2; a horizontal direction
        // gives a pitch of 0.
        laser.m_146922_((float) Math.toDegrees(-Math.atan2(n.f_82481_, n.f_82479_)));
        laser.m_146926_((float) Math.toDegrees(-Math.atan2(n.f_82480_,
                Math.sqrt(n.f_82479_ * n.f_82479_ + n.f_82481_ * n.f_82481_))));
        // floorMod keeps the value in 0..6 even when colorPose is negative, for example -1 becomes
        // 6.
        laser.f_19804_.m_135381_(DATA_COLOR, Math.floorMod(colorPose, 7));
        laser.f_19804_.m_135381_(DATA_OWNER, owner == null ? -1 : owner.m_19879_());
        // The origin is sent to the client as floats because the client never receives the private
        // origin field.
        laser.f_19804_.m_135381_(DATA_OX, (float) from.f_82479_);
        laser.f_19804_.m_135381_(DATA_OY, (float) from.f_82480_);
        laser.f_19804_.m_135381_(DATA_OZ, (float) from.f_82481_);
        level.m_7967_(laser);
        return laser;
    }

    /** The color pose, already wrapped into the palette range by {@link #fire}. */
    public int colorPose() {
        return f_19804_.m_135370_(DATA_COLOR);
    }

    /** Id of the entity that fired the laser, or -1 if none. */
    public int ownerId() {
        return f_19804_.m_135370_(DATA_OWNER);
    }

    /** The synced point the beam starts from. */
    public Vec3 beamOrigin() {
        return new Vec3(f_19804_.m_135370_(DATA_OX), f_19804_.m_135370_(DATA_OY),
                f_19804_.m_135370_(DATA_OZ));
    }

    /**
     * The defaults match fire's fallbacks: owner -1 and origin zero until fire overwrites them.
     */
    @Override
    protected void m_8097_() {
        f_19804_.m_135372_(DATA_COLOR, 0);
        f_19804_.m_135372_(DATA_OWNER, -1);
        f_19804_.m_135372_(DATA_OX, 0.0f);
        f_19804_.m_135372_(DATA_OY, 0.0f);
        f_19804_.m_135372_(DATA_OZ, 0.0f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.m_6075_();

        // The client only moves the entity for display; all landing, following and damage run on
        // the server.
        if (this.m_9236_().f_46443_) {
            // Client side: move by the synced velocity and leave a trail.
            Vec3 vel = this.m_20184_();
            this.m_6034_(this.m_20185_() + vel.f_82479_, this.m_20186_() + vel.f_82480_,
                    this.m_20189_() + vel.f_82481_);
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123789_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
            }
            return;
        }

        if (!this.landed) {
            this.tickFlight();
        } else {
            this.tickLinger();
        }
    }

    private void tickFlight() {
        // This ends a laser that never gets within 0.55 of its lock point, for example one
        // circling a fast target.
        if (++this.flightAge > MAX_FLIGHT) {
            this.m_146870_();
            return;
        }
        // Track the live target's chest.
        LivingEntity tgt = this.currentTarget();
        if (tgt != null) {
            this.lock = tgt.m_20182_().m_82520_(0.0, tgt.m_20206_() * 0.55, 0.0);
        }
        Vec3 cur = this.m_20182_();
        Vec3 d = this.lock.m_82546_(cur);
        double len = d.m_82553_();
        // The flight counts as landed within 0.55 blocks, which is less than the 2.4 step, so the
        // final step lands exactly on the lock point and does not overshoot it.
        if (len <= 0.55) {
            this.landAt(this.lock);
            return;
        }
        Vec3 n = d.m_82490_(1.0 / len);
        // The step is capped at the remaining distance so a short approach stops on the lock
        // point.
        double step = Math.min(FLY_SPEED, len);
        Vec3 next = cur.m_82549_(n.m_82490_(step));
        // Check the whole step for collisions so the laser cannot pass through terrain.
        AABB box = this.m_20191_().m_82383_(next.m_82546_(cur));
        if (this.m_9236_().m_45756_(this, box)) {
            this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
            this.m_20256_(n.m_82490_(FLY_SPEED));
        } else {
            // Blocked: land where we are.
            this.landAt(cur);
        }
    }

    private void tickLinger() {
        if (++this.lockAge > LINGER_TICKS) {
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_175830_,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        6, 0.2, 0.2, 0.2, 0.1);
            }
            this.m_146870_();
            return;
        }
        LivingEntity tgt = this.currentTarget();
        if (tgt != null) {
            // Follow the target's chest, stopping at anything solid in the way.
            Vec3 want = tgt.m_20182_().m_82520_(0.0, tgt.m_20206_() * 0.55, 0.0);
            Vec3 d = want.m_82546_(this.m_20182_());
            double len = d.m_82553_();
            // Inside 0.4 blocks the laser holds still, which stops jitter around the target's
            // chest.
            if (len > 0.4) {
                Vec3 n = d.m_82490_(1.0 / len);
                double step = Math.min(FOLLOW_SPEED, len);
                Vec3 next = this.m_20182_().m_82549_(n.m_82490_(step));
                AABB box = this.m_20191_().m_82383_(next.m_82546_(this.m_20182_()));
                if (this.m_9236_().m_45756_(this, box)) {
                    this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
                    // The velocity is set to the actual step so the client moves by the same
                    // distance.
                    this.m_20256_(n.m_82490_(step));
                } else {
                    this.m_20256_(Vec3.f_82478_);
                }
            }
            // The lock point follows the head so it matches where the beam currently ends.
            this.lock = this.m_20182_();
        } else {
            this.m_20256_(Vec3.f_82478_);
        }

        // lockAge is already 1 on the first linger tick, so sweeps run on linger ticks 1, 5, 9, 13
        // and 17, which makes five sweeps over the LINGER_TICKS window.
        if ((this.lockAge - 1) % HIT_INTERVAL == 0) {
            this.sweepDamage();
        }
        if (this.f_19797_ % 2 == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123789_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    2, 0.1, 0.1, 0.1, 0.01);
        }
    }

    private void landAt(Vec3 at) {
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.lock = at;
        this.landed = true;
        this.lockAge = 0;
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_175830_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 10, 0.3, 0.4, 0.3, 0.15);
        }
        this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11736_, SoundSource.PLAYERS, 0.55f, 1.75f);
    }

    private LivingEntity currentTarget() {
        // A negative id means there is no target to track, so the laser flies straight to the
        // fixed lock point.
        if (this.targetId < 0) {
            return null;
        }
        // The target is looked up by id every tick, so a dead or removed entity drops out right
        // away and the laser stops tracking.
        Entity seen = this.m_9236_().m_6815_(this.targetId);
        return seen instanceof LivingEntity living && living.m_6084_() && !living.m_213877_()
                ? living : null;
    }

    /**
     * Damages living entities along the segment from the origin to the laser's
     * current position. If nothing was hit, draws the beam with dust instead.
     */
    private void sweepDamage() {
        Vec3 head = this.m_20182_();
        AABB box = new AABB(this.origin.f_82479_, this.origin.f_82480_, this.origin.f_82481_,
                head.f_82479_, head.f_82480_, head.f_82481_).m_82400_(1.65);
        // The owner, phantoms, shells and spectators are never hit.
        Entity owner = this.m_9236_().m_6815_(this.ownerId());
        boolean anyHit = false;
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != owner && e.m_6084_() && !e.m_213877_()
                        && !(e instanceof GazePhantom)
                        && !(e instanceof PhantomShell)
                        && !e.m_5833_())) {
            // Hit test against a cylinder around the beam: HIT_RADIUS plus half the target's width.
            Vec3 chest = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.55, 0.0);
            // The chest point must lie within HIT_RADIUS plus half the width of the beam segment;
            // for a player 0.6 wide that is 1.35 blocks.
            if (distanceToSegment(chest, this.origin, head) > HIT_RADIUS + living.m_20205_() * 0.5) {
                continue;
            }
            // Creative-mode players are skipped before any damage or ward absorption happens.
            if (living instanceof Player target && target.m_7500_()) {
                continue;
            }
            // For example, 20 max health × 0.20 gives 4.0 damage, while 8 max health gives 1.6,
            // which is raised to the 2.0 floor.
            float dmg = Math.max(DAMAGE_FLOOR, living.m_21233_() * DAMAGE_RATIO);
            // If the ward absorbs the damage, this entity gets no hit, no particles, and is not
            // counted toward anyHit.
            if (EnergyWardEvents.absorb(living, dmg)) {
                continue;
            }
            // When the owner is a player the hit counts as a player attack; otherwise the laser is
            // the direct source and the owner is the indirect one.
            DamageSource source = owner instanceof Player player
                    ? player.m_269291_().m_269075_(player)
                    : this.m_269291_().m_269104_(this, owner);
            // Resetting the invulnerability timer lets every sweep land, even when another hit
            // came within the last few ticks.
            living.f_19802_ = 0;
            living.m_6469_(source, dmg);
            anyHit = true;
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123797_,
                        living.m_20185_(), chest.f_82480_, living.m_20189_(), 10,
                        0.3, 0.5, 0.3, 0.2);
            }
        }
        if (anyHit) {
            this.m_9236_().m_6263_(null, head.f_82479_, head.f_82480_, head.f_82481_,
                    SoundEvents.f_12316_, SoundSource.PLAYERS, 0.85f, 1.65f);
        }
        // Dust is drawn only on sweeps that hit nothing, at six evenly spaced points from the
        // origin to the head, where k = 0, 0.2, …, 1.
        if (this.m_9236_() instanceof ServerLevel serverLevel && !anyHit) {
            float[] rgb = LightWaveColors.rgb(this.colorPose());
            DustParticleOptions kind = new DustParticleOptions(
                    new Vector3f(rgb[0], rgb[1], rgb[2]), 1.4f);
            for (int i = 0; i <= 5; i++) {
                double k = i / 5.0;
                serverLevel.m_8767_(kind,
                        Mth.m_14139_(k, this.origin.f_82479_, head.f_82479_),
                        Mth.m_14139_(k, this.origin.f_82480_, head.f_82480_),
                        Mth.m_14139_(k, this.origin.f_82481_, head.f_82481_),
                        1, 0.08, 0.08, 0.08, 0.0);
            }
        }
    }

    /** Distance from {@code p} to the finite segment {@code a→b}; falls back to
     *  the distance to {@code a} when the segment is nearly a point. */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double len2 = ab.m_82556_();
        // A near-zero length would make the division below blow up, so the distance to a is used.
        if (len2 < 1.0e-6) {
            return p.m_82554_(a);
        }
        // t is clamped so the closest point stays between a and b and never lies on the line
        // beyond them.
        double t = Math.max(0.0, Math.min(1.0, p.m_82546_(a).m_82526_(ab) / len2));
        return p.m_82554_(a.m_82520_(ab.f_82479_ * t, ab.f_82480_ * t, ab.f_82481_ * t));
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Nothing is saved, so a reloaded laser comes back with a -1 target, a zero origin, and the
     * flight state reset.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
    }

    @Override
    public void m_7378_(CompoundTag tag) {
    }
}
