/*
 * Runs a large rideable multipart entity whose durability, flight and weapon state sit in synced
 * entity data. Each tick the server advances cooldowns, reload, weapon, melee, fuel and death
 * countdowns, while clients run the effect hook and blend animation values; then the instance that
 * controls movement applies driver input through drive or coasts through idlePhysics. Client input
 * and seat adjustments arrive through static hooks that default to no-ops. Afterwards clients
 * record per-tick motion for smoothed cockpit frames, and every side refits twenty-one part
 * hitboxes whose damage goes to the parent's hurt.
 */
package cn.ixvemex.generated.gshifthudhud.entity;

import cn.ixvemex.generated.gshifthudhud.common.DownSystem;
import cn.ixvemex.generated.gshifthudhud.common.GundamHitboxRig;
import cn.ixvemex.generated.gshifthudhud.common.LockOnSystem;
import cn.ixvemex.generated.gshifthudhud.common.ModItems;
import cn.ixvemex.generated.gshifthudhud.common.ModNetwork;
import cn.ixvemex.generated.gshifthudhud.common.ModSounds;
import cn.ixvemex.generated.gshifthudhud.common.StunSystem;
import cn.ixvemex.generated.gshifthudhud.network.GundamPositionSyncPayload;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

/**
 * Extends plain Entity rather than LivingEntity, so health is the synced durability value, damage
 * is filtered in hurt, and gravity and drag are applied by hand in drive and idlePhysics.
 */
public class XiGundamEntity extends Entity {

    // ------------------------------------------------------------------
    // 尺寸
    // ------------------------------------------------------------------

    public static final float HITBOX_WIDTH = 7.0F;
    public static final float HITBOX_HEIGHT = 26.0F;

    // ------------------------------------------------------------------
    // 飞行速度档位（方块/刻）
    // ------------------------------------------------------------------

    public static final double[] FLIGHT_SPEEDS = {1.8, 5.0, 11.0, 17.0};
    /**
     * SPEED_KEYS is indexed in parallel with FLIGHT_SPEEDS; cycleSpeedLevel builds the translation
     * key from it and shows the speed times 20 per second, so level 2 reports 11.0 × 20 = 220.
     */
    public static final String[] SPEED_KEYS = {"cruise", "combat", "high", "supersonic"};
    /** 喷推给出的加速倍率。 */
    public static final double BOOST_MULTIPLIER = 1.5;
    /** 估算马赫所用的音速（游戏方块每秒）。 */
    public static final double SONIC_BLOCKS_PER_SECOND = 340.0;
    /**
     * 每 tick 最大位移 —— 最快档位乘以喷推倍率。
     * 客户端上报移动的距离上限由它推导。
     */
    public static final double MAX_STEP = FLIGHT_SPEEDS[FLIGHT_SPEEDS.length - 1] * BOOST_MULTIPLIER;

    // ------------------------------------------------------------------
    // 来自客户端的输入钩子 —— 默认返回 false/空操作，由客户端在启动时覆写，
    // 保持实体本身与客户端代码无关。
    // ------------------------------------------------------------------

    public static BooleanSupplier ascendKey = () -> false;
    /**
     * Until a client replaces them, these suppliers and ascendKey read false, so requestedManeuver
     * returns MANEUVER_NONE and drive never turns boosting on. They are polled by drive,
     * requestedManeuver and isDriverTurning, and ascendKey also by clientAnimTick.
     */
    public static BooleanSupplier boostKey = () -> false;
    public static BooleanSupplier maneuverKey = () -> false;
    /**
     * Receives the new maneuver code each time drive sees requestedManeuver differ from
     * lastManeuverSent, just before setManeuver applies it on that instance.
     */
    public static Consumer<Integer> jetJumpRequest = maneuver -> {
    };
    /**
     * Invoked right after drive in tick, only on the client and only when the driver is the local
     * player.
     */
    public static Consumer<XiGundamEntity> movementSync = gundam -> {
    };
    /**
     * Maneuver codes are stored in DATA_MANEUVER; getManeuver clamps any stored value into 0..5,
     * and maneuverVector gives each code its direction and speed factor.
     */
    public static final int MANEUVER_NONE = 0;
    public static final int MANEUVER_UP = 1;
    public static final int MANEUVER_FORWARD = 2;
    public static final int MANEUVER_BACKWARD = 3;
    public static final int MANEUVER_LEFT = 4;
    public static final int MANEUVER_RIGHT = 5;
    /**
     * 每个客户端 tick 调用，用于客户端特效。空操作的默认值让实体保持与客户端无关。
     */
    public static Consumer<XiGundamEntity> clientFx = gundam -> {
    };
    /** 客户端调整乘员的座位偏移 */
    public static BiFunction<Entity, Vec3, Vec3> firstPersonSeatOffset = (passenger, base) -> base;

    // ------------------------------------------------------------------
    // 同步数据
    // ------------------------------------------------------------------

    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Index into FLIGHT_SPEEDS, clamped to 0..3 on both read and write; the default 1 selects 5.0
     * blocks per tick.
     */
    private static final EntityDataAccessor<Integer> DATA_SPEED =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    /**
     * Written by serverTick as measured movement divided by MAX_STEP while flying and as 0
     * otherwise; setThrust clamps it to 0..1.
     */
    private static final EntityDataAccessor<Float> DATA_THRUST =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_BOOSTING =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Countdown that isJetJumping tests; setManeuver, drive and serverTick keep resetting it to 10
     * while a maneuver runs or the body is airborne out of flight.
     */
    private static final EntityDataAccessor<Integer> DATA_JET_JUMP_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    /**
     * Kept in 0..JET_FUEL_MAX by setJetFuel; refilled on ground contact and drained only while a
     * maneuver runs outside flight.
     */
    private static final EntityDataAccessor<Float> DATA_JET_FUEL =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_MANEUVER =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    /**
     * Copied each server tick from the driver's zza and xxa, zeroed while control is locked, so
     * instances that do not control movement can still animate walking and flight direction;
     * DATA_SIDE_INPUT works the same way.
     */
    private static final EntityDataAccessor<Float> DATA_FORWARD_INPUT =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_SIDE_INPUT =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Counts down from FULL_BURST_DURATION once per server tick; isFullBursting is true while it
     * is above zero and it blocks the rifle, sword swap, blocking and melee.
     */
    private static final EntityDataAccessor<Integer> DATA_FULL_BURST_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    /**
     * Draw or stow countdown taken from weaponDuration; when serverTick brings it to zero
     * DATA_SWORD_MODE takes the value of DATA_WEAPON_DRAWING, so sword mode flips only after the
     * animation ends.
     */
    private static final EntityDataAccessor<Integer> DATA_WEAPON_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    /**
     * DATA_WEAPON_DRAWING records which way the current swap goes, and DATA_WEAPON_SKY whether it
     * began in flight, which picks the 60- or 50-tick duration.
     */
    private static final EntityDataAccessor<Boolean> DATA_WEAPON_DRAWING =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_WEAPON_SKY =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SWORD_MODE =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Stored only as already validated by setBlocking; serverTick clears it for a new driver or no
     * driver, and stopAllActions clears it too.
     */
    private static final EntityDataAccessor<Boolean> DATA_BLOCKING =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Remaining ticks of the whole melee action; serverTick derives the elapsed tick as
     * meleeActionDuration minus remaining plus one.
     */
    private static final EntityDataAccessor<Integer> DATA_MELEE_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    /**
     * Latched from isFlying when the attack starts, so landing mid-swing keeps the sky timings and
     * damage.
     */
    private static final EntityDataAccessor<Boolean> DATA_MELEE_SKY =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set on a victim by startMeleeFallAnimation to the attacker's remaining melee ticks; while
     * above zero isFallDownAnimating is true.
     */
    private static final EntityDataAccessor<Integer> DATA_MELEE_FALL_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_MELEE_FALL_SKY =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Aim pose shown for RIFLE_AIM_DURATION ticks after each shot, with the yaw and pitch computed
     * in fireRifle.
     */
    private static final EntityDataAccessor<Integer> DATA_RIFLE_AIM_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_RIFLE_AIM_YAW =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_RIFLE_AIM_PITCH =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Ammo and reload ticks are clamped by their setters and written to the save tag; reaching
     * zero ammo starts a reload that refills to getRifleMaxAmmo.
     */
    private static final EntityDataAccessor<Integer> DATA_RIFLE_AMMO =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_RIFLE_RELOAD_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);
    /**
     * Durability replaces entity health; setDurability clamps it to 0..getMaxDurability.
     */
    private static final EntityDataAccessor<Float> DATA_DURABILITY =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Nonzero means the death sequence is running; serverTick counts it down and explodes at zero.
     */
    private static final EntityDataAccessor<Integer> DATA_DEATH_TICKS =
            SynchedEntityData.defineId(XiGundamEntity.class, EntityDataSerializers.INT);

    /** 耐久度，血量 */
    public static final float MAX_DURABILITY = 5000.0F;
    /** 全弹发射动画时间  */
    public static final int FULL_BURST_DURATION = 25;
    /**
     * Full-burst missiles leave on the first tickFullBurstMissiles call after startFullBurst and
     * then every second server tick, so the twelfth follows the first by 22 ticks, inside the
     * 25-tick animation.
     */
    public static final int FULL_BURST_MISSILE_COUNT = 12;
    /**
     * Funnel missiles are all spawned in one call of launchFunnelMissiles, in three rows of two.
     */
    public static final int FUNNEL_MISSILE_COUNT = 6;
    /** 全弹发射/浮游炮冷却 */
    private static final int FULL_BURST_COOLDOWN_TICKS = 80;
    /**
     * Both cooldowns are set on use and decremented once per server tick, so another use is
     * possible 80 ticks later, four seconds at 20 ticks per second.
     */
    private static final int FUNNEL_MISSILE_COOLDOWN_TICKS = 80;
    /**
     * The damage and lifetime values are handed to HomingMissileEntity unchanged: the FULL_BURST
     * ones for the staggered missiles, the FUNNEL ones for the six-missile salvo.
     */
    public static final float FULL_BURST_MISSILE_DAMAGE = 55.0F;
    public static final float FUNNEL_MISSILE_DAMAGE = 60.0F;
    private static final int NORMAL_MISSILE_LIFETIME = 70;
    private static final int FUNNEL_MISSILE_LIFETIME = 120;
    /** 倒地动画（地面，天空）*/
    public static final int FALL_DOWN_GROUND_DURATION = 20;
    /**
     * fallDownProgress divides by one of these according to fallDownSky, so a sky fall reaches
     * progress 1.0 in half the ticks of a ground fall.
     */
    public static final int FALL_DOWN_SKY_DURATION = 10;
    /**
     * serverTick decrements the death counter before testing it, so the explosion happens on the
     * 20th server tick after startDeathSequence.
     */
    private static final int DEATH_EXPLOSION_DELAY = 20;
    /** 刀动画（地面 ， 天空）*/
    public static final int SWORD_GROUND_DURATION = 50;
    /**
     * Read through weaponDuration, which subclasses may override.
     */
    public static final int SWORD_SKY_DURATION = 60;
    /** 近战地面 空中 动作时长 */
    public static final int MELEE_GROUND_DURATION = 49;
    /**
     * A sky melee action lasts 20 + 60 = 80 ticks, but meleeProgress divides by the 20-tick
     * animation length, so the pose holds at full progress for the last 60.
     */
    public static final int MELEE_SKY_ANIMATION_DURATION = 20;
    public static final int MELEE_SKY_HOLD_DURATION = 60;
    public static final int MELEE_SKY_DURATION = MELEE_SKY_ANIMATION_DURATION + MELEE_SKY_HOLD_DURATION;
    /**
     * Hit and sound ticks count from 1 on the first server tick of the swing; for a ground swing,
     * elapsed 9, 25 and 42 fall on remaining counts 41, 25 and 8.
     */
    private static final int[] MELEE_GROUND_HIT_TICKS = {9, 25, 42};
    private static final int MELEE_SKY_HIT_TICK = 10;
    private static final int MELEE_GROUND_SECOND_SWING_SOUND_TICK = 25;
    private static final int MELEE_SKY_SECOND_SWING_SOUND_TICK = 10;
    /**
     * One ground swing can land three hits, up to 1800 damage on a target that accepts each of
     * them.
     */
    public static final float WEAPON_DAMAGE = 600.0F;
    private static final float MELEE_GROUND_DAMAGE = WEAPON_DAMAGE;
    private static final float MELEE_SKY_DAMAGE = WEAPON_DAMAGE;
    /**
     * Limits horizontal distance only; vertical reach comes from the fixed 5-block inflate in
     * applyMeleeDamage.
     */
    private static final double MELEE_REACH = 20.0D;
    /**
     * Cosine of the half-angle of the melee cone, about 63 degrees either side of forward.
     */
    private static final double MELEE_HALF_ANGLE_COS = 0.45D;
    /** 格挡时候格挡的角度 .5 = 60度 */
    private static final double BLOCK_HALF_ANGLE_COS = 0.5D;
    /** 格挡减伤 */
    private static final float BLOCK_DAMAGE_MULTIPLIER = 0.2F;
    /** 机炮类 */
    public static final float VULCAN_DAMAGE = 10.0F;
    /**
     * Passed as the variant argument of BeamRifleShotEntity for every vulcan round.
     */
    public static final int VULCAN_SHOT_VARIANT = 4;
    /**
     * serverTick decrements the cooldown before checking it, so a held trigger fires a pair of
     * rounds every second tick.
     */
    private static final int VULCAN_INTERVAL_TICKS = 2;
    /**
     * RGB colour of the dust puff at each vulcan muzzle.
     */
    private static final Vector3f VULCAN_YELLOW = new Vector3f(1.0F, 0.84F, 0.08F);
    /** 普通射击 */
    public static final int RIFLE_COOLDOWN_TICKS = 8;
    /**
     * The aim pose lasts 6 ticks, shorter than the 8-tick cooldown, so it ends before the next
     * shot is allowed.
     */
    public static final int RIFLE_AIM_DURATION = 6;
    /**
     * At 8 ticks between shots, the fifteenth shot comes at least 112 ticks after the first, then
     * the 100-tick reload runs.
     */
    public static final int RIFLE_MAX_AMMO = 15;
    public static final int RIFLE_RELOAD_DURATION = 100;
    /**
     * A dot product below 0 with the horizontal forward means more than 90 degrees off the body's
     * facing; such shots are refused.
     */
    private static final double RIFLE_FORWARD_DOT_LIMIT = 0.0D;
    /**
     * The client-supplied muzzle must lie within this many bounding-box heights of the box center,
     * e.g. 52 blocks for a 26-block-tall box.
     */
    private static final double MAX_MUZZLE_DISTANCE_HEIGHT_MULTIPLIER = 2.0D;
    /**
     * Length of the aim ray cast from the driver's eye in rifleAimPoint.
     */
    private static final double RIFLE_AIM_DISTANCE = 512.0D;

    // ------------------------------------------------------------------
    // 服务端状态
    // ------------------------------------------------------------------

    /** Set true by an explicit seated dismount or by scripted release. */
    private boolean releaseRequested;
    /**
     * Position at the previous server tick, used to measure actual movement; prevValid stays false
     * until the first sample, so the first measurement is 0.
     */
    private double prevX, prevY, prevZ;
    private boolean prevValid;
    /**
     * Straight-line distance moved during the last server tick, also the source of DATA_THRUST.
     */
    private double measuredMovementPerTick;
    /**
     * Last maneuver code handed to jetJumpRequest, so the hook and setManeuver run only when the
     * requested maneuver changes.
     */
    private int lastManeuverSent = 0;
    /**
     * Client-side displacement over the last two ticks, used as Hermite tangents when
     * interpolating the cockpit position between ticks.
     */
    private Vec3 cockpitPreviousDisplacement = Vec3.ZERO;
    private Vec3 cockpitCurrentDisplacement = Vec3.ZERO;
    /**
     * Wrapped yaw change over the last two ticks, used the same way for the cockpit yaw.
     */
    private float cockpitPreviousYawDelta;
    private float cockpitCurrentYawDelta;
    /**
     * False until updateCockpitMotionHistory has run once; until then interpolation is linear.
     */
    private boolean cockpitMotionInitialized;
    /**
     * Frame-rate smoothed seat yaw for the local driver, with the System.nanoTime of its last
     * update and the passenger id it belongs to.
     */
    private float cockpitFrameYaw;
    private long cockpitFrameYawNanos;
    private int cockpitFrameYawPassengerId = Integer.MIN_VALUE;
    private boolean cockpitFrameYawInitialized;
    /**
     * Frame-rate integrated camera position and velocity in blocks per second for the local
     * driver, reset whenever they drift too far from the tick position.
     */
    private Vec3 cockpitFramePosition = Vec3.ZERO;
    private Vec3 cockpitFrameVelocity = Vec3.ZERO;
    private long cockpitFramePositionNanos;
    private int cockpitFramePositionPassengerId = Integer.MIN_VALUE;
    private boolean cockpitFramePositionInitialized;
    /**
     * Last built cockpit frame plus the tickCount, passenger id and partial tick it was built for.
     */
    private CockpitRenderFrame cachedCockpitFrame;
    private int cachedCockpitFrameTick = Integer.MIN_VALUE;
    private int cachedCockpitPassengerId = Integer.MIN_VALUE;
    /**
     * NaN never compares within the tolerance, so no partial tick can match it.
     */
    private float cachedCockpitPartialTick = Float.NaN;

    // ------------------------------------------------------------------
    // 导弹 浮游炮 服务端
    // ------------------------------------------------------------------

    protected int rifleCooldown;
    /**
     * Missiles still to launch in the current full burst and the countdown to the next one;
     * stopAllActions zeroes the pending count, which ends the burst.
     */
    private int fullBurstCooldown;
    private int pendingFullBurstMissiles;
    private int nextFullBurstMissileTick;
    /**
     * Lock-on target captured at startFullBurst and looked up by UUID for each missile, so a
     * target no longer in the level yields null.
     */
    private UUID fullBurstTarget;
    private int funnelCooldown;
    /**
     * Trigger latch set by setVulcanFiring; serverTick clears it when there is no driver or
     * control is locked.
     */
    private boolean vulcanActive;
    private int vulcanCooldown;

    // ------------------------------------------------------------------
    // 受击盒
    // ------------------------------------------------------------------

    /**
     * 创建绑定到指定骨骼的受击部件。
     */
    @SuppressWarnings("this-escape")
    private GundamPartEntity part(String boneName, float width, float height) {
        // Called from field initializers, which run after the Entity constructor returns and
        // before the constructor body, so every part holds this parent from the start.
        return new GundamPartEntity(this, boneName, width, height);
    }
    /**
     * Widths and heights go to the part constructors; each tick syncMultipartParts hands every
     * part fresh world bounds through syncBounds.
     */
    private final GundamPartEntity pelvisPart = part("pelvis", 4.8F, 3.8F);
    private final GundamPartEntity torsoPart = part("torso", 6.6F, 6.2F);
    private final GundamPartEntity headPart = part("head", 3.5F, 3.8F);
    private final GundamPartEntity armLeftPart = part("arm_l", 3.2F, 5.5F);
    private final GundamPartEntity forearmLeftPart = part("forearm_l", 3.4F, 5.0F);
    private final GundamPartEntity thighLeftPart = part("thigh_l", 3.4F, 6.0F);
    private final GundamPartEntity shinLeftPart = part("shin_l", 3.5F, 6.0F);
    private final GundamPartEntity calfWingLeftPart = part("calfwing_l", 4.0F, 3.0F);
    private final GundamPartEntity footLeftPart = part("foot_l", 3.3F, 2.2F);
    private final GundamPartEntity shoulderLeftPart = part("shoulder_l", 4.3F, 4.1F);
    private final GundamPartEntity rearWingLeftPart = part("rearwing_l", 5.0F, 4.0F);
    private final GundamPartEntity wingLeftPart = part("wing_l", 7.0F, 4.0F);
    private final GundamPartEntity armRightPart = part("arm_r", 3.2F, 5.5F);
    private final GundamPartEntity forearmRightPart = part("forearm_r", 3.4F, 5.0F);
    private final GundamPartEntity thighRightPart = part("thigh_r", 3.4F, 6.0F);
    private final GundamPartEntity shinRightPart = part("shin_r", 3.5F, 6.0F);
    private final GundamPartEntity calfWingRightPart = part("calfwing_r", 4.0F, 3.0F);
    private final GundamPartEntity footRightPart = part("foot_r", 3.3F, 2.2F);
    private final GundamPartEntity shoulderRightPart = part("shoulder_r", 4.3F, 4.1F);
    private final GundamPartEntity rearWingRightPart = part("rearwing_r", 5.0F, 4.0F);
    private final GundamPartEntity wingRightPart = part("wing_r", 7.0F, 4.0F);

    /**
     * Array order fixes the ids assigned in setId: the pelvis gets the parent id plus 1 and the
     * right wing plus 21.
     */
    private final GundamPartEntity[] multipartParts = {
            pelvisPart, torsoPart, headPart, armLeftPart, forearmLeftPart,
            thighLeftPart, shinLeftPart, calfWingLeftPart, footLeftPart, shoulderLeftPart,
            rearWingLeftPart, wingLeftPart, armRightPart, forearmRightPart, thighRightPart,
            shinRightPart, calfWingRightPart, footRightPart, shoulderRightPart, rearWingRightPart, wingRightPart
    };
    /**
     * The last explosion source object and its game time, so one explosion reaching several parts
     * in the same tick is counted once.
     */
    private DamageSource lastMultipartDamageSource;
    private long lastMultipartDamageGameTime = Long.MIN_VALUE;

    // ------------------------------------------------------------------
    // 地面移动与喷射跳跃
    // ------------------------------------------------------------------

    public static final double GROUND_FORWARD_SPEED = 1.6;
    public static final double GROUND_STRAFE_SPEED = 1.2;
    /**
     * Each draining step takes 1.0 fuel, or 1.15 for a left or right dash, so a full tank covers
     * 100 forward steps or 87 sideways ones.
     */
    public static final float JET_FUEL_MAX = 100.0F;
    public static final float JET_FUEL_DRAIN_PER_TICK = 1.0F;
    /**
     * Lift for a ground ascend: each tick vertical speed becomes at least 0.52, plus 0.085, capped
     * at 1.42, so from rest it runs 0.605, 0.69 and so on, reaching the cap on the eleventh tick
     * if nothing stops it.
     */
    public static final double JET_LIFT_START = 0.52;
    public static final double JET_LIFT_ACCELERATION = 0.085;
    public static final double JET_LIFT_MAX_SPEED = 1.42;
    public static final int JET_JUMP_DURATION = 10;

    // ------------------------------------------------------------------
    // 客户端动画状态
    // ------------------------------------------------------------------

    public float walkPhase;
    public float walkPhaseO;
    public float walkAmp;
    public float walkAmpO;
    public float walkAnimationTime;
    public float walkAnimationTimeO;
    public float flyAnimationTime;
    public float flyAnimationTimeO;
    public float flyMoveBlend;
    public float flyMoveBlendO;
    /**
     * Flight animation direction stored as a maneuver code; a change restarts flyAnimationTime.
     */
    public int flightAnimationDirection = MANEUVER_FORWARD;
    public boolean flightAscending;
    public float flyBlend;
    public float flyBlendO;
    public float boostBlend;
    public float boostBlendO;
    public float jumpBlend;
    public float jumpBlendO;
    public float dashForwardBlend;
    public float dashForwardBlendO;
    public float dashBackwardBlend;
    public float dashBackwardBlendO;
    public float dashSideBlend;
    public float dashSideBlendO;
    public float dragJumpBlend;
    public float dragJumpBlendO;
    public float dragForwardBlend;
    public float dragForwardBlendO;
    public float dragBackwardBlend;
    public float dragBackwardBlendO;
    public float dragSideBlend;
    public float dragSideBlendO;
    public float motionForwardBlend;
    public float motionForwardBlendO;
    public float motionSideBlend;
    public float motionSideBlendO;
    public float dodgeAnimationTime;
    public float dodgeAnimationTimeO;
    public float idleAnimationTime;
    public float idleAnimationTimeO;
    public float fullBurstAnimationTime;
    public float fullBurstAnimationTimeO;
    public float fallDownAnimationTime;
    public float fallDownAnimationTimeO;
    /**
     * Chosen when a fall starts: the melee fall's latched sky flag if one is running, otherwise
     * isFlying.
     */
    public boolean fallDownSky;
    /**
     * Previous tick's isFallDownAnimating result, used to detect the start of a fall.
     */
    private boolean fallDownStatePrevious;
    public float weaponAnimationTime;
    public float weaponAnimationTimeO;
    public float blockBlend;
    public float blockBlendO;
    public float meleeAnimationTime;
    public float meleeAnimationTimeO;
    public float downAnimationTime;
    public float downAnimationTimeO;
    /**
     * True while recoveryTicksRemaining is positive; purely client animation state.
     */
    private boolean airborneRecoveryActive;
    private int previousAnimationManeuver = MANEUVER_NONE;
    /**
     * Up to 10 ticks of landing or recovery pose; recoveryFromDodge marks recoveries that followed
     * a dash rather than an ascend or a fall.
     */
    private int recoveryTicksRemaining;
    private boolean recoveryFromDodge;
    /**
     * Spring velocities paired with the blends of the same name; clearFlightDirectionAnimation
     * zeroes all of them except flyBlendVelocity and boostBlendVelocity.
     */
    private float flyBlendVelocity;
    private float boostBlendVelocity;
    private float jumpBlendVelocity;
    private float dashForwardVelocity;
    private float dashBackwardVelocity;
    private float dashSideVelocity;
    private float dragJumpVelocity;
    private float dragForwardVelocity;
    private float dragBackwardVelocity;
    private float dragSideVelocity;
    /**
     * Previous tick's dodge and fly animation states, so a newly started maneuver or flight input
     * restarts its timer at 0.
     */
    private boolean dodgeAnimationActive;
    private boolean flyAnimationActive;
    /**
     * Set on the first clientAnimTick so a body that is already flying when first seen is not
     * treated as having just landed.
     */
    private boolean flightAnimationStateInitialised;
    private boolean previousAnimationFlying;
    /**
     * Horizontal position at the previous client tick; walkInitialised seeds it on the first tick
     * so the first distance is 0.
     */
    private double lastWalkX;
    private double lastWalkZ;
    private boolean walkInitialised;
    /**
     * UUID of the driver who was last granted mount protection; a different driver restarts the
     * 8-tick window.
     */
    private UUID protectedDriver;
    private int mountUseProtectionTicks;

    public XiGundamEntity(EntityType<? extends XiGundamEntity> type, Level level) {
        super(type, level);
        // blocksBuilding makes the vanilla placement check treat this entity as an obstruction.
        this.blocksBuilding = true;
    }

    /**
     * Scale applied to rig offsets and part sizes; 1.0 here, overridable by subclasses.
     */
    protected float multipartScale() {
        return 1.0F;
    }

    /**
     * Wing length factor, clamped to 0.15..1.15 where syncBoneSide uses it.
     */
    protected float multipartWingSpread() {
        return 1.0F;
    }

    /**
     * Returning false deactivates both wing parts on each side every tick.
     */
    protected boolean hasMultipartOuterWings() {
        return true;
    }

    @Override
    public void setId(int id) {
        // 各部件依次使用紧随本实体之后的 id。
        super.setId(id);
        // Parts must be renumbered whenever the parent's id changes; with id 100 the parts take
        // 101 through 121.
        for (int index = 0; index < multipartParts.length; index++) {
            multipartParts[index].setId(id + index + 1);
        }
    }

    /**
     * Together with getParts this exposes the hitbox parts to NeoForge's multipart handling;
     * getParts returns the same array each time.
     */
    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return multipartParts;
    }

    private void syncMultipartParts() {
        // Bone positions come in model-local space around the entity origin; multipartToWorld
        // applies scale and yaw. An empty sample deactivates every part for this tick.
        Map<String, Vec3> bones = GundamHitboxRig.sample(this);
        if (bones.isEmpty()) {
            for (GundamPartEntity part : multipartParts) {
                part.deactivate();
            }
            return;
        }
        float scale = multipartScale();
        Vec3 pelvis = bone(bones, "pelvis");
        Vec3 torso = bone(bones, "torso");
        Vec3 head = bone(bones, "head");
        syncPointPart(pelvisPart, pelvis, 2.4, 1.9, 2.2, scale);
        // The torso segment runs from 0.7 above the pelvis to 0.9 below the head bone; the head
        // box is centered 1.6 above the head bone.
        syncSegmentPart(torsoPart, pelvis.add(0.0, 0.7, 0.0), head.add(0.0, -0.9, 0.0), 2.65, scale);
        syncPointPart(headPart, head.add(0.0, 1.6, 0.0), 1.9, 2.1, 1.75, scale);
        syncBoneSide(bones, true, scale);
        syncBoneSide(bones, false, scale);
    }

    private void syncBoneSide(Map<String, Vec3> bones, boolean left, float scale) {
        String side = left ? "l" : "r";
        Vec3 arm = bone(bones, "arm_" + side);
        Vec3 forearm = bone(bones, "forearm_" + side);
        // No hand bone is sampled; the hand is placed 0.92 of the arm-to-forearm vector past the
        // forearm.
        Vec3 hand = extrapolate(arm, forearm, 0.92);
        syncSegmentPart(left ? armLeftPart : armRightPart, arm, forearm, 1.45, scale);
        syncSegmentPart(left ? forearmLeftPart : forearmRightPart, forearm, hand, 1.55, scale);

        Vec3 thigh = bone(bones, "thigh_" + side);
        Vec3 shin = bone(bones, "shin_" + side);
        Vec3 foot = bone(bones, "foot_" + side);
        syncSegmentPart(left ? thighLeftPart : thighRightPart, thigh, shin, 1.62, scale);
        syncSegmentPart(left ? shinLeftPart : shinRightPart, shin, foot, 1.68, scale);
        // The foot box spans from 0.25 above the foot bone to 2.6 forward and 0.1 down, in local
        // axes.
        syncSegmentPart(left ? footLeftPart : footRightPart,
                foot.add(0.0, 0.25, 0.0), foot.add(0.0, -0.1, 2.6), 1.28, scale);
        Vec3 calfWing = bone(bones, "calfwing_" + side);
        // The calf wing runs from the shin through the calf-wing bone and 0.75 of that distance
        // beyond it.
        syncSegmentPart(left ? calfWingLeftPart : calfWingRightPart,
                shin, extrapolate(shin, calfWing, 0.75), 1.18, scale);

        Vec3 shoulder = bone(bones, "shoulder_" + side);
        syncPointPart(left ? shoulderLeftPart : shoulderRightPart, shoulder, 2.25, 2.0, 2.15, scale);
        // 没有外侧翼的机型停用翼部件；翼长随 multipartWingSpread 缩放。
        GundamPartEntity rearWingPart = left ? rearWingLeftPart : rearWingRightPart;
        GundamPartEntity wingPart = left ? wingLeftPart : wingRightPart;
        if (!hasMultipartOuterWings()) {
            rearWingPart.deactivate();
            wingPart.deactivate();
            return;
        }
        Vec3 rearWing = bone(bones, "rearwing_" + side);
        Vec3 wing = bone(bones, "wing_" + side);
        // With spread 1.0 the rear wing tip lies 1.3 times the torso-to-rearwing vector past the
        // rearwing bone; a spread of 0.5 halves that reach.
        double spread = net.minecraft.util.Mth.clamp(multipartWingSpread(), 0.15F, 1.15F);
        Vec3 rearTip = extrapolate(bone(bones, "torso"), rearWing, 1.3 * spread);
        Vec3 wingTip = extrapolate(shoulder, wing, 1.15 * spread);
        syncSegmentPart(rearWingPart, rearWing, rearTip, 1.65, scale);
        syncSegmentPart(wingPart, shoulder, wingTip, 1.82, scale);
    }

    private static Vec3 bone(Map<String, Vec3> bones, String name) {
        // A missing bone reads as ZERO, which maps to the entity's own position.
        Vec3 value = bones.get(name);
        return value == null ? Vec3.ZERO : value;
    }

    private static Vec3 extrapolate(Vec3 start, Vec3 end, double amount) {
        // Continues the line past end: start (0,0,0), end (0,2,0) and amount 0.5 give (0,3,0).
        return end.add(end.subtract(start).scale(amount));
    }

    private Vec3 multipartToWorld(Vec3 local, float scale) {
        // Scales, then rotates about Y by minus the yaw, matching horizontalForward: at yaw 90 the
        // local +Z axis maps to world −X.
        return position().add(local.scale(scale).yRot(-getYRot() * Mth.DEG_TO_RAD));
    }

    private void syncPointPart(GundamPartEntity part, Vec3 localCenter,
                               double halfX, double halfY, double halfZ, float scale) {
        Vec3 center = multipartToWorld(localCenter, scale);
        double yaw = getYRot() * Mth.DEG_TO_RAD;
        // Half-extents of the box enclosing a Y-rotated rectangle are |cos|·hx + |sin|·hz; at yaw
        // 90 the pelvis halves 2.4 and 2.2 swap, giving 2.2 on X and 2.4 on Z. The vertical half
        // is only scaled.
        double worldHalfX = (Math.abs(Mth.cos((float) yaw)) * halfX
                + Math.abs(Mth.sin((float) yaw)) * halfZ) * scale;
        double worldHalfZ = (Math.abs(Mth.sin((float) yaw)) * halfX
                + Math.abs(Mth.cos((float) yaw)) * halfZ) * scale;
        part.syncBounds(new AABB(
                center.x - worldHalfX, center.y - halfY * scale, center.z - worldHalfZ,
                center.x + worldHalfX, center.y + halfY * scale, center.z + worldHalfZ),
                getYRot(), getXRot());
    }

    private void syncSegmentPart(GundamPartEntity part, Vec3 localStart, Vec3 localEnd,
                                 double radius, float scale) {
        // The box encloses both endpoints and is padded by radius × scale on every axis, so a
        // diagonal segment yields a box larger than the limb.
        Vec3 start = multipartToWorld(localStart, scale);
        Vec3 end = multipartToWorld(localEnd, scale);
        double padding = radius * scale;
        part.syncBounds(new AABB(
                Math.min(start.x, end.x) - padding, Math.min(start.y, end.y) - padding,
                Math.min(start.z, end.z) - padding, Math.max(start.x, end.x) + padding,
                Math.max(start.y, end.y) + padding, Math.max(start.z, end.z) + padding),
                getYRot(), getXRot());
    }

    /**
     * Package-level entry for parts; a part whose parent is not this entity is refused, otherwise
     * the result is whatever hurt returns.
     */
    boolean hurtFromPart(GundamPartEntity part, DamageSource source, float amount) {
        // 各部位只是同一架机体的受击盒，伤害统一交给父机处理。
        return part.parent() == this && this.hurt(source, amount);
    }

    /** Maps a hitbox part back to its parent entity. */
    public static Entity multipartParent(Entity entity) {
        // Non-part entities pass through unchanged, so applyMeleeDamage can resolve every hit to
        // the body it belongs to.
        return entity instanceof GundamPartEntity part ? part.parent() : entity;
    }

    /**
     * Defaults: speed level 1, full fuel, full rifle magazine and full durability; every other
     * flag or counter starts off or at zero.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_FLYING, false);
        builder.define(DATA_SPEED, 1);
        builder.define(DATA_THRUST, 0.0F);
        builder.define(DATA_BOOSTING, false);
        builder.define(DATA_JET_JUMP_TICKS, 0);
        builder.define(DATA_JET_FUEL, JET_FUEL_MAX);
        builder.define(DATA_MANEUVER, MANEUVER_NONE);
        builder.define(DATA_FORWARD_INPUT, 0.0F);
        builder.define(DATA_SIDE_INPUT, 0.0F);
        builder.define(DATA_FULL_BURST_TICKS, 0);
        builder.define(DATA_WEAPON_TICKS, 0);
        builder.define(DATA_WEAPON_DRAWING, false);
        builder.define(DATA_WEAPON_SKY, false);
        builder.define(DATA_SWORD_MODE, false);
        builder.define(DATA_BLOCKING, false);
        builder.define(DATA_MELEE_TICKS, 0);
        builder.define(DATA_MELEE_SKY, false);
        builder.define(DATA_MELEE_FALL_TICKS, 0);
        builder.define(DATA_MELEE_FALL_SKY, false);
        builder.define(DATA_RIFLE_AIM_TICKS, 0);
        builder.define(DATA_RIFLE_AIM_YAW, 0.0F);
        builder.define(DATA_RIFLE_AIM_PITCH, 0.0F);
        builder.define(DATA_RIFLE_AMMO, RIFLE_MAX_AMMO);
        builder.define(DATA_RIFLE_RELOAD_TICKS, 0);
        builder.define(DATA_DURABILITY, MAX_DURABILITY);
        builder.define(DATA_DEATH_TICKS, 0);
    }

    // ------------------------------------------------------------------
    // 持久化
    // ------------------------------------------------------------------

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Absent keys read as false or 0, so a tag without SpeedLevel loads at level 0 rather than
        // the synced default of 1.
        this.setFlying(tag.getBoolean("Flying"));
        this.setSpeedLevel(tag.getInt("SpeedLevel"));
        // Durability takes precedence; otherwise a Health value is scaled by 5000/80, so 40 loads
        // as 2500. With neither key the synced default stays.
        if (tag.contains("Durability")) {
            this.setDurability(tag.getFloat("Durability"));
        } else if (tag.contains("Health")) {
            this.setDurability(tag.getFloat("Health") / 80.0F * MAX_DURABILITY);
        }
        // Fuel, ammo and reload fall back to full, full and 0 when missing; setters clamp
        // out-of-range values.
        this.setJetFuel(tag.contains("JetFuel") ? tag.getFloat("JetFuel") : JET_FUEL_MAX);
        this.setRifleAmmo(tag.contains("RifleAmmo") ? tag.getInt("RifleAmmo") : RIFLE_MAX_AMMO);
        this.setRifleReloadTicks(tag.contains("RifleReload") ? tag.getInt("RifleReload") : 0);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only these six values are added beyond the base entity data; cooldowns, sword mode and
        // the action countdowns are not written and start at their defaults on load.
        tag.putBoolean("Flying", this.isFlying());
        tag.putInt("SpeedLevel", this.getSpeedLevel());
        tag.putFloat("Durability", this.getDurability());
        tag.putFloat("JetFuel", this.getJetFuel());
        tag.putInt("RifleAmmo", this.getRifleAmmo());
        tag.putInt("RifleReload", this.getRifleReloadTicks());
    }

    // ------------------------------------------------------------------
    // 访问器
    // ------------------------------------------------------------------

    public boolean isFlying() {
        return this.entityData.get(DATA_FLYING);
    }

    public void setFlying(boolean flying) {
        this.entityData.set(DATA_FLYING, flying);
    }

    public int getSpeedLevel() {
        // Clamped again on read so any value that reaches the synced field still indexes
        // FLIGHT_SPEEDS.
        return Mth.clamp(this.entityData.get(DATA_SPEED), 0, FLIGHT_SPEEDS.length - 1);
    }

    public void setSpeedLevel(int level) {
        this.entityData.set(DATA_SPEED, Mth.clamp(level, 0, FLIGHT_SPEEDS.length - 1));
    }

    public float getThrust() {
        return this.entityData.get(DATA_THRUST);
    }

    public void setThrust(float thrust) {
        this.entityData.set(DATA_THRUST, Mth.clamp(thrust, 0.0F, 1.0F));
    }

    public boolean isBoosting() {
        return this.entityData.get(DATA_BOOSTING);
    }

    public void setBoosting(boolean boosting) {
        this.entityData.set(DATA_BOOSTING, boosting);
    }

    public boolean isJetJumping() {
        return this.entityData.get(DATA_JET_JUMP_TICKS) > 0;
    }

    private int getJetJumpTicks() {
        return this.entityData.get(DATA_JET_JUMP_TICKS);
    }

    private void setJetJumpTicks(int ticks) {
        this.entityData.set(DATA_JET_JUMP_TICKS, Math.max(0, ticks));
    }

    public float getJetFuel() {
        return this.entityData.get(DATA_JET_FUEL);
    }

    private void setJetFuel(float fuel) {
        this.entityData.set(DATA_JET_FUEL, Mth.clamp(fuel, 0.0F, JET_FUEL_MAX));
    }

    public int getManeuver() {
        return Mth.clamp(this.entityData.get(DATA_MANEUVER), MANEUVER_NONE, MANEUVER_RIGHT);
    }

    private float getAnimationForwardInput() {
        Player driver = this.getDriver();
        // The controlling instance reads the driver's live input so its animation has no network
        // delay; the others use the copy serverTick syncs.
        if (driver != null && this.isControlledByLocalInstance()) return Mth.clamp(driver.zza, -1.0F, 1.0F);
        return Mth.clamp(this.entityData.get(DATA_FORWARD_INPUT), -1.0F, 1.0F);
    }

    private float getAnimationSideInput() {
        Player driver = this.getDriver();
        if (driver != null && this.isControlledByLocalInstance()) return Mth.clamp(driver.xxa, -1.0F, 1.0F);
        return Mth.clamp(this.entityData.get(DATA_SIDE_INPUT), -1.0F, 1.0F);
    }

    private void syncDriverInput() {
        Player driver = this.getDriver();
        // Locked control reports zero input, so other clients stop their walking and steering
        // animations.
        float forward = driver != null && !this.isControlLocked() ? Mth.clamp(driver.zza, -1.0F, 1.0F) : 0.0F;
        float side = driver != null && !this.isControlLocked() ? Mth.clamp(driver.xxa, -1.0F, 1.0F) : 0.0F;
        this.entityData.set(DATA_FORWARD_INPUT, forward);
        this.entityData.set(DATA_SIDE_INPUT, side);
    }

    public boolean isFullBursting() {
        return this.entityData.get(DATA_FULL_BURST_TICKS) > 0;
    }

    public boolean isDeathSequence() {
        return this.entityData.get(DATA_DEATH_TICKS) > 0;
    }

    /** 死亡、倒地或硬直时锁定操作。 */
    public boolean isControlLocked() {
        // Gates every command method and drive; while true, drive calls stopAllActions and falls
        // back to idlePhysics.
        return this.isDeathSequence() || DownSystem.isDown(this) || StunSystem.isStunned(this);
    }

    public boolean isWeaponAnimating() {
        return this.entityData.get(DATA_WEAPON_TICKS) > 0;
    }

    public boolean isWeaponDrawing() {
        return this.entityData.get(DATA_WEAPON_DRAWING);
    }

    public boolean isWeaponSkyAnimation() {
        return this.entityData.get(DATA_WEAPON_SKY);
    }

    public boolean isSwordMode() {
        return this.entityData.get(DATA_SWORD_MODE);
    }

    public boolean isBlocking() {
        return this.entityData.get(DATA_BLOCKING);
    }

    public boolean isMeleeAttacking() {
        return this.entityData.get(DATA_MELEE_TICKS) > 0;
    }

    public boolean isMeleeSkyAnimation() {
        return this.entityData.get(DATA_MELEE_SKY);
    }

    public boolean isRifleAiming() {
        return this.entityData.get(DATA_RIFLE_AIM_TICKS) > 0;
    }

    public float getRifleAimYaw() {
        return this.entityData.get(DATA_RIFLE_AIM_YAW);
    }

    public float getRifleAimPitch() {
        return this.entityData.get(DATA_RIFLE_AIM_PITCH);
    }

    protected void setSyncedRifleAim(float yaw, float pitch, int ticks) {
        this.entityData.set(DATA_RIFLE_AIM_YAW, yaw);
        this.entityData.set(DATA_RIFLE_AIM_PITCH, pitch);
        this.entityData.set(DATA_RIFLE_AIM_TICKS, Math.max(0, ticks));
    }

    public int getRifleAmmo() {
        // Clamped to getRifleMaxAmmo, which subclasses can change.
        return Mth.clamp(this.entityData.get(DATA_RIFLE_AMMO), 0, getRifleMaxAmmo());
    }

    protected void setRifleAmmo(int ammo) {
        this.entityData.set(DATA_RIFLE_AMMO, Mth.clamp(ammo, 0, getRifleMaxAmmo()));
    }

    public int getRifleReloadTicks() {
        return Math.max(0, this.entityData.get(DATA_RIFLE_RELOAD_TICKS));
    }

    protected void setRifleReloadTicks(int ticks) {
        this.entityData.set(DATA_RIFLE_RELOAD_TICKS, Math.max(0, ticks));
    }

    public int getRifleMaxAmmo() {
        return RIFLE_MAX_AMMO;
    }

    public int getRifleReloadDuration() {
        return RIFLE_RELOAD_DURATION;
    }

    public float getDurability() {
        return this.entityData.get(DATA_DURABILITY);
    }

    protected void setDurability(float durability) {
        this.entityData.set(DATA_DURABILITY, Mth.clamp(durability, 0.0F, getMaxDurability()));
    }

    public float getMaxDurability() {
        return MAX_DURABILITY;
    }

    public float repair(float amount) {
        // Returns the durability actually added: at 4800 of 5000, repair(500) sets 5000 and
        // returns 200. Refused on the client, after removal, during the death sequence or for
        // non-positive amounts.
        if (this.level().isClientSide || this.isRemoved() || this.isDeathSequence() || amount <= 0.0F) return 0.0F;
        float before = this.getDurability();
        this.setDurability(before + amount);
        return this.getDurability() - before;
    }

    public int meleeAnimationDuration() {
        // Length of the visible swing only, used for animation progress.
        return isMeleeSkyAnimation() ? MELEE_SKY_ANIMATION_DURATION : MELEE_GROUND_DURATION;
    }

    /** 空中近战在挥砍动画后还有停驻时间；伤害只发生在命中 tick。 */
    protected int meleeActionDuration() {
        return isMeleeSkyAnimation() ? MELEE_SKY_DURATION : meleeAnimationDuration();
    }

    protected boolean isMeleeHitTick(int elapsedTick) {
        // Ground swings hit at ticks 9, 25 and 42; a sky swing hits once at tick 10 and then only
        // holds.
        return isMeleeSkyAnimation()
                ? elapsedTick == MELEE_SKY_HIT_TICK
                : Arrays.stream(MELEE_GROUND_HIT_TICKS).anyMatch(tick -> tick == elapsedTick);
    }

    protected int meleeSecondSwingSoundTick() {
        // The sky value equals the sky hit tick, so the second swing sound plays together with
        // that hit.
        return isMeleeSkyAnimation()
                ? MELEE_SKY_SECOND_SWING_SOUND_TICK
                : MELEE_GROUND_SECOND_SWING_SOUND_TICK;
    }

    public float meleeProgress(float partialTick) {
        // Sky swings reach 1.0 after 20 ticks and stay clamped there during the hold.
        return Mth.clamp(Mth.lerp(partialTick, meleeAnimationTimeO, meleeAnimationTime) / meleeAnimationDuration(), 0.0F, 1.0F);
    }

    public float blockProgress(float partialTick) {
        return Mth.clamp(Mth.lerp(partialTick, blockBlendO, blockBlend), 0.0F, 1.0F);
    }

    public boolean shouldRenderLeftSaber(float partialTick) {
        if (!this.isSwordMode()) return false;
        // Shown only in sword mode during a ground swing, while progress is between 0.32 and 0.72,
        // about ticks 16 to 35 of the 49.
        if (!this.isMeleeAttacking() || this.isMeleeSkyAnimation()) return false;
        float progress = meleeProgress(partialTick);
        return progress >= 0.32F && progress <= 0.72F;
    }

    /** 客户端的空中恢复动画状态，与服务端控制锁无关。 */
    public boolean isDownAnimating() {
        return airborneRecoveryActive;
    }

    public boolean isRecoveringFromDodge() {
        // True only during a countdown that followed a dash, not an ascend or a plain fall.
        return recoveryFromDodge && recoveryTicksRemaining > 0;
    }



    public float rifleStowProgress(float partialTick) {
        // Outside a swap, sword mode means fully stowed (1) and rifle mode unstowed (0).
        if (!isWeaponAnimating()) return isSwordMode() ? 1.0F : 0.0F;
        float progress = weaponAnimationProgress(partialTick);
        // Smoothstep over progress 0.32..0.68: at 0.5 the linear value 0.5 stays 0.5, and at 0.41
        // the linear 0.25 eases to 0.156.
        float move = Mth.clamp((progress - 0.32F) / 0.36F, 0.0F, 1.0F);
        move = move * move * (3.0F - 2.0F * move);
        return isWeaponDrawing() ? move : 1.0F - move;
    }

    public boolean isSaberHiltHeld(float partialTick) {
        // The hilt counts as held once the stow motion passes 0.55.
        return rifleStowProgress(partialTick) > 0.55F;
    }

    public boolean shouldRenderSaberEffect() {
        // The saber effect waits until any swap has finished.
        return isSwordMode() && !isWeaponAnimating();
    }



    public float fullBurstProgress(float partialTick) {
        return Mth.clamp(Mth.lerp(partialTick, fullBurstAnimationTimeO, fullBurstAnimationTime) / FULL_BURST_DURATION, 0.0F, 1.0F);
    }

    public boolean isFallDownAnimating() {
        // True while downed, dying or in a melee fall, so all three share the fall animation.
        return DownSystem.isDown(this) || isDeathSequence() || this.entityData.get(DATA_MELEE_FALL_TICKS) > 0;
    }

    public float fallDownProgress(float partialTick) {
        int duration = fallDownSky ? FALL_DOWN_SKY_DURATION : FALL_DOWN_GROUND_DURATION;
        return Mth.clamp(Mth.lerp(partialTick, fallDownAnimationTimeO, fallDownAnimationTime) / duration, 0.0F, 1.0F);
    }

    public void startMeleeFallAnimation(int attackTicksRemaining) {
        // Server only, and ignored once dying or downed, so a downed body keeps its own fall.
        if (this.level().isClientSide || this.isDeathSequence() || DownSystem.isDown(this)) return;
        // A repeated hit extends the fall and re-reads the sky flag, but the sound plays only when
        // no fall was running.
        boolean starting = this.entityData.get(DATA_MELEE_FALL_TICKS) <= 0;
        this.entityData.set(DATA_MELEE_FALL_SKY, this.isFlying());
        // At least 1, so the fall spans a tick even when the attack is on its last tick.
        this.entityData.set(DATA_MELEE_FALL_TICKS, Math.max(1, attackTicksRemaining));
        if (starting) playFallDownSound();
    }

    /**
     * 按机型选择倒地音效。
     */
    public void playFallDownSound() {
        // The instanceof checks pick the sound; any other type uses the generic one.
        SoundEvent sound = this instanceof PenelopeEntity
                ? ModSounds.PENELOPE_FALL_DOWN.get()
                : this instanceof UnicornGundamEntity
                ? ModSounds.UNICORN_FALL_DOWN.get()
                : ModSounds.FALL_DOWN.get();
        playSound(sound, 4.0F, 1.0F);
    }

    public boolean isGroundWalking() {
        // Uses the animation inputs, so it works on every instance; it needs ground contact or a
        // downward collision plus input above 0.05.
        return getDriver() != null && !isFlying() && getManeuver() == MANEUVER_NONE
                && (onGround() || this.verticalCollisionBelow)
                && (Math.abs(this.getAnimationForwardInput()) > 0.05F || Math.abs(this.getAnimationSideInput()) > 0.05F);
    }

    public float weaponAnimationProgress(float partialTick) {
        int duration = weaponDuration(isWeaponSkyAnimation());
        return Mth.clamp(Mth.lerp(partialTick, weaponAnimationTimeO, weaponAnimationTime) / duration, 0.0F, 1.0F);
    }

    protected int weaponDuration(boolean sky) {
        return sky ? SWORD_SKY_DURATION : SWORD_GROUND_DURATION;
    }

    public boolean isJetThrusting() {
        return getManeuver() != MANEUVER_NONE;
    }

    public void setManeuver(int maneuver) {
        int previous = getManeuver();
        // Locked control forces MANEUVER_NONE; so does a missing driver, or a body out of flight
        // with empty fuel, so an empty tank cannot start a dash.
        int accepted = isControlLocked() ? MANEUVER_NONE : Mth.clamp(maneuver, MANEUVER_NONE, MANEUVER_RIGHT);
        if (accepted != MANEUVER_NONE && (getDriver() == null || (!isFlying() && getJetFuel() <= 0.0F))) accepted = MANEUVER_NONE;
        this.entityData.set(DATA_MANEUVER, accepted);
        // 上升开始时在服务端播放一次喷推音效。
        if (!this.level().isClientSide && accepted == MANEUVER_UP && previous != MANEUVER_UP) {
            this.level().playSound(null, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(),
                    ModSounds.ASCEND.get(), SoundSource.NEUTRAL, 2.4F, 1.0F);
        }
        // Every accepted maneuver refreshes the 10-tick jet jump count.
        if (accepted != MANEUVER_NONE) setJetJumpTicks(10);
        // Dashes cancel a running melee swing; ascending does not.
        if (accepted != MANEUVER_NONE && accepted != MANEUVER_UP && isMeleeAttacking()) entityData.set(DATA_MELEE_TICKS, 0);
    }

    /** 本机体飞行每 tick 的游戏速度（方块/刻）。 */
    public double currentSpeed() {
        // Fastest level while boosting gives 17 × 1.5 = 25.5 blocks per tick, which equals
        // MAX_STEP.
        return FLIGHT_SPEEDS[getSpeedLevel()] * (isBoosting() ? BOOST_MULTIPLIER : 1.0);
    }

    public double getMeasuredMovementPerTick() {
        return measuredMovementPerTick;
    }

    /**
     * 接受驾驶者客户端上报的位置、朝向与速度。
     * 离当前位置过远或速度过大的数据会被忽略。
     */
    public void acceptClientMovement(Player driver, Vec3 position, float yaw, float pitch, Vec3 velocity) {
        // Ignored on the client, from anyone but the current driver, or when any value is NaN or
        // infinite.
        if (this.level().isClientSide || driver != this.getDriver() || !isFinite(position) || !isFinite(velocity)
                || !Float.isFinite(yaw) || !Float.isFinite(pitch)) return;

        // Allows twice the top step plus 8 blocks, 25.5 × 2 + 8 = 59, for both the position jump
        // and the velocity length.
        double maxPacketDistance = MAX_STEP * 2.0 + 8.0;
        if (position.distanceToSqr(this.position()) > maxPacketDistance * maxPacketDistance
                || velocity.lengthSqr() > maxPacketDistance * maxPacketDistance) {
            return;
        }

        this.setYRot(Mth.wrapDegrees(yaw));
        this.setXRot(Mth.clamp(pitch, -90.0F, 90.0F));
        // Moving with MoverType.SELF keeps collision resolution, so the body can stop short of the
        // reported position; the rider is repositioned afterwards.
        this.move(MoverType.SELF, position.subtract(this.position()));
        this.setDeltaMovement(velocity);
        this.hasImpulse = true;
        this.positionRider(driver);
    }

    /** 音速的倍数。 */
    public static double machOf(double blocksPerSecond) {
        // Takes blocks per second: 17 blocks per tick is 340 blocks per second, exactly 1.0.
        return blocksPerSecond / SONIC_BLOCKS_PER_SECOND;
    }

    // ------------------------------------------------------------------
    // 载具行为
    // ------------------------------------------------------------------

    public LivingEntity getControllingPassenger() {
        // First passenger only; canAddPassenger admits a passenger only when none is seated.
        return this.getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    public Player getDriver() {
        // Null when empty or when the passenger is not a player, which every weapon and movement
        // check treats as having no driver.
        return this.getFirstPassenger() instanceof Player player ? player : null;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return this.getPassengers().isEmpty();
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        // Uses the partial-tick yaw so the seat turns smoothly with the body between ticks.
        float yaw = Mth.rotLerp(partialTick, yRotO, getYRot()) * Mth.DEG_TO_RAD;
        return cockpitAttachmentLocal(passenger).yRot(-yaw);
    }

    private Vec3 cockpitAttachmentLocal(Entity passenger) {
        // 驾驶舱位于机体高度 0.575 处、向前 0.72；客户端可再调整偏移。
        Vec3 base = new Vec3(0.0, this.getBbHeight() * 0.575, 0.72);
        // The server always uses the unadjusted base, so client seat tweaks do not move
        // server-side riders.
        return this.level().isClientSide ? firstPersonSeatOffset.apply(passenger, base) : base;
    }

    /**
     * 机体局部坐标中的座位点，略低于乘骑锚点。
     */
    public Vec3 getCockpitSeatLocalPosition(Entity passenger) {
        // The seat sits 0.23 below the attachment point.
        return this.cockpitAttachmentLocal(passenger).add(0.0, -0.23, 0.0);
    }

    /** 依次尝试前、右、左、后方腰部高度的无碰撞位置，都不行时用第一个。 */
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        // Candidates sit at 0.43 of the body height, one clearance from center: for a 7-wide body
        // and a 0.6-wide passenger, 3.5 + 0.3 + 0.35 = 4.15 blocks.
        double waistY = this.getY() + this.getBbHeight() * 0.43;
        double clearance = this.getBbWidth() * 0.5 + passenger.getBbWidth() * 0.5 + 0.35;
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        Vec3[] localOffsets = {
                new Vec3(0.0, 0.0, clearance),
                new Vec3(clearance, 0.0, 0.0),
                new Vec3(-clearance, 0.0, 0.0),
                new Vec3(0.0, 0.0, -clearance)
        };
        Vec3 fallback = null;
        for (Vec3 localOffset : localOffsets) {
            Vec3 rotated = localOffset.yRot(-yaw);
            Vec3 candidate = new Vec3(this.getX() + rotated.x, waistY, this.getZ() + rotated.z);
            // The front candidate is remembered first and returned when all four collide.
            if (fallback == null) fallback = candidate;
            AABB passengerBounds = passenger.getDimensions(passenger.getPose()).makeBoundingBox(candidate);
            if (this.level().noCollision(passenger, passengerBounds)) return candidate;
        }
        return fallback;
    }

    public Vec3 getCockpitSeatEyePosition(Entity passenger, float partialTick) {
        return this.getCockpitRenderFrame(passenger, partialTick).eyePosition();
    }

    /**
     * 按当前渲染帧返回世界坐标中的座位点。
     */
    public Vec3 getCockpitSeatPosition(Entity passenger, float partialTick) {
        return this.getCockpitRenderFrame(passenger, partialTick).seatPosition();
    }

    /** 按 tick、乘员与 partialTick 缓存的驾驶舱渲染帧。 */
    public CockpitRenderFrame getCockpitRenderFrame(Entity passenger, float partialTick) {
        // The smoothing steps below advance state from System.nanoTime on each call, so several
        // queries in one frame (seat, eye, offset) share one frame instead of each advancing it
        // again.
        float t = Mth.clamp(partialTick, 0.0F, 1.0F);
        int passengerId = passenger.getId();
        if (this.cachedCockpitFrame != null
                && this.cachedCockpitFrameTick == this.tickCount
                && this.cachedCockpitPassengerId == passengerId
                && Math.abs(this.cachedCockpitPartialTick - t) <= 0.0001F) {
            return this.cachedCockpitFrame;
        }

        // Order matters: the tick-interpolated position is the target that
        // calculateCockpitFramePosition converges on.
        Vec3 tickPosition = this.calculateCockpitRenderPosition(t);
        Vec3 origin = this.calculateCockpitFramePosition(passenger, tickPosition);
        float yaw = this.calculateCockpitSeatYaw(passenger, t);
        float yawRadians = yaw * Mth.DEG_TO_RAD;
        Vec3 localSeat = this.getCockpitSeatLocalPosition(passenger);
        // The eye is the attachment point raised by the passenger's eye height, while the seat
        // sits 0.23 lower.
        Vec3 localEye = this.cockpitAttachmentLocal(passenger).add(0.0, passenger.getEyeHeight(), 0.0);

        CockpitRenderFrame frame = new CockpitRenderFrame(
                origin,
                origin.add(localSeat.yRot(-yawRadians)),
                origin.add(localEye.yRot(-yawRadians)),
                yaw,
                t);
        this.cachedCockpitFrame = frame;
        this.cachedCockpitFrameTick = this.tickCount;
        this.cachedCockpitPassengerId = passengerId;
        this.cachedCockpitPartialTick = t;
        return frame;
    }

    /**
     * 用单调 Hermite 曲线在两个 tick 位置之间插值，
     * 切线取自上一段和当前段的位移，避免在 tick 转折点回拉。
     */
    public Vec3 getCockpitRenderPosition(float partialTick) {
        return this.calculateCockpitRenderPosition(Mth.clamp(partialTick, 0.0F, 1.0F));
    }

    private Vec3 calculateCockpitRenderPosition(float t) {
        // Start is last tick's position and end the current one.
        Vec3 start = new Vec3(this.xo, this.yo, this.zo);
        Vec3 end = this.position();
        // Before any history exists, plain linear interpolation is used.
        if (!this.cockpitMotionInitialized) return start.lerp(end, t);

        return new Vec3(
                hermiteMonotone(start.x, end.x, this.cockpitPreviousDisplacement.x, this.cockpitCurrentDisplacement.x, t),
                hermiteMonotone(start.y, end.y, this.cockpitPreviousDisplacement.y, this.cockpitCurrentDisplacement.y, t),
                hermiteMonotone(start.z, end.z, this.cockpitPreviousDisplacement.z, this.cockpitCurrentDisplacement.z, t));
    }

    /**
     * 本地驾驶者的摄像机位置按真实帧耗时独立积分，
     * 以 tick 插值位置为收敛目标；偏离过大或长时间未更新时直接重置。
     */
    private Vec3 calculateCockpitFramePosition(Entity passenger, Vec3 tickPosition) {
        if (!(passenger instanceof Player driver) || !driver.isLocalPlayer() || driver != this.getDriver()) {
            // Everyone except the local player driving this body gets the plain tick position.
            return tickPosition;
        }
        long now = System.nanoTime();
        int passengerId = passenger.getId();
        // The reset radius grows with speed: at 10 blocks per tick it is 10 × 0.75 + 0.5 = 8, and
        // never below 2.
        double resetDistance = Math.max(2.0, this.cockpitCurrentDisplacement.length() * 0.75 + 0.5);
        // Also resets on a passenger change, a clock that did not advance, or a gap of more than
        // 250 ms.
        if (!this.cockpitFramePositionInitialized
                || this.cockpitFramePositionPassengerId != passengerId
                || now <= this.cockpitFramePositionNanos
                || now - this.cockpitFramePositionNanos > 250_000_000L
                || this.cockpitFramePosition.distanceToSqr(tickPosition) > resetDistance * resetDistance) {
            this.cockpitFramePosition = tickPosition;
            // 当前 tick 位移乘以 20 即每秒速度。
            this.cockpitFrameVelocity = this.cockpitCurrentDisplacement.scale(20.0);
            this.cockpitFramePositionNanos = now;
            this.cockpitFramePositionPassengerId = passengerId;
            this.cockpitFramePositionInitialized = true;
            return tickPosition;
        }

        // Capped at 0.05 s, one tick, so a long frame cannot overshoot.
        double elapsedSeconds = Math.min((now - this.cockpitFramePositionNanos) * 1.0E-9, 0.05);
        this.cockpitFramePositionNanos = now;
        if (elapsedSeconds <= 0.0) return this.cockpitFramePosition;

        Vec3 targetVelocity = this.cockpitCurrentDisplacement.scale(20.0);

        // 先按速度推进，再以指数响应让速度和位置分别向目标收敛。
        this.cockpitFramePosition = this.cockpitFramePosition.add(this.cockpitFrameVelocity.scale(elapsedSeconds));
        // At 60 fps (about 0.0167 s) velocity moves 1 − e^−0.4 ≈ 0.33 of the way to its target and
        // position 1 − e^−0.53 ≈ 0.41.
        double velocityResponse = 1.0 - Math.exp(-elapsedSeconds * 24.0);
        this.cockpitFrameVelocity = this.cockpitFrameVelocity.lerp(targetVelocity, velocityResponse);
        double positionResponse = 1.0 - Math.exp(-elapsedSeconds * 32.0);
        this.cockpitFramePosition = this.cockpitFramePosition.lerp(tickPosition, positionResponse);

        // A hard reset when the position is still outside the radius after blending.
        if (this.cockpitFramePosition.distanceToSqr(tickPosition) > resetDistance * resetDistance) {
            this.cockpitFramePosition = tickPosition;
            this.cockpitFrameVelocity = targetVelocity;
        }
        return this.cockpitFramePosition;
    }

    /**
     * 返回渲染帧原点相对于插值后实体位置的偏移。
     */
    public Vec3 getCockpitRenderOffset(Entity passenger, float partialTick) {
        CockpitRenderFrame frame = this.getCockpitRenderFrame(passenger, partialTick);
        // Measured against the standard interpolated position for the same partial tick, so a
        // renderer can shift the camera by the difference.
        return frame.origin().subtract(this.getPosition(frame.partialTick()));
    }

    /** 当前驾驶者的座椅朝向。 */
    public float getCockpitSeatYaw(float partialTick) {
        Player driver = this.getDriver();
        // The driver may be null, in which case the plain tick yaw is returned.
        return this.calculateCockpitSeatYaw(driver, Mth.clamp(partialTick, 0.0F, 1.0F));
    }

    private float calculateCockpitSeatYaw(Entity passenger, float t) {
        float tickYaw = this.calculateTickCockpitYaw(t);
        // Non-local passengers and other drivers use the tick-interpolated yaw.
        if (!(passenger instanceof Player driver) || !driver.isLocalPlayer() || driver != this.getDriver()) {
            return tickYaw;
        }

        long now = System.nanoTime();
        int passengerId = passenger.getId();
        if (!this.cockpitFrameYawInitialized || this.cockpitFrameYawPassengerId != passengerId
                || now <= this.cockpitFrameYawNanos
                || now - this.cockpitFrameYawNanos > 250_000_000L) {
            this.cockpitFrameYaw = tickYaw;
            this.cockpitFrameYawNanos = now;
            this.cockpitFrameYawPassengerId = passengerId;
            this.cockpitFrameYawInitialized = true;
            return tickYaw;
        }

        float elapsedSeconds = Math.min((now - this.cockpitFrameYawNanos) * 1.0E-9F, 0.05F);
        this.cockpitFrameYawNanos = now;
        // While the driver steers, the seat leads toward drive's target yaw instead of trailing
        // the body's tick yaw.
        float targetYaw = this.isDriverTurning(driver) ? this.driveTargetYaw(driver) : this.getYRot();
        // 每 tick 的转向响应按实际帧耗时换算，任意帧率下转向速度一致。
        float tickResponse = this.isFlying() ? 0.32F : 0.28F;
        // At 60 fps with the ground value 0.28, 1 − 0.72^(1/3) ≈ 0.104 per frame; three frames
        // compound to exactly 0.28 per tick.
        float frameResponse = 1.0F - (float) Math.pow(1.0F - tickResponse, elapsedSeconds * 20.0F);
        this.cockpitFrameYaw += Mth.wrapDegrees(targetYaw - this.cockpitFrameYaw) * frameResponse;
        return this.cockpitFrameYaw;
    }

    private float calculateTickCockpitYaw(float t) {
        // Wrapped so a turn from 350 to 10 degrees counts as +20, not −340.
        float delta = Mth.wrapDegrees(this.getYRot() - this.yRotO);
        if (!this.cockpitMotionInitialized) {
            return this.yRotO + delta * t;
        }

        // Interpolates the wrapped delta from 0 and adds it to the old yaw, so the result can
        // leave the −180..180 range.
        return this.yRotO + (float) hermiteMonotone(
                0.0,
                delta,
                this.cockpitPreviousYawDelta,
                this.cockpitCurrentYawDelta,
                t);
    }

    /**
     * 单调三次 Hermite 插值：与本段位移方向相反的切线取 0，
     * 因此曲线不会向反方向回拉。
     */
    private static double hermiteMonotone(
            double start,
            double end,
            double startVelocity,
            double endVelocity,
            float t) {
        double distance = end - start;
        // A zero-length segment returns start, which also avoids a signum of 0.
        if (Math.abs(distance) < 1.0E-9) return start;

        double direction = Math.signum(distance);
        // Tangents pointing against the segment become 0: for start 0 and end 1, a previous
        // velocity of −0.5 yields 0, while 5 is later clamped to 3.
        double startTangent = Math.max(0.0, startVelocity * direction) * direction;
        double endTangent = Math.max(0.0, endVelocity * direction) * direction;

        // 切线限制在本段距离的三倍以内，避免曲线过冲。
        double maximumTangent = Math.abs(distance) * 3.0;
        startTangent = Mth.clamp(startTangent, -maximumTangent, maximumTangent);
        endTangent = Mth.clamp(endTangent, -maximumTangent, maximumTangent);
        return hermite(start, end, startTangent, endTangent, t);
    }

    private static double hermite(double start, double end, double startVelocity, double endVelocity, float t) {
        // Cubic Hermite basis; t = 0 gives start and t = 1 gives end whatever the tangents.
        double t2 = t * t;
        double t3 = t2 * t;
        double h00 = 2.0 * t3 - 3.0 * t2 + 1.0;
        double h10 = t3 - 2.0 * t2 + t;
        double h01 = -2.0 * t3 + 3.0 * t2;
        double h11 = t3 - t2;
        return h00 * start + h10 * startVelocity + h01 * end + h11 * endVelocity;
    }

    /**
     * Snapshot of one render frame: world origin, seat and eye positions, seat yaw, and the
     * clamped partial tick it was built for.
     */
    public record CockpitRenderFrame(Vec3 origin, Vec3 seatPosition, Vec3 eyePosition, float yaw, float partialTick) {
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        AABB bounds = super.getBoundingBoxForCulling();
        // 部件范围超过实体碰撞盒，裁剪盒需覆盖两侧翼尖。
        return bounds.inflate(Math.max(1.0, this.getBbWidth() * 3.0),
                Math.max(1.0, this.getBbHeight() * 0.12),
                Math.max(1.0, this.getBbWidth() * 3.0));
    }

    @Override
    public float maxUpStep() {
        // Lets the body walk up rises of 1.6 blocks.
        return 1.6F;
    }

    @Override
    public boolean isPickable() {
        // Stays pickable for interaction until removed.
        return !this.isRemoved();
    }

    @Override
    public boolean canBeCollidedWith() {
        // Acts as a solid obstacle for other entities' movement.
        return true;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        if (this.isRemoved()) return InteractionResult.PASS;
        var held = player.getItemInHand(hand);
        // Repair tool path: a full or dying body only shows a message.
        if (held.is(ModItems.GUNDAM_REPAIR_TOOL.get())) {
            if (this.getDurability() >= this.getMaxDurability() || this.isDeathSequence()) {
                if (!this.level().isClientSide) player.displayClientMessage(net.minecraft.network.chat.Component.translatable(isDeathSequence() ? "message.g_shift_hud_hud.repair_too_late" : "message.g_shift_hud_hud.already_full_durability"), true);
                return InteractionResult.sidedSuccess(this.level().isClientSide);
            }
            // The client just reports success; repair happens on the server.
            if (!(this.level() instanceof ServerLevel server)) return InteractionResult.sidedSuccess(true);
            // 500 per use, capped by repair at maximum durability.
            float repaired = this.repair(500.0F);
            if (repaired > 0.0F) {
                // Creative players do not wear the tool; the callback reports a break for the hand
                // that held it.
                if (!player.getAbilities().instabuild) held.hurtAndBreak(1, server, player,
                        item -> player.onEquippedItemBroken(item, hand == InteractionHand.MAIN_HAND
                                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND));
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER, this.getX(),
                        this.getY() + this.getBbHeight() * 0.5, this.getZ(), 24, 2.2, 4.5, 2.2, 0.08);
                server.playSound(null, this.getX(), this.getY() + this.getBbHeight() * 0.5,
                        this.getZ(), SoundEvents.ANVIL_USE, SoundSource.NEUTRAL, 0.8F, 1.35F);
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "message.g_shift_hud_hud.repaired", (int) repaired,
                        (int) this.getDurability(), (int) this.getMaxDurability()), true);
            }
            // Server-side success whether or not the repair branch ran its effects.
            return InteractionResult.sidedSuccess(false);
        }
        // Sneaking passes so the interaction can fall through to other handlers.
        if (player.isSecondaryUseActive()) return InteractionResult.PASS;
        // Mounting happens only on the server, and only into an empty seat.
        if (this.getPassengers().isEmpty()) {
            if (!this.level().isClientSide) player.startRiding(this);
            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }
        return InteractionResult.PASS;
    }

    /** Releases the current driver and syncs the final positions. */
    public void releaseRider() {
        // The flag is raised only for this call, so allowsDismount lets this one stopRiding
        // through; stopAllActions runs first so the freed body keeps no velocity or action.
        releaseRequested = true;
        try {
            Player driver = this.getDriver();
            if (driver != null) {
                stopAllActions();
                driver.stopRiding();
                finishClientControlHandoff(driver);
            }
        } finally {
            // The flag only allows this one dismount.
            releaseRequested = false;
        }
    }

    /**
     * Server only: aligns the previous position and rotation with the current ones, then sends the
     * body's and rider's final positions to every tracking client.
     */
    private void finishClientControlHandoff(Entity rider) {
        if (!(this.level() instanceof ServerLevel)) return;
        this.setOldPosAndRot();
        this.hasImpulse = true;
        // 将机体与乘员的最终位置同步给追踪该实体的客户端。
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(this,
                new GundamPositionSyncPayload(this.getId(), this.getX(), this.getY(), this.getZ(),
                        this.getYRot(), this.getXRot(),
                        rider.getId(), rider.getX(), rider.getY(), rider.getZ()));
    }

    public void forceReleasePassengers() {
        // Captured before ejecting, since the passenger list is empty afterwards.
        Entity rider = this.getFirstPassenger();
        releaseRequested = true;
        try {
            this.ejectPassengers();
            if (rider != null) finishClientControlHandoff(rider);
        } finally {
            releaseRequested = false;
        }
        // Here actions are stopped after the handoff, unlike releaseRider.
        stopAllActions();
    }

    /** 仅在主动释放或实体被移除时允许下机。 */
    public boolean allowsDismount() {
        // Also true once removed.
        return releaseRequested || isRemoved();
    }

    public void cycleSpeedLevel() {
        if (this.isControlLocked()) return;
        // Wraps around: level 3 goes back to 0.
        int next = (getSpeedLevel() + 1) % FLIGHT_SPEEDS.length;
        setSpeedLevel(next);
        Player driver = getDriver();
        if (driver != null) {
            driver.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.g_shift_hud_hud.speed", net.minecraft.network.chat.Component.translatable(
                            "speed.g_shift_hud_hud." + SPEED_KEYS[next]), String.format("%.0f", FLIGHT_SPEEDS[next] * 20)), true);
        }
    }

    public void toggleFlight(Player driver) {
        if (this.isControlLocked()) return;
        // Switching in either direction clears the jet jump count, any maneuver and boosting.
        boolean next = !this.isFlying();
        this.setFlying(next);
        setJetJumpTicks(0);
        setManeuver(MANEUVER_NONE);
        setBoosting(false);
        driver.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                next ? "message.g_shift_hud_hud.flight_on" : "message.g_shift_hud_hud.flight_off"), true);
    }

    public void setVulcanFiring(Player driver, boolean firing) {
        // Only records the latch; the firing rate comes from serverTick.
        if (driver != this.getDriver() || this.isControlLocked()) return;
        vulcanActive = firing;
    }

    private void fireVulcans() {
        if (!(this.level() instanceof ServerLevel level) || this.getDriver() == null) return;
        Player driver = this.getDriver();
        // If the driver looks behind the body, rounds go along the body's forward instead.
        Vec3 direction = driver.getLookAngle().normalize();
        Vec3 forward = horizontalForward();
        if (direction.dot(forward) < 0.0) direction = forward;
        // Left is forward turned a quarter turn in the horizontal plane, matching drive's left
        // vector.
        Vec3 left = new Vec3(forward.z, 0.0, -forward.x);
        // The guns sit at 93% of the height and 10% of the width forward.
        Vec3 head = this.position().add(0.0, this.getBbHeight() * 0.93, 0.0)
                .add(forward.scale(this.getBbWidth() * 0.10));
        level.playSound(null, head.x, head.y, head.z, ModSounds.VULCAN.get(), SoundSource.NEUTRAL, 1.5F, 1.0F);
        for (double sign : new double[]{-1.0, 1.0}) {
            Vec3 muzzle = head.add(left.scale(sign * this.getBbWidth() * 0.06));
            // Each muzzle's lane leans 0.008 outward, so the two streams diverge slightly.
            Vec3 lane = direction.add(left.scale(sign * 0.008)).normalize();
            BeamRifleShotEntity shot = new BeamRifleShotEntity(
                    level, driver, muzzle, lane, null, VULCAN_DAMAGE, VULCAN_SHOT_VARIANT);
            level.addFreshEntity(shot);
            level.sendParticles(new DustParticleOptions(VULCAN_YELLOW, 0.55F),
                    muzzle.x, muzzle.y, muzzle.z, 2, 0.035, 0.035, 0.035, 0);
        }
    }

    public void startFullBurst(Player driver) {
        // Refused while locked, while any other weapon action runs, or during the cooldown.
        if (driver != this.getDriver() || this.isControlLocked()
                || this.isWeaponAnimating() || fullBurstCooldown > 0
                || this.isFullBursting() || this.isMeleeAttacking() || this.isBlocking()) return;
        // The cooldown starts at launch, so the next burst is possible 55 ticks after this one's
        // 25-tick animation ends.
        fullBurstCooldown = FULL_BURST_COOLDOWN_TICKS;
        this.entityData.set(DATA_FULL_BURST_TICKS, FULL_BURST_DURATION);
        pendingFullBurstMissiles = FULL_BURST_MISSILE_COUNT;
        nextFullBurstMissileTick = 0;
        // The target is captured once; lock changes after this do not retarget the burst.
        fullBurstTarget = driver instanceof ServerPlayer sp && LockOnSystem.lockedTarget(sp) != null
                ? LockOnSystem.lockedTarget(sp).getUUID() : null;
        if (!this.level().isClientSide) this.level().playSound(null, this.getX(), this.getY() + this.getBbHeight() * 0.5,
                this.getZ(), ModSounds.FULL_BURST.get(), SoundSource.NEUTRAL, 1.0F, 1.0F);
    }

    public void launchFunnelMissiles(Player driver) {
        // Unlike startFullBurst, this does not wait for other weapon actions to finish.
        if (driver != this.getDriver() || this.isControlLocked() || funnelCooldown > 0 || !(this.level() instanceof ServerLevel level)) return;
        Entity target = driver instanceof ServerPlayer sp ? LockOnSystem.lockedTarget(sp) : null;
        Vec3 forward = horizontalForward();
        Vec3 left = new Vec3(forward.z, 0.0, -forward.x);
        for (int index = 0; index < FUNNEL_MISSILE_COUNT; index++) {
            // Even indices go left at +2.55 and odd ones right; each later row sits 3.5% of the
            // height higher and 0.22 further back. Index 5 is row 2: right side, height × 0.50,
            // 2.09 behind.
            int row = index / 2;
            double side = index % 2 == 0 ? 2.55 : -2.55;
            double high = this.getBbHeight() * (0.43 + row * 0.035);
            double rear = -1.65 - row * 0.22;
            Vec3 spawn = this.position().add(left.scale(side)).add(forward.scale(rear)).add(0.0, high, 0.0);
            // Launch leans 0.035 outward and 0.025 upward per row.
            Vec3 launch = forward.add(left.scale(Math.copySign(0.035, side))).add(0.0, 0.025 * row, 0.0);
            // The target is null when nothing is locked.
            level.addFreshEntity(new HomingMissileEntity(level, driver, spawn, launch, target, true,
                    FUNNEL_MISSILE_LIFETIME, FUNNEL_MISSILE_DAMAGE));
        }
        Vec3 soundPosition = this.position().add(forward.scale(-1.8)).add(0.0, this.getBbHeight() * 0.47, 0.0);
        level.playSound(null, soundPosition.x, soundPosition.y, soundPosition.z,
                this instanceof PenelopeEntity ? ModSounds.PENELOPE_FUNNEL_MISSILES.get() : ModSounds.FUNNEL_MISSILES.get(),
                SoundSource.NEUTRAL, 1.0F, 1.0F);
        funnelCooldown = FUNNEL_MISSILE_COOLDOWN_TICKS;
    }

    public void stopAllActions() {
        // Leaves flying, speed level, sword mode and cooldowns as they are; only transient actions
        // and velocity are cleared.
        this.entityData.set(DATA_MANEUVER, MANEUVER_NONE);
        this.entityData.set(DATA_FORWARD_INPUT, 0.0F);
        this.entityData.set(DATA_SIDE_INPUT, 0.0F);
        this.entityData.set(DATA_BOOSTING, false);
        this.entityData.set(DATA_BLOCKING, false);
        this.entityData.set(DATA_MELEE_TICKS, 0);
        this.entityData.set(DATA_WEAPON_TICKS, 0);
        this.entityData.set(DATA_RIFLE_AIM_TICKS, 0);
        this.entityData.set(DATA_FULL_BURST_TICKS, 0);
        pendingFullBurstMissiles = 0;
        vulcanActive = false;
        setDeltaMovement(Vec3.ZERO);
    }

    public void toggleWeapon() {
        if (this.isControlLocked() || this.isWeaponAnimating() || this.isFullBursting() || this.isMeleeAttacking() || this.isBlocking()) return;
        // The swap only starts here; the mode flips when the countdown ends in serverTick.
        boolean drawing = !isSwordMode();
        boolean sky = this.isFlying();
        this.entityData.set(DATA_WEAPON_DRAWING, drawing);
        this.entityData.set(DATA_WEAPON_SKY, sky);
        this.entityData.set(DATA_WEAPON_TICKS, weaponDuration(sky));
    }

    /**
     * 换乘或登乘后的短暂保护窗口，期间不接受格挡。
     */
    public boolean isMountUseProtected() {
        return mountUseProtectionTicks > 0;
    }

    public void setBlocking(boolean blocking) {
        // Any failed condition stores false, so a refused request also ends blocking already in
        // place.
        boolean accepted = blocking && !this.isMountUseProtected()
                && this.getDriver() != null && !isControlLocked() && !this.isWeaponAnimating()
                && !this.isFullBursting() && !this.isMeleeAttacking();
        this.entityData.set(DATA_BLOCKING, accepted);
    }

    public void startMeleeAttack() {
        if (this.isControlLocked() || !this.isSwordMode() || this.isWeaponAnimating()
                || this.isFullBursting() || this.isBlocking() || this.isMeleeAttacking()
                || this.getDriver() == null) return;
        boolean sky = this.isFlying();
        this.entityData.set(DATA_MELEE_SKY, sky);
        // The duration is read after the sky flag is set, so it picks 80 or 49 ticks for this
        // swing.
        this.entityData.set(DATA_MELEE_TICKS, meleeActionDuration());
        playMeleeSwingSound(1.0F);
    }

    private void playMeleeSwingSound(float pitch) {
        SoundEvent swing = this instanceof PenelopeEntity
                ? ModSounds.PENELOPE_MELEE_SWING.get()
                : this instanceof UnicornGundamEntity
                ? ModSounds.UNICORN_MELEE_SWING.get()
                : ModSounds.MELEE_SWING.get();
        this.level().playSound(null, this.getX(), this.getY() + this.getBbHeight() * 0.55, this.getZ(),
                swing, SoundSource.PLAYERS, 2.4F, pitch);
    }

    public void fireRifle(Player driver, Vec3 requestedMuzzle, Vec3 requestedDirection) {
        if (!(this.level() instanceof ServerLevel level)) return;
        // Every condition must pass; a refused shot changes nothing.
        if (driver != this.getDriver() || this.isControlLocked()
                || this.isSwordMode() || this.isWeaponAnimating() || this.isFullBursting()
                || this.isBlocking() || this.isMeleeAttacking() || rifleCooldown > 0
                || this.getRifleReloadTicks() > 0 || this.getRifleAmmo() <= 0) return;
        // The client picks the muzzle; it is accepted only near the body and with a unit-length
        // direction.
        double maxMuzzleDistance = this.getBbHeight() * MAX_MUZZLE_DISTANCE_HEIGHT_MULTIPLIER;
        if (!isFinite(requestedMuzzle) || !isFinite(requestedDirection)
                || requestedDirection.lengthSqr() < 0.99
                || requestedMuzzle.distanceToSqr(this.getBoundingBox().getCenter()) > maxMuzzleDistance * maxMuzzleDistance) return;

        Vec3 viewDirection = requestedDirection.normalize();
        Vec3 forward = horizontalForward();
        // Shots behind the body are refused with a message instead of turning the gun.
        if (viewDirection.dot(forward) < RIFLE_FORWARD_DOT_LIMIT) {
            driver.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                    "message.g_shift_hud_hud.cannot_fire_backward"), true);
            return;
        }
        Vec3 aimPoint = rifleAimPoint(level, driver, viewDirection);
        // Aims from the muzzle to the point the driver looks at; if that points behind the body or
        // is degenerate, the raw view direction is used.
        Vec3 direction = aimPoint.subtract(requestedMuzzle).normalize();
        if (direction.lengthSqr() < 0.99 || direction.dot(forward) < RIFLE_FORWARD_DOT_LIMIT) direction = viewDirection;
        // Converts to degrees with yaw atan2(−x, z): (0,0,1) gives 0 and (−1,0,0) gives 90; pitch
        // is negative when aiming up.
        float yaw = (float) (Mth.atan2(-direction.x, direction.z) * 57.2957763671875D);
        float pitch = (float) (Mth.atan2(-direction.y, direction.horizontalDistance()) * 57.2957763671875D);
        this.entityData.set(DATA_RIFLE_AIM_YAW, yaw);
        this.entityData.set(DATA_RIFLE_AIM_PITCH, pitch);
        this.entityData.set(DATA_RIFLE_AIM_TICKS, RIFLE_AIM_DURATION);
        rifleCooldown = RIFLE_COOLDOWN_TICKS;
        int remaining = getRifleAmmo() - 1;
        setRifleAmmo(remaining);
        // The shot that empties the magazine starts the reload at once.
        if (remaining == 0) setRifleReloadTicks(getRifleReloadDuration());
        // Homing uses the red-lock query, not the lock used for missiles.
        Entity homingTarget = driver instanceof ServerPlayer player ? LockOnSystem.redLockTarget(player) : null;
        BeamRifleShotEntity shot = new BeamRifleShotEntity(
                level, driver, requestedMuzzle, direction, homingTarget, this instanceof PenelopeEntity);
        level.addFreshEntity(shot);
        // PenelopeEntity instances get purple dust and their own sound; others get end-rod
        // particles.
        if (this instanceof PenelopeEntity) {
            level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0.72F, 0.18F, 1.0F), 1.35F),
                    requestedMuzzle.x, requestedMuzzle.y, requestedMuzzle.z, 8, 0.12, 0.12, 0.12, 0.04);
        } else {
            level.sendParticles(ParticleTypes.END_ROD, requestedMuzzle.x, requestedMuzzle.y, requestedMuzzle.z, 8, 0.12, 0.12, 0.12, 0.04);
        }
        level.playSound(null, requestedMuzzle.x, requestedMuzzle.y, requestedMuzzle.z,
                this instanceof PenelopeEntity ? ModSounds.PENELOPE_BEAM.get() : ModSounds.BEAM.get(),
                SoundSource.NEUTRAL, 1.15F, 1.0F);
    }

    private void tickFullBurstMissiles() {
        if (pendingFullBurstMissiles <= 0 || !(this.level() instanceof ServerLevel level)) return;
        // Post-decrement: a countdown of 0 fires now and leaves −1; after a launch it is set to 1,
        // which skips exactly one tick.
        if (nextFullBurstMissileTick-- > 0) return;
        Player driver = this.getDriver();
        // Losing the driver or control cancels the rest of the burst.
        if (driver == null || this.isControlLocked()) {
            pendingFullBurstMissiles = 0;
            return;
        }
        // The count already fired picks the hardpoint: with 9 pending, 3 have fired, so hardpoint
        // 3, the high outer right.
        int fired = FULL_BURST_MISSILE_COUNT - pendingFullBurstMissiles;
        // 导弹依次轮换四个发射点。
        int hardpoint = fired % 4;
        // 0、1 为低位内侧一对，2、3 为高位外侧一对。
        double side = switch (hardpoint) {
            case 0 -> 1.55;
            case 1 -> -1.55;
            case 2 -> 3.65;
            default -> -3.65;
        };
        double height = hardpoint < 2 ? this.getBbHeight() * 0.27
                : this.getBbHeight() * 0.66;
        double forwardOffset = hardpoint < 2 ? 1.05 : 0.35;
        Vec3 forward = horizontalForward();
        Vec3 left = new Vec3(forward.z, 0.0, -forward.x);
        Vec3 spawn = this.position().add(left.scale(side)).add(forward.scale(forwardOffset)).add(0.0, height, 0.0);
        // 发射方向略向外侧与上方偏开。
        Vec3 launch = forward.add(left.scale(side * 0.045)).add(0.0,  0.1, 0.0);
        // Null when the UUID no longer resolves; the missile is then launched with no target.
        Entity target = fullBurstTarget == null ? null : level.getEntity(fullBurstTarget);
        level.addFreshEntity(new HomingMissileEntity(level, driver, spawn, launch, target, false,
                NORMAL_MISSILE_LIFETIME, FULL_BURST_MISSILE_DAMAGE));
        pendingFullBurstMissiles--;
        // One missile every other tick.
        nextFullBurstMissileTick = 1;
        // The stored target is dropped after the last missile.
        if (pendingFullBurstMissiles == 0) fullBurstTarget = null;
    }

    private Vec3 rifleAimPoint(ServerLevel level, Player driver, Vec3 viewDirection) {
        // Starts at the driver's eye, not the muzzle, so the shot converges on what the driver
        // sees.
        Vec3 start = driver.getEyePosition();
        Vec3 end = start.add(viewDirection.scale(RIFLE_AIM_DISTANCE));
        HitResult blockHit = level.clip(new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, driver));
        // The entity search ends at the first block collider.
        Vec3 clippedEnd = blockHit.getType() == HitResult.Type.MISS ? end : blockHit.getLocation();
        AABB search = new AABB(start, clippedEnd).inflate(1.0);
        // Skips projectiles, dead or unattackable entities and anything in the driver's own
        // vehicle stack, including this body.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, driver, start, clippedEnd,
                search, candidate -> !(candidate instanceof Projectile)
                        && candidate.isAlive() && candidate.isAttackable()
                        && candidate.getRootVehicle() != driver.getRootVehicle());
        // With no entity hit it aims at the block hit, or at the ray end 512 blocks out.
        return entityHit == null ? clippedEnd : entityHit.getLocation();
    }

    private static boolean isFinite(Vec3 vector) {
        return Double.isFinite(vector.x) && Double.isFinite(vector.y) && Double.isFinite(vector.z);
    }

    // ------------------------------------------------------------------
    // 刻
    // ------------------------------------------------------------------

    @Override
    public void tick() {
        // Order: vanilla tick, side-specific timers or animation, movement, then cockpit history
        // and part bounds, so parts follow this tick's final position.
        super.tick();
        if (!this.level().isClientSide) this.serverTick();
        else {
            // The effect hook runs before the animation update.
            clientFx.accept(this);
            this.clientAnimTick();
        }

        // drive runs where isControlledByLocalInstance holds for a player driver; an empty body
        // coasts through idlePhysics there instead, and a non-player passenger gets neither
        // branch.
        if (this.getControllingPassenger() instanceof Player driver && this.isControlledByLocalInstance()) {
            this.drive(driver);
            // Only the local player's client reports its movement.
            if (this.level().isClientSide && driver.isLocalPlayer()) movementSync.accept(this);
        } else if (this.getControllingPassenger() == null && this.isControlledByLocalInstance()) {
            this.idlePhysics();
        }
        // Recorded after movement so the displacement includes this tick's motion.
        if (this.level().isClientSide) this.updateCockpitMotionHistory();
        this.syncMultipartParts();
    }

    private void updateCockpitMotionHistory() {
        Vec3 displacement = this.position().subtract(this.xo, this.yo, this.zo);
        float yawDelta = Mth.wrapDegrees(this.getYRot() - this.yRotO);
        // Reset instead of shifting when uninitialized, non-finite, or a jump beyond 25.5 × 3 + 16
        // = 92.5 blocks, so a teleport does not bend the curves.
        if (!this.cockpitMotionInitialized
                || !isFinite(displacement)
                || displacement.lengthSqr() > Mth.square(MAX_STEP * 3.0 + 16.0)) {
            this.cockpitPreviousDisplacement = displacement;
            this.cockpitCurrentDisplacement = displacement;
            this.cockpitPreviousYawDelta = yawDelta;
            this.cockpitCurrentYawDelta = yawDelta;
            this.cockpitMotionInitialized = true;
            return;
        }
        this.cockpitPreviousDisplacement = this.cockpitCurrentDisplacement;
        this.cockpitCurrentDisplacement = displacement;
        this.cockpitPreviousYawDelta = this.cockpitCurrentYawDelta;
        this.cockpitCurrentYawDelta = yawDelta;
    }

    private void serverTick() {
        // A new driver gets a short protection window and any blocking state is cleared.
        Player currentDriver = this.getDriver();
        // Protection is tracked by UUID, so switching to another driver restarts it.
        UUID currentDriverId = currentDriver == null ? null : currentDriver.getUUID();
        if (currentDriverId == null) {
            protectedDriver = null;
            mountUseProtectionTicks = 0;
        } else if (!currentDriverId.equals(protectedDriver)) {
            protectedDriver = currentDriverId;
            // 8 ticks without blocking after boarding, and any blocking is cleared.
            mountUseProtectionTicks = 8;
            entityData.set(DATA_BLOCKING, false);
        } else if (mountUseProtectionTicks > 0) {
            mountUseProtectionTicks--;
        }

        // Input is synced before the death check, so a dying body's input reads zero.
        syncDriverInput();
        if (this.isDeathSequence()) {
            // While dying each tick stops actions and counts down; nothing else in serverTick
            // runs.
            stopAllActions();
            int deathTicks = this.entityData.get(DATA_DEATH_TICKS) - 1;
            this.entityData.set(DATA_DEATH_TICKS, Math.max(0, deathTicks));
            if (deathTicks <= 0) finishDeathExplosion();
            return;
        }
        if (fullBurstCooldown > 0) fullBurstCooldown--;
        if (funnelCooldown > 0) funnelCooldown--;
        if (vulcanCooldown > 0) vulcanCooldown--;
        // The cooldown was decremented just before this check, so a cooldown of 2 fires again two
        // ticks later.
        if (vulcanActive && getDriver() != null && !isControlLocked() && vulcanCooldown == 0) {
            fireVulcans();
            vulcanCooldown = VULCAN_INTERVAL_TICKS;
        }
        if (getDriver() == null || isControlLocked()) vulcanActive = false;
        if (rifleCooldown > 0) rifleCooldown--;
        tickFullBurstMissiles();
        // The magazine refills only on the tick the counter reaches 0.
        int reloadTicks = getRifleReloadTicks();
        if (reloadTicks > 0) {
            reloadTicks--;
            setRifleReloadTicks(reloadTicks);
            if (reloadTicks == 0) setRifleAmmo(getRifleMaxAmmo());
        }
        int rifleAimTicks = this.entityData.get(DATA_RIFLE_AIM_TICKS);
        if (rifleAimTicks > 0) this.entityData.set(DATA_RIFLE_AIM_TICKS, rifleAimTicks - 1);
        int fullBurstTicks = this.entityData.get(DATA_FULL_BURST_TICKS);
        if (fullBurstTicks > 0) this.entityData.set(DATA_FULL_BURST_TICKS, fullBurstTicks - 1);
        int weaponTicks = this.entityData.get(DATA_WEAPON_TICKS);
        if (weaponTicks > 0) {
            weaponTicks--;
            this.entityData.set(DATA_WEAPON_TICKS, weaponTicks);
            if (weaponTicks == 0) this.entityData.set(DATA_SWORD_MODE, this.entityData.get(DATA_WEAPON_DRAWING));
        }
        // 地面/天空有不同的命中 tick 和挥砍音效 tick，按已经过的 tick 计算。
        int meleeTicks = this.entityData.get(DATA_MELEE_TICKS);
        if (meleeTicks > 0) {
            // Ground example: on the first tick after a 49-tick start elapsed is 1; remaining 41
            // gives elapsed 9, the first hit.
            int elapsed = meleeActionDuration() - meleeTicks + 1;
            if (elapsed == meleeSecondSwingSoundTick()) playMeleeSwingSound(1.04F);
            // Damage is applied before the counter drops, so the stun uses the current remaining
            // count.
            applyMeleeDamage(elapsed);
            this.entityData.set(DATA_MELEE_TICKS, meleeTicks - 1);
        }
        int meleeFallTicks = this.entityData.get(DATA_MELEE_FALL_TICKS);
        if (meleeFallTicks > 0) this.entityData.set(DATA_MELEE_FALL_TICKS, meleeFallTicks - 1);
        if (getDriver() == null) {
            // 无人驾驶时清除格挡与近战。
            this.entityData.set(DATA_BLOCKING, false);
            entityData.set(DATA_MELEE_TICKS, 0);
        }
        int jumpTicks = getJetJumpTicks();
        int maneuver = getManeuver();
        boolean grounded = onGround() || this.verticalCollisionBelow;
        boolean hasDriver = getDriver() != null;
        // Thrusting needs a driver and either flight or fuel; otherwise a stale maneuver is
        // dropped.
        boolean thrusting = maneuver != MANEUVER_NONE && hasDriver && (isFlying() || getJetFuel() > 0.0F);
        if (isJetThrusting() && !thrusting) setManeuver(MANEUVER_NONE);
        // On the ground fuel refills and the jet jump ends.
        if (grounded) {
            setJetFuel(JET_FUEL_MAX);
            setJetJumpTicks(0);
        } else if (thrusting && !isFlying()) {
            float drain = maneuver == MANEUVER_LEFT || maneuver == MANEUVER_RIGHT ? JET_FUEL_DRAIN_PER_TICK * 1.15F : JET_FUEL_DRAIN_PER_TICK;
            float fuel = getJetFuel() - drain;
            setJetFuel(fuel);
            setJetJumpTicks(10);
            if (fuel <= 0.0F) setManeuver(MANEUVER_NONE);
        } else if (thrusting) setJetJumpTicks(10);
        else if (!isFlying() && jumpTicks > 0) setJetJumpTicks(10);
        else if (jumpTicks > 0) setJetJumpTicks(jumpTicks - 1);

        // Thrust is measured, not commanded: 12.75 blocks in a tick while flying gives 12.75 /
        // 25.5 = 0.5.
        double moved = 0.0;
        if (prevValid) {
            moved = Math.sqrt(Mth.square(getX() - prevX)
                    + Mth.square(getY() - prevY) + Mth.square(getZ() - prevZ));
        }
        prevX = getX();
        prevY = getY();
        prevZ = getZ();
        prevValid = true;
        measuredMovementPerTick = moved;
        setThrust(isFlying() ? (float) Mth.clamp(moved / MAX_STEP, 0.0, 1.0) : 0.0F);
    }

    private void clientAnimTick() {
        double x = this.getX();
        double z = this.getZ();
        if (!walkInitialised) {
            walkInitialised = true;
            lastWalkX = x;
            lastWalkZ = z;
        }
        double speed = Math.sqrt(Mth.square(x - lastWalkX) + Mth.square(z - lastWalkZ));
        lastWalkX = x;
        lastWalkZ = z;
        // Previous values are copied first, so render lerps see this tick's starting points.
        walkPhaseO = walkPhase;
        walkAmpO = walkAmp;
        walkAnimationTimeO = walkAnimationTime;
        flyAnimationTimeO = flyAnimationTime;
        flyMoveBlendO = flyMoveBlend;
        flyBlendO = flyBlend;
        boostBlendO = boostBlend;
        jumpBlendO = jumpBlend;
        dashForwardBlendO = dashForwardBlend;
        dashBackwardBlendO = dashBackwardBlend;
        dashSideBlendO = dashSideBlend;
        dragJumpBlendO = dragJumpBlend;
        dragForwardBlendO = dragForwardBlend;
        dragBackwardBlendO = dragBackwardBlend;
        dragSideBlendO = dragSideBlend;
        motionForwardBlendO = motionForwardBlend;
        motionSideBlendO = motionSideBlend;
        dodgeAnimationTimeO = dodgeAnimationTime;
        idleAnimationTimeO = idleAnimationTime;
        fullBurstAnimationTimeO = fullBurstAnimationTime;
        fallDownAnimationTimeO = fallDownAnimationTime;
        weaponAnimationTimeO = weaponAnimationTime;
        blockBlendO = blockBlend;
        meleeAnimationTimeO = meleeAnimationTime;
        downAnimationTimeO = downAnimationTime;
        idleAnimationTime++;

        boolean flyingNow = isFlying();
        if (!flightAnimationStateInitialised) {
            flightAnimationStateInitialised = true;
            previousAnimationFlying = flyingNow;
        }
        // Landing from flight clears all directional flight animation at once.
        boolean flightJustEnded = previousAnimationFlying && !flyingNow;
        previousAnimationFlying = flyingNow;
        if (flightJustEnded) clearFlightDirectionAnimation();

        if (isFullBursting()) {
            // Capped at the duration; both copies reset to 0 when not bursting so the next burst
            // starts from the beginning.
            fullBurstAnimationTime = Math.min(fullBurstAnimationTime + 1.0F, FULL_BURST_DURATION);
        } else {
            fullBurstAnimationTime = 0.0F;
            fullBurstAnimationTimeO = 0.0F;
        }

        boolean fallDown = isFallDownAnimating();
        // Sky or ground is chosen only on the tick a fall starts.
        if (fallDown && !fallDownStatePrevious) {
            fallDownSky = entityData.get(DATA_MELEE_FALL_TICKS) > 0
                    ? entityData.get(DATA_MELEE_FALL_SKY) : isFlying();
            fallDownAnimationTime = 0.0F;
            fallDownAnimationTimeO = 0.0F;
        }
        if (fallDown) {
            int duration = fallDownSky ? FALL_DOWN_SKY_DURATION : FALL_DOWN_GROUND_DURATION;
            fallDownAnimationTime = Math.min(fallDownAnimationTime + 1.0F, duration);
        } else {
            fallDownAnimationTime = 0.0F;
            fallDownAnimationTimeO = 0.0F;
        }
        fallDownStatePrevious = fallDown;

        if (isWeaponAnimating()) {
            int duration = weaponDuration(isWeaponSkyAnimation());
            weaponAnimationTime = Math.min(weaponAnimationTime + 1.0F, duration);
        } else {
            weaponAnimationTime = 0.0F;
            weaponAnimationTimeO = 0.0F;
        }
        // Not a spring: it closes 42% of the gap per tick when blocking and 34% when releasing.
        blockBlend = Mth.lerp(isBlocking() ? 0.42F : 0.34F, blockBlend, isBlocking() ? 1.0F : 0.0F);
        if (isMeleeAttacking()) {
            // Counts up to the whole action length, so sky swings keep counting through the hold.
            meleeAnimationTime = Math.min(meleeAnimationTime + 1.0F, meleeActionDuration());
        } else {
            meleeAnimationTime = 0.0F;
            meleeAnimationTimeO = 0.0F;
        }
        float forwardInput = getAnimationForwardInput();
        float sideInput = getAnimationSideInput();
        int maneuver = getManeuver();
        // Smoothed inputs move 28% of the gap per tick.
        motionForwardBlend = Mth.lerp(0.28F, motionForwardBlend, forwardInput);
        motionSideBlend = Mth.lerp(0.28F, motionSideBlend, sideInput);
        boolean dodging = maneuver != MANEUVER_NONE;
        // A newly started maneuver restarts the dodge timer, which then runs up to
        // dodgeAnimationDurationTicks.
        if (dodging && !dodgeAnimationActive) {
            dodgeAnimationTime = 0.0F;
            dodgeAnimationTimeO = 0.0F;
        } else if (dodging) {
            dodgeAnimationTime = Math.min(dodgeAnimationTime + 1.0F, dodgeAnimationDurationTicks());
        } else {
            dodgeAnimationTime = 0.0F;
            dodgeAnimationTimeO = 0.0F;
        }
        dodgeAnimationActive = dodging;
        boolean hasGroundInput = Math.abs(forwardInput) > 0.05F || Math.abs(sideInput) > 0.05F;
        boolean grounded = onGround() || this.verticalCollisionBelow;
        boolean maneuverJustEnded = previousAnimationManeuver != MANEUVER_NONE && maneuver == MANEUVER_NONE;
        // A maneuver ending out of flight starts 10 recovery ticks, flagged as dodge recovery
        // unless the maneuver was an ascend.
        if (maneuverJustEnded) {
            if (!isFlying()) {
                recoveryTicksRemaining = 10;
                recoveryFromDodge = previousAnimationManeuver != MANEUVER_UP;
                downAnimationTime = 0.0F;
                downAnimationTimeO = 0.0F;
            } else {
                recoveryTicksRemaining = 0;
                recoveryFromDodge = false;
            }
        }
        // While flyBlend is still above 0.08 after leaving flight, recovery is suppressed.
        boolean returningFromFlight = !flyingNow && flyBlend > 0.08F;
        if (returningFromFlight) {
            recoveryTicksRemaining = 0;
            recoveryFromDodge = false;
        } else if (!isFlying() && !grounded && maneuver == MANEUVER_NONE && !recoveryFromDodge) {
            recoveryTicksRemaining = 10;
        } else if (!maneuverJustEnded && recoveryTicksRemaining > 0) recoveryTicksRemaining--;
        // On the ground without dodge recovery it ends at once.
        if (grounded && maneuver == MANEUVER_NONE && !recoveryFromDodge) recoveryTicksRemaining = 0;
        if (recoveryTicksRemaining == 0) recoveryFromDodge = false;
        airborneRecoveryActive = recoveryTicksRemaining > 0;
        if (airborneRecoveryActive) downAnimationTime = Math.min(downAnimationTime + 1.0F, 10.0F);
        else {
            downAnimationTime = 0.0F;
            downAnimationTimeO = 0.0F;
        }
        previousAnimationManeuver = maneuver;
        boolean walking = !isFlying() && grounded && hasGroundInput && maneuver == MANEUVER_NONE;
        if (walking) {
            // π/10 per tick, so a full 2π stride cycle takes 20 walking ticks.
            walkPhase += 0.31415927F;
            walkAnimationTime += 1.0F;
        }
        walkAmp = Mth.lerp(0.32F, walkAmp, walking ? 1.0F : 0.0F);
        flightAscending = this.isFlying() && (ascendKey.getAsBoolean() || maneuver == MANEUVER_UP);
        boolean hasFlightInput = Math.abs(forwardInput) > 0.05F || Math.abs(sideInput) > 0.05F
                || flightAscending || maneuver != MANEUVER_NONE;
        int nextFlightDirection = flightDirection(forwardInput, sideInput, maneuver);
        boolean flightDirectionChanged = nextFlightDirection != flightAnimationDirection;
        flightAnimationDirection = nextFlightDirection;

        // Directional flight motion waits until flyBlend passes 0.92.
        float flyMoveTarget = this.isFlying() && flyBlend > 0.92F && hasFlightInput ? 1.0F : 0.0F;
        flyMoveBlend = Mth.lerp(flyMoveTarget > flyMoveBlend ? 0.24F : 0.34F, flyMoveBlend, flyMoveTarget);
        boolean flyAnimationNow = flyMoveTarget > 0.5F;
        // A new direction restarts the 12-tick directional flight clip.
        if (flyAnimationNow && (!flyAnimationActive || flightDirectionChanged)) {
            flyAnimationTime = 0.0F;
            flyAnimationTimeO = 0.0F;
        } else if (flyAnimationNow) {
            flyAnimationTime = Math.min(flyAnimationTime + 1.0F, 12.0F);
        }
        flyAnimationActive = flyAnimationNow;

        // Damped springs: flyBlend uses low tension 0.036 and damping 0.82 for a slow take-off
        // blend, dash springs use 0.21 and 0.66 for a quick response, and drag springs at about
        // 0.04 to 0.05 trail behind.
        flyBlendVelocity = springVelocity(flyBlend, this.isFlying() ? 1.0F : 0.0F, flyBlendVelocity, 0.036F, 0.82F);
        flyBlend = springPosition(flyBlend, flyBlendVelocity, 0.0F, 1.0F);
        boostBlendVelocity = springVelocity(boostBlend, this.isFlying() && isBoosting() ? 1.0F : 0.0F, boostBlendVelocity, 0.12F, 0.72F);
        boostBlend = springPosition(boostBlend, boostBlendVelocity, 0.0F, 1.0F);
        boolean up = maneuver == MANEUVER_UP || (!isFlying() && isJetJumping()) || flightAscending;
        // From 0 toward 1 with tension 0.21 and damping 0.66, the first tick gives velocity 0.1386
        // and a blend of 0.1386.
        jumpBlendVelocity = springVelocity(jumpBlend, up ? 1.0F : 0.0F, jumpBlendVelocity, 0.21F, 0.66F);
        jumpBlend = springPosition(jumpBlend, jumpBlendVelocity, 0.0F, 1.0F);
        dashForwardVelocity = springVelocity(dashForwardBlend, maneuver == MANEUVER_FORWARD ? 1.0F : 0.0F, dashForwardVelocity, 0.21F, 0.66F);
        dashForwardBlend = springPosition(dashForwardBlend, dashForwardVelocity, 0.0F, 1.0F);
        dashBackwardVelocity = springVelocity(dashBackwardBlend, maneuver == MANEUVER_BACKWARD ? 1.0F : 0.0F, dashBackwardVelocity, 0.21F, 0.66F);
        dashBackwardBlend = springPosition(dashBackwardBlend, dashBackwardVelocity, 0.0F, 1.0F);
        // Left dashes target +1 and right dashes −1.
        float sideTarget = maneuver == MANEUVER_LEFT ? 1.0F : maneuver == MANEUVER_RIGHT ? -1.0F : 0.0F;
        dashSideVelocity = springVelocity(dashSideBlend, sideTarget, dashSideVelocity, 0.24F, 0.62F);
        dashSideBlend = springPosition(dashSideBlend, dashSideVelocity, -1.0F, 1.0F);
        dragJumpVelocity = springVelocity(dragJumpBlend, up ? 1.0F : 0.0F, dragJumpVelocity, 0.048F, 0.86F);
        dragJumpBlend = springPosition(dragJumpBlend, dragJumpVelocity, 0.0F, 1.0F);
        dragForwardVelocity = springVelocity(dragForwardBlend, maneuver == MANEUVER_FORWARD ? 1.0F : 0.0F, dragForwardVelocity, 0.042F, 0.87F);
        dragForwardBlend = springPosition(dragForwardBlend, dragForwardVelocity, 0.0F, 1.0F);
        dragBackwardVelocity = springVelocity(dragBackwardBlend, maneuver == MANEUVER_BACKWARD ? 1.0F : 0.0F, dragBackwardVelocity, 0.042F, 0.87F);
        dragBackwardBlend = springPosition(dragBackwardBlend, dragBackwardVelocity, 0.0F, 1.0F);
        dragSideVelocity = springVelocity(dragSideBlend, sideTarget, dragSideVelocity, 0.05F, 0.85F);
        dragSideBlend = springPosition(dragSideBlend, dragSideVelocity, -1.0F, 1.0F);
        // Reset after about 318,000 walking ticks so float precision does not degrade.
        if (walkPhase > 100000.0F) {
            walkPhase = 0.0F;
            walkPhaseO = 0.0F;
        }
    }

    /** 闪避动画计时的上限（tick）。 */
    protected float dodgeAnimationDurationTicks() {
        return 12.0F;
    }

    private void clearFlightDirectionAnimation() {
        // Called when flight ends; resets every directional blend, timer and spring velocity, but
        // not flyBlend or boostBlend, which their springs ease out.
        flyAnimationTime = 0.0F; flyAnimationTimeO = 0.0F;
        flyMoveBlend = 0.0F; flyMoveBlendO = 0.0F; flyAnimationActive = false;
        flightAnimationDirection = MANEUVER_FORWARD;
        flightAscending = false;
        jumpBlend = 0.0F; jumpBlendO = 0.0F;
        dashForwardBlend = 0.0F; dashForwardBlendO = 0.0F;
        dashBackwardBlend = 0.0F; dashBackwardBlendO = 0.0F;
        dashSideBlend = 0.0F; dashSideBlendO = 0.0F;
        dragJumpBlend = 0.0F; dragJumpBlendO = 0.0F;
        dragForwardBlend = 0.0F; dragForwardBlendO = 0.0F;
        dragBackwardBlend = 0.0F; dragBackwardBlendO = 0.0F;
        dragSideBlend = 0.0F; dragSideBlendO = 0.0F;
        jumpBlendVelocity = 0.0F; dashForwardVelocity = 0.0F;
        dashBackwardVelocity = 0.0F; dashSideVelocity = 0.0F; dragJumpVelocity = 0.0F;
        dragForwardVelocity = 0.0F; dragBackwardVelocity = 0.0F; dragSideVelocity = 0.0F;
        dodgeAnimationTime = 0.0F; dodgeAnimationTimeO = 0.0F; dodgeAnimationActive = false;
        previousAnimationManeuver = MANEUVER_NONE;
        recoveryTicksRemaining = 0; recoveryFromDodge = false; airborneRecoveryActive = false;
        downAnimationTime = 0.0F; downAnimationTimeO = 0.0F;
    }

    private static int flightDirection(float forwardInput, float sideInput, int maneuver) {
        // Backward and sideways dashes set the direction directly; otherwise side input must
        // exceed forward by 0.05, so forward 0.2 with side 1.0 gives MANEUVER_LEFT.
        if (maneuver == MANEUVER_BACKWARD || maneuver == MANEUVER_LEFT || maneuver == MANEUVER_RIGHT) return maneuver;
        if (Math.abs(sideInput) > Math.abs(forwardInput) + 0.05F) return sideInput > 0.0F ? MANEUVER_LEFT : MANEUVER_RIGHT;
        if (forwardInput < -0.05F) return MANEUVER_BACKWARD;
        // Idle, forward input or ascending defaults to forward.
        return MANEUVER_FORWARD;
    }

    /** 阻尼弹簧：各融合值带有自己的刚度、阻尼和速度。 */
    private static float springVelocity(float value, float target, float velocity, float tension, float damping) {
        // Velocity gains tension times the distance to the target, then is scaled by damping.
        return (velocity + (target - value) * tension) * damping;
    }

    private static float springPosition(float value, float velocity, float minimum, float maximum) {
        // Clamping stops the blend at its limits while the velocity keeps its value.
        float next = Mth.clamp(value + velocity, minimum, maximum);
        if ((next <= minimum && velocity < 0.0F) || (next >= maximum && velocity > 0.0F)) return Mth.clamp(next, minimum, maximum);
        return next;
    }

    private boolean isGroundWalking(Player driver, int maneuver) {
        // Uses raw driver input with no ground check, unlike the public isGroundWalking.
        return !isFlying() && maneuver == MANEUVER_NONE
                && (Math.abs(driver.zza) > 0.05F || Math.abs(driver.xxa) > 0.05F);
    }

    private float driveTargetYaw(Player driver) {
        float targetYaw = driver.getYRot();
        if (isGroundWalking(driver, requestedManeuver(driver))) {
            // 地面行走时身体转向行进方向。
            targetYaw += (float) Math.toDegrees(Math.atan2(-driver.xxa, driver.zza));
        }
        return targetYaw;
    }

    private boolean isDriverTurning(Player driver) {
        if (this.isControlLocked()) return false;
        int maneuver = requestedManeuver(driver);
        // Any movement input or held ascend or maneuver key counts as turning, so an idle driver
        // can look around without the body following.
        return this.isGroundWalking(driver, maneuver)
                || Math.abs(driver.zza) > 0.05F || Math.abs(driver.xxa) > 0.05F
                || ascendKey.getAsBoolean() || maneuverKey.getAsBoolean();
    }

    private void drive(Player driver) {
        // A locked body stops its actions and falls or drifts like an empty one.
        if (this.isControlLocked()) {
            stopAllActions();
            idlePhysics();
            return;
        }

        int maneuver = requestedManeuver(driver);
        boolean groundWalking = isGroundWalking(driver, maneuver);
        if (this.isDriverTurning(driver)) {
            // Eases 32% of the way per tick in flight and 28% on the ground; pitch always eases
            // back to level.
            this.setYRot(Mth.rotLerp(isFlying() ? 0.32F : 0.28F, this.getYRot(), driveTargetYaw(driver)));
        }
        this.setXRot(Mth.lerp(0.28F, this.getXRot(), 0.0F));

        float yawRad = this.getYRot() * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(yawRad), 0.0, Mth.cos(yawRad));
        Vec3 left = new Vec3(Mth.cos(yawRad), 0.0, Mth.sin(yawRad));
        // Changes go once to the client hook and to setManeuver, which may still refuse them.
        if (maneuver != lastManeuverSent) {
            lastManeuverSent = maneuver;
            jetJumpRequest.accept(maneuver);
            setManeuver(maneuver);
        }
        if (maneuver != MANEUVER_NONE) {
            // Ground dashes drain fuel here as well as in serverTick.
            if (!isFlying()) {
                float drain = maneuver == MANEUVER_LEFT || maneuver == MANEUVER_RIGHT ? JET_FUEL_DRAIN_PER_TICK * 1.15F : JET_FUEL_DRAIN_PER_TICK;
                setJetFuel(getJetFuel() - drain);
            }
            setJetJumpTicks(10);
        }
        // Ground contact refills the tank every tick.
        if (this.onGround() || this.verticalCollisionBelow) setJetFuel(JET_FUEL_MAX);
        if (this.isFlying()) {
            this.setBoosting(boostKey.getAsBoolean());
            double speed = currentSpeed();
            // Flight follows the full look direction, so looking up while pressing forward climbs;
            // strafing uses 70% of the speed.
            Vec3 wanted = driver.getLookAngle().scale(flightForwardInput(driver) * speed)
                    .add(left.scale(driver.xxa * speed * 0.7));
            wanted = wanted.add(maneuverVector(maneuver, forward, left, speed));
            if (wanted.lengthSqr() > 0.00001) {
                // Blends 55% toward the wanted velocity each tick: from rest at speed 5 with full
                // forward, 2.75, then 3.99.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.45).add(wanted.scale(0.55)));
            } else {
                // With no input velocity decays to 82% per tick.
                this.setDeltaMovement(this.getDeltaMovement().scale(0.82));
            }
            this.move(MoverType.SELF, this.getDeltaMovement());
        } else {
            this.setBoosting(false);
            Vec3 motion = this.getDeltaMovement();
            if (maneuver == MANEUVER_UP) {
                // An ascend holds at least 0.52 upward, adds 0.085 and caps at 1.42.
                double lift = Math.max(motion.y, JET_LIFT_START) + JET_LIFT_ACCELERATION;
                motion = new Vec3(motion.x, Math.min(lift, JET_LIFT_MAX_SPEED), motion.z);
            }
            // While walking the body turns to the travel direction, so speed goes only along
            // forward: full forward plus full side gives hypot(1.6, 1.2) = 2.0, capped at 1.6.
            Vec3 wanted = groundWalking
                    ? forward.scale(Math.min(groundForwardSpeed(),
                    Math.hypot(driver.zza * groundForwardSpeed(), driver.xxa * groundStrafeSpeed())))
                    : forward.scale(driver.zza * groundForwardSpeed()).add(left.scale(driver.xxa * groundStrafeSpeed()));
            if (maneuver != MANEUVER_NONE && maneuver != MANEUVER_UP) {
                // 地面冲刺追加水平速度，并保持少量向上速度。
                wanted = wanted.add(maneuverVector(maneuver, forward, left, 2.25));
                motion = new Vec3(motion.x, Math.max(motion.y, 0.12), motion.z);
            }
            // Except while ascending, gravity 0.08 and 2% drag act on vertical speed.
            double dy = maneuver == MANEUVER_UP ? motion.y : (motion.y - 0.08) * 0.98;
            boolean grounded = this.onGround() || this.verticalCollisionBelow;
            double control = maneuver == MANEUVER_NONE ? 0.42 : 0.58;
            // Airborne with no maneuver, horizontal speed just decays 1.5% per tick; otherwise it
            // moves 42% of the way toward wanted with no maneuver and 58% with one.
            double mx = !grounded && maneuver == MANEUVER_NONE
                    ? motion.x * 0.985 : Mth.lerp(control, motion.x, wanted.x);
            double mz = !grounded && maneuver == MANEUVER_NONE
                    ? motion.z * 0.985 : Mth.lerp(control, motion.z, wanted.z);
            this.setDeltaMovement(mx, dy, mz);
            // Marks the velocity change whenever a maneuver is active.
            this.hasImpulse |= maneuver != MANEUVER_NONE;
            this.move(MoverType.SELF, this.getDeltaMovement());
        }
    }

    protected double groundForwardSpeed() { return GROUND_FORWARD_SPEED; }

    protected double groundStrafeSpeed() { return GROUND_STRAFE_SPEED; }

    /** 飞行时使用的前进输入，子类可覆写。 */
    protected float flightForwardInput(Player driver) { return driver.zza; }

    private int requestedManeuver(Player driver) {
        // Out of flight with no fuel nothing can be requested. Ascend beats dashes, and dashes
        // need the maneuver key plus input above 0.1, checked forward, back, left, right.
        if (!this.isFlying() && getJetFuel() <= 0.0F) return MANEUVER_NONE;
        if (ascendKey.getAsBoolean()) return MANEUVER_UP;
        if (!maneuverKey.getAsBoolean()) return MANEUVER_NONE;
        if (driver.zza > 0.1F) return MANEUVER_FORWARD;
        if (driver.zza < -0.1F) return MANEUVER_BACKWARD;
        if (driver.xxa > 0.1F) return MANEUVER_LEFT;
        if (driver.xxa < -0.1F) return MANEUVER_RIGHT;
        return MANEUVER_NONE;
    }

    private Vec3 maneuverVector(int maneuver, Vec3 forward, Vec3 left, double speed) {
        // Up gets 0.85, back 0.72 and sideways 0.88 of the given speed; forward gets the full
        // speed.
        return switch (maneuver) {
            case MANEUVER_UP -> new Vec3(0.0, speed * 0.85, 0.0);
            case MANEUVER_FORWARD -> forward.scale(speed);
            case MANEUVER_BACKWARD -> forward.scale(-speed * 0.72);
            case MANEUVER_LEFT -> left.scale(speed * 0.88);
            case MANEUVER_RIGHT -> left.scale(-speed * 0.88);
            default -> Vec3.ZERO;
        };
    }

    private void idlePhysics() {
        Vec3 motion = this.getDeltaMovement();
        // Flying: 15% decay on all axes with no gravity. Otherwise gravity and 10% horizontal
        // drag, then on the ground another 40% horizontal drag and zero vertical speed.
        if (this.isFlying()) this.setDeltaMovement(motion.scale(0.85));
        else this.setDeltaMovement(motion.x * 0.9, (motion.y - 0.08) * 0.98, motion.z * 0.9);
        this.move(MoverType.SELF, this.getDeltaMovement());
        if (this.onGround()) this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 0.0, 0.6));
    }

    // ------------------------------------------------------------------
    // 近战
    // ------------------------------------------------------------------

    private void applyMeleeDamage(int elapsedTick) {
        // Only on hit ticks and on the server.
        if (!this.isMeleeHitTick(elapsedTick) || !(this.level() instanceof ServerLevel level)) return;
        Player driver = getDriver();
        if (driver == null) return;
        float damage = this.isMeleeSkyAnimation() ? MELEE_SKY_DAMAGE : MELEE_GROUND_DAMAGE;
        Vec3 forward = horizontalForward();
        Vec3 center = this.getBoundingBox().getCenter();
        // Searches 20 blocks horizontally and 5 vertically beyond the body's box.
        AABB range = this.getBoundingBox().inflate(MELEE_REACH, 5.0, MELEE_REACH);
        boolean hit = false;
        // 多部件实体会以多个子碰撞体返回；每次挥砍对同一父实体只结算一次。
        Set<Entity> damagedParents = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Entity rawTarget : level.getEntities(this, range, entity ->
                entity.isAlive() && entity.isAttackable() && entity != driver && !hasPassenger(entity))) {
            // Parts resolve to their parent; the body itself, its driver, its passengers and
            // parents already handled this swing are skipped.
            Entity target = multipartParent(rawTarget);
            if (target == this || target == driver || hasPassenger(target) || damagedParents.contains(target)) continue;
            Vec3 toTarget = rawTarget.getBoundingBox().getCenter().subtract(center);
            double horizontal = Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
            // Distance is measured to the part's own center, so a large target can be reached
            // through a near part.
            if (horizontal > MELEE_REACH || horizontal < 0.001) continue;
            double facing = (toTarget.x * forward.x + toTarget.z * forward.z) / horizontal;
            // Targets outside the roughly 63-degree half-angle are skipped.
            if (facing < MELEE_HALF_ANGLE_COS) continue;
            // Marked before hurt, so a refused hit also stops the target's other parts from being
            // tried.
            damagedParents.add(target);
            if (target.hurt(level.damageSources().playerAttack(driver), damage)) {
                hit = true;
                ModNetwork.sendHitConfirm(driver, target);
                // Stun lasts the attacker's remaining melee ticks, at least 1: the first ground
                // hit, at remaining 41, stuns for 41 ticks.
                int remaining = Math.max(1, this.entityData.get(DATA_MELEE_TICKS));
                StunSystem.stun(target, this, remaining);
                if (target instanceof XiGundamEntity gundam) gundam.startMeleeFallAnimation(remaining);
                // Downed targets are not pushed; sky swings lift more, 0.55 against 0.32.
                if (!DownSystem.isDown(target)) {
                    target.push(forward.x * 1.2, this.isMeleeSkyAnimation() ? 0.55 : 0.32, forward.z * 1.2);
                }
            }
        }
        if (hit) {
            // One sweep effect 8 blocks ahead when anything was hurt.
            Vec3 slash = this.position().add(forward.scale(8.0)).add(0.0, this.getBbHeight() * 0.55, 0.0);
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, slash.x, slash.y, slash.z, 4, 2.5, 3.5, 2.5, 0.0);
        }
    }

    private Vec3 horizontalForward() {
        // Unit vector of the yaw in the horizontal plane: yaw 0 gives +Z.
        float yaw = this.getYRot() * Mth.DEG_TO_RAD;
        return new Vec3(-Mth.sin(yaw), 0.0, Mth.cos(yaw));
    }

    private boolean isDamageFromFront(DamageSource source) {
        Vec3 sourcePosition = source.getSourcePosition();
        // A source with no position counts as not frontal, so blocking does not reduce it.
        if (sourcePosition == null) return false;
        Vec3 toSource = sourcePosition.subtract(this.getBoundingBox().getCenter());
        double horizontal = Math.sqrt(toSource.x * toSource.x + toSource.z * toSource.z);
        if (horizontal < 0.001) return false;
        Vec3 forward = horizontalForward();
        // Within 60 degrees of forward counts as front.
        return (toSource.x * forward.x + toSource.z * forward.z) / horizontal >= BLOCK_HALF_ANGLE_COS;
    }

    // ------------------------------------------------------------------
    // 耐久度与最终爆炸
    // ------------------------------------------------------------------

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Refused on the client, after removal, while dying or downed, and for non-positive
        // damage.
        if (this.level().isClientSide || this.isRemoved() || this.isDeathSequence() || amount <= 0.0F
                || DownSystem.isDown(this)) return false;
        if (!acceptsDamage(source)) return false;
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)) {
            // One explosion can reach several hitbox parts; count the same source only once per game tick.
            long gameTime = this.level().getGameTime();
            // The first part an explosion reaches takes the damage; the same DamageSource object
            // in the same game tick returns false.
            if (source == lastMultipartDamageSource && gameTime == lastMultipartDamageGameTime) return false;
            lastMultipartDamageSource = source;
            lastMultipartDamageGameTime = gameTime;
        }
        if (isBlocking() && isDamageFromFront(source)) {
            // Blocked frontal hits take 20%, so 100 becomes 20.
            amount *= BLOCK_DAMAGE_MULTIPLIER;
            if (this.level() instanceof ServerLevel level) {
                Vec3 impact = source.getSourcePosition();
                if (impact != null) {
                    level.sendParticles(ParticleTypes.CRIT, getX() + (impact.x - getX()) * 0.35,
                            getY() + getBbHeight() * 0.58, getZ() + (impact.z - getZ()) * 0.35,
                            12, 1.6, 3.0, 1.6, 0.12);
                }
            }
        }
        // damageFloor can keep durability above zero; with the base floor of 0 the body can reach
        // 0 and start dying.
        this.setDurability(Math.max(damageFloor(), this.getDurability() - amount));
        // Gundam melee, ordinary player hits and vulcan shots do not count towards a knock-down.
        if (!isGundamMeleeDamage(source) && !isOrdinaryPlayerDamage(source) && !isVulcanDamage(source)) DownSystem.addHit(this);
        // Surviving hits emit smoke instead.
        if (this.getDurability() <= 0.0F) startDeathSequence();
        else if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SMOKE, getX(), getY() + getBbHeight() * 0.5,
                    getZ(), 6, 1.8, 4.0, 1.8, 0.02);
        }
        return true;
    }

    /**
     * 受伤后耐久度不会低于此值；子类可覆写。
     */
    protected float damageFloor() {
        return 0.0F;
    }

    private boolean isGundamMeleeDamage(DamageSource source) {
        Entity attacker = source.getEntity();
        // The attacker must be a player riding a different XiGundamEntity that is mid-swing at
        // this moment.
        return attacker instanceof Player pilot
                && pilot.getVehicle() instanceof XiGundamEntity attackingGundam
                && attackingGundam != this && attackingGundam.isMeleeAttacking();
    }

    private static boolean isVulcanDamage(DamageSource source) {
        // Vulcan rounds are recognised from the shot entity itself.
        return source.getDirectEntity() instanceof BeamRifleShotEntity shot && shot.isVulcanShot();
    }

    private boolean isOrdinaryPlayerDamage(DamageSource source) {
        // 来源是玩家、但直接实体不是光束或导弹时才算普通玩家伤害。
        Entity directEntity = source.getDirectEntity();
        boolean isGundamProjectile = directEntity instanceof BeamRifleShotEntity
                || directEntity instanceof HomingMissileEntity;
        return source.getEntity() instanceof Player && !isGundamProjectile;
    }

    private boolean acceptsDamage(DamageSource source) {
        // 爆炸总是生效；否则只接受未乘坐本机的玩家或其他机体的伤害。
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_EXPLOSION)) return true;
        Entity attacker = source.getEntity();
        // A player counts unless their root vehicle is this body, so the driver cannot damage it.
        if (attacker instanceof Player player) return player.getRootVehicle() != this;
        // Non-player sources only hurt when the attacker is another XiGundamEntity; mobs and
        // unattributed non-explosion damage are refused.
        return attacker instanceof XiGundamEntity attackingGundam && attackingGundam != this;
    }

    private void startDeathSequence() {
        // Repeated calls during the countdown do nothing.
        if (this.isDeathSequence()) return;
        stopAllActions();
        this.entityData.set(DATA_DEATH_TICKS, DEATH_EXPLOSION_DELAY);
        // A downed body is already in its fall, so the sound is skipped.
        if (!DownSystem.isDown(this)) playFallDownSound();
    }

    private void finishDeathExplosion() {
        // Effects only on a server level.
        if (this.level() instanceof ServerLevel level) {
            double y = this.getY() + this.getBbHeight() * 0.45;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, this.getX(), y, this.getZ(), 4, 2.8, 5.0, 2.8, 0.0);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, this.getX(), y, this.getZ(), 45, 3.5, 6.0, 3.5, 0.12);
            level.playSound(null, this.getX(), y, this.getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 2.0F, 0.78F);
        }
        // Locks are cleared before riders are released and the drop spawned; discard comes last.
        cn.ixvemex.generated.gshifthudhud.common.LockOnSystem.clearLocksTargeting(this);
        forceReleasePassengers();
        this.spawnAtLocation(controllerDrop());
        this.discard();
    }

    protected ItemStack controllerDrop() {
        // Item dropped on destruction; subclasses override it for their own controller.
        return new ItemStack(ModItems.XI_GUNDAM_CONTROLLER.get());
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Raised before super.remove so any dismount during removal passes allowsDismount.
        releaseRequested = true;
        super.remove(reason);
    }

}
