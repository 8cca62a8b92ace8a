/*
 * Implements a boss monster whose behaviour is a phase state machine kept in synced data: the
 * phase, weapon tier, attack style and several packed counters are written by the server and
 * replayed on the client as particles, beams and timing cues. Each server tick in m_8119_ runs
 * cooldowns, the coffin ritual, pending phantom strikes, the flurry, projectile dodging, the void
 * echo and two failsafes. The goals registered in m_8099_, mainly KatanaComboGoal and
 * WeaponTransitionGoal, pick moves and call the per-phase step methods with their own tick
 * counters. Sword swings move the boss from wood to stone to iron, and an iron-tier death is
 * replaced by a scripted final transition that ends in the diamond form, where phantom flurries
 * and the perform show replace the plain combo. Moves relocate through the blink helpers, which
 * check the target block before teleporting, and temporary world edits such as the perform cage
 * are recorded so finishPerform can restore them.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;
import cn.ixvemex.generated.blinkberserker.block.CoffinAltarBlock;
import cn.ixvemex.generated.blinkberserker.block.MarkAssimilation;
import cn.ixvemex.generated.blinkberserker.item.DiamondFormSpawnEggItem;
import cn.ixvemex.generated.blinkberserker.item.NetheriteFormSpawnEggItem;
import cn.ixvemex.generated.blinkberserker.vampire.init.VampireInit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;

/**
 * Boss entity. Every nested goal holds a back reference to one instance and calls its
 * package-private step methods, while the entity itself owns the cooldowns, queues, synced fields
 * and world edits those steps read and change.
 */
public class BlinkBerserker extends Monster {

    /**
     * One fired perform wave as the server sees it: from is the phantom slot's muzzle point, lock
     * is the victim's chest at the moment of firing, to is the lock pushed on by the pierce
     * distance, and fireTick is the show tick that stepLasers uses to age and expire it.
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

    /**
     * Hits per sword tier: performSwordStrike swaps the wooden sword after its fifth swing and the
     * stone sword after its tenth, counting swings whether or not they connect; the loader clamps
     * the saved count to 0..20.
     */
    public static final int WOOD_SWORD_MAX_HITS = 5;
    public static final int STONE_SWORD_MAX_HITS = 10;
    public static final int IRON_SWORD_MAX_HITS = 20;
    /**
     * Damage per tier, copied into the Weapon enum; equipWeapon and shatterSwordInto write the
     * tier's value as the base of the attack attribute, so the diamond form starts every swing
     * from 80.
     */
    public static final double WOOD_SWORD_DAMAGE = 10.0D;
    public static final double STONE_SWORD_DAMAGE = 20.0D;
    public static final double IRON_SWORD_DAMAGE = 40.0D;
    public static final double DIAMOND_SWORD_DAMAGE = 80.0D;
    public static final double NETHERITE_SWORD_DAMAGE = 100.0D;
    /**
     * Max-health bases; applyFormHealth applies 888 only for NETHERITE and 800 for every other
     * tier.
     */
    public static final double HEALTH_BASE = 800.0D;
    public static final double HEALTH_NETHERITE_FORM = 888.0D;
    /**
     * Armor base that applyFormArmor gives from STONE upward; WOOD and NONE get 0.
     */
    public static final double ARMOR_FORM = 30.0D;
    public static final float COPY_CHANCE = 0.35f;
    /**
     * copyCastStep sets copyCooldown to 500 after a finished cast and to 160 after an aborted one;
     * the server tick lowers it by one each tick until it reaches 0.
     */
    public static final int COPY_COOLDOWN = 500;
    public static final int COPY_ABORT_COOLDOWN = 160;
    public static final int COPY_MAX_ALIVE = 3;
    public static final double COPY_SCAN_RADIUS = 28.0D;
    /**
     * Tick of SELF_STAB on which finalTransitionStep plays the stab impact, and the tick of
     * TRANSFORM on which it plays the final strike.
     */
    public static final int STAB_IMPACT_TICK = 18;
    public static final int TRANSFORM_STRIKE_TICK = 14;
    /**
     * Sound intervals inside the frenzy phases: FRENZY_LOW slams every 4 ticks and FRENZY_HIGH
     * swings every 5, counted from tick 1 of each phase.
     */
    public static final int FRENZY_LOW_SLAM_INTERVAL = 4;
    public static final int FRENZY_HIGH_SWING_INTERVAL = 5;
    /**
     * Last LAUGH tick of the normal flash pattern; laughFlashPlan treats ticks 161 and later as
     * the tail, with one-tick groups and intensity raised by 0.30.
     */
    public static final int LAUGH_AUDIO_END_TICK = 160;
    /**
     * Group lengths and limits for laughFlashPlan: ticks pair up into groups of 2 (1 in the tail),
     * at most 4 slots light, and the first and last 4 ticks of LAUGH never flash.
     */
    public static final int LAUGH_FLASH_GROUP = 2;
    public static final int LAUGH_FLASH_GROUP_TAIL = 1;
    public static final int LAUGH_FLASH_SLOTS = 4;
    public static final int LAUGH_FLASH_EDGE = 4;
    /**
     * Single-hit cap as a share of max health; at 800 max health no single hit and no single
     * setHealth drop can remove more than 120.
     */
    public static final float DAMAGE_CAP_RATIO = 0.15f;
    public static final float DAMAGE_CAP_RATIO_DIAMOND = 0.15f;
    /**
     * After a hit lands, m_6469_ rejects further positive damage for this many ticks and shows
     * invulnerability sparks instead.
     */
    public static final int HURT_INVULN_TICKS = 10;
    /**
     * beginCombo rolls 0.25 for a taunt and 0.2 for the dash kick; each roll is only reached when
     * the earlier picks in that method failed.
     */
    public static final float TAUNT_CHANCE = 0.25f;
    public static final float KICK_CHANCE = 0.2f;
    /**
     * While taunting, 2% of max health is healed every 2 ticks: at 800 max health that is 16 per
     * heal, so a full 65-tick TAUNT_IN plus CLAP can restore about 512 if no hit breaks it.
     */
    public static final int TAUNT_HEAL_INTERVAL = 2;
    public static final float TAUNT_HEAL_RATIO = 0.02f;
    public static final int TAUNT_CANCEL_GRACE = 30;
    /**
     * Dash-kick tuning: finishFlipAndCharge first tries a blink 22..32 blocks from the target,
     * dashKickStep flies at 1.35 blocks per tick, and dashKickImpact takes 20% of each victim's
     * current health.
     */
    public static final double KICK_WARP_MIN = 22.0D;
    public static final double KICK_WARP_MAX = 32.0D;
    public static final double KICK_DASH_SPEED = 1.35D;
    public static final float KICK_DAMAGE_RATIO = 0.2f;
    /**
     * Parry tuning: a 35% roll in m_6469_ when the attacker is within 5 blocks, a 70-tick
     * cooldown, and the counter-attack on guard tick 8.
     */
    public static final float PARRY_CHANCE = 0.35f;
    public static final int PARRY_COOLDOWN = 70;
    public static final double PARRY_REACH = 5.0D;
    public static final int PARRY_COUNTER_TICK = 8;
    /**
     * Tick of a DIVE slam on which diveSlashStep launches him toward the target.
     */
    public static final int DIVE_LAUNCH_TICK = 4;
    /**
     * Ticks between BlinkGoal decisions per tier and rage state; blinkIntervalFor returns these
     * values, and 2 while the void echo lasts.
     */
    public static final int BLINK_INTERVAL = 10;
    public static final int BLINK_INTERVAL_ENRAGED = 4;
    public static final int BLINK_INTERVAL_STONE = 6;
    public static final int BLINK_INTERVAL_STONE_ENRAGED = 2;
    public static final int BLINK_INTERVAL_IRON = 3;
    public static final int BLINK_INTERVAL_IRON_ENRAGED = 1;
    public static final int BLINK_INTERVAL_DIAMOND = 8;
    public static final int BLINK_INTERVAL_DIAMOND_ENRAGED = 5;
    /**
     * Enraged at or below 40% health: 320 of 800, 355.2 of 888.
     */
    public static final float ENRAGE_HEALTH_RATIO = 0.4f;
    /**
     * Sky skill tuning: beginCombo rolls 0.2 for it and beginSkyFlip sets spaceCooldown to 340
     * ticks.
     */
    public static final float SPACE_CHANCE = 0.2f;
    public static final int SPACE_COOLDOWN = 340;
    /**
     * skySlashStep swings every 3 ticks and shatters space on slash tick 40 of the 48-tick
     * SKY_SLASH.
     */
    public static final int SKY_SLASH_INTERVAL = 3;
    public static final int SKY_SHATTER_TICK = 40;

    /**
     * XOR of the UUID halves; beginPhantomPose and performPhantomPos derive the same seed inline,
     * so any side that knows the UUID gets the same flashes, poses and ring positions without
     * further sync.
     */
    public long laughUuidSeed() {
        return m_20148_().getMostSignificantBits() ^ m_20148_().getLeastSignificantBits();
    }

    /** SplitMix64 终混。 */
    public static long flashMix64(long z) {
        // Each round xors in a right-shifted copy and multiplies, so seeds that differ by one
        // group or one tick come out unrelated; the result depends on z alone.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** 由 (seed, salt) 确定地得到 [0, 1) 内的随机数。 */
    public static float flashRand(long seed, long salt) {
        // The salt is spread by a multiply before the xor, so salts 0, 1, 40 and 5 + 8j give
        // separate streams from one seed; bits 40..63 are kept and divided by 2^24, e.g. 0x800000
        // in those bits gives 0.5, and the result never reaches 1.
        long m = flashMix64(seed ^ (salt * 0x9E3779B97F4A7C15L));
        return ((m >>> 40) & 0xFFFFFF) / 16777216.0f;
    }

    /** Smoothstep(缓入缓出)。 */
    private static float flashSmooth(float t) {
        // 3t² - 2t³: 0 at 0, 0.5 at 0.5, 1 at 1 and flat at both ends; callers clamp t before
        // calling.
        return t * t * (3f - 2f * t);
    }

    /** 一组闪烁事件的全部参数打成一包。 */
    public static final class LaughFlashPlan {
        /**
         * gSeed is shared by every tick in a group and decides whether it fires, how many slots
         * light and the echo; tSeed changes every tick; parity is the tick's low bit, which
         * flashSlotWhite uses to alternate colours.
         */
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
        // Slot j reads salt 5 + 8j from the group seed, so each slot keeps its base colour for the
        // whole group; xoring with parity flips it on every other tick. Example: slot 2 uses salt
        // 21.
        return (flashRand(gSeed, 5L + j * 8L) < 0.5f) ^ parity;
    }

    /** 纯函数:同一 (uuidSeed, tick) 永远给出同一份方案,求值无副作用。
     *  事件按「组」触发(默认 2 刻一组,尾声 1 刻一组),同一组的所有刻共用一套随机材料;
     *  不触发时返回 null。 */
    public static LaughFlashPlan laughFlashPlan(long uuidSeed, int laughTick) {
        // dur is 184, the LAUGH length, so flashes can only occur on ticks 4..180; no random draw
        // happens outside that window.
        int dur = Phase.LAUGH.duration;
        if (laughTick < LAUGH_FLASH_EDGE || laughTick > dur - LAUGH_FLASH_EDGE) return null;
        boolean tail = laughTick > LAUGH_AUDIO_END_TICK;
        // edge ramps from 0 to 1 over ticks 4..12, end from 0 to 1 over ticks 176..180, and rise
        // from 0 to 1 over ticks 80..150, which lifts intensity from half to full.
        float edge = Mth.m_14036_((laughTick - LAUGH_FLASH_EDGE) / 8f, 0f, 1f),
                end = Mth.m_14036_(((float) laughTick - (dur - 8)) / (float) LAUGH_FLASH_EDGE, 0f, 1f),
                rise = Mth.m_14036_((laughTick - 80f) / 70f, 0f, 1f);
        // Worked example at tick 100: edge 1, end 0, rise 0.286 smoothed to 0.198, so inten = 0.5
        // + 0.099 = 0.599. At tick 170 in the tail rise is 1, so inten is 1 plus 0.30, clamped to
        // 1.
        float inten = flashSmooth(edge) * (1f - flashSmooth(end)) * (0.5f + 0.5f * flashSmooth(rise));
        if (tail) inten = Math.min(1f, inten + 0.30f); // 尾声:强度上抬
        // Quiet ticks near the edges return null before any random draw.
        if (inten <= 0.03f) return null;
        int groupLen = tail ? LAUGH_FLASH_GROUP_TAIL : LAUGH_FLASH_GROUP;
        // Ticks 100 and 101 both give group 50 and therefore the same gSeed, so the fire decision
        // and the count hold for the pair; in the tail every tick is its own group.
        int group = laughTick / groupLen;
        long gSeed = flashMix64(uuidSeed + group * 0x9E3779B97F4A7C15L);
        long tSeed = flashMix64(uuidSeed + laughTick * 0xBF58476D1CE4E5B9L);
        // Fire probability rises with intensity: at inten 0.599 the group fires when its draw is
        // below 0.749.
        if (flashRand(gSeed, 0L) >= 0.42f + 0.55f * inten) return null;
        // At inten 0.599 the draw is scaled by 2.797, giving 1..3 slots; at full intensity up to
        // 4, which the next line caps.
        int count = 1 + (int) (flashRand(gSeed, 1L) * (1f + 3f * inten));
        count = Math.min(LAUGH_FLASH_SLOTS, count);
        // Echo is on with probability 0.30 + 0.45 × inten, 0.57 at the example tick.
        boolean echo = flashRand(gSeed, 40L) < 0.30f + 0.45f * inten;
        boolean parity = (laughTick & 1) != 0;
        return new LaughFlashPlan(laughTick, group, count, echo, parity, tail, inten, gSeed, tSeed);
    }

    /**
     * Upward offsets tried in order by blinkUpToSky; from each offset, up to 12 further blocks are
     * scanned upward.
     */
    public static final int[] SKY_HEIGHTS = {20, 16, 24, 12, 28};
    /**
     * Budgets used by tickAirWatchdog: a dash may stay airborne 110 ticks and a sky skill 170, a
     * flight flag outside them 6 ticks; tickPhaseFailsafe allows 40 ticks past a phase's duration.
     */
    public static final int DASH_TICK_BUDGET = 110;
    public static final int SKY_TICK_BUDGET = 170;
    public static final int AIR_DANGLING_GRACE = 6;
    public static final int PHASE_STALL_GRACE = 40;

    /**
     * Void echo runs 100 ticks and adds a MULTIPLY_TOTAL speed modifier of 0.6, so a 0.28 base
     * speed becomes 0.448.
     */
    public static final int VOID_ECHO_LIFE = 100;
    public static final int VOID_ECHO_HASTE = 10;
    public static final double VOID_ECHO_SPEED_BONUS = 0.6D;
    public static final int VOID_ECHO_BLINK_INTERVAL = 2;

    /**
     * Radius band of the grounded attempts in blinkRushRing, which draws 1.2 plus up to 1.4.
     */
    public static final double ECHO_RING_MIN = 1.2D;
    public static final double ECHO_RING_MAX = 2.6D;

    /**
     * Perform tuning: beginCombo rolls 0.30 once canUsePerform allows it; finishPerform sets the
     * cooldown to 600 after a full show and 200 after an abort.
     */
    public static final float PERFORM_CHANCE = 0.30f;
    public static final int PERFORM_COOLDOWN = 600;
    public static final int PERFORM_ABORT_COOLDOWN = 200;
    /**
     * Seven phantom slots appear on show ticks 4, 10 … 40, six apart; on show tick 52 the
     * conductor seats himself 15..23 blocks away while the phantoms stand on a ring of about 9.5.
     */
    public static final int PERFORM_PHANTOM_COUNT = 7;
    public static final int[] PERFORM_SPAWN_TICKS = {4, 10, 16, 22, 28, 34, 40};
    public static final int PERFORM_CLAP_TICK = 52;
    public static final double CLAP_DIST_MIN = 15.0D;
    public static final double CLAP_DIST_MAX = 23.0D;
    public static final double PERFORM_RING_RADIUS = 9.5D;

    /**
     * Wave timing: the first shot lands on show tick 72 and is announced 14 ticks earlier; each
     * later gap is 30 minus 3 per shot fired, never under 5: 27, 24, 21 … and 5 from the ninth
     * shot on.
     */
    public static final int WAVE_FIRST_TICK = 72;
    public static final int WAVE_INTERVAL_START = 30;
    public static final int WAVE_INTERVAL_SHRINK = 3;
    public static final int WAVE_INTERVAL_MIN = 5;
    public static final int WAVE_WARN_TICKS = 14;
    public static final int PHANTOM_TAKEOVER_MIN_WARN = 5;
    public static final int WAVE_TRAVEL_TICKS = 6;
    /**
     * Laser timing: a beam locks 6 ticks after firing, then damages every 4 ticks while age - 6 <
     * 20, which is five sweeps, and is dropped once older than 26 ticks; LASER_PIERCE_DIST extends
     * the segment past the lock.
     */
    public static final int LASER_LINGER_TICKS = 20;
    public static final int LASER_HIT_INTERVAL = 4;
    public static final double LASER_PIERCE_DIST = 6.0D;
    public static final double LASER_HIT_RADIUS = 1.05D;
    /**
     * Lasers take 20% of a victim's max health, at least 2; a boss hit by another boss's laser is
     * never taken below 25% of its own max health.
     */
    public static final float LASER_DAMAGE_RATIO = 0.2f;
    public static final float KIN_LASER_FLOOR_RATIO = 0.25f;
    /**
     * The cage spans two blocks each way from its centre, 5 by 5, and performShowStep checks every
     * 4 ticks whether the victim has left it.
     */
    public static final int CAGE_HALF = 2;
    public static final int CAGE_PULL_CHECK = 4;

    /**
     * Farewell tuning: a 0.16 roll in beginCombo, 0.3 for the scare bluff, and a 360-tick cooldown
     * set as soon as the move begins.
     */
    public static final float FAREWELL_CHANCE = 0.16f;
    public static final float FAREWELL_SCARE_CHANCE = 0.3f;
    public static final int FAREWELL_COOLDOWN = 360;
    public static final double FAREWELL_FLY_SPEED = 1.55D;
    public static final int FAREWELL_FLY_MIN_TICKS = 20;
    public static final double FAREWELL_FLY_DISTANCE = 34.0D;
    /**
     * The warp lands 40 blocks beyond the target first, stepping down by 5 to 20; the charge flies
     * 1.9 per tick and hits within 2.4 plus half the target's width for 15% of current health.
     */
    public static final double FAREWELL_WARP_DIST = 40.0D;
    public static final double FAREWELL_CHARGE_SPEED = 1.9D;
    public static final double FAREWELL_CHARGE_REACH = 2.4D;
    public static final float FAREWELL_DAMAGE_RATIO = 0.15f;
    /**
     * Scare effect durations in ticks for every living entity within 4.5 blocks of the boss.
     */
    public static final int FAREWELL_SCARE_DARKNESS = 180;
    public static final int FAREWELL_SCARE_NAUSEA = 70;
    public static final int FAREWELL_SCARE_SLOWNESS = 120;
    public static final double FAREWELL_SCARE_RADIUS = 4.5D;

    /**
     * A flurry fires 2 or 3 phantom strikes 14..19 ticks apart and then rests 22..39 ticks; a
     * strike must arrive within 40 ticks and only cuts victims within 4.5 blocks.
     */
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
    /**
     * Strikes travel 0.8 blocks per tick and count as arrived within 1.6 blocks horizontally.
     */
    public static final double PHANTOM_RUSH_ARRIVE = 1.6D;
    public static final int PHANTOM_RUSH_MAX_FLIGHT = 40;
    /**
     * Ring used by BlinkGoal during a flurry: 6.5..11.5 blocks from the target first, then 4..6.5.
     */
    public static final double PHANTOM_ROAM_MIN = 6.5D;
    public static final double PHANTOM_ROAM_MAX = 11.5D;

    /**
     * Dodge tuning: after a successful dodge the next scan waits 14..21 ticks; projectiles are
     * tracked within 18 blocks and traced 14 ticks ahead; a path within 1.7 blocks of the chest is
     * a threat; the side step is 4.5..8.5 blocks.
     */
    public static final int DODGE_COOLDOWN = 14;
    public static final int DODGE_COOLDOWN_EXTRA = 8;
    public static final double DODGE_SCAN_RANGE = 18.0D;
    public static final int DODGE_LOOKAHEAD_TICKS = 14;
    public static final double DODGE_HIT_RADIUS = 1.7D;
    public static final double DODGE_STEP_MIN = 4.5D;
    public static final double DODGE_STEP_MAX = 8.5D;

    /**
     * Colour pair alternated in the void echo effects and ring dust; both are built once and
     * reused.
     */
    private static final DustParticleOptions VOID_DUST =
            new DustParticleOptions(new Vector3f(1.0f, 0.12f, 0.08f), 1.5f);
    private static final DustParticleOptions VOID_DUST_VIOLET =
            new DustParticleOptions(new Vector3f(0.62f, 0.10f, 1.0f), 1.5f);

    private static final DustParticleOptions CRIMSON_DUST =
            new DustParticleOptions(new Vector3f(0.55f, 0.03f, 0.07f), 1.7f);

    /**
     * A fixed modifier id lets applyVoidEchoSpeed detect an existing modifier and
     * removeVoidEchoSpeed remove it by id, including after a reload has re-applied it.
     */
    private static final UUID VOID_ECHO_SPEED_UUID = UUID.fromString("f3a7c9d2-5b18-4e6a-90c4-7d2e61a8b504");
    private static final AttributeModifier VOID_ECHO_SPEED_MODIFIER = new AttributeModifier(VOID_ECHO_SPEED_UUID,
            "void_echo_rush", VOID_ECHO_SPEED_BONUS, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Durations in ticks; 0 marks phases with no end of their own (IDLE, PHANTOM_POSE,
     * COFFIN_SLEEP), which tickPhaseFailsafe and phaseProgress skip. The ordinal is synced and
     * saved as CoffinPhase, so inserting or reordering constants changes what existing ids mean.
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
        /**
         * Out-of-range ids clamp to the nearest end: -3 reads as IDLE and 99 as COPY_CAST.
         */
        public static Phase byId(int id) {
            Phase[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    /**
     * Duration and hit tick counted in SLAM ticks. The two RUSH styles must stay last:
     * rollAttackStyleForCombo and launchPhantomStrike draw only from the first values().length -
     * 2.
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
     * Declaration order is tier order: isSecondForm, phaseDuration and the armor rule compare
     * ordinals, and the ordinal is synced and saved as SwordStage.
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

    /**
     * Speech bubble chosen by bubbleState from the current phase alone.
     */
    public enum Bubble {
        NONE, QUESTION, SWORD, SMILE, DRINK, PERFORM, GOODBYE, SCARE, ZZZ, SORRY, FORGOT, COPY
    }

    /**
     * Synced values; each needs a default in m_8097_ before use. Phase, weapon and attack style
     * travel as enum ordinals and are decoded with byId.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /**
     * Low 4 bits hold the stride slot and bits 4..11 a counter that tickWalkBeat bumps, so every
     * resync produces a new value.
     */
    private static final EntityDataAccessor<Integer> DATA_WALK_BEAT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_STYLE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_VOID_ECHO =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135035_);
    /**
     * Cage centre of a running perform; m_7350_ clears the client's beams when it becomes empty.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PERFORM_CENTER =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SLOTS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /**
     * Low 16 bits a shot counter, bits 16..18 the slot, bits 19..21 the colour; 0 means clear.
     */
    private static final EntityDataAccessor<Integer> DATA_PERFORM_SHOT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /**
     * Network id of the perform victim, 0 when none; performVictimClientSide resolves it on the
     * client.
     */
    private static final EntityDataAccessor<Integer> DATA_PERFORM_VICTIM_ID =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PERFORM_MODE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /**
     * (slot + 1) in the low byte and the colour from bit 8; 0 means nothing is charging.
     */
    private static final EntityDataAccessor<Integer> DATA_PERFORM_CHARGE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /**
     * Pose index 0..6 chosen by performPoseForSlot.
     */
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_POSE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /**
     * Bits 0..7 a sequence 1..255, 8..11 the style, 12..14 the emotion; the POS and VICTIM entries
     * carry the rest of the strike.
     */
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PHANTOM_STRIKE_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE_VICTIM =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_COFFIN_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    /**
     * Comma-separated entity ids of the live copy allies, rebuilt by syncCopyIds; empty when there
     * are none.
     */
    private static final EntityDataAccessor<String> DATA_COPY_IDS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135030_);

    /**
     * Thirteen stride slots, each with a length in ticks and a movement code; one full cycle lasts
     * 140 ticks. Codes 0..3 are WALK_MOVE_STAND, SHUFFLE, LUNGE and STEP.
     */
    public static final int WALK_SLOT_COUNT = 13;
    public static final int[] WALK_SLOT_LEN = {8, 14, 12, 14, 8, 10, 14, 10, 10, 10, 10, 10, 10};
    public static final int WALK_MOVE_STAND = 0;
    public static final int WALK_MOVE_SHUFFLE = 1;
    public static final int WALK_MOVE_LUNGE = 2;
    public static final int WALK_MOVE_STEP = 3;
    /**
     * Slot 0 shuffles, slot 2 lunges, slots 7..12 step, and slots 1, 3, 4, 5 and 6 stand still.
     */
    public static final int[] WALK_SLOT_MOVE = {1, 0, 2, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3};

    /**
     * Boss bar for nearby players; applyFormIdentity renames and recolours it for the later forms.
     */
    private final ServerBossEvent bossEvent;
    /**
     * -1 can never equal a real health ratio, so the first living tick always pushes progress to
     * the bar.
     */
    private float lastBarProgress = -1.0F;
    private int hurtBlinkCooldown;
    private int hurtInvulnTicks;
    private int swordHits;
    /**
     * False after loading; the next server tick sets it true and runs reconcileWeapon once.
     */
    private boolean weaponReady;
    private int copyCooldown;
    /**
     * While true, the random stroll and DrunkChaseGoal stay off and BlinkGoal waits in 10-tick
     * steps.
     */
    boolean forageActive;
    long forageBlinkNext;
    UUID foragePrey;
    long foragePreySince;
    private int copyTicks;
    private UUID copyVictimId;
    private final ArrayList<UUID> copyAllyIds = new ArrayList<>();
    /**
     * Consecutive 10-tick scans in which an ally's UUID could not be found; reset as soon as it is
     * found again.
     */
    private final Map<UUID, Integer> copyAbsentScans = new HashMap<>();
    private static final int COPY_ABSENT_GRACE_SCANS = 90;

    private int tauntHealClock;
    private int tauntGrace;
    private int parryCooldown;
    /**
     * PHANTOM_POSE is held at least 12 ticks before BlinkGoal or KatanaComboGoal may move on, and
     * at most 120 before the server tick drops it to IDLE.
     */
    public static final int PHANTOM_POSE_MIN_HOLD = 12;
    private static final int PHANTOM_POSE_FAILSAFE = 120;
    private int poseHoldTicks;
    /**
     * Incremented on every pose so consecutive poses walk through the per-UUID permutation.
     */
    private int poseCursor;
    /**
     * Index of the last phantom strike style, -1 before the first; the next pick is bumped by one
     * when it matches.
     */
    private int lastStrikeStyleIdx = -1;
    private int guardTicks;
    private LivingEntity parryAttacker;
    private int spaceCooldown;
    private int farewellCooldown;
    /**
     * Decided when the farewell starts: true leads to the scare after the wave, false to the
     * flight.
     */
    private boolean farewellBluff;
    /**
     * Unit horizontal direction of the farewell flight, fixed at the start of the move.
     */
    private double farewellFlyX;
    private double farewellFlyZ;

    private int performCooldown;
    private int performTicks;
    private int altarTicks;
    private UUID altarWakerId;
    private Vec3 lieStartPos;
    private int forgetGrace;
    /**
     * Original state id of every block the cage changed, in insertion order; finishPerform writes
     * them back and the save stores them.
     */
    private final LinkedHashMap<BlockPos, Integer> cageReplaced = new LinkedHashMap<>();
    private BlockPos cageCenter;
    private UUID performVictimId;
    private int performSlots;
    private boolean performSeated;
    /**
     * Show tick of the next wave, -1 when none is scheduled.
     */
    private int nextWaveTick = -1;
    private int waveShots;
    private int waveSeq;
    /**
     * Slot announced for the next wave, -1 when none; set 14 ticks before the wave and cleared
     * when it fires or when that slot is struck.
     */
    private int pendingSlot = -1;
    /**
     * Round-robin counter; taken modulo the slots present, it picks the slot for each wave.
     */
    private int performFireCursor;
    private int pendingColor;
    /**
     * Fired beams, oldest first, so stepLasers drops expired ones from the head.
     */
    private final ArrayDeque<LaserBeam> laserQueue = new ArrayDeque<>();
    private final ArrayList<PhantomShell> performShells = new ArrayList<>();

    /**
     * Flurry state: NONE, FLYING while strikes remain or are in flight, RESTING for a short pause
     * before combos resume.
     */
    private static final int FLURRY_NONE = 0;
    private static final int FLURRY_FLYING = 1;
    private static final int FLURRY_RESTING = 2;
    private int flurryState = FLURRY_NONE;
    private int flurryTimer;
    private int flurryStrikesLeft;
    private int dodgeBlinkCooldown;

    /**
     * Last strike sequence number; it stays in 1..255 so the client's low 8 bits always change.
     */
    private int phantomStrikeSeq;

    private static final class StrikeBeam {
        Vec3 pos;
        final Vec3 origin;
        final int victimId;
        /**
         * Tick on which the strike cuts; -1 while it is still travelling.
         */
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

    /**
     * Server strikes in flight; tickPendingStrikes moves, resolves or dissipates them each tick.
     */
    private final ArrayDeque<StrikeBeam> pendingStrikes = new ArrayDeque<>();
    /**
     * Client copies built from DATA_PHANTOM_STRIKE, at most 8, moved by tickStrikePhantomsClient
     * for drawing.
     */
    public final ArrayDeque<StrikeFx> phantomStrikes = new ArrayDeque<>();
    /**
     * Last sequence seen on this side; -1 so the first strike is never mistaken for a repeat.
     */
    public int phantomStrikeSeenSeq = -1;
    /**
     * Set on load when a cage was live; the next server tick restores its blocks and ends the show
     * as aborted.
     */
    private boolean performResumeCleanup;
    private int voidEchoTicks;
    /**
     * Set when the sky slash shatters space; the echo starts on the first tick after the sky skill
     * has ended.
     */
    private boolean voidEchoArmed;
    private double lastRushBlinkAngle;
    private int airShowTicks;

    /**
     * Client-side drawing state of one phantom strike: posOld holds the previous tick's position
     * and landedTick stays -1 until the strike reaches its victim.
     */
    public static final class StrikeFx {
        public final int style;
        public final int emotion;
        public final int victimId;
        public final float birthTick;
        public final Vec3 origin;
        public Vec3 pos;
        public Vec3 posOld;
        public float yawDeg;
        public float landedTick = -1.0F;

        StrikeFx(Vec3 origin, int victimId, int style, int emotion, float birthTick) {
            this.origin = origin;
            this.pos = origin;
            this.posOld = origin;
            this.victimId = victimId;
            this.style = style;
            this.emotion = emotion;
            this.birthTick = birthTick;
        }
    }

    /**
     * Phase and style last seen by tickPhaseFailsafe and the tick they were first seen together.
     */
    private Phase actionWatchPhase = Phase.IDLE;
    private AttackStyle actionWatchStyle;
    private int actionWatchStart;
    private int danglingAirTicks;
    /**
     * Local tick of the last phase change, set in m_7350_; phaseProgress measures from it.
     */
    private int phaseStartTick;
    private int walkBeatClock;
    private boolean walkBeatRunning;
    /**
     * Local tick of the last DATA_WALK_BEAT change; -1000 keeps isWalkBeatActive false until the
     * first sync arrives.
     */
    public float walkBeatSyncAge = -1000.0F;
    /**
     * Client beams rebuilt from DATA_PERFORM_SHOT, capped at 12, with the last shot counter seen.
     */
    public int performShotSeenSeq = -1;
    public final ArrayDeque<PerformBeam> performBeams = new ArrayDeque<>();

    public static final class PerformBeam {
        public final int slot;
        public final int color;
        public final double lockX;
        public final double lockY;
        public final double lockZ;
        public final float startTick;

        PerformBeam(int slot, int color, double lockX, double lockY, double lockZ, float startTick) {
            this.slot = slot;
            this.color = color;
            this.lockX = lockX;
            this.lockY = lockY;
            this.lockZ = lockZ;
            this.startTick = startTick;
        }
    }

    public int performSlotsSeen = 0;
    public float[] performPhantomBirth;
    /** 动画姿势缓存，下标见 POSE_* 常量。 */
    public final float[] animPose = new float[21];
    public boolean animPoseReady;
    /**
     * Three floats from each base index for head, body, right arm, left arm, right leg and left
     * leg (0..17), then body bob and the two leg lifts; animPoseReady is cleared when the coffin
     * ritual ends and on load.
     */
    public static final int POSE_HEAD_X = 0;
    public static final int POSE_BODY_X = 3;
    public static final int POSE_RARM_X = 6;
    public static final int POSE_LARM_X = 9;
    public static final int POSE_RLEG_X = 12;
    public static final int POSE_LLEG_X = 15;
    public static final int POSE_BODY_BOB = 18;
    public static final int POSE_RLEG_LIFT = 19;
    public static final int POSE_LLEG_LIFT = 20;
    public static final int POSE_LENGTH = 21;
    /**
     * Coffin geometry: COFFIN_INNER_FOOT_Y is the standing height inside the coffin and
     * COFFIN_RIM_Y the height used by coffinBoardTopPos.
     */
    public static final float COFFIN_SCALE = 0.75F;
    public static final double COFFIN_INNER_FOOT_Y = 0.0625;
    public static final double COFFIN_RIM_Y = 0.375;
    /**
     * The dance is 5 moves of 60 ticks, 300 in all, matching COFFIN_DANCE, with a beat every 10
     * ticks.
     */
    public static final int DANCE_BEAT_TICKS = 10;
    public static final int DANCE_MOVE_TICKS = 60;
    public static final int DANCE_MOVES = 5;

    /**
     * The bar title uses the entity type's translation key and stays purple until a diamond or
     * netherite form renames it.
     */
    public BlinkBerserker(EntityType<? extends BlinkBerserker> type, Level level) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(
                Component.m_237115_(type.m_20675_()),
                BossEvent.BossBarColor.PURPLE,
                BossEvent.BossBarOverlay.NOTCHED_20);
    }

    /**
     * Base attributes; the max-health, attack and armor entries are later overwritten per tier by
     * equipWeapon.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 800.0)
                .m_22268_(Attributes.f_22281_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22282_, 0.4)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22284_, 30.0)
                .m_22268_(Attributes.f_22285_, 10.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    /**
     * Every accessor must get a default here; the phase starts IDLE, the weapon NONE and the style
     * CLEAVE.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, Phase.IDLE.ordinal());
        this.f_19804_.m_135372_(DATA_WEAPON, Weapon.NONE.ordinal());
        this.f_19804_.m_135372_(DATA_WALK_BEAT, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_STYLE, AttackStyle.CLEAVE.ordinal());
        this.f_19804_.m_135372_(DATA_VOID_ECHO, false);
        this.f_19804_.m_135372_(DATA_PERFORM_CENTER, Optional.empty());
        this.f_19804_.m_135372_(DATA_PERFORM_SLOTS, 0);
        this.f_19804_.m_135372_(DATA_PERFORM_SHOT, 0);
        this.f_19804_.m_135372_(DATA_PERFORM_VICTIM_ID, 0);
        this.f_19804_.m_135372_(DATA_PERFORM_MODE, 0);
        this.f_19804_.m_135372_(DATA_PERFORM_CHARGE, 0);
        this.f_19804_.m_135372_(DATA_PHANTOM_POSE, 0);
        this.f_19804_.m_135372_(DATA_PHANTOM_STRIKE, 0);
        this.f_19804_.m_135372_(DATA_PHANTOM_STRIKE_POS, Optional.empty());
        this.f_19804_.m_135372_(DATA_PHANTOM_STRIKE_VICTIM, 0);
        this.f_19804_.m_135372_(DATA_COFFIN_POS, Optional.empty());
        this.f_19804_.m_135372_(DATA_COPY_IDS, "");
    }

    /**
     * Lower numbers win when goals share flags: the weapon transition outranks the combo, which
     * outranks blinking, chasing, drinking and strolling.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new WeaponTransitionGoal(this));
        this.f_21345_.m_25352_(2, new KatanaComboGoal(this));
        this.f_21345_.m_25352_(3, new BlinkGoal(this));
        this.f_21345_.m_25352_(4, new DrunkChaseGoal(this));
        this.f_21345_.m_25352_(5, new IdleDrinkGoal(this));
        // Random stroll only in the first three tiers and never while foraging.
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.85, 0.35F) {
            @Override
            public boolean m_8036_() {
                return !BlinkBerserker.this.isSecondForm() && !BlinkBerserker.this.forageActive && super.m_8036_();
            }
        });
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Players are not acquired during the coffin ritual or while forgetGrace counts down after
        // it.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                return !BlinkBerserker.this.isCoffinRitual() && BlinkBerserker.this.forgetGrace <= 0 && super.m_8036_();
            }
        });
    }

    // ---- 读写器 ----

    public Phase combatPhase() {
        return Phase.byId(this.f_19804_.m_135370_(DATA_PHASE));
    }

    /** 进入当前 phase 时记下的 tick。 */
    public int phaseStartTick() {
        return this.phaseStartTick;
    }

    /**
     * Writes only when the phase differs, so calling it with the current phase changes nothing and
     * does not restart any phase timing.
     */
    public void setCombatPhase(Phase phase) {
        if (this.combatPhase() == phase) {
            return;
        }
        this.f_19804_.m_135381_(DATA_PHASE, phase.ordinal());
    }

    /**
     * The three-step melee combo and its SLAM, plus the copy cast.
     */
    public boolean isComboBusy() {
        return switch (this.combatPhase()) {
            case BACKSTEP, DRAW, WARP, SLAM, COPY_CAST -> true;
            default -> false;
        };
    }

    public boolean isTaunting() {
        Phase p = this.combatPhase();
        return p == Phase.TAUNT_IN || p == Phase.CLAP;
    }

    public boolean isWeaponTransition() {
        Phase p = this.combatPhase();
        return p == Phase.HOLD_HEAD || p == Phase.SUMMON || this.isFinalTransition();
    }

    public boolean isFinalTransition() {
        return switch (this.combatPhase()) {
            case FRENZY_HIGH, FRENZY_LOW, SWORD_POINT, SELF_STAB, COLLAPSE, RISE, LAUGH, UNSTAB, TRANSFORM -> true;
            default -> false;
        };
    }

    public boolean isSwordStuckInHead() {
        Phase p = this.combatPhase();
        return p == Phase.COLLAPSE || p == Phase.RISE || p == Phase.LAUGH;
    }

    public boolean isDashing() {
        Phase p = this.combatPhase();
        return p == Phase.FLIP || p == Phase.KICK;
    }

    public boolean isDrinking() {
        return this.combatPhase() == Phase.DRINK;
    }

    public boolean isSkySkill() {
        Phase p = this.combatPhase();
        return p == Phase.SKY_FLIP || p == Phase.SKY_HOLD || p == Phase.SKY_SLASH || p == Phase.SKY_FALL;
    }

    public boolean isParrying() {
        return this.combatPhase() == Phase.GUARD;
    }

    public boolean isVoidEcho() {
        return this.f_19804_.m_135370_(DATA_VOID_ECHO);
    }

    /**
     * Busy means any scripted move; dodging, random parries, hurt blinks, chasing and the walking
     * trail particles all wait for it to clear.
     */
    public boolean isActionBusy() {
        return this.isComboBusy() || this.isTaunting() || this.isWeaponTransition() || this.isDashing()
                || this.isDrinking() || this.isParrying() || this.isSkySkill() || this.isPerformShow()
                || this.isFarewelling() || this.isCoffinRitual();
    }

    public boolean isPhantomPose() {
        return this.combatPhase() == Phase.PHANTOM_POSE;
    }

    /**
     * Clamped to the seven pose indices.
     */
    public int phantomPoseIndex() {
        return Mth.m_14045_(this.f_19804_.m_135370_(DATA_PHANTOM_POSE), 0, 6);
    }

    /** 按自身 UUID 定种子，依次轮换 7 个演出姿势。 */
    void beginPhantomPose() {
        // Same seed as laughUuidSeed. poseCursor mod 7 indexes the shuffled permutation, so all
        // seven poses appear before any repeats; e.g. cursor 9 uses slot 2.
        long seed = this.m_20148_().getMostSignificantBits() ^ this.m_20148_().getLeastSignificantBits();
        this.f_19804_.m_135381_(DATA_PHANTOM_POSE, performPoseForSlot(Math.floorMod(this.poseCursor++, 7), seed));
        this.poseHoldTicks = 0;
        this.lockInPlace();
        this.setCombatPhase(Phase.PHANTOM_POSE);
    }

    public boolean isPerformShow() {
        Phase p = this.combatPhase();
        return p == Phase.PERFORM_WAVE || p == Phase.PERFORM_SHOW;
    }

    public boolean isFarewelling() {
        return switch (this.combatPhase()) {
            case FAREWELL_WAVE, FAREWELL_FLY, FAREWELL_CHARGE, FAREWELL_SCARE -> true;
            default -> false;
        };
    }

    public static final int[] DANCE_MELODY = {16, 19, 21, 24, 21, 19, 16, 14, 12, 14, 16, 19};
    public static final int COFFIN_FORGET_GRACE = 140;

    private boolean gazeKatanaDropped;
    private boolean wingsDropped;

    public boolean isCoffinRitual() {
        return isCoffinRitualPhase(this.combatPhase());
    }

    public static boolean isCoffinRitualPhase(Phase p) {
        return switch (p) {
            case COFFIN_SLEEP, COFFIN_BURST, COFFIN_DANCE, COFFIN_LIE, COFFIN_SITUP, COFFIN_SORRY,
                    COFFIN_FORGOT, COFFIN_EXIT -> true;
            default -> false;
        };
    }

    /**
     * True only for the sleeper of this exact coffin unit; with no synced coffin the comparison is
     * against null and fails.
     */
    public boolean isCoffinSleeperAt(BlockPos unit) {
        return this.combatPhase() == Phase.COFFIN_SLEEP && unit.equals(this.f_19804_.m_135370_(DATA_COFFIN_POS).orElse(null));
    }

    @org.jetbrains.annotations.Nullable
    public BlockPos coffinPos() {
        return this.f_19804_.m_135370_(DATA_COFFIN_POS).orElse(null);
    }

    /** 棺内躺卧位：向棺尾方向偏移、下沉。 */
    public static Vec3 coffinLyingPos(BlockGetter level, BlockPos unit) {
        // Offset 0.63 horizontally and 0.42 down; every ritual position is recomputed from the
        // block's current facing each tick.
        Direction opening = coffinFacing(level, unit).m_122424_();
        return Vec3.m_82512_(unit).m_82520_(opening.m_122429_() * 0.63, -0.42, opening.m_122431_() * 0.63);
    }

    /** 棺前的站台位。 */
    public static Vec3 coffinStagePos(BlockGetter level, BlockPos unit) {
        // 1.15 blocks out along the facing and 0.5 down from the point built from the unit.
        Direction facing = coffinFacing(level, unit);
        return Vec3.m_82512_(unit).m_82520_(facing.m_122429_() * 1.15, -0.5, facing.m_122431_() * 1.15);
    }

    /**
     * Top of the coffin's board: 0.44 along the facing and COFFIN_RIM_Y up; COFFIN_LIE hops over
     * it on the way in.
     */
    public static Vec3 coffinBoardTopPos(BlockGetter level, BlockPos unit) {
        Direction facing = coffinFacing(level, unit);
        return Vec3.m_82512_(unit).m_82520_(facing.m_122429_() * 0.44, 0.375, facing.m_122431_() * 0.44);
    }

    public static Vec3 coffinInnerStandPos(BlockGetter level, BlockPos unit) {
        Vec3 lying = coffinLyingPos(level, unit);
        // Keeps the lying X/Z and takes Y COFFIN_INNER_FOOT_Y above the unit's block floor.
        return new Vec3(lying.f_82479_, unit.m_123342_() + COFFIN_INNER_FOOT_Y, lying.f_82481_);
    }

    /** 舞步位置：每 60 tick 一段，在棺前正位与侧位之间弧线滑步往返。 */
    public static Vec3 coffinDanceSpot(BlockGetter level, BlockPos unit, float elapsed) {
        Direction facing = coffinFacing(level, unit);
        double front;
        double side;
        if (elapsed < 60.0F) {
            front = 1.15;
            side = 0.0;
        } else if (elapsed < 120.0F) {
            // Example at elapsed 90: e = 0.5, front = 1.15 + 0.1 + 0.3 = 1.55 and side = 0.65; the
            // sine term bulges the path outwards in the middle of the glide.
            float e = glideEase((elapsed - 60.0F) / 60.0F);
            front = 1.15 + 0.2 * e + 0.3 * Math.sin(e * Math.PI);
            side = 1.3 * e;
        } else if (elapsed < 180.0F) {
            front = 1.15;
            side = 1.3;
        } else if (elapsed < 240.0F) {
            float e = glideEase((elapsed - 180.0F) / 60.0F);
            front = 1.35 - 0.2 * e + 0.3 * Math.sin(e * Math.PI);
            side = 1.3 * (1.0 - e);
        } else {
            front = 1.15;
            side = 0.0;
        }
        // (px, pz) is the facing turned a quarter turn, the sideways axis along which the side
        // offset moves.
        double px = -facing.m_122431_();
        double pz = facing.m_122429_();
        return Vec3.m_82512_(unit)
                .m_82520_(facing.m_122429_() * front + px * side, -0.5, facing.m_122431_() * front + pz * side);
    }

    /** smoothstep 缓动，输入夹在 0..1。 */
    private static float glideEase(float x) {
        float c = Mth.m_14036_(x, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c);
    }

    /** 围着唤醒者的舞步位置：奇偶段左右交替，边绕边收近。 */
    public static Vec3 danceCrowdSpot(LivingEntity waker, int move, float elapsed) {
        // p is the tick within this 60-tick move, clamped to 0..60.
        int p = Mth.m_14045_((int) elapsed - move * 60, 0, 60);
        float u = glideEase(p / 60.0F);
        // Odd moves circle to one side of the waker, even moves to the other.
        double side = (move & 1) == 1 ? 1.0 : -1.0;
        // Radius shrinks from 2.45 to 2.05 and the angle from 105° to 45° off the waker's yaw;
        // e.g. move 1 at elapsed 90 gives u 0.5, radius 2.25 and +75°.
        double radius = Mth.m_14139_(u, 2.45, 2.05);
        double yaw = Math.toRadians(waker.m_146908_() + (float) (side * Mth.m_14179_(u, 105.0F, 45.0F)));
        return new Vec3(waker.m_20185_() - Math.sin(yaw) * radius, waker.m_20186_() + 0.02,
                waker.m_20189_() + Math.cos(yaw) * radius);
    }

    /** 棺朝向；方块没有水平朝向属性时按北。 */
    public static Direction coffinFacing(BlockGetter level, BlockPos unit) {
        BlockState state = level.m_8055_(unit);
        return state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH;
    }

    /**
     * Facing yaw turned half a turn: 90 becomes 270 and 270 becomes 90.
     */
    public static float coffinLyingYaw(Direction facing) {
        return (facing.m_122435_() + 180.0F) % 360.0F;
    }

    /** 在棺中生成一只沉睡的实体。 */
    public static void spawnCoffinSleeper(ServerLevel level, BlockPos unit) {
        // Creation can return null, in which case nothing is spawned.
        BlinkBerserker b = GeneratedMod.BLINK_BERSERKER.get().m_20615_(level);
        if (b == null) {
            return;
        }
        Vec3 p = coffinLyingPos(level, unit);
        b.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        b.m_20256_(Vec3.f_82478_);
        // Position, coffin unit and phase are all set before the entity joins the level, so its
        // first ritual tick finds the coffin instead of ending the ritual.
        b.f_19804_.m_135381_(DATA_COFFIN_POS, Optional.of(unit));
        b.setCombatPhase(Phase.COFFIN_SLEEP);
        float yaw = coffinLyingYaw(coffinFacing(level, unit));
        b.m_146922_(yaw);
        b.f_20883_ = yaw;
        b.f_20885_ = yaw;
        b.m_21530_();
        level.m_7967_(b);
    }

    /** 记下唤醒者，进入破棺阶段。 */
    public void beginCoffinAwakening(Player waker) {
        // Server only, and only a sleeper can be woken; calls in any later phase are ignored.
        if (this.m_9236_().f_46443_ || this.combatPhase() != Phase.COFFIN_SLEEP) {
            return;
        }
        this.altarWakerId = waker.m_20148_();
        // altarTicks restarts so COFFIN_BURST counts from 1.
        this.altarTicks = 0;
        this.lieStartPos = null;
        this.setCombatPhase(Phase.COFFIN_BURST);
    }

    /** 取记下的唤醒者；已不在或已死时改认最近的玩家。 */
    private LivingEntity coffinWaker() {
        // The stored waker is used while it resolves to a living entity; otherwise the nearest
        // player within 24 blocks replaces it, and null is returned when there is none.
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.altarWakerId != null
                && serverLevel.m_8791_(this.altarWakerId) instanceof LivingEntity living && living.m_6084_()) {
            return living;
        }
        Player nearest = this.m_9236_().m_45930_(this, 24.0);
        if (nearest != null) {
            this.altarWakerId = nearest.m_20148_();
        }
        return nearest;
    }

    /**
     * Sets the position outright with no motion or fall distance and halts pathing, so gravity and
     * AI cannot move him off the spot between ritual ticks.
     */
    private void pinTo(Vec3 spot) {
        this.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        this.m_21573_().m_26573_();
    }

  /**
   * Smoothstep along x, y and z plus a sine arc on y: at t = 0.5 he is at the midpoint raised by
   * exactly lift.
   */
  private void hopTo(Vec3 from, Vec3 to, float t, double lift) {
    float u = Mth.m_14036_(t, 0F, 1F);
    float e = u * u * (3F - 2F * u);
    double x = Mth.m_14139_(e, from.f_82479_, to.f_82479_);
    double z = Mth.m_14139_(e, from.f_82481_, to.f_82481_);
    double y = Mth.m_14139_(e, from.f_82480_, to.f_82480_) + lift * Mth.m_14031_(u * 3.1415927F);
    this.m_6034_(x, y, z);
    this.m_20256_(Vec3.f_82478_);
    this.f_19789_ = 0F;
  }

  /**
   * t is clamped to 0..1 and the interpolated yaw is written to the entity yaw and both other yaw
   * fields at once.
   */
  private void yawTween(float yawA, float yawB, float t) {
    float yaw = Mth.m_14189_(Mth.m_14036_(t, 0F, 1F), yawA, yawB);
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  private void pinLyingYaw(BlockPos pos) {
    float yaw = coffinLyingYaw(coffinFacing(this.m_9236_(), pos));
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  private void pinStageYaw(BlockPos pos) {
    float yaw = coffinFacing(this.m_9236_(), pos).m_122435_();
    this.m_146922_(yaw);
    this.f_20883_ = yaw;
    this.f_20885_ = yaw;
  }

  /**
   * Resetting to 0 means the next phase's first tick reads 1.
   */
  private void advanceCoffin(Phase current, Phase next) {
    if (this.altarTicks >= current.duration) {
      this.altarTicks = 0;
      this.setCombatPhase(next);
    }
  }

  /**
   * Pitch is 2^((note - 12) / 12): note 24 plays at 2.0 and note 12 at 1.0. Every 2nd beat adds a
   * second sound, every 4th a third, and every 8th extra particles.
   */
  private void danceBeat(int beatIndex) {
    int pitch = DANCE_MELODY[beatIndex % DANCE_MELODY.length];
    this.m_5496_(SoundEvents.f_12216_.m_203334_(), 0.65F, (float) Math.pow(2D, (pitch - 12) / 12D));
    if (beatIndex % 2 == 0) this.m_5496_(SoundEvents.f_12209_.m_203334_(), 0.45F, 0.9F);
    if (beatIndex % 4 == 0) this.m_5496_(SoundEvents.f_12215_.m_203334_(), 0.5F, 1.0F);
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123758_, this.m_20185_(), this.m_20186_() + 2.3D, this.m_20189_(),
          1, 0.12D, 0.1D, 0.12D, 0.0D);
      if (beatIndex % 8 == 0) {
        sl.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + 1.2D, this.m_20189_(),
            3, 0.5D, 0.8D, 0.5D, 0.0D);
      }
    }
  }

  private void coffinPoof(Vec3 at, int count) {
    if (this.m_9236_() instanceof ServerLevel sl) {
      sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.45D, 0.5D, 0.45D, 0.02D);
      sl.m_8767_(CRIMSON_DUST, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.5D, 0.55D, 0.5D, 0.0D);
    }
  }

  /**
   * Runs every server tick and returns at once outside ritual phases. Each phase pins him to
   * positions recomputed from the coffin block, so moving or rotating the coffin moves the whole
   * act.
   */
  private void tickCoffinRitual() {
    Phase phase = this.combatPhase();
    if (!isCoffinRitualPhase(phase)) return;

    // A missing position, or a coffin block replaced by anything else, ends the ritual at once.
    BlockPos pos = this.coffinPos();
    if (pos == null || !(this.m_9236_().m_8055_(pos).m_60734_() instanceof CoffinAltarBlock)) {
      this.endCoffinRitual();
      return;
    }

    // The ritual body has gravity and collision off, and any target is dropped every tick.
    this.m_20331_(true);
    this.m_20242_(true);
    this.f_19794_ = true;
    if (this.m_5448_() != null) this.m_6710_(null);

    // Incremented before the switch, so the first tick of every phase reads 1.
    this.altarTicks++;
    Vec3 lying = coffinLyingPos(this.m_9236_(), pos);
    Vec3 stage = coffinStagePos(m_9236_(), pos);
    Vec3 standOn = coffinInnerStandPos(this.m_9236_(), pos);
    Direction facing = coffinFacing(this.m_9236_(), pos);
    float yawLie = coffinLyingYaw(facing);
    float yawStage = facing.m_122435_();
    LivingEntity waker = coffinWaker();
    int tick = this.altarTicks;

    switch (phase) {
      // The sleeper never advances on its own; only beginCoffinAwakening leaves this phase.
      case COFFIN_SLEEP -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
      }
      case COFFIN_BURST -> {
        // Burst script: ticks 1..8 lie still, 9..14 rise to the inner standing height, 15..24 hop
        // out to the stage on a 0.78 arc while turning over 8 ticks, then face the waker until
        // tick 34.
        if (tick <= 8) {
          this.pinTo(lying);
          this.pinLyingYaw(pos);
        } else if (tick <= 14) {
          float u = (tick - 8) / 6F;
          this.pinTo(new Vec3(lying.f_82479_, Mth.m_14139_(u, lying.f_82480_, standOn.f_82480_), lying.f_82481_));
          this.pinLyingYaw(pos);
        } else if (tick <= 24) {
          this.hopTo(standOn, stage, (tick - 14) / 10F, 0.78D);
          this.yawTween(yawLie, yawStage, (tick - 14) / 8F);
        } else {
          this.pinTo(stage);
          if (waker != null) this.faceEntitySafe(waker);
          else this.pinStageYaw(pos);
        }
        if (tick == 1) {
          this.m_5496_(SoundEvents.f_12409_, 1.1F, 1.35F);
          this.m_5496_(SoundEvents.f_11852_, 0.9F, 0.62F);
          coffinPoof(lying.m_82520_(0D, 0.7D, 0D), 26);
        }
        if (tick == 15) coffinPoof(standOn.m_82520_(0D, 0.5D, 0D), 10);
        if (tick == 25) this.m_5496_(SoundEvents.f_11916_, 0.85F, 0.9F);
        this.advanceCoffin(Phase.COFFIN_BURST, Phase.COFFIN_DANCE);
      }
      case COFFIN_DANCE -> {
        // elapsed is 0 on the first tick; move runs 0..4, one per 60 ticks.
        float elapsed = tick - 1;
        int move = Mth.m_14045_((int) elapsed / 60, 0, 4);
        Vec3 spot = coffinDanceSpot(this.m_9236_(), pos, elapsed);
        // Move 0 stays in front of the coffin; later moves circle the waker when there is one.
        if (waker != null && move >= 1) {
          spot = danceCrowdSpot(waker, move, elapsed);
          // At a move boundary the new spot can be far away, so a jump of more than 0.6 blocks is
          // made as a light blink rather than a silent snap.
          if (((int) elapsed) % 60 == 0) {
            double dx = spot.f_82479_ - this.m_20185_();
            double dz = spot.f_82481_ - this.m_20189_();
            double dy = spot.f_82480_ - this.m_20186_();
            if (dx * dx + dy * dy + dz * dz > 0.6D * 0.6D) {
              this.applyBlink(spot.f_82479_, spot.f_82480_, spot.f_82481_, true);
            }
          }
        }
        this.pinTo(spot);
        if (waker != null) this.faceEntitySafe(waker);
        else this.pinStageYaw(pos);
        // Beat every 10 ticks: tick 10 plays beat 1 and tick 300 beat 30.
        if (tick % 10 == 0) this.danceBeat(tick / 10);
        this.advanceCoffin(Phase.COFFIN_DANCE, Phase.COFFIN_LIE);
      }
      case COFFIN_LIE -> {
        Vec3 board = coffinBoardTopPos(this.m_9236_(), pos);
        // On the first tick he blinks back to the stage if the dance left him elsewhere, and the
        // actual start point is kept for the hops.
        if (tick == 1) {
          double dx = stage.f_82479_ - this.m_20185_();
          double dz = stage.f_82481_ - this.m_20189_();
          double dy = stage.f_82480_ - this.m_20186_();
          if (dx * dx + dy * dy + dz * dz > 0.6D * 0.6D) {
            this.applyBlink(stage.f_82479_, stage.f_82480_, stage.f_82481_, true);
          }
          this.lieStartPos = this.m_20182_();
        }
        Vec3 from = this.lieStartPos != null ? this.lieStartPos : stage;
        // Lie script: ticks 1..6 turn to the lying yaw, 7..13 hop onto the board top, 14..20 hop
        // inside, 21..26 hold, 27..34 sink quadratically to the lying height, then lie still.
        if (tick <= 6) {
          this.pinTo(from);
          this.yawTween(yawStage, yawLie, tick / 6F);
        } else if (tick <= 13) {
          hopTo(from, board, (tick - 6) / 7F, 0.42D);
          this.pinLyingYaw(pos);
        } else if (tick <= 20) {
          hopTo(board, standOn, (tick - 13) / 7F, 0.30D);
          this.pinLyingYaw(pos);
        } else if (tick <= 34) {
          float u = Mth.m_14036_((tick - 26) / 8F, 0F, 1F);
          this.pinTo(new Vec3(lying.f_82479_, Mth.m_14139_(u * u, standOn.f_82480_, lying.f_82480_), lying.f_82481_));
          this.pinLyingYaw(pos);
        } else {
          this.pinTo(lying);
          this.pinLyingYaw(pos);
        }
        if (tick == 7) this.m_5496_(SoundEvents.f_12319_, 0.35F, 1.45F);
        if (tick == 14) this.m_5496_(SoundEvents.f_12319_, 0.35F, 1.25F);
        if (tick == 34) {
          this.m_5496_(SoundEvents.f_11908_, 0.85F, 0.95F);
          coffinPoof(lying.m_82520_(0D, 0.5D, 0D), 12);
        }
        this.advanceCoffin(Phase.COFFIN_LIE, Phase.COFFIN_SITUP);
      }
      // SITUP, SORRY and FORGOT only hold him lying and play one sound each; they last 30, 40 and
      // 40 ticks.
      case COFFIN_SITUP -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
        if (tick == 1) this.m_5496_(SoundEvents.f_12104_, 0.5F, 1.6F);
        this.advanceCoffin(Phase.COFFIN_SITUP, Phase.COFFIN_SORRY);
      }
      case COFFIN_SORRY -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
        if (tick == 2) this.m_5496_(SoundEvents.f_12503_, 0.8F, 1.55F);
        this.advanceCoffin(Phase.COFFIN_SORRY, Phase.COFFIN_FORGOT);
      }
      case COFFIN_FORGOT -> {
        this.pinTo(lying);
        this.pinLyingYaw(pos);
        if (tick == 2) this.m_5496_(SoundEvents.f_12548_, 0.9F, 1.7F);
        this.advanceCoffin(Phase.COFFIN_FORGOT, Phase.COFFIN_EXIT);
      }
      // COFFIN_EXIT: lie 8 ticks, rise over 4, hop out over 10 on a 0.76 arc, then face the waker
      // until tick 30 ends the ritual.
      default -> {
        if (tick <= 8) {
          this.pinTo(lying);
          this.pinLyingYaw(pos);
        } else if (tick <= 12) {
          float u = (tick - 8) / 4F;
          this.pinTo(new Vec3(lying.f_82479_, Mth.m_14139_(u, lying.f_82480_, standOn.f_82480_), lying.f_82481_));
          this.pinLyingYaw(pos);
        } else if (tick <= 22) {
          this.hopTo(standOn, stage, (tick - 12) / 10F, 0.76D);
          this.yawTween(yawLie, yawStage, (tick - 12) / 8F);
        } else {
          this.pinTo(stage);
          if (waker != null) this.faceEntitySafe(waker);
          else this.pinStageYaw(pos);
        }
        if (tick == 1) this.m_5496_(SoundEvents.f_12409_, 0.6F, 1.5F);
        if (tick == 23) this.m_5496_(SoundEvents.f_11916_, 0.8F, 1.05F);
        if (tick >= Phase.COFFIN_EXIT.duration) this.endCoffinRitual();
      }
    }
  }

  /**
   * Clears the ritual state and restores gravity and collision; forgetGrace of 140 keeps the
   * player-target goal off for the next 140 ticks.
   */
  private void endCoffinRitual() {
    this.altarTicks = 0;
    this.altarWakerId = null;
    this.lieStartPos = null;
    this.f_19804_.m_135381_(DATA_COFFIN_POS, Optional.empty());
    this.m_20331_(false);
    this.m_20242_(false);
    this.f_19794_ = false;
    this.setCombatPhase(Phase.IDLE);
    this.forgetGrace = 140;
    this.animPoseReady = false;
    this.m_5496_(SoundEvents.f_11916_, 0.8F, 0.9F);
  }

  public boolean isFarewellFlight() {
    Phase phase = this.combatPhase();
    return phase == Phase.FAREWELL_FLY || phase == Phase.FAREWELL_CHARGE;
  }

  /**
   * Clapping starts when performShowStep seats the conductor and sets the mode to 1.
   */
  public boolean isPerformClapping() {
    return this.combatPhase() == Phase.PERFORM_SHOW
        && this.f_19804_.m_135370_(DATA_PERFORM_MODE) != 0;
  }

  /**
   * Fisher-Yates shuffle with a fresh generator from the seed, so one seed gives the same
   * permutation on both sides; out-of-range slots clamp.
   */
  public static int performPoseForSlot(int slot, long seed) {
    int[] perm = {0, 1, 2, 3, 4, 5, 6};
    RandomSource rnd = RandomSource.m_216335_(seed);
    for (int i = perm.length - 1; i > 0; i--) {
      int j = rnd.m_188503_(i + 1);
      int t = perm[i];
      perm[i] = perm[j];
      perm[j] = t;
    }
    return perm[Mth.m_14045_(slot, 0, perm.length - 1)];
  }

  /**
   * Deterministic from the UUID seed and the slot (7919 separates the slot streams), so client and
   * server place each phantom identically without syncing positions.
   */
  public Vec3 performPhantomPos(int slot) {
    BlockPos center = this.f_19804_.m_135370_(DATA_PERFORM_CENTER).orElse(null);
    if (center == null) return this.m_20182_();
    long seed = this.m_20148_().getMostSignificantBits() ^ this.m_20148_().getLeastSignificantBits();
    RandomSource rnd = RandomSource.m_216335_(seed + slot * 7919L);
    // 七个槽位均分一圈，再加一点随机偏移
    double angle = slot * 0.8975979010256552D + (rnd.m_188500_() - 0.5D) * 0.55D;
    // Radius 9.5 ± 0.9 and angle slot × 2π/7 ± 0.275 rad; slot 0 lies between -0.275 and 0.275
    // rad.
    double radius = 9.5D + (rnd.m_188500_() - 0.5D) * 1.8D;
    int px = Mth.m_14107_(center.m_123341_() + 0.5D + Math.cos(angle) * radius);
    int pz = Mth.m_14107_(center.m_123343_() + 0.5D + Math.sin(angle) * radius);
    int y = center.m_123342_();
    BlockPos column = new BlockPos(px, y, pz);
    // When the column passes m_46749_, y rises to the heightmap top but never drops below the
    // centre's Y.
    if (this.m_9236_().m_46749_(column)) {
      y = Math.max(y, this.m_9236_().m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column).m_123342_());
    }
    return new Vec3(px + 0.5D, y, pz + 0.5D);
  }

  /**
   * Clamped so a bad value cannot index past seven slots.
   */
  public int performSlotsSynced() {
    return Mth.m_14045_(this.f_19804_.m_135370_(DATA_PERFORM_SLOTS), 0, 7);
  }

  /**
   * Example: packed 1283 is 3 | (5 << 8), which decodes to slot 2; packed 0 gives -1.
   */
  public int performChargeSlot() {
    int packed = this.f_19804_.m_135370_(DATA_PERFORM_CHARGE);
    if (packed <= 0) return -1;
    return Mth.m_14045_((packed & 0xFF) - 1, 0, 6);
  }

  /**
   * Only meaningful on the client; on the server or with id 0 it returns null.
   */
  public Entity performVictimClientSide() {
    int victimId = this.f_19804_.m_135370_(DATA_PERFORM_VICTIM_ID);
    if (victimId > 0 && this.m_9236_().f_46443_) {
      return this.m_9236_().m_6815_(victimId);
    }
    return null;
  }

  public BlockPos performCageCenter() {
    return this.f_19804_.m_135370_(DATA_PERFORM_CENTER).orElse(null);
  }

  public Bubble bubbleState() {
    Phase p = this.combatPhase();
    return switch (p) {
      case HOLD_HEAD -> Bubble.QUESTION;
      case SUMMON -> Bubble.SWORD;
      case CLAP -> Bubble.SMILE;
      case DRINK -> Bubble.DRINK;
      case PERFORM_WAVE -> Bubble.PERFORM;
      case PERFORM_SHOW -> Bubble.PERFORM;
      case FAREWELL_SCARE -> Bubble.SCARE;
      case FAREWELL_WAVE -> Bubble.GOODBYE;
      case COFFIN_SORRY -> Bubble.SORRY;
      case COFFIN_FORGOT -> Bubble.FORGOT;
      case COFFIN_SLEEP -> Bubble.ZZZ;
      case COPY_CAST -> Bubble.COPY;
      default -> Bubble.NONE;
    };
  }

  // 低 4 位是步伐槽位，超出 WALK_SLOT_LEN 的按 0 处理
  public int walkSlot() {
    // Values 13..15 are not slots and read as slot 0.
    int slot = this.f_19804_.m_135370_(DATA_WALK_BEAT) & 0xF;
    return slot < 13 ? slot : 0;
  }

  /**
   * Active from 2 ticks before the last sync to 6 past the slot's length: for slot 1, 14 ticks
   * long, elapsed -2..20.
   */
  public boolean isWalkBeatActive(float ageInTicks) {
    float elapsed = ageInTicks - this.walkBeatSyncAge;
    return elapsed >= -2F && elapsed <= WALK_SLOT_LEN[this.walkSlot()] + 6F;
  }

  /**
   * Clamped to 0..length + 2, e.g. 0..16 for slot 1.
   */
  public float walkBeatElapsed(float ageInTicks) {
    return Mth.m_14036_(ageInTicks - this.walkBeatSyncAge, 0F, WALK_SLOT_LEN[this.walkSlot()] + 2F);
  }

  public AttackStyle attackStyle() { return AttackStyle.byId(this.f_19804_.m_135370_(DATA_ATTACK_STYLE)); }

  // 回响状态下只在冲刺~右 / 冲刺~左 之间交替
  void rollAttackStyleForCombo() {
    // The echo alternates RUSH_R and RUSH_L; startVoidEcho sets RUSH_L so the first combo roll
    // yields RUSH_R.
    if (this.isVoidEcho()) {
      AttackStyle next = this.attackStyle() == BlinkBerserker.AttackStyle.RUSH_R
          ? BlinkBerserker.AttackStyle.RUSH_L : BlinkBerserker.AttackStyle.RUSH_R;
      this.f_19804_.m_135381_(DATA_ATTACK_STYLE, next.ordinal());
      return;
    }
    AttackStyle[] values = AttackStyle.values();
    // 最后两式(冲刺~右/左)不进普通池子；与上一式相同时重滚一次
    final int pool = values.length - 2;
    // Uniform over the seven non-rush styles, with one reroll when it repeats the current style,
    // so a repeat still happens with chance 1/49.
    AttackStyle rolled = values[this.f_19796_.m_188503_(pool)];
    if (rolled == this.attackStyle()) rolled = values[this.f_19796_.m_188503_(pool)];
    this.f_19804_.m_135381_(DATA_ATTACK_STYLE, rolled.ordinal());
  }

  // 按装备档位缩短 BACKSTEP / DRAW / WARP 阶段
  public int phaseDuration(Phase phase) {
    final Weapon weapon = this.weapon();
    final boolean echo = this.isVoidEcho();
    if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) {
      switch (phase) {
        case BACKSTEP -> { return 1; }
        case DRAW -> { return echo ? 2 : 4; }
        case WARP -> { return 1; }
        default -> {}
      }
    } else if (weapon == Weapon.IRON) {
      switch (phase) {
        case BACKSTEP -> { return 1; }
        case DRAW -> { return echo ? 3 : 5; }
        case WARP -> { return 1; }
        default -> {}
      }
    } else if (weapon == Weapon.STONE) {
      switch (phase) {
        case BACKSTEP -> { return echo ? 1 : 2; }
        case DRAW -> { return echo ? 5 : 7; }
        case WARP -> { return 1; }
        default -> {}
      }
    }
    // void echo 普通起手阶段额外再快一截；上面已按武器返回的不再叠加
    if (echo) {
      switch (phase) {
        case BACKSTEP, DRAW, WARP -> { return Math.max(1, phase.duration - 5); }
        default -> {}
      }
    }
    return phase.duration;
  }
    // ===================== 同步与客户端特效 =====================

    /** 当前阶段进度 0~1：IDLE 或无时长的阶段为 0。 */
    public float phaseProgress(float ageInTicks) {
        // Measured against the local phaseStartTick; a SLAM uses the attack style's duration,
        // other phases phaseDuration. Example: a CLEAVE SLAM 3.5 ticks in gives 0.5.
        Phase phase = combatPhase();
        if (phase == Phase.IDLE || phase.duration <= 0) return 0;
        int length = phase == Phase.SLAM ? attackStyle().duration : phaseDuration(phase);
        return Mth.m_14036_((ageInTicks - phaseStartTick) / length, 0, 1);
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        if (DATA_PHASE.equals(key)) {
            // Restarts the phase clock that phaseProgress reads.
            phaseStartTick = f_19797_;
        } else if (DATA_ATTACK_STYLE.equals(key) && combatPhase() == Phase.SLAM) {
            // SLAM 期间换风格时重新计时
            phaseStartTick = f_19797_;
        } else if (DATA_WALK_BEAT.equals(key)) {
            walkBeatSyncAge = f_19797_;
        } else if (DATA_PERFORM_SHOT.equals(key)) {
            // 低16位包序，bit16..18 槽号，bit19..21 颜色；0 表示清空
            int packed = f_19804_.m_135370_(DATA_PERFORM_SHOT);
            // 0 clears the beams and the seen counter; beginPerform and finishPerform send 0 to
            // reset the client.
            if (packed == 0) {
                performBeams.clear();
                performShotSeenSeq = -1;
            } else {
                // A counter equal to the last one seen is ignored, so a repeated notification
                // cannot add a second beam.
                int seq = packed & 0xFFFF;
                if (seq != performShotSeenSeq) {
                    performShotSeenSeq = seq;
                    // 锁定点：受害者存活则瞄其身上，否则瞄笼中心，再不然瞄自身
                    Entity victimNow = performVictimClientSide();
                    double lx;
                    double ly;
                    double lz;
                    if (victimNow != null && victimNow.m_6084_()) {
                        lx = victimNow.m_20185_();
                        ly = victimNow.m_20186_() + victimNow.m_20206_() * 0.55;
                        lz = victimNow.m_20189_();
                    } else {
                        BlockPos center = performCageCenter();
                        lx = center == null ? m_20185_() : center.m_123341_() + 0.5;
                        ly = center == null ? m_20186_() + 1.0 : center.m_123342_() + 1.0;
                        lz = center == null ? m_20189_() : center.m_123343_() + 0.5;
                    }
                    // Example: packed 5 | 3 << 16 | 4 << 19 is shot 5 from slot 3 in colour 4.
                    // Only the newest 12 beams are kept.
                    performBeams.addLast(new PerformBeam(packed >> 16 & 7, packed >> 19 & 7, lx, ly, lz, f_19797_));
                    while (performBeams.size() > 12) performBeams.pollFirst();
                }
            }
        } else if (DATA_PHANTOM_STRIKE.equals(key)) {
            // 低8位包序，bit8..11 风格，bit12..14 表情
            int packed = f_19804_.m_135370_(DATA_PHANTOM_STRIKE);
            // Example: seq 4, style 2, emotion 0 packs to 4 | 2 << 8; a raw emotion of 7 maps to 0
            // through the modulo.
            int seq = packed & 0xFF;
            if (seq != phantomStrikeSeenSeq) {
                phantomStrikeSeenSeq = seq;
                // Reads the position and victim that launchPhantomStrike set before writing this
                // packed value; with no position nothing is drawn.
                BlockPos spot = f_19804_.m_135370_(DATA_PHANTOM_STRIKE_POS).orElse(null);
                if (spot != null) {
                    int style = packed >> 8 & 0xF;
                    int emotion = (packed >> 12 & 7) % 7;
                    phantomStrikes.addLast(new StrikeFx(
                            new Vec3(spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5),
                            f_19804_.m_135370_(DATA_PHANTOM_STRIKE_VICTIM), style, emotion, f_19797_));
                    while (phantomStrikes.size() > 8) phantomStrikes.pollFirst();
                }
            }
        } else if (DATA_PERFORM_CENTER.equals(key) && f_19804_.m_135370_(DATA_PERFORM_CENTER).isEmpty()) {
            // 演出中心被清空：清掉光束并重置包序
            performBeams.clear();
            performShotSeenSeq = -1;
        }
        // The base handling still runs for every key.
        super.m_7350_(key);
    }

    public Weapon weapon() {
        return Weapon.byId(f_19804_.m_135370_(DATA_WEAPON));
    }

    /**
     * DIAMOND or NETHERITE.
     */
    public boolean isSecondForm() {
        return weapon().ordinal() >= Weapon.DIAMOND.ordinal();
    }

    public boolean isNetherForm() {
        return weapon() == Weapon.NETHERITE;
    }

    public void beginAsSecondForm() {
        beginAsForm(Weapon.DIAMOND);
    }

    public void beginAsThirdForm() {
        beginAsForm(Weapon.NETHERITE);
    }

    /** 以指定形态入场：换剑、满血、Boss栏改名换色、登场特效。 */
    public void beginAsForm(Weapon form) {
        // Resets the hit counter and marks the weapon ready so the load-time reconcile does not
        // run again.
        equipWeapon(form);
        swordHits = 0;
        weaponReady = true;
        // Full health at the new tier's maximum, which equipWeapon has just set.
        m_21153_(m_21233_());
        setCombatPhase(Phase.IDLE);
        // 低于钻石的形态不改身份也无登场特效
        if (form.ordinal() < Weapon.DIAMOND.ordinal()) return;
        applyFormIdentity();
        m_5496_(SoundEvents.f_12563_, 0.65f, form == Weapon.NETHERITE ? 0.8f : 1.6f);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double fx = m_20185_();
            double fy = m_20186_();
            double fz = m_20189_();
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123767_, fx, fy + 1.0, fz, 30, 0.7, 1.1, 0.7, 0.1);
            serverLevel.m_8767_(VOID_DUST, fx, fy + 1.2, fz, 24, 0.9, 0.9, 0.9, 0.02);
            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123746_, fx, fy + 0.4, fz, 14, 0.6, 0.5, 0.6, 0.03);
            if (form == Weapon.NETHERITE) {
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123755_, fx, fy + 1.0, fz, 18, 0.8, 0.9, 0.8, 0.02);
                serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, fx, fy + 1.3, fz, 18, 0.8, 1.0, 0.8, 0.03);
            }
        }
    }

    /** 形态身份刷新：Boss栏名称与颜色。 */
    private void applyFormIdentity() {
        // The name is the type key plus .third_form or .second_form; only diamond and netherite
        // reach this method.
        if (weapon() == Weapon.NETHERITE) {
            bossEvent.m_6456_(net.minecraft.network.chat.Component.m_237115_(m_6095_().m_20675_() + ".third_form"));
            bossEvent.m_6451_(BossEvent.BossBarColor.WHITE);
        } else {
            bossEvent.m_6456_(net.minecraft.network.chat.Component.m_237115_(m_6095_().m_20675_() + ".second_form"));
            bossEvent.m_6451_(BossEvent.BossBarColor.RED);
        }
    }

    /** 给予并同步该形态的武器：主手物品、攻击伤害、血量上限与护甲。 */
    private void equipWeapon(Weapon weapon) {
        // The synced tier is written first because applyFormHealth and applyFormArmor read
        // weapon() to choose their values.
        f_19804_.m_135381_(DATA_WEAPON, weapon.ordinal());
        net.minecraft.world.item.ItemStack main;
        if (weapon == Weapon.WOOD) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42420_);
        } else if (weapon == Weapon.STONE) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42425_);
        } else if (weapon == Weapon.IRON) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42383_);
        } else if (weapon == Weapon.DIAMOND) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42388_);
        } else if (weapon == Weapon.NETHERITE) {
            main = new net.minecraft.world.item.ItemStack(Items.f_42393_);
        } else {
            main = net.minecraft.world.item.ItemStack.f_41583_;
        }
        m_8061_(EquipmentSlot.MAINHAND, main);
        net.minecraft.world.entity.ai.attributes.AttributeInstance atk = m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22100_(weapon.damage);
        applyFormHealth();
        applyFormArmor();
    }

    /** 血量上限随形态：下界合金 888，其余 800；当前生命不超过上限。 */
    private void applyFormHealth() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance hp = m_21051_(Attributes.f_22276_);
        if (hp == null) return;
        double base = weapon() == Weapon.NETHERITE ? 888.0 : 800.0;
        // Changes only when the base differs; lowering it also pulls current health down, e.g. 850
        // of 888 becomes 800.
        if (Math.abs(hp.m_22115_() - base) > 1.0e-4) {
            hp.m_22100_(base);
            if (m_21223_() > m_21233_()) m_21153_(m_21233_());
        }
    }

    /** 护甲随形态：石剑起为 30，否则为 0。 */
    private void applyFormArmor() {
        net.minecraft.world.entity.ai.attributes.AttributeInstance armor = m_21051_(Attributes.f_22284_);
        if (armor == null) return;
        // STONE, IRON and higher get 30; WOOD and NONE get 0.
        double base = weapon().ordinal() >= Weapon.STONE.ordinal() ? 30.0 : 0.0;
        if (Math.abs(armor.m_22115_() - base) > 1.0e-4) armor.m_22100_(base);
    }

    /** 空手时发木剑；主手与形态不符时重新装备，否则重设伤害、血量与护甲。 */
    private void reconcileWeapon() {
        // A boss with no weapon gets the wooden sword and a zero count; otherwise the held item is
        // compared with the tier.
        Weapon weapon = weapon();
        net.minecraft.world.item.ItemStack main = m_21205_();
        if (weapon == Weapon.NONE) {
            swordHits = 0;
            equipWeapon(Weapon.WOOD);
            return;
        }
        boolean matches = switch (weapon) {
            case WOOD -> main.m_150930_(Items.f_42420_);
            case STONE -> main.m_150930_(Items.f_42425_);
            case IRON -> main.m_150930_(Items.f_42383_);
            case DIAMOND -> main.m_150930_(Items.f_42388_);
            case NETHERITE -> main.m_150930_(Items.f_42393_);
            default -> false;
        };
        // A wrong item re-equips the whole tier; a matching item only reapplies the attack, health
        // and armor bases.
        if (!matches) {
            equipWeapon(weapon);
        } else {
            net.minecraft.world.entity.ai.attributes.AttributeInstance atk = m_21051_(Attributes.f_22281_);
            if (atk != null) atk.m_22100_(weapon.damage);
            applyFormHealth();
            applyFormArmor();
        }
    }

    public int swordHits() {
        return swordHits;
    }

    /**
     * Package-private access for the nested goals.
     */
    RandomSource berserkerRandom() {
        return f_19796_;
    }

    /** 每10tick：目标不可达时清除目标并停止寻路。 */
    private void pruneStaleTarget() {
        // Only every 10th tick; an unreachable target is dropped and the path cleared.
        if (f_19797_ % 10 != 0) return;
        LivingEntity target = m_5448_();
        if (target == null) return;
        if (!NaviGuard.reachable(this, target)) {
            m_6710_(null);
            m_21573_().m_26573_();
        }
    }

    // ===================== 每tick更新 =====================

    @Override
    public void m_8119_() {
        // Pruned before the base tick so this tick's AI already sees a dropped target.
        if (!m_9236_().f_46443_) pruneStaleTarget();
        super.m_8119_();

        if (m_9236_().f_46443_) {
            tickStrikePhantomsClient();
        }

        if (!m_9236_().f_46443_) {
            // The ritual runs first so it can pin him before the other timers run.
            tickCoffinRitual();
            if (forgetGrace > 0) forgetGrace--;
            if (!weaponReady) {
                weaponReady = true;
                reconcileWeapon();
            }
            // Cooldowns count down one per tick and stop at 0.
            if (hurtBlinkCooldown > 0) hurtBlinkCooldown--;
            if (hurtInvulnTicks > 0) hurtInvulnTicks--;
            if (parryCooldown > 0) parryCooldown--;
            if (spaceCooldown > 0) spaceCooldown--;
            if (performCooldown > 0) performCooldown--;
            if (farewellCooldown > 0) farewellCooldown--;
            if (copyCooldown > 0) copyCooldown--;
            // 每10tick：处理复制盟友、被动扫描，下界合金形态执行同化
            if (f_19797_ % 10 == 0) {
                // Every 10 ticks the copy list is refreshed, CopyAllyEvents.passiveSweep runs, and
                // in netherite form MarkAssimilation.assimilate runs.
                tickCopyAllies();
                CopyAllyEvents.passiveSweep(this);
                if (isNetherForm()) MarkAssimilation.assimilate(this);
            }
            // One-shot: after a load with a live cage, restores the blocks as an aborted show.
            if (performResumeCleanup) {
                performResumeCleanup = false;
                finishPerform(true);
            }
            // The guard is driven from here, not from a goal, so it runs whatever goal is active.
            if (combatPhase() == Phase.GUARD) {
                tickParryGuard();
            }
            // Strikes, flurry and dodge update every tick before the pose timer.
            tickPendingStrikes();
            tickPhantomFlurry();
            tickRangedDodge();
            if (combatPhase() == Phase.PHANTOM_POSE) {
                // 原地保持姿势 120 tick 后回到 IDLE
                lockInPlace();
                // A pose left alone for 120 ticks falls back to IDLE; any other phase resets the
                // count.
                if (++poseHoldTicks >= 120) {
                    poseHoldTicks = 0;
                    setCombatPhase(Phase.IDLE);
                }
            } else {
                poseHoldTicks = 0;
            }

            // While the echo runs, tickVoidEcho counts it down; an armed echo waits until the sky
            // skill has finished.
            if (voidEchoTicks > 0) {
                tickVoidEcho();
            } else if (voidEchoArmed && !isSkySkill()) {
                // 待天空技能结束后启动虚空回声
                voidEchoArmed = false;
                startVoidEcho();
            }
            tickAirWatchdog();
            tickPhaseFailsafe();
            // Airborne during a busy move with gravity on, fall distance is zeroed each tick so
            // the landing does not hurt.
            if (!m_20096_() && isActionBusy() && !m_20068_()) {
                f_19789_ = 0; // 动作中悬空时不累积摔落距离
            }
            // tauntGrace, set when a hit breaks a taunt, blocks new combos until it runs out.
            if (tauntGrace > 0) tauntGrace--;
            if (isTaunting()) {
                // 嘲讽时每2tick回复最大生命的2%，并伴随音效与粒子
                tauntHealClock++;
                if (tauntHealClock >= 2) {
                    tauntHealClock = 0;
                    // 2% of max health: 16 at 800, 17.76 at 888.
                    float heal = m_21233_() * 0.02f;
                    m_5634_(heal);
                    if (f_19797_ % 20 == 0) {
                        m_5496_(SoundEvents.f_11871_, 0.8f, 1.4f);
                    }
                    if (m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_, m_20185_(), m_20186_() + 1.8, m_20189_(), 3, 0.35, 0.25, 0.35, 0.0);
                        if (f_19797_ % 2 == 0) {
                            serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123799_, m_20185_(), m_20186_() + 1.0, m_20189_(), 4, 0.5, 0.8, 0.5, 0.01);
                        }

                    }
                }
            } else {
                tauntHealClock = 0;
            }

            // 非动作中移动时的拖尾粒子
            if (m_20184_().m_165925_() > 0.0004 && f_19797_ % 2 == 0 && !isActionBusy()
                    && m_9236_() instanceof ServerLevel serverLevel) {
                // Trail only while moving faster than 0.02 blocks per tick horizontally (squared
                // 0.0004), on even ticks, and outside scripted moves.
                serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.9, m_20186_() + 0.3 + f_19796_.m_188500_() * 1.6, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.9, 2, 0.1, 0.3, 0.1, 0.02);
                if (f_19796_.m_188503_(3) == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.0 + f_19796_.m_188500_(), m_20189_(), 1, 0.4, 0.7, 0.4, 0.01);
                }
            }

            // A dead boss clears the bar's viewers; a living one pushes progress only when it
            // changed and refreshes viewers every 20 ticks.
            if (!m_6084_()) {
                // 死亡后移除所有Boss栏观众
                if (!bossEvent.m_8324_().isEmpty()) bossEvent.m_7706_();
            } else {
                float progress = m_21223_() / m_21233_();
                if (progress != lastBarProgress) {
                    bossEvent.m_142711_(progress);
                    lastBarProgress = progress;
                }
                if (f_19797_ % 20 == 0) {
                    updateBossBarViewers();
                }
            }
        } else if (m_9236_() instanceof ClientLevel clientLevel && m_6084_()) {
            // 客户端气场粒子：数量随阶段、狂暴与是否行走变化
            Phase phase = combatPhase();
            // Client aura: 6 particles while flying or diving, 3 when enraged, 3 walking or 2
            // standing while IDLE, otherwise 4.
            boolean diving = phase == Phase.KICK || phase == Phase.FLIP
                    || phase == Phase.SKY_FLIP || phase == Phase.SKY_HOLD || phase == Phase.SKY_SLASH
                    || phase == Phase.FAREWELL_FLY || phase == Phase.FAREWELL_CHARGE;
            // Walking means moved more than 0.01 blocks horizontally since the previous tick.
            double mdx = m_20185_() - f_19790_;
            double mdz = m_20189_() - f_19792_;
            boolean walking = mdx * mdx + mdz * mdz > 1.0e-4;
            int aura = diving ? 6 : isEnraged() ? 3 : phase == Phase.IDLE ? (walking ? 3 : 2) : 4;
            for (int i = 0; i < aura; i++) {
                double ax = m_20185_() + (f_19796_.m_188500_() - 0.5) * 1.0;
                double ay = m_20186_() + f_19796_.m_188500_() * 2.1;
                double az = m_20189_() + (f_19796_.m_188500_() - 0.5) * 1.0;
                clientLevel.m_7106_(i % 3 == 0 ? ParticleTypes.f_123760_ : ParticleTypes.f_123799_,
                        ax, ay, az, 0, diving ? 0 : -0.015, 0);
            }
            if (f_19796_.m_188503_(4) == 0) {
                clientLevel.m_7106_(ParticleTypes.f_123771_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.8, m_20186_() + 0.4 + f_19796_.m_188500_() * 1.6, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.8, 0, 0.03, 0);
            }
            // Ten dust points circle at 0.8 rad per tick while the echo flag is synced on.
            if (isVoidEcho()) {
                for (int i = 0; i < 10; i++) {
                    double ang = f_19797_ * 0.8 + i * (Math.PI * 2 / 10);
                    double radius = 0.5 + (i % 3) * 0.18;
                    clientLevel.m_7106_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET,
                            m_20185_() + Math.cos(ang) * radius, m_20186_() + 0.1 + (i * 0.19) % 1.9,
                            m_20189_() + Math.sin(ang) * radius, 0, 0.04, 0);
                }
                if (f_19797_ % 3 == 0) {
                    clientLevel.m_7106_(ParticleTypes.f_175830_,
                            m_20185_() + (f_19796_.m_188500_() - 0.5) * 1.6, m_20186_() + 0.2 + f_19796_.m_188500_() * 1.8,
                            m_20189_() + (f_19796_.m_188500_() - 0.5) * 1.6, 0, -0.01, 0);
                }
            }
            if (m_20096_() && walking && f_19797_ % 3 == 0) {
                clientLevel.m_7106_(ParticleTypes.f_123760_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.5,
                        m_20186_() + 0.05, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.5, 0, 0.01, 0);
            }
            if (isEnraged() && f_19797_ % 2 == 0) {
                for (int i = 0; i < 2; i++) {
                    clientLevel.m_7106_(ParticleTypes.f_123746_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.9,
                            m_20186_() + f_19796_.m_188500_() * 2.0, m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.9,
                            0, -0.02, 0);
                }
            }
        }
    }

    /**
     * After the base step, tickWalkBeat advances the stride; in a stand slot a slow IDLE boss has
     * horizontal motion zeroed so he halts on the beat.
     */
    @Override protected void m_8024_() {
        super.m_8024_(); tickWalkBeat();
        if (walkBeatRunning && combatPhase() == Phase.IDLE && WALK_SLOT_MOVE[walkSlot()] == 0) { net.minecraft.world.phys.Vec3 mv = m_20184_(); if (mv.m_165925_() < 0.05D) m_20334_(0.0D, mv.f_82480_, 0.0D); }
    }
    /**
     * Server stride clock: runs while IDLE, on the ground, with a path in progress and in the
     * first three tiers; otherwise it stops and restarts on the current slot next time.
     */
    private void tickWalkBeat() {
        if (m_9236_().f_46443_) return;
        boolean wantRunning = combatPhase() == Phase.IDLE && m_20096_() && !m_21573_().m_26571_() && !isSecondForm();
        if (!wantRunning) { walkBeatRunning = false; return; }
        int slot = walkSlot(); boolean resync = false;
        // Each slot lasts its length in ticks: the clock counts up and, once past the length,
        // restarts at 1 on the next slot, wrapping after slot 12.
        if (!walkBeatRunning) { walkBeatRunning = true; walkBeatClock = 0; resync = true; }
        else { walkBeatClock++; if (walkBeatClock > WALK_SLOT_LEN[slot]) { walkBeatClock = 1; slot = (slot + 1) % 13; resync = true; } }
        // 同步值：低 4 位为步点槽，其上为递增序号
        if (resync) { int seq = ((f_19804_.m_135370_(DATA_WALK_BEAT) >> 4) + 1) & 0xFF; f_19804_.m_135381_(DATA_WALK_BEAT, (seq << 4) | slot); }
        // The synced value gets a new counter in bits 4..11 on each resync, so restarting the same
        // slot still changes it; e.g. 0x1A3 moving to slot 4 becomes 0x1B4. On that first tick a
        // lunge slot pushes 0.16 forward and 0.045 up, a step slot 0.08 and 0.018.
        if (resync && walkBeatClock <= 1) {
            int mode = WALK_SLOT_MOVE[slot];
            if (mode == 2) walkKick(0.16D, 0.045D); else if (mode == 3) walkKick(0.08D, 0.018D);
        }
    }
    /**
     * Adds an impulse along the facing, (-sin yaw, cos yaw) times power, plus hop upward.
     */
    private void walkKick(double power, double hop) { double angle = Math.toRadians(m_146908_()); m_20256_(m_20184_().m_82520_(-Mth.m_14031_((float) angle) * power, hop, Mth.m_14089_((float) angle) * power)); }
    /**
     * Server travel input per stride slot: stand slots zero it, the shuffle scales it to 0.42,
     * step slots to 0.6, and the lunge leaves it unchanged.
     */
    @Override public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        if (!m_9236_().f_46443_ && walkBeatRunning && combatPhase() == Phase.IDLE) {
            int mode = WALK_SLOT_MOVE[walkSlot()];
            if (mode == 0) input = net.minecraft.world.phys.Vec3.f_82478_; else if (mode == 1) input = input.m_82490_(0.42D); else if (mode == 3) input = input.m_82490_(0.6D);
        }
        super.m_7023_(input);
    }

    /**
     * Saves tier, hit count, cooldowns and echo state; copy allies, the coffin state and the cage
     * blocks are written only when present.
     */
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag); tag.m_128405_("SwordStage", weapon().ordinal()); tag.m_128405_("SwordHits", swordHits); tag.m_128405_("SpaceCooldown", spaceCooldown);
        tag.m_128405_("VoidEchoTicks", voidEchoTicks); tag.m_128379_("VoidEchoArmed", voidEchoArmed); tag.m_128405_("PerformCooldown", performCooldown);
        if (copyCooldown > 0) tag.m_128405_("CopyCooldown", copyCooldown);
        if (!copyAllyIds.isEmpty()) { ListTag copies = new ListTag(); for (UUID id : copyAllyIds) { CompoundTag ct = new CompoundTag(); ct.m_128362_("Id", id); copies.add(ct); } tag.m_128365_("CopyAllies", copies); }
        BlockPos coffin = coffinPos();
        // Coffin data is saved only during the ritual, with the phase ordinal and its tick so the
        // act can resume.
        if (coffin != null && isCoffinRitual()) { tag.m_128405_("CoffinX", coffin.m_123341_()); tag.m_128405_("CoffinY", coffin.m_123342_()); tag.m_128405_("CoffinZ", coffin.m_123343_()); tag.m_128405_("CoffinPhase", combatPhase().ordinal()); tag.m_128405_("CoffinTicks", altarTicks); }
        if (forgetGrace > 0) tag.m_128405_("CoffinForget", forgetGrace);
        // Each changed block is stored as its position and state id, which is how finishPerform
        // restores it after a reload.
        if (!cageReplaced.isEmpty()) { tag.m_128405_("PerformLive", 1); ListTag blocks = new ListTag(); for (java.util.Map.Entry<BlockPos, Integer> entry : cageReplaced.entrySet()) { CompoundTag bt = new CompoundTag(); BlockPos p = entry.getKey(); bt.m_128385_("P", new int[] {p.m_123341_(), p.m_123342_(), p.m_123343_()}); bt.m_128405_("S", entry.getValue()); blocks.add(bt); } tag.m_128365_("CageBlocks", blocks); }
    }

    @Override public void m_7378_(CompoundTag tag) {
        // The phase always restarts at IDLE, and weaponReady false makes the next tick reconcile
        // the held sword.
        super.m_7378_(tag); f_19804_.m_135381_(DATA_WEAPON, Weapon.byId(tag.m_128451_("SwordStage")).ordinal()); swordHits = Mth.m_14045_(tag.m_128451_("SwordHits"), 0, 20); weaponReady = false; f_19804_.m_135381_(DATA_PHASE, Phase.IDLE.ordinal());
        if (isSecondForm()) applyFormIdentity(); airShowTicks = 0; danglingAirTicks = 0; tauntHealClock = 0; tauntGrace = 0; parryCooldown = 0; guardTicks = 0; parryAttacker = null; spaceCooldown = Math.max(0, tag.m_128451_("SpaceCooldown")); performCooldown = Math.max(0, tag.m_128451_("PerformCooldown"));
        copyCooldown = Math.max(0, tag.m_128451_("CopyCooldown")); copyVictimId = null; copyTicks = 0; copyAllyIds.clear();
        // Copy allies are re-registered with CopyAllyEvents as they load; 9 and 10 are the NBT
        // list and compound tag types.
        if (tag.m_128425_("CopyAllies", 9)) { ListTag copies = tag.m_128437_("CopyAllies", 10); for (int i = 0; i < copies.size(); i++) { CompoundTag ct = copies.m_128728_(i); if (ct.m_128403_("Id")) { UUID allyId = ct.m_128342_("Id"); copyAllyIds.add(allyId); CopyAllyEvents.register(allyId, m_20148_()); } } }
        // Echo ticks clamp to 0..100; a running echo sets its synced flag and speed modifier
        // again.
        voidEchoTicks = Mth.m_14045_(tag.m_128451_("VoidEchoTicks"), 0, 100); voidEchoArmed = tag.m_128471_("VoidEchoArmed"); if (voidEchoTicks > 0) { f_19804_.m_135381_(DATA_VOID_ECHO, true); applyVoidEchoSpeed(); }
        // A live cage is not resumed: its blocks are reloaded and performResumeCleanup restores
        // them on the next tick.
        if (tag.m_128451_("PerformLive") == 1) { performResumeCleanup = true; cageReplaced.clear(); ListTag blocks = tag.m_128437_("CageBlocks", 10); for (int i = 0; i < blocks.size(); i++) { CompoundTag bt = blocks.m_128728_(i); int[] p = bt.m_128465_("P"); if (p.length == 3) cageReplaced.put(new BlockPos(p[0], p[1], p[2]), bt.m_128451_("S")); } } else { performResumeCleanup = false; cageReplaced.clear(); }
        // Gravity and collision are restored and the stride clock stopped; the ritual branch below
        // turns them off again if needed.
        m_20242_(false); f_19794_ = false; animPoseReady = false; walkBeatClock = 0; walkBeatRunning = false;
        // A saved ritual phase is restored with its tick, and a sleeper is snapped back onto its
        // lying spot and yaw; a non-ritual saved phase leaves him IDLE but keeps the coffin
        // position.
        if (tag.m_128441_("CoffinX")) { BlockPos coffin = new BlockPos(tag.m_128451_("CoffinX"), tag.m_128451_("CoffinY"), tag.m_128451_("CoffinZ")); f_19804_.m_135381_(DATA_COFFIN_POS, Optional.of(coffin)); Phase saved = Phase.byId(tag.m_128451_("CoffinPhase")); altarTicks = tag.m_128451_("CoffinTicks");
            if (isCoffinRitualPhase(saved)) { setCombatPhase(saved); m_20331_(true); m_20242_(true); f_19794_ = true;
                if (saved == Phase.COFFIN_SLEEP) { net.minecraft.world.phys.Vec3 lying = coffinLyingPos(m_9236_(), coffin); m_6034_(lying.f_82479_, lying.f_82480_, lying.f_82481_); m_20256_(net.minecraft.world.phys.Vec3.f_82478_); float yaw = coffinLyingYaw(coffinFacing(m_9236_(), coffin)); m_146922_(yaw); f_20883_ = yaw; f_20885_ = yaw; } }
        } else { f_19804_.m_135381_(DATA_COFFIN_POS, Optional.empty()); altarTicks = 0; }
        // Clamped to 0..140.
        forgetGrace = Mth.m_14045_(tag.m_128451_("CoffinForget"), 0, 140);
    }

    /**
     * Hidden during the ritual; otherwise viewers are refreshed by distance, inside 128 blocks
     * (16384 squared) versus outside.
     */
    private void updateBossBarViewers() {
        if (isCoffinRitual()) { if (!bossEvent.m_8324_().isEmpty()) bossEvent.m_7706_(); return; }
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        for (ServerPlayer player : serverLevel.m_6907_()) if (player.m_20280_(this) < 16384.0D) bossEvent.m_6543_(player); else bossEvent.m_6539_(player);
    }

    /**
     * After the base setup, the flags on the registered diamond and netherite spawn egg items
     * choose the starting form; both are checked, so the netherite check runs last.
     */
    @Override public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnGroupData, CompoundTag tag) {
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, spawnGroupData, tag);
        Item egg = GeneratedMod.BLINK_BERSERKER_DIAMOND_SPAWN_EGG.get();
        if (egg instanceof DiamondFormSpawnEggItem diamondEgg && diamondEgg.isSpawningSecondForm()) beginAsSecondForm();
        Item netherEgg = GeneratedMod.BLINK_BERSERKER_NETHERITE_SPAWN_EGG.get();
        if (netherEgg instanceof NetheriteFormSpawnEggItem netherFormEgg && netherFormEgg.isSpawningThirdForm()) beginAsThirdForm();
        return result;
    }

    /**
     * Death handling on the server: a running show is undone first.
     */
    @Override public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        if (!m_9236_().f_46443_ && isPerformShow()) finishPerform(true);
        // An iron-tier death outside the final transition is cancelled: health goes to 1, motion
        // and flight flags are cleared, and the final transition starts instead of the base death.
        if (!m_9236_().f_46443_ && weapon() == Weapon.IRON && !isFinalTransition() && !m_213877_()) { m_21153_(1.0F); f_20919_ = 0; m_20256_(net.minecraft.world.phys.Vec3.f_82478_); f_19789_ = 0.0F; m_20242_(false); f_19794_ = false; beginFinalTransition(); return; }
        if (!m_9236_().f_46443_ && weapon() == Weapon.NETHERITE) releaseCopies();
        // The katana drops once per instance; netherite also drops the wings once.
        if (!m_9236_().f_46443_ && !gazeKatanaDropped) { gazeKatanaDropped = true; dropGazeKatana(); }
        if (!m_9236_().f_46443_ && weapon() == Weapon.NETHERITE && !wingsDropped) { wingsDropped = true; dropZechengWings(); }
        // After the base death the flight flags are cleared and the bar's progress set to 0 and
        // its viewers removed.
        super.m_6667_(source); m_20242_(false); f_19794_ = false; bossEvent.m_142711_(0.0F); bossEvent.m_8321_(false); bossEvent.m_7706_();
    }

    private void dropGazeKatana() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        ItemStack katana = new ItemStack(GeneratedMod.GAZE_KATANA.get());
        ItemEntity drop = new ItemEntity(serverLevel, m_20185_(), m_20186_() + 0.60D, m_20189_(), katana);
        drop.m_20334_(0.0D, 0.22D, 0.0D); drop.m_32010_(60); serverLevel.m_7967_(drop);
        m_5496_(SoundEvents.f_11860_, 0.30F, 1.75F);
        serverLevel.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.1D, m_20189_(), 30, 0.5D, 0.9D, 0.5D, 0.03D);
        serverLevel.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 1.4D, m_20189_(), 8, 0.3D, 0.5D, 0.3D, 0.01D);
    }
    private void dropZechengWings() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        ItemStack wings = new ItemStack(GeneratedMod.ZECHENG_WINGS.get());
        ItemEntity drop = new ItemEntity(serverLevel, m_20185_(), m_20186_() + 0.70D, m_20189_(), wings);
        drop.m_20334_(0.0D, 0.28D, 0.0D); drop.m_32010_(60); serverLevel.m_7967_(drop);
        m_5496_(SoundEvents.f_11860_, 0.30F, 1.45F);
        serverLevel.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.2D, m_20189_(), 36, 0.7D, 1.0D, 0.7D, 0.04D);
        serverLevel.m_8767_(ParticleTypes.f_123784_, m_20185_(), m_20186_() + 1.6D, m_20189_(), 14, 0.5D, 0.7D, 0.5D, 0.01D);
    }
    /**
     * Leaving the world clears the bar, flight flags and any cage so blocks are not left changed.
     */
    @Override public void onRemovedFromWorld() { super.onRemovedFromWorld(); if (!m_9236_().f_46443_) { bossEvent.m_7706_(); m_20242_(false); f_19794_ = false; if (isPerformShow() || !cageReplaced.isEmpty()) finishPerform(true); } }
    /**
     * At or below 40% of max health.
     */
    public boolean isEnraged() { return m_21223_() <= m_21233_() * 0.4F; }
    /**
     * Interval between BlinkGoal decisions: 2 during the echo, else WOOD 10 or 4, STONE 6 or 2,
     * IRON 3 or 1, diamond and above 8 or 5, the smaller value when enraged.
     */
    public int blinkIntervalFor() { if (isVoidEcho()) return Math.max(1, 2); Weapon weapon = weapon(); boolean enraged = isEnraged(); if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) return enraged ? 5 : 8; if (weapon == Weapon.IRON) return enraged ? 1 : 3; if (weapon == Weapon.STONE) return enraged ? 2 : 6; return enraged ? 4 : 10; }
    /**
     * Chance to blink next to whoever hurt him; for iron and above it is higher during the echo.
     */
    private float hurtBlinkChance() { Weapon weapon = weapon(); if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) return isVoidEcho() ? 0.97F : 0.80F; if (weapon == Weapon.IRON) return isVoidEcho() ? 0.95F : 0.85F; if (weapon == Weapon.STONE) return 0.75F; return 0.60F; }
    /**
     * Ticks before another hurt blink may happen: 30 wood, 16 stone, 8 iron and above, lower in
     * the echo.
     */
    private int hurtBlinkCooldownFor() { Weapon weapon = weapon(); if (weapon.ordinal() >= Weapon.DIAMOND.ordinal()) return isVoidEcho() ? 4 : 8; if (weapon == Weapon.IRON) return isVoidEcho() ? 3 : 8; return weapon == Weapon.STONE ? 16 : 30; }
    @Override public boolean m_6052_() { return isWeaponTransition() || isTaunting() || isDrinking() || super.m_6052_(); }

    /** 单次伤害上限：最多削去最大血量乘以 damageCapRatio() 的量；NaN 或非正数视为 0。 */
    public float capIncomingDamage(float amount) { if (Float.isNaN(amount) || amount <= 0.0F) return 0.0F; float cap = m_21233_() * damageCapRatio(); return amount > cap ? cap : amount; }
    /** 单次伤害削血帽比例（占最大血量）。所有形态 15%。 */
    public float damageCapRatio() {
      // 0.15 for every tier; capIncomingDamage multiplies it by max health and returns 0 for NaN
      // or non-positive amounts.
      return weapon().ordinal() >= Weapon.DIAMOND.ordinal() ? 0.15F : 0.15F;
    }
    /**
     * Server health writes after the first tick may not lower health by more than the cap per
     * call: at 800 max, setting 300 from 500 stops at 380. NaN writes are dropped; raises pass
     * unchanged.
     */
    @Override public void m_21153_(float health) { if (!m_9236_().f_46443_ && f_19797_ > 0) { if (Float.isNaN(health)) return; float current = m_21223_(); if (health < current) { float floor = current - m_21233_() * damageCapRatio(); if (health < floor) health = floor; } } super.m_21153_(health); }
    /**
     * Damage reaching the health pool is capped again; a capped value of 0 applies nothing.
     */
    @Override protected void m_6475_(DamageSource source, float amount) { if (!m_9236_().f_46443_) { amount = capIncomingDamage(amount); if (amount <= 0.0F) return; } super.m_6475_(source, amount); }

    /**
     * Order of checks: immunity phases, copy-house hits, invulnerability ticks, the cap, the guard
     * or a random parry, then the base hurt; after a landed hit the taunt breaks and he may
     * retaliate.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // No damage at all during the coffin ritual or the final transition.
        if (!m_9236_().f_46443_ && isCoffinRitual()) return false;
        if (!m_9236_().f_46443_ && isFinalTransition()) return false;

        if (!m_9236_().f_46443_ && amount > 0) {
            // Hits from his own copy household are ignored.
            if (CopyAllyEvents.struckByHouse(source)) {
                return false;
            }
            // The 10 ticks after a landed hit refuse damage outright.
            if (hurtInvulnTicks > 0) {
                emitInvulnSparks();
                return false;
            }
        }
        // The cap is applied before the parry logic, so the guard halves the capped value.
        if (!m_9236_().f_46443_) amount = capIncomingDamage(amount);
        if (!m_9236_().f_46443_ && m_6084_() && amount > 0) {
            Entity attacker = source.m_7639_();
            if (combatPhase() == Phase.GUARD) {
                // While guarding, a living attacker at melee range is parried outright.
                if (attacker instanceof LivingEntity && m_20270_(attacker) <= 5.0) {
                    emitParrySparks();
                    m_5496_(SoundEvents.f_12346_, 0.9F, 1.1F);
                    return false;
                }
                amount *= 0.5F; // anything else gets through at half damage
            } else if (parryCooldown <= 0 && !isActionBusy() && !isVoidEcho()
                    && attacker instanceof LivingEntity parryFrom
                    && parryFrom != this && m_20270_(parryFrom) <= 5.0
                    && f_19796_.m_188501_() < 0.35F) {
                beginParry(parryFrom);
                return false;
            }
        }
        boolean result = super.m_6469_(source, amount);
        if (result && !m_9236_().f_46443_) {
            // The invulnerability window starts only for a hit that landed.
            hurtInvulnTicks = 10;
            // A hit that lands breaks the taunt.
            if (isTaunting()) {
                tauntHealClock = 0;
                tauntGrace = 30;
                setCombatPhase(Phase.IDLE);
                m_5496_(SoundEvents.f_12507_, 0.9F, 0.7F);
                if (m_9236_() instanceof ServerLevel sl) {
                    sl.m_8767_(ParticleTypes.f_123792_, m_20185_(), m_20186_() + 2.0, m_20189_(), 6, 0.4, 0.3, 0.4, 0.0);
                    sl.m_8767_(ParticleTypes.f_123799_, m_20185_(), m_20186_() + 1.2, m_20189_(), 12, 0.5, 0.9, 0.5, 0.01);
                }
            }
            // Retaliation uses the damage's source entity: it becomes the target only if there is
            // none and it is reachable.
            Entity trueAttacker = source.m_7639_();
            if (trueAttacker instanceof LivingEntity hurtBy) {
                // Retaliate: target a reachable attacker, and sometimes blink next to it.
                if (m_5448_() == null && NaviGuard.reachable(this, hurtBy)) {
                    m_6710_(hurtBy);
                }
                // A hurt blink lands 2.5..5.5 blocks from the attacker; in second form he then
                // strikes a pose.
                if (!isActionBusy()
                        && hurtBlinkCooldown <= 0
                        && f_19796_.m_188501_() < hurtBlinkChance()
                        && blinkNear(hurtBy, 2.5, 5.5)) {
                    hurtBlinkCooldown = hurtBlinkCooldownFor();
                    if (isSecondForm()) {
                        beginPhantomPose();
                    }
                }
            }
        }
        return result;
    }

    public void emitChargeParticles() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        // Hand point: 0.38 blocks to the side of the body from the yaw and 1.15 up.
        final float yaw = m_146908_() * 0.017453292F;
        final double rX = -Mth.m_14089_(yaw), rZ = -Mth.m_14031_(yaw);
        final double handX = m_20185_() + rX * 0.38;
        final double handZ = m_20189_() + rZ * 0.38;
        final double handY = m_20186_() + 1.15;
        for (int i = 0; i < 10; i++) {
            double ang = f_19796_.m_188500_() * Math.PI * 2;
            double r = 0.55 + f_19796_.m_188500_() * 0.6;
            sl.m_8767_(ParticleTypes.f_123806_,
                    handX + Mth.m_14089_((float) ang) * r,
                    handY + f_19796_.m_188500_() * 1.0 - 0.25,
                    handZ + Mth.m_14031_((float) ang) * r,
                    1, 0.0, -0.05, 0.0, 0.0);
        }
        sl.m_8767_(ParticleTypes.f_123799_, handX, handY + 0.3, handZ, 12, 0.4, 0.6, 0.4, 0.01);
        sl.m_8767_(ParticleTypes.f_123771_, handX, handY + 0.3, handZ, 8, 0.35, 0.5, 0.35, 0.01);
        sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.2, m_20189_(), 8, 0.5, 0.8, 0.5, 0.08);
        sl.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.0, m_20189_(), 5, 0.4, 0.9, 0.4, 0.03);
    }

    /** Actually connect the real sword, at the moment the wind-up commits. */
    public void performSwordStrike(LivingEntity target) {
        if (m_9236_().f_46443_) return;
        Phase p = combatPhase();
        // Busy phases other than the combo phases and GUARD swallow the strike; GUARD is allowed
        // because the parry counter calls this.
        if (isActionBusy() && !isComboPhase(p) && p != Phase.GUARD) return;
        // Snap-turn to face the target so the swing connects.
        m_21391_(target, 120.0F, 90.0F);
        this.f_20885_ = this.m_146908_();
        // Clear the target's hurt cooldown so this swing is not swallowed by an earlier hit.
        target.f_19802_ = 0;
        boolean hit = this.m_7327_(target);
        this.m_21011_(InteractionHand.MAIN_HAND, false);
        m_5496_(SoundEvents.f_12317_, 1.1F, 0.8F + this.f_19796_.m_188501_() * 0.15F);
        if (hit) {
            m_5496_(SoundEvents.f_12057_, 0.9F, 0.7F);
        }
        // Style-specific follow-up.
        applyStyleFollowup(target, hit);
        if (m_9236_() instanceof ServerLevel sl) {
            // Impact burst on the victim — shown even when the hit does not land.
            double tx = target.m_20185_(), ty = target.m_20186_() + target.m_20206_() * 0.55, tz = target.m_20189_();
            sl.m_8767_(ParticleTypes.f_123760_, tx, ty, tz, 42, 0.7, 0.9, 0.7, 0.12);
            sl.m_8767_(ParticleTypes.f_123799_, tx, ty, tz, 16, 0.5, 0.8, 0.5, 0.01);
            // Burst around the berserker itself.
            sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.2, m_20189_(), 26, 0.6, 0.9, 0.6, 0.10);
            sl.m_8767_(ParticleTypes.f_123771_, m_20185_(), m_20186_() + 1.2, m_20189_(), 10, 0.5, 0.8, 0.5, 0.01);
            if (hit) {
                sl.m_8767_(ParticleTypes.f_123797_, tx, ty, tz, 22, 0.4, 0.6, 0.4, 0.25);
                sl.m_8767_(ParticleTypes.f_123808_, tx, ty, tz, 10, 0.3, 0.4, 0.3, 0.05);
                sl.m_8767_(ParticleTypes.f_123789_, tx, ty, tz, 10, 0.35, 0.5, 0.35, 0.04);
            }
        }
        // Every strike counts, hit or miss: the fifth wooden swing and the tenth stone swing
        // shatter the sword.
        Weapon weapon = weapon();
        if (weapon == Weapon.WOOD) {
            swordHits++;
            if (swordHits >= 5) shatterWoodenSword();
        } else if (weapon == Weapon.STONE) {
            swordHits++;
            if (swordHits >= 10) shatterStoneSword();
        }
    }

    /**
     * Starts a flurry of 2-3 phantom strikes, blinking away from the target
     * after each one.
     */
    void beginPhantomFlurry(LivingEntity target) {
        // Server only; stops pathing and fires the first strike immediately.
        if (m_9236_().f_46443_) return;
        // The flurry is fought from standing positions, not by walking.
        m_21573_().m_26573_();
        flurryState = 1;
        // Two or three strikes.
        flurryStrikesLeft = 2 + berserkerRandom().m_188503_(2);
        flurryTimer = 0;                               // first strike fires this tick
        phantomFlurryStep(target);
    }

    private void tickPhantomFlurry() {
        // Lost when dead, in a weapon transition, or when the target is gone or more than 26
        // blocks away; then no more strikes fire, but strikes already in flight still finish.
        if (flurryState == 1) {
            LivingEntity t = m_5448_();
            boolean lost = !m_6084_() || isWeaponTransition() || t == null || !t.m_6084_()
                    || t.m_213877_() || m_20280_(t) > 26.0 * 26.0;
            if (lost) {
                // Combat ended out from under the flurry — fire nothing more.
                flurryStrikesLeft = 0;
            } else if (flurryStrikesLeft > 0) {
                // The next strike waits for the gap and for the previous one to resolve.
                if (--flurryTimer <= 0 && pendingStrikes.isEmpty()) phantomFlurryStep(t);
                return;
            }
            // Once the last strike has resolved, rest before routing resumes.
            if (pendingStrikes.isEmpty()) {
                flurryState = 2;
                // Rest 22..39 ticks, during which KatanaComboGoal refuses to start.
                flurryTimer = 22 + f_19796_.m_188503_(18);
            }
        } else if (flurryState == 2 && --flurryTimer <= 0) {
            flurryState = 0;
        }
    }

    public boolean isPhantomFlurryActive() {
        // Active while strikes remain or one is still in flight.
        return flurryState == 1 && (flurryStrikesLeft > 0 || !pendingStrikes.isEmpty());
    }

    /** Rest window after the flurry's last strike. */
    public boolean isFlurryResting() {
        return flurryState == 2;
    }

    /** One flurry step: launch a phantom strike, then blink to the next spot. */
    private void phantomFlurryStep(LivingEntity target) {
        flurryStrikesLeft--;
        // Gap of 14..19 ticks before the next strike.
        flurryTimer = 14 + berserkerRandom().m_188503_(6);
        launchPhantomStrike(target);
        // Prefer landing 8-14 blocks from the target, then 4-8, else anywhere within 10.
        if (!blinkNear(target, 8.0, 14.0) && !blinkNear(target, 4.0, 8.0)) {
            blinkRandom(10.0);
        }
        beginPhantomPose();
    }

    // ─────────────────────────────────────────────────────────────────────
    // Phantom strikes: each one travels from its launch point toward the
    // victim and slashes once it arrives. A strike that loses its victim
    // before the slash dissipates where it is.

    /** Opens a red-black portal at the berserker's feet and sends a phantom strike at the target. */
    private void launchPhantomStrike(LivingEntity target) {
        AttackStyle[] styles = AttackStyle.values();
        // Exclude the rush variants from the rotation.
        int poolSize = styles.length - 2; // last two are RUSH_R / RUSH_L
        int pick = f_19796_.m_188503_(poolSize);
        // Never the same style twice in a row: a repeat moves to the next index, wrapping within
        // the pool.
        if (pick == lastStrikeStyleIdx) pick = (pick + 1) % poolSize;
        lastStrikeStyleIdx = pick;
        // Cycles 1..255 and never yields 0.
        phantomStrikeSeq = phantomStrikeSeq % 255 + 1;
        // Example: seq 4 with style 2 gives (12 + 2) mod 7 = 0.
        int emotion = Math.floorMod(phantomStrikeSeq * 3 + pick, 7);
        // Launch point snapped to the block at his feet and centred, matching the BlockPos the
        // client receives.
        BlockPos launch = BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
        Vec3 originVec = new Vec3(launch.m_123341_() + 0.5, launch.m_123342_(), launch.m_123343_() + 0.5);
        f_19804_.m_135381_(DATA_PHANTOM_STRIKE_POS, Optional.of(launch));
        f_19804_.m_135381_(DATA_PHANTOM_STRIKE_VICTIM, target.m_19879_());
        // [0..7] seq | [8..11] style | [12..14] emotion
        f_19804_.m_135381_(DATA_PHANTOM_STRIKE, (phantomStrikeSeq & 0xFF) | (pick << 8) | (emotion << 12));
        // The server record starts at the same centred point the client builds from the synced
        // position.
        pendingStrikes.addLast(new StrikeBeam(originVec, target.m_19879_(), this.f_19797_, pick));
        if (m_9236_() instanceof ServerLevel sl) {
            spawnRedBlackPortal(sl, originVec.f_82479_, originVec.f_82480_, originVec.f_82481_, true);
            sl.m_8767_(ParticleTypes.f_123746_,
                    originVec.f_82479_, originVec.f_82480_ + 1.1, originVec.f_82481_, 10, 0.3, 0.5, 0.3, 0.02);
        }
        this.m_9236_().m_6263_(null, originVec.f_82479_, originVec.f_82480_ + 1.0, originVec.f_82481_,
                SoundEvents.f_12317_, this.m_5720_(),
                0.75F, 1.3F + f_19796_.m_188501_() * 0.4F);
    }

    /** Moves the strike up to 0.8 blocks toward the victim; true once within 1.6 blocks. */
    private boolean advancePhantomRush(StrikeBeam fs, LivingEntity t) {
        double dx = t.m_20185_() - fs.pos.f_82479_;
        double dz = t.m_20189_() - fs.pos.f_82481_;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Arrival is checked before moving, so a strike launched within 1.6 blocks arrives at
        // once.
        if (dist <= 1.6) return true;
        double step = Math.min(0.8, dist);
        // Moves at most 0.8 horizontally and eases y 18% toward the victim's feet each call: from
        // 5 blocks away it is 4.2 after one tick.
        fs.pos = new Vec3(fs.pos.f_82479_ + dx / dist * step,
                Mth.m_14139_(0.18, fs.pos.f_82480_, t.m_20186_()), fs.pos.f_82481_ + dz / dist * step);
        if (m_9236_() instanceof ServerLevel sl && (this.f_19797_ & 1) == 0) {
            sl.m_8767_(ParticleTypes.f_123789_,
                    fs.pos.f_82479_, fs.pos.f_82480_ + 1.05, fs.pos.f_82481_, 2, 0.1, 0.25, 0.1, 0.01);
        }
        return false;
    }

    /**
     * Server: moves each pending phantom strike toward its victim and slashes
     * once its hit tick arrives. A strike whose victim is gone, or that has not
     * arrived within 40 ticks, dissipates.
     */
    private void tickPendingStrikes() {
        if (m_9236_().f_46443_ || pendingStrikes.isEmpty()) return;
        for (Iterator<StrikeBeam> it = pendingStrikes.iterator(); it.hasNext(); ) {
            StrikeBeam fs = it.next();
            // The victim is looked up by entity id every tick.
            Entity raw = m_9236_().m_6815_(fs.victimId);
            if (!(raw instanceof LivingEntity t) || !t.m_6084_() || t.m_213877_()) {
                // Victim gone — the sword dissolves exactly where it is.
                it.remove();
                dissipatePhantomStrike(fs.pos);
                continue;
            }
            if (fs.hitTick < 0) {
                // A strike not arrived 40 ticks after launch dissipates.
                if (this.f_19797_ - fs.launchTick > 40) { // ~2s without arriving
                    it.remove();
                    dissipatePhantomStrike(fs.pos);
                    continue;
                }
                if (advancePhantomRush(fs, t)) {
                    // Slash after a short delay scaled from the style's own wind-up.
                    AttackStyle style = AttackStyle.byId(fs.style);
                    // Windup = 6 × hitTick / duration rounded and clamped 1..4: THRUST 3, DIVE 6 ×
                    // 9/16 = 3.4 → 3, CLEAVE 18/7 = 2.6 → 3.
                    int windup = Mth.m_14045_(Math.round(6F * style.hitTick / style.duration), 1, 4);
                    fs.hitTick = this.f_19797_ + windup;
                    this.m_9236_().m_6263_(null, fs.pos.f_82479_, fs.pos.f_82480_ + 1.0, fs.pos.f_82481_,
                            SoundEvents.f_12317_, this.m_5720_(),
                            0.6F, 1.5F + f_19796_.m_188501_() * 0.3F);
                }
                continue;
            }
            // Arrived strikes wait until their hit tick, then cut and are removed.
            if (this.f_19797_ < fs.hitTick) continue;
            it.remove();
            resolvePhantomStrike(fs, t);
        }
    }

    /** Sword dissolved before slashing — a puff of particles, no damage dealt. */
    private void dissipatePhantomStrike(Vec3 pos) {
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 8, 0.3, 0.5, 0.3, 0.06);
        }
    }

    /**
     * The slash: hits the victim if it is still within 4.5 blocks of the strike,
     * unless an energy ward absorbs it, and knocks it away from the strike.
     */
    private void resolvePhantomStrike(StrikeBeam fs, LivingEntity t) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        double fx = t.m_20185_() - fs.pos.f_82479_;
        // Distance from the strike's point one block up to the victim's mid-height; beyond 4.5
        // blocks the cut misses.
        double fy = t.m_20186_() + t.m_20206_() * 0.5 - (fs.pos.f_82480_ + 1.0);
        double fz = t.m_20189_() - fs.pos.f_82481_;
        if (fx * fx + fy * fy + fz * fz > 4.5 * 4.5) {
            // The victim got clear — the cut goes into thin air.
            dissipatePhantomStrike(fs.pos);
            return;
        }
        AttributeInstance dmg = this.m_21051_(Attributes.f_22281_);
        // Damage is the current attack value, 80 if the attribute is missing; when
        // EnergyWardEvents.absorb reports true the strike dissipates instead.
        float base = dmg != null ? (float) dmg.m_22135_() : 80f;
        if (EnergyWardEvents.absorb(t, base)) {
            dissipatePhantomStrike(fs.pos);
            return;
        }
        // Hurt cooldown cleared so the cut lands even right after another hit.
        t.f_19802_ = 0;
        boolean hit = t.m_6469_(this.m_269291_().m_269333_(this), base);
        // Knock the victim away from the strike; pick a random direction if they overlap.
        double hdx = fx, hdz = fz;
        double len = Math.sqrt(hdx * hdx + hdz * hdz);
        if (len < 1.0E-4) {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            hdx = Math.cos(a);
            hdz = Math.sin(a);
            len = 1.0;
        }
        AttackStyle style = AttackStyle.byId(fs.style);
        // LAUNCH and RIPPER lift the victim; THRUST shoves it less.
        double push = style == AttackStyle.THRUST ? 0.22 : 0.40;
        double up = style == AttackStyle.LAUNCH || style == AttackStyle.RIPPER ? 0.55 : 0.12;
        t.m_20256_(t.m_20184_().m_82520_(hdx / len * push, up, hdz / len * push));
        sl.m_8767_(ParticleTypes.f_123797_, t.m_20185_(), t.m_20186_() + t.m_20206_() * 0.6,
                t.m_20189_(), 16, 0.4, 0.6, 0.4, 0.2);
        sl.m_8767_(ParticleTypes.f_123799_, fs.pos.f_82479_, fs.pos.f_82480_ + 1.0,
                fs.pos.f_82481_, 10, 0.35, 0.55, 0.35, 0.01);
        sl.m_8767_(CRIMSON_DUST, fs.pos.f_82479_, fs.pos.f_82480_ + 1.2, fs.pos.f_82481_, 6,
                0.3, 0.5, 0.3, 0.0);
        this.m_9236_().m_6263_(null, t.m_20185_(), t.m_20186_() + 1.0, t.m_20189_(),
                hit ? SoundEvents.f_12057_ : SoundEvents.f_12317_, this.m_5720_(), hit ? 0.9F : 0.55F,
                1.4F + f_19796_.m_188501_() * 0.3F);
    }

    /** Client: moves each phantom strike toward its victim and drops expired ones. */
    private void tickStrikePhantomsClient() {
        // Client mirror of the server's strike movement, used for drawing only.
        if (phantomStrikes.isEmpty()) return;
        float now = this.f_19797_;
        // A landed strike stays 9 ticks; one that never lands expires after 43.
        phantomStrikes.removeIf(s -> s.landedTick >= 0 ? now - s.landedTick > 9 : now - s.birthTick > 43);
        for (StrikeFx fs : phantomStrikes) {
            // posOld keeps the previous position before any move.
            fs.posOld = fs.pos;
            if (fs.landedTick >= 0) continue;
            Entity raw = m_9236_().m_6815_(fs.victimId);
            if (!(raw instanceof LivingEntity t) || !t.m_6084_() || t.m_213877_()) continue;
            double dx = t.m_20185_() - fs.pos.f_82479_;
            double dz = t.m_20189_() - fs.pos.f_82481_;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Yaw from atan2(-dx, dz) in degrees, the same convention as faceEntityInstant.
            fs.yawDeg = (float) Math.toDegrees(Mth.m_14136_(-dx, dz));
            if (dist <= 1.6) {
                fs.landedTick = now;
                continue;
            }
            double step = Math.min(0.8, dist);
            fs.pos = new Vec3(fs.pos.f_82479_ + dx / dist * step,
                    Mth.m_14139_(0.18, fs.pos.f_82480_, t.m_20186_()), fs.pos.f_82481_ + dz / dist * step);
        }
    }

    /** Busy phases in which a sword strike may still fire. */
    private static boolean isComboPhase(Phase p) {
        // Combo phases in which performSwordStrike may run although the boss counts as busy.
        return p == Phase.BACKSTEP || p == Phase.DRAW || p == Phase.WARP || p == Phase.SLAM;
    }

    void echoRushFrameStep(LivingEntity target, int strikeIndex) {
        // One echo frame per SLAM tick: blink to a ring spot, face, and strike.
        blinkRushRing(target);
        faceEntitySafe(target);
        boolean hit = echoFrameStrike(target);
        // Odd frames apply the style follow-up; even frames only show crit particles on a hit.
        if ((strikeIndex % 2) == 1) applyStyleFollowup(target, hit);
        else if (hit && m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), 3, 0.3, 0.5, 0.3, 0.18);
        }
    }

    /** 原地一刀：清除目标受击无敌时间后按攻击力造成伤害。 */
    private boolean echoFrameStrike(LivingEntity target) {
        // Server only and only on a live target; damage is the attack value, 40 if missing, with
        // the hurt cooldown cleared so every frame can land.
        if (m_9236_().f_46443_ || !target.m_6084_() || target.m_213877_()) return false;
        net.minecraft.world.entity.ai.attributes.AttributeInstance atk = m_21051_(Attributes.f_22281_);
        float dmg = atk != null ? (float) atk.m_22135_() : 40.0F;
        target.f_19802_ = 0;
        boolean ok = target.m_6469_(m_269291_().m_269333_(this), dmg);
        if (ok && f_19797_ % 2 == 0) {
            m_5496_(SoundEvents.f_12313_, 0.3F, 1.7F + f_19796_.m_188501_() * 0.3F);
        }
        return ok;
    }

    /** 俯冲斩步进：第 4 tick 朝目标起跳，之后在空中每两 tick 留下残迹粒子。 */
    void diveSlashStep(LivingEntity target, int diveTick) {
        faceEntitySafe(target);
        // Fall distance is cleared every dive tick.
        f_19789_ = 0.0F;
        if (diveTick == 4) {
            // 起手：朝目标水平方向起跳。
            double sx = target.m_20185_() - m_20185_(), sz = target.m_20189_() - m_20189_();
            double h = Math.sqrt(sx * sx + sz * sz);
            if (h < 1.0E-4) { // 与目标水平重合时取随机方向。
                double a = f_19796_.m_188500_() * 2.0 * Math.PI;
                sx = Math.cos(a); sz = Math.sin(a); h = 1.0;
            }
            // The launch is 0.42 horizontally toward the target and 0.52 up.
            m_20334_(sx / h * 0.42, 0.52, sz / h * 0.42);
            m_5496_(SoundEvents.f_11916_, 0.9F, 0.85F);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 0.35, m_20189_(),
                        22, 0.45, 0.25, 0.45, 0.08);
            }
        } else if (diveTick > 4 && !m_20096_() && diveTick % 2 == 0
                && m_9236_() instanceof ServerLevel sl) {
            // 腾空残迹：命中 tick 前后用不同粒子，仅视觉。
            sl.m_8767_(diveTick < AttackStyle.DIVE.hitTick
                            ? ParticleTypes.f_123789_ : ParticleTypes.f_123799_,
                    m_20185_(), m_20186_() + 1.4, m_20189_(), 3, 0.25, 0.4, 0.25, 0.02);
        }
    }

    private void applyStyleFollowup(LivingEntity target, boolean hit) {
        // Effects for the current attackStyle: particles always on the server, knockback and sound
        // only on a hit.
        if (m_9236_().f_46443_ || !target.m_6084_()) return;
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Overlapping targets get a random horizontal direction.
        if (d < 1.0E-4) {
            double a = f_19796_.m_188500_() * 2.0 * Math.PI;
            dx = Math.cos(a); dz = Math.sin(a); d = 1.0;
        }
        double nx = dx / d, nz = dz / d;
        double px = target.m_20185_(), py = target.m_20186_() + target.m_20206_() * 0.5, pz = target.m_20189_();

        if (m_9236_() instanceof ServerLevel sl) {
            switch (attackStyle()) {
                case THRUST -> {
                    for (int i = 0; i < 5; i++) {
                        double t = -0.6 + i * 0.3;
                        sl.m_8767_(ParticleTypes.f_123789_, px - nx * t, py + f_19796_.m_188583_() * 0.12, pz - nz * t, 2, 0.08, 0.12, 0.08, 0.0);
                    }
                }
                case LAUNCH -> {
                    sl.m_8767_(ParticleTypes.f_123799_, px, target.m_20186_() + 0.15, pz, 18, 0.35, 0.15, 0.35, 0.02);
                    sl.m_8767_(ParticleTypes.f_123797_, px, py + 0.8, pz, 14, 0.3, 0.7, 0.3, 0.2);
                }
                case SMASH -> {
                    sl.m_8767_(ParticleTypes.f_123755_, px, target.m_20186_() + 0.1, pz, 20, 0.9, 0.25, 0.9, 0.05);
                    for (int i = 0; i < 8; i++) {
                        double ang = i / 8.0 * Math.PI * 2.0;
                        sl.m_8767_(ParticleTypes.f_123760_, px + Mth.m_14089_((float) ang) * 1.4, target.m_20186_() + 0.1, pz + Mth.m_14031_((float) ang) * 1.4, 3, 0.05, 0.1, 0.05, 0.03);
                    }
                    m_5496_(SoundEvents.f_11913_, 1.15F, 0.52F + f_19796_.m_188501_() * 0.1F);
                    // 重斩冲击波：推开目标周围的其他实体。
                    slamShockwave(target, 3.2, 0.62);
                }
                case HORIZON -> {
                    sl.m_8767_(ParticleTypes.f_123760_, px, py, pz, 24, 0.9, 0.12, 0.9, 0.06);
                    sl.m_8767_(ParticleTypes.f_123766_, px, py, pz, 6, 0.5, 0.2, 0.5, 0.0);
                }
                case RIPPER -> sl.m_8767_(ParticleTypes.f_123808_, px, py, pz, 12, 0.25, 0.5, 0.25, 0.08);
                // 俯冲落点：地面粒子环 + 竖列残迹，冲击波比重斩更大。
                case DIVE -> {
                    sl.m_8767_(ParticleTypes.f_123755_, px, target.m_20186_() + 0.1, pz, 26, 1.1, 0.2, 1.1, 0.06);
                    for (int i = 0; i < 10; i++) {
                        double ang = i / 10.0 * Math.PI * 2.0;
                        sl.m_8767_(ParticleTypes.f_123760_, px + Mth.m_14089_((float) ang) * 1.7, target.m_20186_() + 0.1,
                                pz + Mth.m_14031_((float) ang) * 1.7, 3, 0.06, 0.12, 0.06, 0.04);
                    }
                    for (int i = 0; i < 7; i++) {
                        sl.m_8767_(ParticleTypes.f_123789_, px, target.m_20186_() + 0.25 * i, pz, 2, 0.1, 0.12, 0.1, 0.0);
                    }
                    m_5496_(SoundEvents.f_11913_, 1.3F, 0.46F + f_19796_.m_188501_() * 0.1F);
                    slamShockwave(target, 3.9, 0.86);
                }
                case RUSH_R, RUSH_L -> {
                    // 虚步：在目标一侧画一道随机半圆上的斜列尘迹。
                    double ang = attackStyle() == AttackStyle.RUSH_R ? f_19796_.m_188500_() * Math.PI - Math.PI / 2.0 : f_19796_.m_188500_() * Math.PI + Math.PI / 2.0;
                    for (int i = 0; i < 5; i++) {
                        double off = ang + (i - 2) * 0.34;
                        sl.m_8767_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET, px + Mth.m_14089_((float) off) * (0.55 + i * 0.08), py + 0.6 - i * 0.24, pz + Mth.m_14031_((float) off) * (0.55 + i * 0.08), 2, 0.06, 0.06, 0.06, 0.0);
                    }
                    sl.m_8767_(ParticleTypes.f_123810_, px, py, pz, 4, 0.3, 0.4, 0.3, 0.02);
                }
                default -> sl.m_8767_(ParticleTypes.f_175830_, px, py, pz, 10, 0.4, 0.4, 0.4, 0.1);
            }
        }

        // Motion is replaced, not added; nx, nz point from the boss to the target.
        if (!hit) return;
        switch (attackStyle()) {
            // 直刺：向前推开，略微抬起。
            case THRUST -> {
                target.m_20334_(nx * 0.52, 0.16, nz * 0.52);
                m_5496_(SoundEvents.f_12313_, 0.9F, 1.5F);
            }
            // 挑飞：高高抛起。
            case LAUNCH -> {
                target.m_20334_(nx * 0.42, 1.32, nz * 0.42);
                m_5496_(SoundEvents.f_12391_, 1.1F, 0.6F);
            }
            // 重斩：下压并向前推。
            case SMASH -> {
                target.m_20334_(nx * 0.95, -0.28, nz * 0.95);
                m_5496_(SoundEvents.f_11668_, 0.75F, 1.1F);
            }
            // 横切：随机向左或向右甩开。
            case HORIZON -> {
                // HORIZON throws perpendicular to the approach, to a side chosen at random.
                double side = f_19796_.m_188499_() ? 1.0 : -1.0;
                target.m_20334_(-nz * 1.22 * side, 0.42, nx * 1.22 * side);
                m_5496_(SoundEvents.f_12316_, 1.0F, 1.35F);
            }
            // 裂舞：向前并挑空。
            case RIPPER -> {
                target.m_20334_(nx * 0.58, 0.84, nz * 0.58);
                m_5496_(SoundEvents.f_12313_, 0.8F, 1.2F);
            }
            // 俯冲：向下压。
            case DIVE -> {
                target.m_20334_(nx * 0.35, -0.34, nz * 0.35);
                m_5496_(SoundEvents.f_11668_, 0.9F, 0.85F);
                m_5496_(SoundEvents.f_11913_, 0.4F, 1.5F);
            }
            // 虚步：向侧方推开。
            case RUSH_R, RUSH_L -> {
                double side = attackStyle() == AttackStyle.RUSH_R ? -1.0 : 1.0;
                // RUSH_R throws to one side and RUSH_L to the other, with a small forward part.
                target.m_20334_(nx * 0.34 - nz * side * 0.8, 0.26, nz * 0.34 + nx * side * 0.8);
                m_5496_(SoundEvents.f_12317_, 0.7F, 1.6F);
            }
            default -> {
                target.m_20334_(nx * 0.6, 0.3, nz * 0.6);
                m_5496_(SoundEvents.f_12316_, 0.9F, 0.8F);
            }
        }
    }

    /**
     * 冲击波：以 center 为圆心，把范围内其余实体水平推开并抛起，离圆心越近越强。
     */
    private void slamShockwave(LivingEntity center, double radius, double power) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        double cx = center.m_20185_(), cy = center.m_20186_(), cz = center.m_20189_();
        // Box of radius r horizontally, from 1 below to 2.6 above the centre's feet; excludes
        // himself, the centre, riding entities and phantom shells.
        List<LivingEntity> hit = sl.m_6443_(LivingEntity.class, new AABB(
                cx - radius, cy - 1.0, cz - radius, cx + radius, cy + 2.6, cz + radius),
                e -> e != this && e != center && e.m_6084_() && !e.m_213877_() && !e.m_20159_()
                        && !(e instanceof PhantomShell));
        for (LivingEntity e : hit) {
            double dx = e.m_20185_() - cx, dz = e.m_20189_() - cz;
            double dd = Math.sqrt(dx * dx + dz * dz);
            if (dd < 1.0E-4) {
                double ang = f_19796_.m_188500_() * 2.0 * Math.PI;
                dx = Math.cos(ang);
                dz = Math.sin(ang);
                dd = 1.0;
            }
            // Strength f = clamp(1 - d / r, 0.3, 1): with r 3.2, d 1.6 gives 0.5, and anything at
            // the edge still gets 0.3.
            double f = Mth.m_14008_(1.0 - dd / radius, 0.3, 1.0);
            // Horizontal push power × f; vertical 0.3 + 0.42 × f on top of any upward speed
            // already present.
            e.m_20334_(dx / dd * power * f,
                    Math.max(e.m_20184_().f_82480_, 0.0) + 0.3 + 0.42 * f,
                    dz / dd * power * f);
            // Fall distance is cleared so the throw's landing does not hurt.
            e.f_19789_ = 0.0F;
            e.f_19864_ = true;
        }
    }

    /** 木剑碎裂，武器换为石剑。 */
    private void shatterWoodenSword() {
        shatterSwordInto(Weapon.STONE, 0.7F);
    }

    /** 石剑碎裂，武器换为铁剑，并追加粒子。 */
    private void shatterStoneSword() {
        shatterSwordInto(Weapon.IRON, 0.55F);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_() + 1.1, z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123755_, x, y, z, 10, 0.35, 0.45, 0.35, 0.05);
            sl.m_8767_(ParticleTypes.f_175830_, x, y, z, 8, 0.3, 0.4, 0.3, 0.15);
        }
    }

    /** 碎剑：重置命中计数，武器状态切到 next 并同步攻击力，清空主手，停步后进入 HOLD_HEAD 阶段。 */
    private void shatterSwordInto(Weapon next, float breakPitch) {
        // Shatter: the next tier's damage applies at once but the hand stays empty until
        // revealWeapon runs after HOLD_HEAD (26 ticks) and SUMMON (34 ticks).
        swordHits = 0;
        f_19804_.m_135381_(DATA_WEAPON, next.ordinal());
        var atk = m_21051_(Attributes.f_22281_);
        if (atk != null) atk.m_22100_(next.damage);
        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_5496_(SoundEvents.f_12018_, 1.0F, breakPitch);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_() + 1.1, z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123759_, x, y, z, 14, 0.3, 0.35, 0.3, 0.06);
            sl.m_8767_(ParticleTypes.f_123755_, x, y, z, 8, 0.3, 0.4, 0.3, 0.04);
            sl.m_8767_(ParticleTypes.f_123760_, x, y, z, 18, 0.5, 0.8, 0.5, 0.1);
        }
        // WeaponTransitionGoal takes over from HOLD_HEAD.
        setCombatPhase(Phase.HOLD_HEAD);
    }

    /** 播放召唤音效并进入 SUMMON 阶段。 */
    private void beginSummon() {
        m_5496_(SoundEvents.f_11736_, 0.6F, 1.7F);
        setCombatPhase(Phase.SUMMON);
    }

    /** 亮出武器：空手时取木剑，铁剑额外有地面环形粒子，随后回到 IDLE 阶段。 */
    private void revealWeapon() {
        Weapon w = weapon() == Weapon.NONE ? Weapon.WOOD : weapon();
        equipWeapon(w);
        if (w == Weapon.IRON) {
            m_5496_(SoundEvents.f_11894_, 0.9F, 1.35F);
            if (m_9236_() instanceof ServerLevel ring) {
                double rx = m_20185_(), rz = m_20189_();
                for (int seg = 0; seg < 12; seg++) {
                    double a = seg / 12.0 * Math.PI * 2.0;
                    ring.m_8767_(VOID_DUST,
                            rx + Mth.m_14089_((float) a) * 1.6, m_20186_() + 0.15,
                            rz + Mth.m_14031_((float) a) * 1.6, 2, 0.08, 0.1, 0.08, 0.0);
                }
                ring.m_8767_(ParticleTypes.f_175830_, rx, m_20186_() + 1.2, rz, 20, 0.7, 0.9, 0.7, 0.15);
            }
        }
        m_5496_(SoundEvents.f_11887_, 1.0F, 1.25F);
        m_5496_(SoundEvents.f_11671_, 0.9F, 1.4F);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123809_, x, y + 0.4, z, 40, 0.55, 1.1, 0.55, 0.05);
            sl.m_8767_(ParticleTypes.f_123806_, x, y + 1.2, z, 30, 0.5, 0.9, 0.5, 0.0);
            sl.m_8767_(ParticleTypes.f_123810_, x, y + 1.6, z, 16, 0.4, 0.5, 0.4, 0.02);
            sl.m_8767_(ParticleTypes.f_123799_, x, y + 1.2, z, 24, 0.5, 1.0, 0.5, 0.02);
            sl.m_8767_(ParticleTypes.f_123771_, x, y + 1.4, z, 18, 0.5, 1.0, 0.5, 0.01);
        }
        setCombatPhase(Phase.IDLE);
    }

    /**
     * 终段过渡：重置命中计数，主手为空时补上铁剑，停步后进入 FRENZY_HIGH 阶段。
     */
    private void beginFinalTransition() {
        swordHits = 0;
        if (m_21205_().m_41619_()) equipWeapon(Weapon.IRON);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_11862_, 1.1F, 0.45F);
        if (m_9236_() instanceof ServerLevel sl) {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            sl.m_8767_(ParticleTypes.f_123760_, x, y + 1.2, z, 26, 0.5, 0.9, 0.5, 0.12);
            sl.m_8767_(ParticleTypes.f_175830_, x, y + 1.4, z, 12, 0.4, 0.7, 0.4, 0.2);
        }
        setCombatPhase(Phase.FRENZY_HIGH);
    }

    /**
     * 终段过渡的一步（每 tick 由 WeaponTransitionGoal 与保底推进调用）：各阶段跑满自身时长后接下一段，
     * FRENZY_HIGH → FRENZY_LOW → SWORD_POINT → SELF_STAB → COLLAPSE → RISE → LAUGH → UNSTAB → TRANSFORM，
     * 最后以钻石形态入场。
     */
    void finalTransitionStep(Phase phase, int tick) {
        switch (phase) {
            case FRENZY_HIGH -> {
                if (tick % FRENZY_HIGH_SWING_INTERVAL == 0) m_5496_(SoundEvents.f_12317_, 0.9F, 1.3F + f_19796_.m_188501_() * 0.3F);
            }
            case FRENZY_LOW -> {
                if (tick % FRENZY_LOW_SLAM_INTERVAL == 0) {
                    m_5496_(SoundEvents.f_11916_, 0.9F, 0.8F);
                    if (m_9236_() instanceof ServerLevel sl) sl.m_8767_(CRIMSON_DUST, m_20185_(), m_20186_() + 0.1, m_20189_(), 8, 0.6, 0.05, 0.6, 0.0);
                }
            }
            case SELF_STAB -> {
                if (tick == STAB_IMPACT_TICK) {
                    m_5496_(SoundEvents.f_12313_, 1.2F, 0.6F);
                    if (m_9236_() instanceof ServerLevel sl) sl.m_8767_(ParticleTypes.f_123798_, m_20185_(), m_20186_() + 1.1, m_20189_(), 12, 0.3, 0.3, 0.3, 0.1);
                }
            }
            case LAUGH -> {
                if (tick == 1) m_5496_(GeneratedMod.BERSERKER_LAUGH.get(), 1.0F, 1.0F);
            }
            case TRANSFORM -> {
                if (tick == TRANSFORM_STRIKE_TICK) {
                    m_5496_(SoundEvents.f_12317_, 1.2F, 0.7F);
                    if (m_9236_() instanceof ServerLevel sl) sl.m_8767_(VOID_DUST, m_20185_(), m_20186_() + 1.2, m_20189_(), 30, 0.8, 1.0, 0.8, 0.05);
                }
            }
            default -> {
            }
        }
        if (tick < phase.duration) return;
        Phase next = switch (phase) {
            case FRENZY_HIGH -> Phase.FRENZY_LOW;
            case FRENZY_LOW -> Phase.SWORD_POINT;
            case SWORD_POINT -> Phase.SELF_STAB;
            case SELF_STAB -> Phase.COLLAPSE;
            case COLLAPSE -> Phase.RISE;
            case RISE -> Phase.LAUGH;
            case LAUGH -> Phase.UNSTAB;
            case UNSTAB -> Phase.TRANSFORM;
            default -> null;
        };
        if (next != null) {
            setCombatPhase(next);
        } else {
            beginAsSecondForm();
        }
    }

    /** 可被复制：活着且在世界中、非旁观者，且不是 Boss 一方（本体、复制体、带复制印记者）。 */
    static boolean isCopyable(LivingEntity e) {
        if (e == null || !e.m_6084_() || e.m_213877_() || e.m_5833_()) return false;
        return !CopyAllyEvents.isFactionMember(e);
    }

    /** 复制咏唱（COPY_CAST，34 tick）的一步：目标失效则作罢并进入短冷却；咏唱满时复制目标并回到 IDLE。 */
    void copyCastStep(int tick) {
        copyTicks = tick;
        Entity victim = copyVictimId != null && m_9236_() instanceof ServerLevel sl ? sl.m_8791_(copyVictimId) : null;
        if (!(victim instanceof Mob mob) || !isCopyable(mob)) {
            copyVictimId = null;
            copyTicks = 0;
            copyCooldown = COPY_ABORT_COOLDOWN;
            setCombatPhase(Phase.IDLE);
            return;
        }
        m_21563_().m_24960_(mob, 30.0F, 30.0F);
        if (tick < Phase.COPY_CAST.duration) return;
        spawnCopyOfVictim();
        copyVictimId = null;
        copyTicks = 0;
        copyCooldown = COPY_COOLDOWN;
        setCombatPhase(Phase.IDLE);
    }

    /** 当前目标失效时取 48 格内最近的存活玩家。 */
    private LivingEntity resolveShowTarget() {
        LivingEntity t = m_5448_();
        if (t != null && t.m_6084_() && !t.m_213877_()) return t;
        var p = m_9236_().m_45930_(this, 48.0);
        return p != null && p.m_6084_() ? p : null;
    }

    private void spawnCopyOfVictim() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (copyVictimId == null) return;
        Entity e = sl.m_8791_(copyVictimId);
        if (!(e instanceof Mob tmpl) || !e.m_6084_()) return;
        Mob mim = createCopyOf(sl, tmpl);
        if (mim == null) return;
        mim.getPersistentData().m_128362_("BlinkCopyOwner", m_20148_());
        mim.getPersistentData().m_128362_("BlinkCopyOf", tmpl.m_20148_());
        tmpl.getPersistentData().m_128362_("BlinkCopiedOf", mim.m_20148_());
        tmpl.getPersistentData().m_128362_("BlinkCopyHouse", m_20148_());
        mim.m_6034_(m_20185_(), m_20186_(), m_20189_());
        mim.m_146922_(m_146908_());
        mim.m_146926_(0f);
        Vec3 look = Vec3.m_82498_(0f, m_146908_());
        boolean fit = false;
        // Try spots in front of the boss, closest last, until the copy fits.
        for (double depth = 2.0; depth >= 0.0 && !fit; depth -= 0.5) {
            mim.m_6034_(m_20185_() + look.f_82479_ * depth, m_20186_(), m_20189_() + look.f_82481_ * depth);
            mim.m_146922_(m_146908_());
            if (sl.m_45786_(mim)) fit = true;
        }
        if (!fit) mim.m_6034_(m_20185_(), m_20186_(), m_20189_());
        LivingEntity cmd = m_5448_();
        if (cmd != null && cmd.m_6084_() && cmd != mim && !CopyAllyEvents.immuneToHouse(cmd)) {
            CopyAllyEvents.setHouseTarget(mim, cmd);  // the copy inherits the boss's current target
        }
        sl.m_7967_(mim);
        registerCopyAlly(mim);
        m_5496_(SoundEvents.f_12418_, 1.2F, 1.1F);
        m_5496_(SoundEvents.f_11852_, 0.9F, 0.7F);
        sl.m_8767_(ParticleTypes.f_123755_, mim.m_20185_(), mim.m_20186_() + 1.0, mim.m_20189_(),
                18, 0.5, 0.8, 0.5, 0.04);
        sl.m_8767_(ParticleTypes.f_123810_, mim.m_20185_(), mim.m_20186_() + 1.2, mim.m_20189_(),
                18, 0.5, 0.9, 0.5, 0.05);
        sl.m_8767_(ParticleTypes.f_123746_, mim.m_20185_(), mim.m_20186_() + 0.6, mim.m_20189_(),
                8, 0.4, 0.6, 0.4, 0.02);
    }

    static Mob createCopyOf(ServerLevel sl, Mob src) {
        if (src == null || !src.m_6084_() || src.m_213877_()) return null;
        Mob mim;
        try {
            Entity e = src.m_6095_().m_20615_(sl); // same entity type as the original
            mim = e instanceof Mob m ? m : null;
        } catch (Throwable t) { return null; }
        if (mim == null) return null;
        CompoundTag snap = new CompoundTag();
        try { src.m_20240_(snap); } catch (Throwable t) { snap = new CompoundTag(); }
        // Drop identity, position and relationship data before loading the snapshot into the copy.
        for (String k : new String[]{"UUID", "Pos", "Motion", "Rotation", "Dimension", "Air",
                "CustomName", "CustomNameVisible", "Tags", "Passengers", "RootVehicle",
                "Leashed", "Owner", "ForcedPersistence", "HurtBy", "Target", "Brain"}) snap.m_128473_(k);
        try { mim.m_20258_(snap); } catch (Throwable t) {}
        CopyAllyEvents.scrubHouseholdMarkers(mim);
        SpecialGear.stripSpecialGear(mim);
        mim.m_21530_();
        mim.m_7292_(new MobEffectInstance(VampireInit.COPY_MARK.get(), -1, 0, false, false, false));
        ensureCopyMeleeGoal(mim);
        return mim;
    }

    static void ensureCopyMeleeGoal(Mob mim) {
        if (mim == null || mim.m_9236_().f_46443_) return;
        boolean melee = false, house = false;
        for (WrappedGoal wg : mim.f_21345_.m_148105_()) {
            Goal g = wg.m_26015_();
            if (g instanceof CopyMeleeGoal) melee = true;
            else if (g instanceof HouseTargetGoal) house = true;
        }
        if (melee && house) return;
        try { mim.f_21346_.m_262460_(g -> true); } catch (Throwable t) {} // drop all target goals
        if (!melee) mim.f_21345_.m_25352_(0, new CopyMeleeGoal(mim));
        if (!house) mim.f_21345_.m_25352_(0, new HouseTargetGoal(mim));
        if (!melee) CopyAllyEvents.setHouseTarget(mim, null);
        mim.m_21561_(true);
    }

    void notePassiveCopy(Mob mim) {
        if (m_9236_().f_46443_ || mim == null || !m_6084_() || m_213877_()) return;
        registerCopyAlly(mim);
    }

    private void registerCopyAlly(Mob mim) {
        CopyAllyEvents.register(mim.m_20148_(), m_20148_());
        copyAllyIds.add(mim.m_20148_());
        syncCopyIds();
    }

    private void syncCopyIds() {
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel sl)) return;
        StringBuilder sb = new StringBuilder();
        for (UUID id : copyAllyIds) {
            Entity e = sl.m_8791_(id);
            if (!(e instanceof Mob m) || !m.m_6084_() || m.m_213877_()) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(e.m_19879_());
        }
        f_19804_.m_135381_(DATA_COPY_IDS, sb.toString());
    }

    public Set<Integer> copyIdsClient() {
        Set<Integer> s = new HashSet<>();
        String raw = f_19804_.m_135370_(DATA_COPY_IDS);
        if (raw == null || raw.isEmpty()) return s;
        for (String p : raw.split(",")) {
            try { s.add(Integer.parseInt(p.trim())); } catch (NumberFormatException ignored) {}
        }
        return s;
    }

    // Keeps copy allies registered; drops ones that died or stayed missing for 90 scans.
    private void tickCopyAllies() {
        if (m_9236_().f_46443_ || copyAllyIds.isEmpty()) return;
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        if (!m_6084_() || m_213877_()) return;

        Iterator<UUID> it = copyAllyIds.iterator();
        while (it.hasNext()) {
            UUID cid = it.next();
            Entity e = sl.m_8791_(cid);
            if (e == null) {
                int m = copyAbsentScans.merge(cid, 1, Integer::sum);
                if (m >= 90) {
                    copyAbsentScans.remove(cid);
                    CopyAllyEvents.unregister(cid);
                    it.remove();
                }
                continue;
            }
            copyAbsentScans.remove(cid);
            if (!(e instanceof Mob cm) || !cm.m_6084_() || cm.m_213877_()) {
                CopyAllyEvents.unregister(cid);
                it.remove();
                continue;
            }
            CopyAllyEvents.register(cm.m_20148_(), m_20148_());
        }
        syncCopyIds();
    }

    private void releaseCopies() {
        if (m_9236_().f_46443_ || !(m_9236_() instanceof ServerLevel sl)) return;
        for (UUID cid : copyAllyIds) {
            Entity e = sl.m_8791_(cid);
            if (e instanceof Mob cm && cm.m_6084_() && !cm.m_213877_()) {
                cm.m_21530_();
                double x = cm.m_20185_(), y = cm.m_20186_(), z = cm.m_20189_();
                sl.m_8767_(ParticleTypes.f_123755_, x, y + 0.9, z, 14, 0.4, 0.7, 0.4, 0.03);
                sl.m_8767_(ParticleTypes.f_123810_, x, y + 1.1, z, 14, 0.4, 0.8, 0.4, 0.04);
            }
        }
    }

    boolean canUsePerform() {
        return isSecondForm() && performCooldown <= 0;
    }

    void beginPerform(LivingEntity victim) {
        if (m_9236_().f_46443_) return;
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        performVictimId = victim.m_20148_();
        performTicks = 0;
        performSlots = 0;
        performSeated = false;
        nextWaveTick = 72;
        waveShots = 0;
        performFireCursor = 0;
        pendingSlot = -1;
        laserQueue.clear();
        cageCenter = null;

        f_19804_.m_135381_(DATA_PERFORM_SLOTS, 0);
        f_19804_.m_135381_(DATA_PERFORM_SHOT, 0);
        f_19804_.m_135381_(DATA_PERFORM_MODE, 0);
        f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
        f_19804_.m_135381_(DATA_PERFORM_CENTER, Optional.empty());
        f_19804_.m_135381_(DATA_PERFORM_VICTIM_ID, victim.m_19879_());

        // Clear any leftover shells from a previous perform.
        for (PhantomShell p : performShells) if (!p.m_213877_()) p.m_146870_();
        performShells.clear();

        blinkNear(victim, 2.2, 3.4);          // conductor steps in close
        faceEntitySafe(victim);
        m_5496_(SoundEvents.f_11862_, 1.0F, 1.55F);
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 2.1, m_20189_(),
                    16, 0.5, 0.5, 0.5, 0.02);
        }
        setCombatPhase(Phase.PERFORM_WAVE);
    }

    void performWaveStep(int t) {
        LivingEntity victim = resolvePerformVictim();
        if (victim == null) { finishPerform(true); return; }

        lockInPlace();
        faceEntitySafe(victim);
        if (t == 1) m_5496_(SoundEvents.f_12216_.m_203334_(), 1.0F, 1.15F);
        if (t == 26) m_5496_(SoundEvents.f_11671_, 0.8F, 1.5F);
        if (t == 30) raiseTheCage(victim);

        if (t >= phaseDuration(Phase.PERFORM_WAVE)) {
            setCombatPhase(Phase.PERFORM_SHOW);
            m_5496_(SoundEvents.f_11894_, 0.7F, 1.5F);
            nextWaveTick = 72;
        }
    }

    void performShowStep(int t) {
        LivingEntity victim = resolvePerformVictim();
        if (victim == null) { finishPerform(true); return; }

        // ---- conductor: locked on the victim ----
        lockInPlace();
        m_21563_().m_24960_(victim, 50.0F, 30.0F);

        // ---- pull the trapped victim back into the cage ----
        if (t % 4 == 0 && cageCenter != null && !isInsideCage(victim)) {
            tpIntoCageCenter(victim);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123789_, victim.m_20185_(), victim.m_20186_() + 0.9,
                        victim.m_20189_(), 20, 0.4, 0.8, 0.4, 0.04);
            }
            m_5496_(SoundEvents.f_11852_, 0.9F, 1.35F);
        }

        // ---- slot phantoms blink in one by one ----
        int nextSlotTick = performSlots < PERFORM_SPAWN_TICKS.length ? PERFORM_SPAWN_TICKS[performSlots] : -1;
        if (nextSlotTick > 0 && t >= nextSlotTick) performBlinkAndSpawnPhantom(victim);

        // ---- once assembled: conductor blinks out to a firing distance ----
        if (!performSeated && t >= 52) {
            performSeated = true;
            // Try the far ring first, then closer rings if no spot is found.
            if (!blinkNear(victim, 15.0, 23.0)) {
                if (!blinkNear(victim, 10.0, 15.0)) {
                    blinkNear(victim, 6.0, 10.0);
                }
            }
            lockInPlace();
            faceEntitySafe(victim);
            f_19804_.m_135381_(DATA_PERFORM_MODE, 1);
            m_5496_(SoundEvents.f_11862_, 0.8F, 0.9F);
        }

        // ---- conductor baton taps ----
        if (performSeated && t % 4 == 0 ) {
            m_5496_(SoundEvents.f_12215_.m_203334_(), 0.75F, 1.7F + f_19796_.m_188501_() * 0.2F);
            if (m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123748_, m_20185_(), m_20186_() + 1.9, m_20189_(),
                        3, 0.35, 0.25, 0.35, 0.0);
            }
        }

        // ---- waves telegraph in cycle — next slot, random color each shot ----
        if (performSlots > 0 && pendingSlot < 0 && t >= nextWaveTick - 14) {
            pendingSlot = Math.floorMod(performFireCursor++, performSlots);
            pendingColor = f_19796_.m_188503_(7);
            f_19804_.m_135381_(DATA_PERFORM_CHARGE, (pendingSlot + 1) | (pendingColor << 8));
        }
        if (pendingSlot >= 0 && t >= nextWaveTick - 14 && t < nextWaveTick) {
            emitWaveChargeWarn(nextWaveTick - t);
        }
        if (pendingSlot >= 0 && t >= nextWaveTick) {
            fireWave(victim, t);
            waveShots++;
            nextWaveTick = t + Math.max(5, 30 - waveShots * 3); // each wave lands sooner than the last
            pendingSlot = -1;
            f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
        }

        stepLasers(t);

        if (t % 3 == 0 && m_9236_() instanceof ServerLevel sl && cageCenter != null) {
            double ang = sl.f_46441_.m_188500_() * Math.PI * 2;
            sl.m_8767_(ParticleTypes.f_123760_,
                    cageCenter.m_123341_() + 0.5 + Mth.m_14089_((float) ang) * 2.3,
                    cageCenter.m_123342_() + 3.2 + sl.f_46441_.m_188500_() * 0.6,
                    cageCenter.m_123343_() + 0.5 + Mth.m_14031_((float) ang) * 2.3,
                    2, 0.1, 0.15, 0.1, 0.02);
        }

        if (t >= Phase.PERFORM_SHOW.duration) finishPerform(false);
    }

    private void raiseTheCage(LivingEntity victim) {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        int cx = Mth.m_14107_(victim.m_20185_());
        int cy = Mth.m_14107_(victim.m_20186_());
        int cz = Mth.m_14107_(victim.m_20189_());
        cageCenter = new BlockPos(cx, cy, cz);
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        // 5x5 floor under the victim.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                mp.m_122178_(cx + dx, cy - 1, cz + dz);
                setCageBlock(sl, mp, victim.m_9236_().m_8055_(mp));
            }
        }
        // Wall ring on the perimeter, at foot level and two blocks up.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                boolean perim = Math.abs(dx) == 2 || Math.abs(dz) == 2;
                if (!perim) continue;
                mp.m_122178_(cx + dx, cy, cz + dz);
                setCageBlock(sl, mp, victim.m_9236_().m_8055_(mp));
                mp.m_122178_(cx + dx, cy + 2, cz + dz);
                setCageBlock(sl, mp, victim.m_9236_().m_8055_(mp));
            }
        }
        // Clear the 3x3x3 interior to air, remembering what was there.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = 0; dy <= 2; dy++) {
                    mp.m_122178_(cx + dx, cy + dy, cz + dz);
                    if (!victim.m_9236_().m_8055_(mp).m_60795_()) {
                        cageReplaced.put(mp.m_7949_(), Block.m_49956_(victim.m_9236_().m_8055_(mp)));
                        sl.m_7731_(mp, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        f_19804_.m_135381_(DATA_PERFORM_CENTER, Optional.of(cageCenter));
        m_5496_(SoundEvents.f_11668_, 1.4F, 0.6F);
        m_5496_(SoundEvents.f_12090_, 0.8F, 0.7F);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) == 2 || Math.abs(dz) == 2) {
                    sl.m_8767_(ParticleTypes.f_123755_, cx + 0.5 + dx, cy + 0.3, cz + 0.5 + dz,
                            3, 0.1, 0.2, 0.1, 0.02);
                }
            }
        }
        tpIntoCageCenter(victim);
    }

    /** Records a block's original state and replaces it with the cage block; a cage block already there is left alone. */
    private void setCageBlock(ServerLevel sl, BlockPos pos, BlockState prev) {
        if (prev.m_60713_(Blocks.f_50752_)) return;
        cageReplaced.put(pos.m_7949_(), Block.m_49956_(prev));
        sl.m_7731_(pos, Blocks.f_50752_.m_49966_(), 3);
    }

    /** Snaps the victim to the cage centre, clearing its motion and fall distance and dismounting it. */
    private void tpIntoCageCenter(LivingEntity victim) {
        if (cageCenter == null || m_9236_().f_46443_) return;
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0f;
        if (victim.m_20159_()) victim.m_8127_();
        victim.m_6021_(cageCenter.m_123341_() + 0.5, cageCenter.m_123342_() + 0.02, cageCenter.m_123343_() + 0.5);
    }

    /** True when the victim is still inside the cage box (horizontal + vertical). */
    private boolean isInsideCage(LivingEntity victim) {
        if (cageCenter == null) return false;
        double dx = victim.m_20185_() - (cageCenter.m_123341_() + 0.5);
        double dz = victim.m_20189_() - (cageCenter.m_123343_() + 0.5);
        double dy = victim.m_20186_() - cageCenter.m_123342_();
        return Math.abs(dx) <= 2.5 && Math.abs(dz) <= 2.5 && dy > -1.5 && dy < 3.5;
    }

    private void performBlinkAndSpawnPhantom(LivingEntity victim) {
        if (performSlots >= 7) {
            return;
        }
        Vec3 landing = performPhantomPos(performSlots);
        blinkToSpot(landing.f_82479_, landing.f_82480_, landing.f_82481_);
        faceEntitySafe(victim);
        int slot = performSlots;
        performSlots++;
        f_19804_.m_135381_(DATA_PERFORM_SLOTS, performSlots);
        m_5496_(SoundEvents.f_11852_, 0.8F, 1.1F + performSlots * 0.05F);
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123746_,
                    landing.f_82479_, landing.f_82480_ + 0.4, landing.f_82481_, 10, 0.3, 0.5, 0.3, 0.01);
            server.m_8767_(ParticleTypes.f_123760_,
                    landing.f_82479_, landing.f_82480_ + 1.0, landing.f_82481_, 16, 0.35, 0.9, 0.35, 0.1);
            var shell = new PhantomShell(GeneratedMod.PHANTOM_SHELL.get(), server);
            shell.setup(this, slot, landing);
            if (server.m_7967_(shell)) {
                performShells.add(shell);
            }
        }
    }

    /** 预警期的蓄力粒子。 */
    private void emitWaveChargeWarn(int ticksLeft) {
        if (!(m_9236_() instanceof ServerLevel server) || pendingColor >= 7) return;
        Vec3 p = performPhantomPos(pendingSlot);
        float[] rgb = LightWaveColors.rgb(pendingColor);
        float k = 1.0F - ticksLeft / 14.0F;
        double ang = f_19797_ * 0.9;
        double radius = 0.9 - 0.5 * k;
        server.m_8767_(new DustParticleOptions(new Vector3f(rgb[0], rgb[1], rgb[2]), 1.2F + k),
                p.f_82479_ + Mth.m_14089_((float) ang) * radius, p.f_82480_ + 0.35 + k * 1.2,
                p.f_82481_ + Mth.m_14031_((float) ang) * radius, 2, 0.05, 0.1, 0.05, 0.0);
        if (ticksLeft % 3 == 0) {
            server.m_8767_(ParticleTypes.f_175830_, p.f_82479_, p.f_82480_ + 1.3, p.f_82481_, 3, 0.3, 0.4, 0.3, 0.12);
        }
    }

    /** 投影被击中。slot==pendingSlot → 蓄力结束；否则只有微弱反馈。 */
    void onPhantomStruck(int slot) {
        if (m_9236_().f_46443_ || cageCenter == null) {
            return;
        }
        boolean charged = pendingSlot >= 0 && pendingSlot == slot;
        Vec3 p = performPhantomPos(Mth.m_14045_(slot, 0, 6));
        if (m_9236_() instanceof ServerLevel server) {
            if (charged) {
                pendingSlot = -1;
                f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
                int showTick = performTicks - Phase.PERFORM_WAVE.duration;
                // 下一次攻势至少推迟到 5 tick 之后
                nextWaveTick = Math.max(nextWaveTick, showTick + 5);
                float[] rgb = pendingColor >= 0 && pendingColor < 7
                        ? LightWaveColors.rgb(pendingColor) : new float[] {1f, 1f, 1f};
                server.m_8767_(new DustParticleOptions(
                                new Vector3f(rgb[0], rgb[1], rgb[2]), 1.6F),
                        p.f_82479_, p.f_82480_ + 1.2, p.f_82481_, 28, 0.45, 0.7, 0.45, 0.06);
                server.m_8767_(ParticleTypes.f_123796_,
                        p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 10, 0.35, 0.5, 0.35, 0.01);
                server.m_6263_(null, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                        SoundEvents.f_12374_, m_5720_(), 1.1F, 1.35F);
            } else {
                server.m_8767_(ParticleTypes.f_123796_,
                        p.f_82479_, p.f_82480_ + 1.1, p.f_82481_, 4, 0.3, 0.4, 0.3, 0.01);
                server.m_6263_(null, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_,
                        SoundEvents.f_12374_, m_5720_(), 0.45F, 1.8F);
            }
        }
    }

    private void fireWave(LivingEntity victim, int showTick) {
        waveSeq = (waveSeq + 1) & 0xFFFF;
        // 同步序号 + 投影槽位 + 颜色
        f_19804_.m_135381_(DATA_PERFORM_SHOT, (waveSeq & 0xFFFF) | (pendingSlot << 16) | (pendingColor << 19));
        // 判定线段：自投影经锁定点再延伸 6 格
        Vec3 from = performPhantomPos(pendingSlot).m_82520_(0.0, 1.35, 0.0);
        Vec3 lock = new Vec3(victim.m_20185_(), victim.m_20186_() + victim.m_20206_() * 0.55, victim.m_20189_());
        Vec3 dir = lock.m_82546_(from);
        double len = dir.m_82553_();
        Vec3 to = len < 1.0E-4 ? lock : lock.m_82549_(dir.m_82490_(6.0 / len));
        laserQueue.addLast(new LaserBeam(from, lock, to, pendingColor, showTick));
        m_5496_(SoundEvents.f_12377_.m_203334_(),
                0.9F, 1.25F + f_19796_.m_188501_() * 0.3F);
    }

    /** 逐 tick 步进激光：锁定提示 / 扫射伤害 / 老化清理。 */
    private void stepLasers(int showTick) {
        while (!laserQueue.isEmpty() && showTick - laserQueue.peekFirst().fireTick > 26) {
            laserQueue.pollFirst();
        }
        for (LaserBeam b : laserQueue) {
            int age = showTick - b.fireTick;
            if (age == 6 && m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_175830_,
                        b.lock.f_82479_, b.lock.f_82480_, b.lock.f_82481_, 10, 0.3, 0.4, 0.3, 0.15);
                m_5496_(SoundEvents.f_11736_, 0.55F, 1.75F);
            }
            if (age >= 6 && (age - 6) % 4 == 0 && age - 6 < 20) {
                laserSweepDamage(b);
            }
        }
    }

    /** 线段扫射：离激光线段足够近的生物受到激光真伤。 */
    private void laserSweepDamage(LaserBeam b) {
        AABB box = new AABB(
                b.from.f_82479_, b.from.f_82480_, b.from.f_82481_, b.to.f_82479_, b.to.f_82480_, b.to.f_82481_).m_82400_(1.65);
        float[] rgb = b.color >= 0 && b.color < 7 ? LightWaveColors.rgb(b.color) : new float[] {1f, 1f, 1f};
        boolean anyHit = false;
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, box,
                e -> e != this && e.m_6084_() && !e.m_213877_()
                        && !(e instanceof PhantomShell)
                        && !(e instanceof Player p && p.m_5833_()))) {
            Vec3 chest = e.m_20182_().m_82520_(0.0, e.m_20206_() * 0.55, 0.0);
            if (distanceToSegment(chest, b.from, b.to) <= 1.05 + e.m_20205_() * 0.5) {
                laserTrueDamage(e, b.color);
                anyHit = true;
            }
        }
        if (anyHit) {
            m_5496_(SoundEvents.f_12316_, 0.85F, 1.65F);
        }
        if (m_9236_() instanceof ServerLevel server) {
            for (int i = 0; i <= 5; i++) {
                double k = i / 5.0;
                server.m_8767_(new DustParticleOptions(
                                new Vector3f(rgb[0], rgb[1], rgb[2]), 1.4F),
                        Mth.m_14139_(k, b.from.f_82479_, b.to.f_82479_), Mth.m_14139_(k, b.from.f_82480_, b.to.f_82480_),
                        Mth.m_14139_(k, b.from.f_82481_, b.to.f_82481_), 1, 0.08, 0.08, 0.08, 0.0);
            }
        }
    }

    /** 激光真伤：最大生命 20%(至少 2)；被其他伤害减免吞掉的部分直接扣血补足。 */
    private void laserTrueDamage(LivingEntity e, int color) {
        if (e instanceof BlinkBerserker bb) {
            bb.endureKinLaser(this, color);
            return;
        }
        if (CopyAllyEvents.immuneToHouse(e)) {
            return;
        }
        if (CopyAllyEvents.isFactionMember(e)) {
            return;
        }
        float dmg = Math.max(2.0F, e.m_21233_() * 0.2F);
        if (EnergyWardEvents.absorb(e, dmg)) {
            return;
        }
        DamageSource src = m_269291_().m_269333_(this);
        float before = e.m_21223_();
        e.f_19802_ = 0;
        e.m_6469_(src, dmg);
        if (!e.m_6084_() || e.m_213877_()) {
            return;
        }
        float shortFall = dmg - (before - e.m_21223_());
        if (shortFall <= 0.01F) {
            return;
        }
        if (e.m_21223_() - shortFall <= 0.0F) {
            e.m_6074_();
        } else {
            e.m_21153_(e.m_21223_() - shortFall);
        }
    }

    /** 同族激光命中本体：扣最大生命 20%, 最多扣到 25% 血线为止。 */
    private void endureKinLaser(BlinkBerserker caster, int color) {
        if (m_9236_().f_46443_ || !m_6084_() || m_213877_() || caster == this) {
            return;
        }
        // 仪式与终局转换期间不受激光影响
        if (isCoffinRitual() || isFinalTransition()) {
            return;
        }
        if (hurtInvulnTicks > 0) {
            emitInvulnSparks();
            return;
        }
        float dmg = capIncomingDamage(Math.max(2.0F, m_21233_() * 0.2F));
        float floor = m_21233_() * 0.25F;
        if (dmg <= 0.0F || m_21223_() <= floor + 0.01F) {
            emitInvulnSparks();
            return;
        }
        float landed = Math.min(dmg, m_21223_() - floor);
        m_21153_(m_21223_() - landed);
        hurtInvulnTicks = 10;
        f_19802_ = 20;
        m_5834_();
        m_5496_(SoundEvents.f_12346_, 0.9F, 0.65F + f_19796_.m_188501_() * 0.2F);
        if (m_9236_() instanceof ServerLevel server) {
            float[] rgb = color >= 0 && color < 7 ? LightWaveColors.rgb(color) : new float[] {1f, 1f, 1f};
            server.m_8767_(new DustParticleOptions(new Vector3f(rgb[0], rgb[1], rgb[2]), 1.5F),
                    m_20185_(), m_20186_() + 1.2, m_20189_(), 16, 0.4, 0.8, 0.4, 0.05);
            server.m_8767_(ParticleTypes.f_175830_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 0.4, 0.7, 0.4, 0.18);
            server.m_8767_(ParticleTypes.f_123810_,
                    m_20185_(), m_20186_() + 1.1, m_20189_(), 8, 0.45, 0.85, 0.45, 0.02);
        }
    }

    /** 点到线段距离(激光命中判定)。 */
    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        double lenSq = ab.m_82556_();
        if (lenSq < 1.0E-8) {
            return p.m_82554_(a);
        }
        double t = p.m_82546_(a).m_82526_(ab) / lenSq;
        if (t <= 0.0) {
            return p.m_82554_(a);
        }
        if (t >= 1.0) {
            return p.m_82554_(b);
        }
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }

    /** 结束大招 · 还原舞台、清理投影与激光。 */
    void finishPerform(boolean aborted) {
        if (m_9236_().f_46443_) return;
        boolean wasPerform = isPerformShow();

        // 还原舞台方块
        if (!cageReplaced.isEmpty() && m_9236_() instanceof ServerLevel server) {
            for (var en : cageReplaced.entrySet()) {
                BlockPos pos = en.getKey();
                server.m_7731_(pos, Block.m_49803_(en.getValue()), 3);
            }
        }
        cageReplaced.clear();
        cageCenter = null;
        performVictimId = null;
        performSlots = 0;
        performSeated = false;
        nextWaveTick = -1;
        waveShots = 0;
        performFireCursor = 0;
        pendingSlot = -1;

        // 清理激光
        laserQueue.clear();

        // 清理幻影壳体
        for (var shell : performShells) {
            if (!shell.m_213877_()) {
                shell.m_146870_();
            }
        }
        performShells.clear();

        f_19804_.m_135381_(DATA_PERFORM_CENTER, Optional.empty());
        f_19804_.m_135381_(DATA_PERFORM_SLOTS, 0);
        f_19804_.m_135381_(DATA_PERFORM_MODE, 0);
        f_19804_.m_135381_(DATA_PERFORM_CHARGE, 0);
        f_19804_.m_135381_(DATA_PERFORM_VICTIM_ID, 0);
        if (wasPerform) {
            setCombatPhase(Phase.IDLE);
            m_5496_(aborted ? SoundEvents.f_12507_
                    : SoundEvents.f_11736_, 0.9F, aborted ? 0.8F : 1.3F);
            if (m_9236_() instanceof ServerLevel server && !aborted) {
                server.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.4, m_20189_(),
                        30, 1.2, 0.8, 1.2, 0.08);
            }
        }
        performCooldown = aborted ? 200 : 600;
        performTicks = 0;
    }

    private LivingEntity resolvePerformVictim() {
        if (performVictimId == null || !(m_9236_() instanceof ServerLevel srv)) {
            return null;
        }
        Entity en = srv.m_8791_(performVictimId);
        return en instanceof LivingEntity le && le.m_6084_() && !le.m_213877_() ? le : null;
    }

    /** 进入飞踢：先后翻。 */
    void beginDashKick(LivingEntity target) {
        beginBackflip(target);
        setCombatPhase(Phase.FLIP);
    }

    /** 后翻起跳：在地面时朝远离目标的方向小跳。 */
    private void beginBackflip(LivingEntity target) {
        m_21573_().m_26573_();
        faceEntityInstant(target);
        m_5496_(SoundEvents.f_11862_, 0.9F, 0.65F);
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (m_20096_()) {
            if (len > 1.0e-4) {
                m_20334_(dx / len * 0.34, 0.36, dz / len * 0.34);
            } else {
                m_20334_(m_20184_().f_82479_, 0.36, m_20184_().f_82481_);
            }
        }
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 20, 0.5, 0.9, 0.5, 0.1);
            server.m_8767_(ParticleTypes.f_123799_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 10, 0.5, 0.9, 0.5, 0.01);
        }
    }

    /** 后翻过程：持续远离目标，水平速度逐 tick 衰减。 */
    void dashFlipStep(LivingEntity target, int flipTick) {
        faceEntityInstant(target);
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 1.0e-4) {
            double speed = 0.62 * Math.pow(0.9, flipTick);
            m_20334_(dx / len * speed, m_20184_().f_82480_, dz / len * speed);
        }
        f_19789_ = 0.0f;
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(), 5, 0.35, 0.8, 0.35, 0.08);
            if (f_19796_.m_188499_()) {
                server.m_8767_(ParticleTypes.f_123771_,
                        m_20185_(), m_20186_() + 1.2, m_20189_(), 2, 0.3, 0.6, 0.3, 0.01);
            }
        }
    }

    /** 后翻收尾：闪现到目标附近后进入冲刺形态。 */
    void finishFlipAndCharge(LivingEntity target) {
        if (!blinkNear(target, 22.0, 32.0) && !blinkNear(target, 12.0, 18.0)) {
            blinkRandom(24.0);
        }
        enterDashForm(target);
        setCombatPhase(Phase.KICK);
    }

    /** 进入冲刺形态：无重力、无碰撞、速度清零。 */
    private void enterDashForm(LivingEntity target) {
        clearAirInterference();
        m_20242_(true);
        f_19794_ = true;
        f_19789_ = 0.0F;
        m_20256_(Vec3.f_82478_);
        faceEntityInstant(target);
        m_5496_(SoundEvents.f_11893_, 1.2F, 1.25F);
        m_5496_(SoundEvents.f_11908_, 1.0F, 1.9F);
        m_5496_(SoundEvents.f_11852_, 0.9F, 1.6F);
        if (m_9236_() instanceof ServerLevel server) {
            double x = m_20185_(), y = m_20186_(), z = m_20189_();
            server.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 40, 0.6, 1.1, 0.6, 0.15);
            server.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z, 20, 0.5, 1.0, 0.5, 0.01);
            server.m_8767_(ParticleTypes.f_123771_,
                    x, y + 1.1, z, 12, 0.5, 1.0, 0.5, 0.01);
            server.m_8767_(ParticleTypes.f_123789_, x, y + 1.2, z, 10, 0.4, 0.8, 0.4, 0.05);
        }
    }

    /** 冲刺形态：直线冲向目标胸口，撞开障碍，进入触及距离即结算飞踢。 */
    void dashKickStep(LivingEntity target, int kickTick) {
        clearAirInterference();
        Vec3 toTarget = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0)
                .m_82492_(m_20185_(), m_20186_(), m_20189_());
        double len = toTarget.m_82553_();
        if (len > 1.0e-4) {
            Vec3 dir = toTarget.m_82490_(1.0 / len);
            m_20334_(dir.f_82479_ * 1.35, dir.f_82480_ * 1.35, dir.f_82481_ * 1.35);
            if (m_9236_() instanceof ServerLevel server) {
                smashThroughObstacles(server, dir);
            }
        }
        faceEntityInstant(target);
        f_19789_ = 0.0f;
        if (kickTick % 6 == 0) {
            m_5496_(SoundEvents.f_11893_, 0.8F, 1.5F + f_19796_.m_188501_() * 0.2F);
        }
        if (m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 0.6, m_20189_(), 5, 0.2, 0.25, 0.2, 0.06);
            if (f_19796_.m_188499_()) {
                server.m_8767_(ParticleTypes.f_123799_,
                        m_20185_(), m_20186_() + 0.6, m_20189_(), 2, 0.15, 0.2, 0.15, 0.01);
            }
        }
        double reach = 1.7 + target.m_20205_() * 0.5;
        if (m_20280_(target) <= reach * reach) {
            dashKickImpact(target);
        }
    }

    // Breaks breakable, fluid-free blocks in the corridor ahead of the charge, up to 26 per call.
    private void smashThroughObstacles(ServerLevel serverLevel, Vec3 dir) {
        AABB corridor = this.m_20191_().m_82369_(dir.m_82490_(1.7000000000000002)).m_82400_(0.1);
        BlockPos min = BlockPos.m_274561_(corridor.f_82288_, corridor.f_82289_, corridor.f_82290_);
        BlockPos max = BlockPos.m_274561_(corridor.f_82291_, corridor.f_82292_, corridor.f_82293_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int broken = 0;
        SoundEvent rubbleSound = null;
        scan:
        for (int x = min.m_123341_(); x <= max.m_123341_(); ++x) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); ++y) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); ++z) {
                    cursor.m_122178_(x, y, z);
                    BlockState state = serverLevel.m_8055_(cursor);
                    if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                        float hardness = state.m_60800_(serverLevel, cursor);
                        if (hardness < 0.0F) continue;
                        if (!serverLevel.m_46953_(cursor, false, this)) continue;
                        ++broken;
                        if (rubbleSound == null) rubbleSound = state.m_60827_().m_56775_();
                        if (broken <= 10) {
                            serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                                    (double) x + 0.5, (double) y + 0.5, (double) z + 0.5, 4, 0.32, 0.32, 0.32, 0.05);
                        }
                        if (broken >= 26) {
                            break scan;
                        }
                    }
                }
            }
        }
        if (rubbleSound != null) {
            serverLevel.m_6263_(null, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                    rubbleSound, SoundSource.HOSTILE, 1.1F, 0.5F + this.f_19796_.m_188501_() * 0.15F);
        }
    }

    private void dashKickImpact(LivingEntity target) {
        Vec3 epicenter = target.m_20182_();
        List<LivingEntity> victims = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82383_(epicenter.m_82546_(this.m_20182_())).m_82400_(3.5),
                v -> v != this && v.m_6084_() && !v.m_5833_() && !(v instanceof PhantomShell));
        for (LivingEntity v : victims) {
            float damage = Math.max(4.0F, v.m_21223_() * 0.2F);
            v.f_19802_ = 0;
            if (EnergyWardEvents.absorb(v, damage)) continue;
            v.m_6469_(this.m_269291_().m_269333_(this), damage);
            Vec3 away = v.m_20182_().m_82546_(epicenter);
            double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
            if (len < 0.0001) {
                double a = this.f_19796_.m_188500_() * (Math.PI * 2);
                away = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                len = 1.0;
            }
            v.m_20256_(v.m_20184_().m_82520_(away.f_82479_ / len * 0.85, 0.42, away.f_82481_ / len * 0.85));
        }
        this.m_21011_(InteractionHand.MAIN_HAND, true);
        this.m_5496_(SoundEvents.f_11913_, 1.1F, 1.15F);
        this.m_5496_(SoundEvents.f_12057_, 1.2F, 0.55F);
        this.m_5496_(SoundEvents.f_11860_, 0.35F, 1.6F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            double tx = epicenter.f_82479_;
            double ty = epicenter.f_82480_ + target.m_20206_() * 0.5;
            double tz = epicenter.f_82481_;
            serverLevel.m_8767_(ParticleTypes.f_123813_, tx, ty, tz, 3, 0.6, 0.4, 0.6, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123755_, tx, ty, tz, 26, 1.4, 0.8, 1.4, 0.06);
            serverLevel.m_8767_(ParticleTypes.f_123760_, tx, ty, tz, 70, 1.6, 1.2, 1.6, 0.2);
            serverLevel.m_8767_(ParticleTypes.f_123799_, tx, ty, tz, 30, 1.2, 1.0, 1.2, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123771_, tx, ty, tz, 18, 1.2, 1.0, 1.2, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123797_, tx, ty, tz, 30, 1.0, 0.8, 1.0, 0.3);
            for (int i = 0; i < 10; ++i) {
                double ring = (double) i / 10.0 * (Math.PI * 2);
                serverLevel.m_8767_(ParticleTypes.f_123789_,
                        tx + Mth.m_14089_((float) ring) * 3.2, ty - 0.4, tz + Mth.m_14031_((float) ring) * 3.2,
                        2, 0.1, 0.2, 0.1, 0.05);
            }
        }
        this.exitDashForm();
        this.setCombatPhase(Phase.IDLE);
    }

    void exitDashForm() {
        if (this.m_20068_() || this.f_19794_) {
            this.m_20242_(false);
            this.f_19794_ = false;
            this.m_20256_(Vec3.f_82478_);
            this.f_19789_ = 0.0F;
            this.clearAirInterference();
            this.m_5496_(SoundEvents.f_12317_, 1.1F, 0.65F);
        }
    }

    boolean canUseFarewell() {
        return this.weapon() != Weapon.NONE && this.farewellCooldown <= 0;
    }

    public BlockState farewellBallState() {
        return switch (this.weapon()) {
            case STONE -> Blocks.f_50069_.m_49966_();
            case IRON -> Blocks.f_50075_.m_49966_();
            case DIAMOND -> Blocks.f_50090_.m_49966_();
            case NETHERITE -> Blocks.f_50721_.m_49966_();
            default -> Blocks.f_50705_.m_49966_();
        };
    }

    void beginFarewell(LivingEntity target) {
        this.farewellCooldown = 360;
        this.m_21573_().m_26573_();
        if (!this.blinkNear(target, 2.8, 4.2) && !this.blinkNear(target, 1.5, 2.8)) {
        }
        this.faceEntitySafe(target);
        this.lockInPlace();
        this.farewellBluff = this.berserkerRandom().m_188501_() < 0.3F;
        double angle = Mth.m_14136_(this.m_20189_() - target.m_20189_(), this.m_20185_() - target.m_20185_())
                + (this.berserkerRandom().m_188500_() - 0.5) * 2.4;
        this.farewellFlyX = Mth.m_14089_((float) angle);
        this.farewellFlyZ = Mth.m_14031_((float) angle);
        this.m_5496_(SoundEvents.f_12216_.m_203334_(), 0.9F, 1.25F);
        this.setCombatPhase(Phase.FAREWELL_WAVE);
    }

    void farewellWaveStep(LivingEntity target, int tick) {
        this.lockInPlace();
        this.faceEntitySafe(target);
        if (tick >= this.phaseDuration(Phase.FAREWELL_WAVE)) {
            if (this.farewellBluff) {
                this.startFarewellScare(target);
            } else {
                this.startFarewellFlight(target);
            }
        }
    }

    private void startFarewellScare(LivingEntity target) {
        this.blinkNear(target, 1.6, 2.3);
        this.faceEntitySafe(target);
        this.lockInPlace();
        this.m_5496_(SoundEvents.f_11880_, 1.3F, 0.85F);
        this.m_5496_(SoundEvents.f_11894_, 0.85F, 1.75F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            List<LivingEntity> crowd = serverLevel.m_6443_(
                    LivingEntity.class,
                    this.m_20191_().m_82400_(4.5),
                    v -> v != this && v.m_6084_() && !v.m_5833_() && !(v instanceof PhantomShell));
            for (LivingEntity v : crowd) {
                v.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 180, 0, false, true));
                v.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 70, 0, false, true));
                v.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1, false, true));
            }
            serverLevel.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.4, this.m_20189_(),
                    45, 0.9, 1.1, 0.9, 0.08);
            serverLevel.m_8767_(ParticleTypes.f_123746_, this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(),
                    25, 0.7, 1.0, 0.7, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123792_, target.m_20185_(), target.m_20186_() + 2.2,
                    target.m_20189_(), 12, 0.4, 0.3, 0.4, 0.0);
        }
        this.setCombatPhase(Phase.FAREWELL_SCARE);
    }

    void farewellScareStep(LivingEntity target, int tick) {
        this.lockInPlace();
        this.faceEntitySafe(target);
        if (tick % 6 == 0 && this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123762_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.4,
                    this.m_20186_() + 0.8 + this.f_19796_.m_188500_() * 1.4,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.4,
                    3, 0.2, 0.4, 0.2, 0.01);
        }
        if (tick >= this.phaseDuration(Phase.FAREWELL_SCARE)) {
            this.setCombatPhase(Phase.IDLE);
        }
    }

    private void startFarewellFlight(LivingEntity target) {
        this.m_21573_().m_26573_();
        this.clearAirInterference();
        this.m_20242_(true);
        this.f_19794_ = true;
        this.f_19789_ = 0.0F;
        this.m_20334_(this.farewellFlyX * FAREWELL_FLY_SPEED, 0.42, this.farewellFlyZ * FAREWELL_FLY_SPEED);
        this.applyFarewellFlyYaw();
        this.m_5496_(SoundEvents.f_11893_, 1.15F, 1.45F);
        this.m_5496_(SoundEvents.f_11916_, 0.8F, 1.9F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    35, 0.5, 1.0, 0.5, 0.14);
            serverLevel.m_8767_(ParticleTypes.f_123799_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                    16, 0.4, 0.9, 0.4, 0.01);
        }
        this.setCombatPhase(Phase.FAREWELL_FLY);
    }

    private void applyFarewellFlyYaw() {
        float yaw = (float) Math.toDegrees(Mth.m_14136_(-this.farewellFlyX, this.farewellFlyZ));
        this.m_146922_(yaw);
        this.m_146926_(0.0F);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    void farewellFlyStep(LivingEntity target, int tick) {
        this.clearAirInterference();
        this.f_19789_ = 0.0F;
        double vy = tick < 6 ? 0.34 : 0.1 * Mth.m_14031_((float) (tick * 0.55));
        this.m_20334_(this.farewellFlyX * FAREWELL_FLY_SPEED, vy, this.farewellFlyZ * FAREWELL_FLY_SPEED);
        this.applyFarewellFlyYaw();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(),
                    6, 0.25, 0.4, 0.25, 0.08);
            if (tick % 4 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123771_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(),
                        2, 0.3, 0.5, 0.3, 0.01);
            }
        }
        if (tick % 7 == 0) {
            this.m_5496_(SoundEvents.f_11893_, 0.6F, 1.55F + this.berserkerRandom().m_188501_() * 0.25F);
        }
        if (tick >= 20 && this.m_20270_(target) >= 34.0 && this.beginFarewellWarp(target)) {
            return;
        }
        if (tick >= this.phaseDuration(Phase.FAREWELL_FLY)) {
            this.exitDashForm();
            this.setCombatPhase(Phase.IDLE);
        }
    }

    private boolean beginFarewellWarp(LivingEntity target) {
        double sx = this.m_20185_() - target.m_20185_();
        double sz = this.m_20189_() - target.m_20189_();
        double len = Math.sqrt(sx * sx + sz * sz);
        double opposite = len < 0.0001
                ? this.berserkerRandom().m_188500_() * (Math.PI * 2)
                : Mth.m_14136_(-sz, -sx);
        double angle = opposite + (this.berserkerRandom().m_188500_() - 0.5) * 0.9;
        for (double dist = 40.0; dist >= 20.0; dist -= 5.0) {
            double x = target.m_20185_() + Mth.m_14089_((float) angle) * dist;
            double z = target.m_20189_() + Mth.m_14031_((float) angle) * dist;
            for (int dy = 3; dy >= 0; --dy) {
                double y = Mth.m_14008_(target.m_20186_() + (double) dy + 0.5,
                        (double) this.m_9236_().m_141937_() + 1.0,
                        (double) this.m_9236_().m_151558_() - 3.0);
                if (this.tryBlinkToAir(x, y, z)) {
                    this.startFarewellCharge(target);
                    return true;
                }
            }
        }
        return false;
    }

    private void startFarewellCharge(LivingEntity target) {
        this.m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        this.f_19794_ = true;
        this.m_20242_(true);
        this.faceEntityInstant(target);
        this.m_5496_(SoundEvents.f_11913_, 0.9F, 1.5F);
        this.m_5496_(SoundEvents.f_12057_, 1.2F, 0.7F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.1, this.m_20189_(),
                    18, 0.5, 0.9, 0.5, 0.05);
        }
        this.setCombatPhase(Phase.FAREWELL_CHARGE);
    }

    void farewellChargeStep(LivingEntity target, int tick) {
        this.clearAirInterference();
        this.f_19789_ = 0.0F;
        this.f_19794_ = true;
        Vec3 toTarget = target.m_20182_().m_82520_(0.0, (double) target.m_20206_() * 0.55, 0.0)
                .m_82492_(this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_());
        double len = toTarget.m_82553_();
        if (len > 0.0001) {
            Vec3 dir = toTarget.m_82490_(1.0 / len);
            this.m_20334_(dir.f_82479_ * 1.9, dir.f_82480_ * 1.9, dir.f_82481_ * 1.9);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                this.smashThroughObstacles(serverLevel, dir);
                BlockState ball = this.farewellBallState();
                serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ball),
                        this.m_20185_(), this.m_20186_() + 0.9, this.m_20189_(),
                        4, 0.35, 0.5, 0.35, 0.03);
                serverLevel.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 0.9,
                        this.m_20189_(), 4, 0.2, 0.3, 0.2, 0.06);
            }
        }
        this.faceEntityInstant(target);
        if (tick % 5 == 0) {
            this.m_5496_(this.farewellBallState().m_60827_().m_56778_(),
                    1.1F, 0.5F + this.berserkerRandom().m_188501_() * 0.15F);
        }
        double reach = 2.4 + target.m_20205_() * 0.5;
        if (this.m_20280_(target) <= reach * reach) {
            this.farewellBallImpact(target);
            return;
        }
        if (tick >= this.phaseDuration(Phase.FAREWELL_CHARGE)) {
            this.farewellBallBurst();
            this.exitDashForm();
            this.setCombatPhase(Phase.IDLE);
        }
    }

    private void farewellBallImpact(LivingEntity target) {
        Vec3 epicenter = target.m_20182_();
        this.farewellBallBurst();
        List<LivingEntity> victims = this.m_9236_().m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82383_(epicenter.m_82546_(this.m_20182_())).m_82400_(3.2),
                v -> v != this && v.m_6084_() && !v.m_5833_() && !(v instanceof PhantomShell));
        for (LivingEntity v : victims) {
            float damage = Math.max(6.0F, v.m_21223_() * 0.15F);
            v.f_19802_ = 0;
            if (EnergyWardEvents.absorb(v, damage)) continue;
            v.m_6469_(this.m_269291_().m_269333_(this), damage);
            Vec3 away = v.m_20182_().m_82546_(epicenter);
            double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
            if (len < 0.0001) {
                double a = this.f_19796_.m_188500_() * (Math.PI * 2);
                away = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                len = 1.0;
            }
            v.m_20256_(v.m_20184_().m_82520_(away.f_82479_ / len * 1.0, 0.5, away.f_82481_ / len * 1.0));
        }
        this.m_21011_(InteractionHand.MAIN_HAND, true);
        this.exitDashForm();
        this.setCombatPhase(Phase.IDLE);
    }

    private void farewellBallBurst() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        BlockState ball = this.farewellBallState();
        double x = this.m_20185_();
        double y = this.m_20186_() + 1.0;
        double z = this.m_20189_();
        serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ball), x, y, z, 60, 1.2, 1.2, 1.2, 0.14);
        serverLevel.m_8767_(ParticleTypes.f_123755_, x, y, z, 25, 1.2, 0.9, 1.2, 0.05);
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.0F, 1.05F);
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_11930_, SoundSource.HOSTILE, 1.4F, 0.88F + this.f_19796_.m_188501_() * 0.2F);
        serverLevel.m_6263_(null, x, y, z, SoundEvents.f_11934_, SoundSource.HOSTILE, 1.1F, 0.95F + this.f_19796_.m_188501_() * 0.3F);
    }

    boolean canUseSkySkill() {
        Weapon weapon = this.weapon();
        return weapon.ordinal() >= Weapon.IRON.ordinal() && this.spaceCooldown <= 0 && !this.isVoidEcho();
    }

    void beginSkyFlip(LivingEntity target) {
        this.spaceCooldown = 340;
        this.beginBackflip(target);
        this.setCombatPhase(Phase.SKY_FLIP);
    }

    boolean blinkUpToSky() {
        Level level = this.m_9236_();
        int top = level.m_151558_() - 4;
        int min = level.m_141937_() + 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int h : SKY_HEIGHTS) {
            cursor.m_122178_(this.m_20183_().m_123341_(),
                    Mth.m_14045_(this.m_20183_().m_123342_() + h, min, top),
                    this.m_20183_().m_123343_());
            for (int step = 0; step < 12 && cursor.m_123342_() < top; ++step) {
                if (level.m_46859_(cursor) && level.m_46859_(cursor.m_7494_())) {
                    if (this.tryBlinkToAir(cursor.m_123341_() + 0.5, (double) cursor.m_123342_() + 0.02,
                            cursor.m_123343_() + 0.5)) {
                        return true;
                    }
                }
                cursor.m_122178_(cursor.m_123341_(), cursor.m_123342_() + 1, cursor.m_123343_());
            }
        }
        return false;
    }

    void enterSkyHold(LivingEntity target) {
        this.clearAirInterference();
        this.m_20242_(true);
        this.m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        this.faceEntityInstant(target);
        this.m_5496_(SoundEvents.f_11893_, 1.25F, 1.05F);
        this.m_5496_(SoundEvents.f_11852_, 1.0F, 1.7F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            double x = this.m_20185_();
            double y = this.m_20186_();
            double z = this.m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 45, 0.6, 1.3, 0.6, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z, 20, 0.5, 1.1, 0.5, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.2, z, 14, 0.4, 0.9, 0.4, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.4, z, 12, 0.5, 0.8, 0.5, 0.2);
        }
        this.setCombatPhase(Phase.SKY_HOLD);
    }

    // ---------------------------------------------------------------- sky skills

    void skyHoldStep(LivingEntity target, int holdTick)
    {
        clearAirInterference();
        m_20256_(Vec3.f_82478_);
        faceEntitySafe(target);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.3, z, 2, 0.5, 0.7, 0.5, 0.03);
            if (holdTick % 2 == 0)
            {
                double ang = holdTick * 0.62;
                serverLevel.m_8767_(VOID_DUST, x + Mth.m_14089_((float) ang) * 1.1, y + 0.3 + holdTick * 0.05,
                        z + Mth.m_14031_((float) ang) * 1.1, 2, 0.08, 0.1, 0.08, 0.0);
            }
            if (holdTick == Phase.SKY_HOLD.duration - 2)
            {
                m_5496_(SoundEvents.f_11859_, 0.7F, 1.6F);
            }
        }
    }

    void skySlashStep(LivingEntity target, int slashTick)
    {
        clearAirInterference();
        m_20256_(Vec3.f_82478_);
        faceEntitySafe(target);
        if (slashTick % 3 == 0)
        {
            m_21011_(InteractionHand.MAIN_HAND, true);
            m_5496_(SoundEvents.f_12317_, 0.8F, 1.25F + f_19796_.m_188501_() * 0.5F);
        }
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            Vec3 look = m_20154_();
            double hx = m_20185_() + look.f_82479_ * 1.1;
            double hy = m_20186_() + 1.45;
            double hz = m_20189_() + look.f_82481_ * 1.1;
            serverLevel.m_8767_(slashTick % 3 == 1 ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_, hx, hy, hz, 4,
                    0.4, 0.5, 0.4, 0.25);
            serverLevel.m_8767_(ParticleTypes.f_123760_, hx, hy, hz, 3, 0.45, 0.5, 0.45, 0.1);
            if (slashTick % 6 == 0)
            {
                serverLevel.m_8767_(ParticleTypes.f_123789_, hx, hy, hz, 6, 0.5, 0.6, 0.5, 0.06);
            }
        }
        if (slashTick == 40)
        {
            shatterSpace(target);
        }
    }

    /** Finishing burst of the sky slash; arms the void echo. */
    private void shatterSpace(LivingEntity target)
    {
        m_5496_(SoundEvents.f_11860_, 0.5F, 1.4F);
        m_5496_(SoundEvents.f_11668_, 0.9F, 0.75F);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.65F);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123813_, x, y + 1.0, z, 2, 0.5, 0.5, 0.5, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.0, z, 40, 1.2, 1.4, 1.2, 0.3);
            serverLevel.m_8767_(ParticleTypes.f_123810_, x, y + 1.0, z, 24, 1.0, 1.2, 1.0, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 0.6, z, 60, 1.5, 1.6, 1.5, 0.2);
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 30, 1.3, 1.2, 1.3, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 30, 1.5, 1.3, 1.5, 0.02);
        }
        voidEchoArmed = true;
    }

    private void startVoidEcho()
    {
        voidEchoTicks = 100;
        f_19804_.m_135381_(DATA_VOID_ECHO, true);
        f_19804_.m_135381_(DATA_ATTACK_STYLE, AttackStyle.RUSH_L.ordinal());
        lastRushBlinkAngle = f_19796_.m_188500_() * 6.283185307179586;
        applyVoidEchoSpeed();
        m_5496_(SoundEvents.f_11736_, 1.0F, 0.7F);
        m_5496_(SoundEvents.f_11894_, 0.8F, 1.45F);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 50, 2.2, 1.5, 2.2, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 50, 2.8, 1.8, 2.8, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z, 70, 2.6, 1.8, 2.6, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.2, z, 24, 1.8, 1.4, 1.8, 0.25);
            for (int i = 0; i < 14; i++)
            {
                double ang = i / 14.0 * 6.283185307179586;
                serverLevel.m_8767_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET, x + Mth.m_14089_((float) ang) * 3.0,
                        y + 0.1, z + Mth.m_14031_((float) ang) * 3.0, 3, 0.1, 0.1, 0.1, 0.0);
            }
        }
    }

    private void tickVoidEcho()
    {
        emitVoidEchoAura();
        if (--voidEchoTicks > 0)
        {
            return;
        }
        voidEchoTicks = 0;
        f_19804_.m_135381_(DATA_VOID_ECHO, false);
        removeVoidEchoSpeed();
        m_5496_(SoundEvents.f_11738_, 0.6F, 1.0F);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z, 30, 1.8, 1.4, 1.8, 0.1);
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 12, 1.4, 1.0, 1.4, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 12, 1.6, 1.2, 1.6, 0.02);
        }
    }

    private void emitVoidEchoAura()
    {
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            double t = f_19797_;
            // Three counter-rotating spirals rising and falling around the body.
            for (int i = 0; i < 3; i++)
            {
                double ang = t * (0.62 + i * 0.17) + i * 2.0943951023931953;
                double radius = 0.45 + i * 0.4;
                double rise = (t * 1.7 + i * 11.0) % 34.0 * 0.085;
                serverLevel.m_8767_(i == 1 ? VOID_DUST : VOID_DUST_VIOLET, x + Math.cos(ang) * radius, y + 0.1 + rise,
                        z + Math.sin(ang) * radius, 3, 0.05, 0.08, 0.05, 0.0);
                serverLevel.m_8767_(i == 1 ? VOID_DUST_VIOLET : VOID_DUST,
                        x + Math.cos(ang + 3.141592653589793) * radius, y + 1.9 - rise,
                        z + Math.sin(ang + 3.141592653589793) * radius, 3, 0.05, 0.08, 0.05, 0.0);
            }
            // Outer ring.
            for (int i = 0; i < 12; i++)
            {
                double ang = -t * 0.22 + i * 0.5235987755982988;
                serverLevel.m_8767_(i % 2 == 0 ? VOID_DUST : VOID_DUST_VIOLET, x + Math.cos(ang) * 3.2,
                        y + 0.2 + i % 4 * 0.7, z + Math.sin(ang) * 3.2, 1, 0.08, 0.2, 0.08, 0.0);
            }
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.5, z, 2, 0.9, 0.8, 0.9, 0.03);
            if (f_19797_ % 3 == 0)
            {
                serverLevel.m_8767_(ParticleTypes.f_123760_, x + (f_19796_.m_188500_() - 0.5) * 2.4,
                        y + 0.3 + f_19796_.m_188500_() * 2.0, z + (f_19796_.m_188500_() - 0.5) * 2.4, 2, 0.1, 0.3, 0.1,
                        0.05);
            }
            if (f_19797_ % 10 == 0)
            {
                serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 0.15, z, 14, 1.6, 0.3, 1.6, 0.25);
            }
        }
    }

    private void applyVoidEchoSpeed()
    {
        if (m_9236_().f_46443_)
        {
            return;
        }
        AttributeInstance instance = m_21051_(Attributes.f_22279_);
        if (instance != null && instance.m_22111_(VOID_ECHO_SPEED_UUID) == null)
        {
            instance.m_22118_(VOID_ECHO_SPEED_MODIFIER);
        }
    }

    private void removeVoidEchoSpeed()
    {
        AttributeInstance instance = m_21051_(Attributes.f_22279_);
        if (instance != null)
        {
            instance.m_22120_(VOID_ECHO_SPEED_UUID);
        }
    }

    void skyFallStep(LivingEntity target, int fallTick)
    {
        clearAirInterference();
        faceEntitySafe(target);
        m_20334_(0.0, fallTick > Phase.SKY_FALL.duration ? -0.75 : -0.45, 0.0);
        f_19789_ = 0.0F;
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 0.8, m_20189_(), 3, 0.3, 0.5, 0.3,
                    0.05);
        }
        boolean landed = m_20096_() && fallTick > 2;
        if (landed || fallTick >= 48)
        {
            finishSkyFall();
        }
    }

    void finishSkyFall()
    {
        exitSkyForm();
        setCombatPhase(Phase.IDLE);
        if (m_9236_() instanceof ServerLevel serverLevel)
        {
            serverLevel.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 0.1, m_20189_(), 14, 0.7, 0.2, 0.7,
                    0.05);
        }
    }

    void exitSkyForm()
    {
        if (m_20068_())
        {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            f_19789_ = 0.0F;
            clearAirInterference();
            m_5496_(SoundEvents.f_12317_, 1.0F, 0.7F);
        }
    }

    // ---------------------------------------------------------------- failsafes

    /** Grounds him when left floating outside an air skill and aborts air shows that run too long. */
    private void tickAirWatchdog()
    {
        if (!m_6084_())
        {
            airShowTicks = 0;
            danglingAirTicks = 0;
            if (m_20068_() || f_19794_)
            {
                forceGround();
            }
            return;
        }
        if (!isDashing() && !isSkySkill())
        {
            airShowTicks = 0;
            if (!m_20068_() && !f_19794_)
            {
                danglingAirTicks = 0;
            }
            else if (++danglingAirTicks >= 6)
            {
                danglingAirTicks = 0;
                forceGround();
            }
            return;
        }
        danglingAirTicks = 0;
        airShowTicks++;
        int budget = isSkySkill() ? 170 : 110;
        if (airShowTicks > budget)
        {
            airShowTicks = 0;
            abortShow();
            if (m_5830_())
            {
                blinkRandom(8.0);
            }
        }
    }

    private void forceGround()
    {
        m_20242_(false);
        f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        f_19789_ = 0.0F;
        clearAirInterference();
    }

    private void clearAirInterference()
    {
        if (m_21023_(MobEffects.f_19620_))
        {
            m_21195_(MobEffects.f_19620_);
        }
        if (m_21023_(MobEffects.f_19591_))
        {
            m_21195_(MobEffects.f_19591_);
        }
    }

    void abortShow()
    {
        if (isCoffinRitual())
        {
            return;
        }
        if (isPerformShow() || cageCenter != null)
        {
            finishPerform(true);
        }
        if (isDashing())
        {
            exitDashForm();
            setCombatPhase(Phase.IDLE);
        }
        if (isSkySkill())
        {
            exitSkyForm();
            setCombatPhase(Phase.IDLE);
        }
        if (isFarewelling())
        {
            exitDashForm();
            setCombatPhase(Phase.IDLE);
        }
        if (combatPhase() == Phase.GUARD)
        {
            parryAttacker = null;
            guardTicks = 0;
            setCombatPhase(Phase.IDLE);
        }
        if (combatPhase() == Phase.PHANTOM_POSE)
        {
            poseHoldTicks = 0;
            setCombatPhase(Phase.IDLE);
        }
        if (combatPhase() == Phase.DRINK)
        {
            setCombatPhase(Phase.IDLE);
        }
        if (isComboBusy() || isTaunting())
        {
            setCombatPhase(Phase.IDLE);
        }
    }

    /** Forces progress when the same phase and style stay unchanged for 40 ticks past the phase's duration. */
    private void tickPhaseFailsafe()
    {
        if (m_6084_() && !isCoffinRitual())
        {
            Phase phase = combatPhase();
            AttackStyle style = attackStyle();
            if (phase == actionWatchPhase && style == actionWatchStyle)
            {
                if (phase.duration <= 0)
                {
                    return;
                }
                if (f_19797_ - actionWatchStart <= phase.duration + 40)
                {
                    return;
                }
                actionWatchStart = f_19797_;
                if (isWeaponTransition())
                {
                    forceAdvanceTransitionSegment();
                }
                else
                {
                    abortShow();
                }
                return;
            }
            actionWatchPhase = phase;
            actionWatchStyle = style;
            actionWatchStart = f_19797_;
        }
    }

    private void forceAdvanceTransitionSegment()
    {
        Phase phase = combatPhase();
        switch (phase)
        {
            case HOLD_HEAD:
                beginSummon();
                break;
            case SUMMON:
                revealWeapon();
                break;
            default:
                if (isFinalTransition())
                {
                    finalTransitionStep(phase, phase.duration);
                }
                break;
        }
    }

    // ---------------------------------------------------------------- blinks

    public boolean blinkNear(Entity anchor, double minR, double maxR)
    {
        Level level = m_9236_();
        // Give up when the anchor is more than 64 blocks away.
        if (anchor.m_20280_(this) > 4096.0)
        {
            return false;
        }
        double ax = anchor.m_20185_();
        double ay = anchor.m_20186_();
        double az = anchor.m_20189_();
        for (int attempt = 0; attempt < 64; attempt++)
        {
            double angle = f_19796_.m_188500_() * 6.283185307179586;
            double dist = minR + f_19796_.m_188500_() * (maxR - minR);
            double x = ax + Mth.m_14089_((float) angle) * dist;
            double z = az + Mth.m_14031_((float) angle) * dist;
            double y = Mth.m_14008_(ay + f_19796_.m_188503_(5) - 2.0, level.m_141937_() + 1.0, level.m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z))
            {
                return true;
            }
        }
        return false;
    }

    public boolean blinkRandom(double radius)
    {
        Level level = m_9236_();
        for (int attempt = 0; attempt < 64; attempt++)
        {
            double x = m_20185_() + (f_19796_.m_188500_() - 0.5) * 2.0 * radius;
            double y = Mth.m_14008_(m_20186_() + f_19796_.m_188503_(9) - 4.0, level.m_141937_() + 1.0,
                    level.m_151558_() - 3.0);
            double z = m_20189_() + (f_19796_.m_188500_() - 0.5) * 2.0 * radius;
            if (tryBlinkTo(x, y, z))
            {
                return true;
            }
        }
        return false;
    }

    public boolean blinkBackwards(LivingEntity anchor)
    {
        double dx = m_20185_() - anchor.m_20185_();
        double dz = m_20189_() - anchor.m_20189_();
        double len = Mth.m_14116_((float) (dx * dx + dz * dz));
        if (len < 0.0001)
        {
            return blinkRandom(6.0);
        }
        double baseAngle = Mth.m_14136_(dz, dx);
        for (int attempt = 0; attempt < 24; attempt++)
        {
            double dist = 4.0 + attempt * 0.5;
            double angle = baseAngle + (f_19796_.m_188500_() - 0.5) * (attempt == 0 ? 0.0 : 1.1);
            double x = m_20185_() + Mth.m_14089_((float) angle) * dist;
            double z = m_20189_() + Mth.m_14031_((float) angle) * dist;
            double y = Mth.m_14008_(m_20186_() + f_19796_.m_188503_(3) - 1.0, m_9236_().m_141937_() + 1.0,
                    m_9236_().m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z))
            {
                faceEntityInstant(anchor);
                return true;
            }
        }
        return false;
    }

    public boolean blinkBehindTarget(LivingEntity anchor)
    {
        Vec3 look = anchor.m_20154_();
        double len = Mth.m_14116_((float) (look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_));
        double lx = len < 0.0001 ? 0.0 : look.f_82479_ / len;
        double lz = len < 0.0001 ? 0.0 : look.f_82481_ / len;
        for (int attempt = 0; attempt < 28; attempt++)
        {
            double dist = 1.5 + attempt * 0.3;
            double side = (f_19796_.m_188500_() - 0.5) * 0.8;
            double x = anchor.m_20185_() - lx * dist - lz * side;
            double z = anchor.m_20189_() - lz * dist + lx * side;
            double y = Mth.m_14008_(anchor.m_20186_() + f_19796_.m_188503_(3) - 1.0, m_9236_().m_141937_() + 1.0,
                    m_9236_().m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z))
            {
                faceEntityInstant(anchor);
                return true;
            }
        }
        return blinkNear(anchor, 1.6, 3.2);
    }

    /** Blinks to a new point around the anchor, swinging away from the last rush angle; later attempts go airborne. */
    public boolean blinkRushRing(LivingEntity anchor)
    {
        Level level = m_9236_();
        double ax = anchor.m_20185_();
        double ay = anchor.m_20186_();
        double az = anchor.m_20189_();
        for (int attempt = 0; attempt < 20; attempt++)
        {
            double swing = (2.3 + f_19796_.m_188500_() * 3.9) * (f_19796_.m_188499_() ? 1.0 : -1.0);
            double angle = lastRushBlinkAngle + swing;
            double dist = attempt < 14 ? 1.2 + f_19796_.m_188500_() * 1.4000000000000001
                    : 1.2 + f_19796_.m_188500_() * 2.0;
            double x = ax + Math.cos(angle) * dist;
            double z = az + Math.sin(angle) * dist;
            if (attempt < 14)
            {
                double y = Mth.m_14008_(ay + f_19796_.m_188503_(3) - 1.0, level.m_141937_() + 1.0,
                        level.m_151558_() - 3.0);
                if (tryBlinkTo(x, y, z, false))
                {
                    lastRushBlinkAngle = angle;
                    faceEntityInstant(anchor);
                    return true;
                }
            }
            else
            {
                double y = anchor.m_20186_() + 0.6 + f_19796_.m_188500_() * 1.4;
                if (tryBlinkToAir(x, y, z, false))
                {
                    lastRushBlinkAngle = angle;
                    faceEntityInstant(anchor);
                    return true;
                }
            }
        }
        if (blinkNear(anchor, 1.2, 3.2))
        {
            faceEntityInstant(anchor);
            return true;
        }
        return false;
    }

    /** Snaps yaw and pitch to face the target instantly. */
    private void faceEntityInstant(Entity target) {
        float yaw = (float) Math.toDegrees(Mth.m_14136_(
                -(target.m_20185_() - m_20185_()), target.m_20189_() - m_20189_()));
        m_146922_(yaw);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
        double dy = target.m_20188_() - m_20188_();
        double horizontal = Math.sqrt(target.m_20280_(this)) + 0.0001;
        m_146926_((float) Math.toDegrees(-Mth.m_14136_(dy, horizontal)));
    }

    private boolean tryBlinkTo(double x, double y, double z) {
        return tryBlinkTo(x, y, z, true);
    }

    private boolean tryBlinkTo(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        if (level.f_46443_) return false;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!level.m_46805_(pos)) return false;
        if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) return false;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) return false;
        BlockState below = level.m_8055_(pos.m_7495_());
        if (below.m_60795_()) return false; // no airborne vanish
        return applyBlink(x, y, z, heavy);
    }

    private boolean tryBlinkToAir(double x, double y, double z) {
        return tryBlinkToAir(x, y, z, true);
    }

    private boolean tryBlinkToAir(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        if (level.f_46443_) return false;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!level.m_46805_(pos)) return false;
        if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) return false;
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) return false;
        return applyBlink(x, y, z, heavy);
    }

    private boolean blinkToSpot(double x, double y, double z) {
        for (int step = 0; step <= 6; step++) {
            int dy = ((step + 1) / 2) * (step % 2 == 0 ? 1 : -1);
            if (tryBlinkTo(x, y + dy, z, false)) return true;
        }
        return false;
    }

    private boolean applyBlink(double x, double y, double z) {
        return applyBlink(x, y, z, true);
    }

    private boolean applyBlink(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        double ox = m_20185_();
        double oy = m_20186_();
        double oz = m_20189_();
        float vol = heavy ? 1.0F : 0.32F;
        float pitch = heavy ? 0.85F : 1.85F;
        level.m_6263_(null, ox, oy, oz, SoundEvents.f_11852_, m_5720_(), vol, pitch);

        m_6021_(x, y, z);
        this.f_19789_ = 0.0F;
        m_20256_(Vec3.f_82478_);
        walkBeatRunning = false;
        walkBeatClock = 0;

        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, m_5720_(), vol, pitch);
        if (!(level instanceof ServerLevel sl)) return true;
        if (isSecondForm()) {
            spawnRedBlackPortal(sl, ox, oy, oz, heavy);
            spawnRedBlackPortal(sl, x, y, z, heavy);
            return true;
        }
        if (!heavy) {
            sl.m_8767_(ParticleTypes.f_123760_, ox, oy + 0.9, oz, 8, 0.3, 0.8, 0.3, 0.12);
            sl.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 8, 0.3, 0.8, 0.3, 0.12);
            sl.m_8767_(ParticleTypes.f_123789_, x, y + 1.3, z, 4, 0.25, 0.5, 0.25, 0.05);
            return true;
        }
        // Departure blink.
        sl.m_8767_(ParticleTypes.f_123760_, ox, oy + 0.9, oz, 30, 0.4, 1.0, 0.4, 0.15);
        sl.m_8767_(ParticleTypes.f_123799_, ox, oy + 0.9, oz, 14, 0.35, 0.9, 0.35, 0.01);
        sl.m_8767_(ParticleTypes.f_123771_, ox, oy + 1.1, oz, 10, 0.4, 0.9, 0.4, 0.01);
        // Arrival blink.
        sl.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z, 30, 0.4, 1.0, 0.4, 0.15);
        sl.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z, 14, 0.35, 0.9, 0.35, 0.01);
        sl.m_8767_(ParticleTypes.f_123771_, x, y + 1.1, z, 10, 0.4, 0.9, 0.4, 0.01);
        sl.m_8767_(ParticleTypes.f_123789_, x, y + 1.3, z, 8, 0.3, 0.7, 0.3, 0.05);
        return true;
    }

    /** Red-black dimensional tear at a blink point; big mode is larger and denser. */
    private void spawnRedBlackPortal(ServerLevel sl, double x, double y, double z, boolean big) {
        DustParticleOptions blood = new DustParticleOptions(
                new Vector3f(0.75F, 0.05F, 0.10F), big ? 1.8F : 1.1F);
        DustParticleOptions hot = new DustParticleOptions(
                new Vector3f(0.98F, 0.24F, 0.08F), big ? 1.3F : 0.8F);
        DustParticleOptions pitch = new DustParticleOptions(
                new Vector3f(0.045F, 0.018F, 0.025F), big ? 2.2F : 1.4F);
        double yaw = Math.toRadians(m_146908_() + 90.0);
        double dirX = Mth.m_14089_((float) yaw);
        double dirZ = Mth.m_14031_((float) yaw);
        double centerY = y + 1.35;
        double radiusWide = big ? 0.72 : 0.45;
        double radiusTall = big ? 1.60 : 1.0;
        int ringPoints = big ? 26 : 10;
        for (int i = 0; i < ringPoints; i++) {
            double angle = (i / (double) ringPoints) * Math.PI * 2.0
                    + (f_19796_.m_188500_() - 0.5) * 0.24;
            double wob = 0.9 + f_19796_.m_188500_() * 0.2;
            double reach = Math.cos(angle) * radiusWide * wob;
            double px = x + dirX * reach;
            double py = centerY + Math.sin(angle) * radiusTall * wob;
            double pz = z + dirZ * reach;
            ParticleOptions kind = switch (i % 4) {
                case 0 -> blood;
                case 1 -> pitch;
                case 2 -> blood;
                default -> hot;
            };
            sl.m_8767_(kind, px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
        }
        // Bright crown around the tear.
        sl.m_8767_(ParticleTypes.f_123755_, x, centerY, z, big ? 8 : 2,
                0.42, 1.15, 0.42, 0.012);
        sl.m_8767_(ParticleTypes.f_123762_, x, centerY, z, big ? 6 : 2,
                0.50, 1.25, 0.50, 0.010);
        sl.m_8767_(ParticleTypes.f_123746_, x, centerY, z, big ? 5 : 2,
                0.40, 1.20, 0.40, 0.020);
        sl.m_8767_(ParticleTypes.f_123784_, x, centerY, z, big ? 7 : 3,
                0.55, 1.30, 0.55, 0.010);
        sl.m_8767_(ParticleTypes.f_123756_, x, centerY, z, big ? 3 : 1,
                0.50, 1.00, 0.50, 0.0);
    }

    private void tickRangedDodge() {
        if (dodgeBlinkCooldown > 0) {
            dodgeBlinkCooldown--;
            return;
        }
        // Scan for threats every other tick.
        if ((f_19797_ & 1) != 0) return;
        if (!m_6084_() || isFinalTransition() || isActionBusy()) return;
        Projectile threat = findIncomingProjectile();
        if (threat == null) return;
        dodgeBlinkFrom(threat);
    }

    private Projectile findIncomingProjectile() {
        if (!(m_9236_() instanceof ServerLevel sl)) return null;
        AABB box = m_20191_().m_82377_(18.0, 10.799999999999999, 18.0);
        List<Entity> nearby = sl.m_6249_(this, box,
                e -> e != this && !(e instanceof PhantomShell) && e.m_6084_());
        double chestY = m_20186_() + m_20206_() * 0.5;
        for (Entity e : nearby) {
            if (!(e instanceof Projectile proj)) continue;
            Vec3 vel = proj.m_20184_();
            if (vel.m_82556_() < 0.09) continue;
            Entity owner = proj.m_19749_();
            if (owner == this || owner == null) continue;
            // Trace the projectile 14 ticks ahead; a path passing near the chest counts as a threat.
            double px = proj.m_20185_();
            double py = proj.m_20186_();
            double pz = proj.m_20189_();
            double vx = vel.f_82479_;
            double vy = vel.f_82480_;
            double vz = vel.f_82481_;
            for (int k = 0; k < 14; k++) {
                vx *= 0.99;
                vz *= 0.99;
                vy = vy * 0.99 - 0.05;
                px += vx;
                py += vy;
                pz += vz;
                double dx = px - m_20185_();
                double dy = py - chestY;
                double dz = pz - m_20189_();
                if (dx * dx + dy * dy + dz * dz < 2.8899999999999997) return proj;
            }
        }
        return null;
    }

    /** Blink sideways-diagonally off the projectile's flight line. */
    private void dodgeBlinkFrom(Projectile threat) {
        double ox = m_20185_();
        double oy = m_20186_();
        double oz = m_20189_();

        double dx = m_20185_() - threat.m_20185_();
        double dz = m_20189_() - threat.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0e-4) {
            dx = 1.0;
            dz = 0.0;
            len = 1.0;
        }
        dx /= len;
        dz /= len;

        double dist = 4.5 + f_19796_.m_188500_() * 4.0;
        boolean stepped = false;
        for (int attempt = 0; attempt < 8 && !stepped; attempt++) {
            double side = (attempt % 2 == 0 ? 1.0 : -1.0) * (0.55 + f_19796_.m_188500_() * 0.9);
            double px = m_20185_() + (-dz * side + dx * 0.35) * dist;
            double pz = m_20189_() + (dx * side + dz * 0.35) * dist;
            double py = Mth.m_14008_(m_20186_() + f_19796_.m_188503_(3) - 1.0,
                    m_9236_().m_141937_() + 1.0, m_9236_().m_151558_() - 3.0);
            stepped = tryBlinkTo(px, py, pz);
        }
        if (!stepped) stepped = blinkRandom(10.0);
        if (!stepped) {
            dodgeBlinkCooldown = 6;
            return;
        }
        dodgeBlinkCooldown = 14 + f_19796_.m_188503_(8);
        if (isSecondForm()) beginPhantomPose();
        if (m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123789_, ox, oy + 1.0, oz, 14, 0.35, 0.7, 0.35, 0.04);
            sl.m_8767_(CRIMSON_DUST, ox, oy + 1.2, oz, 6, 0.3, 0.6, 0.3, 0.0);
        }
    }

    private void beginParry(LivingEntity attacker) {
        parryCooldown = 70;
        guardTicks = 0;
        this.parryAttacker = attacker;
        this.flurryStrikesLeft = 0;
        m_21573_().m_26573_();
        Vec3 mv = m_20184_();
        m_20334_(mv.f_82479_ * 0.15, mv.f_82480_, mv.f_82481_ * 0.15);
        faceEntityInstant(attacker);
        m_5496_(SoundEvents.f_12346_, 1.2F, 0.8F);
        m_5496_(SoundEvents.f_11668_, 0.45F, 1.85F);
        m_21011_(InteractionHand.MAIN_HAND, false);
        emitParrySparks();

        Vec3 away = attacker.m_20182_().m_82546_(this.m_20182_());
        double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        if (len > 1.0e-4) {
            attacker.m_20256_(attacker.m_20184_().m_82520_(
                    away.f_82479_ / len * 0.62, 0.30, away.f_82481_ / len * 0.62));
        } else {
            attacker.m_20256_(attacker.m_20184_().m_82520_(0.0, 0.30, 0.0));
        }

        setCombatPhase(Phase.GUARD);
    }

    /** Sparks on even game ticks. */
    private void emitInvulnSparks() {
        if (!(m_9236_() instanceof ServerLevel sl) || m_9236_().m_46467_() % 2 != 0) return;
        sl.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + 1.1, m_20189_(), 6, 0.5, 0.9, 0.5, 0.02);
        sl.m_8767_(ParticleTypes.f_123746_, m_20185_(), m_20186_() + 0.7, m_20189_(), 2, 0.4, 0.6, 0.4, 0.01);
    }

    /** Amber parry sparks just in front of the berserker. */
    private void emitParrySparks() {
        if (!(m_9236_() instanceof ServerLevel sl)) return;
        Vec3 look = m_20154_();
        double px = m_20185_() + look.f_82479_ * 0.8;
        double py = m_20186_() + 1.3;
        double pz = m_20189_() + look.f_82481_ * 0.8;
        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.25F), 1.6F),
                px, py, pz, 18, 0.22, 0.28, 0.22, 0.55);
        sl.m_8767_(ParticleTypes.f_175830_, px, py, pz, 14, 0.30, 0.35, 0.30, 0.20);
        sl.m_8767_(ParticleTypes.f_123766_, px, py, pz, 6, 0.25, 0.30, 0.25, 0.0);
        sl.m_8767_(ParticleTypes.f_123760_, px, py, pz, 16, 0.35, 0.50, 0.35, 0.08);
    }

    private void tickParryGuard() {
        guardTicks++;
        lockInPlace();
        if (parryAttacker != null && parryAttacker.m_6084_()) {
            faceEntitySafe(parryAttacker);
        }
        if (guardTicks == 8 && parryAttacker != null && parryAttacker.m_6084_()
                && !parryAttacker.m_213877_() && m_20270_(parryAttacker) <= 5.0) {
            m_5496_(SoundEvents.f_12317_, 0.9F, 1.5F);
            if (isSecondForm()) {
                launchPhantomStrike(parryAttacker);
            } else {
                // Counter-thrust.
                f_19804_.m_135381_(DATA_ATTACK_STYLE, AttackStyle.THRUST.ordinal());
                performSwordStrike(parryAttacker);
                if (combatPhase() != Phase.GUARD) {
                    parryAttacker = null;
                    return;
                }
            }
        }
        if (guardTicks < 8 && (f_19797_ & 1) == 0
                && m_9236_() instanceof ServerLevel sl) {
            Vec3 look = m_20154_();
            sl.m_8767_(ParticleTypes.f_123789_, m_20185_() + look.f_82479_ * 0.75,
                    m_20186_() + 1.25, m_20189_() + look.f_82481_ * 0.75, 2, 0.15, 0.3, 0.15, 0.02);
        }
        if (guardTicks >= Phase.GUARD.duration) {
            parryAttacker = null;
            setCombatPhase(Phase.IDLE);
        }
    }

    protected SoundEvent m_7515_() { return SoundEvents.f_12554_; }
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12557_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12556_; }
    public int m_213860_() { return 150; }
    public boolean m_8023_() { return true; }
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    private void lockInPlace() {
        m_21573_().m_26573_();
        if (m_20096_()) {
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ * 0.1, motion.f_82480_, motion.f_82481_ * 0.1);
        }
    }

    // ---------------------------------------------------------------------
    //  Goals
    // ---------------------------------------------------------------------

    static class WeaponTransitionGoal extends Goal {
        private final BlinkBerserker mob;
        private int ticks;
        private Phase lastFinalPhase = Phase.IDLE;

        WeaponTransitionGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return mob.isWeaponTransition() && mob.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            return mob.isWeaponTransition() && mob.m_6084_();
        }

        @Override
        public void m_8056_() {
            ticks = 0;
            mob.lockInPlace();
        }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            mob.lockInPlace();
            Phase phase = mob.combatPhase();
            // During the final transition the step counter restarts on every phase change.
            if (mob.isFinalTransition()) {
                if (phase != lastFinalPhase) {
                    ticks = 0;
                    lastFinalPhase = phase;
                }
                mob.finalTransitionStep(phase, ++ticks);
                return;
            }
            lastFinalPhase = Phase.IDLE;
            mob.m_21563_().m_24950_(mob.m_20185_(),
                    mob.m_20186_() + 6.0, mob.m_20189_(), 20.0F, 20.0F);
            if (phase == Phase.HOLD_HEAD) {
                if (++ticks >= Phase.HOLD_HEAD.duration) {
                    ticks = 0;
                    mob.beginSummon();
                }
            } else if (phase == Phase.SUMMON) {
                if (++ticks >= Phase.SUMMON.duration) {
                    ticks = 0;
                    mob.revealWeapon();
                }
            } else {
                ticks = 0;
            }
        }

        @Override
        public void m_8041_() {
            if (mob.weapon() != Weapon.NONE && mob.weapon() != Weapon.WOOD
                    && mob.m_21205_().m_41619_() && mob.m_6084_()) {
                mob.equipWeaponSafe();
            }
        }
    }

    void equipWeaponSafe() { equipWeapon(weapon()); }

    /** Occasional idle drink while grounded with no target. */
    static class IdleDrinkGoal extends Goal {
        private final BlinkBerserker mob;
        private int ticks;

        IdleDrinkGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return mob.combatPhase() == Phase.IDLE
                    && mob.m_5448_() == null
                    && !mob.isVoidEcho()
                    && mob.m_20096_()
                    && mob.m_21573_().m_26571_()
                    && mob.berserkerRandom().m_188503_(300) == 0;
        }

        @Override
        public boolean m_8045_() {
            return mob.combatPhase() == Phase.DRINK && mob.m_6084_();
        }

        @Override
        public void m_8056_() {
            ticks = 0;
            mob.lockInPlace();
            mob.setCombatPhase(Phase.DRINK);
        }

        @Override
        public boolean m_183429_() { return true; }

        @Override
        public void m_8037_() {
            mob.lockInPlace();
            ticks++;
            mob.drinkBeat(ticks);
            if (ticks >= Phase.DRINK.duration) {
                ticks = 0;
                mob.setCombatPhase(Phase.IDLE);
            }
        }

        @Override
        public void m_8041_() {
            if (mob.combatPhase() == Phase.DRINK) mob.setCombatPhase(Phase.IDLE);
        }
    }

    /** “喝酒动画”的音效与粒子：在固定时机点播放拔瓶/饮酒/饮毕的反馈，仅在服务端执行。 */
    private void drinkBeat(int tick) {
        if (this.m_9236_().f_46443_) return;
        if (tick == 2) {
            this.m_5496_(SoundEvents.f_12216_.m_203334_(), 0.7F, 1.5F);
        } else if (tick == 8) {
            this.m_5496_(SoundEvents.f_12031_, 0.4F, 1.8F);
            if (this.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 2.4,
                        this.m_20189_(), 8, 0.25, 0.2, 0.25, 0.0);
        } else if (tick == 22 || tick == 30 || tick == 40 || tick == 48) {
            this.m_5496_(SoundEvents.f_11911_, 0.9F, 0.72F + this.f_19796_.m_188501_() * 0.12F);
            if (this.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(ParticleTypes.f_123779_, this.m_20185_(), this.m_20186_() + 1.9,
                        this.m_20189_(), 3, 0.18, 0.15, 0.18, 0.0);
        } else if (tick == 62) {
            this.m_5496_(SoundEvents.f_12321_, 1.0F, 0.85F + this.f_19796_.m_188501_() * 0.2F);
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + 2.1,
                        this.m_20189_(), 12, 0.4, 0.3, 0.4, 0.0);
                sl.m_8767_(ParticleTypes.f_123760_, this.m_20185_(), this.m_20186_() + 1.5,
                        this.m_20189_(), 14, 0.4, 0.5, 0.4, 0.06);
            }
        }
    }

    static class BlinkGoal extends Goal {
        private final BlinkBerserker mob;
        private int cooldown;

        BlinkGoal(BlinkBerserker mob) {
            this.mob = mob;
        }

        public boolean m_8036_() {
            return true;
        }

        public void m_8056_() {
            this.cooldown = (this.mob.m_5448_() == null)
                    ? 80 + this.mob.berserkerRandom().m_188503_(60)
                    : this.mob.blinkIntervalFor();
        }

        public boolean m_183429_() {
            return true;
        }

        public void m_8037_() {
            if (--this.cooldown > 0)
                return;
            if (this.mob.isActionBusy()) { this.cooldown = 4; return; }
            if (this.mob.forageActive) { this.cooldown = 10; return; }
            if (this.mob.isPhantomFlurryActive()) {
                LivingEntity tg = this.mob.m_5448_();
                if (tg == null || !tg.m_6084_()) { this.cooldown = 3; return; }
                if (this.mob.isPhantomPose() && this.mob.poseHoldTicks < 12) { this.cooldown = 2; return; }
                if (!this.mob.blinkNear(tg, 6.5, 11.5) && !this.mob.blinkNear(tg, 4.0, 6.5))
                    this.mob.blinkRandom(8.0);
                this.mob.faceEntitySafe(tg);
                this.mob.beginPhantomPose();
                this.cooldown = 8 + this.mob.berserkerRandom().m_188503_(5);
                return;
            }
            LivingEntity tg = this.mob.m_5448_();
            if (this.mob.isSecondForm()) {
                if (this.mob.isPhantomPose() && this.mob.poseHoldTicks < 12) {
                    this.cooldown = 2;
                    return;
                }
                if (tg == null || !tg.m_6084_()) {
                    if (this.mob.blinkRandom(12.0))
                        this.mob.beginPhantomPose();
                    this.cooldown = 50 + this.mob.berserkerRandom().m_188503_(50);
                    return;
                }
                double dist = this.mob.m_20280_(tg);
                if (dist > 36.0 || this.mob.berserkerRandom().m_188501_() < 0.35F) {
                    if (!this.mob.blinkNear(tg, 2.6, 5.2) && !this.mob.blinkNear(tg, 1.5, 2.6))
                        this.mob.blinkRandom(8.0);
                    this.mob.faceEntitySafe(tg);
                    this.mob.beginPhantomPose();
                }
                this.cooldown = this.mob.blinkIntervalFor();
                return;
            }
            if (tg != null && tg.m_6084_()) {
                this.cooldown = this.mob.blinkIntervalFor();
                if (this.mob.m_20280_(tg) > 144.0)
                    this.mob.blinkNear(tg, 2.5, 5.5);
            } else {
                this.mob.blinkRandom(16.0);
                this.cooldown = 70 + this.mob.berserkerRandom().m_188503_(70);
            }
        }
    }

    static class KatanaComboGoal extends Goal {
        private final BlinkBerserker mob;
        private int phaseTicks;
        private int recoveryCooldown;
        private static final double MAX_COMBAT_RANGE_SQR = 256.0;
        private static final double MAX_TAUNT_RANGE_SQR = 676.0;
        private static final double MAX_KICK_RANGE_SQR = 3600.0;

        KatanaComboGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            if (this.mob.tauntGrace > 0 || this.mob.isFlurryResting()) return false;
            if (!hasValidTarget()) return false;
            Phase state = this.mob.combatPhase();
            return (state == Phase.IDLE)
                    || (state == Phase.PHANTOM_POSE && this.mob.poseHoldTicks >= 12);
        }

        public boolean m_8045_() {
            return (hasValidTarget() || this.mob.isPerformShow()) && !this.mob.isWeaponTransition();
        }

        private boolean hasValidTarget() {
            LivingEntity tg = this.mob.m_5448_();
            if (tg == null || !tg.m_6084_() || tg.m_213877_()) return false;
            double cap = this.mob.isDashing() || this.mob.isSkySkill() || this.mob.isFarewelling()
                    ? MAX_KICK_RANGE_SQR : (this.mob.isTaunting() ? MAX_TAUNT_RANGE_SQR : MAX_COMBAT_RANGE_SQR);
            return this.mob.m_20280_(tg) <= cap;
        }

        public void m_8056_() {
            this.phaseTicks = 0;
            this.recoveryCooldown = 0;
        }

        private void beginCombo() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null) {
                this.mob.setCombatPhase(Phase.IDLE);
                return;
            }
            this.mob.lockInPlace();
            if (this.mob.isVoidEcho() && this.mob.weapon().ordinal() < Weapon.DIAMOND.ordinal()) {
                echoRushSlash(target);
                return;
            }
            if (this.mob.canUsePerform() && this.mob.berserkerRandom().m_188501_() < 0.30F) {
                this.mob.beginPerform(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.canUseFarewell() && this.mob.berserkerRandom().m_188501_() < 0.16F) {
                this.mob.beginFarewell(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.berserkerRandom().m_188501_() < 0.25F) {
                this.mob.blinkNear(target, 1.2, 2.4);
                this.mob.faceEntitySafe(target);
                this.mob.setCombatPhase(Phase.TAUNT_IN);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.isSecondForm()) {
                // 第二形态：改用影分身连斩
                this.mob.beginPhantomFlurry(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.berserkerRandom().m_188501_() < 0.20F) {
                this.mob.beginDashKick(target);
                this.phaseTicks = 0;
                return;
            }
            if (this.mob.canUseSkySkill() && this.mob.berserkerRandom().m_188501_() < 0.20F) {
                this.mob.beginSkyFlip(target);
                this.phaseTicks = 0;
                return;
            }
            this.mob.blinkBackwards(target);
            this.mob.setCombatPhase(Phase.BACKSTEP);
            this.phaseTicks = 0;
        }

        /** 虚空回响连斩：重选招式、播放挥刀音效、面向目标并进入 SLAM 阶段。 */
        private void echoRushSlash(LivingEntity target) {
            this.mob.rollAttackStyleForCombo();
            this.mob.m_5496_(SoundEvents.f_12317_, 0.55F, 1.5F + this.mob.berserkerRandom().m_188501_() * 0.5F);
            this.mob.faceEntitySafe(target);
            this.mob.setCombatPhase(Phase.SLAM);
            this.phaseTicks = 0;
        }

        public boolean m_183429_() {
            return true;
        }

        public void m_8037_() {
            if (this.mob.isPerformShow()) {
                this.mob.performTicks++;
                if (this.mob.combatPhase() == Phase.PERFORM_WAVE)
                    this.mob.performWaveStep(this.mob.performTicks);
                else
                    this.mob.performShowStep(this.mob.performTicks - Phase.PERFORM_WAVE.duration);
                return;
            }
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) {
                this.mob.abortShow();
                return;
            }
            if (this.mob.isPhantomFlurryActive()) {
                // 影分身连斩期间这里仅持续锁视线。
                this.mob.m_21563_().m_24960_(target, 60.0F, 40.0F);
                return;
            }
            if (!this.mob.isDashing() && !this.mob.isSkySkill() && !this.mob.isFarewellFlight())
                this.mob.lockInPlace();
            if (!this.mob.isFarewellFlight())
                this.mob.m_21563_().m_24960_(target, 60.0F, 40.0F);
            Phase phase = this.mob.combatPhase();
            if (phase == Phase.IDLE || (phase == Phase.PHANTOM_POSE && this.mob.poseHoldTicks >= 12)) {
                if (this.recoveryCooldown > 0) {
                    this.recoveryCooldown--;
                    return;
                }
                if (this.mob.tauntGrace > 0) return;
                beginCombo();
                return;
            }
            this.phaseTicks++;
            switch (phase) {
                case BACKSTEP:
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.BACKSTEP)) {
                        this.mob.m_5496_(SoundEvents.f_12346_, 0.55F, 1.9F);
                        this.mob.setCombatPhase(Phase.DRAW);
                        this.phaseTicks = 0;
                    }
                    break;
                case DRAW:
                    this.mob.emitChargeParticles();
                    if (this.phaseTicks % 3 == 0)
                        this.mob.m_5496_(SoundEvents.f_144243_, 0.4F, 1.3F + this.mob.berserkerRandom().m_188501_() * 0.6F);
                    if (this.phaseTicks == this.mob.phaseDuration(Phase.DRAW) - 3) {
                        this.mob.rollAttackStyleForCombo();
                        this.mob.m_5496_(SoundEvents.f_11859_, 0.5F, 1.9F);
                    }
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.DRAW)) {
                        // 闪现到目标背后，随后进入 WARP
                        this.mob.blinkBehindTarget(target);
                        this.mob.setCombatPhase(Phase.WARP);
                        this.phaseTicks = 0;
                    }
                    break;
                case WARP:
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.WARP)) {
                        this.mob.setCombatPhase(Phase.SLAM);
                        this.phaseTicks = 0;
                    }
                    break;
                case SLAM:
                    AttackStyle style = this.mob.attackStyle();
                    if (this.mob.isVoidEcho()) {
                        this.mob.echoRushFrameStep(target, this.phaseTicks);
                        if (this.phaseTicks >= style.duration)
                            echoRushSlash(target);
                        break;
                    }
                    if (style == AttackStyle.DIVE)
                        this.mob.diveSlashStep(target, this.phaseTicks);
                    if (this.phaseTicks == style.hitTick - 1)
                        this.mob.m_5496_(SoundEvents.f_12317_, 0.7F, 1.35F + this.mob.berserkerRandom().m_188501_() * 0.4F);
                    if (this.phaseTicks == style.hitTick) {
                        this.mob.performSwordStrike(target);
                        if (this.mob.isWeaponTransition()) break;
                    }
                    if (this.phaseTicks >= style.duration) {
                        this.mob.setCombatPhase(Phase.IDLE);
                        Weapon wpn = this.mob.weapon();
                        if (wpn.ordinal() >= Weapon.DIAMOND.ordinal())
                            this.recoveryCooldown = 1 + this.mob.berserkerRandom().m_188503_(2);
                        else if (wpn == Weapon.IRON)
                            this.recoveryCooldown = 1 + this.mob.berserkerRandom().m_188503_(3);
                        else if (wpn == Weapon.STONE)
                            this.recoveryCooldown = 2 + this.mob.berserkerRandom().m_188503_(5);
                        else
                            this.recoveryCooldown = 4 + this.mob.berserkerRandom().m_188503_(9);
                        this.phaseTicks = 0;
                    }
                    break;
                case COPY_CAST:
                    this.mob.copyCastStep(this.phaseTicks);
                    if (this.mob.combatPhase() == Phase.IDLE)
                        this.phaseTicks = 0;
                    break;
                case FAREWELL_WAVE:
                    this.mob.farewellWaveStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.FAREWELL_WAVE)
                        this.phaseTicks = 0;
                    break;
                case FAREWELL_FLY:
                    this.mob.farewellFlyStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.FAREWELL_FLY) {
                        this.phaseTicks = 0;
                        if (this.mob.combatPhase() == Phase.IDLE)
                            this.recoveryCooldown = 8;
                    }
                    break;
                case FAREWELL_CHARGE:
                    this.mob.farewellChargeStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.FAREWELL_CHARGE) {
                        this.recoveryCooldown = 14 + this.mob.berserkerRandom().m_188503_(8);
                        this.phaseTicks = 0;
                    }
                    break;
                case FAREWELL_SCARE:
                    this.mob.farewellScareStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.FAREWELL_SCARE) {
                        this.recoveryCooldown = 6 + this.mob.berserkerRandom().m_188503_(6);
                        this.phaseTicks = 0;
                    }
                    break;
                case CLAP:
                    if (this.phaseTicks % 4 == 0) {
                        this.mob.m_5496_(SoundEvents.f_12215_.m_203334_(), 0.8F, 1.7F + this.mob.berserkerRandom().m_188501_() * 0.2F);
                        if (this.mob.m_9236_() instanceof ServerLevel sl)
                            sl.m_8767_(ParticleTypes.f_123748_, this.mob.m_20185_(), this.mob.m_20186_() + 1.9, this.mob.m_20189_(), 4, 0.35, 0.25, 0.35, 0.0);
                    }
                    if (this.phaseTicks % 3 == 0 && this.mob.m_9236_() instanceof ServerLevel sl) {
                        double ang = this.mob.f_19797_ * 0.55 + (this.phaseTicks / 3 % 3) * 2.0943951023931953D; // 2π/3
                        sl.m_8767_(ParticleTypes.f_123760_, this.mob.m_20185_() + Mth.m_14089_((float) ang) * 1.35, this.mob.m_20186_() + 0.9 + this.mob.f_19796_.m_188500_(), this.mob.m_20189_() + Mth.m_14031_((float) ang) * 1.35, 3, 0.15, 0.4, 0.15, 0.05);
                        sl.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.255F, 0.212F), 1.4F), this.mob.m_20185_() + Mth.m_14089_((float) ang) * 1.35, this.mob.m_20186_() + 0.4, this.mob.m_20189_() + Mth.m_14031_((float) ang) * 1.35, 1, 0.0, 0.02, 0.0, 0.0);
                    }
                    if (this.phaseTicks >= Phase.CLAP.duration) {
                        this.mob.setCombatPhase(Phase.IDLE);
                        this.recoveryCooldown = 4 + this.mob.berserkerRandom().m_188503_(6);
                        this.phaseTicks = 0;
                    }
                    break;
                case TAUNT_IN:
                    if (this.phaseTicks >= Phase.TAUNT_IN.duration) {
                        if (!this.mob.blinkNear(target, 14.0, 22.0) && !this.mob.blinkNear(target, 8.0, 12.0))
                            this.mob.blinkRandom(18.0);
                        this.mob.setCombatPhase(Phase.CLAP);
                        this.phaseTicks = 0;
                    }
                    break;
                case FLIP:
                    this.mob.dashFlipStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.FLIP.duration) {
                        this.mob.finishFlipAndCharge(target);
                        this.phaseTicks = 0;
                    }
                    break;
                case KICK:
                    this.mob.dashKickStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.KICK) {
                        this.recoveryCooldown = 14 + this.mob.berserkerRandom().m_188503_(6);
                        this.phaseTicks = 0;
                        break;
                    }
                    if (this.phaseTicks >= Phase.KICK.duration) {
                        this.mob.exitDashForm();
                        this.mob.setCombatPhase(Phase.IDLE);
                        this.recoveryCooldown = 8;
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_FLIP:
                    this.mob.dashFlipStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_FLIP.duration) {
                        if (!this.mob.blinkUpToSky()) {
                            this.mob.setCombatPhase(Phase.IDLE);
                            this.recoveryCooldown = 8;
                        } else {
                            this.mob.enterSkyHold(target);
                        }
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_HOLD:
                    this.mob.skyHoldStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_HOLD.duration) {
                        this.mob.setCombatPhase(Phase.SKY_SLASH);
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_SLASH:
                    this.mob.skySlashStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_SLASH.duration) {
                        this.mob.setCombatPhase(Phase.SKY_FALL);
                        this.phaseTicks = 0;
                    }
                    break;
                case SKY_FALL:
                    this.mob.skyFallStep(target, this.phaseTicks);
                    if (this.mob.combatPhase() != Phase.SKY_FALL) {
                        this.recoveryCooldown = 18 + this.mob.berserkerRandom().m_188503_(10);
                        this.phaseTicks = 0;
                    }
                    break;
                case GUARD:
                    break;
                default:
                    if (!this.mob.isWeaponTransition() && !this.mob.isPhantomPose()) {
                        this.mob.abortShow();
                        this.phaseTicks = 0;
                    }
                    break;
            }
        }

        @Override
        public void m_8041_() {
            this.mob.abortShow();
        }
    }

    void faceEntitySafe(LivingEntity target) {
        faceEntityInstant(target);
    }

    /**
     * 醉酒追击：目标可达且距离超过 3 格时，定期重新寻路追向目标。
     */
    static class DrunkChaseGoal extends Goal {
        private final BlinkBerserker mob;
        private int repathCooldown;

        DrunkChaseGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            LivingEntity tg = this.mob.m_5448_();
            return tg != null && tg.m_6084_()
                    && NaviGuard.reachable(this.mob, tg)
                    && !this.mob.isActionBusy()
                    && !this.mob.forageActive
                    && !this.mob.isPhantomPose()
                    && this.mob.m_20280_(tg) > 9.0;
        }

        public boolean m_183429_() { return true; }

        public void m_8037_() {
            LivingEntity tg = this.mob.m_5448_();
            if (tg == null || !tg.m_6084_()) return;
            if (--this.repathCooldown <= 0) {
                this.repathCooldown = 8 + this.mob.berserkerRandom().m_188503_(10);
                if (NaviGuard.reachable(this.mob, tg))
                    this.mob.m_21573_().m_5624_(tg, 0.8);
            }
        }

        @Override
        public void m_8041_() {
            this.mob.m_21573_().m_26573_();
        }
    }
}
