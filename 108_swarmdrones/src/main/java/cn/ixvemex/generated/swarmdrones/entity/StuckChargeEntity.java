/*
 * Attaches a burning charge to one host entity and runs it on the server. `stick` creates it with
 * a fixed offset from the host's box center. Each `m_8119_` call then moves it to that point,
 * advances `life`, calls `pulse` every `PULSE_TICKS`, emits particles and sound, and calls
 * `fizzle` once `life` reaches `totalTicks` or the host has been missing for more than 10 updates.
 * The `Mode` lives in synced entity data as an ordinal, and `mode()` reads it back for every
 * branch in pulse, particles, sound, damage source and fizzle. Only `WHITE_PHOSPHORUS` ends with
 * the area blast in `detonate`, and `fizzle` removes the charge in every mode.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.content.ModContent;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * A thermite, napalm or white phosphorus charge stuck to a living host. It
 * rides the host and burns it on a beat until it is spent or the host is gone.
 */
public class StuckChargeEntity extends Entity {

    /**
     * Stored as `ordinal()` in `DATA_MODE` and in the save tag, so reordering or inserting
     * constants changes what existing charges turn into.
     */
    public enum Mode { THERMITE, NAPALM, WHITE_PHOSPHORUS }

    /**
     * Holds the `Mode` ordinal in `SynchedEntityData`, so the mode is carried with the entity's
     * synced data rather than kept as a plain field.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(StuckChargeEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Pulse interval in updates. It is also the factor `stick` multiplies seconds by, and the
     * floor for `totalTicks`.
     */
    private static final int PULSE_TICKS = 20;

    /**
     * Runtime entity number, used by `host()` only when `targetUuid` is null or the level is not a
     * `ServerLevel`.
     */
    private int targetId = -1;
    @Nullable
    private UUID targetUuid;
    @Nullable
    private UUID ownerId;
    /**
     * Fixed offset from the host's box center, set only by `stick` or on load. It is re-added
     * every update, so the charge moves with the host.
     */
    private Vec3 offset = Vec3.f_82478_;
    /**
     * The default of 240 gives 12 pulses; `stick` and `m_7378_` both overwrite it.
     */
    private int totalTicks = 240;
    /**
     * Advances only on updates where a live host was found.
     */
    private int life;
    private float damagePerPulse;
    /**
     * Consecutive updates without a host; reset whenever the host is found again.
     */
    private int orphanTicks;

    public StuckChargeEntity(EntityType<?> type, Level level) {
        super((EntityType<? extends StuckChargeEntity>) type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // The default 0 is `THERMITE`'s ordinal.
        this.f_19804_.m_135372_(DATA_MODE, 0);
    }

    /**
     * Latch a charge onto {@code target} and register it in the level.
     */
    public static StuckChargeEntity stick(ServerLevel level, LivingEntity target, @Nullable Vec3 from,
                                          @Nullable UUID ownerId, Mode mode, int seconds, float damagePerPulse) {
        StuckChargeEntity charge = new StuckChargeEntity(ModContent.STUCK_CHARGE.get(), level);
        charge.targetId = target.m_19879_();
        charge.targetUuid = target.m_20148_();
        charge.ownerId = ownerId;
        charge.f_19804_.m_135381_(DATA_MODE, mode.ordinal());
        // Five seconds gives 100 updates, with pulses at `life` 20, 40, 60, 80 and 100. Zero or
        // negative seconds gives 20, a single pulse.
        charge.totalTicks = Math.max(PULSE_TICKS, seconds * PULSE_TICKS);
        // Negative damage is clamped to 0, so `pulse` skips the hurt call and only sets fire.
        charge.damagePerPulse = Math.max(0.0F, damagePerPulse);
        charge.offset = computeOffset(target, from);
        // The position is set before `m_7967_` so the charge first appears at the host offset
        // rather than at the origin.
        Vec3 at = target.m_20191_().m_82399_().m_82549_(charge.offset);
        charge.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        level.m_7967_(charge);
        return charge;
    }

    /** A point on the host's side, facing the shot. */
    private static Vec3 computeOffset(LivingEntity target, @Nullable Vec3 from) {
        Vec3 center = target.m_20191_().m_82399_();
        // Flattens the direction to horizontal (y = 0), pointing from the host's center toward
        // `from`.
        Vec3 dir = from != null
                ? new Vec3(from.f_82479_ - center.f_82479_, 0.0D, from.f_82481_ - center.f_82481_)
                : Vec3.f_82478_;
        // When `from` is null or almost straight above or below the center, the near-zero vector
        // is replaced by a random horizontal direction drawn from the target's `m_217043_` source.
        if (dir.m_82556_() < 1.0E-4D) {
            double a = target.m_217043_().m_188500_() * Math.PI * 2.0D;
            dir = new Vec3(Math.cos(a), 0.0D, Math.sin(a));
        }
        dir = dir.m_82541_();
        // The radius is 0.42 × `m_20205_` with a 0.18 floor: 0.6 gives 0.252, while 0.3 gives
        // 0.126, which is raised to 0.18. The height is 0.08 × `m_20206_`, so 1.8 gives 0.144.
        double r = Math.max(0.18D, target.m_20205_() * 0.42D);
        return new Vec3(dir.f_82479_ * r, target.m_20206_() * 0.08D, dir.f_82481_ * r);
    }

    public Mode mode() {
        int idx = this.f_19804_.m_135370_(DATA_MODE);
        Mode[] all = Mode.values();
        // An out-of-range index, such as 5 read from a tag, falls back to `THERMITE` instead of
        // throwing.
        return idx >= 0 && idx < all.length ? all[idx] : Mode.THERMITE;
    }

    /** The living entity this charge rides, or null if it is gone or dead. */
    @Nullable
    private LivingEntity host() {
        // On a server level the UUID lookup wins, which keeps working after a reload sets
        // `targetId` to -1. Otherwise `targetId` is used, and with neither available the result is
        // null.
        Entity e = targetUuid != null && m_9236_() instanceof ServerLevel serverLevel
                ? serverLevel.m_8791_(targetUuid)
                : targetId >= 0 ? m_9236_().m_6815_(targetId) : null;
        return e instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        if (!(m_9236_() instanceof ServerLevel level)) return;

        LivingEntity host = host();
        if (host == null) {
            // The host is gone; fizzle after a short grace period.
            if (++orphanTicks > 10) fizzle(level);
            return;
        }
        // The reset means the grace period must run unbroken: the orphan `fizzle` happens only on
        // the 11th consecutive update without a host.
        orphanTicks = 0;

        // Re-anchored every update from the host's current box center, so the charge follows both
        // movement and box changes.
        Vec3 at = host.m_20191_().m_82399_().m_82549_(offset);
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);

        life++;
        // The pulse check comes before the `totalTicks` check, so a pulse landing exactly on
        // `totalTicks` still fires before `fizzle`.
        if (life % PULSE_TICKS == 0) {
            pulse(level, host);
        }
        if (life % 2 == 0) {
            emitParticles(level, at);
        }
        // Thermite crackles every pulse, the others every second pulse.
        int soundEvery = mode() == Mode.THERMITE ? PULSE_TICKS : PULSE_TICKS * 2;
        if (life % soundEvery == 0) {
            playCrackle(level, at);
        }
        // Because `life` only grows while a host is present, the burn clock pauses during a host
        // gap, although the orphan counter may end the charge first.
        if (life >= totalTicks) fizzle(level);
    }

    /** One second of the host's burn. */
    private void pulse(ServerLevel level, LivingEntity host) {
        // A zero `damagePerPulse` skips the damage, but the fire below is still applied.
        if (damagePerPulse > 0.0F) {
            host.m_6469_(source(), damagePerPulse);
        }
        if (mode() == Mode.THERMITE) {
            // thermite sets only a short burn
            if (!host.m_5825_()) host.m_20254_(2);
        } else {
            // Non-thermite modes reapply 6 unconditionally, even when `m_5825_` is true.
            host.m_20254_(6);
        }
        // Last pulse flares harder so spent charges visibly finish.
        if (life + PULSE_TICKS >= totalTicks) {
            // Pulses fall on multiples of 20, so with `totalTicks` 100 this condition holds at
            // `life` 80 and at 100, and the flare shows on the final two pulses.
            level.m_8767_(mode() == Mode.THERMITE ? ParticleTypes.f_123756_ : ParticleTypes.f_123744_,
                    host.m_20185_(), host.m_20186_() + host.m_20206_() * 0.6, host.m_20189_(),
                    8, 0.18, 0.25, 0.18, 0.06);
        }
    }

    /**
     * Called only on even `life` values. Since 6 and 10 are even, the extra particles still appear
     * every 6 and every 10 updates.
     */
    private void emitParticles(ServerLevel level, Vec3 at) {
        if (mode() == Mode.THERMITE) {
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_, 2,
                    0.06, 0.08, 0.06, 0.06);
            level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_, at.f_82481_, 1,
                    0.03, 0.05, 0.03, 0.0);
            if (life % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.1, at.f_82481_, 1,
                        0.05, 0.12, 0.05, 0.01);
            }
            if (life % 10 == 0) {
                level.m_8767_(ParticleTypes.f_175834_, at.f_82479_, at.f_82480_, at.f_82481_, 1,
                        0.02, 0.04, 0.02, 0.0);
            }
        } else {
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.05, at.f_82481_, 2,
                    0.06, 0.12, 0.06, 0.01);
            if (life % 6 == 0) {
                level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.15, at.f_82481_, 1,
                        0.05, 0.10, 0.05, 0.0);
            }
        }
    }

    private void playCrackle(ServerLevel level, Vec3 at) {
        // The random term is scaled by 0.12F above 0.95F for thermite and by 0.1F above 0.8F
        // otherwise. Thermite plays the mod's own `THERMITE_CRACKLE` sound.
        float pitch = mode() == Mode.THERMITE
                ? 0.95F + this.f_19796_.m_188501_() * 0.12F
                : 0.8F + this.f_19796_.m_188501_() * 0.1F;
        if (mode() == Mode.THERMITE) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    ModContent.THERMITE_CRACKLE.get(), SoundSource.PLAYERS, 0.85F, pitch);
        } else {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    SoundEvents.f_11936_, SoundSource.PLAYERS, 0.9F, pitch);
        }
    }

    /**
     * `owner` stays null when `ownerId` is null, the level is not a `ServerLevel`, or the lookup
     * finds nothing. Thermite uses the same `m_269104_` source as `SplitSeekerEntity`; other modes
     * build a `DamageSource` from the `m_269549_().m_269150_()` holder.
     */
    private DamageSource source() {
        Entity owner = null;
        if (ownerId != null && m_9236_() instanceof ServerLevel serverLevel) {
            owner = serverLevel.m_8791_(ownerId);
        }
        return mode() != Mode.THERMITE
                ? new DamageSource(m_9236_().m_269111_().m_269549_().m_269150_(), this, owner)
                : m_9236_().m_269111_().m_269104_(this, owner);
    }

    /**
     * Reached only through `fizzle` for `WHITE_PHOSPHORUS`. It does not remove the charge itself;
     * `fizzle` does that afterward.
     */
    private void detonate(ServerLevel level) {
        double x = m_20185_();
        double y = m_20186_();
        double z = m_20189_();
        Entity owner = ownerId != null ? level.m_8791_(ownerId) : null;
        DamageSource boom = new DamageSource(level.m_269111_().m_269549_().m_269150_(), this, owner);
        double radius = 6.0D;
        AABB area = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        // Only `SwarmDroneEntity` is excluded, so the host, if still present, is caught in the
        // blast as well.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, area,
                t -> t.m_6084_() && !((Object) t instanceof SwarmDroneEntity))) {
            // Takes the square root first, so the distance compares directly with `radius`.
            double dist = Math.sqrt(e.m_20275_(x, y, z));
            if (dist > radius) continue;
            // Falloff reaches its 0.6 floor at 2.4 blocks. For example, `damagePerPulse` 3 at 1.2
            // blocks gives falloff 0.8, so 3 × 2 × 0.8 = 4.8 damage. With `damagePerPulse` 0, only
            // fire is applied.
            float falloff = (float) Math.max(0.6F, 1.0D - dist / radius);
            e.m_6469_(boom, damagePerPulse * 2.0F * falloff);
            if (!e.m_5825_()) e.m_20254_(6);
        }
        level.m_8767_(ParticleTypes.f_123744_, x, y + 0.4, z, 40, 1.2, 0.8, 1.2, 0.08);
        level.m_8767_(ParticleTypes.f_123755_, x, y + 0.6, z, 20, 1.0, 1.0, 1.0, 0.04);
        level.m_6263_(null, x, y, z, SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.0F, 0.8F);
    }

    private void fizzle(ServerLevel level) {
        // `NAPALM` matches neither branch and gets only the shared particles below.
        if (mode() == Mode.WHITE_PHOSPHORUS) {
            // White phosphorus bursts instead of just burning out.
            detonate(level);
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_(), m_20189_(),
                    8, 0.15, 0.15, 0.15, 0.05);
        } else if (mode() == Mode.THERMITE) {
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_(), m_20189_(),
                    6, 0.1, 0.1, 0.1, 0.05);
        }
        level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_(), m_20189_(),
                6, 0.08, 0.12, 0.08, 0.02);
        // Removal comes after the particle calls, which read this charge's position, and runs in
        // every mode, so any call to `fizzle` ends the charge.
        m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Target", targetId);
        // Saves the raw int from `DATA_MODE` rather than `mode()`, so an out-of-range value is
        // written back unchanged.
        tag.m_128405_("Mode", this.f_19804_.m_135370_(DATA_MODE));
        tag.m_128405_("Total", totalTicks);
        tag.m_128405_("Life", life);
        tag.m_128350_("Damage", damagePerPulse);
        tag.m_128347_("OffX", offset.f_82479_);
        tag.m_128347_("OffY", offset.f_82480_);
        tag.m_128347_("OffZ", offset.f_82481_);
        if (ownerId != null) tag.m_128362_("Owner", ownerId);
        if (targetUuid != null) tag.m_128362_("TargetUUID", targetUuid);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Runtime entity numbers are not stable across a reload, so only the saved UUID is used.
        targetId = -1;
        // Without a stored `TargetUUID`, and with `targetId` at -1, `host()` returns null and the
        // charge ends after the grace period.
        targetUuid = tag.m_128403_("TargetUUID") ? tag.m_128342_("TargetUUID") : null;
        this.f_19804_.m_135381_(DATA_MODE, tag.m_128451_("Mode"));
        // A stored Total below 20, including 0, is raised to 20, the same floor `stick` applies.
        totalTicks = Math.max(PULSE_TICKS, tag.m_128451_("Total"));
        life = tag.m_128451_("Life");
        damagePerPulse = tag.m_128457_("Damage");
        offset = new Vec3(tag.m_128459_("OffX"), tag.m_128459_("OffY"), tag.m_128459_("OffZ"));
        ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Forge's `NetworkHooks` builds the spawn packet for this entity.
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_20147_() {
        return true;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
