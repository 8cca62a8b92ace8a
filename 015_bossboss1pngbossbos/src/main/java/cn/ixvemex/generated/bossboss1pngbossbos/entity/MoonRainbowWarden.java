/*
 * Runs a two-phase boss built on Warden. In phase 1 it runs Phase1SkillManager; when its health
 * reaches zero, death is intercepted and a 180-tick transformation holds it in place and grows its
 * size. After that, completePhaseTwo raises its attributes and hands combat to Phase2SkillManager,
 * flight and a rotating set of melee damage kinds. Phase, countdown, shield, cast and position
 * values live in synced entity data, so client-side getters see what the server writes. Health
 * writes pass through a server-side guard that only this class's own paths open, and incoming
 * damage must clear a chain of immunity checks, invincibility windows and phase-1 absorption
 * before reaching super.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.entity;

import cn.ixvemex.generated.bossboss1pngbossbos.item.BloodArmorItems;
import cn.ixvemex.generated.bossboss1pngbossbos.item.PurpleSwordItem;

import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.behavior.warden.SonicBoom;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.slf4j.Logger;

public class MoonRainbowWarden extends Warden
{
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Synced entity-data slots registered against this class; the server writes them and the
     * public getters read them on either side, with defaults set in m_8097_.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TRANSITION = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_135028_);
    /**
     * Starts at -1.0 in m_8097_; setShieldRatio is the only writer here.
     */
    private static final EntityDataAccessor<Float> DATA_SHIELD = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_BURST = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_FLYING = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_135035_);
    /**
     * Length of the phase-1 to phase-2 countdown; getTransitionProgress, the charge sounds and the
     * boss-bar fill all divide by it.
     */
    public static final int TRANSITION_TICKS = 180;
    public static final float PHASE2_SCALE = 1.5f;
    private static final float EXPLOSION_RADIUS = 4.0f;
    private static final String PHASE_TAG = "MoonRainbowPhase";
    private static final String NAME_KEY = "entity.boss_boss_1_png_boss_bos.moon_rainbow_warden";
    private static final String NAME_KEY_PHASE2 = "entity.boss_boss_1_png_boss_bos.moon_rainbow_warden.phase2";
    /**
     * Each manager is built with a reference to this boss and is ticked, saved and loaded from
     * here.
     */
    private final Phase1SkillManager phase1Skills = new Phase1SkillManager(this);
    private final Phase2SkillManager phase2Skills = new Phase2SkillManager(this);
    private final BossCritSystem crits = new BossCritSystem(this);

    public BossCritSystem crits()
    {
        return crits;
    }

    public void scaleSkillCooldowns(double ratio)
    {
        // 只接受 (0, 1) 区间内的比例，NaN 等非法值直接忽略。
        if (!(ratio > 0.0D && ratio < 1.0D))
        {
            return;
        }

        // Both managers are scaled whichever phase is active, so the cooldowns of the idle phase
        // shrink too.
        phase1Skills.scaleCooldowns(ratio);
        phase2Skills.scaleCooldowns(ratio);
    }

    public int scaledCooldown(int baseTicks)
    {
        return crits.scaledCooldown(baseTicks);
    }

    public float preserveCounterflow(float incoming)
    {
        return phase2Skills.preserveCounterflow(incoming);
    }
    private static final EntityDataAccessor<Integer> DATA_P2_CAST = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_P2_TIME = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_135028_);
    /**
     * Positions are stored as Vector3f, so coordinates round to float precision on the way in and
     * come back as Vec3 built from those floats.
     */
    private static final EntityDataAccessor<Vector3f> DATA_CLONE_A = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_CLONE_B = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_LASER_END = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_268676_);
    private static final EntityDataAccessor<Vector3f> DATA_AVATAR_POS = SynchedEntityData.m_135353_(MoonRainbowWarden.class, EntityDataSerializers.f_268676_);

    public int getPhase2Cast()
    {
        return f_19804_.m_135370_(DATA_P2_CAST);
    }

    public int getPhase2Time()
    {
        return f_19804_.m_135370_(DATA_P2_TIME);
    }

    public void setPhase2Cast(int cast, int ticks)
    {
        // A non-positive timer forces the cast id to 0, so an expired cast never leaves a stale id
        // behind.
        f_19804_.m_135381_(DATA_P2_CAST, ticks > 0 ? cast : 0);
        f_19804_.m_135381_(DATA_P2_TIME, ticks);
    }

    public void setClonePosition(int index, Vec3 p)
    {
        // Index 0 selects slot A; any other index, negative ones included, writes slot B.
        f_19804_.m_135381_(index == 0 ? DATA_CLONE_A : DATA_CLONE_B, p.m_252839_());
    }

    public Vec3 getClonePosition(int index)
    {
        Vector3f v = f_19804_.m_135370_(index == 0 ? DATA_CLONE_A : DATA_CLONE_B);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public void setLaserEnd(Vec3 p)
    {
        f_19804_.m_135381_(DATA_LASER_END, p.m_252839_());
    }

    public Vec3 getLaserEnd()
    {
        Vector3f v = f_19804_.m_135370_(DATA_LASER_END);
        return new Vec3(v.x(), v.y(), v.z());
    }

    public void setAvatarPosition(Vec3 p)
    {
        f_19804_.m_135381_(DATA_AVATAR_POS, p.m_252839_());
    }

    public Vec3 getAvatarPosition()
    {
        Vector3f v = f_19804_.m_135370_(DATA_AVATAR_POS);
        return new Vec3(v.x(), v.y(), v.z());
    }
    /**
     * Starts with the phase-1 name key; completePhaseTwo and phase-2 loading rename it to
     * NAME_KEY_PHASE2.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.m_237115_(NAME_KEY), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Running counter into the five-kind melee cycle in m_7327_; it is saved, so the rotation
     * resumes after a reload.
     */
    private int phase2MeleeIndex;
    /**
     * X/Z recorded when the transformation starts; holdStill snaps the boss back here every
     * transformation tick.
     */
    private double anchorX;
    private double anchorZ;
    /**
     * Multiplier applied in m_6972_; only values above 1 change the dimensions.
     */
    private float bodyScale = 1.0f;
    /**
     * Counts live phase-2 ticks and drives periodicInvincible.
     */
    private int phaseTwoBattleTicks;
    /**
     * Remaining flight ticks; a positive value means tickFlight keeps steering through the air.
     */
    private int flightTicks;
    /**
     * Ground height recorded whenever the boss is grounded and not flying; it is the floor for the
     * flight ceiling.
     */
    private double flightBaseY;
    private boolean phase1QuotePlayed;
    /**
     * Countdown to the phase-2 line; -1 means no line is pending.
     */
    private int phaseTwoQuoteTicks = -1;
    private static final float PHASE1_QUOTE_HEALTH = 2000.0f;
    private static final int PHASE2_QUOTE_DELAY_TICKS = 180;
    // 最近一次攻击者，重选目标时优先于附近的其它目标。
    private LivingEntity lockedTarget;

    public boolean periodicInvincible()
    {
        // The first window opens after 240 phase-2 ticks and lasts 30 ticks. Ticks 240–269 and
        // 480–509 are invincible, while 270–479 are not.
        return getPhase() >= 2 && phaseTwoBattleTicks >= 240 && phaseTwoBattleTicks % 240 < 30;
    }

    public boolean isPurpleCharging()
    {
        return phase2Skills.purpleCharging();
    }

    public boolean isBossFlying()
    {
        // Reads true only in phase 2 with no transformation running, even if DATA_FLYING was left
        // set.
        return getPhase() == 2 && getTransitionTicks() == 0 && f_19804_.m_135370_(DATA_FLYING);
    }

    /**
     * Empty override: the strength and direction passed in have no effect on this entity.
     */
    public void m_147240_(double strength, double x, double z)
    {
    }

    /**
     * Chooses one combat target, tried in order: the last attacker while it still passes m_219385_
     * in this level, then m_5788_ within 48 blocks, then the closest living entity in the hitbox
     * inflated by 48. Only runs server-side, outside the transformation, while m_6084_ holds.
     */
    private void refreshCombatTarget()
    {
        if (!(m_9236_() instanceof ServerLevel serverLevel) || getTransitionTicks() > 0 || !m_6084_())
        {
            return;
        }

        LivingEntity selected = lockedTarget;
        // A locked attacker that no longer qualifies is forgotten so it cannot block the fallback
        // searches.
        if (selected != null && (!selected.m_6084_() || !m_219385_(selected) || selected.m_9236_() != m_9236_()))
        {
            lockedTarget = null;
            selected = null;
        }

        if (selected == null)
        {
            selected = serverLevel.m_5788_(m_20185_(), m_20186_(), m_20189_(), 48.0D, this::m_219385_);
        }

        if (selected == null)
        {
            // Compared against m_20280_, which is measured in squared units, so 48*48 bounds the
            // search at 48 blocks. Using <= means a later candidate at an equal distance replaces
            // an earlier one.
            double nearestDistance = 48.0D * 48.0D;
            java.util.List<LivingEntity> entities = serverLevel.m_6443_(LivingEntity.class,
                    m_20191_().m_82400_(48.0D), this::m_219385_);
            for (LivingEntity candidate : entities)
            {
                double distance = m_20280_(candidate);
                if (distance <= nearestDistance)
                {
                    selected = candidate;
                    nearestDistance = distance;
                }
            }
        }

        // 怒气不足 100 时追加怒气，让原版愤怒系统跟上选定目标。
        if (selected != null && m_219449_().m_219286_(selected) < 100)
        {
            m_219387_(selected, 150, false);
        }
        // The target is reassigned only when the choice changes, so m_6710_ and its memory updates
        // are not repeated each refresh.
        if (selected != m_5448_())
        {
            m_6710_(selected);
        }
    }

    @Override
    public void m_6710_(LivingEntity target)
    {
        super.m_6710_(target);
        // A null target also clears three brain memories and stops navigation, so no leftover
        // memory keeps steering the boss after targeting is dropped.
        if (target == null)
        {
            m_6274_().m_21936_(MemoryModuleType.f_26372_);
            m_6274_().m_21936_(MemoryModuleType.f_217782_);
            m_6274_().m_21936_(MemoryModuleType.f_26370_);
            m_21573_().m_26573_();
        }
        else
        {
            m_219459_(target);
        }
    }

    /**
     * Shared validity rule for target search, retarget checks and attacker locking. It rejects
     * non-living entities, this boss, any other MoonRainbowWarden, entities in another level,
     * entities failing m_6084_ or passing m_213877_ or m_20147_, and armor stands. Players must
     * also pass isValidCombatPlayer.
     */
    public boolean m_219385_(Entity entity)
    {
        if (!(entity instanceof LivingEntity living) || living == this || living instanceof MoonRainbowWarden
                || living.m_9236_() != m_9236_() || !living.m_6084_() || living.m_213877_() || living.m_20147_()
                || living instanceof ArmorStand)
        {
            return false;
        }
        return !(living instanceof Player player) || isValidCombatPlayer(player);
    }

    private static boolean isValidCombatPlayer(Player player)
    {
        return player.m_6084_() && !player.m_5833_() && !player.m_7500_();
    }

    public int m_213860_()
    {
        return 5000;
    }

    protected boolean m_6124_()
    {
        return true;
    }

    @Override
    public void m_20242_(boolean noGravity)
    {
        // 仅在二阶段且不处于蜕变时才允许关闭重力。
        super.m_20242_(noGravity && getPhase() == 2 && getTransitionTicks() == 0);
    }

    private void resetFlight()
    {
        flightTicks = 0;
        f_19804_.m_135381_(DATA_FLYING, false);
        m_20242_(false);
    }

    public float getSingleHitDamageLimit()
    {
        // Scales with m_21233_: a value of 1000 gives 30 and 2000 gives 60.
        return m_21233_() * 0.03f;
    }

    public boolean m_5825_() { return true; }
    public boolean m_6040_() { return true; }
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public boolean m_7301_(MobEffectInstance effect) { return false; }
    public boolean m_5801_() { return false; }
    public void m_147215_(MobEffectInstance effect, Entity source) { }
    public boolean m_142038_() { return false; }

    public int m_21230_()
    {
        return getPhase() >= 2 ? 72 : 50;
    }

    public DamageSource voidDamageSource()
    {
        // Same source as phase2DamageSource, exposed under a second name.
        return phase2DamageSource();
    }

    public static final ResourceLocation MOON_RAINBOW_STRIKE =
            new ResourceLocation("boss_boss_1_png_boss_bos", "moon_rainbow_strike");

    /**
     * Builds a damage source owned by this boss from the MOON_RAINBOW_STRIKE entry in the level's
     * DamageType registry.
     */
    public DamageSource phase2DamageSource()
    {
        Registry<DamageType> registry =
                m_9236_().m_9598_().m_175515_(Registries.f_268580_);
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, MOON_RAINBOW_STRIKE);
        Optional<Holder.Reference<DamageType>> resolved =
                registry.m_203636_(key);
        // If that key is not registered, it falls back to the holder from
        // m_269291_().m_269341_().m_269150_(), so a source is still produced.
        Holder<DamageType> holder = resolved.isPresent()
                ? resolved.get()
                : m_269291_().m_269341_().m_269150_();
        return new DamageSource(holder, this);
    }

    private static final double FLIGHT_CEILING_MARGIN = 20.0D;
    private static final double FLIGHT_TRIGGER_HEIGHT = 9.0D;

    /**
     * Steers phase-2 flight toward an airborne target. The ceiling is 20 blocks above the higher
     * of the ground under the target and the boss's own last ground height. Once triggered, flight
     * lasts at least 40 more ticks, so a target that lands briefly does not drop the boss at once.
     */
    private void tickFlight()
    {
        if (getPhase() < 2)
        {
            resetFlight();
            return;
        }

        LivingEntity target = m_5448_();
        // With no live target, or while a phase-2 skill anchors the boss, flight stops. Gravity is
        // restored only when not anchored, leaving the anchoring skill in control of it.
        if (target == null || !target.m_6084_() || phase2Skills.anchored())
        {
            flightTicks = 0;
            f_19804_.m_135381_(DATA_FLYING, false);
            if (!phase2Skills.anchored()) m_20242_(false);
            return;
        }

        boolean wasFlying = flightTicks > 0;
        // The base is refreshed only from the ground before flight starts, so mid-air ticks never
        // lift the floor.
        if (!wasFlying && m_20096_())
        {
            flightBaseY = m_20182_().f_82480_;
        }

        // 以目标下方的地面为基准限制最高飞行高度。
        BlockHitResult deep = m_9236_().m_45547_(new ClipContext(
                target.m_20182_(),
                target.m_20182_().m_82520_(0.0D, -64.0D, 0.0D),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                target));
        // A miss within 64 blocks falls back to the stored base. Example: base 64 and a hit at 70
        // give terrain 70 and a ceiling of 90, capped at one below m_151558_().
        double terrain = deep.m_6662_() == HitResult.Type.MISS
                ? flightBaseY
                : Math.max(deep.m_82450_().f_82480_, flightBaseY);
        double ceiling = Math.min(terrain + FLIGHT_CEILING_MARGIN, m_9236_().m_151558_() - 1);
        boolean reachable = target.m_20186_() <= ceiling;

        // 玩家以鞘翅滑翔，或其它生物离地且高出触发高度时才起飞。
        boolean airborneTarget = target instanceof Player player
                ? player.m_21255_()
                : !target.m_20096_() && target.m_20186_() - m_20182_().f_82480_ >= FLIGHT_TRIGGER_HEIGHT;
        // Unless the target is under the ceiling and airborne, flightTicks is not topped up.
        if (reachable && airborneTarget)
        {
            flightTicks = Math.max(flightTicks, 40);
        }

        if (flightTicks > 0)
        {
            f_19804_.m_135381_(DATA_FLYING, true);
            flightTicks--;
            m_20242_(true);
            m_21573_().m_26573_();

            Vec3 destination = target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
            // The goal is one block above the target, clamped so the boss never aims past the
            // ceiling.
            if (destination.f_82480_ > ceiling)
            {
                destination = new Vec3(destination.f_82479_, ceiling, destination.f_82481_);
            }
            Vec3 delta = destination.m_82546_(m_20182_());
            // Beyond 2 blocks it moves at a fixed 0.5 blocks per tick toward the goal; closer in
            // it closes 15% of the gap. Example: a gap of 10 gives a step of 0.5, and a gap of 1
            // gives 0.15.
            Vec3 wanted = delta.m_82553_() > 2.0D ? delta.m_82541_().m_82490_(0.5D) : delta.m_82490_(0.15D);
            // While f_19862_ is set below the ceiling, an extra 0.35 upward is added.
            if (f_19862_ && m_20182_().f_82480_ < ceiling)
            {
                wanted = wanted.m_82520_(0.0D, 0.35D, 0.0D);
            }
            // Blends 35% of the current velocity with 65% of the wanted step. From rest, a 0.5
            // step yields 0.325, so direction changes are smoothed over several ticks.
            m_20256_(m_20184_().m_82490_(0.35D).m_82549_(wanted.m_82490_(0.65D)));
            m_21563_().m_24960_(target, 60.0F, 60.0F);
            m_183634_();
            f_19864_ = true;
        }
        else
        {
            f_19804_.m_135381_(DATA_FLYING, false);
            m_20242_(false);
        }
    }

    public MoonRainbowWarden(EntityType<? extends MoonRainbowWarden> entityType, Level level)
    {
        super(entityType, level);
        m_21530_();
        bossEvent.m_8321_(true);
    }

    /**
     * Owns the extra reduction, immunity timing and save data used by applyAdditionalProtection.
     */
    private final BossDamageProtection damageProtection = new BossDamageProtection();
    // 为 true 时放行本类自身的血量写入。
    private boolean allowHealthWrite;

    /**
     * Stays false until the first server tick, so writes made during construction and loading pass
     * the guard.
     */
    private boolean healthGuardArmed;

    /**
     * Opens the guard for one write and restores the previous flag afterwards, so nested calls
     * leave an outer allowance intact even if the write throws.
     */
    private void writeBossHealth(float health)
    {
        boolean previous = allowHealthWrite;
        allowHealthWrite = true;
        try
        {
            m_21153_(health);
        }
        finally
        {
            allowHealthWrite = previous;
        }
    }

    @Override
    public void m_21153_(float health)
    {
        // Non-finite values are dropped before any other check, on both sides.
        if (!Float.isFinite(health))
        {
            return;
        }
        // 服务端守卫启用后，只接受经过放行的血量写入。
        if (m_9236_().f_46443_ || !healthGuardArmed || allowHealthWrite)
        {
            super.m_21153_(health);
        }
    }

    @Override
    public void m_5634_(float amount)
    {
        boolean previous = allowHealthWrite;
        allowHealthWrite = true;
        try
        {
            super.m_5634_(amount);
        }
        finally
        {
            allowHealthWrite = previous;
        }
    }

    @Override
    public void m_6074_()
    {
    }

    @Override
    protected void m_6475_(DamageSource source, float amount)
    {
        boolean previous = allowHealthWrite;
        allowHealthWrite = true;
        try
        {
            super.m_6475_(source, amount);
        }
        finally
        {
            allowHealthWrite = previous;
        }
    }

    // 受到爆炸伤害后，下一 tick 清掉爆炸带来的冲力。
    private boolean explosionImpulsePending;

    /**
     * Phase-2 window after a successful hit, set to 18 and counted down in m_8119_. While it is
     * positive, only sources with tag f_268738_ get through m_6469_.
     */
    private int postHitInvulnTicks;

    public float applyAdditionalProtection(DamageSource source, float amount)
    {
        // Delegates to damageProtection with the current phase and game time.
        return damageProtection.reduce(source, amount, getPhase(), m_9236_().m_46467_());
    }

    public static AttributeSupplier.Builder m_219463_()
    {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 1000.0D)
                .m_22268_(Attributes.f_22284_, 50.0D)
                .m_22268_(Attributes.f_22281_, 30.0D)
                .m_22268_(Attributes.f_22278_, 3.0D)
                .m_22268_(Attributes.f_22279_, 0.36D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        f_19804_.m_135372_(DATA_PHASE, 1);
        f_19804_.m_135372_(DATA_TRANSITION, 0);
        f_19804_.m_135372_(DATA_SHIELD, -1.0f);
        f_19804_.m_135372_(DATA_BURST, 0);
        f_19804_.m_135372_(DATA_FLYING, false);
        f_19804_.m_135372_(DATA_P2_CAST, 0);
        f_19804_.m_135372_(DATA_P2_TIME, 0);
        f_19804_.m_135372_(DATA_CLONE_A, new Vector3f());
        f_19804_.m_135372_(DATA_CLONE_B, new Vector3f());
        f_19804_.m_135372_(DATA_LASER_END, new Vector3f());
        f_19804_.m_135372_(DATA_AVATAR_POS, new Vector3f());
    }

    public int getPhase()
    {
        return f_19804_.m_135370_(DATA_PHASE);
    }

    private void setPhase(int phase)
    {
        f_19804_.m_135381_(DATA_PHASE, phase);
    }

    public int getTransitionTicks()
    {
        return f_19804_.m_135370_(DATA_TRANSITION);
    }

    public float getShieldRatio()
    {
        return f_19804_.m_135370_(DATA_SHIELD);
    }

    public void setShieldRatio(float ratio)
    {
        f_19804_.m_135381_(DATA_SHIELD, ratio);
    }

    public int getBurstShock()
    {
        return f_19804_.m_135370_(DATA_BURST);
    }

    public void setBurstShock(int ticks)
    {
        f_19804_.m_135381_(DATA_BURST, ticks);
    }

    public float getTransitionProgress()
    {
        return getTransitionProgress(0.0F);
    }

    /**
     * Goes from 0 to 1 as the countdown runs. Example: 90 ticks left with partialTick 0 gives 1 -
     * 90/180 = 0.5. Outside a transformation it reports 1 in phase 2 and 0 otherwise.
     */
    public float getTransitionProgress(float partialTick)
    {
        int t = getTransitionTicks();
        if (t <= 0)
        {
            return getPhase() >= 2 ? 1.0F : 0.0F;
        }
        return Mth.m_14036_(1.0F - (t - partialTick) / (float) TRANSITION_TICKS, 0.0F, 1.0F);
    }

    public float getRenderScale(float partialTick)
    {
        if (getTransitionTicks() <= 0)
        {
            return getPhase() >= 2 ? PHASE2_SCALE : 1.0F;
        }
        // 随蜕变进度膨胀，并叠加微小的脉动起伏。
        float progress = getTransitionProgress(partialTick);
        float scale = 1.0F + 0.5F * ease(progress);
        float pulse = 0.025F * progress * progress * Mth.m_14031_((this.f_19797_ + partialTick) * 0.85F);
        return scale + pulse;
    }

    public float getTremor(float partialTick)
    {
        if (getTransitionTicks() <= 0)
        {
            return 0.0F;
        }
        float progress = getTransitionProgress(partialTick);
        // Silent for the first half, then rises linearly. Example: progress 0.75 gives 0.5 and
        // progress 1 gives 1.
        return progress <= 0.5F ? 0.0F : (progress - 0.5F) / 0.5F;
    }

    private static float ease(float progress)
    {
        // A smoothstep raised to 0.8 pushes the curve toward its end sooner. Example: 0.5 smooths
        // to 0.5, then becomes about 0.574.
        float smooth = progress * progress * (3.0F - 2.0F * progress);
        return (float) Math.pow(smooth, 0.8D);
    }

    /**
     * Server-side order: the void rescue and flight reset run before super, and everything else
     * after it. Among those, guard arming comes first, then knockback clearing, forced transition,
     * the quote, protection and crit ticks, and finally either the transformation countdown or the
     * phase skills.
     */
    @Override
    public void m_8119_()
    {
        if (!m_9236_().f_46443_)
        {
            VoidGuard.rescueBossIfInDanger(this);
        }
        // A boss outside active phase 2 has its flight state and gravity reset before super moves
        // it.
        if (!m_9236_().f_46443_ && (getPhase() != 2 || getTransitionTicks() > 0))
        {
            resetFlight();
        }
        super.m_8119_();
        if (m_9236_().f_46443_)
        {
            return;
        }
        // Armed here, after super's first server pass, and re-armed every tick; only forcePurge
        // clears it.
        healthGuardArmed = true;

        // 清掉爆炸造成的水平与向上冲力。
        if (explosionImpulsePending)
        {
            explosionImpulsePending = false;
            Vec3 velocity = m_20184_();
            if (velocity.f_82479_ != 0.0D || velocity.f_82481_ != 0.0D || velocity.f_82480_ > 0.0D)
            {
                // Horizontal motion is zeroed and upward motion removed, while a falling speed is
                // kept, so explosions cannot fling the boss but gravity still applies.
                m_20334_(0.0D, Math.min(0.0D, velocity.f_82480_), 0.0D);
                f_19864_ = true;
            }
        }
        if (postHitInvulnTicks > 0)
        {
            postHitInvulnTicks--;
        }

        // 一阶段血量被外部手段归零时，不走死亡流程，直接进入蜕变。
        if (getPhase() == 1 && getTransitionTicks() == 0 && m_6084_() && m_21223_() <= 0.0F)
        {
            // runSafely logs a failure in this step and moves on instead of aborting the tick.
            runSafely("强制进入蜕变", this::forceEnterTransition);
        }

        // m_21223_() < m_21233_() keeps the line from firing while health sits at the full value,
        // even when the 2000 threshold is met.
        if (!phase1QuotePlayed && getPhase() == 1 && getTransitionTicks() == 0
                && m_6084_() && m_21223_() <= PHASE1_QUOTE_HEALTH && m_21223_() < m_21233_())
        {
            phase1QuotePlayed = true;
            runSafely("一阶段台词广播", () -> broadcastBossLine(
                    "Just let me sleep in the rainbow nation — don't wake me! I won't open my eyes!！！！"));
        }

        // Game time is passed on each tick, matching the time passed to load and reduce.
        damageProtection.tick(m_9236_().m_46467_());

        crits.tick();

        m_20095_();
        m_146915_(false);
        if (!m_21220_().isEmpty())
        {
            m_21219_();
        }

        // The countdown is read raw and rewritten after decrementing, so each server tick consumes
        // exactly one of the 180 ticks.
        int t = f_19804_.m_135370_(DATA_TRANSITION);
        if (t > 0)
        {
            // 蜕变阶段：原地不动、汇聚彩光，倒计时结束后进入二阶段。
            holdStill();
            emitTransitionGlow();
            updateChargeBossBar(t);
            updateChargeSounds(t);
            // 体型随进度增长，每 5 tick 刷新一次碰撞尺寸。
            bodyScale = 1F + 0.5F * ease(1F - t / (float) TRANSITION_TICKS);
            if (t % 5 == 0)
            {
                m_6210_();
            }
            t--;
            f_19804_.m_135381_(DATA_TRANSITION, t);
            // The countdown reaches 0 exactly once per transformation, so completePhaseTwo runs
            // once; beginTransition will not restart it because the phase is no longer 1.
            if (t == 0)
            {
                runSafely("蜕变收尾进入二阶段", this::completePhaseTwo);
            }
        }
        else
        {
            // Outside a transformation the bar shows health; during one, updateChargeBossBar shows
            // charge progress instead.
            bossEvent.m_142711_(m_21223_() / m_21233_());
            // 出土动画期间不执行后续逻辑。
            if (m_217003_(Pose.EMERGING))
            {
                return;
            }
            // Set to 180 by completePhaseTwo, or restored from save, so the phase-2 line plays 180
            // ticks after the change if the boss is still alive.
            if (phaseTwoQuoteTicks > 0)
            {
                phaseTwoQuoteTicks--;
                if (phaseTwoQuoteTicks == 0)
                {
                    phaseTwoQuoteTicks = -1;
                    if (m_6084_())
                    {
                        runSafely("二阶段台词广播", () -> broadcastBossLine("Half-god? So what if I kill another one!"));
                    }
                }
            }
            if (f_19797_ % 10 == 0)
            {
                // The index advances every 10 ticks, so the six-colour cycle repeats every 60
                // ticks.
                bossEvent.m_6451_(rainbowColor(f_19797_ / 10));
            }
            if (getPhase() >= 2)
            {
                // 二阶段战斗计时，用于周期无敌判定。
                if (m_6084_())
                {
                    phaseTwoBattleTicks++;
                }
                if (m_6084_())
                {
                    BossMusicManager.watch(this);
                }
                // Skills tick even when m_6084_ is false, while battle ticks, music and flight
                // need it.
                phase2Skills.tick();
                if (m_6084_())
                {
                    tickFlight();
                }
            }
            else
            {
                phase1Skills.tick();
            }
        }
    }

    // 每 10 tick，或当前目标失效、超出 48 格时重新选择目标。
    @Override
    protected void m_8024_()
    {
        // During a transformation or a phase-2 anchor, both the retargeting and super's own
        // processing are skipped.
        if (getTransitionTicks() > 0 || phase2Skills.anchored())
        {
            return;
        }
        if (!m_217003_(Pose.EMERGING))
        {
            LivingEntity target = m_5448_();
            // Tick 1 forces a first pick right after spawning; afterwards, a target that stops
            // qualifying or moves beyond 48 blocks is replaced at once instead of waiting for the
            // 10-tick beat.
            if (f_19797_ % 10 == 0 || f_19797_ == 1
                    || target != null && (!m_219385_(target) || m_20280_(target) > 48.0D * 48.0D))
            {
                refreshCombatTarget();
            }
        }
        super.m_8024_();
    }

    private void holdStill()
    {
        // Keeps vertical speed, so the boss still falls, while horizontal drift and navigation are
        // cancelled.
        m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
        m_6034_(anchorX, m_20186_(), anchorZ);
        m_21573_().m_26573_();
        if (m_5448_() != null)
        {
            // 蜕变期间清除目标。
            m_6710_(null);
        }
        Player player = m_9236_().m_45930_(this, 32.0D);
        if (player != null)
        {
            // Converts the offset to a yaw, turned at most 1.5 degrees per tick. Example: a player
            // straight along +Z gives atan2 of 90 degrees, minus 90, so a wanted yaw of 0. All
            // three yaw setters get the same value, so body and head stay aligned.
            float wanted = (float) (Mth.m_14136_(player.m_20189_() - m_20189_(), player.m_20185_() - m_20185_()) * 180.0D / Math.PI) - 90.0F;
            float yaw = Mth.m_14148_(m_146908_(), wanted, 1.5F);
            m_146922_(yaw);
            m_5616_(yaw);
            m_5618_(yaw);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        // 出土动画期间免疫伤害。
        if (!m_9236_().f_46443_ && m_217003_(Pose.EMERGING))
        {
            return false;
        }
        // 先记录爆炸伤害，下一 tick 统一清除冲力。
        if (!m_9236_().f_46443_ && source.m_269533_(DamageTypeTags.f_268415_))
        {
            // Marked before the rejections below, so even an explosion this method refuses still
            // has its push cleared next tick.
            explosionImpulsePending = true;
        }
        if (BossDamageProtection.immune(source) || !Float.isFinite(amount) || amount <= 0.0F
                // 没有攻击者的伤害一律无效。
                || source.m_7639_() == null
                || source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268581_)
                || source.m_269533_(DamageTypeTags.f_268549_) || source.m_276093_(DamageTypes.f_268612_)
                || source.m_276093_(DamageTypes.f_268613_) || source.m_276093_(DamageTypes.f_268526_))
        {
            return false;
        }
        // Any of these three windows refuses damage outright, before absorption or super.
        if (getTransitionTicks() > 0
                || phase2Skills.invincible()
                || periodicInvincible())
        {
            return false;
        }

        if (getPhase() >= 2 && postHitInvulnTicks > 0 && !source.m_269533_(DamageTypeTags.f_268738_))
        {
            return false;
        }

        if (getPhase() == 1 && !m_9236_().f_46443_ && m_9236_() instanceof ServerLevel serverLevel)
        {
            // Phase 1 lets the skill manager shrink the amount first; fully absorbed hits return
            // false without touching super.
            amount = phase1Skills.absorbDamage(amount, serverLevel);
            if (amount <= 0.0F)
            {
                return false;
            }
        }

        boolean result = super.m_6469_(source, amount);
        if (result && !m_9236_().f_46443_)
        {
            // 锁定攻击者并立即反击。
            if (source.m_7639_() instanceof LivingEntity attacker && attacker != this && m_219385_(attacker))
            {
                lockedTarget = attacker;
                runSafely("反击锁定", () -> m_6710_(attacker));
            }
            if (source.m_7639_() instanceof Player wearer && BloodArmorItems.isFullSet(wearer))
            {
                crits.suppressFromBloodArmor();
            }
        }
        if (result && getPhase() >= 2)
        {
            // Starts the 18-tick window only on hits that went through; blocked hits leave it
            // untouched.
            postHitInvulnTicks = 18;
        }
        if (getPhase() >= 2)
        {
            // Runs after every phase-2 call that reaches this point, whether or not the hit
            // landed.
            phase2Skills.tryRevive();
        }
        return result;
    }

    @Override
    public boolean m_7327_(Entity target)
    {
        if (getTransitionTicks() > 0 || phase2Skills.anchored())
        {
            return false;
        }
        if (getPhase() >= 2 && target instanceof LivingEntity living)
        {
            // 复刻原版 Warden 的攻击事件与音效，并在五种伤害类型间轮换结算。
            m_9236_().m_7605_(this, (byte) 4);
            m_5496_(SoundEvents.f_215778_, 10.0F, m_6100_());
            SonicBoom.m_217698_(this, 40);
            Phase2Damage.Kind[] cycle = {
                    Phase2Damage.Kind.MELEE,
                    Phase2Damage.Kind.MAGIC,
                    Phase2Damage.Kind.EXPLOSION,
                    Phase2Damage.Kind.VOID,
                    Phase2Damage.Kind.TRUE
            };
            // floorMod keeps the index valid even if the counter overflows to negative. Example: a
            // counter of 7 selects 7 mod 5 = 2, EXPLOSION.
            Phase2Damage.Kind kind = cycle[Math.floorMod(phase2MeleeIndex++, cycle.length)];
            float amount = (float) m_21133_(Attributes.f_22281_);
            boolean damaged = Phase2Damage.deal(this, living, kind, amount, true);
            // The follow-up calls and the hand swing run only when Phase2Damage.deal reports
            // damage.
            if (damaged)
            {
                this.m_19970_(this, target);
                this.m_21335_(target);
                this.m_21011_(InteractionHand.MAIN_HAND, true);
            }
            return damaged;
        }
        return super.m_7327_(target);
    }

    @Override
    public void m_6667_(DamageSource source)
    {
        if (BossDamageProtection.immune(source) || m_21223_() > 0.0F)
        {
            return;
        }
        // 一阶段不走死亡流程，直接进入蜕变转场。
        if (!m_9236_().f_46443_ && getPhase() == 1)
        {
            beginTransition();
            return;
        }
        super.m_6667_(source);
        // 二阶段真正死亡后释放时停源，并清掉音乐跟踪与血条。
        if (f_20890_ && !m_9236_().f_46443_)
        {
            TimeStopManager.release(this);
            BossMusicManager.forget(this);
            bossEvent.m_7706_();
        }
    }

    private void beginTransition()
    {
        if (getPhase() != 1)
        {
            return;
        }
        writeBossHealth(Math.max(1.0F, m_21223_()));
        if (getTransitionTicks() > 0)
        {
            return;
        }
        // The anchor is taken once at the start, and holdStill pins the boss to it.
        anchorX = m_20185_();
        anchorZ = m_20189_();
        // The bar fill is set to 0 here; updateChargeBossBar then raises it as the countdown runs.
        f_19804_.m_135381_(DATA_TRANSITION, TRANSITION_TICKS);
        bossEvent.m_6451_(BossEvent.BossBarColor.PURPLE);
        bossEvent.m_142711_(0.0F);
        runSafely("一阶段技能收摊", phase1Skills::resetAll);
        // 蜕变起手演出：清除目标、停下并咆哮，给玩家一个"要变身了"的明确信号。
        runSafely("蜕变起手演出", () ->
        {
            m_6710_(null);
            flightTicks = 0;
            m_20242_(false);
            m_21573_().m_26573_();
            m_20334_(0.0D, 0.0D, 0.0D);
            m_5496_(SoundEvents.f_215772_, 3.0F, 0.55F);
            m_5496_(SoundEvents.f_215775_, 3.0F, 0.7F);
        });
    }

    /** 服务端且处于一阶段时立即进入蜕变。 */
    public void forceEnterTransition()
    {
        if (!m_9236_().f_46443_ && getPhase() == 1)
        {
            beginTransition();
        }
    }

    private void completePhaseTwo()
    {
        setPhase(2);
        phaseTwoQuoteTicks = PHASE2_QUOTE_DELAY_TICKS;
        runSafely("第二阶段属性与体型生效", () ->
        {
            applyPhaseTwoAttributes();
            bodyScale = PHASE2_SCALE;
            m_6210_();
            bossEvent.m_6451_(BossEvent.BossBarColor.PURPLE);
            bossEvent.m_142711_(1.0F);
            bossEvent.m_6456_(Component.m_237115_(NAME_KEY_PHASE2));
            phase2Skills.resetForPhaseStart();
        });
        // 蜕变收尾视觉演出。
        runSafely("蜕变收尾演出", () ->
        {
            m_5496_(SoundEvents.f_215769_, 4.0F, 0.9F);
            // These two sounds play through the level from the boss's coordinates, while the first
            // plays through the entity.
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0F, 0.7F);
            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 4.0F, 1.15F);
            spawnTransformationExplosion();
        });
    }

    /** 每个步骤独立容错：出错只记录一条错误并跳过，不中断后续步骤。 */
    private static void runSafely(String step, Runnable action)
    {
        try
        {
            action.run();
        }
        catch (Throwable t)
        {
            LOGGER.error("月虹沃登执行“{}”时出错，已跳过该步骤（不影响蜕变继续）", step, t);
        }
    }

    private void broadcastBossLine(String text)
    {
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            serverLevel.m_7654_().m_6846_()
                    .m_240416_(Component.m_237113_(text).m_130940_(ChatFormatting.DARK_PURPLE), false);
        }
    }

    private void applyPhaseTwoAttributes()
    {
        m_21051_(Attributes.f_22276_).m_22100_(2000.0D);
        m_21051_(Attributes.f_22284_).m_22100_(72.0D);
        m_21051_(Attributes.f_22281_).m_22100_(40.0D);
        m_21051_(Attributes.f_22278_).m_22100_(5.0D);
        m_21051_(Attributes.f_22279_).m_22100_(0.36D);
        m_21051_(Attributes.f_22277_).m_22100_(48.0D);
        writeBossHealth(m_21233_());
    }

    @Override
    public EntityDimensions m_6972_(Pose pose)
    {
        EntityDimensions base = super.m_6972_(pose);
        return this.bodyScale > 1.0F ? base.m_20388_(this.bodyScale) : base;
    }

    private void updateChargeSounds(int t)
    {
        // Elapsed ticks drive the beats. At progress 0 the heartbeat interval is 16; at progress 1
        // it is 16 * 0.15 = 2.4, truncated to 2 and raised to the floor of 3. The second sound
        // joins past progress 0.5, every 25 ticks; the third past 0.28, every 45 ticks.
        int elapsed = TRANSITION_TICKS - t;
        float progress = getTransitionProgress();
        // 越接近蜕变，心跳间隔越短、音量越大——让玩家能"听出"倒计时。
        int interval = Math.max(3, (int) (16.0F * (1.0F - progress * 0.85F)));
        if (elapsed % interval == 0)
        {
            m_5496_(SoundEvents.f_215762_, 2.2F + progress * 2.2F, 0.75F + progress * 0.5F);
        }
        if (progress > 0.5F && elapsed % 25 == 0)
        {
            m_5496_(SoundEvents.f_215772_, 1.4F + progress * 2.2F, 0.8F + progress * 0.6F);
        }
        if (progress > 0.28F && elapsed % 45 == 0)
        {
            m_5496_(SoundEvents.f_215775_, 2.0F, 0.7F + progress * 0.7F);
        }
    }

    private void updateChargeBossBar(int t)
    {
        // Example: 45 ticks left gives fill 0.75 and a period of (int)(6 * 0.4) = 2. The colour
        // index is tick/2, so the bar cycles faster than the 10-tick rate used in combat.
        float progress = 1.0F - t / (float) TRANSITION_TICKS;
        bossEvent.m_142711_(Mth.m_14036_(progress, 0.0F, 1.0F));
        // 越接近蜕变，血条颜色轮换越快。
        int period = Math.max(1, (int) (6.0F * (1.0F - progress * 0.8F)));
        if (f_19797_ % period == 0)
        {
            bossEvent.m_6451_(rainbowColor(f_19797_ / 2));
        }
    }

    private void emitTransitionGlow()
    {
        // Emits only every fifth tick and only on a ServerLevel. The count rises from 2 at
        // progress 0 to 6 at progress 1. The outer radius grows from 1.3 to 2.7 blocks.
        if (f_19797_ % 5 != 0 || !(m_9236_() instanceof ServerLevel serverLevel))
        {
            return;
        }
        float progress = getTransitionProgress();
        Vector3f[] colors = rainbowColors();
        double height = m_20206_();
        int count = 2 + (int) (progress * 4.0F);
        for (int i = 0; i < count; i++)
        {
            double angle = serverLevel.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius = 0.6D + serverLevel.f_46441_.m_188500_() * (0.7D + progress * 1.4D);
            Vector3f color = colors[serverLevel.f_46441_.m_188503_(colors.length)];
            serverLevel.m_8767_(new DustParticleOptions(color, 1.0F + progress * 1.5F),
                    m_20185_() + Math.cos(angle) * radius, m_20186_() + serverLevel.f_46441_.m_188500_() * height,
                    m_20189_() + Math.sin(angle) * radius, 1, 0.0D, 0.05D, 0.0D, 0.0D);
        }
    }

    private void spawnTransformationExplosion()
    {
        if (!(m_9236_() instanceof ServerLevel serverLevel))
        {
            return;
        }

        double x = m_20185_();
        double z = m_20189_();
        double y = m_20186_() + m_20206_() * 0.5D;
        Vector3f[] colors = rainbowColors();

        serverLevel.m_8767_(ParticleTypes.f_123812_, x, y, z, 3, 1.0D, 1.0D, 1.0D, 0.0D);
        serverLevel.m_8767_(ParticleTypes.f_123747_, x, y, z, 6, 0.6D, 0.9D, 0.6D, 0.0D);
        serverLevel.m_8767_(ParticleTypes.f_235902_, x, y, z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        // Four rings of radii 1.5, 3.2, 4.9 and 6.6 with 20, 28, 36 and 44 points, stacked from
        // 0.9 below to 0.9 above mid-height. The colour index (i + ring) shifts each ring by one
        // colour.
        for (int ring = 0; ring < 4; ring++)
        {
            double radius = 1.5D + ring * 1.7D;
            int points = 20 + ring * 8;
            double ringY = y - 0.9D + ring * 0.6D;
            for (int i = 0; i < points; i++)
            {
                double angle = (Math.PI * 2.0D / points) * i + ring * 0.4D;
                Vector3f color = colors[(i + ring) % colors.length];
                serverLevel.m_8767_(new DustParticleOptions(color, 1.5F + ring * 0.4F),
                        x + Math.cos(angle) * radius, ringY, z + Math.sin(angle) * radius,
                        1, 0.0D, 0.15D, 0.0D, 0.0D);
            }
        }

        // A 26-particle column rising 0.5 blocks per step, up to 12.5 blocks, whose spread widens
        // from 0.35 to 1.6.
        for (int i = 0; i < 26; i++)
        {
            double h = i * 0.5D;
            double spread = 0.35D + h * 0.1D;
            Vector3f color = colors[i % colors.length];
            serverLevel.m_8767_(new DustParticleOptions(color, 1.4F),
                    x, m_20186_() + h, z, 1, spread, 0.15D, spread, 0.03D);
        }

        serverLevel.m_8767_(ParticleTypes.f_235898_, x, y, z,
                30, 1.6D, 1.6D, 1.6D, 0.06D);
        serverLevel.m_8767_(ParticleTypes.f_123810_, x, y, z, 40, 1.2D, 1.4D, 1.2D, 0.3D);
        // 延后到下一次服务器任务执行爆炸；NONE：不破坏方块。
        serverLevel.m_7654_().execute(() -> runSafely("蜕变爆炸伤害结算", () ->
        {
            // The check and position are taken when the deferred task runs, so the blast follows
            // the boss and is skipped if m_213877_ reports removal by then.
            if (!m_213877_())
            {
                serverLevel.m_254849_(this, m_20185_(), m_20186_() + m_20206_() * 0.5D, m_20189_(),
                        4.0F, Level.ExplosionInteraction.NONE);
            }
        }));
    }

    private static Vector3f[] rainbowColors()
    {
        return new Vector3f[]{
                new Vector3f(1.0F, 0.25F, 0.25F), new Vector3f(1.0F, 0.6F, 0.25F),
                new Vector3f(1.0F, 1.0F, 0.35F), new Vector3f(0.45F, 1.0F, 0.45F),
                new Vector3f(0.3F, 0.9F, 1.0F), new Vector3f(0.3F, 0.55F, 1.0F),
                new Vector3f(0.7F, 0.4F, 1.0F)};
    }

    private static BossEvent.BossBarColor rainbowColor(int index)
    {
        BossEvent.BossBarColor[] colors = {
                BossEvent.BossBarColor.RED, BossEvent.BossBarColor.YELLOW,
                BossEvent.BossBarColor.GREEN, BossEvent.BossBarColor.BLUE,
                BossEvent.BossBarColor.PURPLE, BossEvent.BossBarColor.PINK};
        // floorMod wraps any index, including negative ones, into the six entries.
        return colors[Math.floorMod(index, colors.length)];
    }

    @Override
    public void m_6457_(ServerPlayer player)
    {
        super.m_6457_(player);
        bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player)
    {
        super.m_6452_(player);
        bossEvent.m_6539_(player);
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        tag.m_128405_(PHASE_TAG, getPhase());
        int transition = getTransitionTicks();
        if (transition > 0)
        {
            // 蜕变途中保存时，一并记录剩余时间与锚点。
            tag.m_128405_("MoonRainbowTransition", transition);
            tag.m_128347_("MoonTransitionAnchorX", anchorX);
            tag.m_128347_("MoonTransitionAnchorZ", anchorZ);
        }
        damageProtection.save(tag);
        crits.save(tag);
        phase1Skills.save(tag);
        phase2Skills.save(tag);
        // The opening-shield flag is written under its own key in addition to phase1Skills.save,
        // and load restores it after phase1Skills.load.
        tag.m_128379_("Phase1OpeningShield", phase1Skills.openingShieldDone());
        tag.m_128405_("Phase2MeleeIndex", phase2MeleeIndex);
        tag.m_128405_("PhaseTwoBattleTicks", phaseTwoBattleTicks);
        tag.m_128379_("MoonRainbowQuote1", phase1QuotePlayed);
        if (phaseTwoQuoteTicks > 0)
        {
            tag.m_128405_("MoonRainbowQuote2In", phaseTwoQuoteTicks);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        damageProtection.load(tag, m_9236_().m_46467_());
        crits.load(tag);
        resetFlight();
        phase1Skills.load(tag);
        phase2Skills.load(tag);
        phase1Skills.setOpeningShieldDone(tag.m_128471_("Phase1OpeningShield"));
        // Negative saved counters are clamped to 0. A saved quote timer is forced to at least 1 so
        // it still fires.
        phase2MeleeIndex = Math.max(0, tag.m_128451_("Phase2MeleeIndex"));
        phaseTwoBattleTicks = Math.max(0, tag.m_128451_("PhaseTwoBattleTicks"));
        phase1QuotePlayed = tag.m_128471_("MoonRainbowQuote1");
        phaseTwoQuoteTicks = tag.m_128441_("MoonRainbowQuote2In") ? Math.max(1, tag.m_128451_("MoonRainbowQuote2In")) : -1;
        // Reset to the phase-1 value; the phase-2 branch below raises it again through
        // applyPhaseTwoAttributes.
        m_21051_(Attributes.f_22284_).m_22100_(50.0D);
        m_146915_(false);
        m_21219_();
        if (tag.m_128441_(PHASE_TAG) && tag.m_128451_(PHASE_TAG) >= 2)
        {
            // Health is read before applyPhaseTwoAttributes fills it to maximum, then restored
            // within 0.01 and the new maximum, so a reload keeps the saved health rather than
            // refilling it.
            float savedHealth = m_21223_();
            setPhase(2);
            applyPhaseTwoAttributes();
            writeBossHealth(Mth.m_14036_(savedHealth, 0.01F, m_21233_()));
            bodyScale = PHASE2_SCALE;
            m_6210_();
            bossEvent.m_6456_(Component.m_237115_(NAME_KEY_PHASE2));
        }
        else if (tag.m_128451_("MoonRainbowTransition") > 0)
        {
            anchorX = tag.m_128441_("MoonTransitionAnchorX") ? tag.m_128459_("MoonTransitionAnchorX") : m_20185_();
            anchorZ = tag.m_128441_("MoonTransitionAnchorZ") ? tag.m_128459_("MoonTransitionAnchorZ") : m_20189_();
            f_19804_.m_135381_(DATA_TRANSITION, tag.m_128451_("MoonRainbowTransition"));
        }
    }

    @Override
    public void onRemovedFromWorld()
    {
        // Frees the time-stop source and the boss bar when the entity leaves the world, whatever
        // the reason.
        TimeStopManager.release(this);
        bossEvent.m_7706_();
        super.onRemovedFromWorld();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason)
    {
        // 服务端仍有血量时，拒绝会销毁实体的移除。
        if (!m_9236_().f_46443_ && reason.m_146965_() && m_21223_() > 0.0F)
        {
            return;
        }
        TimeStopManager.release(this);
        super.m_142687_(reason);
        bossEvent.m_7706_();
    }

    /**
     * 强制清除：绕过血量守卫与移除拦截，直接归零并移除。
     **/
    public void forcePurge()
    {
        healthGuardArmed = false;
        allowHealthWrite = true;
        super.m_21153_(0.0F);
        TimeStopManager.release(this);
        super.m_142687_(Entity.RemovalReason.DISCARDED);
        bossEvent.m_7706_();
    }

    public void purpleTrueDamage(float amount, Entity attacker)
    {
        if (m_9236_().f_46443_ || !m_6084_() || !Float.isFinite(amount) || amount <= 0.0F)
        {
            return;
        }
        postHitInvulnTicks = 0;
        boolean previous = allowHealthWrite;
        allowHealthWrite = true;
        try
        {
            // The guard is opened for this one write, restoring the previous flag even if the
            // write throws.
            m_21153_(m_21223_() - amount);
        }
        finally
        {
            allowHealthWrite = previous;
        }
        if (attacker instanceof LivingEntity living && living != this)
        {
            m_6703_(living);
            m_6710_(living);
        }
        m_146850_(GameEvent.f_223706_);
        if (m_21223_() <= 0.0F)
        {
            // Reaching zero routes through m_6667_ with the sword's purge source, so in phase 1
            // this starts the transformation, unless BossDamageProtection.immune rejects that
            // source.
            m_6667_(PurpleSwordItem.purgeSource(m_9236_(), attacker));
        }
    }
}
