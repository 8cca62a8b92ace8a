/*
 * Drives a flying combat drone through a per-tick loop run from m_8107_: it grows a lifetime
 * counter, checks whether its session has ended, re-centres its anchor on its owner, and then
 * either drifts out on a set heading or hands off to the attack or patrol logic. Attack drones
 * circle the anchor until their hunt time, then claim a target through TargetClaims and either
 * dive at it and detonate through DroneBlast or, for beam ammo, hover beside it and fire a beam.
 * Movement never uses velocity: steer moves the position directly and zeroes motion each tick.
 * Role, ammo, mini flag and beam state go to the client through synced entity data, which the
 * client uses for the trail and beam visuals. An attack drone also keeps the chunk it occupies
 * force-loaded and releases it on removal unless another drone in the same chunk still holds it.
 */
package cn.ixvemex.generated.swarmdrones.entity;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;
import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.killstreak.KillstreakManager;
import cn.ixvemex.generated.swarmdrones.upgrade.AmmoAddon;
import cn.ixvemex.generated.swarmdrones.upgrade.ImpactMode;
import cn.ixvemex.generated.swarmdrones.upgrade.SwarmStats;
import cn.ixvemex.generated.swarmdrones.util.DroneBlast;
import cn.ixvemex.generated.swarmdrones.util.SoundBudget;
import cn.ixvemex.generated.swarmdrones.util.TargetClaims;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * 蜂群无人机。
 *
 * 攻击型 (ROLE_ATTACK) 经 TargetClaims 领取目标（同一会话每目标最多 3 机，优先领取数少、离 anchor 近者），
 * 搜敌半径取自会话 stats；锁定后俯冲，进入触发半径或超时后由 {@link DroneBlast#impact} 结算：
 *   SPLIT 在接敌前空中分裂成 4 架迷你子机；BLAST/EMP/FREEZE 在 3 格内触发。LASER/LIGHTNING 不俯冲——
 *   悬停在目标眼位侧上方 3 格持续照射，激光按 60 tick 开 / 20 tick 关循环。
 * 巡逻型 (ROLE_AMBIENT) 绕 anchor 宽径错层巡航。
 *
 * 迷你子机（见 {@link #spawnMiniSplits}）继承父机的 owner/sessionId/stats，爆炸走 {@link DroneBlast#miniDetonate}，
 * 消失时不触发 onAttackDroneGone。
 * 寿命到期/会话结束/无目标超时则消失。
 */
public class SwarmDroneEntity extends Bee {

    /**
     * Role codes are stored both in the role field and in the synced DATA_ROLE, so client-side
     * checks such as isAttackRole read the synced copy.
     */
    public static final int ROLE_ATTACK  = 0;
    public static final int ROLE_AMBIENT = 1;

    // 客户端尾迹粒子（橙黄）
    private static final DustParticleOptions TRAIL =
            new DustParticleOptions(new Vector3f(0.92f, 0.78f, 0.15f), 1.1f);

    /**
     * Hard lifetime in ticks; when life passes this value the drone vanishes with no blast.
     */
    private static final int    MAX_LIFE          = 2400;
    /**
     * Once life passes this value, an attack drone still without a target explodes where it is and
     * a beam drone vanishes.
     */
    private static final int    PATROL_LIMIT      = 1200;
    private static final double HOVER_SPEED       = 0.55;
    private static final double DIVE_SPEED        = 1.15;
    /**
     * Ticks after arming when a dive detonates even if the trigger radius was never reached.
     */
    private static final int    ARM_TICKS         = 70;
    // 进入该距离后开始计时俯冲
    private static final double LOCK_RANGE        = 24.0;
    /**
     * Trigger radius for BLAST, EMP, FREEZE and SPLIT; any other dive mode uses 1.15 instead.
     */
    private static final double BLAST_RANGE       = 3.0;
    private static final double SPLIT_RANGE       = 8.0;
    private static final double AIRBURST_RANGE    = 6.0;    // 空爆加装：6 格触发
    /**
     * Step length used when a beam drone moves back to its hover point beside the target.
     */
    private static final double HOVER_TRACK       = 0.9;
    private static final long   LASER_ON          = 60L;   // 激光每周期开启的 tick 数
    private static final long   LASER_CYCLE       = 80L;   // 激光周期长度(tick)
    private static final long   BEAM_TICK         = 4L;    // 伤害/粒子周期(tick)
    private static final int    MAX_BEAM_TARGETS  = 8;
    private static final long   BEAM_SOUND_PERIOD = 10L;   // 持续光束音每 10 tick 一次
    // 同一目标的领取上限：超过此数则另找目标
    private static final int    RESCUE_MAX_DRONES = 3;

    /**
     * Used until setup copies the search range from the session stats.
     */
    private static final double DEFAULT_SEARCH_RANGE = 256.0;

    /**
     * Server-side role; spawnMiniSplits and setup keep it in step with DATA_ROLE.
     */
    private int role = ROLE_AMBIENT;
    private static final EntityDataAccessor<Integer> DATA_ROLE =
            SynchedEntityData.m_135353_(SwarmDroneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_AMMO =
            SynchedEntityData.m_135353_(SwarmDroneEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_MINI =
            SynchedEntityData.m_135353_(SwarmDroneEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_BEAM_ON =
            SynchedEntityData.m_135353_(SwarmDroneEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Comma-separated entity ids of the current beam targets, built by buildBeamTargets and capped
     * at MAX_BEAM_TARGETS.
     */
    private static final EntityDataAccessor<String> DATA_BEAM_TARGETS =
            SynchedEntityData.m_135353_(SwarmDroneEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Centre of the orbit, of the target search box and of the give-up range; every 4 ticks it
     * moves to a living owner, except on minis, which keep their split point.
     */
    private Vec3 anchor = Vec3.f_82478_;
    @Nullable private UUID owner = null;
    /**
     * A value of -1 means no hunt start time has been set yet; beginHunt sets it only from that
     * state.
     */
    private long huntAt = -1L;

    private int    orbitSeed   = 0;
    private double orbitRadius = 60;
    private double orbitHeight = 20;

    /**
     * Entity id of the claimed target, or -1 for none; each path that drops it also releases the
     * claim.
     */
    private int         targetId  = -1;
    /**
     * Game time when the dive armed, or -1; the beep pitch and the ARM_TICKS timeout both count
     * from it.
     */
    private long        armStart  = -1L;
    /**
     * Start of the laser on/off cycle; it is set once the drone first reaches its hover point and
     * is not reset when the drone drifts off again.
     */
    private long        beamStart = -1L;
    /**
     * Last values written to the beam data, kept so the synced entries are written only when they
     * change.
     */
    private boolean     lastBeamOn = false;
    private String      lastBeamTargets = "";

    /**
     * Incremented once per server tick, including during egress, and compared with MAX_LIFE,
     * PATROL_LIMIT and the 400-tick hunt fallback.
     */
    private int  life  = 0;
    /**
     * A value of 0 means no session; every session check first requires sessionId > 0.
     */
    private long sessionId = 0L;
    private double speedFactor = 1.0;
    private boolean rescuing = false;  // 救援抢占标记
    // 出生后按指定方向平移若干 tick
    private int egressTicks = 0;
    private Vec3 egressDir = Vec3.f_82478_;
    /**
     * Placeholder stats until setup or spawnMiniSplits replace them.
     */
    private SwarmStats stats = SwarmStats.legacy(20);
    private double searchRange = DEFAULT_SEARCH_RANGE;

    /**
     * Registers the five synced values with defaults for an ambient, non-mini drone with the beam
     * off; setup and spawnMiniSplits later overwrite them.
     */
    public SwarmDroneEntity(EntityType<? extends Bee> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.f_19804_.m_135372_(DATA_ROLE, ROLE_AMBIENT);
        this.f_19804_.m_135372_(DATA_AMMO, 0);
        this.f_19804_.m_135372_(DATA_MINI, false);
        this.f_19804_.m_135372_(DATA_BEAM_ON, false);
        this.f_19804_.m_135372_(DATA_BEAM_TARGETS, "");
        this.m_21557_(true);
    }
    /**
     * During egress the tick moves the drone by dir × 1.0125 per tick and skips all targeting, so
     * a unit dir gives about 1 block per tick for the given count.
     */
    public void startEgress(Vec3 dir, int ticks) { this.egressDir = dir; this.egressTicks = ticks; }
    /** 设置开始索敌的时刻（仅首次生效）。 */
    public void beginHunt(long atGameTime) { if (this.huntAt < 0) this.huntAt = atGameTime; }
    /**
     * True once any hunt time has been set, even one still in the future.
     */
    public boolean isHunting() { return this.huntAt >= 0; }

    /**
     * 救援抢占：同一会话已有 3 机领取该攻击者且不是当前目标则拒绝；
     * 接受后改追攻击者并重置 armStart。
     */
    public void forceRescue(LivingEntity attacker) {
        // Claim counting and claiming need the game time, so they run only on a ServerLevel; on
        // any other level the drone still switches target without claiming.
        if (this.m_9236_() instanceof ServerLevel sl) {
            long now2 = sl.m_46467_();
            int taken = TargetClaims.countOf(attacker.m_19879_(), this.sessionId, now2);
            // A target that is already this drone's own is never refused, however many claims it
            // has.
            if (taken >= 3 && this.targetId != attacker.m_19879_()) return;
            if (this.targetId != attacker.m_19879_()) TargetClaims.claim(attacker.m_19879_(), this.sessionId, now2);
        }
        // The new target is claimed before the old claim is released, so the drone briefly holds
        // two claims.
        if (this.targetId >= 0 && this.targetId != attacker.m_19879_()) releaseTarget(this.targetId);  // 换领先归还旧目标
        this.targetId = attacker.m_19879_();
        this.rescuing = true;
        // Clearing armStart makes the dive re-arm, and so replay the dive sound, once it is within
        // LOCK_RANGE of the new target.
        this.armStart = -1L;
    }

    /** 发射方设置：ammo 数据要写 entityData，OWNER 要绑定，anchor/seed/高度随之分散。 */
    public void setup(int role, Vec3 anchor, UUID ownerUUID, int seed, long sessionId, SwarmStats stats) {
        this.role = role;
        this.f_19804_.m_135381_(DATA_ROLE, role);
        this.stats = stats;
        this.searchRange = stats.searchRange();
        this.f_19804_.m_135381_(DATA_AMMO, stats.ammo().id());
        this.anchor = anchor;
        this.owner = ownerUUID;
        this.orbitSeed = seed;
        this.sessionId = sessionId;

        // 攻击型：半径 120-231 格，高度 40-79 错层
        if (role == ROLE_ATTACK) {
            // Example: seed 6 gives 6 % 4 = 2, so radius 120 + 74 = 194 and height 40 + 26 = 66.
            this.orbitRadius = 120.0 + (seed % 4) * 37.0;
            this.orbitHeight = 40.0 + (seed % 4) * 13.0;
        } else {
            // 巡逻型：宽径错层
            this.orbitRadius = 100.0 + (seed % 6) * 50.0;
            // Example: seed 7 gives radius 150 and layer height 45; t = 50 / 300 ≈ 0.167, so
            // height ≈ 45 − 37 × 0.167 ≈ 38.8.
            double layerHeight = 20.0 + (seed % 3) * 25.0;
            // 距离越远越接近地面（高度差随半径变化）
            double rMin = 100.0, rMax = 400.0;
            // t is clamped to 0..1, so radii above 400 all settle at height 8.
            double t = Math.min(1.0, Math.max(0.0, (orbitRadius - rMin) / (rMax - rMin)));
            this.orbitHeight = layerHeight + (8.0 - layerHeight) * t;
        }

        // 速度系数让每机节奏不同（0.85-1.13），打破同步队形
        this.speedFactor = 0.85 + (seed % 5) * 0.07;
    }

    /**
     * The always-true predicates are passed to both goal collections that the super call
     * populates, removing what it added so that all motion comes from the steering code.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        // Navigation is still supplied, but the drone moves only through steer, which sets the
        // position directly.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.m_26440_(false);
        nav.m_7008_(true);
        nav.m_26443_(true);
        return nav;
    }

    /**
     * Both hooks are overridden to do nothing.
     */
    @Override protected void m_8024_() { }
    @Override public void m_6043_() { }
    public long getSessionId() { return this.sessionId; }
    @Nullable public UUID getOwner() { return this.owner; }

    /** 该区块内是否还有别的攻击机持有它的强制加载（同区块的无人机共用一张强加载）。 */
    private boolean chunkHeldByOther(ServerLevel level, ChunkPos c) {
        AABB box = new AABB(c.m_45604_(), level.m_141937_(), c.m_45605_(),
                c.m_45608_() + 1, level.m_151558_(), c.m_45609_() + 1);
        return !level.m_6443_(SwarmDroneEntity.class, box, d -> d != this && c.equals(d.forcedChunk)).isEmpty();
    }

    // 移出世界时释放强制加载的区块，并通知会话少了一架攻击机
    @Override
    public void onRemovedFromWorld() {
        // Forge 清理：释放强制区块
        if (this.m_9236_() instanceof ServerLevel sl && this.forcedChunk != null) {
            // The chunk is released before super runs, and forcedChunk is cleared so nothing can
            // release it a second time.
            if (!chunkHeldByOther(sl, forcedChunk)) sl.m_8602_(forcedChunk.f_45578_, forcedChunk.f_45579_, false);
            this.forcedChunk = null;
        }
        super.onRemovedFromWorld();
        // Minis and non-attack drones never report to the session; a split parent does report when
        // it is removed.
        if (this.role == ROLE_ATTACK && this.sessionId > 0 && !isMini())
            KillstreakManager.onAttackDroneGone(this.sessionId);
    }

    /**
     * The three sound hooks below return no sound event, so the only sounds the drone makes are
     * the ones it plays itself.
     */
    @Override public boolean m_142039_() { return false; }
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Nullable @Override protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable @Override protected SoundEvent m_5592_() { return null; }
    @Override protected float m_6121_() { return 0.0f; }

    /** 拦截无人机之间的互伤 */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only damage whose source entity is another SwarmDroneEntity is dropped; everything else
        // goes through the normal path.
        if (source.m_7639_() instanceof SwarmDroneEntity) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The client only draws the trail; all state changes below run on the server.
        if (this.m_9236_().f_46443_) { clientTrail(); return; }
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        // 攻击型：强制加载所在区块，跨区时切换
        if (this.role == ROLE_ATTACK) {
            ChunkPos cp = new ChunkPos(this.m_20183_());
            // ChunkPos.equals(null) is false, so the first tick always forces the current chunk.
            // After that, a chunk is forced only when the drone crosses a chunk border, and the
            // old one is released first unless another attack drone still holds it.
            if (!cp.equals(forcedChunk)) {
                if (forcedChunk != null && !chunkHeldByOther(level, forcedChunk)) level.m_8602_(forcedChunk.f_45578_, forcedChunk.f_45579_, false);
                level.m_8602_(cp.f_45578_, cp.f_45579_, true);
                forcedChunk = cp;
            }
        }

        this.life++;
        // Checked before the session and owner steps, so an expired or dead drone does nothing
        // more this tick.
        if (this.life > MAX_LIFE || !this.m_6084_()) { poofAndDie(level); return; }
        // 会话结束→立刻收队
        if (this.sessionId > 0 && KillstreakManager.isSessionFinished(this.sessionId)) {
            poofAndDie(level);
            return;
        }

        // Owner lookup runs every 4th tick to limit UUID lookups; a dead or missing owner leaves
        // the anchor where it was.
        if (this.owner != null && !isMini() && this.life % 4 == 0) {
            Entity e = level.m_8791_(this.owner);
            if (e instanceof LivingEntity le && le.m_6084_()) this.anchor = e.m_20182_();
        }

        long gameTime = level.m_46467_();
        // 起飞脱离阶段：沿指定方向平移
        if (egressTicks > 0) {
            egressTicks--;
            // Egress returns before any role logic, so neither the hunt fallback nor target search
            // can start until it ends.
            this.m_6034_(this.m_20185_() + egressDir.f_82479_ * 1.0125,
                         this.m_20186_() + egressDir.f_82480_ * 1.0125,
                         this.m_20189_() + egressDir.f_82481_ * 1.0125);
            return;
        }
        if (this.role == ROLE_ATTACK) attackTick(level, gameTime);
        else ambientTick(level, gameTime);
    }

    private void attackTick(ServerLevel level, long gameTime) {
        // 未收到索敌指令前先悬停
        if (this.huntAt < 0) {
            // 20 × 20 = 400 life ticks: past that the drone sets huntAt to now and starts hunting
            // without an order.
            if (this.life <= 20 * 20) { flyToHover(level, gameTime); return; }
            this.huntAt = gameTime;   // 兜底：悬停超过 20 秒即自行开始索敌
        }
        // Minis land here for their first 0, 2, 4 or 6 ticks because of the staggered huntAt
        // values.
        if (gameTime < this.huntAt) { flyToHover(level, gameTime); return; }
        ImpactMode mode = stats.ammo().mode();
        // Beam modes never dive; they use their own loop, including target search.
        if (mode == ImpactMode.LASER || mode == ImpactMode.LIGHTNING) {
            beamAttackTick(level, gameTime);
            return;
        }
        if (this.targetId >= 0) {
            // When the check on the block state at the drone's own position succeeds, the target
            // is dropped and the drone goes back to orbiting.
            if (level.m_8055_(this.m_20183_()).m_280296_()) {
                releaseTarget(this.targetId); this.targetId = -1; this.armStart = -1L; this.rescuing = false;
                flyToHover(level, gameTime);
                return;
            }
            Entity e = level.m_6815_(this.targetId);
            // A rescue target is exempt from the range check, so it can be chased past 1.1 ×
            // searchRange from the anchor.
            if (!(e instanceof LivingEntity le) || !le.m_6084_() || !this.m_142582_(le)
                    || (!this.rescuing && le.m_20238_(this.anchor) > giveUpRangeSqr())) {
                releaseTarget(this.targetId); this.targetId = -1; this.armStart = -1L; this.rescuing = false;
                flyToHover(level, gameTime);
                return;
            }
            Vec3 eye = le.m_146892_();
            Vec3 toEye = eye.m_82546_(this.m_20182_());
            double d = toEye.m_82553_();

            // Arming happens once per target, when the eye distance first reaches 24 blocks or
            // less; the dive sound plays only then.
            if (this.armStart < 0 && d <= LOCK_RANGE) {
                this.armStart = gameTime;
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModContent.DRONE_DIVE.get(), SoundSource.HOSTILE, 5.0f * SwarmConfig.droneVolume(), 1.5f);
            }

            if (this.armStart >= 0) {
                long since = gameTime - this.armStart;
                // Beeps every 10 ticks after arming, only within 30 blocks of the anchor and only
                // when SoundBudget allows. Example: since = 30 gives beep 3 and pitch 1.46; the
                // level is capped at 6, so pitch never exceeds 2.12.
                if (since % 10 == 0 && since > 0 && this.m_20238_(this.anchor) < 30 * 30 && SoundBudget.canPlayBeep(gameTime)) {
                    int beep = (int) Math.min(since / 10, 6);
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 2.0f, 0.8f + 0.22f * beep);
                }
                ImpactMode m = stats.ammo().mode();
                // 分裂弹：非迷你机在接敌前空中分裂成 4 架迷你子机
                if (m == ImpactMode.SPLIT && !isMini() && (d < SPLIT_RANGE || since >= ARM_TICKS)) {
                    splitBeforeImpact(level);
                    return;
                }
                boolean burst = m == ImpactMode.BLAST || m == ImpactMode.EMP || m == ImpactMode.FREEZE || m == ImpactMode.SPLIT;
                double triggerR = burst ? BLAST_RANGE : 1.15;
                // AIRBURST widens only BLAST to 6 blocks; the ARM_TICKS timeout still applies in
                // every mode.
                if (m == ImpactMode.BLAST && stats.hasAddon(AmmoAddon.AIRBURST)) triggerR = AIRBURST_RANGE;
                if (d < triggerR || since >= ARM_TICKS) { explodeHere(level); return; }
            }
            // Step length is min(speed, d) along the line to the eye, so the drone never
            // overshoots. Example: d = 0.8 moves 0.8 and d = 10 moves 1.15, or 2.0 when rescuing.
            Vec3 push = toEye.m_82490_(Math.min(this.rescuing ? 2.0 : DIVE_SPEED, d) / Math.max(d, 1e-4));
            steer(push);
            return;
        }

        // Reached only without a target, so the blast has no primary victim.
        if (this.life > PATROL_LIMIT) { explodeHere(level); return; }

        // Target search runs every 10th life tick; rescue requests take priority, and the nearest
        // or least-claimed search is used only if no rescue was taken.
        if (this.life % 10 == 0) {
            if (this.targetId < 0) {
                int rescue = KillstreakManager.getRescueTarget(level);
                // A rescue target that already has 3 or more claims from this session is skipped,
                // and the normal search runs in its place.
                if (rescue >= 0 && !isTakenBySession(level, rescue)) {
                    Entity e = level.m_6815_(rescue);
                    if (e instanceof LivingEntity le && le.m_6084_() && SwarmConfig.isAllowedTarget(le)) {
                        this.targetId = rescue;
                        claimTarget(level, rescue); 
                        this.rescuing = true;
                        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                                SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS, 2.4f, 1.6f);
                    }
                }
            }
            if (this.targetId < 0) {
                LivingEntity found = findTarget(level);
                if (found != null) {
                    this.targetId = found.m_19879_();
                    claimTarget(level, this.targetId); 
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            SoundEvents.f_12216_.m_203334_(), SoundSource.PLAYERS, 2.4f, 1.6f);
                }
            }
        }
        flyToHover(level, gameTime);
    }

    /** 悬停速度 HOVER_SPEED 飞向 anchor 轨道点 */
    private void flyToHover(ServerLevel level, long gameTime) {
        // Drones without a target or not yet hunting keep orbiting the anchor at hover speed.
        Vec3 orbit = orbitPoint(gameTime, this.orbitRadius, this.orbitHeight);
        steerToward(orbit, HOVER_SPEED);
    }

    private void beamAttackTick(ServerLevel level, long gameTime) {
        ImpactMode mode = stats.ammo().mode();
        if (this.targetId >= 0) {
            Entity e = level.m_6815_(this.targetId);
            if (e instanceof LivingEntity le && le.m_6084_() && this.m_142582_(le)) {
                Vec3 hover = hoverPos(le);
                // Farther than 1.4 blocks from the hover point, the beam goes off and the drone
                // moves back at HOVER_TRACK before it fires again.
                if (this.m_20182_().m_82554_(hover) > 1.4) {
                    clearBeam();
                    steerToward(hover, HOVER_TRACK);
                    return;
                }
                if (this.beamStart < 0) this.beamStart = gameTime;
                long since = gameTime - this.beamStart;
                // LIGHTNING is always active; LASER is on while since % 80 < 60, so ticks 0–59 of
                // each cycle fire and ticks 60–79 only track.
                boolean active = mode != ImpactMode.LASER || since % LASER_CYCLE < LASER_ON;
                if (active) {
                    setBeamOn(true);
                    emitBeam(level, gameTime, le, mode);
                } else {
                    clearBeam();
                    steerToward(hover, HOVER_TRACK);
                }
                return;
            }
            // Losing the target removes a beam drone outright instead of sending it to search
            // again.
            clearBeam();
            releaseTarget(this.targetId); this.targetId = -1; this.beamStart = -1L; this.rescuing = false;
            poofAndDie(level);
            return;
        }
        // The beam is cleared on every tick that has no target, so clients stop drawing it.
        clearBeam();

        // Unlike the dive drones, a beam drone with no target past PATROL_LIMIT vanishes without a
        // blast.
        if (this.life > PATROL_LIMIT) { poofAndDie(level); return; }
        if (this.life % 10 == 0) {
            if (this.targetId < 0) {
                int rescue = KillstreakManager.getRescueTarget(level);
                if (rescue >= 0 && !isTakenBySession(level, rescue)) {
                    Entity e = level.m_6815_(rescue);
                    if (e instanceof LivingEntity le && le.m_6084_() && SwarmConfig.isAllowedTarget(le)) {
                        this.targetId = rescue;
                        claimTarget(level, rescue); 
                        this.rescuing = true;
                    }
                }
            }
            if (this.targetId < 0) {
                LivingEntity found = findTarget(level);
                // Beam drones claim targets without the acquisition sound that dive drones play.
                if (found != null) { this.targetId = found.m_19879_(); claimTarget(level, this.targetId); }
            }
        }
        flyToHover(level, gameTime);
    }

    private Vec3 hoverPos(LivingEntity target) {
        // The seed fixes a compass direction in degrees; the point is 3 blocks out and 3 above the
        // eye. Example: seed 90 gives an offset of (0, 3, 3).
        double ang = (this.orbitSeed % 360) * Math.PI / 180.0;
        Vec3 eye = target.m_146892_();
        return eye.m_82520_(Math.cos(ang) * 3.0, 3.0, Math.sin(ang) * 3.0);
    }

    private void setBeamOn(boolean on) {
        if (on != this.lastBeamOn) {
            this.f_19804_.m_135381_(DATA_BEAM_ON, on);
            this.lastBeamOn = on;
        }
    }

    private void setBeamTargets(String targets) {
        // Null is stored as an empty string, which also equals the cleared state.
        String safe = targets == null ? "" : targets;
        if (!safe.equals(this.lastBeamTargets)) {
            this.f_19804_.m_135381_(DATA_BEAM_TARGETS, safe);
            this.lastBeamTargets = safe;
        }
    }

    private void clearBeam() {
        setBeamOn(false);
        setBeamTargets("");
    }

    private static String buildBeamTargets(List<LivingEntity> hits) {
        StringBuilder sb = new StringBuilder();
        // Any hits beyond the eighth still take damage but are not sent to clients. Example: ids
        // 12, 40 and 7 become "12,40,7".
        int count = Math.min(hits.size(), MAX_BEAM_TARGETS);
        for (int i = 0; i < count; i++) {
            if (i > 0) sb.append(',');
            sb.append(hits.get(i).m_19879_());
        }
        return sb.toString();
    }

    private void emitBeam(ServerLevel level, long gameTime, LivingEntity primary, ImpactMode mode) {
        // Only one spread applies: LASER_TRIO with LASER or LIGHTNING_CHAIN with LIGHTNING.
        boolean trio = mode == ImpactMode.LASER && stats.hasAddon(AmmoAddon.LASER_TRIO);
        boolean chain = mode == ImpactMode.LIGHTNING && stats.hasAddon(AmmoAddon.LIGHTNING_CHAIN);
        // 每次伤害 = max(1, 本体伤害×弹药倍率)×0.2
        float dmg = Math.max(1f, stats.damage() * stats.ammo().damageMul()) * 0.2f;
        List<LivingEntity> hits = new ArrayList<>();
        hits.add(primary);
        if (trio) {
            AABB box = new AABB(primary.m_20182_(), primary.m_20182_()).m_82400_(2.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    e -> e != primary && strikeable(e))) {
                // Trio stops at 3 targets, the primary plus up to 2 others within 2 blocks; chain
                // adds every strikeable entity within 3 blocks with no cap.
                if (hits.size() >= 3) break;
                hits.add(e);
            }
        } else if (chain) {
            AABB box = new AABB(primary.m_20182_(), primary.m_20182_()).m_82400_(3.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                    e -> e != primary && strikeable(e))) {
                hits.add(e);
            }
        }
        setBeamTargets(buildBeamTargets(hits)); // 同步给客户端的光束目标（上限 MAX_BEAM_TARGETS）
        // 伤害每 4 tick，光束音每 10 tick
        boolean damageTick = gameTime % BEAM_TICK == 0L;
        if (gameTime % BEAM_SOUND_PERIOD == 0L) {
            boolean lightn = mode == ImpactMode.LIGHTNING;
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    lightn ? ModContent.LIGHTNING_FIRE.get() : ModContent.LASER_FIRE.get(),
                    SoundSource.HOSTILE, 0.7f, lightn ? 1.15f : 1.35f);
        }
        // 主干从本体位置发射；分支从主目标眼位发射
        Vec3 origin = this.m_20182_();
        Vec3 branchOrigin = primary.m_146892_();
        for (LivingEntity e : hits) {
            if (damageTick) {
                e.m_6469_(beamDamageSource(level, e), dmg);
                if (mode == ImpactMode.LIGHTNING) {
                    // Each lightning damage tick also applies a 30-tick effect at amplifier 0.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 0, false, true));
                }
            }
            drawBeam(level, e == primary ? origin : branchOrigin, e, mode);
        }
    }

    private DamageSource beamDamageSource(ServerLevel level, LivingEntity victim) {
        Entity o = owner != null ? level.m_8791_(owner) : null;
        // If the owner resolves to a living entity, the damage is credited to it; otherwise the
        // source is built from the resolved entity, which may be null, and this drone.
        if (o instanceof LivingEntity living)
            return level.m_269111_().m_269333_(living);
        return level.m_269111_().m_269104_(o, this);
    }

    // 每 4 tick 在目标眼位生成一个光束粒子
    private void drawBeam(ServerLevel level, Vec3 from, LivingEntity to, ImpactMode mode) {
        long gt = level.m_46467_();
        // Particles appear only every 4th game tick, one at the target's eye; from is used only to
        // skip a target whose eye coincides with the origin.
        if (gt % 4L != 0L) return;
        Vec3 b = to.m_146892_();
        if (from.m_82557_(b) < 1e-6) return;
        ParticleOptions p = mode == ImpactMode.LASER
                ? ModContent.LASER_BEAM.get() : ModContent.LIGHTNING_BEAM.get();
        level.m_8767_(p, b.f_82479_, b.f_82480_, b.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
    }

    /**
     * Alive, not this or another drone, not the owner, and allowed by the config: what the target
     * search and a beam's spread may hit.
     */
    private boolean strikeable(LivingEntity e) {
        // Drones are excluded whatever their owner, and the owner is matched by UUID, so the owner
        // is skipped even when it is not the entity the anchor follows.
        return e != this && e.m_6084_() && !(e instanceof SwarmDroneEntity)
                && (owner == null || !e.m_20148_().equals(owner)) && SwarmConfig.isAllowedTarget(e);
    }

    private LivingEntity findTarget(ServerLevel level) {
        // The search region is a cube extending searchRange from the anchor on each axis, not a
        // sphere.
        AABB box = new AABB(this.anchor, this.anchor).m_82400_(this.searchRange);
        List<LivingEntity> list = level.m_6443_(LivingEntity.class, box, e ->
                strikeable(e) && !(e instanceof DroneCarrierEntity) && this.m_142582_(e));
        if (list.isEmpty()) return null;
        long now = level.m_46467_();
        // Entities are sorted first by this session's claim count and then by squared distance to
        // the anchor, so a target with more claims is picked only when no visible one has fewer.
        list.sort(Comparator
                .comparingInt((LivingEntity e) -> TargetClaims.countOf(e.m_19879_(), this.sessionId, now))
                .thenComparingDouble(e -> e.m_20238_(this.anchor)));
        return list.get(0);
    }

    /** 目标是否已被同一会话的至少 3 机领取。 */
    private boolean isTakenBySession(ServerLevel level, int entityId) {
        // Claims are counted per session, so drones from other sessions do not count toward the 3.
        return TargetClaims
                .countOf(entityId, this.sessionId, level.m_46467_())
                >= 3;
    }

    private void claimTarget(ServerLevel level, int id) {
        // An id of -1 (no target) is ignored here and in releaseTarget.
        if (id >= 0)
            TargetClaims
                    .claim(id, this.sessionId, level.m_46467_());
    }

    private void releaseTarget(int id) {
        if (id >= 0)
            TargetClaims.releaseIfOwned(
                    id, this.sessionId);
    }

    /**
     * Example: searchRange 256 gives r = 281.6, compared with squared distances against 79,298.56.
     */
    private double giveUpRangeSqr() { double r = this.searchRange * 1.1; return r * r; }

    /**
     * These getters read synced data, so they give the same values on client and server.
     */
    public int ammoId() { return this.f_19804_.m_135370_(DATA_AMMO); }
    public boolean beamOn() { return this.f_19804_.m_135370_(DATA_BEAM_ON); }
    public String beamTargets() { return this.f_19804_.m_135370_(DATA_BEAM_TARGETS); }
    public boolean isMini() { return this.f_19804_.m_135370_(DATA_MINI); }

    /**
     * 在 at 处生成 4 架迷你子机：继承 owner/sessionId/stats，isMini=true（消失时不触发 onAttackDroneGone），
     * 绕 at 小半径悬停，各自错开 2 tick 开始索敌。
     */
    public static void spawnMiniSplits(ServerLevel level, Vec3 at, @Nullable UUID ownerId, long sessionId, SwarmStats st) {
        // Minis skip setup, so speedFactor stays 1.0 and orbitSeed stays 0; only their different
        // radii spread their orbits.
        int n = 4;
        long now = level.m_46467_();
        for (int i = 0; i < n; i++) {
            SwarmDroneEntity d = new SwarmDroneEntity(ModContent.SWARM_DRONE.get(), level);
            d.role = ROLE_ATTACK;
            d.f_19804_.m_135381_(DATA_ROLE, ROLE_ATTACK);
            d.f_19804_.m_135381_(DATA_MINI, true);
            d.f_19804_.m_135381_(DATA_AMMO, st.ammo().id());
            d.stats = st;
            d.anchor = at;
            d.owner = ownerId;
            d.sessionId = sessionId;
            d.searchRange = st.searchRange();
            d.orbitRadius = 6.0 + (i % 4) * 2.0;   // 分层散开半径 6/8/10/12
            d.orbitHeight = 3.0;
            // With n = 4 the angles are 0°, 90°, 180° and 270°, each 1.2 blocks from the split
            // point and 0.5 blocks above it.
            double ang = (double) i / n * Math.PI * 2.0;  // 等角分布
            double ox = Math.cos(ang), oz = Math.sin(ang);
            d.m_6034_(at.f_82479_ + ox * 1.2, at.f_82480_ + 0.5, at.f_82481_ + oz * 1.2);
            d.m_20334_(ox * 0.4, 0.15, oz * 0.4); // 初速向外扩散
            // 每架错开 2 tick 开始索敌
            d.huntAt = now + i * 2L;
            level.m_7967_(d);
        }
    }

    /** 接敌前空中分裂：释放领取，生成迷你子机后父机消失。 */
    private void splitBeforeImpact(ServerLevel level) {
        // The claim is released before the parent is removed, so the minis can claim the same
        // target at once.
        if (this.targetId >= 0) releaseTarget(this.targetId);
        Vec3 at = this.m_20182_();
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.3, 0.3, 0.3, 0.03);
        spawnMiniSplits(level, at, this.owner, this.sessionId, this.stats);
        // No blast happens here; on removal the parent, as a non-mini, still reports
        // onAttackDroneGone.
        this.m_146870_();   // 父弹消失，非击杀
    }

    private void explodeHere(ServerLevel level) {
        LivingEntity primary = null;
        // The primary is passed on only if it is still alive; otherwise the blast runs with no
        // primary.
        if (this.targetId >= 0 && level.m_6815_(this.targetId) instanceof LivingEntity le && le.m_6084_()) primary = le;
        Vec3 blastAt = this.m_20182_();
        // 空爆加装：爆心抬到主目标眼位上方 3 格
        if (stats.ammo().mode() == ImpactMode.BLAST && stats.hasAddon(AmmoAddon.AIRBURST) && primary != null)
            blastAt = primary.m_146892_().m_82520_(0.0, 3.0, 0.0);
        // Minis detonate through the mini path, which receives no primary target.
        if (isMini()) {
            DroneBlast.miniDetonate(level, this, blastAt, this.owner, this.stats);
        } else {
            DroneBlast.impact(level, this, blastAt, this.owner, this.stats, primary);
        }
        this.m_146870_();
    }

    private void ambientTick(ServerLevel level, long gameTime) {
        // Patrol drones check for session end every 20 ticks and otherwise only orbit, at speed
        // 0.45.
        if (this.life % 20 == 0 && this.sessionId > 0
                && KillstreakManager.isSessionFinished(this.sessionId)) {
            poofAndDie(level);
            return;
        }
        steerToward(orbitPoint(gameTime, this.orbitRadius, this.orbitHeight), 0.45);
    }

    /** 绕 anchor 的轨道点，半径与高度随时间轻微起伏 */
    private Vec3 orbitPoint(long gt, double orbitR, double height) {
        // 按角色取起伏幅度，让每台机器各自不同
        double rJ = this.role == ROLE_ATTACK ? 0.10 : 0.15;
        // Attack orbits wobble by ±10 % in radius and ±2.5 in height; patrol orbits by ±15 % and
        // ±2.0.
        double hJ = this.role == ROLE_ATTACK ? 2.5  : 2.0;
        double r = orbitR * (1.0 + rJ * Math.sin(gt * 0.01 + this.orbitSeed * 1.7));
        double h = height + hJ * Math.sin(gt * 0.015 + this.orbitSeed * 2.3);
        // 角速度 = 线速度 / 半径（半径下限 8），随速度系数变化
        double angSpeed = 0.385 * speedFactor / Math.max(r, 8.0);
        // The seed shifts the starting angle, so drones with the same radius are spread around the
        // anchor.
        double ang = gt * angSpeed + this.orbitSeed * 0.785;
        return new Vec3(this.anchor.f_82479_ + Math.cos(ang) * r, this.anchor.f_82480_ + h, this.anchor.f_82481_ + Math.sin(ang) * r);
    }

    /** 飞向任意点（按 baseSpeed 限速，距离远时加速） */
    private void steerToward(Vec3 point, double baseSpeed) {
        Vec3 to = point.m_82546_(this.m_20182_());
        double d = to.m_82553_();
        // Within 0.05 blocks the drone stops instead of jittering around the point.
        if (d < 0.05) { this.m_20256_(Vec3.f_82478_); return; }
        double sp = baseSpeed;
        // Example with base 0.55: d = 40 gives 0.8, d = 100 gives 1.05; the final step is min(sp,
        // d), so it never overshoots.
        if (d > 60) sp = Math.max(baseSpeed, 1.05);
        else if (d > 25) sp = baseSpeed + 0.25;
        steer(to.m_82490_(Math.min(sp, d) / d));
    }

    /** 让无人机面向 motion 方向并直接平移位置，速度清零 */
    private void steer(Vec3 motion) {
        double horiz = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        float yaw = (float) Mth.m_14175_(Math.toDegrees(Math.atan2(-motion.f_82479_, motion.f_82481_)));
        // Near-zero motion keeps the previous pitch so the drone does not snap level.
        float pitch = (horiz < 1e-4 && Math.abs(motion.f_82480_) < 1e-4)
                ? this.m_146909_()
                : (float) Mth.m_14175_(Math.toDegrees(Math.atan2(-motion.f_82480_, horiz)));
        this.m_19915_(yaw, pitch);
        this.m_6034_(this.m_20185_() + motion.f_82479_,
                     this.m_20186_() + motion.f_82480_,
                     this.m_20189_() + motion.f_82481_);
        // Velocity is zeroed after each direct move so no leftover motion adds to the next tick's
        // step.
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Set only for attack drones, on their first server tick; null until then and again after
     * removal.
     */
    private ChunkPos forcedChunk = null;

    // 渲染距离：攻击型 512 格，巡逻型 64 格
    @Override
    public boolean m_6783_(double distSqr) {
        // 512² = 262,144 and 64² = 4,096; the role comes from synced data so the client uses the
        // right limit.
        return distSqr < (isAttackRole() ? 512.0 * 512.0 : 64.0 * 64.0);
    }

    public boolean isAttackRole() {
        return this.f_19804_.m_135370_(DATA_ROLE) == ROLE_ATTACK;
    }

    /** 是否正在救援或追击目标。 */
    public boolean isEngaged() {
        // A rescue counts as engaged even before hunting starts; otherwise a hunt time and a
        // target are both needed.
        return this.rescuing || (this.huntAt >= 0 && this.targetId >= 0);
    }

    private void clientTrail() {
        // The trail is drawn at random, with a 60 % chance per tick while armStart is set and 35 %
        // otherwise.
        float chance = (this.armStart >= 0) ? 0.6f : 0.35f;
        if (this.f_19796_.m_188501_() < chance) {
            this.m_9236_().m_6493_(TRAIL, true,
                    this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 0.0, 0.0, 0.0);
        }
    }

    /**
     * Also called from outside, for example on session end; it removes the drone without any
     * blast.
     */
    public void poofAndDie(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123759_,
                this.m_20185_(), this.m_20186_(), this.m_20189_(),
                10, 0.2, 0.2, 0.2, 0.02);
        this.m_146870_();
    }
}
