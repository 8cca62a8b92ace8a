/*
 * Defines a large hostile mob whose natural and chunk-generation spawns stay blocked until some
 * online player holds either of two steel advancements, with that check cached in static fields
 * shared by every instance. In combat, the attack goal picks a claw slam for close targets or a
 * tail sting for farther ones, and starts a server-side animation timer. The server tick counts
 * that timer down and deals the hit when it reaches a fixed remaining value. Taking enough
 * successful hits starts a harden window that scales down incoming damage. Timers are copied into
 * synced entity data each server tick, and the client reads them back through the animation-state
 * getters.
 */
package cn.ixvemex.generated.mod3fb5e4bf.common.entity;

import cn.ixvemex.generated.mod3fb5e4bf.animation.ScorpionAnimationState;

import com.brisarel.ModMobEffects;

import java.util.EnumSet;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * 巨大蝎。
 *
 * <ol>
 *   <li>{@link #unlocked(ServerLevel)} 用<strong>宇宙钢/虚空钢</strong>的
 *       advancement 做解锁检测：任一在线玩家达成其一即视为解锁。</li>
 *   <li>{@link #checkSpawnRules} 把解锁检测接到生成规则上，
 *       自然生成 + 区块生成都过一道；其他生成方式（命令、刷怪蛋等）直接放行。</li>
 * </ol>
 *
 * <p>攻击分两段：<strong>钳击</strong>（近战）+ <strong>蝎尾蜇</strong>
 * （较远距离高伤 + 治疗封锁效果）。被击打 {@link #HARDEN_TRIGGER_HITS} 下后
 * 尝试<strong>硬化</strong>（短窗减伤）。</p>
 */
public class GiantScorpion extends Monster implements ScorpionAnimationState {
    // ---------------------------------------------------------------------
    // Base stats
    // ---------------------------------------------------------------------
    public static final double MAX_HEALTH     = 160.0;
    /**
     * These base values are used only by createAttributes, so changing one affects the attribute
     * defaults built for this type.
     */
    public static final double ARMOR          = 12.0;
    public static final double ATTACK_DAMAGE  = 9.0;
    public static final double MOVEMENT_SPEED = 0.3;
    public static final double FOLLOW_RANGE   = 32.0;

    /** 击退抗性。 */
    public static final double KNOCKBACK_RESISTANCE = 0.4;

    /** 蝎尾蜇单次伤害。 */
    public static final float  STING_DAMAGE   = 10.0F;

    /** 蜇命中时附加的治疗封锁效果持续时间（tick）。 */
    public static final int STING_HEAL_BLOCK_TICKS = 20 * 3;

    /** 钳击可命中距离 (block) */
    public static final double CLAW_RANGE  = 3.5D;
    /**
     * Outer edge of the attack band: the goal starts no attack and doStingHit deals no damage
     * beyond this distance, compared as a squared distance (7 × 7 = 49).
     */
    public static final double STING_RANGE = 7.0D;

    /**
     * Set by the goal only when an animation actually starts, then counted down once per server
     * tick, so attacks begin at most every 30 ticks.
     */
    public static final int ATTACK_COOLDOWN_TICKS = 30;

    /** 硬化：受击 5 下后尝试。 */
    public static final int   HARDEN_TRIGGER_HITS    = 5;
    /**
     * Multiplies incoming damage while hardenTicks is above zero, so a 10-point hit becomes 2.
     */
    public static final float HARDEN_DAMAGE_FACTOR   = 0.20F;
    /**
     * Starts counting when harden begins, not when it ends, so with an 80-tick harden the next one
     * can start 120 ticks after the last one finishes.
     */
    public static final int   HARDEN_COOLDOWN_TICKS  = 200;

    /** 动画剩余 tick 数降到此值时结算命中。 */
    public static final int STING_HIT_AT_REMAINING = 11;   // (27-11)/20=0.80
    /**
     * Because the check runs after the per-tick decrement, a claw slam started at 19 resolves
     * after 8 ticks, while a sting started at 27 resolves after 16.
     */
    public static final int CLAW_HIT_AT_REMAINING  = 11;   // (19-11)/20=0.40
    // 式：命中时刻 = (总时长 − remaining) / 20 秒。remaining=11 时：钳击=8/20=0.40，
    // 蜇=16/20=0.80。若要"武器抵近 → 才是结算帧"，把 remaining 调小即可。

    // ---------------------------------------------------------------------
    // SPAWN GATE
    // ---------------------------------------------------------------------

    /** 生成权重。 */
    public static final int SPAWN_WEIGHT = 2;  // 强首领，稀有

    // ---------------------------------------------------------------------
    // Unlock detection — see class Javadoc.
    // ---------------------------------------------------------------------
    /**
     * 解锁检测用 advancement ID。任一已达成即视为解锁。
     */
    public static final ResourceLocation UNLOCK_COSMIC_STEEL =
        new ResourceLocation("eternity", "spawn/got_cosmic_steel");
    /**
     * Checked together with the cosmic steel id; either one being done for any online player is
     * enough.
     */
    public static final ResourceLocation UNLOCK_VOID_STEEL =
        new ResourceLocation("eternity", "spawn/got_void_steel");

    /**
     * Length of the unlock cache window in server ticks; a call within 100 ticks of the last scan
     * returns the cached answer.
     */
    public static final int UNLOCK_RECHECK_TICKS = 100;
    /**
     * Shared by every scorpion and every level on the server, since all three unlock fields are
     * static.
     */
    private static boolean unlockedCache = false;
    /**
     * Long.MIN_VALUE means "never checked" and forces a fresh evaluation; it is tested explicitly
     * because now minus Long.MIN_VALUE would overflow.
     */
    private static long unlockedCheckedAt = Long.MIN_VALUE;
    /**
     * When non-null this replaces the player scan entirely; null means scan players normally.
     */
    private static Boolean unlockedOverride = null;

    /**
     * 蜇命中使用的 DamageType ResourceKey。
     */
    public static final ResourceKey<DamageType> STING_DAMAGE_TYPE =
        ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("eternity", "scorpion_sting"));

    /** 取蜇命中的 {@link DamageSource}。 */
    public static net.minecraft.world.damagesource.DamageSource stingSource(
        net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity attacker) {
        // Resolves the sting damage type by key through the level's registry access, so the id
        // must exist in that registry for a holder to come back.
        net.minecraft.core.Holder<DamageType> h = level.m_9598_()
            .m_175515_(Registries.f_268580_)
            .m_246971_(STING_DAMAGE_TYPE);
        // The attacker becomes the entity credited with the damage.
        return new net.minecraft.world.damagesource.DamageSource(h, attacker);
    }

    /**
     * Spawn predicate for this type: the inherited monster check runs first and can veto alone,
     * and only then does the unlock gate apply.
     */
    public static boolean checkSpawnRules(EntityType<GiantScorpion> type, ServerLevelAccessor level,
                                          MobSpawnType reason, BlockPos pos, RandomSource random) {
        if (!Monster.m_219013_(type, level, reason, pos, random)) {
            return false;
        }
        // Passes the server level behind the accessor so the unlock cache can read the server tick
        // count and player list.
        return gateAllows(reason, level.m_6018_());
    }

    /**
     * Split out from checkSpawnRules so the gate can be tested against a spawn reason without
     * running the base monster check.
     */
    public static boolean gateAllows(MobSpawnType reason, ServerLevel level) {
        // Only NATURAL and CHUNK_GENERATION spawns are gated; every other reason, such as a
        // command or spawn egg, returns true at once.
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) {
            return true;  // 显式意图
        }
        return unlocked(level);
    }

    /**
     * 评估：是否任一在线玩家达成过宇宙钢/虚空钢 advancement。
     *
     * <p>结果按服务器 tick 缓存 {@link #UNLOCK_RECHECK_TICKS} 个 tick，避免每次都扫
     * 玩家列表；设置了覆盖值时直接使用覆盖值。</p>
     */
    public static boolean unlocked(ServerLevel level) {
        // A null level, or a level with no server, counts as locked.
        MinecraftServer srv = level == null ? null : level.m_7654_();
        if (srv == null) return false;
        long now = srv.m_129921_();
        // Example: scanned at tick 1000, a call at tick 1099 returns the cached value, while a
        // call at tick 1100 rescans.
        if (unlockedCheckedAt != Long.MIN_VALUE
                && now - unlockedCheckedAt < UNLOCK_RECHECK_TICKS) {
            return unlockedCache;
        }
        // The timestamp is stored before scanning, so the result, true or false, is held for the
        // whole window.
        unlockedCheckedAt = now;
        // An override is cached like a scan result, but setUnlockedOverride clears the timestamp
        // so the new value takes effect on the very next call.
        unlockedCache = unlockedOverride != null ? unlockedOverride : scanPlayers(srv);
        return unlockedCache;
    }

    /**
     * Returns true at the first online player with either advancement done; with no players
     * online, or both advancements absent from the manager, it returns false.
     */
    private static boolean scanPlayers(MinecraftServer srv) {
        ServerAdvancementManager managerAdv = srv.m_129889_();
        Advancement cosmic = managerAdv.m_136041_(UNLOCK_COSMIC_STEEL);
        Advancement voidSteel = managerAdv.m_136041_(UNLOCK_VOID_STEEL);
        for (ServerPlayer p : srv.m_6846_().m_11314_()) {
            // An advancement id the manager does not know is skipped, so the other id can still
            // unlock.
            if ((cosmic != null && p.m_8960_().m_135996_(cosmic).m_8193_())
             || (voidSteel != null && p.m_8960_().m_135996_(voidSteel).m_8193_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passing null returns to player scanning; either way the next unlocked call re-evaluates at
     * once.
     */
    public static void setUnlockedOverride(Boolean value) {
        unlockedOverride = value;
        unlockedCheckedAt = Long.MIN_VALUE;
    }

    /**
     * Forces a rescan on the next call and makes the cached value false until then; any override
     * stays set.
     */
    public static void resetUnlockCache() {
        unlockedCheckedAt = Long.MIN_VALUE;
        unlockedCache = false;
    }

    // ---------------------------------------------------------------------
    // Combat state
    // ---------------------------------------------------------------------
    // Split animation state (synced to the client):
    //   stingTicks    — 蜇尾动画
    //   clawSlamTicks — 钳击动画
    //   hardenTicks   — 硬化防御动画
    private static final EntityDataAccessor<Integer> STING_TICKS =
        SynchedEntityData.m_135353_(GiantScorpion.class, EntityDataSerializers.f_135028_);
    /**
     * All three accessors are registered as integers and given a starting value of 0 in m_8097_.
     */
    private static final EntityDataAccessor<Integer> CLAW_SLAM_TICKS =
        SynchedEntityData.m_135353_(GiantScorpion.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> HARDEN_TICKS =
        SynchedEntityData.m_135353_(GiantScorpion.class, EntityDataSerializers.f_135028_);

    /**
     * Authoritative on the server; on the client these are overwritten each tick from the synced
     * data.
     */
    public int stingTicks;
    public int clawSlamTicks;
    public int hardenTicks;
    /**
     * Counts successful hits taken, and is reset to zero only when harden actually starts.
     */
    private int hardenHits;
    private int hardenCooldown;
    private int attackCooldown;
    /**
     * Ensures each animation deals its hit at most once; cleared when a new animation starts or
     * the timer reaches zero.
     */
    private boolean stingResolved;
    private boolean clawResolved;

    public GiantScorpion(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 20;
    }

    /**
     * Builds attribute defaults from the constants above.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_,       MAX_HEALTH)
            .m_22268_(Attributes.f_22284_,       ARMOR)
            .m_22268_(Attributes.f_22281_,       ATTACK_DAMAGE)
            .m_22268_(Attributes.f_22279_,       MOVEMENT_SPEED)
            .m_22268_(Attributes.f_22277_,       FOLLOW_RANGE)
            .m_22268_(Attributes.f_22278_,       KNOCKBACK_RESISTANCE);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers are higher priority: floating comes first, then attacking, and idle
        // strolling and looking only when neither needs the controls.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new ScorpionAttackGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Retaliation against an attacker outranks seeking the nearest player.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void m_8097_() {
        // The superclass entries are defined first; the three animation timers then start at zero.
        super.m_8097_();
        this.f_19804_.m_135372_(STING_TICKS, 0);
        this.f_19804_.m_135372_(CLAW_SLAM_TICKS, 0);
        this.f_19804_.m_135372_(HARDEN_TICKS, 0);
    }

    @Override
    public void m_8119_() {
        // Client side mirrors the synced timers into the fields; server side counts down all five
        // timers before the inherited tick, so goals see the updated values.
        if (this.m_9236_().f_46443_) {
            this.stingTicks = this.f_19804_.m_135370_(STING_TICKS);
            this.clawSlamTicks = this.f_19804_.m_135370_(CLAW_SLAM_TICKS);
            this.hardenTicks = this.f_19804_.m_135370_(HARDEN_TICKS);
        } else {
            if (this.hardenCooldown > 0) this.hardenCooldown--;
            if (this.attackCooldown > 0) this.attackCooldown--;
            if (this.stingTicks > 0) this.stingTicks--;
            if (this.clawSlamTicks > 0) this.clawSlamTicks--;
            if (this.hardenTicks > 0) this.hardenTicks--;
        }
        super.m_8119_();
        // Hit resolution runs after the inherited tick, so an attack started by the goal this tick
        // is not resolved in the same tick.
        if (!this.m_9236_().f_46443_) {
            // When m_21224_ is true, all timers and resolve flags are cleared so no hit lands and
            // nothing keeps playing.
            if (this.m_21224_()) {
                this.stingTicks = this.clawSlamTicks = this.hardenTicks = 0;
                this.stingResolved = this.clawResolved = false;
            } else {
                // An exact equality check, so a timer started below 11 or jumped past it would
                // never resolve its hit.
                if (this.stingTicks == STING_HIT_AT_REMAINING && !this.stingResolved) {
                    this.stingResolved = true;
                    doStingHit();
                }
                if (this.clawSlamTicks == CLAW_HIT_AT_REMAINING && !this.clawResolved) {
                    this.clawResolved = true;
                    doClawHit();
                }
                // Rearms each flag once its timer runs out, which also covers timers zeroed by
                // cancelAnimation.
                if (this.stingTicks == 0) this.stingResolved = false;
                if (this.clawSlamTicks == 0) this.clawResolved = false;
            }
            // Pushes the server timers to synced data every tick so clients follow the countdown.
            syncAnimationTicks();
        }
    }

    /**
     * Returns false without changes on the client, when m_21224_ is true, or while any animation
     * runs, including harden.
     */
    public boolean startSting() {
        if (!canStartAnimation()) return false;
        // 27 ticks in total; the hit lands when 11 remain, that is after 16 ticks.
        this.stingTicks = 27;
        this.stingResolved = false;
        syncAnimationTicks();
        return true;
    }

    public boolean startClawSlam() {
        if (!canStartAnimation()) return false;
        // 19 ticks in total; the hit lands when 11 remain, that is after 8 ticks.
        this.clawSlamTicks = 19;
        this.clawResolved = false;
        syncAnimationTicks();
        return true;
    }

    /**
     * Besides the shared animation checks, harden is refused while its cooldown is running.
     */
    public boolean startHarden() {
        if (!canStartAnimation() || this.hardenCooldown > 0) return false;
        // Harden lasts 80 ticks, during which it also blocks new attacks because isAnimating stays
        // true.
        this.hardenTicks = 80;
        this.hardenCooldown = HARDEN_COOLDOWN_TICKS;
        // Restarts the hit count so the next harden needs another five successful hits.
        this.hardenHits = 0;
        this.m_5496_(SoundEvents.f_12346_, 1.2F, 0.7F);
        syncAnimationTicks();
        return true;
    }

    /** 清除蜇击和钳击动画计时（保留硬化与冷却）。 */
    public void cancelAnimation() {
        // Server only; the harden timer and the attack and harden cooldowns are left as they are.
        if (this.m_9236_().f_46443_) return;
        this.clawSlamTicks = this.stingTicks = 0;
        syncAnimationTicks();
    }

    public boolean isAnimating() {
        return this.stingTicks > 0 || this.clawSlamTicks > 0 || this.hardenTicks > 0;
    }

    /**
     * Shared guard for every start method, so only one animation runs at a time and only the
     * server starts them.
     */
    private boolean canStartAnimation() {
        return !this.m_9236_().f_46443_ && !this.m_21224_() && !isAnimating();
    }

    /**
     * Writes all three values together so clients never see a partial update.
     */
    private void syncAnimationTicks() {
        this.f_19804_.m_135381_(STING_TICKS, this.stingTicks);
        this.f_19804_.m_135381_(CLAW_SLAM_TICKS, this.clawSlamTicks);
        this.f_19804_.m_135381_(HARDEN_TICKS, this.hardenTicks);
    }

    // ---------------------------------------------------------------------
    // ScorpionAnimationState implementation
    // ---------------------------------------------------------------------

    @Override
    public int getStingTicks() {
        // The client returns the synced value directly, so the renderer sees the current server
        // state even before the next client tick copies it into the field.
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(STING_TICKS) : this.stingTicks;
    }

    @Override
    public int getClawSlamTicks() {
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(CLAW_SLAM_TICKS) : this.clawSlamTicks;
    }

    @Override
    public int getHardenTicks() {
        return this.m_9236_().f_46443_ ? this.f_19804_.m_135370_(HARDEN_TICKS) : this.hardenTicks;
    }

    // ---------------------------------------------------------------------
    // Hit resolution for the attacks, called from the server tick.
    // ---------------------------------------------------------------------

    private void doStingHit() {
        // The hit needs a current, live target when the timer reaches the resolve point; otherwise
        // the sting quietly misses.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        // Range is checked again at impact, so a target that moved beyond 7 blocks during the
        // windup takes no damage.
        if (this.m_20280_(target) > STING_RANGE * STING_RANGE) return;
        DamageSource src = stingSource(this.m_9236_(), this);
        // The healing-block effect and sound follow only if m_6469_ reports the damage was
        // applied.
        if (target.m_6469_(src, STING_DAMAGE)) {
            MobEffect blk = ModMobEffects.healingBlocked();
            // The effect lookup can return null, in which case only the damage is dealt.
            if (blk != null) {
                // Amplifier 0 for 60 ticks, that is 3 seconds.
                target.m_7292_(new MobEffectInstance(blk, STING_HEAL_BLOCK_TICKS, 0, false, true));
            }
            this.m_5496_(SoundEvents.f_12514_, 1.0F, 0.6F);
        }
    }

    private void doClawHit() {
        // Same live-target and impact-range rules as the sting, using the shorter 3.5-block claw
        // range.
        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) return;
        if (this.m_20280_(target) > CLAW_RANGE * CLAW_RANGE) return;
        if (this.m_7327_(target)) {
            // The horizontal offset from scorpion to target sets the knockback direction, with a
            // strength of 0.6.
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            target.m_147240_(0.6D, -dx, -dz);
        }
    }

    // ---------------------------------------------------------------------
    // Damage interception — harden trigger
    // ---------------------------------------------------------------------
    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Damage is scaled before the inherited call, so armour and other reductions apply to the
        // already reduced amount.
        if (!this.m_9236_().f_46443_ && this.hardenTicks > 0) {
            amount *= HARDEN_DAMAGE_FACTOR;
        }
        boolean r = super.m_6469_(src, amount);
        // Only hits the inherited call accepts are counted, so blocked or ignored damage does not
        // build toward harden.
        if (r && !this.m_9236_().f_46443_) {
            this.hardenHits++;
            // With five hits counted but an attack playing or harden cooling down, the count keeps
            // rising and harden starts on the first accepted hit after the scorpion is free.
            if (this.hardenHits >= HARDEN_TRIGGER_HITS && this.hardenCooldown <= 0
                && this.stingTicks == 0 && this.clawSlamTicks == 0 && this.hardenTicks == 0) {
                startHarden();
            }
        }
        return r;
    }

    // ---------------------------------------------------------------------
    // Sounds
    // ---------------------------------------------------------------------
    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12432_; }
    /**
     * Hurt, death and ambient sounds are fixed; volume is raised to 1.2.
     */
    @Override protected SoundEvent m_7975_(DamageSource src) { return SoundEvents.f_12434_; }
    @Override protected SoundEvent m_5592_()  { return SoundEvents.f_12433_; }
    @Override protected float m_6121_() { return 1.2F; }

    // ---------------------------------------------------------------------
    // Goal
    // ---------------------------------------------------------------------
    private static final class ScorpionAttackGoal extends Goal {
        /**
         * Moves toward and attacks the current target; it never picks a target itself, since the
         * target goals do that.
         */
        private final GiantScorpion scorpion;
        private int repath;

        ScorpionAttackGoal(GiantScorpion scorpion) {
            this.scorpion = scorpion;
            // Claims movement and looking, so lower-priority stroll and look goals are paused
            // while this goal runs.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Starts with any live target, however far away.
         */
        @Override public boolean m_8036_() {
            LivingEntity target = this.scorpion.m_5448_();
            return target != null && target.m_6084_();
        }
        /**
         * Stops once the target is farther than 15 blocks (225 squared), even though it may start
         * at any distance.
         */
        @Override public boolean m_8045_() {
            LivingEntity target = this.scorpion.m_5448_();
            return target != null && target.m_6084_() && this.scorpion.m_20280_(target) <= 15D * 15D;
        }
        @Override public void m_8037_() {
            LivingEntity target = this.scorpion.m_5448_();
            if (target == null) return;
            // The look is updated every tick, while the path is rebuilt less often.
            this.scorpion.m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (--this.repath <= 0) {
                // nextInt(6) gives 0 to 5, so a new path is requested every 4 to 9 ticks.
                this.repath = 4 + this.scorpion.m_217043_().m_188503_(6);
                this.scorpion.m_21573_().m_5624_(target, 1.0D);
            }
            double d = this.scorpion.m_20280_(target);
            // Within range, distances up to 12.25 squared pick the claw and those from there up to
            // 49 pick the sting; for example, 5 blocks gives 25, so the sting.
            if (d > STING_RANGE * STING_RANGE) return;
            if (this.scorpion.attackCooldown > 0 || this.scorpion.isAnimating()) return;
            // Close targets get the claw slam, farther ones the sting.
            boolean started = (d <= CLAW_RANGE * CLAW_RANGE)
                ? this.scorpion.startClawSlam()
                : this.scorpion.startSting();
            // If a start method refuses, the cooldown is not set, so the goal retries on the next
            // tick.
            if (started) this.scorpion.attackCooldown = ATTACK_COOLDOWN_TICKS;
        }
    }
}
