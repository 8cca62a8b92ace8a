/*
 * Runs a boss-summoned dragon through a fixed timeline keyed on its own tick count: rise behind
 * the boss, hover and roar, three ramming passes, a short beam stage, then a flight back into the
 * boss that heals it. On the server, each tick first checks that the owner boss is alive. It then
 * halts the boss's navigation, aims the boss, and copies the boss's current target into synced
 * fields before choosing the stage by age. Phase, ram index and target are synced so the client
 * can compute a smoothed facing and interpolate it for rendering. The boss is flagged soul-busy
 * from spawn until the dragon removes itself on the server.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity.nailong;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 金龙 — 分段演出（Boss 本体停止寻路，全程瞄准目标）：
 * <pre>
 *  ① 破土而出：从 Boss 身后升起并逼近。
 *  ② 悬停咆哮：在 Boss 身后上方盘旋，长啸一声释放异常（缓慢/虚弱）。
 *  ③ 横冲直撞：先后撤蓄势，再直线穿过敌人；撞完折返到下一个悬停位，
 *     左右交替，共三次。
 *  ④ 吐血：缓慢朝敌人推进，定期沿龙头到敌人的直线造成光束伤害。
 *  ⑤ 撤回：飞回 Boss 身体中心，为 Boss 回血后消失。
 * </pre>
 * 朝向做平滑平均——龙沿轨迹流畅转身调头。
 */
public final class GoldenDragonEntity extends NailongFieldEntity {

    /**
     * Boundaries are cumulative ages: emerge 0–59, hover 60–159, ram 160–459, beam 460–539, return
     * from 540; return removes the dragon after 40 ticks, which is tick 580, equal to LIFETIME.
     */
    public static final int EMERGE = 60;        // ① 破土而出
    public static final int HOVER_END = 160;    // ② 悬停咆哮
    /**
     * 300 ticks of ramming equal 3 × RAM_SPAN, so tickRam's pass index only ever reaches 0, 1 or
     * 2.
     */
    public static final int RAM_END = 460;      // ③ 横冲直撞 ×3（每趟 100 tick）
    public static final int BEAM_END = 540;     // ④ 吐血
    public static final int LIFETIME = 580;     // ⑤ 撤回 Boss
    public static final int RAM_SPAN = 100;     // 每趟撞击的 tick 数

    /**
     * These codes are not in timeline order (RETURN is 3, BEAM is 4), so they are only ever
     * compared for equality.
     */
    public static final int PHASE_EMERGE = 0;
    public static final int PHASE_HOVER = 1;
    public static final int PHASE_RAM = 2;
    public static final int PHASE_RETURN = 3;
    public static final int PHASE_BEAM = 4;

    /**
     * Synced values let the client's facing logic and renderer follow the server's stage; their
     * defaults are registered in m_8097_ and then overwritten by spawn.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(GoldenDragonEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_RAM =
            SynchedEntityData.m_135353_(GoldenDragonEntity.class, EntityDataSerializers.f_135028_);
    /**
     * The target is stored as three floats, so client and server see it at float precision.
     */
    private static final EntityDataAccessor<Float> DATA_TX =
            SynchedEntityData.m_135353_(GoldenDragonEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TY =
            SynchedEntityData.m_135353_(GoldenDragonEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_TZ =
            SynchedEntityData.m_135353_(GoldenDragonEntity.class, EntityDataSerializers.f_135029_);

    /**
     * UUIDs already hit in the current ram pass; cleared when a new pass starts, so one entity
     * takes at most one ram hit per pass and three in total.
     */
    private final Set<UUID> ramHits = new HashSet<>();
    private boolean roared; // 本龙是否已放过咆哮异常
    private boolean healed; // 本龙是否已为 Boss 回血
    /**
     * Starts at -1 so the first ram tick (index 0) counts as a new pass and triggers the reset and
     * sound.
     */
    private int lastRam = -1;
    // 朝向平滑平均：换趟撞击时不重置，龙身流畅转身而非晃头
    private Vec3 smoothDir;
    private Vec3 prevSmoothDir;   // 本 tick 起点朝向，客户端帧间插值 prev→smoothDir
    /**
     * Lets updateFacing detect the tick on which the phase first becomes BEAM.
     */
    private int lastFacingPhase = -1;
    /**
     * Server-only anchors captured on the first tick of the beam and return stages; they are not
     * synced.
     */
    private Vec3 beamFrom;
    private Vec3 returnFrom;

    public GoldenDragonEntity(EntityType<? extends GoldenDragonEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Must run on the server before the dragon is added: it sets owner, phase, ram index and
     * initial aim, then marks the boss busy.
     */
    public static GoldenDragonEntity spawn(ServerLevel level, NailongBeast beast) {
        GoldenDragonEntity dragon = new GoldenDragonEntity(NailongSkillEntities.GOLDEN_DRAGON.get(), level);
        // Matches tickEmerge at t = 0 (back 12, height 8 + 8 × easeOut(0) = 8), so the first tick
        // does not jump.
        Vec3 from = behind(beast, 12, 8); // 在 Boss 身后上方出现
        dragon.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        dragon.setOwnerId(beast.m_19879_());
        dragon.f_19804_.m_135381_(DATA_PHASE, PHASE_EMERGE);
        dragon.f_19804_.m_135381_(DATA_RAM, 0);
        LivingEntity target = beast.m_5448_();
        // Without a target the dragon aims 12 blocks ahead of the boss along its look direction.
        Vec3 aim = target != null ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                : beast.m_20182_().m_82549_(beast.m_20154_().m_82490_(12));
        dragon.f_19804_.m_135381_(DATA_TX, (float) aim.f_82479_);
        dragon.f_19804_.m_135381_(DATA_TY, (float) aim.f_82480_);
        dragon.f_19804_.m_135381_(DATA_TZ, (float) aim.f_82481_);
        beast.setSoulBusy(true);
        level.m_7967_(dragon);
        return dragon;
    }

    public int phase() {
        return f_19804_.m_135370_(DATA_PHASE);
    }

    public int ramIndex() {
        return f_19804_.m_135370_(DATA_RAM);
    }

    public Vec3 targetPos() {
        return new Vec3(f_19804_.m_135370_(DATA_TX), f_19804_.m_135370_(DATA_TY), f_19804_.m_135370_(DATA_TZ));
    }

    /**
     * 当前渲染朝向（平滑平均）：smoothDir 每 tick 只推进一步，
     * 这里在 prevSmoothDir→smoothDir 之间按 partialTick 插值，使转身逐帧连续。
     */
    public Vec3 facing(float partial) {
        // Stays null until updateFacing finds a non-zero direction, so renderers must handle a
        // null result.
        if (smoothDir == null) return null;
        Vec3 a = prevSmoothDir == null ? smoothDir : prevSmoothDir;
        // Blending two unit vectors shortens the result; for opposite directions at partial 0.5 it
        // is zero, which the next line catches.
        Vec3 v = a.m_165921_(smoothDir, partial); // 两单位方向的线性插值
        if (v.m_82556_() < 1.0E-6) return smoothDir;
        return v.m_82541_();
    }

    /** 破土进度 0→1。 */
    public float emergeProgress(float partial) {
        // Example: age 30 with partial 0.5 gives 30.5 / 60 ≈ 0.51; from age 60 on it stays 1.
        return Mth.m_14036_((this.f_19797_ + partial) / (float) EMERGE, 0.0F, 1.0F);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, PHASE_EMERGE);
        this.f_19804_.m_135372_(DATA_RAM, 0);
        this.f_19804_.m_135372_(DATA_TX, 0.0F);
        this.f_19804_.m_135372_(DATA_TY, 0.0F);
        this.f_19804_.m_135372_(DATA_TZ, 0.0F);
    }

    @Override
    public void m_8119_() {
        if (this.m_9236_().f_46443_) {
            // Saving the previous direction before the step lets facing() interpolate across
            // exactly one tick.
            this.prevSmoothDir = this.smoothDir;
            super.m_8119_();
            this.updateFacing();
            // 客户端兜底：超出寿命后自行移除
            if (this.f_19797_ > LIFETIME + 4) this.m_146870_();
            return;
        }
        // A missing or dead owner ends the skill early; if the owner is still a beast, it is
        // released from the busy state.
        if (!(this.owner() instanceof NailongBeast beast) || !beast.m_6084_()) {
            if (this.owner() instanceof NailongBeast b) b.setSoulBusy(false);
            this.m_146870_();
            return;
        }
        beast.m_21573_().m_26573_();
        beast.aimFace(beast.m_5448_(), 40); // 全程瞄准敌人
        // Runs before the stage logic so every stage reads this tick's target; if the target is
        // gone or dead, the last stored position stays.
        this.refreshTarget(beast);

        // 按 tick 分段：破土 → 悬停 → 横冲直撞 → 吐血 → 撤回。
        int t = this.f_19797_;
        // Example: t = 250 falls in the ram stage with ramAge 90, which tickRam maps to pass 0,
        // local tick 90 (the return leg).
        if (t < EMERGE) {
            this.f_19804_.m_135381_(DATA_PHASE, PHASE_EMERGE);
            this.tickEmerge(beast, t);
        } else if (t < HOVER_END) {
            this.f_19804_.m_135381_(DATA_PHASE, PHASE_HOVER);
            this.tickHover(beast, t);
        } else if (t < RAM_END) {
            this.f_19804_.m_135381_(DATA_PHASE, PHASE_RAM);
            this.tickRam(beast, t - HOVER_END);
        } else if (t < BEAM_END) {
            this.f_19804_.m_135381_(DATA_PHASE, PHASE_BEAM);
            this.tickBeam(beast, t - RAM_END);
        } else {
            this.f_19804_.m_135381_(DATA_PHASE, PHASE_RETURN);
            this.tickReturn(beast, t - BEAM_END);
        }
    }

    /** 按阶段取期望方向，并与当前朝向平滑混合。 */
    private void updateFacing() {
        // Ram faces along the last tick's movement, beam faces the synced target, and the other
        // phases face along the boss's look direction.
        int ph = this.phase();
        Vec3 desired;
        switch (ph) {
            case PHASE_RAM -> desired = new Vec3(this.m_20185_() - this.f_19854_, this.m_20186_() - this.f_19855_, this.m_20189_() - this.f_19856_);
            case PHASE_BEAM -> desired = this.targetPos().m_82546_(this.m_20182_());
            default -> desired = this.owner() instanceof NailongBeast b ? b.m_20154_() : null;
        }
        // A null or near-zero direction leaves smoothDir unchanged but still records the phase, so
        // beam entry is detected correctly later.
        if (desired == null || desired.m_82556_() < 1.0E-5) {
            this.lastFacingPhase = ph;
            return;
        }
        desired = desired.m_82541_();
        // 刚进入吐血段时直接对准目标，不做平滑
        boolean phaseSwitchedIntoBeam = ph == PHASE_BEAM && this.lastFacingPhase != PHASE_BEAM;
        this.lastFacingPhase = ph;
        if (this.smoothDir != null && !phaseSwitchedIntoBeam) {
            // Each tick moves the facing that fraction of the way toward the desired direction; at
            // 0.35 roughly 42% of the original gap remains after two ticks.
            Vec3 blended = this.smoothDir.m_165921_(desired, ph == PHASE_BEAM ? 0.55 : 0.35);
            // Near-opposite directions can cancel to almost zero; this tick is then skipped, not
            // normalized.
            if (blended.m_82556_() < 1.0E-5) return;
            this.smoothDir = blended.m_82541_();
        } else {
            // The first usable direction, or the first beam tick, snaps the facing, and prev is
            // set too so facing() has no lag.
            this.smoothDir = desired;
            this.prevSmoothDir = desired; // 起始帧无插值滞后
        }
    }

    private void refreshTarget(NailongBeast beast) {
        LivingEntity target = beast.m_5448_();
        if (target != null && target.m_6084_()) {
            this.f_19804_.m_135381_(DATA_TX, (float) target.m_20185_());
            // The aim point is 0.45 of the target's height up, while spawn uses 0.5 for its
            // initial aim.
            this.f_19804_.m_135381_(DATA_TY, (float) (target.m_20186_() + target.m_20206_() * 0.45));
            this.f_19804_.m_135381_(DATA_TZ, (float) target.m_20189_());
        }
    }

    // ① 从 Boss 身后升起并逼近
    private void tickEmerge(NailongBeast beast, int t) {
        // Example: t = 30 gives p = 0.5, easeOut 0.75, so height 14 and 9 blocks back; the dragon
        // rises fast, then slows while drifting closer.
        float p = t / (float) EMERGE;
        double height = 8.0 + 8.0 * easeOut(p);
        double back = 12.0 - 6.0 * p;
        Vec3 pos = behind(beast, back, height);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    // ② 在 Boss 身后上方盘旋，长啸一声放异常（只放一次）
    private void tickHover(NailongBeast beast, int t) {
        // Seconds since hover began; the two sines bob ±1.6 blocks vertically and sway ±2.4 blocks
        // sideways at different rates.
        float age = (t - EMERGE) / 20.0F;
        Vec3 base = behind(beast, 7, 14);
        double bob = Math.sin(age * 2.2) * 1.6;
        double sway = Math.sin(age * 1.4) * 2.4;
        Vec3 right = rightOf(beast);
        this.m_6034_(base.f_82479_ + right.f_82479_ * sway, base.f_82480_ + bob, base.f_82481_ + right.f_82481_ * sway);

        // The roar and ailments fire on the first hover tick only.
        if (!roared) {
            roared = true;
            playGrowl(4.0F, 0.85F);
            applyAilments(beast);
        }
    }

    // ③ 横冲直撞：从悬停位后撤蓄势，再直线穿过敌人，随后折返到下一个悬停位，共 ×3。
    //    悬停位在 Boss 身后左右交替。
    private void tickRam(NailongBeast beast, int ramAge) {
        int index = Math.min(2, ramAge / RAM_SPAN);
        if (index != lastRam) {
            lastRam = index;
            ramHits.clear(); // 每趟独立判定
            this.f_19804_.m_135381_(DATA_RAM, index);
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11893_, SoundSource.HOSTILE, 2.0F, 0.6F);
        }
        // Tick within the current pass, 0–99; windup is 0–13, charge 14–37, return 38–99.
        int local = ramAge - index * RAM_SPAN;
        if (local == 14) {
            playGrowl(3.8F, 0.85F + index * 0.06F);
        }

        // Anchors are recomputed every tick from the boss's current pose, so the path follows a
        // turning boss.
        Vec3 start = hoverAnchor(beast, index);
        Vec3 aim = targetPos();
        // The end point is 14 blocks past the target along the line from the anchor, so the charge
        // overshoots it.
        Vec3 through = aim.m_82549_(aim.m_82546_(start).m_82541_().m_82490_(14)); // 直插穿过敌人

        Vec3 pos;
        if (local < 14) {
            double k = local / 14.0; // 后撤蓄势，背离敌人
            // Windup backs off 6 blocks away from the target and climbs 1.2 blocks, ending where
            // the charge starts.
            pos = lerp(start, start.m_82549_(start.m_82546_(aim).m_82541_().m_82490_(6)), k);
            pos = pos.m_82520_(0, 1.2 * k, 0);
        } else if (local < 38) {
            double k = (local - 14) / 24.0;
            k = easeInOut(k);
            pos = lerp(start.m_82549_(start.m_82546_(aim).m_82541_().m_82490_(6)).m_82520_(0, 1.2, 0), through, k);
            strike(beast, pos); // 只有这一段真正撞穿敌人
        } else {
            // 62 return ticks; after pass 2 the next anchor is clamped to anchor 2, so the last
            // pass returns to its own start.
            double k = (local - 38) / Math.max(1.0, RAM_SPAN - 38.0);
            k = easeInOut(Mth.m_14036_((float) k, 0.0F, 1.0F));
            Vec3 next = hoverAnchor(beast, Math.min(2, index + 1));
            pos = lerp(through, next, k); // 折返到下一个悬停位
        }
        // The height is kept at least 3 blocks above the boss's feet in every leg.
        this.m_6034_(pos.f_82479_, Math.max(pos.f_82480_, beast.m_20186_() + 3.0), pos.f_82481_);
    }

    // ④ 吐血：缓慢朝敌人推进，每 20 tick 沿直线判定一次光束伤害。
    private void tickBeam(NailongBeast beast, int beamAge) {
        if (beamAge == 0) beamFrom = this.m_20182_();
        Vec3 from = beamFrom != null ? beamFrom : this.m_20182_();
        Vec3 aim = targetPos();
        Vec3 push = aim.m_82546_(from);
        if (push.m_82556_() < 1.0E-4) push = beast.m_20154_(); else push = push.m_82541_();
        if (beamAge == 0) playGrowl(4.2F, 0.9F);

        // Example: beamAge 10 gives k = 0.5, one block forward; after tick 20 the advance stays at
        // 2 blocks.
        double k = Mth.m_14036_(beamAge / 20.0F, 0.0F, 1.0F); // 前 20 tick 朝敌人推进 2 格
        Vec3 pos = from.m_82549_(push.m_82490_(2.0 * k)).m_82520_(0, Math.sin(beamAge * 0.3) * 0.12, 0);
        this.m_6034_(pos.f_82479_, Math.max(pos.f_82480_, beast.m_20186_() + 3.0), pos.f_82481_);

        // Beam hits land at beamAge 5, 25, 45 and 65, which is four beams in the 80-tick phase.
        if (beamAge % 20 == 5) {     // 每 20 tick 扫射一次
            // Aims from the current position, not beamFrom, and falls back to the push direction
            // when the target is on top of the dragon.
            Vec3 f = aim.m_82546_(this.m_20182_());
            f = f.m_82556_() < 1.0E-4 ? push : f.m_82541_();
            beamStrike(beast, f);
        }
    }

    // 光束判定：龙头前方到目标后方的线段，距离线段足够近的生物受伤。
    private void beamStrike(NailongBeast beast, Vec3 f) {
        double toTarget = this.m_20182_().m_82554_(targetPos());
        // The segment starts at most 5 blocks ahead, or halfway for close targets: a target 6
        // blocks away starts it 3 blocks out.
        Vec3 start = this.m_20182_().m_82549_(f.m_82490_(Math.min(5.0, toTarget * 0.5)));
        Vec3 end = targetPos().m_82549_(f.m_82490_(10.0));
        double pad = 3.5;
        // The padded box is only a coarse filter; the exact test is distance from body center to
        // the segment against 2.5 plus half the entity's width.
        AABB box = new AABB(start, end).m_82377_(pad, pad, pad);
        DamageSource source = NailongSkills.source(this.m_9236_(), beast, NailongSkills.DRAGON_DAMAGE_TYPE);
        boolean hit = false;
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != beast && e.m_6084_())) {
            Vec3 center = living.m_20182_().m_82520_(0, living.m_20206_() * 0.5, 0);
            double limit = 2.5 + living.m_20205_() * 0.5;
            if (distToSegment(center, start, end) <= limit) {
                // The beam keeps no hit set, so one entity can take all four beam hits of 30.
                living.m_6469_(source, 30.0F);
                living.m_20256_(living.m_20184_().m_82549_(f.m_82490_(0.3)));
                living.f_19864_ = true;
                hit = true;
            }
        }
        if (hit) beast.markCombat();
    }

    // ⑤ 撤回：飞回 Boss 身体中心，触及（或临近结束）时为 Boss 回血一次。
    private void tickReturn(NailongBeast beast, int returnAge) {
        if (returnAge == 0) returnFrom = this.m_20182_();
        Vec3 core = beast.m_20182_().m_82520_(0, beast.m_20206_() * 0.55, 0);
        // Eases from the captured start to the boss's core over 40 ticks, so the heal and removal
        // land by tick 580.
        double k = easeInOut(Mth.m_14036_(returnAge / 40.0F, 0.0F, 1.0F));
        Vec3 pos = lerp(returnFrom, core, k);
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);

        // The heal happens once, either on reaching the boss core or at returnAge 38 at the latest. The
        // boss is therefore healed before removal at 40, even if the boss moved away.
        if (!healed && (this.m_20182_().m_82554_(core) < 2.2 || returnAge >= 38)) {
            healed = true;
            beast.m_5634_(300.0F); // 为 Boss 回血 300
            this.m_9236_().m_6263_(null, beast.m_20185_(), beast.m_20186_() + 2.0, beast.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.HOSTILE, 1.4F, 1.3F);
        }
        // Clearing the busy flag here returns the boss to its normal behavior as the dragon is
        // removed.
        if (returnAge >= 40) {
            beast.setSoulBusy(false);
            this.m_146870_();
        }
    }

    private void strike(NailongBeast beast, Vec3 head) {
        // The hit box is centered on the computed path point, before the height floor is applied.
        AABB box = new AABB(head, head).m_82377_(2.6, 2.2, 2.6);
        DamageSource source = NailongSkills.source(this.m_9236_(), beast, NailongSkills.DRAGON_DAMAGE_TYPE);
        boolean hit = false;
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != beast && e.m_6084_() && !ramHits.contains(e.m_20148_()))) {
            ramHits.add(living.m_20148_());
            living.m_6469_(source, 40.0F);
            // Knockback replaces the victim's velocity instead of adding to it: 1.4 away from the
            // head plus 0.35 upward.
            Vec3 knock = living.m_20182_().m_82546_(head).m_82541_().m_82490_(1.4).m_82520_(0, 0.35, 0);
            living.m_20256_(knock);
            living.f_19864_ = true;
            hit = true;
        }
        if (hit) {
            beast.markCombat();
        }
    }

    private void playGrowl(float volume, float pitch) {
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11894_, SoundSource.HOSTILE, volume, pitch);
    }

    private void applyAilments(NailongBeast beast) {
        // Reaches 24 blocks out horizontally and 12 vertically from the boss's box; both effects
        // last 120 ticks at level 0.
        AABB box = beast.m_20191_().m_82377_(24, 12, 24);
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != beast && e.m_6084_())) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 0, false, true));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 0, false, true));
        }
    }

    private static Vec3 behind(NailongBeast beast, double back, double up) {
        // Degrees to radians; (fx, fz) is the boss's horizontal forward vector. Example: yaw 0
        // gives (0, 1), so behind() offsets (0, up, -back).
        float yaw = beast.m_146908_() * 0.017453292F;
        double fx = -Mth.m_14031_(yaw);
        double fz = Mth.m_14089_(yaw);
        return beast.m_20182_().m_82520_(-fx * back, up, -fz * back);
    }

    private static Vec3 rightOf(NailongBeast beast) {
        float yaw = beast.m_146908_() * 0.017453292F;
        // Horizontal unit vector perpendicular to the forward vector in behind(); yaw 0 gives (1,
        // 0, 0).
        return new Vec3(Mth.m_14089_(yaw), 0, Mth.m_14031_(yaw));
    }

    private Vec3 hoverAnchor(NailongBeast beast, int ram) {
        Vec3 base = behind(beast, 7, 14);
        Vec3 right = rightOf(beast);
        // Passes 0 and 2 use the -8 side and pass 1 the +8 side; each pass sits 0.5 higher than
        // the one before.
        double side = ram % 2 == 0 ? -8.0 : 8.0;
        return base.m_82549_(right.m_82490_(side)).m_82520_(0, ram * 0.5, 0);
    }

    private static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        t = Mth.m_14036_((float) t, 0.0F, 1.0F);
        return new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t, a.f_82481_ + (b.f_82481_ - a.f_82481_) * t);
    }

    private static double distToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double len2 = ab.m_82556_();
        if (len2 < 1.0E-6) return p.m_82554_(a);
        // Projects p onto the segment and clamps the fraction, so points beyond an end measure to
        // that endpoint.
        double t = Mth.m_14036_((float) (p.m_82546_(a).m_82526_(ab) / len2), 0.0F, 1.0F);
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    private static double easeOut(double t) {
        // Quadratic ease-out: 0.5 maps to 0.75.
        return 1.0 - (1.0 - t) * (1.0 - t);
    }

    private static double easeInOut(double t) {
        // Quadratic ease-in-out: 0.25 maps to 0.125 and 0.75 to 0.875.
        return t < 0.5 ? 2.0 * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 2.0) / 2.0;
    }

    /**
     * Compares squared distance, so the limit is 160 blocks.
     */
    @Override
    public boolean m_6783_(double distance) { return distance < 160.0 * 160.0; }
}
