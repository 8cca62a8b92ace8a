/*
 * Runs a boss monster whose whole fight hangs on one synced combat phase. The server's goals move
 * that phase through combo, taunt, dash-kick, parry, sky-skill, drinking and weapon-change
 * sequences, while client code reads the same synced values to time animations, bubbles and
 * particles. The sword climbs from wood to stone to iron as strikes accumulate, and each stage
 * shortens combo timings and teleport intervals and raises base damage. Every teleport method
 * passes through tryBlinkTo or tryBlinkToAir into applyBlink. Aerial skills switch gravity, and
 * for the dash collision, off and rely on the exit methods and the per-tick air watchdog to
 * restore them; a finished sky skill arms a timed void echo of rapid rush slashes.
 */
package cn.ixvemex.generated.blinkberserker.entity;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BlinkBerserker extends Monster {

    /**
     * Strikes counted before a sword breaks into the next stage: wood breaks on the 5th, stone on
     * the 10th. performSwordStrike counts only for these two stages, so the iron sword is kept for
     * the rest of the fight.
     */
    public static final int WOOD_SWORD_MAX_HITS = 5;

    public static final int STONE_SWORD_MAX_HITS = 10;

    /**
     * Base values written to the damage attribute through Weapon.damage when a stage is equipped;
     * each stage doubles the last, from 10 to 20 to 40.
     */
    public static final double WOOD_SWORD_DAMAGE = 10.0;

    public static final double STONE_SWORD_DAMAGE = 20.0;

    public static final double IRON_SWORD_DAMAGE = 40.0;

    /**
     * Fraction of max health that a single incoming hit is clamped to on the server; with the 800
     * max health from createAttributes, one hit removes at most 160.
     */
    public static final float DAMAGE_CAP_RATIO = 0.20F;

    /**
     * beginCombo tests these in order: the taunt first at 25%, then the kick on 20% of the
     * remaining rolls, so about 0.75 × 0.20 = 15% of combos become kicks.
     */
    public static final float TAUNT_CHANCE = 0.25F;

    public static final float KICK_CHANCE = 0.20F;

    /**
     * While taunting, a heal of 2% of max health lands every second tick, which is 16 per heal at
     * 800 max health.
     */
    public static final int TAUNT_HEAL_INTERVAL = 2;

    public static final float TAUNT_HEAL_RATIO = 0.02F;

    /**
     * Ticks after a taunt is broken by a landed hit during which KatanaComboGoal neither starts
     * nor begins a new combo.
     */
    public static final int TAUNT_CANCEL_GRACE = 30;

    /**
     * Distance band for the teleport that ends the backflip; finishFlipAndCharge falls back to 12
     * to 18 blocks and then to a random spot within 24 when no cell is accepted.
     */
    public static final double KICK_WARP_MIN = 22.0;

    public static final double KICK_WARP_MAX = 32.0;

    /**
     * Blocks per tick along the straight line to the target during KICK; dashKickStep sets the
     * velocity fresh each tick instead of adding to it.
     */
    public static final double KICK_DASH_SPEED = 1.35;

    /**
     * Kick damage is this share of each victim's current health, not max health, with a floor of
     * 4.
     */
    public static final float KICK_DAMAGE_RATIO = 0.20F;

    /**
     * An eligible hit starts a parry at 35%, after which no new parry may start for 70 ticks; only
     * attackers within 5 blocks are deflected or countered, and the counter thrust lands on guard
     * tick 8.
     */
    public static final float PARRY_CHANCE = 0.35F;

    public static final int PARRY_COOLDOWN = 70;

    public static final double PARRY_REACH = 5.0;

    public static final int PARRY_COUNTER_TICK = 8;

    /**
     * Slam tick on which a DIVE leaps toward the target; later even ticks only trail particles
     * until the strike at DIVE.hitTick.
     */
    public static final int DIVE_LAUNCH_TICK = 4;

    /**
     * BlinkGoal waits this many ticks between teleports per sword stage, with a shorter value when
     * enraged: wood 10 or 4, stone 6 or 2, iron 3 or 1. The void echo replaces all of them.
     */
    public static final int BLINK_INTERVAL = 10;

    public static final int BLINK_INTERVAL_ENRAGED = 4;

    public static final int BLINK_INTERVAL_STONE = 6;

    public static final int BLINK_INTERVAL_STONE_ENRAGED = 2;

    public static final int BLINK_INTERVAL_IRON = 3;

    public static final int BLINK_INTERVAL_IRON_ENRAGED = 1;

    /**
     * Enrage applies at or below 40% of max health, 320 at the base 800; it shortens blink
     * intervals and thickens the client aura.
     */
    public static final float ENRAGE_HEALTH_RATIO = 0.4F;

    /**
     * Rolled only after taunt and kick both fail and only when canUseSkySkill holds; taking the
     * skill starts a 340-tick cooldown.
     */
    public static final float SPACE_CHANCE = 0.20F;

    public static final int SPACE_COOLDOWN = 340;

    /**
     * The sky slash swings every 3 ticks and shatters space on slash tick 40, which arms the void
     * echo 8 ticks before the 48-tick slash ends.
     */
    public static final int SKY_SLASH_INTERVAL = 3;

    public static final int SKY_SHATTER_TICK = 40;

    /**
     * Upward offsets that blinkUpToSky tries in this order, each followed by up to 12 one-block
     * steps further up.
     */
    public static final int[] SKY_HEIGHTS = {20, 16, 24, 12, 28};

    /**
     * Air watchdog limits for a continuous dash or sky sequence. A normal dash spans FLIP 8 plus
     * at most KICK 60, 68 ticks, and a sky skill at most 8 + 22 + 48 + 48 = 126, so these budgets
     * sit above a normal run.
     */
    public static final int DASH_TICK_BUDGET = 110;

    public static final int SKY_TICK_BUDGET = 170;

    /**
     * Ticks that no-gravity or no-clip may linger outside dash and sky phases before forceGround
     * clears them.
     */
    public static final int AIR_DANGLING_GRACE = 6;

    /**
     * The echo lasts 100 ticks, scales movement speed through the modifier below, and drops
     * BlinkGoal's interval to 2 ticks.
     */
    public static final int VOID_ECHO_LIFE = 100;

    public static final int VOID_ECHO_HASTE = 10;

    public static final double VOID_ECHO_SPEED_BONUS = 0.60;

    public static final int VOID_ECHO_BLINK_INTERVAL = 2;

    /**
     * Radius band of blinkRushRing's first fourteen, grounded tries around the target during the
     * echo.
     */
    public static final double ECHO_RING_MIN = 1.2;

    public static final double ECHO_RING_MAX = 2.6;

    /**
     * Red and violet dust shared by the echo, sky-hold and iron-reveal effects; the vector is an
     * RGB colour in 0 to 1 and the float is the particle scale.
     */
    private static final DustParticleOptions VOID_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.12F, 0.08F), 1.5F);

    private static final DustParticleOptions VOID_DUST_VIOLET =
            new DustParticleOptions(new Vector3f(0.62F, 0.10F, 1.0F), 1.5F);

    /**
     * Fixed id lets applyVoidEchoSpeed detect a modifier that is already present and lets
     * removeVoidEchoSpeed drop it by id.
     */
    private static final UUID VOID_ECHO_SPEED_UUID =
            UUID.fromString("f3a7c9d2-5b18-4e6a-90c4-7d2e61a8b504");

    /**
     * MULTIPLY_TOTAL with 0.60 scales the final movement speed by 1.6, so the base 0.28 becomes
     * 0.448 while the echo lasts.
     */
    private static final AttributeModifier VOID_ECHO_SPEED_MODIFIER = new AttributeModifier(
            VOID_ECHO_SPEED_UUID, "void_echo_rush", VOID_ECHO_SPEED_BONUS,
            AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Combat states synced to clients as the ordinal in DATA_PHASE, so both sides must share this
     * order. duration is the nominal length in ticks; phaseDuration shortens the combo phases by
     * weapon and echo, SLAM is timed by the attack style instead, and IDLE's 0 marks it as
     * untimed.
     */
    public enum Phase {
        IDLE(0),
        BACKSTEP(3),
        DRAW(10),
        WARP(2),
        SLAM(7),
        HOLD_HEAD(26),
        SUMMON(34),
        TAUNT_IN(5),
        CLAP(60),
        FLIP(8),
        KICK(60),
        DRINK(70),
        GUARD(14),
        SKY_FLIP(8),
        SKY_HOLD(22),
        SKY_SLASH(48),
        SKY_FALL(16);

        public final int duration;

        Phase(int duration) {
            this.duration = duration;
        }

        /**
         * Out-of-range ids are clamped to the first or last constant rather than throwing, so a
         * bad synced value reads as IDLE or SKY_FALL.
         */
        public static Phase byId(int id) {
            Phase[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    /**
     * Slam variants: duration is the SLAM length in ticks and hitTick the phase tick on which the
     * strike runs. rollAttackStyleForCombo never draws the last two, which only the void echo
     * sets.
     */
    public enum AttackStyle {
        THRUST(6, 3),

        LAUNCH(8, 4),

        SMASH(9, 5),

        CLEAVE(7, 3),

        HORIZON(7, 3),

        RIPPER(8, 4),

        DIVE(16, 9),

        RUSH_R(2, 1),

        RUSH_L(2, 1);

        public final int duration;

        public final int hitTick;

        AttackStyle(int duration, int hitTick) {
            this.duration = duration;
            this.hitTick = hitTick;
        }

        public static AttackStyle byId(int id) {
            AttackStyle[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    /**
     * Sword stages, synced and saved by ordinal. NONE is the constructed state; reconcileWeapon
     * and revealWeapon both turn it into a wooden sword.
     */
    public enum Weapon {
        NONE(0.0),
        WOOD(WOOD_SWORD_DAMAGE),
        STONE(STONE_SWORD_DAMAGE),
        IRON(IRON_SWORD_DAMAGE);

        public final double damage;

        Weapon(double damage) {
            this.damage = damage;
        }

        public static Weapon byId(int id) {
            Weapon[] values = values();
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    /**
     * Speech-bubble states derived from the phase on each call by bubbleState, so clients get them
     * without extra synced data.
     */
    public enum Bubble {
        NONE,
        QUESTION,
        SWORD,
        SMILE,
        DRINK
    }

    /**
     * Synced values are read on both sides; each change reaches m_7350_, which restarts the
     * matching animation clock.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    // Low 4 bits: current walk slot; higher bits: resync sequence counter.
    private static final EntityDataAccessor<Integer> DATA_WALK_BEAT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Integer> DATA_ATTACK_STYLE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);

    private static final EntityDataAccessor<Boolean> DATA_VOID_ECHO =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135035_);

    /**
     * Thirteen slots fit in the four low bits of DATA_WALK_BEAT; walkSlot maps the unused values
     * 13 to 15 back to 0. WALK_SLOT_LEN holds each slot's length in ticks, 140 for the whole
     * cycle.
     */
    public static final int WALK_SLOT_COUNT = 13;

    public static final int[] WALK_SLOT_LEN = {8, 14, 12, 14, 8, 10, 14, 10, 10, 10, 10, 10, 10};

    /**
     * Movement modes read by m_7023_ and tickWalkBeat: stand zeroes travel input, shuffle scales
     * it by 0.42, step by 0.60 plus a small forward kick, and lunge keeps full input plus a larger
     * kick.
     */
    public static final int WALK_MOVE_STAND = 0;

    public static final int WALK_MOVE_SHUFFLE = 1;

    public static final int WALK_MOVE_LUNGE = 2;

    public static final int WALK_MOVE_STEP = 3;

    /**
     * Slot 0 shuffles, slot 1 stands, slot 2 lunges, slots 3 to 6 stand and slots 7 to 12 step.
     */
    public static final int[] WALK_SLOT_MOVE = {1, 0, 2, 0, 0, 0, 0, 3, 3, 3, 3, 3, 3};

    /**
     * Boss bar shown to players within 128 blocks; created per entity and emptied on death and
     * removal.
     */
    private final ServerBossEvent bossEvent;

    /**
     * Starts at -1, which no health fraction can equal, so the first living server tick always
     * pushes progress.
     */
    private float lastBarProgress = -1.0F;

    /**
     * Ticks before a landed hit may trigger another defensive teleport; set per stage by
     * hurtBlinkCooldownFor only after a blink succeeds.
     */
    private int hurtBlinkCooldown;

    /**
     * Strikes made with the current wooden or stone sword; reset when a sword shatters and when
     * reconcile starts a fight from NONE.
     */
    private int swordHits;

    /**
     * False after construction and after loading, so the first server tick runs reconcileWeapon to
     * rebuild the held sword and damage from the stored stage.
     */
    private boolean weaponReady;

    /**
     * Ticks toward the next taunt heal; zeroed on every tick outside a taunt and when a hit breaks
     * one.
     */
    private int tauntHealClock;

    /**
     * Countdown set when a hit breaks a taunt; KatanaComboGoal neither starts nor begins a combo
     * while it is positive.
     */
    private int tauntGrace;

    /**
     * Ticks before a random parry may start again; cleared on load.
     */
    private int parryCooldown;

    /**
     * Ticks spent in GUARD: the counter runs on tick 8 and the guard ends on tick 14.
     */
    private int guardTicks;

    /**
     * Entity that provoked the current guard; faced each guard tick, target of the counter, and
     * cleared whenever the guard ends.
     */
    private LivingEntity parryAttacker;

    /**
     * Ticks before the sky skill may be chosen again; saved, so a reload does not reset it.
     */
    private int spaceCooldown;

    /**
     * Remaining echo ticks; positive exactly while DATA_VOID_ECHO is true on the server.
     */
    private int voidEchoTicks;

    /**
     * Set by shatterSpace; m_8119_ turns it into startVoidEcho on the first tick with no sky phase
     * active, so the echo begins only after the fall has ended.
     */
    private boolean voidEchoArmed;

    /**
     * Angle around the target of the last accepted rush teleport; blinkRushRing swings away from
     * it so successive rush spots jump around the target.
     */
    private double lastRushBlinkAngle;

    /**
     * Consecutive ticks spent in a dash or sky phase, compared against the budgets by
     * tickAirWatchdog.
     */
    private int airShowTicks;

    /**
     * Consecutive ticks with no-gravity or no-clip left on outside dash and sky phases.
     */
    private int danglingAirTicks;

    /**
     * tickCount at the last phase change, or style change during SLAM, on whichever side saw it;
     * phaseProgress measures from here.
     */
    private int phaseStartTick;

    /**
     * Ticks into the current walk slot, counted on the server.
     */
    private int walkBeatClock;

    /**
     * Whether the server walk rhythm is running. Blinks and any tick that is not idle, grounded
     * and pathing clear it, so the next running tick starts a fresh slot with a kick.
     */
    private boolean walkBeatRunning;

    /**
     * Client age at which the last walk beat arrived. The -1000 start puts elapsed time far beyond
     * any slot, so isWalkBeatActive reads false until the first update.
     */
    public float walkBeatSyncAge = -1000.0F;

    /**
     * Pose buffer of 21 floats. The X indices are spaced three apart, ahead of a body bob and two
     * leg lifts at 18 to 20; animPoseReady is cleared on load.
     */
    public final float[] animPose = new float[21];
    public boolean animPoseReady;
    public static final int POSE_HEAD_X = 0, POSE_BODY_X = 3, POSE_RARM_X = 6, POSE_LARM_X = 9;
    public static final int POSE_RLEG_X = 12, POSE_LLEG_X = 15, POSE_BODY_BOB = 18;
    public static final int POSE_RLEG_LIFT = 19, POSE_LLEG_LIFT = 20, POSE_LENGTH = 21;

    /**
     * The bar takes its title from the entity type's description id, purple with 20 notches;
     * players are added by updateBossBarViewers.
     */
    public BlinkBerserker(EntityType<? extends BlinkBerserker> type, Level level) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(
                Component.m_237115_(type.m_20675_()),
                BossEvent.BossBarColor.PURPLE,
                BossEvent.BossBarOverlay.NOTCHED_20);
    }

    /**
     * Base attributes start with 800 max health and the wooden sword's damage; equipWeapon and
     * shatterSwordInto overwrite the damage base per stage, and the other values stay fixed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 800.0)

                .m_22268_(Attributes.f_22281_, WOOD_SWORD_DAMAGE)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22282_, 0.4)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 0.8);
    }

    /**
     * Starting synced states: idle, no weapon, walk beat 0, CLEAVE and echo off. The NONE weapon
     * makes the first server tick equip a wooden sword.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE, Phase.IDLE.ordinal());
        this.f_19804_.m_135372_(DATA_WEAPON, Weapon.NONE.ordinal());
        this.f_19804_.m_135372_(DATA_WALK_BEAT, 0);
        this.f_19804_.m_135372_(DATA_ATTACK_STYLE, AttackStyle.CLEAVE.ordinal());
        this.f_19804_.m_135372_(DATA_VOID_ECHO, false);
    }

    /**
     * Lower numbers win when goals share flags. The transition, combo, chase and drink goals claim
     * move and look, so a weapon transition overrides the combo and the combo overrides chasing.
     * BlinkGoal claims no flags and runs beside whichever is active.
     */
    @Override
    protected void m_8099_() {

        this.f_21345_.m_25352_(0, new FloatGoal(this));

        this.f_21345_.m_25352_(1, new WeaponTransitionGoal(this));
        this.f_21345_.m_25352_(2, new KatanaComboGoal(this));
        this.f_21345_.m_25352_(3, new BlinkGoal(this));
        this.f_21345_.m_25352_(4, new DrunkChaseGoal(this));
        this.f_21345_.m_25352_(5, new IdleDrinkGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.85, 0.35F));

        // Retaliates against whoever hurt it, otherwise takes the nearest player; m_6469_ also
        // sets a living attacker as target when none is set.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public Phase combatPhase() {
        return Phase.byId(this.f_19804_.m_135370_(DATA_PHASE));
    }

    /**
     * Skips the write when the phase is unchanged.
     */
    public void setCombatPhase(Phase phase) {
        if (combatPhase() != phase) {
            this.f_19804_.m_135381_(DATA_PHASE, phase.ordinal());
        }
    }

    /**
     * Phases of the blink-and-slam combo; combined with the other predicates below into
     * isActionBusy.
     */
    public boolean isComboBusy() {
        return switch (combatPhase()) {
            case BACKSTEP, DRAW, WARP, SLAM -> true;
            default -> false;
        };
    }

    public boolean isTaunting() {
        Phase phase = combatPhase();
        return phase == Phase.TAUNT_IN || phase == Phase.CLAP;
    }

    public boolean isWeaponTransition() {
        Phase phase = combatPhase();
        return phase == Phase.HOLD_HEAD || phase == Phase.SUMMON;
    }

    public boolean isDashing() {
        Phase phase = combatPhase();
        return phase == Phase.FLIP || phase == Phase.KICK;
    }

    public boolean isDrinking() {
        return combatPhase() == Phase.DRINK;
    }

    public boolean isSkySkill() {
        Phase phase = combatPhase();
        return phase == Phase.SKY_FLIP || phase == Phase.SKY_HOLD
                || phase == Phase.SKY_SLASH || phase == Phase.SKY_FALL;
    }

    public boolean isParrying() {
        return combatPhase() == Phase.GUARD;
    }

    public boolean isVoidEcho() {
        return (Boolean) this.f_19804_.m_135370_(DATA_VOID_ECHO);
    }

    /**
     * Together these cover all sixteen non-idle phases, so the result equals the phase not being
     * IDLE; callers that care about one family use the separate predicates.
     */
    public boolean isActionBusy() {
        return isComboBusy() || isTaunting() || isWeaponTransition() || isDashing()
                || isDrinking() || isParrying() || isSkySkill();
    }

    /**
     * Question mark while holding the head, sword while summoning, smile while clapping, drink
     * while drinking; every other phase shows none.
     */
    public Bubble bubbleState() {
        return switch (combatPhase()) {
            case HOLD_HEAD -> Bubble.QUESTION;
            case SUMMON -> Bubble.SWORD;
            case CLAP -> Bubble.SMILE;
            case DRINK -> Bubble.DRINK;
            default -> Bubble.NONE;
        };
    }

    /**
     * Masks the slot out of DATA_WALK_BEAT and treats 13 to 15 as slot 0, so lookups in the slot
     * tables stay in range.
     */
    public int walkSlot() {
        int slot = (Integer) this.f_19804_.m_135370_(DATA_WALK_BEAT) & 0xF;
        return slot < WALK_SLOT_COUNT ? slot : 0;
    }

    /**
     * Client check that a beat arrived recently: true from 2 ticks before the sync age to 6 ticks
     * past the slot length, e.g. elapsed -2 to 20 for slot 1 of length 14.
     */
    public boolean isWalkBeatActive(float ageInTicks) {
        float elapsed = ageInTicks - this.walkBeatSyncAge;
        return elapsed >= -2.0F && elapsed <= (float) WALK_SLOT_LEN[walkSlot()] + 6.0F;
    }

    /**
     * Ticks since the beat arrived, clamped to 0 through slot length plus 2, e.g. 0 to 16 for slot
     * 1.
     */
    public float walkBeatElapsed(float ageInTicks) {
        return Mth.m_14036_(ageInTicks - this.walkBeatSyncAge,
                0.0F, (float) WALK_SLOT_LEN[walkSlot()] + 2.0F);
    }

    public AttackStyle attackStyle() {
        return AttackStyle.byId((Integer) this.f_19804_.m_135370_(DATA_ATTACK_STYLE));
    }

    /**
     * In the echo the style only alternates RUSH_R and RUSH_L. Otherwise it draws from the first
     * seven styles and redraws once on a repeat, so the same style returns with probability 1/7 ×
     * 1/7 = 1/49.
     */
    void rollAttackStyleForCombo() {
        if (isVoidEcho()) {
            AttackStyle next =
                    attackStyle() == AttackStyle.RUSH_R ? AttackStyle.RUSH_L : AttackStyle.RUSH_R;
            this.f_19804_.m_135381_(DATA_ATTACK_STYLE, next.ordinal());
            return;
        }
        AttackStyle[] values = AttackStyle.values();

        // The two rush styles at the end are reserved for the void echo.
        int pool = values.length - 2;
        AttackStyle rolled = values[this.f_19796_.m_188503_(pool)];
        if (rolled == attackStyle()) {
            rolled = values[this.f_19796_.m_188503_(pool)];
        }
        this.f_19804_.m_135381_(DATA_ATTACK_STYLE, rolled.ordinal());
    }

    /**
     * Iron gives backstep 1, draw 5 (3 in the echo) and warp 1; stone gives backstep 2 (1), draw 7
     * (5) and warp 1. For wood, the echo cuts 5 ticks from these three with a floor of 1, so draw
     * 10 becomes 5 and warp 2 becomes 1. Every other phase keeps its enum duration.
     */
    public int phaseDuration(Phase phase) {
        Weapon weapon = weapon();
        boolean echo = isVoidEcho();

        if (weapon == Weapon.IRON) {
            switch (phase) {
                case BACKSTEP:

                    return 1;
                case DRAW:
                    return echo ? 3 : 5;
                case WARP:
                    return 1;
                default:
                    break;
            }
        } else if (weapon == Weapon.STONE) {
            switch (phase) {
                case BACKSTEP:
                    return echo ? 1 : 2;
                case DRAW:
                    return echo ? 5 : 7;
                case WARP:
                    return 1;
                default:
                    break;
            }
        }
        if (echo) {
            switch (phase) {
                case BACKSTEP:
                case DRAW:
                case WARP:
                    return Math.max(1, phase.duration - 5);
                default:
                    break;
            }
        }
        return phase.duration;
    }

    /**
     * Animation progress from 0 to 1 for the current phase, measured from phaseStartTick; IDLE
     * always reads 0. SLAM uses the style duration, so a 9-tick SMASH is at 0.5 after 4.5 ticks.
     */
    public float phaseProgress(float ageInTicks) {
        Phase phase = combatPhase();
        if (phase == Phase.IDLE || phase.duration <= 0) {
            return 0.0F;
        }
        int duration = phase == Phase.SLAM ? attackStyle().duration : phaseDuration(phase);
        float elapsed = ageInTicks - (float) this.phaseStartTick;
        return Mth.m_14036_(elapsed / (float) duration, 0.0F, 1.0F);
    }

    /**
     * Runs on either side when a synced value changes. A new phase restarts the progress clock; a
     * style change inside SLAM does the same because echo rushes re-roll the style without leaving
     * SLAM; a walk beat records the age at which the slot began.
     */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        if (DATA_PHASE.equals(key)) {
            this.phaseStartTick = this.f_19797_;
        } else if (DATA_ATTACK_STYLE.equals(key) && combatPhase() == Phase.SLAM) {
            this.phaseStartTick = this.f_19797_;
        } else if (DATA_WALK_BEAT.equals(key)) {
            this.walkBeatSyncAge = (float) this.f_19797_;
        }
        super.m_7350_(key);
    }

    public Weapon weapon() {
        return Weapon.byId((Integer) this.f_19804_.m_135370_(DATA_WEAPON));
    }

    /**
     * Stores the stage, puts the matching sword in the main hand, or empties it for NONE, and sets
     * the damage base to the stage's damage.
     */
    private void equipWeapon(Weapon weapon) {
        this.f_19804_.m_135381_(DATA_WEAPON, weapon.ordinal());
        ItemStack stack;
        if (weapon == Weapon.WOOD) {
            stack = new ItemStack(Items.f_42420_);
        } else if (weapon == Weapon.STONE) {
            stack = new ItemStack(Items.f_42425_);
        } else if (weapon == Weapon.IRON) {
            stack = new ItemStack(Items.f_42383_);
        } else {
            stack = ItemStack.f_41583_;
        }
        m_8061_(EquipmentSlot.MAINHAND, stack);
        AttributeInstance attribute = m_21051_(Attributes.f_22281_);
        if (attribute != null) {
            attribute.m_22100_(weapon.damage);
        }
    }

    /**
     * Runs once after construction or load. NONE starts the fight with a wooden sword and zero
     * hits. Otherwise the item is replaced only when the hand does not already hold the stage's
     * sword, and the damage base is rewritten either way, so a loaded stone stage holding a stone
     * sword keeps it and gets 20 damage.
     */
    private void reconcileWeapon() {
        Weapon weapon = weapon();
        ItemStack hand = m_21205_();
        if (weapon == Weapon.NONE) {
            this.swordHits = 0;
            equipWeapon(Weapon.WOOD);
            return;
        }
        boolean matches = switch (weapon) {
            case WOOD -> hand.m_150930_(Items.f_42420_);
            case STONE -> hand.m_150930_(Items.f_42425_);
            case IRON -> hand.m_150930_(Items.f_42383_);
            default -> false;
        };
        if (!matches) {
            equipWeapon(weapon);
        } else {
            AttributeInstance attribute = m_21051_(Attributes.f_22281_);
            if (attribute != null) {
                attribute.m_22100_(weapon.damage);
            }
        }
    }

    public int swordHits() {
        return this.swordHits;
    }

    /**
     * Lets the nested goals draw from the entity's own random source.
     */
    RandomSource berserkerRandom() {
        return this.f_19796_;
    }

    /**
     * Server side, in order: first-tick weapon reconcile, cooldowns, guard and echo ticks, air
     * watchdog, fall reset, taunt healing, walking dust and boss bar upkeep. Client side, while
     * alive: aura, echo spiral, footstep and enrage particles chosen from the synced phase and
     * recent movement.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            if (!this.weaponReady) {
                this.weaponReady = true;
                reconcileWeapon();
            }
            // Each cooldown drops by one per server tick and stops at zero.
            if (this.hurtBlinkCooldown > 0) {
                this.hurtBlinkCooldown--;
            }
            if (this.parryCooldown > 0) {
                this.parryCooldown--;
            }
            if (this.spaceCooldown > 0) {
                this.spaceCooldown--;
            }
            // The guard advances here; KatanaComboGoal leaves GUARD untouched.
            if (combatPhase() == Phase.GUARD) {
                tickParryGuard();
            }
            // An active echo counts down. An armed one starts only once no sky phase is active,
            // and the flag is cleared first so it fires once.
            if (this.voidEchoTicks > 0) {
                tickVoidEcho();
            } else if (this.voidEchoArmed && !isSkySkill()) {
                this.voidEchoArmed = false;
                startVoidEcho();
            }
            tickAirWatchdog();
            // Mid-air during any action without no-gravity, fall distance is zeroed each tick, so
            // landing from a hop, leap or blink is not scored as a fall.
            if (!m_20096_() && isActionBusy() && !m_20068_()) {

                this.f_19789_ = 0.0F;
            }
            if (this.tauntGrace > 0) {
                this.tauntGrace--;
            }
            if (isTaunting()) {
                this.tauntHealClock++;
                if (this.tauntHealClock >= TAUNT_HEAL_INTERVAL) {
                    this.tauntHealClock = 0;
                    // The heal is a share of max health, so its size does not change as health
                    // drops; 800 × 0.02 = 16 per heal.
                    float amount = m_21233_() * TAUNT_HEAL_RATIO;
                    m_5634_(amount);
                    if (this.f_19797_ % 20 == 0) {
                        m_5496_(SoundEvents.f_11871_, 0.8F, 1.4F);
                    }
                    if (m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123748_,
                                m_20185_(), m_20186_() + 1.8, m_20189_(),
                                3, 0.35, 0.25, 0.35, 0.0);
                        if (this.f_19797_ % 2 == 0) {
                            serverLevel.m_8767_(ParticleTypes.f_123799_,
                                    m_20185_(), m_20186_() + 1.0, m_20189_(),
                                    4, 0.5, 0.8, 0.5, 1.0E-2);
                        }
                    }
                }
            } else {
                this.tauntHealClock = 0;
            }
            // Walking dust needs a squared horizontal speed above 4e-4, which is more than 0.02
            // blocks per tick, on even ticks and outside actions; one such tick in three adds a
            // second particle.
            if (m_20184_().m_165925_() > 4.0E-4 && this.f_19797_ % 2 == 0 && !isActionBusy()
                    && m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                        m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        m_20186_() + 0.3 + this.f_19796_.m_188500_() * 1.6,
                        m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                        2, 0.10, 0.30, 0.10, 0.02);
                if (this.f_19796_.m_188503_(3) == 0) {
                    serverLevel.m_8767_(ParticleTypes.f_123771_,
                            m_20185_(), m_20186_() + 1.0 + this.f_19796_.m_188500_(), m_20189_(),
                            1, 0.40, 0.70, 0.40, 0.01);
                }
            }
            // Dead: viewers are removed once the set is non-empty. Alive: progress is pushed only
            // on change, and the viewer list is refreshed every 20 ticks.
            if (!m_6084_()) {
                if (!this.bossEvent.m_8324_().isEmpty()) {
                    this.bossEvent.m_7706_();
                }
            } else {
                float progress = m_21223_() / m_21233_();
                if (progress != this.lastBarProgress) {
                    this.bossEvent.m_142711_(progress);
                    this.lastBarProgress = progress;
                }
                if (this.f_19797_ % 20 == 0) {
                    updateBossBarViewers();
                }
            }
        } else if (m_9236_() instanceof ClientLevel clientLevel && m_6084_()) {
            Phase phase = combatPhase();
            // Dash and aerial phases except SKY_FALL get the densest aura, spawned without
            // downward drift.
            boolean diving = phase == Phase.KICK || phase == Phase.FLIP
                    || phase == Phase.SKY_FLIP || phase == Phase.SKY_HOLD
                    || phase == Phase.SKY_SLASH;
            // Position change since the previous tick tells whether the boss walks; a squared
            // horizontal step above 1e-4 means more than 0.01 blocks.
            double mdx = m_20185_() - this.f_19790_;
            double mdz = m_20189_() - this.f_19792_;
            boolean walking = mdx * mdx + mdz * mdz > 1.0E-4;
            // Particles per tick: 6 in those aerial phases, otherwise 3 when enraged, otherwise 3
            // walking or 2 standing while idle, and 4 during any other action.
            int aura = diving ? 6 : isEnraged() ? 3 : phase == Phase.IDLE ? (walking ? 3 : 2) : 4;
            for (int i = 0; i < aura; i++) {
                double ax = m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.0;
                double ay = m_20186_() + this.f_19796_.m_188500_() * 2.1;
                double az = m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.0;
                clientLevel.m_7106_(
                        i % 3 == 0 ? ParticleTypes.f_123760_ : ParticleTypes.f_123799_,
                        ax, ay, az, 0.0, diving ? 0.0 : -0.015, 0.0);
            }
            if (this.f_19796_.m_188503_(4) == 0) {
                clientLevel.m_7106_(ParticleTypes.f_123771_,
                        m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        m_20186_() + 0.4 + this.f_19796_.m_188500_() * 1.6,
                        m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.8,
                        0.0, 0.03, 0.0);
            }

            // Ten particles evenly spaced by π/5 orbit the body, turning 0.8 radians per tick on
            // radii 0.5, 0.68 and 0.86, stacked 0.19 apart in height.
            if (isVoidEcho()) {
                for (int i = 0; i < 10; i++) {
                    double ang = this.f_19797_ * 0.80 + i * 0.6283185307179586;
                    double radius = 0.5 + (i % 3) * 0.18;
                    clientLevel.m_7106_(
                            (i % 2 == 0) ? VOID_DUST : VOID_DUST_VIOLET,
                            m_20185_() + Math.cos(ang) * radius,
                            m_20186_() + 0.1 + ((i * 0.19) % 1.9),
                            m_20189_() + Math.sin(ang) * radius,
                            0.0, 0.04, 0.0);
                }
                if (this.f_19797_ % 3 == 0) {
                    clientLevel.m_7106_(ParticleTypes.f_175830_,
                            m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.6,
                            m_20186_() + 0.2 + this.f_19796_.m_188500_() * 1.8,
                            m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.6,
                            0.0, -0.01, 0.0);
                }
            }

            // Ground dust every third tick while walking on the ground.
            if (m_20096_() && walking && this.f_19797_ % 3 == 0) {
                clientLevel.m_7106_(ParticleTypes.f_123760_,
                        m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        m_20186_() + 0.05,
                        m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        0.0, 0.01, 0.0);
            }

            // Two extra particles on even ticks while enraged.
            if (isEnraged() && this.f_19797_ % 2 == 0) {
                for (int i = 0; i < 2; i++) {
                    clientLevel.m_7106_(ParticleTypes.f_123746_,
                            m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                            m_20186_() + this.f_19796_.m_188500_() * 2.0,
                            m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.9,
                            0.0, -0.02, 0.0);
                }
            }
        }
    }

    /**
     * After the normal server AI step, advances the walk rhythm. While idle in a stand slot, slow
     * horizontal drift with squared speed under 0.05 is zeroed so the boss visibly halts, while
     * faster knockback is left alone.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        tickWalkBeat();
        if (this.walkBeatRunning && combatPhase() == Phase.IDLE
                && WALK_SLOT_MOVE[walkSlot()] == WALK_MOVE_STAND) {
            Vec3 mv = m_20184_();
            if (mv.m_165925_() < 5.0E-2) {
                m_20334_(0.0, mv.f_82480_, 0.0);
            }
        }
    }

    /**
     * Server-only walk rhythm, running while idle, grounded and following a path. The first
     * running tick starts the clock at 0 in the current slot; once the clock passes the slot
     * length it resets to 1 and advances, so a later slot 1 lasts 14 ticks. Each slot start
     * rewrites the synced value so clients restart their beat animation.
     */
    private void tickWalkBeat() {
        if (m_9236_().f_46443_) {
            return;
        }
        boolean wantRunning = combatPhase() == Phase.IDLE && m_20096_()
                && !m_21573_().m_26571_();
        if (!wantRunning) {
            this.walkBeatRunning = false;
            return;
        }
        int slot = walkSlot();
        boolean resync = false;
        if (!this.walkBeatRunning) {
            this.walkBeatRunning = true;
            this.walkBeatClock = 0;
            resync = true;
        } else {
            this.walkBeatClock++;
            if (this.walkBeatClock > WALK_SLOT_LEN[slot]) {
                this.walkBeatClock = 1;
                slot = (slot + 1) % WALK_SLOT_COUNT;
                resync = true;
            }
        }
        if (resync) {
            // Bumping the sequence makes the value change even when the slot stays the same.
            int seq = ((Integer) this.f_19804_.m_135370_(DATA_WALK_BEAT) >> 4) + 1 & 0xFF;
            this.f_19804_.m_135381_(DATA_WALK_BEAT, (seq << 4) | slot);
        }

        // A fresh start (clock 0) and a slot advance (clock 1) both pass this test, so lunge and
        // step slots kick on their first tick.
        if (resync && this.walkBeatClock <= 1) {
            int mode = WALK_SLOT_MOVE[slot];
            if (mode == WALK_MOVE_LUNGE) {
                walkKick(0.16, 0.045);
            } else if (mode == WALK_MOVE_STEP) {
                walkKick(0.08, 0.018);
            }
        }
    }

    /**
     * Adds a push along the body yaw: -sin on x and cos on z point in the facing direction, so at
     * yaw 0 the push goes toward +z. Lunge adds 0.16 with a 0.045 hop, step 0.08 with 0.018.
     */
    private void walkKick(double power, double hop) {
        double angle = Math.toRadians(m_146908_());
        m_20256_(m_20184_().m_82520_(
                -Mth.m_14031_((float) angle) * power, hop,
                Mth.m_14089_((float) angle) * power));
    }

    /**
     * Shapes travel input during the rhythm: stand zeroes it, shuffle keeps 42%, step 60% and
     * lunge all of it, so pathing moves in bursts. Any other phase, or a stopped rhythm, passes
     * input through.
     */
    @Override
    public void m_7023_(Vec3 input) {
        if (!m_9236_().f_46443_ && this.walkBeatRunning
                && combatPhase() == Phase.IDLE) {
            int mode = WALK_SLOT_MOVE[walkSlot()];
            if (mode == WALK_MOVE_STAND) {
                input = Vec3.f_82478_;
            } else if (mode == WALK_MOVE_SHUFFLE) {
                input = input.m_82490_(0.42);
            } else if (mode == WALK_MOVE_STEP) {
                input = input.m_82490_(0.60);
            }
        }
        super.m_7023_(input);
    }

    /**
     * Saves the stage ordinal, hit count, sky cooldown and echo state; phase, guard and air
     * counters are not written and load resets them.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SwordStage", weapon().ordinal());
        tag.m_128405_("SwordHits", this.swordHits);
        tag.m_128405_("SpaceCooldown", this.spaceCooldown);
        tag.m_128405_("VoidEchoTicks", this.voidEchoTicks);
        tag.m_128379_("VoidEchoArmed", this.voidEchoArmed);
    }

    /**
     * Clamps loaded values (hits 0 to 10, echo 0 to 100, cooldown at least 0), returns to IDLE
     * with gravity, collision and walk rhythm reset, and clears weaponReady so the next server
     * tick reconciles the held sword with the stage.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(DATA_WEAPON, Weapon.byId(tag.m_128451_("SwordStage")).ordinal());
        this.swordHits = Mth.m_14045_(tag.m_128451_("SwordHits"), 0, STONE_SWORD_MAX_HITS);
        this.weaponReady = false;

        this.f_19804_.m_135381_(DATA_PHASE, Phase.IDLE.ordinal());
        this.airShowTicks = 0;
        this.danglingAirTicks = 0;
        this.tauntHealClock = 0;
        this.tauntGrace = 0;
        this.parryCooldown = 0;
        this.guardTicks = 0;
        this.parryAttacker = null;
        this.spaceCooldown = Math.max(0, tag.m_128451_("SpaceCooldown"));
        this.voidEchoTicks = Mth.m_14045_(tag.m_128451_("VoidEchoTicks"), 0, VOID_ECHO_LIFE);
        this.voidEchoArmed = tag.m_128471_("VoidEchoArmed");
        // The modifier is added as transient in applyVoidEchoSpeed and so is not saved, which is
        // why a reloaded active echo reapplies it here.
        if (this.voidEchoTicks > 0) {

            this.f_19804_.m_135381_(DATA_VOID_ECHO, true);
            applyVoidEchoSpeed();
        }
        m_20242_(false);
        this.f_19794_ = false;
        this.animPoseReady = false;
        this.walkBeatClock = 0;
        this.walkBeatRunning = false;
    }

    /**
     * Each player in the level within 128 blocks (squared 16384) is added and every other one
     * removed; called every 20 ticks.
     */
    private void updateBossBarViewers() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            List<ServerPlayer> players = serverLevel.m_6907_();
            for (ServerPlayer player : players) {
                if (player.m_20280_(this) < 128.0 * 128.0) {
                    this.bossEvent.m_6543_(player);
                } else {
                    this.bossEvent.m_6539_(player);
                }
            }
        }
    }

    /**
     * On death clears the aerial flags, empties and hides the bar and removes all viewers.
     */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        m_20242_(false);
        this.f_19794_ = false;
        this.bossEvent.m_142711_(0.0F);
        this.bossEvent.m_8321_(false);
        this.bossEvent.m_7706_();
    }

    /**
     * Server only: drops all bar viewers and the aerial flags when the entity leaves the level.
     */
    @Override
    public void onRemovedFromWorld() {
        super.onRemovedFromWorld();
        if (!m_9236_().f_46443_) {
            this.bossEvent.m_7706_();
            m_20242_(false);
            this.f_19794_ = false;
        }
    }

    public boolean isEnraged() {
        return m_21223_() <= m_21233_() * ENRAGE_HEALTH_RATIO;
    }

    /**
     * Math.max keeps the echo interval at one tick or more even if the constant is changed to
     * zero.
     */
    public int blinkIntervalFor() {
        if (isVoidEcho()) {

            return Math.max(1, VOID_ECHO_BLINK_INTERVAL);
        }
        Weapon weapon = weapon();
        boolean enraged = isEnraged();
        if (weapon == Weapon.IRON) {

            return enraged ? BLINK_INTERVAL_IRON_ENRAGED : BLINK_INTERVAL_IRON;
        }
        if (weapon == Weapon.STONE) {
            return enraged ? BLINK_INTERVAL_STONE_ENRAGED : BLINK_INTERVAL_STONE;
        }
        return enraged ? BLINK_INTERVAL_ENRAGED : BLINK_INTERVAL;
    }

    /**
     * Chance that a landed hit triggers a defensive teleport: 60% wood, 75% stone, 85% iron and
     * 95% iron during the echo.
     */
    private float hurtBlinkChance() {
        Weapon weapon = weapon();
        if (weapon == Weapon.IRON) {

            return isVoidEcho() ? 0.95F : 0.85F;
        }
        return weapon == Weapon.STONE ? 0.75F : 0.60F;
    }

    /**
     * Ticks before the next defensive teleport after a successful one: 30 wood, 16 stone, 8 iron
     * and 3 iron during the echo.
     */
    private int hurtBlinkCooldownFor() {
        Weapon weapon = weapon();
        if (weapon == Weapon.IRON) {
            return isVoidEcho() ? 3 : 8;
        }
        return weapon == Weapon.STONE ? 16 : 30;
    }

    /**
     * True through weapon transition, taunting and drinking, otherwise whatever the superclass
     * reports.
     */
    @Override
    public boolean m_6052_() {
        return isWeaponTransition() || isTaunting() || isDrinking() || super.m_6052_();
    }

    /**
     * NaN or non-positive damage becomes 0, and anything above 20% of max health is cut to it; 300
     * against 800 max health becomes 160.
     */
    private float capIncomingDamage(float amount) {
        if (Float.isNaN(amount) || amount <= 0.0F) {
            return 0.0F;
        }
        float cap = m_21233_() * DAMAGE_CAP_RATIO;
        return amount > cap ? cap : amount;
    }

    /**
     * Clamps again at the final damage step, so anything arriving here is held to the same cap;
     * zero or less returns without applying anything.
     */
    @Override
    protected void m_6475_(DamageSource source, float amount) {

        if (!m_9236_().f_46443_) {
            amount = capIncomingDamage(amount);
            if (amount <= 0.0F) {
                return;
            }
        }
        super.m_6475_(source, amount);
    }

    /**
     * Caps the hit, then GUARD or a new parry may swallow it before the normal damage path. A
     * landed hit breaks a taunt with a 30-tick grace, makes a living attacker the target when none
     * is set, and may fire a defensive teleport.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {

        if (!m_9236_().f_46443_) {
            amount = capIncomingDamage(amount);
        }

        if (!m_9236_().f_46443_ && m_6084_() && amount > 0.0F) {
            Entity striker = source.m_7639_();
            if (combatPhase() == Phase.GUARD) {

                if (striker instanceof LivingEntity
                        && m_20270_(striker) <= PARRY_REACH) {
                    emitParrySparks();
                    m_5496_(SoundEvents.f_12346_, 0.9F, 1.1F);
                    return false;
                }
                // During GUARD, a hit from a non-living source or from farther than 5 blocks still
                // lands, halved: 40 becomes 20.
                amount *= 0.5F;
            } else if (this.parryCooldown <= 0 && !isActionBusy() && !isVoidEcho()
                    && striker instanceof LivingEntity parryFrom && parryFrom != this
                    && m_20270_(parryFrom) <= PARRY_REACH
                    && this.f_19796_.m_188501_() < PARRY_CHANCE) {
                beginParry(parryFrom);
                return false;
            }
        }
        boolean flag = super.m_6469_(source, amount);
        if (flag && !m_9236_().f_46443_) {
            // Breaking a taunt stops healing and returns to IDLE; the grace holds KatanaComboGoal
            // off the next combo for 30 ticks.
            if (isTaunting()) {
                this.tauntHealClock = 0;
                this.tauntGrace = TAUNT_CANCEL_GRACE;
                setCombatPhase(Phase.IDLE);
                m_5496_(SoundEvents.f_12507_, 0.9F, 0.7F);
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_123792_,
                            m_20185_(), m_20186_() + 2.0, m_20189_(),
                            6, 0.4, 0.3, 0.4, 0.0);
                    serverLevel.m_8767_(ParticleTypes.f_123799_,
                            m_20185_(), m_20186_() + 1.2, m_20189_(),
                            12, 0.5, 0.9, 0.5, 0.01);
                }
            }
            Entity attacker = source.m_7639_();
            if (attacker instanceof LivingEntity livingAttacker) {
                if (m_5448_() == null) {
                    m_6710_(livingAttacker);
                }
                // The cooldown is set only when blinkNear found a spot 2.5 to 5.5 blocks from the
                // attacker, so a failed search lets the next hit try again.
                if (!isActionBusy()
                        && this.hurtBlinkCooldown <= 0
                        && this.f_19796_.m_188501_() < hurtBlinkChance()) {
                    if (blinkNear(livingAttacker, 2.5, 5.5)) {
                        this.hurtBlinkCooldown = hurtBlinkCooldownFor();
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Charge effect at the right hand: for yaw θ the right vector is (-cos θ, -sin θ), placed 0.38
     * out and 1.15 up, so at yaw 0 the hand is at x - 0.38. Ten particles spawn on random points
     * of a ring 0.55 to 1.15 wide around it.
     */
    public void emitChargeParticles() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        float yawRad = m_146908_() * 0.017453292F;
        double rightX = -Mth.m_14089_(yawRad);
        double rightZ = -Mth.m_14031_(yawRad);
        double handX = m_20185_() + rightX * 0.38;
        double handZ = m_20189_() + rightZ * 0.38;
        double handY = m_20186_() + 1.15;

        for (int i = 0; i < 10; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double radius = 0.55 + this.f_19796_.m_188500_() * 0.6;
            serverLevel.m_8767_(ParticleTypes.f_123806_,
                    handX + Mth.m_14089_((float) angle) * radius,
                    handY + this.f_19796_.m_188500_() * 1.0 - 0.25,
                    handZ + Mth.m_14031_((float) angle) * radius,
                    1, 0.0, -0.05, 0.0, 0.0);
        }
        serverLevel.m_8767_(ParticleTypes.f_123799_, handX, handY + 0.3, handZ,
                12, 0.40, 0.60, 0.40, 0.01);
        serverLevel.m_8767_(ParticleTypes.f_123771_, handX, handY + 0.3, handZ,
                8, 0.35, 0.50, 0.35, 0.01);

        serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.2, m_20189_(),
                8, 0.50, 0.80, 0.50, 0.08);
        serverLevel.m_8767_(ParticleTypes.f_123789_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                5, 0.40, 0.90, 0.40, 0.03);
    }

    /**
     * Server-side melee strike: turns to the target, attacks through the standard melee hook,
     * plays the swing, applies the style follow-up and counts the strike toward a break. It is
     * skipped during non-combo actions other than GUARD, which lets the parry counter use it.
     */
    public void performSwordStrike(LivingEntity target) {
        if (m_9236_().f_46443_) {
            return;
        }
        Phase strikePhase = combatPhase();
        if (isActionBusy() && !isComboPhase(strikePhase) && strikePhase != Phase.GUARD) {
            return;
        }
        m_21391_(target, 120.0F, 90.0F);
        this.f_20885_ = m_146908_();
        boolean hit = m_7327_(target);

        m_21011_(InteractionHand.MAIN_HAND, false);
        m_5496_(SoundEvents.f_12317_, 1.1F, 0.8F + this.f_19796_.m_188501_() * 0.15F);
        if (hit) {
            m_5496_(SoundEvents.f_12057_, 0.9F, 0.7F);
        }
        applyStyleFollowup(target, hit);
        if (m_9236_() instanceof ServerLevel serverLevel) {

            double tx = target.m_20185_();
            double ty = target.m_20186_() + target.m_20206_() * 0.55;
            double tz = target.m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, tx, ty, tz,
                    42, 0.70, 0.90, 0.70, 0.12);
            serverLevel.m_8767_(ParticleTypes.f_123799_, tx, ty, tz,
                    16, 0.50, 0.80, 0.50, 0.01);

            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 1.2, m_20189_(), 26, 0.60, 0.90, 0.60, 0.10);
            serverLevel.m_8767_(ParticleTypes.f_123771_,
                    m_20185_(), m_20186_() + 1.2, m_20189_(), 10, 0.50, 0.80, 0.50, 0.01);
            if (hit) {
                serverLevel.m_8767_(ParticleTypes.f_123797_, tx, ty, tz,
                        22, 0.40, 0.60, 0.40, 0.25);
                serverLevel.m_8767_(ParticleTypes.f_123808_, tx, ty, tz,
                        10, 0.30, 0.40, 0.30, 0.05);
                serverLevel.m_8767_(ParticleTypes.f_123789_, tx, ty, tz,
                        10, 0.35, 0.50, 0.35, 0.04);
            }
        }

        // Every strike that gets this far counts, landed or not; the 5th wooden or 10th stone
        // strike shatters the sword and enters HOLD_HEAD.
        Weapon weapon = weapon();
        if (weapon == Weapon.WOOD) {
            this.swordHits++;
            if (this.swordHits >= WOOD_SWORD_MAX_HITS) {
                shatterWoodenSword();
            }
        } else if (weapon == Weapon.STONE) {
            this.swordHits++;
            if (this.swordHits >= STONE_SWORD_MAX_HITS) {
                shatterStoneSword();
            }
        }

    }

    private static boolean isComboPhase(Phase phase) {
        return phase == Phase.BACKSTEP || phase == Phase.DRAW
                || phase == Phase.WARP || phase == Phase.SLAM;
    }

    /**
     * One tick of the echo rush: teleport to a new ring spot, face the target, strike. RUSH lasts
     * 2 ticks, so each rush gets an odd tick with the full follow-up and an even tick with only a
     * small burst.
     */
    void echoRushFrameStep(LivingEntity target, int slashTick) {
        blinkRushRing(target);
        faceEntitySafe(target);
        boolean hit = echoFrameStrike(target);
        if (slashTick % 2 == 1) {

            applyStyleFollowup(target, hit);
        } else if (hit && m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55,
                    target.m_20189_(), 3, 0.30, 0.50, 0.30, 0.18);
        }
    }

    /**
     * Damage is the live value of the damage attribute, or the iron figure of 40 if the attribute
     * is missing; the echo only follows the sky skill, which needs the iron stage.
     */
    private boolean echoFrameStrike(LivingEntity target) {
        if (m_9236_().f_46443_ || !target.m_6084_() || target.m_213877_()) {
            return false;
        }
        AttributeInstance damage = m_21051_(Attributes.f_22281_);
        float amount = damage != null ? (float) damage.m_22135_() : (float) IRON_SWORD_DAMAGE;
        // Clear invulnerability frames so every rush frame can land.
        target.f_19802_ = 0;
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), amount);
        // Sound only on even ticks, so striking every tick is not matched by a sound every tick.
        if (hit && this.f_19797_ % 2 == 0) {
            m_5496_(SoundEvents.f_12313_, 0.3F, 1.7F + this.f_19796_.m_188501_() * 0.3F);
        }
        return hit;
    }

    /**
     * At tick 4 of a DIVE the boss leaps 0.42 toward the target and 0.52 up, in a random direction
     * if they share a spot. Later even ticks, while airborne, trail one particle type before
     * hitTick 9 and another after.
     */
    void diveSlashStep(LivingEntity target, int diveTick) {
        faceEntitySafe(target);
        this.f_19789_ = 0.0F;
        if (diveTick == DIVE_LAUNCH_TICK) {
            double dx = target.m_20185_() - m_20185_();
            double dz = target.m_20189_() - m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 1.0E-4) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                dx = Math.cos(a);
                dz = Math.sin(a);
                len = 1.0;
            }
            m_20334_((dx / len) * 0.42, 0.52, (dz / len) * 0.42);
            m_5496_(SoundEvents.f_11916_, 0.9F, 0.85F);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 0.35, m_20189_(),
                        22, 0.45, 0.25, 0.45, 0.08);
            }
        } else if (diveTick > DIVE_LAUNCH_TICK && !m_20096_() && diveTick % 2 == 0
                && m_9236_() instanceof ServerLevel serverLevel) {

            serverLevel.m_8767_(
                    diveTick < AttackStyle.DIVE.hitTick ? ParticleTypes.f_123789_ : ParticleTypes.f_123799_,
                    m_20185_(), m_20186_() + 1.4, m_20189_(), 3, 0.25, 0.40, 0.25, 0.02);
        }
    }

    /**
     * Effects and knockback keyed to the current style: particles play on every strike, velocity
     * and sound only on a landed hit. ux, uz is the horizontal unit vector from boss to target,
     * random when they overlap, and knockback replaces the target's velocity rather than adding to
     * it.
     */
    private void applyStyleFollowup(LivingEntity target, boolean hit) {
        if (m_9236_().f_46443_ || !target.m_6084_()) {
            return;
        }
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-4) {
            double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
            dx = Math.cos(a);
            dz = Math.sin(a);
            len = 1.0;
        }
        double ux = dx / len;
        double uz = dz / len;
        double tx = target.m_20185_();
        double ty = target.m_20186_() + target.m_20206_() * 0.5;
        double tz = target.m_20189_();

        if (m_9236_() instanceof ServerLevel serverLevel) {
            switch (attackStyle()) {
                case THRUST -> {
                    for (int i = 0; i < 5; i++) {
                        // Five puffs along the thrust line: d runs -0.6, -0.3, 0, 0.3, 0.6 and
                        // each point is the target minus d along the direction.
                        double d = 0.3 * i - 0.6;
                        serverLevel.m_8767_(ParticleTypes.f_123789_,
                                tx - ux * d,
                                ty + this.f_19796_.m_188583_() * 0.12,
                                tz - uz * d,
                                2, 0.08, 0.12, 0.08, 0.0);
                    }
                }
                case LAUNCH -> {
                    serverLevel.m_8767_(ParticleTypes.f_123799_, tx, target.m_20186_() + 0.15, tz,
                            18, 0.35, 0.15, 0.35, 0.02);
                    serverLevel.m_8767_(ParticleTypes.f_123797_, tx, ty + 0.8, tz,
                            14, 0.30, 0.70, 0.30, 0.20);
                }
                case SMASH -> {
                    serverLevel.m_8767_(ParticleTypes.f_123755_, tx, target.m_20186_() + 0.1, tz,
                            20, 0.90, 0.25, 0.90, 0.05);
                    for (int i = 0; i < 8; i++) {
                        // Eight puffs evenly spaced on a 1.4-block ring at the target's feet.
                        double ring = i / 8.0 * Math.PI * 2.0;
                        serverLevel.m_8767_(ParticleTypes.f_123760_,
                                tx + Mth.m_14089_((float) ring) * 1.4,
                                target.m_20186_() + 0.1,
                                tz + Mth.m_14031_((float) ring) * 1.4,
                                3, 0.05, 0.10, 0.05, 0.03);
                    }
                }
                case HORIZON -> {
                    serverLevel.m_8767_(ParticleTypes.f_123760_, tx, ty, tz,
                            24, 0.90, 0.12, 0.90, 0.06);
                    serverLevel.m_8767_(ParticleTypes.f_123766_, tx, ty, tz,
                            6, 0.50, 0.20, 0.50, 0.0);
                }
                case RIPPER ->
                    serverLevel.m_8767_(ParticleTypes.f_123808_, tx, ty, tz,
                            12, 0.25, 0.50, 0.25, 0.08);
                case DIVE -> {
                    serverLevel.m_8767_(ParticleTypes.f_123755_, tx, target.m_20186_() + 0.1, tz,
                            26, 1.10, 0.20, 1.10, 0.06);
                    for (int i = 0; i < 10; i++) {
                        double ring = i / 10.0 * Math.PI * 2.0;
                        serverLevel.m_8767_(ParticleTypes.f_123760_,
                                tx + Mth.m_14089_((float) ring) * 1.7,
                                target.m_20186_() + 0.1,
                                tz + Mth.m_14031_((float) ring) * 1.7,
                                3, 0.06, 0.12, 0.06, 0.04);
                    }
                    for (int i = 0; i < 7; i++) {
                        serverLevel.m_8767_(ParticleTypes.f_123789_,
                                tx, target.m_20186_() + 0.25 * i, tz,
                                2, 0.10, 0.12, 0.10, 0.0);
                    }
                }
                case RUSH_R, RUSH_L -> {
                    // RUSH_R sprays over the half circle -π/2 to π/2 and RUSH_L over π/2 to 3π/2,
                    // so alternating rushes spray from opposite sides; the five puffs fan 0.34
                    // radians apart, moving outward and downward as i rises.
                    double arc = attackStyle() == AttackStyle.RUSH_R
                            ? this.f_19796_.m_188500_() * Math.PI - Math.PI / 2
                            : this.f_19796_.m_188500_() * Math.PI + Math.PI / 2;
                    for (int i = 0; i < 5; i++) {
                        double d = arc + (i - 2.0) * 0.34;
                        serverLevel.m_8767_(
                                (i % 2 == 0) ? VOID_DUST : VOID_DUST_VIOLET,
                                tx + Mth.m_14089_((float) d) * (0.55 + i * 0.08),
                                ty + 0.6 - i * 0.24,
                                tz + Mth.m_14031_((float) d) * (0.55 + i * 0.08),
                                2, 0.06, 0.06, 0.06, 0.0);
                    }
                    serverLevel.m_8767_(ParticleTypes.f_123810_, tx, ty, tz,
                            4, 0.30, 0.40, 0.30, 0.02);
                }
                default ->
                    serverLevel.m_8767_(ParticleTypes.f_175830_, tx, ty, tz,
                            10, 0.40, 0.40, 0.40, 0.10);
            }
        }
        if (!hit) {
            return;
        }
        switch (attackStyle()) {
            case THRUST -> {

                // Mostly straight back, 0.52 horizontally with a 0.16 lift.
                target.m_20334_(ux * 0.52, 0.16, uz * 0.52);
                m_5496_(SoundEvents.f_12313_, 0.9F, 1.5F);
            }
            case LAUNCH -> {
                // Mostly upward: 1.32 up with 0.42 back.
                target.m_20334_(ux * 0.42, 1.32, uz * 0.42);
                m_5496_(SoundEvents.f_12391_, 1.1F, 0.6F);
            }
            case SMASH -> {

                // A downward -0.28 with 0.95 back drives the target along the ground.
                target.m_20334_(ux * 0.95, -0.28, uz * 0.95);
                m_5496_(SoundEvents.f_11668_, 0.75F, 1.1F);
            }
            case HORIZON -> {

                // (-uz, ux) is the strike direction turned a quarter turn, so the target flies
                // sideways at 1.22 to a random side.
                double side = this.f_19796_.m_188499_() ? 1.0 : -1.0;
                target.m_20334_(-uz * 1.22 * side, 0.42, ux * 1.22 * side);
                m_5496_(SoundEvents.f_12316_, 1.0F, 1.35F);
            }
            case RIPPER -> {

                target.m_20334_(ux * 0.58, 0.84, uz * 0.58);
                m_5496_(SoundEvents.f_12313_, 0.8F, 1.2F);
            }
            case DIVE -> {

                target.m_20334_(ux * 0.35, -0.34, uz * 0.35);
                m_5496_(SoundEvents.f_11668_, 0.9F, 0.85F);
                m_5496_(SoundEvents.f_11913_, 0.4F, 1.5F);
            }
            case RUSH_R, RUSH_L -> {

                // 0.80 sideways plus 0.34 back; RUSH_R uses side -1 and RUSH_L +1, so consecutive
                // rushes throw the target to opposite sides.
                double side = attackStyle() == AttackStyle.RUSH_R ? -1.0 : 1.0;
                target.m_20334_(ux * 0.34 - uz * side * 0.80, 0.26,
                        uz * 0.34 + ux * side * 0.80);
                m_5496_(SoundEvents.f_12317_, 0.7F, 1.6F);
            }
            default -> {

                // CLEAVE is the only style that reaches this default: 0.60 back with a 0.30 lift.
                target.m_20334_(ux * 0.60, 0.30, uz * 0.60);
                m_5496_(SoundEvents.f_12316_, 0.9F, 0.8F);
            }
        }
    }

    /**
     * Wood breaks into stone with a higher break pitch; stone breaks into iron with a lower pitch
     * and extra debris.
     */
    private void shatterWoodenSword() {
        shatterSwordInto(Weapon.STONE, 0.7F);
    }

    private void shatterStoneSword() {
        shatterSwordInto(Weapon.IRON, 0.55F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_() + 1.1;
            double z = m_20189_();

            serverLevel.m_8767_(ParticleTypes.f_123755_, x, y, z,
                    10, 0.35, 0.45, 0.35, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y, z,
                    8, 0.30, 0.40, 0.30, 0.15);
        }
    }

    /**
     * Advances the stage: hits to 0, stage and damage base updated, but the hand is emptied, so
     * the new sword appears only when revealWeapon runs at the end of SUMMON. Pathing and motion
     * stop, and HOLD_HEAD hands control to WeaponTransitionGoal.
     */
    private void shatterSwordInto(Weapon next, float breakPitch) {
        this.swordHits = 0;
        this.f_19804_.m_135381_(DATA_WEAPON, next.ordinal());
        AttributeInstance attribute = m_21051_(Attributes.f_22281_);
        if (attribute != null) {
            attribute.m_22100_(next.damage);
        }

        m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_5496_(SoundEvents.f_12018_, 1.0F, breakPitch);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_() + 1.1;
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123759_, x, y, z,
                    14, 0.30, 0.35, 0.30, 0.06);
            serverLevel.m_8767_(ParticleTypes.f_123755_, x, y, z,
                    8, 0.30, 0.40, 0.30, 0.04);
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y, z,
                    18, 0.5, 0.8, 0.5, 0.1);
        }
        setCombatPhase(Phase.HOLD_HEAD);
    }

    private void beginSummon() {
        m_5496_(SoundEvents.f_11736_, 0.6F, 1.7F);
        setCombatPhase(Phase.SUMMON);
    }

    /**
     * End of SUMMON: equips the stage's sword, wood if still NONE, adds a 12-point dust ring of
     * radius 1.6 for iron, and returns to IDLE.
     */
    private void revealWeapon() {
        Weapon weapon = weapon() == Weapon.NONE ? Weapon.WOOD : weapon();
        equipWeapon(weapon);

        if (weapon == Weapon.IRON) {
            m_5496_(SoundEvents.f_11894_, 0.9F, 1.35F);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                double x = m_20185_();
                double z = m_20189_();
                for (int i = 0; i < 12; i++) {
                    double ring = i / 12.0 * Math.PI * 2.0;
                    serverLevel.m_8767_(VOID_DUST,
                            x + Mth.m_14089_((float) ring) * 1.6,
                            m_20186_() + 0.15,
                            z + Mth.m_14031_((float) ring) * 1.6,
                            2, 0.08, 0.10, 0.08, 0.0);
                }
                serverLevel.m_8767_(ParticleTypes.f_175830_, x, m_20186_() + 1.2, z,
                        20, 0.70, 0.90, 0.70, 0.15);
            }
        }
        m_5496_(SoundEvents.f_11887_, 1.0F, 1.25F);
        m_5496_(SoundEvents.f_11671_, 0.9F, 1.4F);

        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123809_, x, y + 0.4, z,
                    40, 0.55, 1.10, 0.55, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123806_, x, y + 1.2, z,
                    30, 0.50, 0.90, 0.50, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123810_, x, y + 1.6, z,
                    16, 0.40, 0.50, 0.40, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123799_, x, y + 1.2, z,
                    24, 0.50, 1.00, 0.50, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123771_, x, y + 1.4, z,
                    18, 0.50, 1.00, 0.50, 0.01);
        }
        setCombatPhase(Phase.IDLE);
    }

    /**
     * FLIP pushes the boss away from the target, finishFlipAndCharge teleports far and enters dash
     * form, and KICK flies at the target until impact or 60 ticks.
     */
    void beginDashKick(LivingEntity target) {
        beginBackflip(target);
        setCombatPhase(Phase.FLIP);
    }

    /**
     * Stops pathing and faces the target; only when grounded does it hop 0.34 away and 0.36 up,
     * and a boss overlapping the target keeps its horizontal motion and only hops.
     */
    private void beginBackflip(LivingEntity target) {
        m_21573_().m_26573_();
        faceEntityInstant(target);
        m_5496_(SoundEvents.f_11862_, 0.9F, 0.65F);
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (m_20096_()) {
            if (len > 1.0E-4) {
                m_20334_((dx / len) * 0.34, 0.36, (dz / len) * 0.34);
            } else {
                m_20334_(m_20184_().f_82479_, 0.36, m_20184_().f_82481_);
            }
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    20, 0.50, 0.90, 0.50, 0.10);
            serverLevel.m_8767_(ParticleTypes.f_123799_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    10, 0.50, 0.90, 0.50, 1.0E-2);
        }
    }

    /**
     * Pushes straight away from the target each flip tick with a decaying speed 0.62 × 0.9^t,
     * 0.558 at tick 1 and about 0.267 at tick 8, keeping vertical motion so the hop arc plays out.
     */
    void dashFlipStep(LivingEntity target, int flipTick) {
        faceEntityInstant(target);
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len > 1.0E-4) {
            double speed = 0.62 * Math.pow(0.90, flipTick);
            m_20334_((dx / len) * speed, m_20184_().f_82480_, (dz / len) * speed);
        }
        this.f_19789_ = 0.0F;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 1.0, m_20189_(),
                    5, 0.35, 0.80, 0.35, 0.08);
            if (this.f_19796_.m_188499_()) {
                serverLevel.m_8767_(ParticleTypes.f_123771_,
                        m_20185_(), m_20186_() + 1.2, m_20189_(),
                        2, 0.30, 0.60, 0.30, 0.01);
            }
        }
    }

    /**
     * Tries 22 to 32 blocks from the target, then 12 to 18, then anywhere within 24 of itself, and
     * enters dash form even if all three searches fail.
     */
    void finishFlipAndCharge(LivingEntity target) {
        if (!blinkNear(target, KICK_WARP_MIN, KICK_WARP_MAX)) {
            if (!blinkNear(target, 12.0, 18.0)) {
                blinkRandom(24.0);
            }
        }
        enterDashForm(target);
        setCombatPhase(Phase.KICK);
    }

    /**
     * Switches gravity and collision off so the dash can fly through terrain, after
     * clearAirInterference removes two status effects. exitDashForm, the air watchdog, death,
     * removal and loading switch them back on.
     */
    private void enterDashForm(LivingEntity target) {
        clearAirInterference();
        m_20242_(true);
        this.f_19794_ = true;
        this.f_19789_ = 0.0F;
        m_20256_(Vec3.f_82478_);
        faceEntityInstant(target);

        m_5496_(SoundEvents.f_11893_, 1.2F, 1.25F);
        m_5496_(SoundEvents.f_11908_, 1.0F, 1.9F);
        m_5496_(SoundEvents.f_11852_, 0.9F, 1.6F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z,
                    40, 0.60, 1.10, 0.60, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z,
                    20, 0.50, 1.00, 0.50, 1.0E-2);
            serverLevel.m_8767_(ParticleTypes.f_123771_, x, y + 1.1, z,
                    12, 0.50, 1.00, 0.50, 1.0E-2);
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.2, z,
                    10, 0.40, 0.80, 0.40, 0.05);
        }
    }

    /**
     * Aims at 55% of the target's height and sets velocity to 1.35 per tick along that line,
     * breaking blocks ahead on the server.
     */
    void dashKickStep(LivingEntity target, int kickTick) {
        clearAirInterference();

        Vec3 toTarget = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0)
                .m_82492_(m_20185_(), m_20186_(), m_20189_());
        double len = toTarget.m_82553_();
        if (len > 1.0E-4) {
            Vec3 dir = toTarget.m_82490_(1.0 / len);
            m_20334_(dir.f_82479_ * KICK_DASH_SPEED, dir.f_82480_ * KICK_DASH_SPEED,
                    dir.f_82481_ * KICK_DASH_SPEED);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                smashThroughObstacles(serverLevel, dir);
            }
        }
        faceEntityInstant(target);
        this.f_19789_ = 0.0F;
        if (kickTick % 6 == 0) {
            m_5496_(SoundEvents.f_11893_, 0.8F, 1.5F + this.f_19796_.m_188501_() * 0.2F);
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 0.6, m_20189_(),
                    5, 0.20, 0.25, 0.20, 0.06);
            if (this.f_19796_.m_188499_()) {
                serverLevel.m_8767_(ParticleTypes.f_123799_,
                        m_20185_(), m_20186_() + 0.6, m_20189_(),
                        2, 0.15, 0.20, 0.15, 1.0E-2);
            }
        }

        // Reach is 1.7 plus half the target's width, compared squared; a 0.6-wide target gives
        // reach 2.0, so impact at squared distance 4.0 or less.
        double reach = 1.7 + target.m_20205_() * 0.5;
        if (m_20280_(target) <= reach * reach) {
            dashKickImpact(target);
        }
    }

    /**
     * Sweeps the bounding box 1.7 blocks ahead, inflated by 0.1, and destroys without drops any
     * block that is not air, holds no fluid and has non-negative hardness, stopping after 26. Only
     * the first 10 broken blocks get particles, and the first one's sound plays once.
     */
    private void smashThroughObstacles(ServerLevel serverLevel, Vec3 dir) {

        AABB corridor = m_20191_().m_82369_(dir.m_82490_(1.7000000000000002)).m_82400_(0.1);
        BlockPos min = BlockPos.m_274561_(corridor.f_82288_, corridor.f_82289_, corridor.f_82290_);
        BlockPos max = BlockPos.m_274561_(corridor.f_82291_, corridor.f_82292_, corridor.f_82293_);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        SoundEvent rubbleSound = null;
        int broken = 0;

        search:
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    cursor.m_122178_(x, y, z);
                    BlockState state = serverLevel.m_8055_(cursor);
                    if (state.m_60795_() || !state.m_60819_().m_76178_()
                            || state.m_60800_(serverLevel, cursor) < 0.0F) {
                        // Skip air, fluids and unbreakable blocks.
                        continue;
                    }
                    // A refused destruction is skipped and does not count toward the limit.
                    if (!serverLevel.m_46953_(cursor, false, this)) {
                        continue;
                    }
                    broken++;
                    if (rubbleSound == null) {
                        rubbleSound = state.m_60827_().m_56775_();
                    }
                    if (broken <= 10) {
                        serverLevel.m_8767_(
                                new BlockParticleOption(ParticleTypes.f_123794_, state),
                                x + 0.5, y + 0.5, z + 0.5,
                                4, 0.32, 0.32, 0.32, 0.05);
                    }
                    if (broken >= 26) {
                        break search;
                    }
                }
            }
        }
        if (rubbleSound != null) {
            serverLevel.m_6263_(null, m_20185_(), m_20186_() + 0.8, m_20189_(),
                    rubbleSound, SoundSource.HOSTILE, 1.1F, 0.5F + this.f_19796_.m_188501_() * 0.15F);
        }
    }

    /**
     * Hits every living non-spectator around the target: the boss's box moved onto the target and
     * grown 3.5 each way. Damage is 20% of the victim's current health with a floor of 4, so 10
     * health takes 4 and 100 takes 20, then 0.85 outward and 0.42 up are added to its motion. Ends
     * dash form and returns to IDLE.
     */
    private void dashKickImpact(LivingEntity target) {
        Vec3 epicenter = target.m_20182_();
        List<LivingEntity> victims = m_9236_().m_6443_(
                LivingEntity.class,
                m_20191_().m_82383_(epicenter.m_82546_(m_20182_())).m_82400_(3.5),
                candidate -> candidate != this && candidate.m_6084_() && !candidate.m_5833_());
        for (LivingEntity v : victims) {

            float damage = Math.max(4.0F, v.m_21223_() * KICK_DAMAGE_RATIO);
            v.m_6469_(m_269291_().m_269333_(this), damage);
            Vec3 away = v.m_20182_().m_82546_(epicenter);
            double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
            if (len < 1.0E-4) {
                double a = this.f_19796_.m_188500_() * Math.PI * 2.0;
                away = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                len = 1.0;
            }
            v.m_20256_(v.m_20184_().m_82520_(
                    (away.f_82479_ / len) * 0.85, 0.42, (away.f_82481_ / len) * 0.85));
        }
        m_21011_(InteractionHand.MAIN_HAND, true);
        m_5496_(SoundEvents.f_11913_, 1.1F, 1.15F);
        m_5496_(SoundEvents.f_12057_, 1.2F, 0.55F);
        m_5496_(SoundEvents.f_11860_, 0.35F, 1.6F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double tx = epicenter.f_82479_;
            double ty = epicenter.f_82480_ + target.m_20206_() * 0.5;
            double tz = epicenter.f_82481_;
            serverLevel.m_8767_(ParticleTypes.f_123813_, tx, ty, tz, 3, 0.60, 0.40, 0.60, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123755_, tx, ty, tz, 26, 1.40, 0.80, 1.40, 0.06);
            serverLevel.m_8767_(ParticleTypes.f_123760_, tx, ty, tz, 70, 1.60, 1.20, 1.60, 0.20);
            serverLevel.m_8767_(ParticleTypes.f_123799_, tx, ty, tz, 30, 1.20, 1.00, 1.20, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123771_, tx, ty, tz, 18, 1.20, 1.00, 1.20, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123797_, tx, ty, tz, 30, 1.00, 0.80, 1.00, 0.30);
            for (int i = 0; i < 10; i++) {
                double ring = i / 10.0 * Math.PI * 2.0;
                serverLevel.m_8767_(ParticleTypes.f_123789_,
                        tx + Mth.m_14089_((float) ring) * 3.2,
                        ty - 0.4,
                        tz + Mth.m_14031_((float) ring) * 3.2,
                        2, 0.10, 0.20, 0.10, 0.05);
            }
        }
        exitDashForm();
        setCombatPhase(Phase.IDLE);
    }

    /**
     * Acts only when gravity or collision is actually off, so repeated calls play the landing
     * sound once.
     */
    void exitDashForm() {
        if (m_20068_() || this.f_19794_) {
            m_20242_(false);
            this.f_19794_ = false;
            m_20256_(Vec3.f_82478_);
            this.f_19789_ = 0.0F;
            clearAirInterference();
            m_5496_(SoundEvents.f_12317_, 1.1F, 0.65F);
        }
    }

    boolean canUseSkySkill() {

        return weapon() == Weapon.IRON && this.spaceCooldown <= 0 && !isVoidEcho();
    }

    /**
     * The cooldown starts here, before blinkUpToSky is tried, so an attempt that finds no air
     * still costs the full 340 ticks.
     */
    void beginSkyFlip(LivingEntity target) {
        this.spaceCooldown = SPACE_COOLDOWN;
        beginBackflip(target);
        setCombatPhase(Phase.SKY_FLIP);
    }

    /**
     * For each preset height, starts from the boss's block plus that offset, clamped into the
     * level, and climbs up to 12 blocks for two empty cells that tryBlinkToAir accepts. At y 64
     * the first offset tries 84 through 95.
     */
    boolean blinkUpToSky() {
        Level level = m_9236_();
        int top = level.m_151558_() - 4;
        int min = level.m_141937_() + 1;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        for (int h : SKY_HEIGHTS) {
            cursor.m_122178_(m_20183_().m_123341_(),
                    Mth.m_14045_(m_20183_().m_123342_() + h, min, top),
                    m_20183_().m_123343_());
            for (int step = 0; step < 12 && cursor.m_123342_() < top; step++) {
                if (level.m_46859_(cursor) && level.m_46859_(cursor.m_7494_())
                        && tryBlinkToAir(cursor.m_123341_() + 0.5,
                        cursor.m_123342_() + 0.02, cursor.m_123343_() + 0.5)) {
                    return true;
                }
                cursor.m_122178_(cursor.m_123341_(), cursor.m_123342_() + 1, cursor.m_123343_());
            }
        }
        return false;
    }

    /**
     * Gravity off but collision left on, unlike the dash; velocity is zeroed so the boss hangs in
     * place until SKY_FALL.
     */
    void enterSkyHold(LivingEntity target) {
        clearAirInterference();
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        faceEntityInstant(target);
        m_5496_(SoundEvents.f_11893_, 1.25F, 1.05F);
        m_5496_(SoundEvents.f_11852_, 1.0F, 1.7F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 0.9, z,
                    45, 0.60, 1.30, 0.60, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_123799_, x, y + 0.9, z,
                    20, 0.50, 1.10, 0.50, 1.0E-2);
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.2, z,
                    14, 0.40, 0.90, 0.40, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.4, z,
                    12, 0.50, 0.80, 0.50, 0.20);
        }
        setCombatPhase(Phase.SKY_HOLD);
    }

    /**
     * Pins the boss each tick. On even ticks a dust point orbits 1.1 blocks out, turning 0.62
     * radians per tick and rising 0.05 per tick, and a cue sounds 2 ticks before the 22-tick hold
     * ends.
     */
    void skyHoldStep(LivingEntity target, int holdTick) {
        clearAirInterference();
        m_20256_(Vec3.f_82478_);
        faceEntitySafe(target);

        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.3, z,
                    2, 0.50, 0.70, 0.50, 0.03);
            if (holdTick % 2 == 0) {
                double ang = holdTick * 0.62;
                serverLevel.m_8767_(VOID_DUST,
                        x + Mth.m_14089_((float) ang) * 1.1,
                        y + 0.3 + holdTick * 0.05,
                        z + Mth.m_14031_((float) ang) * 1.1,
                        2, 0.08, 0.10, 0.08, 0.0);
            }

            if (holdTick == Phase.SKY_HOLD.duration - 2) {
                m_5496_(SoundEvents.f_11859_, 0.7F, 1.6F);
            }
        }
    }

    /**
     * Swings in place every 3 ticks, with the particle type switching on the tick after each
     * swing; tick 40 calls shatterSpace.
     */
    void skySlashStep(LivingEntity target, int slashTick) {
        clearAirInterference();
        m_20256_(Vec3.f_82478_);
        faceEntitySafe(target);

        if (slashTick % SKY_SLASH_INTERVAL == 0) {
            m_21011_(InteractionHand.MAIN_HAND, true);
            m_5496_(SoundEvents.f_12317_, 0.8F, 1.25F + this.f_19796_.m_188501_() * 0.5F);
        }
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 look = m_20154_();
            double hx = m_20185_() + look.f_82479_ * 1.1;
            double hy = m_20186_() + 1.45;
            double hz = m_20189_() + look.f_82481_ * 1.1;
            serverLevel.m_8767_(
                    (slashTick % SKY_SLASH_INTERVAL == 1) ? ParticleTypes.f_123810_ : ParticleTypes.f_175830_,
                    hx, hy, hz, 4, 0.40, 0.50, 0.40, 0.25);
            serverLevel.m_8767_(ParticleTypes.f_123760_, hx, hy, hz,
                    3, 0.45, 0.50, 0.45, 0.10);

            if (slashTick % 6 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123789_, hx, hy, hz,
                        6, 0.50, 0.60, 0.50, 0.06);
            }
        }

        if (slashTick == SKY_SHATTER_TICK) {
            shatterSpace(target);
        }
    }

    /**
     * Sounds and particles only; no damage is dealt here.
     */
    private void shatterSpace(LivingEntity target) {
        m_5496_(SoundEvents.f_11860_, 0.5F, 1.4F);
        m_5496_(SoundEvents.f_11668_, 0.9F, 0.75F);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.65F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123813_, x, y + 1.0, z,
                    2, 0.50, 0.50, 0.50, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.0, z,
                    40, 1.20, 1.40, 1.20, 0.30);
            serverLevel.m_8767_(ParticleTypes.f_123810_, x, y + 1.0, z,
                    24, 1.00, 1.20, 1.00, 0.05);
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 0.6, z,
                    60, 1.50, 1.60, 1.50, 0.20);
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 30, 1.30, 1.20, 1.30, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 30, 1.50, 1.30, 1.50, 0.02);
        }

        // The void echo starts once the sky skill has ended.
        this.voidEchoArmed = true;
    }

    /**
     * Raises the synced flag and seeds RUSH_L, so the first rollAttackStyleForCombo flips to
     * RUSH_R; then picks a random ring angle and applies the speed modifier.
     */
    private void startVoidEcho() {
        this.voidEchoTicks = VOID_ECHO_LIFE;
        this.f_19804_.m_135381_(DATA_VOID_ECHO, true);

        this.f_19804_.m_135381_(DATA_ATTACK_STYLE, AttackStyle.RUSH_L.ordinal());
        this.lastRushBlinkAngle = this.f_19796_.m_188500_() * Math.PI * 2.0;
        applyVoidEchoSpeed();
        m_5496_(SoundEvents.f_11736_, 1.0F, 0.7F);
        m_5496_(SoundEvents.f_11894_, 0.8F, 1.45F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z,
                    50, 2.20, 1.50, 2.20, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z,
                    50, 2.80, 1.80, 2.80, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z,
                    70, 2.60, 1.80, 2.60, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 1.2, z,
                    24, 1.80, 1.40, 1.80, 0.25);
            for (int i = 0; i < 14; i++) {
                double ang = i / 14.0 * Math.PI * 2.0;
                serverLevel.m_8767_((i % 2 == 0) ? VOID_DUST : VOID_DUST_VIOLET,
                        x + Mth.m_14089_((float) ang) * 3.0,
                        y + 0.1,
                        z + Mth.m_14031_((float) ang) * 3.0,
                        3, 0.10, 0.10, 0.10, 0.0);
            }
        }
    }

    /**
     * Decrements before testing, so the 100-tick echo ends on its hundredth call, clearing the
     * flag and the speed modifier.
     */
    private void tickVoidEcho() {
        emitVoidEchoAura();
        if (--this.voidEchoTicks > 0) {
            return;
        }
        this.voidEchoTicks = 0;
        this.f_19804_.m_135381_(DATA_VOID_ECHO, false);
        removeVoidEchoSpeed();
        m_5496_(SoundEvents.f_11738_, 0.6F, 1.0F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            double x = m_20185_();
            double y = m_20186_();
            double z = m_20189_();
            serverLevel.m_8767_(ParticleTypes.f_123760_, x, y + 1.0, z,
                    30, 1.80, 1.40, 1.80, 0.10);
            serverLevel.m_8767_(VOID_DUST, x, y + 1.0, z, 12, 1.40, 1.00, 1.40, 0.02);
            serverLevel.m_8767_(VOID_DUST_VIOLET, x, y + 1.0, z, 12, 1.60, 1.20, 1.60, 0.02);
        }
    }

    /**
     * Three dust pairs rise and fall on opposite sides at radii 0.45, 0.85 and 1.25; rise = ((1.7t
     * + 11i) mod 34) × 0.085 is a saw wave from 0 to about 2.9 blocks that repeats every 20 ticks.
     * Twelve more points orbit at 3.2 blocks the other way, 0.22 radians per tick.
     */
    private void emitVoidEchoAura() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        double x = m_20185_();
        double y = m_20186_();
        double z = m_20189_();
        double t = this.f_19797_;

        for (int i = 0; i < 3; i++) {
            double ang = t * (0.62 + i * 0.17) + i * (Math.PI * 2.0 / 3.0);
            double radius = 0.45 + i * 0.40;
            double rise = ((t * 1.7 + i * 11.0) % 34.0) * 0.085;

            serverLevel.m_8767_((i == 1) ? VOID_DUST : VOID_DUST_VIOLET,
                    x + Math.cos(ang) * radius, y + 0.10 + rise, z + Math.sin(ang) * radius,
                    3, 0.05, 0.08, 0.05, 0.0);
            serverLevel.m_8767_((i == 1) ? VOID_DUST_VIOLET : VOID_DUST,
                    x + Math.cos(ang + Math.PI) * radius, y + 1.90 - rise,
                    z + Math.sin(ang + Math.PI) * radius,
                    3, 0.05, 0.08, 0.05, 0.0);
        }
        for (int i = 0; i < 12; i++) {
            double ang = -t * 0.22 + i * (Math.PI * 2.0 / 12.0);
            serverLevel.m_8767_((i % 2 == 0) ? VOID_DUST : VOID_DUST_VIOLET,
                    x + Math.cos(ang) * 3.2, y + 0.20 + (i % 4) * 0.7, z + Math.sin(ang) * 3.2,
                    1, 0.08, 0.20, 0.08, 0.0);
        }
        serverLevel.m_8767_(ParticleTypes.f_123789_, x, y + 1.5, z,
                2, 0.90, 0.80, 0.90, 0.03);
        if (this.f_19797_ % 3 == 0) {
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    x + (this.f_19796_.m_188500_() - 0.5) * 2.4,
                    y + 0.3 + this.f_19796_.m_188500_() * 2.0,
                    z + (this.f_19796_.m_188500_() - 0.5) * 2.4,
                    2, 0.10, 0.30, 0.10, 0.05);
        }
        if (this.f_19797_ % 10 == 0) {
            serverLevel.m_8767_(ParticleTypes.f_175830_, x, y + 0.15, z,
                    14, 1.60, 0.30, 1.60, 0.25);
        }
    }

    /**
     * Server only, and added only when no modifier with this id is present, so a reload followed
     * by a fresh echo cannot stack it.
     */
    private void applyVoidEchoSpeed() {
        if (m_9236_().f_46443_) {
            return;
        }
        AttributeInstance instance = m_21051_(Attributes.f_22279_);
        if (instance != null && instance.m_22111_(VOID_ECHO_SPEED_UUID) == null) {
            instance.m_22118_(VOID_ECHO_SPEED_MODIFIER);
        }
    }

    /**
     * Removes by id; with no such modifier present nothing changes.
     */
    private void removeVoidEchoSpeed() {
        AttributeInstance instance = m_21051_(Attributes.f_22279_);
        if (instance != null) {
            instance.m_22120_(VOID_ECHO_SPEED_UUID);
        }
    }

    /**
     * Sets a straight-down speed of 0.45 per tick for the first 16 ticks and 0.75 after; gravity
     * stays off until finishSkyFall, so this set speed is the whole fall.
     */
    void skyFallStep(LivingEntity target, int fallTick) {
        clearAirInterference();
        faceEntitySafe(target);
        m_20334_(0.0, fallTick > Phase.SKY_FALL.duration ? -0.75 : -0.45, 0.0);
        this.f_19789_ = 0.0F;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    m_20185_(), m_20186_() + 0.8, m_20189_(),
                    3, 0.30, 0.50, 0.30, 0.05);
        }
        // Ground contact counts only after tick 2, and tick 48 ends the fall regardless.
        boolean landed = m_20096_() && fallTick > 2;
        if (landed || fallTick >= 48) {
            finishSkyFall();
        }
    }

    void finishSkyFall() {
        exitSkyForm();
        setCombatPhase(Phase.IDLE);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123755_,
                    m_20185_(), m_20186_() + 0.1, m_20189_(),
                    14, 0.70, 0.20, 0.70, 0.05);
        }
    }

    /**
     * Restores gravity only; the sky skill never turns collision off.
     */
    void exitSkyForm() {
        if (m_20068_()) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            this.f_19789_ = 0.0F;
            clearAirInterference();
            m_5496_(SoundEvents.f_12317_, 1.0F, 0.7F);
        }
    }

    /**
     * Three cases. A dead boss with aerial flags is grounded at once. In a dash or sky phase the
     * show is aborted once over budget, with a random 8-block teleport if stuck inside a block.
     * Otherwise leftover flags are cleared after 6 ticks.
     */
    private void tickAirWatchdog() {
        if (!m_6084_()) {

            this.airShowTicks = 0;
            this.danglingAirTicks = 0;
            if (m_20068_() || this.f_19794_) {
                forceGround();
            }
            return;
        }
        if (isDashing() || isSkySkill()) {

            this.danglingAirTicks = 0;
            this.airShowTicks++;
            int budget = isSkySkill() ? SKY_TICK_BUDGET : DASH_TICK_BUDGET;
            if (this.airShowTicks > budget) {
                this.airShowTicks = 0;
                abortShow();
                if (m_5830_()) {
                    blinkRandom(8.0);
                }
            }
            return;
        }
        this.airShowTicks = 0;
        // No-gravity or no-clip left over outside an aerial skill is reset after a short grace.
        if (m_20068_() || this.f_19794_) {
            if (++this.danglingAirTicks >= AIR_DANGLING_GRACE) {
                this.danglingAirTicks = 0;
                forceGround();
            }
        } else {
            this.danglingAirTicks = 0;
        }
    }

    private void forceGround() {
        m_20242_(false);
        this.f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        this.f_19789_ = 0.0F;
        clearAirInterference();
    }

    /**
     * Removes two specific status effects when present, called wherever aerial motion is set or
     * ended.
     */
    private void clearAirInterference() {
        if (m_21023_(MobEffects.f_19620_)) {
            m_21195_(MobEffects.f_19620_);
        }
        if (m_21023_(MobEffects.f_19591_)) {
            m_21195_(MobEffects.f_19591_);
        }
    }

    /**
     * Returns a dash, sky, guard, combo or taunt sequence to IDLE and undoes its state: aerial
     * flags for dash and sky, attacker and counter for guard. Weapon transition and drinking are
     * left running.
     */
    void abortShow() {
        if (isDashing()) {
            exitDashForm();
            setCombatPhase(Phase.IDLE);
        }
        if (isSkySkill()) {
            exitSkyForm();
            setCombatPhase(Phase.IDLE);
        }
        if (combatPhase() == Phase.GUARD) {
            this.parryAttacker = null;
            this.guardTicks = 0;
            setCombatPhase(Phase.IDLE);
        }
        if (isComboBusy() || isTaunting()) {
            setCombatPhase(Phase.IDLE);
        }
    }

    /**
     * Up to 64 random tries on a ring between minR and maxR around the anchor, height from 2 below
     * to 2 above its y, clamped into the level; returns false and stays put when every try is
     * rejected.
     */
    public boolean blinkNear(Entity anchor, double minR, double maxR) {
        Level level = m_9236_();
        double ax = anchor.m_20185_();
        double ay = anchor.m_20186_();
        double az = anchor.m_20189_();
        for (int attempt = 0; attempt < 64; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0;
            double dist = minR + this.f_19796_.m_188500_() * (maxR - minR);
            double x = ax + Mth.m_14089_((float) angle) * dist;
            double z = az + Mth.m_14031_((float) angle) * dist;
            double y = Mth.m_14008_(ay + this.f_19796_.m_188503_(5) - 2.0,
                    level.m_141937_() + 1.0, level.m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Up to 64 tries in a square of side 2 × radius centred on the boss, height within 4 blocks
     * either way.
     */
    public boolean blinkRandom(double radius) {
        Level level = m_9236_();
        for (int attempt = 0; attempt < 64; attempt++) {
            double x = m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 2.0 * radius;
            double y = Mth.m_14008_(m_20186_() + this.f_19796_.m_188503_(9) - 4.0,
                    level.m_141937_() + 1.0, level.m_151558_() - 3.0);
            double z = m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 2.0 * radius;
            if (tryBlinkTo(x, y, z)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retreats along the line from the anchor through the boss: distance 4, 4.5 and so on to 15.5
     * over 24 tries, the first exactly straight back and later ones jittered by up to ±0.55
     * radians. An overlapping anchor falls back to a random 6-block blink.
     */
    public boolean blinkBackwards(LivingEntity anchor) {
        double dx = m_20185_() - anchor.m_20185_();
        double dz = m_20189_() - anchor.m_20189_();
        double len = Mth.m_14116_((float) (dx * dx + dz * dz));
        if (len < 1.0E-4) {
            return blinkRandom(6.0);
        }
        double baseAngle = Mth.m_14136_(dz, dx);
        for (int attempt = 0; attempt < 24; attempt++) {
            double dist = 4.0 + attempt * 0.5;
            double angle = baseAngle + (this.f_19796_.m_188500_() - 0.5) * (attempt == 0 ? 0.0 : 1.1);
            double x = m_20185_() + Mth.m_14089_((float) angle) * dist;
            double z = m_20189_() + Mth.m_14031_((float) angle) * dist;
            double y = Mth.m_14008_(m_20186_() + this.f_19796_.m_188503_(3) - 1.0,
                    m_9236_().m_141937_() + 1.0, m_9236_().m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z)) {
                faceEntityInstant(anchor);
                return true;
            }
        }
        return false;
    }

    /**
     * Targets a spot behind the anchor's horizontal look at 1.5 plus 0.3 per try, up to 9.6,
     * shifted sideways by up to 0.4. A straight-up or straight-down look gives a zero vector, so
     * every try falls on the anchor's own column before the 1.6 to 3.2 ring fallback.
     */
    public boolean blinkBehindTarget(LivingEntity anchor) {
        Vec3 look = anchor.m_20154_();
        double len = Mth.m_14116_((float) (look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_));
        double lx = len < 1.0E-4 ? 0.0 : look.f_82479_ / len;
        double lz = len < 1.0E-4 ? 0.0 : look.f_82481_ / len;
        for (int attempt = 0; attempt < 28; attempt++) {
            double dist = 1.5 + attempt * 0.3;
            double side = (this.f_19796_.m_188500_() - 0.5) * 0.8;
            double x = anchor.m_20185_() - lx * dist - lz * side;
            double z = anchor.m_20189_() - lz * dist + lx * side;
            double y = Mth.m_14008_(anchor.m_20186_() + this.f_19796_.m_188503_(3) - 1.0,
                    m_9236_().m_141937_() + 1.0, m_9236_().m_151558_() - 3.0);
            if (tryBlinkTo(x, y, z)) {
                faceEntityInstant(anchor);
                return true;
            }
        }

        return blinkNear(anchor, 1.6, 3.2);
    }

    /**
     * Each try swings 2.3 to 6.2 radians, either way, from the last rush angle, uses the quiet
     * light blink, and stores the new angle on success. The blinkNear fallback leaves the stored
     * angle unchanged.
     */
    public boolean blinkRushRing(LivingEntity anchor) {
        Level level = m_9236_();
        double ax = anchor.m_20185_();
        double ay = anchor.m_20186_();
        double az = anchor.m_20189_();
        for (int attempt = 0; attempt < 20; attempt++) {
            double swing = (2.3 + this.f_19796_.m_188500_() * 3.9)
                    * (this.f_19796_.m_188499_() ? 1.0 : -1.0);
            double angle = this.lastRushBlinkAngle + swing;

            // Later attempts widen the ring and allow mid-air positions.
            double dist = attempt < 14 ? ECHO_RING_MIN + this.f_19796_.m_188500_() * (ECHO_RING_MAX - ECHO_RING_MIN)
                    : ECHO_RING_MIN + this.f_19796_.m_188500_() * 2.0;
            double x = ax + Math.cos(angle) * dist;
            double z = az + Math.sin(angle) * dist;
            if (attempt < 14) {
                double y = Mth.m_14008_(ay + this.f_19796_.m_188503_(3) - 1.0,
                        level.m_141937_() + 1.0, level.m_151558_() - 3.0);
                if (tryBlinkTo(x, y, z, false)) {
                    this.lastRushBlinkAngle = angle;
                    faceEntityInstant(anchor);
                    return true;
                }
            } else {
                double y = anchor.m_20186_() + 0.6 + this.f_19796_.m_188500_() * 1.4;
                if (tryBlinkToAir(x, y, z, false)) {
                    this.lastRushBlinkAngle = angle;
                    faceEntityInstant(anchor);
                    return true;
                }
            }
        }

        if (blinkNear(anchor, ECHO_RING_MIN, 3.2)) {
            faceEntityInstant(anchor);
            return true;
        }
        return false;
    }

    /**
     * Yaw from atan2(-dx, dz) in degrees follows the entity convention where yaw 0 faces +z, and
     * body, head and view yaw are all set. Pitch takes the eye height difference against the full
     * 3D distance between positions, plus a tiny constant so both atan2 arguments are never zero
     * together.
     */
    private void faceEntityInstant(Entity target) {
        float yaw = (float) Math.toDegrees(Mth.m_14136_(-(target.m_20185_() - m_20185_()), target.m_20189_() - m_20189_()));
        m_146922_(yaw);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
        double dy = target.m_20188_() - m_20188_();
        double horizontal = Math.sqrt(target.m_20280_(this)) + 1.0E-4;
        m_146926_((float) Math.toDegrees(-Mth.m_14136_(dy, horizontal)));
    }

    private boolean tryBlinkTo(double x, double y, double z) {
        return tryBlinkTo(x, y, z, true);
    }

    /**
     * Accepts a cell only if it and the one above are empty, hold no fluid and stand on a non-air
     * block; the client side always refuses. heavy picks the loud or quiet effect in applyBlink.
     */
    private boolean tryBlinkTo(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        if (level.f_46443_) {
            return false;
        }
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
            return false;
        }
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) {
            return false;
        }
        BlockState below = level.m_8055_(pos.m_7495_());
        if (below.m_60795_()) {
            return false;
        }
        return applyBlink(x, y, z, heavy);
    }

    private boolean tryBlinkToAir(double x, double y, double z) {
        return tryBlinkToAir(x, y, z, true);
    }

    /**
     * Same checks without the floor, for mid-air spots in the sky skill and late rush tries.
     */
    private boolean tryBlinkToAir(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        if (level.f_46443_) {
            return false;
        }
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!level.m_46859_(pos) || !level.m_46859_(pos.m_7494_())) {
            return false;
        }
        if (!level.m_6425_(pos).m_76178_() || !level.m_6425_(pos.m_7494_()).m_76178_()) {
            return false;
        }
        return applyBlink(x, y, z, heavy);
    }

    private boolean applyBlink(double x, double y, double z) {
        return applyBlink(x, y, z, true);
    }

    /**
     * Plays the sound at both ends, teleports, clears fall distance and motion, and stops the walk
     * rhythm so it restarts on the next running tick. Light blinks use a quiet, high sound and a
     * few particles; heavy ones a louder, lower sound and full bursts. Returns true once reached.
     */
    private boolean applyBlink(double x, double y, double z, boolean heavy) {
        Level level = m_9236_();
        double oldX = m_20185_();
        double oldY = m_20186_();
        double oldZ = m_20189_();
        float vol = heavy ? 1.0F : 0.32F;
        float pitch = heavy ? 0.85F : 1.85F;
        level.m_6263_(null, oldX, oldY, oldZ, SoundEvents.f_11852_, m_5720_(), vol, pitch);
        m_6021_(x, y, z);
        this.f_19789_ = 0.0F;
        m_20256_(Vec3.f_82478_);
        this.walkBeatRunning = false;
        this.walkBeatClock = 0;
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, m_5720_(), vol, pitch);
        if (level instanceof ServerLevel serverLevel) {
            if (!heavy) {
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                        oldX, oldY + 0.9, oldZ, 8, 0.3, 0.8, 0.3, 0.12);
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                        x, y + 0.9, z, 8, 0.3, 0.8, 0.3, 0.12);
                serverLevel.m_8767_(ParticleTypes.f_123789_,
                        x, y + 1.3, z, 4, 0.25, 0.5, 0.25, 0.05);
                return true;
            }

            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    oldX, oldY + 0.9, oldZ, 30, 0.4, 1.0, 0.4, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_123799_,
                    oldX, oldY + 0.9, oldZ, 14, 0.35, 0.9, 0.35, 1.0E-2);
            serverLevel.m_8767_(ParticleTypes.f_123771_,
                    oldX, oldY + 1.1, oldZ, 10, 0.4, 0.9, 0.4, 1.0E-2);

            serverLevel.m_8767_(ParticleTypes.f_123760_,
                    x, y + 0.9, z, 30, 0.4, 1.0, 0.4, 0.15);
            serverLevel.m_8767_(ParticleTypes.f_123799_,
                    x, y + 0.9, z, 14, 0.35, 0.9, 0.35, 1.0E-2);
            serverLevel.m_8767_(ParticleTypes.f_123771_,
                    x, y + 1.1, z, 10, 0.4, 0.9, 0.4, 1.0E-2);
            serverLevel.m_8767_(ParticleTypes.f_123789_,
                    x, y + 1.3, z, 8, 0.3, 0.7, 0.3, 0.05);
            return true;
        }
        return true;
    }

    /**
     * Starts the cooldown, stops pathing, keeps 15% of horizontal motion, faces and shoves the
     * attacker 0.62 away and 0.30 up, then enters GUARD; m_6469_ returns false for the hit that
     * triggered it.
     */
    private void beginParry(LivingEntity attacker) {
        this.parryCooldown = PARRY_COOLDOWN;
        this.guardTicks = 0;
        this.parryAttacker = attacker;
        m_21573_().m_26573_();
        Vec3 mv = m_20184_();
        m_20334_(mv.f_82479_ * 0.15, mv.f_82480_, mv.f_82481_ * 0.15);
        faceEntityInstant(attacker);
        m_5496_(SoundEvents.f_12346_, 1.2F, 0.8F);
        m_5496_(SoundEvents.f_11668_, 0.45F, 1.85F);

        m_21011_(InteractionHand.MAIN_HAND, false);
        emitParrySparks();
        Vec3 away = attacker.m_20182_().m_82546_(m_20182_());
        double len = Math.sqrt(away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_);
        if (len > 1.0E-4) {
            attacker.m_20256_(attacker.m_20184_().m_82520_(
                    (away.f_82479_ / len) * 0.62, 0.30, (away.f_82481_ / len) * 0.62));
        } else {
            attacker.m_20256_(attacker.m_20184_().m_82520_(0.0, 0.30, 0.0));
        }
        setCombatPhase(Phase.GUARD);
    }

    private void emitParrySparks() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        Vec3 look = m_20154_();
        double px = m_20185_() + look.f_82479_ * 0.8;
        double py = m_20186_() + 1.3;
        double pz = m_20189_() + look.f_82481_ * 0.8;
        serverLevel.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.25F), 1.6F),
                px, py, pz, 18, 0.22, 0.28, 0.22, 0.55);
        serverLevel.m_8767_(ParticleTypes.f_175830_, px, py, pz, 14, 0.30, 0.35, 0.30, 0.20);
        serverLevel.m_8767_(ParticleTypes.f_123766_, px, py, pz, 6, 0.25, 0.30, 0.25, 0.0);
        serverLevel.m_8767_(ParticleTypes.f_123760_, px, py, pz, 16, 0.35, 0.50, 0.35, 0.08);
    }

    /**
     * Holds still facing the attacker, counters on tick 8 with a THRUST if the attacker is alive
     * and within 5 blocks, and ends on tick 14.
     */
    private void tickParryGuard() {
        this.guardTicks++;
        lockInPlace();
        if (this.parryAttacker != null && this.parryAttacker.m_6084_()) {
            faceEntitySafe(this.parryAttacker);
        }
        if (this.guardTicks == PARRY_COUNTER_TICK && this.parryAttacker != null
                && this.parryAttacker.m_6084_() && !this.parryAttacker.m_213877_()
                && m_20270_(this.parryAttacker) <= PARRY_REACH) {
            m_5496_(SoundEvents.f_12317_, 0.9F, 1.5F);
            this.f_19804_.m_135381_(DATA_ATTACK_STYLE, AttackStyle.THRUST.ordinal());
            performSwordStrike(this.parryAttacker);
            // A counter that broke the sword has already switched to HOLD_HEAD; returning keeps
            // the end-of-guard step below from resetting it to IDLE.
            if (combatPhase() != Phase.GUARD) {
                this.parryAttacker = null;
                return;
            }
        }

        if (this.guardTicks < PARRY_COUNTER_TICK && this.f_19797_ % 2 == 0
                && m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 look = m_20154_();
            serverLevel.m_8767_(ParticleTypes.f_123789_,
                    m_20185_() + look.f_82479_ * 0.75, m_20186_() + 1.25,
                    m_20189_() + look.f_82481_ * 0.75, 2, 0.15, 0.30, 0.15, 0.02);
        }
        if (this.guardTicks >= Phase.GUARD.duration) {
            this.parryAttacker = null;
            setCombatPhase(Phase.IDLE);
        }
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12554_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12557_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12556_;
    }

    @Override
    public int m_213860_() {
        return 150;
    }

    @Override
    public boolean m_8023_() {

        return true;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Stops pathing and, on the ground, keeps 10% of horizontal motion per call, so repeated calls
     * halt the boss within a few ticks while airborne arcs continue.
     */
    private void lockInPlace() {
        m_21573_().m_26573_();
        if (m_20096_()) {
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ * 0.1, motion.f_82480_, motion.f_82481_ * 0.1);
        }
    }

    /**
     * Drives HOLD_HEAD and SUMMON: the boss is held still looking at a point 6 blocks above
     * itself, HOLD_HEAD hands over to SUMMON after 26 ticks and SUMMON to revealWeapon after 34.
     * Its own counter restarts when the goal starts.
     */
    static class WeaponTransitionGoal extends Goal {

        private final BlinkBerserker mob;

        private int ticks;

        WeaponTransitionGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return this.mob.isWeaponTransition() && this.mob.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            return this.mob.isWeaponTransition() && this.mob.m_6084_();
        }

        @Override
        public void m_8056_() {
            this.ticks = 0;
            this.mob.lockInPlace();
        }

        @Override
        public boolean m_183429_() {

            return true;
        }

        @Override
        public void m_8037_() {
            this.mob.lockInPlace();
            this.mob.m_21563_().m_24950_(
                    this.mob.m_20185_(), this.mob.m_20186_() + 6.0, this.mob.m_20189_(), 20.0F, 20.0F);
            Phase phase = this.mob.combatPhase();
            if (phase == Phase.HOLD_HEAD) {

                if (++this.ticks >= Phase.HOLD_HEAD.duration) {
                    this.ticks = 0;
                    this.mob.beginSummon();
                }
            } else if (phase == Phase.SUMMON) {
                if (++this.ticks >= Phase.SUMMON.duration) {
                    this.ticks = 0;
                    this.mob.revealWeapon();
                }
            } else {
                this.ticks = 0;
            }
        }

        /**
         * If the goal ends while a stone or iron stage still has an empty hand, the stage's sword
         * is equipped so an interrupted transition does not leave the boss unarmed.
         */
        @Override
        public void m_8041_() {
            if (this.mob.weapon() != Weapon.NONE && this.mob.weapon() != Weapon.WOOD
                    && this.mob.m_21205_().m_41619_() && this.mob.m_6084_()) {
                this.mob.equipWeaponSafe();
            }
        }
    }

    void equipWeaponSafe() {
        equipWeapon(weapon());
    }

    /**
     * Idle flavour: with no target, no echo, grounded and not pathing, each check has a 1 in 300
     * chance of starting a 70-tick DRINK, and drinkBeat plays cues along the way.
     */
    static class IdleDrinkGoal extends Goal {

        private final BlinkBerserker mob;

        private int ticks;

        IdleDrinkGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {

            return this.mob.combatPhase() == Phase.IDLE && this.mob.m_5448_() == null
                    && !this.mob.isVoidEcho()
                    && this.mob.m_20096_() && this.mob.m_21573_().m_26571_()
                    && this.mob.berserkerRandom().m_188503_(300) == 0;
        }

        @Override
        public boolean m_8045_() {
            return this.mob.combatPhase() == Phase.DRINK && this.mob.m_6084_();
        }

        @Override
        public void m_8056_() {
            this.ticks = 0;
            this.mob.lockInPlace();
            this.mob.setCombatPhase(Phase.DRINK);
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            this.mob.lockInPlace();
            this.ticks++;
            this.mob.drinkBeat(this.ticks);
            if (this.ticks >= Phase.DRINK.duration) {
                this.ticks = 0;
                this.mob.setCombatPhase(Phase.IDLE);
            }
        }

        /**
         * If the goal ends before 70 ticks, as on death, DRINK is cleared back to IDLE.
         */
        @Override
        public void m_8041_() {
            if (this.mob.combatPhase() == Phase.DRINK) {
                this.mob.setCombatPhase(Phase.IDLE);
            }
        }
    }

    /**
     * Server-side cues at drink ticks 2, 8, 22, 30, 40, 48 and 62.
     */
    private void drinkBeat(int tick) {
        if (m_9236_().f_46443_) {
            return;
        }
        if (tick == 2) {
            m_5496_((SoundEvent) SoundEvents.f_12216_.m_203334_(), 0.7F, 1.5F);
        } else if (tick == 8) {

            m_5496_(SoundEvents.f_12031_, 0.4F, 1.8F);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123789_,
                        m_20185_(), m_20186_() + 2.4, m_20189_(), 8, 0.25, 0.20, 0.25, 0.0);
            }
        } else if (tick == 22 || tick == 30 || tick == 40 || tick == 48) {

            m_5496_(SoundEvents.f_11911_, 0.9F, 0.72F + this.f_19796_.m_188501_() * 0.12F);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123779_,
                        m_20185_(), m_20186_() + 1.9, m_20189_(), 3, 0.18, 0.15, 0.18, 0.0);
            }
        } else if (tick == 62) {

            m_5496_(SoundEvents.f_12321_, 1.0F, 0.85F + this.f_19796_.m_188501_() * 0.2F);
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123748_,
                        m_20185_(), m_20186_() + 2.1, m_20189_(), 12, 0.4, 0.3, 0.4, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_123760_,
                        m_20185_(), m_20186_() + 1.5, m_20189_(), 14, 0.4, 0.5, 0.4, 0.06);
            }
        }
    }

    /**
     * Core fight loop. It starts only when idle, outside taunt grace and with a target in range,
     * then each tick either picks a new action when idle and recovered or advances the current
     * phase with its own phaseTicks counter.
     */
    static class KatanaComboGoal extends Goal {

        /**
         * Squared ranges: 16 blocks normally, 60 while dashing or in the sky and 26 while
         * taunting, since those sequences carry the boss far from the target.
         */
        private static final double MAX_COMBAT_RANGE_SQR = 256.0;

        private static final double MAX_KICK_RANGE_SQR = 3600.0;

        private static final double MAX_TAUNT_RANGE_SQR = 676.0;

        private final BlinkBerserker mob;

        private int phaseTicks;

        private int recoveryCooldown;

        KatanaComboGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            return this.mob.combatPhase() == Phase.IDLE
                    && this.mob.tauntGrace <= 0
                    && hasValidTarget();
        }

        @Override
        public boolean m_8045_() {
            return hasValidTarget() && !this.mob.isWeaponTransition();
        }

        /**
         * A missing, dead or removed target, or one beyond the current limit, ends the goal, and
         * m_8041_ then aborts the sequence.
         */
        private boolean hasValidTarget() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_() || target.m_213877_()) {
                return false;
            }
            double limit = this.mob.isDashing() || this.mob.isSkySkill() ? MAX_KICK_RANGE_SQR
                    : this.mob.isTaunting() ? MAX_TAUNT_RANGE_SQR : MAX_COMBAT_RANGE_SQR;
            return this.mob.m_20280_(target) <= limit;
        }

        @Override
        public void m_8056_() {
            this.phaseTicks = 0;
            this.recoveryCooldown = 0;
        }

        /**
         * Rolls in order: echo rush if the echo is on, else taunt 25%, kick 20%, sky skill 20%
         * when allowed, else the backstep combo. Without the sky skill that leaves 0.75 × 0.80 =
         * 60% for the combo, with it 48%.
         */
        private void beginCombo() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null) {
                this.mob.setCombatPhase(Phase.IDLE);
                return;
            }
            this.mob.lockInPlace();

            if (this.mob.isVoidEcho()) {
                echoRushSlash(target);
                return;
            }

            // The taunt opens close: a blink 1.2 to 2.4 blocks from the target before TAUNT_IN.
            if (this.mob.berserkerRandom().m_188501_() < TAUNT_CHANCE) {
                this.mob.blinkNear(target, 1.2, 2.4);
                this.mob.faceEntitySafe(target);
                this.mob.setCombatPhase(Phase.TAUNT_IN);
                this.phaseTicks = 0;
                return;
            }

            if (this.mob.berserkerRandom().m_188501_() < KICK_CHANCE) {
                this.mob.beginDashKick(target);
                this.phaseTicks = 0;
                return;
            }

            if (this.mob.canUseSkySkill()
                    && this.mob.berserkerRandom().m_188501_() < SPACE_CHANCE) {
                this.mob.beginSkyFlip(target);
                this.phaseTicks = 0;
                return;
            }

            // A failed backwards blink still starts the combo from where the boss stands.
            this.mob.blinkBackwards(target);
            this.mob.setCombatPhase(Phase.BACKSTEP);
            this.phaseTicks = 0;
        }

        /**
         * Re-rolls to the opposite rush and re-enters SLAM with phaseTicks at 0; m_7350_ restarts
         * the progress clock on the style change even though the phase is unchanged.
         */
        private void echoRushSlash(LivingEntity target) {
            this.mob.rollAttackStyleForCombo();
            this.mob.m_5496_(SoundEvents.f_12317_, 0.55F, 1.5F + this.mob.berserkerRandom().m_188501_() * 0.5F);
            this.mob.faceEntitySafe(target);
            this.mob.setCombatPhase(Phase.SLAM);
            this.phaseTicks = 0;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) {
                this.mob.abortShow();
                return;
            }
            // Dash and sky phases set their own velocity, so the braking is skipped for them.
            if (!this.mob.isDashing() && !this.mob.isSkySkill()) {
                this.mob.lockInPlace();
            }
            this.mob.m_21563_().m_24960_(target, 60.0F, 40.0F);

            Phase phase = this.mob.combatPhase();

            // Recovery ticks and taunt grace both keep the boss idle before the next beginCombo.
            if (phase == Phase.IDLE) {
                if (this.recoveryCooldown > 0) {
                    this.recoveryCooldown--;
                    return;
                }
                if (this.mob.tauntGrace > 0) {
                    return;
                }
                beginCombo();
                return;
            }
            this.phaseTicks++;
            switch (phase) {
                case BACKSTEP -> {
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.BACKSTEP)) {
                        this.mob.m_5496_(SoundEvents.f_12346_, 0.55F, 1.9F);
                        this.mob.setCombatPhase(Phase.DRAW);
                        this.phaseTicks = 0;
                    }
                }
                case DRAW -> {
                    this.mob.emitChargeParticles();
                    if (this.phaseTicks % 3 == 0) {
                        this.mob.m_5496_(SoundEvents.f_144243_, 0.4F,
                                1.3F + this.mob.berserkerRandom().m_188501_() * 0.6F);
                    }
                    // The style is picked 3 ticks before the draw ends, e.g. tick 7 of a 10-tick
                    // wooden draw.
                    if (this.phaseTicks == this.mob.phaseDuration(Phase.DRAW) - 3) {
                        this.mob.rollAttackStyleForCombo();
                        this.mob.m_5496_(SoundEvents.f_11859_, 0.5F, 1.9F);
                    }
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.DRAW)) {
                        // Teleports behind the target, or to the ring fallback, before the short
                        // WARP that leads into SLAM.
                        this.mob.blinkBehindTarget(target);
                        this.mob.setCombatPhase(Phase.WARP);
                        this.phaseTicks = 0;
                    }
                }
                case WARP -> {
                    if (this.phaseTicks >= this.mob.phaseDuration(Phase.WARP)) {
                        this.mob.setCombatPhase(Phase.SLAM);
                        this.phaseTicks = 0;
                    }
                }
                case SLAM -> {
                    AttackStyle style = this.mob.attackStyle();
                    // In the echo, SLAM is a two-tick rush that strikes every tick and chains
                    // straight into the next rush without passing through IDLE.
                    if (this.mob.isVoidEcho()) {

                        this.mob.echoRushFrameStep(target, this.phaseTicks);
                        if (this.phaseTicks >= style.duration) {
                            echoRushSlash(target);
                        }
                        break;
                    }
                    if (style == AttackStyle.DIVE) {
                        this.mob.diveSlashStep(target, this.phaseTicks);
                    }

                    if (this.phaseTicks == style.hitTick - 1) {
                        this.mob.m_5496_(SoundEvents.f_12317_, 0.7F,
                                1.35F + this.mob.berserkerRandom().m_188501_() * 0.4F);
                    }

                    if (this.phaseTicks == style.hitTick) {
                        this.mob.performSwordStrike(target);
                        // A strike that broke the sword has switched to HOLD_HEAD; returning
                        // leaves the transition to its own goal instead of resetting to IDLE.
                        if (this.mob.isWeaponTransition()) {
                            return;
                        }
                    }
                    // Recovery before the next combo: 1 to 3 ticks with iron, 2 to 6 with stone
                    // and 4 to 12 with wood.
                    if (this.phaseTicks >= style.duration) {
                        this.mob.setCombatPhase(Phase.IDLE);
                        Weapon weapon = this.mob.weapon();
                        if (weapon == Weapon.IRON) {
                            this.recoveryCooldown = 1 + this.mob.berserkerRandom().m_188503_(3);
                        } else if (weapon == Weapon.STONE) {
                            this.recoveryCooldown = this.mob.berserkerRandom().m_188503_(5) + 2;
                        } else {
                            this.recoveryCooldown = this.mob.berserkerRandom().m_188503_(9) + 4;
                        }
                        this.phaseTicks = 0;
                    }
                }
                case CLAP -> {
                    if (this.phaseTicks % 4 == 0) {
                        this.mob.m_5496_((SoundEvent) SoundEvents.f_12215_.m_203334_(), 0.8F,
                                1.7F + this.mob.berserkerRandom().m_188501_() * 0.2F);
                        if (this.mob.m_9236_() instanceof ServerLevel serverLevel) {
                            serverLevel.m_8767_(ParticleTypes.f_123748_,
                                    this.mob.m_20185_(), this.mob.m_20186_() + 1.9, this.mob.m_20189_(),
                                    4, 0.35, 0.25, 0.35, 0.0);
                        }
                    }
                    if (this.phaseTicks % 3 == 0
                            && this.mob.m_9236_() instanceof ServerLevel serverLevel) {
                        // Three positions 120 degrees apart, moving to the next every 3 ticks, all
                        // turning with tickCount.
                        double ang = this.mob.f_19797_ * 0.55
                                + (this.phaseTicks / 3 % 3) * (Math.PI * 2.0 / 3.0);
                        serverLevel.m_8767_(ParticleTypes.f_123760_,
                                this.mob.m_20185_() + Mth.m_14089_((float) ang) * 1.35,
                                this.mob.m_20186_() + 0.9 + this.mob.f_19796_.m_188500_(),
                                this.mob.m_20189_() + Mth.m_14031_((float) ang) * 1.35,
                                3, 0.15, 0.40, 0.15, 0.05);
                        serverLevel.m_8767_(new DustParticleOptions(
                                        new Vector3f(1.0F, 0.255F, 0.212F), 1.4F),
                                this.mob.m_20185_() + Mth.m_14089_((float) ang) * 1.35,
                                this.mob.m_20186_() + 0.4,
                                this.mob.m_20189_() + Mth.m_14031_((float) ang) * 1.35,
                                1, 0.0, 0.02, 0.0, 0.0);
                    }
                    if (this.phaseTicks >= Phase.CLAP.duration) {
                        this.mob.setCombatPhase(Phase.IDLE);
                        // Clapping ends after 60 ticks with a 4 to 9-tick recovery.
                        this.recoveryCooldown = 4 + this.mob.berserkerRandom().m_188503_(6);
                        this.phaseTicks = 0;
                    }
                }
                case TAUNT_IN -> {
                    if (this.phaseTicks >= Phase.TAUNT_IN.duration) {
                        // Blinks away 14 to 22 blocks, then 8 to 12, then to a random spot within
                        // 18, before clapping.
                        if (!this.mob.blinkNear(target, 14.0, 22.0)
                                && !this.mob.blinkNear(target, 8.0, 12.0)) {
                            this.mob.blinkRandom(18.0);
                        }
                        this.mob.setCombatPhase(Phase.CLAP);
                        this.phaseTicks = 0;
                    }
                }
                case FLIP -> {
                    this.mob.dashFlipStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.FLIP.duration) {
                        this.mob.finishFlipAndCharge(target);
                        this.phaseTicks = 0;
                    }
                }
                case KICK -> {
                    this.mob.dashKickStep(target, this.phaseTicks);
                    // An impact inside dashKickStep has already set IDLE and gets 14 to 19
                    // recovery ticks; a dash reaching 60 ticks is exited here with 8.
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
                }
                case SKY_FLIP -> {
                    this.mob.dashFlipStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_FLIP.duration) {
                        // Without air the skill ends after the flip with an 8-tick recovery, and
                        // the cooldown set in beginSkyFlip stays.
                        if (!this.mob.blinkUpToSky()) {
                            this.mob.setCombatPhase(Phase.IDLE);
                            this.recoveryCooldown = 8;
                        } else {
                            this.mob.enterSkyHold(target);
                        }
                        this.phaseTicks = 0;
                    }
                }
                case SKY_HOLD -> {
                    this.mob.skyHoldStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_HOLD.duration) {
                        this.mob.setCombatPhase(Phase.SKY_SLASH);
                        this.phaseTicks = 0;
                    }
                }
                case SKY_SLASH -> {
                    this.mob.skySlashStep(target, this.phaseTicks);
                    if (this.phaseTicks >= Phase.SKY_SLASH.duration) {
                        this.mob.setCombatPhase(Phase.SKY_FALL);
                        this.phaseTicks = 0;
                    }
                }
                case SKY_FALL -> {
                    this.mob.skyFallStep(target, this.phaseTicks);
                    // skyFallStep returns to IDLE on landing or at tick 48; recovery is then 18 to
                    // 27 ticks.
                    if (this.mob.combatPhase() != Phase.SKY_FALL) {
                        this.recoveryCooldown = 18 + this.mob.berserkerRandom().m_188503_(10);
                        this.phaseTicks = 0;
                    }
                }
                // These phases are driven by the transition goal and tickParryGuard.
                case HOLD_HEAD, SUMMON, GUARD -> {
                }

                // DRINK is the only phase that reaches this branch.
                default -> {
                    if (!this.mob.isWeaponTransition()) {
                        this.mob.abortShow();
                        this.phaseTicks = 0;
                    }
                }
            }
        }

        @Override
        public void m_8041_() {
            this.mob.abortShow();
        }
    }

    /**
     * Package-visible wrapper that the nested goals use to turn the boss instantly.
     */
    void faceEntitySafe(LivingEntity target) {
        faceEntityInstant(target);
    }

    /**
     * Paths to the target at speed 0.8 while it is more than 3 blocks away (squared 9) and the
     * boss is not in an action, re-pathing every 8 to 17 ticks; navigation stops when the goal
     * ends.
     */
    static class DrunkChaseGoal extends Goal {

        private final BlinkBerserker mob;

        private int repathCooldown;

        DrunkChaseGoal(BlinkBerserker mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = this.mob.m_5448_();
            return target != null && target.m_6084_() && !this.mob.isActionBusy()
                    && this.mob.m_20280_(target) > 9.0;
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) {
                return;
            }
            if (--this.repathCooldown <= 0) {
                this.repathCooldown = 8 + this.mob.berserkerRandom().m_188503_(10);
                this.mob.m_21573_().m_5624_(target, 0.8);
            }
        }

        @Override
        public void m_8041_() {
            this.mob.m_21573_().m_26573_();
        }
    }

    /**
     * Always-on teleport clock that claims no flags. Without a live target it blinks within 16
     * blocks every 70 to 139 ticks; with one it waits blinkIntervalFor ticks, rechecks every 4
     * while busy, and closes in to 2.5 to 5.5 blocks only when the target is over 12 blocks away
     * (squared 144).
     */
    static class BlinkGoal extends Goal {

        private final BlinkBerserker mob;

        private int cooldown;

        BlinkGoal(BlinkBerserker mob) {
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            return true;
        }

        @Override
        public void m_8056_() {
            // The first wait is 80 to 139 ticks without a target, otherwise the current blink
            // interval.
            this.cooldown = this.mob.m_5448_() == null
                    ? 80 + this.mob.berserkerRandom().m_188503_(60)
                    : this.mob.blinkIntervalFor();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            if (--this.cooldown > 0) {
                return;
            }
            if (this.mob.isActionBusy()) {
                this.cooldown = 4;
                return;
            }
            LivingEntity target = this.mob.m_5448_();
            if (target == null || !target.m_6084_()) {
                this.mob.blinkRandom(16.0);
                this.cooldown = 70 + this.mob.berserkerRandom().m_188503_(70);
                return;
            }
            this.cooldown = this.mob.blinkIntervalFor();
            if (this.mob.m_20280_(target) > 144.0) {
                this.mob.blinkNear(target, 2.5, 5.5);
            }
        }
    }
}
