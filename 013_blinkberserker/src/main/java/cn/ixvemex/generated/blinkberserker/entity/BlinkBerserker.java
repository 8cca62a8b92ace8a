package cn.ixvemex.generated.blinkberserker.entity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {

    /**
     * A queued laser shot: origin, lock point and end point, packed colour, and the tick it fires
     * on.
     */
    private static final class LaserBeam {
        final Vec3 from;
        final Vec3 lock;
        final Vec3 to;
        final int color;
        final int fireTick;

        LaserBeam(Vec3 from, Vec3 lock, Vec3 to, int color, int fireTick) {
            this.from = from;
            this.lock = lock;
            this.to = to;
            this.color = color;
            this.fireTick = fireTick;
        }
    }

    public static final int WOOD_SWORD_MAX_HITS = 5;
    public static final int STONE_SWORD_MAX_HITS = 10;
    public static final int IRON_SWORD_MAX_HITS = 20;
    public static final double WOOD_SWORD_DAMAGE = 10.0D;
    public static final double STONE_SWORD_DAMAGE = 20.0D;
    public static final double IRON_SWORD_DAMAGE = 40.0D;
    public static final double DIAMOND_SWORD_DAMAGE = 80.0D;
    public static final double NETHERITE_SWORD_DAMAGE = 100.0D;
    public static final double HEALTH_BASE = 800.0D;
    public static final double HEALTH_NETHERITE_FORM = 888.0D;
    public static final double ARMOR_FORM = 30.0D;
    public static final float COPY_CHANCE = 0.35f;
    public static final int COPY_COOLDOWN = 500;
    public static final int COPY_ABORT_COOLDOWN = 160;
    public static final int COPY_MAX_ALIVE = 3;
    public static final double COPY_SCAN_RADIUS = 28.0D;
    public static final int STAB_IMPACT_TICK = 18;
    public static final int TRANSFORM_STRIKE_TICK = 14;
    public static final int FRENZY_LOW_SLAM_INTERVAL = 4;
    public static final int FRENZY_HIGH_SWING_INTERVAL = 5;
    public static final int LAUGH_AUDIO_END_TICK = 160;
    public static final int LAUGH_FLASH_GROUP = 2;
    public static final int LAUGH_FLASH_GROUP_TAIL = 1;
    public static final int LAUGH_FLASH_SLOTS = 4;
    public static final int LAUGH_FLASH_EDGE = 4;
    public static final float DAMAGE_CAP_RATIO = 0.15f;
    public static final float DAMAGE_CAP_RATIO_DIAMOND = 0.15f;
    public static final int HURT_INVULN_TICKS = 10;
    public static final float TAUNT_CHANCE = 0.25f;
    public static final float KICK_CHANCE = 0.2f;
    public static final int TAUNT_HEAL_INTERVAL = 2;
    public static final float TAUNT_HEAL_RATIO = 0.02f;
    public static final int TAUNT_CANCEL_GRACE = 30;
    public static final double KICK_WARP_MIN = 22.0D;
    public static final double KICK_WARP_MAX = 32.0D;
    public static final double KICK_DASH_SPEED = 1.35D;
    public static final float KICK_DAMAGE_RATIO = 0.2f;
    public static final float PARRY_CHANCE = 0.35f;
    public static final int PARRY_COOLDOWN = 70;
    public static final double PARRY_REACH = 5.0D;
    public static final int PARRY_COUNTER_TICK = 8;
    public static final int DIVE_LAUNCH_TICK = 4;
    public static final int BLINK_INTERVAL = 10;
    public static final int BLINK_INTERVAL_ENRAGED = 4;
    public static final int BLINK_INTERVAL_STONE = 6;
    public static final int BLINK_INTERVAL_STONE_ENRAGED = 2;
    public static final int BLINK_INTERVAL_IRON = 3;
    public static final int BLINK_INTERVAL_IRON_ENRAGED = 1;
    public static final int BLINK_INTERVAL_DIAMOND = 8;
    public static final int BLINK_INTERVAL_DIAMOND_ENRAGED = 5;
    public static final float ENRAGE_HEALTH_RATIO = 0.4f;
    public static final float SPACE_CHANCE = 0.2f;
    public static final int SPACE_COOLDOWN = 340;
    public static final int SKY_SLASH_INTERVAL = 3;
    public static final int SKY_SHATTER_TICK = 40;

    public long laughUuidSeed() {
        // Folds the entity UUID into one 64-bit seed, so every client derives the same flash
        // sequence for this entity without syncing it.
        return m_20148_().getMostSignificantBits() ^ m_20148_().getLeastSignificantBits();
    }

    /** SplitMix64 终混。 */
    public static long flashMix64(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** 由 (seed, salt) 确定地得到 [0, 1) 内的随机数。 */
    public static float flashRand(long seed, long salt) {
        // The salt is multiplied by the 64-bit golden-ratio constant so that consecutive salts (0,
        // 1, 5, 40, ...) land far apart before mixing; plain XOR of small salts would leave nearby
        // seeds correlated.
        long m = flashMix64(seed ^ (salt * 0x9E3779B97F4A7C15L));
        // Takes the top 24 bits of the mixed value and divides by 2^24, so the result is at most
        // 16777215/16777216 and never reaches 1.0; 24 bits is exactly what a float mantissa holds,
        // so no rounding pushes it to 1.
        return ((m >>> 40) & 0xFFFFFF) / 16777216.0f;
    }

    /** Smoothstep(缓入缓出)。 */
    private static float flashSmooth(float t) {
        return t * t * (3f - 2f * t);
    }

    /** 一组闪烁事件的全部参数打成一包。 */
    public static final class LaughFlashPlan {
        public final int tick, group, count;
        public final boolean echo, parity, tail;
        public final float inten;
        public final long gSeed, tSeed;
        private LaughFlashPlan(int tick, int group, int count, boolean echo, boolean parity,
                boolean tail, float inten, long gSeed, long tSeed) {
            this.tick = tick; this.group = group; this.count = count; this.echo = echo;
            this.parity = parity; this.tail = tail; this.inten = inten; this.gSeed = gSeed; this.tSeed = tSeed;
        }
    }

    /** 该刻该槽位是否黑白:槽位极性定项 XOR 刻奇偶再决项 → 每槽刻间交替。 */
    public static boolean flashSlotWhite(long gSeed, long tSeed, int j, boolean parity) {
        // A slot's base colour comes from the group seed, so it stays fixed for the whole group,
        // and XOR with tick parity flips it every tick; with a 2-tick group the slot shows one
        // colour, then the other.
        return (flashRand(gSeed, 5L + j * 8L) < 0.5f) ^ parity;
    }

    /** 纯函数:同一 (uuidSeed, tick) 永远给出同一份方案,求值无副作用。
     *  事件按「组」触发(默认 2 刻一组,尾声 1 刻一组),同一组的所有刻共用一套随机材料;
     *  不触发时返回 null。 */
    public static LaughFlashPlan laughFlashPlan(long uuidSeed, int laughTick) {
        // Reads the duration from Phase.LAUGH, so changing that phase length moves the end fade
        // automatically, but the rise ramp (80..150) and LAUGH_AUDIO_END_TICK are fixed tick
        // numbers.
        int dur = Phase.LAUGH.duration;
        // Ticks within LAUGH_FLASH_EDGE of either end of the LAUGH phase never flash; with
        // duration 184 and edge 4, only ticks 4..180 can produce a plan.
        if (laughTick < LAUGH_FLASH_EDGE || laughTick > dur - LAUGH_FLASH_EDGE) return null;
        // Ticks after LAUGH_AUDIO_END_TICK (160) are the tail, which uses 1-tick groups and a
        // raised intensity.
        boolean tail = laughTick > LAUGH_AUDIO_END_TICK;
        // edge ramps 0→1 over ticks 4..12, end ramps 0→1 over ticks 176..180, and rise ramps 0→1
        // over ticks 80..150, so intensity fades in, grows mid-phase and fades out.
        float edge = Mth.m_14036_((laughTick - LAUGH_FLASH_EDGE) / 8f, 0f, 1f),
                end = Mth.m_14036_(((float) laughTick - (dur - 8)) / (float) LAUGH_FLASH_EDGE, 0f, 1f),
                rise = Mth.m_14036_((laughTick - 80f) / 70f, 0f, 1f);
        // Example: at tick 120, edge=1, end=0, rise≈0.571 and smoothstep(rise)≈0.60, giving
        // inten≈0.5+0.5*0.60=0.80.
        float inten = flashSmooth(edge) * (1f - flashSmooth(end)) * (0.5f + 0.5f * flashSmooth(rise));
        // Without the lift the tail fade-out would push intensity toward zero; the 0.30 boost
        // keeps tail flashes visible until the end ramp finishes.
        if (tail) inten = Math.min(1f, inten + 0.30f); // 尾声:强度上抬
        // Very weak intensity skips the group entirely instead of emitting near-invisible flashes.
        if (inten <= 0.03f) return null;
        int groupLen = tail ? LAUGH_FLASH_GROUP_TAIL : LAUGH_FLASH_GROUP;
        // All ticks of one group share gSeed, so count, echo and slot colours stay stable across
        // the group; tSeed varies per tick for anything that must change every tick.
        int group = laughTick / groupLen;
        long gSeed = flashMix64(uuidSeed + group * 0x9E3779B97F4A7C15L);
        long tSeed = flashMix64(uuidSeed + laughTick * 0xBF58476D1CE4E5B9L);
        // Trigger chance rises with intensity: about 0.42 at inten 0 and 0.97 at inten 1.
        if (flashRand(gSeed, 0L) >= 0.42f + 0.55f * inten) return null;
        // At inten 1 count is 1 + floor(r*4), i.e. 1..4; at low intensity it is mostly 1. The
        // clamp below keeps it within LAUGH_FLASH_SLOTS even if the formula is changed.
        int count = 1 + (int) (flashRand(gSeed, 1L) * (1f + 3f * inten));
        count = Math.min(LAUGH_FLASH_SLOTS, count);
        boolean echo = flashRand(gSeed, 40L) < 0.30f + 0.45f * inten;
        // Parity feeds flashSlotWhite, which is what makes each slot alternate between ticks of
        // the same group.
        boolean parity = (laughTick & 1) != 0;
        return new LaughFlashPlan(laughTick, group, count, echo, parity, tail, inten, gSeed, tSeed);
    }

    /**
     * Heights are picked from this list in order or by index, so its length bounds the number of
     * distinct sky heights.
     */
    public static final int[] SKY_HEIGHTS = {20, 16, 24, 12, 28};
    public static final int DASH_TICK_BUDGET = 110;
    public static final int SKY_TICK_BUDGET = 170;
    public static final int AIR_DANGLING_GRACE = 6;
    public static final int PHASE_STALL_GRACE = 40;

    public static final int VOID_ECHO_LIFE = 100;
    public static final int VOID_ECHO_HASTE = 10;
    public static final double VOID_ECHO_SPEED_BONUS = 0.6D;
    public static final int VOID_ECHO_BLINK_INTERVAL = 2;

    public static final double ECHO_RING_MIN = 1.2D;
    public static final double ECHO_RING_MAX = 2.6D;

    public static final float PERFORM_CHANCE = 0.30f;
    public static final int PERFORM_COOLDOWN = 600;
    public static final int PERFORM_ABORT_COOLDOWN = 200;
    public static final int PERFORM_PHANTOM_COUNT = 7;
    /**
     * Must have PERFORM_PHANTOM_COUNT (7) entries, one spawn tick per phantom, and all of them
     * must come before PERFORM_CLAP_TICK (52).
     */
    public static final int[] PERFORM_SPAWN_TICKS = {4, 10, 16, 22, 28, 34, 40};
    public static final int PERFORM_CLAP_TICK = 52;
    public static final double CLAP_DIST_MIN = 15.0D;
    public static final double CLAP_DIST_MAX = 23.0D;
    public static final double PERFORM_RING_RADIUS = 9.5D;

    public static final int WAVE_FIRST_TICK = 72;
    public static final int WAVE_INTERVAL_START = 30;
    public static final int WAVE_INTERVAL_SHRINK = 3;
    public static final int WAVE_INTERVAL_MIN = 5;
    public static final int WAVE_WARN_TICKS = 14;
    public static final int PHANTOM_TAKEOVER_MIN_WARN = 5;
    public static final int WAVE_TRAVEL_TICKS = 6;
    public static final int LASER_LINGER_TICKS = 20;
    public static final int LASER_HIT_INTERVAL = 4;
    public static final double LASER_PIERCE_DIST = 6.0D;
    public static final double LASER_HIT_RADIUS = 1.05D;
    public static final float LASER_DAMAGE_RATIO = 0.2f;
    public static final float KIN_LASER_FLOOR_RATIO = 0.25f;
    public static final int CAGE_HALF = 2;
    public static final int CAGE_PULL_CHECK = 4;

    public static final float FAREWELL_CHANCE = 0.16f;
    public static final float FAREWELL_SCARE_CHANCE = 0.3f;
    public static final int FAREWELL_COOLDOWN = 360;
    public static final double FAREWELL_FLY_SPEED = 1.55D;
    public static final int FAREWELL_FLY_MIN_TICKS = 20;
    public static final double FAREWELL_FLY_DISTANCE = 34.0D;
    public static final double FAREWELL_WARP_DIST = 40.0D;
    public static final double FAREWELL_CHARGE_SPEED = 1.9D;
    public static final double FAREWELL_CHARGE_REACH = 2.4D;
    public static final float FAREWELL_DAMAGE_RATIO = 0.15f;
    public static final int FAREWELL_SCARE_DARKNESS = 180;
    public static final int FAREWELL_SCARE_NAUSEA = 70;
    public static final int FAREWELL_SCARE_SLOWNESS = 120;
    public static final double FAREWELL_SCARE_RADIUS = 4.5D;

    public static final int PHANTOM_STRIKE_BASE = 2;
    public static final int PHANTOM_STRIKE_EXTRA = 2;
    public static final int PHANTOM_STRIKE_GAP = 14;
    public static final int PHANTOM_STRIKE_GAP_EXTRA = 6;
    public static final int FLURRY_REST_BASE = 22;
    public static final int FLURRY_REST_EXTRA = 18;
    public static final int PHANTOM_STRIKE_LIFE = 6;
    public static final double PHANTOM_WITHDRAW_MIN = 8.0D;
    public static final double PHANTOM_WITHDRAW_MAX = 14.0D;
    public static final double PHANTOM_STRIKE_REACH = 4.5D;
    public static final double PHANTOM_RUSH_SPEED = 0.8D;
    public static final double PHANTOM_RUSH_ARRIVE = 1.6D;
    public static final int PHANTOM_RUSH_MAX_FLIGHT = 40;
    public static final double PHANTOM_ROAM_MIN = 6.5D;
    public static final double PHANTOM_ROAM_MAX = 11.5D;

    public static final int DODGE_COOLDOWN = 14;
    public static final int DODGE_COOLDOWN_EXTRA = 8;
    public static final double DODGE_SCAN_RANGE = 18.0D;
    public static final int DODGE_LOOKAHEAD_TICKS = 14;
    public static final double DODGE_HIT_RADIUS = 1.7D;
    public static final double DODGE_STEP_MIN = 4.5D;
    public static final double DODGE_STEP_MAX = 8.5D;

    private static final DustParticleOptions VOID_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.12f, 0.08f), 1.5f);
    private static final DustParticleOptions VOID_DUST_VIOLET =
            new DustParticleOptions(new Vector3f(0.62f, 0.10f, 1.0f), 1.5f);

    private static final DustParticleOptions CRIMSON_DUST =
            new DustParticleOptions(new Vector3f(0.55f, 0.03f, 0.07f), 1.7f);

    private static final UUID VOID_ECHO_SPEED_UUID = UUID.fromString("f3a7c9d2-5b18-4e6a-90c4-7d2e61a8b504");
    /**
     * MULTIPLY_TOTAL with 0.6 makes final movement speed 1.6x; the fixed UUID lets the same
     * modifier be found and removed, and adding it twice under one UUID is rejected by the
     * attribute map.
     */
    private static final AttributeModifier VOID_ECHO_SPEED_MODIFIER = new AttributeModifier(VOID_ECHO_SPEED_UUID,
            "void_echo_rush", VOID_ECHO_SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Durations are in ticks; 0 means the phase has no fixed length. byId clamps out-of-range ids,
     * so a bad synced value maps to IDLE or the last phase instead of throwing. Enum order is the
     * synced id, so inserting a constant shifts the meaning of stored and synced values.
     */
    public enum Phase {
        IDLE(0), BACKSTEP(3), DRAW(10), WARP(2), SLAM(7),
        HOLD_HEAD(26), SUMMON(34), TAUNT_IN(5), CLAP(60), FLIP(8), KICK(60),
        DRINK(70), GUARD(14),
        SKY_FLIP(8), SKY_HOLD(22), SKY_SLASH(48), SKY_FALL(16),
        FRENZY_HIGH(44), FRENZY_LOW(44), SWORD_POINT(18), SELF_STAB(30), COLLAPSE(26),
        RISE(48), LAUGH(184), UNSTAB(16), TRANSFORM(32),
        PHANTOM_POSE(0), PERFORM_WAVE(52), PERFORM_SHOW(400),
        FAREWELL_WAVE(36), FAREWELL_FLY(46), FAREWELL_CHARGE(46), FAREWELL_SCARE(46),
        COFFIN_SLEEP(0), COFFIN_BURST(34), COFFIN_DANCE(300), COFFIN_LIE(40),
        COFFIN_SITUP(30), COFFIN_SORRY(40), COFFIN_FORGOT(40), COFFIN_EXIT(30),
        COPY_CAST(34);

        public final int duration;
        Phase(int duration) { this.duration = duration; }
        public static Phase byId(int id) {
            Phase[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    /**
     * duration and hitTick are in ticks, and hitTick must stay below duration so the hit lands
     * inside the swing. Ids are ordinal and clamped, as with Phase.
     */
    public enum AttackStyle {
        THRUST(6, 3), LAUNCH(8, 4), SMASH(9, 5), CLEAVE(7, 3), HORIZON(7, 3), RIPPER(8, 4), DIVE(16, 9),
        RUSH_R(2, 1), RUSH_L(2, 1);

        public final int duration;
        public final int hitTick;
        AttackStyle(int duration, int hitTick) { this.duration = duration; this.hitTick = hitTick; }
        public static AttackStyle byId(int id) {
            AttackStyle[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    /**
     * Damage per weapon tier; NONE deals 0. Ids are ordinal and clamped.
     */
    public enum Weapon {
        NONE(0.0D), WOOD(WOOD_SWORD_DAMAGE), STONE(STONE_SWORD_DAMAGE), IRON(IRON_SWORD_DAMAGE),
        DIAMOND(DIAMOND_SWORD_DAMAGE), NETHERITE(NETHERITE_SWORD_DAMAGE);

        public final double damage;
        Weapon(double damage) { this.damage = damage; }
        public static Weapon byId(int id) {
            Weapon[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    public enum Bubble {
        NONE, QUESTION, SWORD, SMILE, DRINK, PERFORM, GOODBYE, SCARE, ZZZ, SORRY, FORGOT, COPY
    }

    /**
     * Synced data slots are registered in declaration order; reordering or inserting entries
     * changes their ids, so client and server must agree on the same order.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WALK_BEAT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STYLE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_VOID_ECHO =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PERFORM_CENTER =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SLOTS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SHOT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_VICTIM_ID =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_MODE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_CHARGE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_POSE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PHANTOM_STRIKE_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE_VICTIM =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_COFFIN_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<String> DATA_COPY_IDS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135030_);

    public static final int WALK_SLOT_COUNT = 13;
    /**
     * Has WALK_SLOT_COUNT entries, and WALK_SLOT_MOVE must match it in length; each value is a
     * WALK_MOVE_* code.
     */
    public static final int[] WALK_SLOT_LEN = {8, 14, 12, 14, 8, 10, 14, 10, 10, 10, 10, 10, 10};
    public static final int WALK_MOVE_STAND = 0;
    public static final int WALK_MOVE_SHUFFLE = 1;
    public static final int WALK_MOVE_LUNGE = 2;
    public static final int WALK_MOVE_STEP = 3;
    public static final int[] WALK_SLOT_MOVE = {1, 0, 2, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3};

    private final ServerBossEvent bossEvent;
    /**
     * -1 is never a real progress value, so the first comparison always differs and pushes the
     * initial boss-bar update.
     */
    private float lastBarProgress = -1.0F;
    private int hurtBlinkCooldown;
    private int hurtInvulnTicks;
    private int swordHits;
    private boolean weaponReady;
    private int copyCooldown;
    boolean forageActive;
    long forageBlinkNext;
    UUID foragePrey;
    long foragePreySince;
    private int copyTicks;
    private UUID copyVictimId;
    private final ArrayList<UUID> copyAllyIds = new ArrayList<>();
    private final Map<UUID, Integer> copyAbsentScans = new HashMap<>();
    /**
     * A copy id is dropped only after this many scans in a row without finding the copy, so brief
     * unloads don't discard it.
     */
    private static final int COPY_ABSENT_GRACE_SCANS = 90;

    private int tauntHealClock;
    private int tauntGrace;
    private int parryCooldown;
    public static final int PHANTOM_POSE_MIN_HOLD = 12;
    private static final int PHANTOM_POSE_FAILSAFE = 120;
    private int poseHoldTicks;
    private int poseCursor;
    private int lastStrikeStyleIdx = -1;
    private int guardTicks;
    private LivingEntity parryAttacker;
    private int spaceCooldown;
    private int farewellCooldown;
    private boolean farewellBluff;
    private double farewellFlyX, farewellFlyZ;

    private int performCooldown;
    private int performTicks;
    private int altarTicks;
    private UUID altarWakerId;
    private Vec3 lieStartPos;
    private int forgetGrace;
    /**
     * Insertion-ordered map from changed block positions to their prior state, so the cage can be
     * restored in the order it was built.
     */
    private final LinkedHashMap<BlockPos, Integer> cageReplaced = new LinkedHashMap<>();
    private BlockPos cageCenter;
    private UUID performVictimId;
    private int performSlots;
    private boolean performSeated;
    /**
     * -1 means no wave is scheduled; pendingSlot uses -1 the same way for no pending slot.
     */
    private int nextWaveTick = -1;
    private int waveShots;
    private int waveSeq;
    private int pendingSlot = -1;
    private int performFireCursor;
    private int pendingColor;
    private final ArrayDeque<LaserBeam> laserQueue = new ArrayDeque<>();
    private final ArrayList<PhantomShell> performShells = new ArrayList<>();

    private static final int FLURRY_NONE = 0;
    private static final int FLURRY_FLYING = 1;
    private static final int FLURRY_RESTING = 2;
    private int flurryState = FLURRY_NONE;
    private int flurryTimer;
    private int flurryStrikesLeft;
    private int dodgeBlinkCooldown;

    private int phantomStrikeSeq;

    /**
     * A phantom strike in flight: pos moves from origin toward the victim, and hitTick stays -1
     * until it connects.
     */
    private static final class StrikeBeam {
        Vec3 pos;
        final Vec3 origin;
        final int victimId;
        int hitTick = -1;
        final int launchTick;
        final int style;

        StrikeBeam(Vec3 origin, int victimId, int launchTick, int style) {
            this.origin = origin;
            this.pos = origin;
            this.victimId = victimId;
            this.launchTick = launchTick;
            this.style = style;
        }
    }

    private final ArrayDeque<StrikeBeam> pendingStrikes = new ArrayDeque<>();
}
