/*
 * Drives the owning beast through a timed slam: charge, rise, hover, fall, then a 40-tick
 * aftermath, each phase lasting until the synced countdown DATA_TICKS runs out. Every server tick
 * lowers that countdown, runs the current phase, and pins both the beast and this entity to a
 * computed point through hold. setPhase switches phase and starts a new countdown. The landing
 * point (originX/originZ) follows the target while hovering but stays within 40 blocks of the cast
 * point. The beast is marked palm-busy from spawn until finish, or until the owner turns out to be
 * missing or dead. The client only mirrors the countdown and removes itself after the aftermath.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import cn.ixvemex.generated.bossboss1pngbossbos.network.Phase2Network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 巨掌：巨像蓄力后升到 150 格高处悬停，落点向目标靠拢，随后直线下砸，
 * 在落点造成掌印范围伤害并把目标向外击飞。
 */
public final class NailongPalmEntity extends NailongFieldEntity {

    /**
     * Phase ids are synced through DATA_PHASE. IMPACT_TICKS sets both the 40-tick charge countdown
     * in spawn and the length of the aftermath, during which the countdown runs from 0 down to
     * -40.
     */
    public static final int PHASE_CHARGE = 1;
    public static final int PHASE_RISE = 2;
    public static final int PHASE_HOVER = 3;
    public static final int PHASE_FALL = 4;
    public static final int PHASE_IMPACT = 5;
    public static final int IMPACT_TICKS = 40;

    private static final EntityDataAccessor<Integer> DATA_PHASE
            = SynchedEntityData.m_135353_(NailongPalmEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TICKS
            = SynchedEntityData.m_135353_(NailongPalmEntity.class, EntityDataSerializers.f_135028_);
    /** 掌心朝向（度），同步给客户端。 */
    private static final EntityDataAccessor<Float> DATA_YAW
            = SynchedEntityData.m_135353_(NailongPalmEntity.class, EntityDataSerializers.f_135029_);

    /**
     * startY and targetY are the two ends of the rise. targetY is capped 4 blocks under the
     * level's upper limit, so a beast spawned near the top rises less than 150 blocks.
     */
    private double startY;
    private double targetY;
    /**
     * impactY stays NEGATIVE_INFINITY until hovering ends, and keeps that value when no ground is
     * found. That sends the fall phase into its return-to-originY branch instead of a slam.
     */
    private double impactY;
    private double fallV;
    /** 砸拳的落点；悬停阶段随目标平移。 */
    private double originX;
    private double originY;
    private double originZ;
    /** 施法时的原点，落点离它最多 40 格。 */
    private double castX;
    private double castZ;
    /**
     * Server-side copy of the synced countdown. It goes negative during the aftermath. On the
     * client it holds the value synced before the current tick.
     */
    private int leftover;

    public NailongPalmEntity(EntityType<? extends NailongPalmEntity> type, Level level) {
        super(type, level);
    }

    /**
     * The start point serves as the initial landing point, the rise base and the cast centre for
     * the 40-block limit. The beast's palm-busy flag set here is cleared only by finish, or by the
     * tick when the owner is gone.
     */
    public static NailongPalmEntity spawn(ServerLevel level, NailongBeast beast) {
        NailongPalmEntity palm = new NailongPalmEntity(NailongSkillEntities.PALM.get(), level);
        palm.m_6034_(beast.m_20185_(), beast.m_20186_(), beast.m_20189_());
        palm.setOwnerId(beast.m_19879_());
        beast.setPalmBusy(true);
        palm.originX = beast.m_20185_();
        palm.originY = beast.m_20186_();
        palm.originZ = beast.m_20189_();
        palm.castX = beast.m_20185_();
        palm.castZ = beast.m_20189_();
        palm.startY = beast.m_20186_();
        // Example: a beast at Y 64 gets targetY 214, unless the level's upper limit minus 4 is
        // lower.
        palm.targetY = Math.min(beast.m_20186_() + 150.0, level.m_151558_() - 4);
        palm.impactY = Double.NEGATIVE_INFINITY;
        palm.f_19804_.m_135381_(DATA_PHASE, PHASE_CHARGE);
        palm.f_19804_.m_135381_(DATA_TICKS, IMPACT_TICKS);
        // 初始掌向：对准当时的巨像目标，没目标就保持身体朝向。
        LivingEntity focus = palm.focus(beast);
        palm.f_19804_.m_135381_(DATA_YAW,
                focus != null ? yawTo(beast.m_20185_(), beast.m_20189_(), focus.m_20185_(), focus.m_20189_())
                        : beast.m_146908_());
        palm.leftover = IMPACT_TICKS;
        level.m_7967_(palm);

        level.m_6263_(null, beast.m_20185_(), beast.m_20186_(), beast.m_20189_(),
                SoundEvents.f_11739_, SoundSource.HOSTILE, 1.6F, 0.7F);
        return palm;
    }

    /**
     * Returns the beast's current target only when both liveness checks pass. Otherwise it returns
     * null, and callers then skip aiming and tracking.
     */
    private LivingEntity focus(NailongBeast beast) {
        LivingEntity t = beast.m_5448_();
        return t != null && t.m_6084_() && !t.m_213877_() ? t : null;
    }

    /**
     * Yaw in degrees from atan2(-dx, dz). For example, dx 0 and dz 1 gives 0, and dx 1 and dz 0
     * gives -90. Points closer than 0.01 blocks horizontally return 0 instead of an unstable
     * angle.
     */
    private static float yawTo(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        if (dx * dx + dz * dz < 1.0E-4) return 0.0F;
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** 每 tick 最多转 14°。 */
    private void turnPalm(float toYaw) {
        // Example: with the current yaw at 10 and a target yaw of 50, the difference 40 is
        // clamped, so this tick writes 24. Differences of 0.2 degrees or less are not written, so
        // a settled palm does not resend its yaw.
        float cur = palmYaw();
        float diff = Mth.m_14177_(toYaw - cur);
        if (Math.abs(diff) > 0.2F) {
            f_19804_.m_135381_(DATA_YAW, cur + Mth.m_14036_(diff, -14.0F, 14.0F));
        }
    }

    /** 落点向目标靠近，每次最多 3 格；lock 时直接对准。落点离施法点不超过 40 格。 */
    private void trackOrigin(double tx, double tz, boolean lock) {
        // Example: origin (0,0) and target (10,0) give a distance of 10 and a step of 3, so the
        // landing point moves to (3,0). With lock set, the step is the whole distance.
        double dx = tx - originX;
        double dz = tz - originZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Gaps under 0.35 blocks are ignored while tracking, so the point does not jitter around a
        // target standing still.
        if (dist < 0.35 && !lock) return;
        double step = lock ? dist : Math.min(3.0, dist);
        double nx = originX;
        double nz = originZ;
        if (dist > 0.001) {
            nx += dx / dist * step;
            nz += dz / dist * step;
        }
        double cx = nx - castX;
        double cz = nz - castZ;
        double cd = Math.sqrt(cx * cx + cz * cz);
        // Example: the cast point is (0,0) and the moved point is (45,0). cd is 45, so the point
        // is pulled back along the same line to (40,0). This limit applies even to a locked snap.
        if (cd > 40.0) {
            nx = castX + cx / cd * 40.0;
            nz = castZ + cz / cd * 40.0;
        }
        originX = nx;
        originZ = nz;
    }

    public int phase() {
        return f_19804_.m_135370_(DATA_PHASE);
    }

    public int ticksLeft() {
        return f_19804_.m_135370_(DATA_TICKS);
    }

    public float palmYaw() {
        return f_19804_.m_135370_(DATA_YAW);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE, PHASE_CHARGE);
        f_19804_.m_135372_(DATA_TICKS, 0);
        f_19804_.m_135372_(DATA_YAW, 0.0F);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("OriginX", originX);
        tag.m_128347_("OriginY", originY);
        tag.m_128347_("OriginZ", originZ);
        tag.m_128347_("StartY", startY);
        tag.m_128347_("TargetY", targetY);
        tag.m_128347_("ImpactY", impactY);
        tag.m_128347_("FallV", fallV);
        tag.m_128347_("CastX", castX);
        tag.m_128347_("CastZ", castZ);
        tag.m_128405_("Leftover", leftover);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        originX = tag.m_128459_("OriginX");
        originY = tag.m_128459_("OriginY");
        originZ = tag.m_128459_("OriginZ");
        startY = tag.m_128459_("StartY");
        targetY = tag.m_128459_("TargetY");
        impactY = tag.m_128459_("ImpactY");
        fallV = tag.m_128459_("FallV");
        // When CastX or CastZ is absent from the tag, the cast centre falls back to the saved
        // origin.
        castX = tag.m_128441_("CastX") ? tag.m_128459_("CastX") : originX;
        castZ = tag.m_128441_("CastZ") ? tag.m_128459_("CastZ") : originZ;
        // Without a Leftover entry, the countdown is read from an int stored under Phase.
        leftover = tag.m_128441_("Leftover") ? tag.m_128451_("Leftover") : tag.m_128451_("Phase");
    }

    @Override
    public void m_8119_() {
        // The removal check reads the countdown synced before this tick, so the client despawns
        // one tick after it sees -40 or lower.
        if (m_9236_().f_46443_) {
            if (phase() == PHASE_IMPACT && leftover <= -IMPACT_TICKS) m_146870_();
            // 客户端只跟随同步过来的剩余 tick。
            leftover = ticksLeft();
            return;
        }

        // The decrement comes before the phase logic. The first charge tick therefore sees 39, and
        // a phase ends on the tick its countdown reaches 0.
        leftover = ticksLeft() - 1;
        f_19804_.m_135381_(DATA_TICKS, leftover);
        // With no live beast owner, the busy flag is cleared when possible and the palm removes
        // itself. Without that, a surviving beast would stay marked busy.
        if (!(owner() instanceof NailongBeast beast) || !beast.m_6084_()) {
            if (owner() instanceof NailongBeast n) n.setPalmBusy(false);
            m_146870_();
            return;
        }

        switch (phase()) {
            case PHASE_CHARGE -> {
                LivingEntity t = focus(beast);
                beast.aimFace(t, 60.0F);
                if (t != null) turnPalm(yawTo(originX, originZ, t.m_20185_(), t.m_20189_()));
                hold(beast, originX, originY, originZ);
                // The charge lasts 40 ticks, with the beast aimed at its target and the palm
                // turning but not moving.
                if (leftover <= 0) setPhase(PHASE_RISE, 30);
            }
            case PHASE_RISE -> {
                LivingEntity t = focus(beast);
                if (t != null) turnPalm(yawTo(originX, originZ, t.m_20185_(), t.m_20189_()));
                // Quadratic ease-in over 30 ticks. Example: startY 64, targetY 214 and leftover 15
                // give tt 0.5 and y = 64 + 150 × 0.25 = 101.5. At leftover 0 the beast reaches
                // targetY exactly.
                float tt = 1.0F - leftover / 30.0F;
                double y = startY + (targetY - startY) * (tt * tt); // easeIn 上升
                hold(beast, originX, y, originZ);
                if (leftover <= 0) setPhase(PHASE_HOVER, 40);
            }
            case PHASE_HOVER -> {
                LivingEntity t = focus(beast);
                if (t != null) {
                    // For most of the 40 hover ticks, the landing point creeps up to 3 blocks per
                    // tick. On the last ticks, lock snaps it onto the target, still within the
                    // 40-block limit.
                    trackOrigin(t.m_20185_(), t.m_20189_(), leftover <= 1);
                    turnPalm(yawTo(originX, originZ, t.m_20185_(), t.m_20189_()));
                }
                hold(beast, originX, targetY, originZ);
                if (leftover <= 0) {
                    // Ground is searched once, below the final landing point and starting from
                    // hover height. fallV 1.0 is the speed before the first fall tick adds to it.
                    impactY = NailongSkills.groundBelow(m_9236_(), originX, originZ, targetY);
                    fallV = 1.0;
                    setPhase(PHASE_FALL, 90);
                }
            }
            case PHASE_FALL -> {
                // No ground below: the beast is moved back toward originY at up to 5 blocks per
                // tick. Example: 150 blocks above originY takes 30 ticks. The move ends within 0.6
                // blocks of originY, or when the 90-tick countdown expires.
                if (impactY == Double.NEGATIVE_INFINITY) {
                    // 下方找不到地面：把巨像送回原高度后收招。
                    double dy = originY - beast.m_20186_();
                    double step = Math.min(Math.abs(dy), 5.0);
                    hold(beast, originX, beast.m_20186_() + Math.signum(dy) * step, originZ);
                    if (Math.abs(beast.m_20186_() - originY) < 0.6 || leftover <= 0) {
                        restore(beast);
                        finish(beast);
                    }
                    return;
                }
                // Speed rises 0.55 per tick, so the first fall tick moves 1.55 blocks. It reaches
                // the 9-block cap after about 15 ticks, and the Math.max stops it exactly at
                // impactY.
                fallV = Math.min(9.0, fallV + 0.55);
                double feet = impactY;
                double y = Math.max(feet, beast.m_20186_() - fallV);
                hold(beast, originX, y, originZ);
                // The impact also fires when the 90 ticks run out before the ground is reached.
                // The aftermath then holds the beast at impactY.
                if (y <= feet || leftover <= 0) impact(beast);
            }
            case PHASE_IMPACT -> {
                hold(beast, originX, impactY, originZ);
                // After impact the countdown runs 0, -1, … down to -40, so the beast stays pinned
                // at the crater for 40 ticks.
                if (leftover <= -IMPACT_TICKS) {
                    restore(beast);
                    finish(beast);
                }
            }
            default -> m_146870_();
        }
    }

    private void setPhase(int phase, int ticks) {
        leftover = ticks;
        f_19804_.m_135381_(DATA_PHASE, phase);
        f_19804_.m_135381_(DATA_TICKS, ticks);
        if (phase == PHASE_FALL) {
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11893_, SoundSource.HOSTILE, 1.8F, 0.5F);
        }
    }

    /**
     * Every held tick stops the beast's pathing, turns off its gravity, moves it, and resets its
     * fall distance so the drop is not counted as a fall. This entity follows the beast to the
     * same point.
     */
    private void hold(NailongBeast beast, double x, double y, double z) {
        beast.m_21573_().m_26573_();
        beast.m_20242_(true);
        beast.m_6021_(x, y, z);
        beast.f_19789_ = 0.0F;
        m_6034_(x, y, z);
    }

    private void restore(NailongBeast beast) {
        beast.m_20242_(false);
        beast.f_19789_ = 0.0F;
        beast.m_20256_(Vec3.f_82478_);
    }

    /**
     * finish is the only path here that clears the busy flag on a living beast. Both end-of-phase
     * exits call it.
     */
    private void finish(NailongBeast beast) {
        restore(beast);
        beast.setPalmBusy(false);
        m_146870_();
    }

    private void impact(NailongBeast beast) {
        final double cx = originX;
        final double cz = originZ;
        final double y = impactY;
        final float yaw = palmYaw();

        NailongSkills.carvePalmCrater(m_9236_(), cx, cz, y, yaw);

        // The 84-block-wide box only pre-filters. The palm shape test below decides who is hit.
        // Excluded are the beast itself, dead entities and players matching the player check.
        AABB box = new AABB(cx - 42.0, y - 6.0, cz - 42.0, cx + 42.0, y + 24.0, cz + 42.0);
        DamageSource source = NailongSkills.source(m_9236_(), beast, NailongSkills.PALM_DAMAGE_TYPE);
        boolean damaged = false;
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, box,
                t -> t != beast && t.m_6084_()
                        && !(t instanceof Player p && p.m_5833_()))) {
            double u = NailongSkills.relU(target.m_20185_() - cx, target.m_20189_() - cz, yaw);
            double v = NailongSkills.relV(target.m_20185_() - cx, target.m_20189_() - cz, yaw);
            // relU and relV take the offset from the landing point and the palm yaw. inPalm with
            // 1.5 then decides whether the target counts as inside the print.
            if (!NailongSkills.inPalm(u, v, 1.5)) continue;
            if (target.m_6469_(source, 75.0F)) damaged = true;
            if (!target.m_6084_()) continue;
            // 沿“落点 -> 目标”方向向外击飞。
            Vec3 outward = target.m_20182_().m_82492_(cx, 0.0, cz);
            // A minimum length of 0.5 keeps the push finite at the centre. Example: a target 0.2
            // blocks out gets horizontal speed 0.2 / 0.5 × 0.9 = 0.36 instead of 0.9. The upward
            // speed is always 0.85.
            double len = Math.max(0.5, Math.hypot(outward.f_82479_, outward.f_82481_));
            target.m_20334_(outward.f_82479_ / len * 0.9, 0.85, outward.f_82481_ / len * 0.9);
            target.f_19864_ = true;
        }
        if (damaged) beast.markCombat();

        // 巨像停在落点，进入余波阶段。
        hold(beast, cx, y, cz);
        // Resetting the countdown to 0 starts the aftermath count toward -40 on the next tick.
        leftover = 0;
        f_19804_.m_135381_(DATA_PHASE, PHASE_IMPACT);
        f_19804_.m_135381_(DATA_TICKS, 0);

        m_9236_().m_6263_(null, cx, y, cz, SoundEvents.f_11913_, SoundSource.HOSTILE, 2.4F, 0.45F);
        m_9236_().m_6263_(null, cx, y + 0.4, cz, SoundEvents.f_11669_, SoundSource.HOSTILE, 1.9F, 0.8F);
        // Six extra sounds land at random angles, each 3 to 23 blocks from the centre.
        for (int k = 0; k < 6; k++) {
            double ang = f_19796_.m_188500_() * Math.PI * 2.0;
            double rr = 3.0 + f_19796_.m_188500_() * 20.0;
            m_9236_().m_6263_(null,
                    cx + Math.cos(ang) * rr,
                    y + 0.3,
                    cz + Math.sin(ang) * rr,
                    SoundEvents.f_11669_,
                    SoundSource.HOSTILE, 1.2F, 0.8F + f_19796_.m_188501_() * 0.45F);
        }

        // 通知附近客户端震屏。
        if (m_9236_() instanceof ServerLevel server) {
            Phase2Network.sendShake(server, cx, y, cz, 36, 2.4F);
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        // Any distance value under 65536, which is 256 squared, passes this check.
        return distance < 65536.0;
    }
}
