/*
 * Runs the roar as a server-side timeline tied to its owner beast: it fires left, right and center
 * rings in turn, then starts the beast's wrath and removes itself. Each server tick pins it to the
 * beast, advances the timeline, ages the active ring and lets strikeActive hit targets on that
 * ring's shell. The active ring and its age are synced for clients, while the per-ring hit sets
 * exist only on the server.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import cn.ixvemex.generated.bossboss1pngbossbos.GeneratedMod;
import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 龙之咆哮：依次从左、右、中三张嘴放出扩散冲击环，结束后令巨兽进入狂怒。
 * 每道冲击环对同一目标只命中一次。
 */
public final class NailongRoarEntity extends NailongFieldEntity {

    /**
     * Ring indices stored in DATA_RING, where -1 means no ring yet; the switches below treat any
     * other value as left.
     */
    public static final int LINE_LEFT = 0;
    public static final int LINE_RIGHT = 1;
    public static final int LINE_CENTER = 2;
    public static final int FADE_START = 269;
    public static final int LIFETIME = 289;
    private static final EntityDataAccessor<Integer> DATA_RING = SynchedEntityData.m_135353_(NailongRoarEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_RING_TICK = SynchedEntityData.m_135353_(NailongRoarEntity.class, EntityDataSerializers.f_135028_);
    /**
     * These sets are never cleared, so each ring hits a given target at most once and a whole roar
     * at most three times.
     */
    private final java.util.Set<java.util.UUID> hitLeft = new java.util.HashSet<>();
    private final java.util.Set<java.util.UUID> hitRight = new java.util.HashSet<>();
    private final java.util.Set<java.util.UUID> hitCenter = new java.util.HashSet<>();
    private boolean sentFade;

    public NailongRoarEntity(EntityType<? extends NailongRoarEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Starts with no active ring and marks the beast busy in roar pose 1 before adding itself to
     * the level.
     */
    public static NailongRoarEntity spawn(ServerLevel level, NailongBeast beast) {
        NailongRoarEntity roar = new NailongRoarEntity(NailongSkillEntities.ROAR.get(), level);
        roar.m_6034_(beast.m_20185_(), beast.m_20186_(), beast.m_20189_());
        roar.setOwnerId(beast.m_19879_());
        roar.f_19804_.m_135381_(DATA_RING, -1);
        roar.f_19804_.m_135381_(DATA_RING_TICK, 0);
        beast.setRoarBusy(true);
        beast.setRoarPose(1);
        level.m_7967_(roar);
        return roar;
    }

    public int activeRing() {
        return this.f_19804_.m_135370_(DATA_RING);
    }

    public int ringAge() {
        return this.f_19804_.m_135370_(DATA_RING_TICK);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_RING, -1);
        this.f_19804_.m_135372_(DATA_RING_TICK, 0);
    }

    @Override
    public void m_8119_() {
        // A client copy does no logic and only removes itself once past tick 293, four ticks after
        // LIFETIME.
        if (this.m_9236_().f_46443_) {
            if (this.f_19797_ > 293) {
                this.m_146870_();
            }

            return;
        }
        // If the owner is gone or dead, this clears the busy flag on any beast still found, sends
        // the same caption as at FADE_START, and ends without wrath.
        if (!(this.owner() instanceof NailongBeast beast) || !beast.m_6084_()) {
            if (this.owner() instanceof NailongBeast leftover) {
                leftover.setRoarBusy(false);
            }

            Phase2Network.sendNailongCaption(this, -1, true);
            this.m_146870_();
            return;
        }
        // Keeps the roar on the beast and holds the beast in place, turned toward its target, for
        // the whole roar.
        this.m_6034_(beast.m_20185_(), beast.m_20186_(), beast.m_20189_());
        beast.m_21573_().m_26573_();
        beast.aimFace(beast.m_5448_(), 40.0F);
        // Pose 2 comes at tick 60, then rings at 70, 96 and 149; each ring replaces the last, so
        // the left ring only strikes up to age 26.
        int t = this.f_19797_;
        if (t == 60) {
            beast.setRoarPose(2);
        }
        if (t == 70) {
            this.fire(beast, LINE_LEFT);
        }
        if (t == 96) {
            this.fire(beast, LINE_RIGHT);
        }
        if (t == 149) {
            this.fire(beast, LINE_CENTER);
        }
        if (t == FADE_START && !this.sentFade) {
            this.sentFade = true;
            Phase2Network.sendNailongCaption(this, -1, true);
        }
        if (t >= LIFETIME) {
            beast.startWrath();
            beast.setRoarBusy(false);
            this.m_146870_();
            return;
        }
        // Aging before striking means a ring first strikes at age 1, because fire reset the age to
        // 0 on this same tick.
        if (this.activeRing() >= 0) {
            this.f_19804_.m_135381_(DATA_RING_TICK, this.ringAge() + 1);
        }
        this.strikeActive(beast);
    }

    private void fire(NailongBeast beast, int line) {
        this.f_19804_.m_135381_(DATA_RING, line);
        this.f_19804_.m_135381_(DATA_RING_TICK, 0);
        var sound = switch (line) {
            case LINE_RIGHT -> GeneratedMod.NAILONG_ROAR_2;
            case LINE_CENTER -> GeneratedMod.NAILONG_ROAR_3;
            default -> GeneratedMod.NAILONG_ROAR_1;
        };
        var mouth = mouthOf(line);
        Vec3 at = NailongSkills.mouth(beast, mouth);
        this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, sound.get(), SoundSource.HOSTILE, 4.0F, 1.0F);
        Phase2Network.sendNailongCaption(this, line, false);
    }

    public static NailongSkills.Mouth mouthOf(int line) {
        return switch (line) {
            case LINE_RIGHT -> NailongSkills.RIGHT;
            case LINE_CENTER -> NailongSkills.CENTER;
            default -> NailongSkills.LEFT;
        };
    }

    private void strikeActive(NailongBeast beast) {
        int line = this.activeRing();
        // Each ring strikes for ages 1 to 40, and -1 means no ring has fired.
        if (line < 0 || this.ringAge() > 40) {
            return;
        }
        var hits = switch (line) {
            case LINE_RIGHT -> this.hitRight;
            case LINE_CENTER -> this.hitCenter;
            default -> this.hitLeft;
        };
        var mouth = mouthOf(line);
        Vec3 origin = NailongSkills.mouth(beast, mouth);
        Vec3 dir = direction(beast, mouth);
        // The radius grows over eight ticks: age 1 gives 22 × 2/8 = 5.5, and age 7 onward gives
        // the full 22.
        double radius = 22.0 * Math.min(1.0, (this.ringAge() + 1) / 8.0);
        AABB box = new AABB(origin, origin.m_82549_(dir.m_82490_(22.0))).m_82400_(22.0);
        DamageSource source = NailongSkills.voidSource(this.m_9236_(), beast);
        boolean damaged = false;
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, box,
                t -> t != beast && t.m_6084_() && !hits.contains(t.m_20148_()))) {
            Vec3 to = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(origin);
            double along = to.m_82526_(dir);
            // direction is unit length, so along is the distance down the aim; only targets from
            // -0.5 to 23.5 are kept.
            if (along < -0.5 || along > 23.5) {
                continue;
            }
            // radial is the distance from the axis, measured from the origin for targets just
            // behind it; with radius 22, radial 20 hits, 10 misses, and 1 hits as an axis target.
            double radial = to.m_82546_(dir.m_82490_(Math.max(0.0, along))).m_82553_();
            // 只命中环壁附近或轴线上的目标
            if (Math.abs(radial - radius) > 2.4 && radial > 2.4) {
                continue;
            }
            hits.add(target.m_20148_());
            target.m_6469_(source, 100.0F);
            // Only survivors get knockback of 1.85 along the aim plus 0.55 upward, with the
            // velocity flagged to sync, and only they count toward markCombat.
            if (target.m_6084_()) {
                Vec3 knock = dir.m_82490_(1.85).m_82520_(0.0, 0.55, 0.0);
                target.m_20256_(knock);
                target.f_19864_ = true;
                damaged = true;
            }
        }
        if (damaged) {
            beast.markCombat();
        }
    }

    /**
     * Builds a unit look vector from the pitch, clamped to -20..35 degrees, and the mouth's aim
     * yaw; zero angles give (0, 0, 1), and a positive pitch points downward.
     */
    public static Vec3 direction(NailongBeast beast, NailongSkills.Mouth mouth) {
        float pitch = Mth.m_14036_(beast.m_146909_(), -20.0F, 35.0F);
        float yaw = NailongSkills.aimYaw(beast, mouth);
        float f = pitch * ((float) Math.PI / 180F);
        float g = -yaw * ((float) Math.PI / 180F);
        return new Vec3(Mth.m_14031_(g) * Mth.m_14089_(f), -Mth.m_14031_(f), Mth.m_14089_(g) * Mth.m_14089_(f));
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 16384.0;
    }
}
