package cn.ixvemex.generated.blinkberserker.entity;

import cn.ixvemex.generated.blinkberserker.GeneratedMod;

import java.util.ArrayDeque;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

public class BlinkBerserker extends Monster {

    /** 近战招式；hitTick = 招式内结算伤害的那一刻。 */
    public enum AttackStyle {
        /**
         * Each hitTick falls inside its duration, near the middle of the move; DIVE, for example,
         * lasts 16 ticks and deals its damage on tick 9.
         */
        THRUST(6, 3), LAUNCH(8, 4), SMASH(9, 5), CLEAVE(7, 3), HORIZON(7, 3), RIPPER(8, 4),
        DIVE(16, 9), RUSH_R(2, 1), RUSH_L(2, 1);

        public final int duration;
        public final int hitTick;
        AttackStyle(int duration, int hitTick) { this.duration = duration; this.hitTick = hitTick; }

        public static AttackStyle byId(int id) {
            AttackStyle[] values = values();
            // Out-of-range ids, including negative or stale synced values, are clamped to the
            // first or last style rather than throwing, so an id of -1 reads as THRUST and 99
            // reads as RUSH_R.
            return values[Mth.m_14045_(id, 0, values.length - 1)];
        }
    }

    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /** 当前武器（{@link Weapon} 序号）。 */
    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_WALK_BEAT =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /** 近战当前招式（{@link AttackStyle} 序号）。 */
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
    /** 当前演出姿势 id（0..6）。 */
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_POSE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_PHANTOM_STRIKE_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);
    private static final EntityDataAccessor<Integer> DATA_PHANTOM_STRIKE_VICTIM =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135028_);
    /** 棺的位置——为空表示不在棺中。 */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_COFFIN_POS =
            SynchedEntityData.m_135353_(BlinkBerserker.class, EntityDataSerializers.f_135039_);

    private final ServerBossEvent bossEvent;
    boolean forageActive;
    private int poseHoldTicks;
    private int forgetGrace;
    public final ArrayDeque<StrikeFx> phantomStrikes = new ArrayDeque<>();
    public int phantomStrikeSeenSeq = -1;
    private boolean performResumeCleanup;
    private int voidEchoTicks;
    private boolean voidEchoArmed;
    private double lastRushBlinkAngle;
    private int airShowTicks;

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

    private Phase actionWatchPhase = Phase.IDLE;
    private AttackStyle actionWatchStyle;
    private int actionWatchStart;
    private int danglingAirTicks;
    private int phaseStartTick;
    private int walkBeatClock;
    private boolean walkBeatRunning;
    public float walkBeatSyncAge = -1000.0F;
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
    public static final float COFFIN_SCALE = 0.75F;
    public static final double COFFIN_INNER_FOOT_Y = 0.0625;
    public static final double COFFIN_RIM_Y = 0.375;
    public static final int DANCE_BEAT_TICKS = 10;
    public static final int DANCE_MOVE_TICKS = 60;
    public static final int DANCE_MOVES = 5;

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

    public BlinkBerserker(EntityType<? extends BlinkBerserker> type, Level level) {
        super(type, level);
        this.bossEvent = new ServerBossEvent(
                Component.m_237115_(type.m_20675_()),
                BossEvent.BossBarColor.PURPLE,
                BossEvent.BossBarOverlay.NOTCHED_20);
    }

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

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new WeaponTransitionGoal(this));
        this.f_21345_.m_25352_(2, new KatanaComboGoal(this));
        this.f_21345_.m_25352_(3, new BlinkGoal(this));
        this.f_21345_.m_25352_(4, new DrunkChaseGoal(this));
        this.f_21345_.m_25352_(5, new IdleDrinkGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.85, 0.35F) {
            @Override
            public boolean m_8036_() {
                // Random strolling is turned off in the second form and while foraging, so those
                // behaviours are not interrupted.
                return !BlinkBerserker.this.isSecondForm() && !BlinkBerserker.this.forageActive && super.m_8036_();
            }
        });
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true) {
            @Override
            public boolean m_8036_() {
                // No player is auto-targeted during the coffin ritual or while the forget grace is
                // still counting down.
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

    public void setCombatPhase(Phase phase) {
        // Skipping an unchanged phase avoids a redundant synced-data write.
        if (this.combatPhase() == phase) {
            return;
        }
        this.f_19804_.m_135381_(DATA_PHASE, phase.ordinal());
    }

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
     * True while any scripted phase is running; the phases here are grouped by family.
     */
    public boolean isActionBusy() {
        return this.isComboBusy() || this.isTaunting() || this.isWeaponTransition() || this.isDashing()
                || this.isDrinking() || this.isParrying() || this.isSkySkill() || this.isPerformShow()
                || this.isFarewelling() || this.isCoffinRitual();
    }

    public boolean isPhantomPose() {
        return this.combatPhase() == Phase.PHANTOM_POSE;
    }

    public int phantomPoseIndex() {
        // Clamped to 0..6 so a bad synced value still maps to one of the seven poses.
        return Mth.m_14045_(this.f_19804_.m_135370_(DATA_PHANTOM_POSE), 0, 6);
    }

    /** 按自身 UUID 定种子，依次轮换 7 个演出姿势。 */
    void beginPhantomPose() {
        // Folding both UUID halves with XOR gives a per-entity seed that stays stable across
        // reloads, because the UUID itself persists.
        long seed = this.m_20148_().getMostSignificantBits() ^ this.m_20148_().getLeastSignificantBits();
        // The cursor advances on every call and floorMod keeps the slot in 0..6 even after the int
        // wraps negative; the UUID-derived seed makes the slot-to-pose mapping fixed for this
        // entity across calls.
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
     * A null unit would throw here; an empty coffin position never matches.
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
        // The body is shifted 0.63 blocks toward the side opposite the facing and dropped 0.42, so
        // it settles at the foot end and below the block centre.
        Direction opening = coffinFacing(level, unit).m_122424_();
        return Vec3.m_82512_(unit).m_82520_(opening.m_122429_() * 0.63, -0.42, opening.m_122431_() * 0.63);
    }

    /** 棺前的站台位。 */
    public static Vec3 coffinStagePos(BlockGetter level, BlockPos unit) {
        Direction facing = coffinFacing(level, unit);
        return Vec3.m_82512_(unit).m_82520_(facing.m_122429_() * 1.15, -0.5, facing.m_122431_() * 1.15);
    }

    public static Vec3 coffinBoardTopPos(BlockGetter level, BlockPos unit) {
        Direction facing = coffinFacing(level, unit);
        return Vec3.m_82512_(unit).m_82520_(facing.m_122429_() * 0.44, 0.375, facing.m_122431_() * 0.44);
    }

    public static Vec3 coffinInnerStandPos(BlockGetter level, BlockPos unit) {
        Vec3 lying = coffinLyingPos(level, unit);
        // Keeps the lying X/Z but takes Y 0.0625 from the world origin, not from the unit; this
        // matches COFFIN_INNER_FOOT_Y.
        return new Vec3(lying.f_82479_, 0.0625, lying.f_82481_);
    }

    /** 舞步位置：每 60 tick 一段，在棺前正位与侧位之间弧线滑步往返。 */
    public static Vec3 coffinDanceSpot(BlockGetter level, BlockPos unit, float elapsed) {
        Direction facing = coffinFacing(level, unit);
        double front;
        double side;
        // The 300-tick routine runs in five 60-tick segments: hold at the front, glide to the
        // side, hold at the side, glide back, then hold at the front from 240 on. The glides end
        // exactly on the hold values, so there is no jump at 120 or 240; at e=1 the outbound glide
        // gives front 1.35 plus sin(pi), which is about 0, and side 1.3.
        if (elapsed < 60.0F) {
            front = 1.15;
            side = 0.0;
        } else if (elapsed < 120.0F) {
            float e = glideEase((elapsed - 60.0F) / 60.0F);
            // The sine term adds a forward bulge that peaks at 0.3 mid-glide, so the path arcs out
            // instead of running along a straight line.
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
        // (px, pz) is the facing vector rotated a quarter turn horizontally, so side is an offset
        // across the coffin front; for facing north (0,-1) this gives (1,0), which is east.
        double px = -facing.m_122431_();
        double pz = facing.m_122429_();
        return Vec3.m_82512_(unit)
                .m_82520_(facing.m_122429_() * front + px * side, -0.5, facing.m_122431_() * front + pz * side);
    }

    /** smoothstep 缓动，输入夹在 0..1。 */
    private static float glideEase(float x) {
        // Clamping first keeps the eased value inside 0..1 for elapsed values outside the segment;
        // for example, an input of 0.5 yields 0.5 and an input of 0.25 yields 0.15625.
        float c = Mth.m_14036_(x, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c);
    }

    /** 围着唤醒者的舞步位置：奇偶段左右交替，边绕边收近。 */
    public static Vec3 danceCrowdSpot(LivingEntity waker, int move, float elapsed) {
        // The elapsed time is made local to this move and clamped to 0..60, so earlier moves read
        // 60 (finished) and later ones read 0 (not started).
        int p = Mth.m_14045_((int) elapsed - move * 60, 0, 60);
        float u = glideEase(p / 60.0F);
        // Odd moves circle to one side of the waker and even moves to the other.
        double side = (move & 1) == 1 ? 1.0 : -1.0;
        // As u goes from 0 to 1 the radius shrinks from 2.45 to 2.05 and the angle from the
        // waker's facing narrows from 105 to 45 degrees, so the dancer closes in toward the front.
        double radius = Mth.m_14139_(u, 2.45, 2.05);
        double yaw = Math.toRadians(waker.m_146908_() + (float) (side * Mth.m_14179_(u, 105.0F, 45.0F)));
        // Using -sin and cos of the yaw follows Minecraft's heading convention, so an angle of 0
        // places the spot in front of the waker along +Z; the small +0.02 lift sets the spot
        // slightly above the waker's feet level.
        return new Vec3(waker.m_20185_() - Math.sin(yaw) * radius, waker.m_20186_() + 0.02,
                waker.m_20189_() + Math.cos(yaw) * radius);
    }

    /** 棺朝向；方块没有水平朝向属性时按北。 */
    public static Direction coffinFacing(BlockGetter level, BlockPos unit) {
        BlockState state = level.m_8055_(unit);
        return state.m_61138_(BlockStateProperties.f_61374_)
                ? state.m_61143_(BlockStateProperties.f_61374_) : Direction.NORTH;
    }

    public static float coffinLyingYaw(Direction facing) {
        // The yaw is turned half a turn so the sleeper faces away from the coffin facing; the %
        // 360 keeps the result in 0..360 for the non-negative horizontal yaws.
        return (facing.m_122435_() + 180.0F) % 360.0F;
    }

    /** 在棺中生成一只沉睡的实体。 */
    public static void spawnCoffinSleeper(ServerLevel level, BlockPos unit) {
        // create can return null, for example when the type is not enabled in this level; in that
        // case nothing is spawned.
        BlinkBerserker b = (BlinkBerserker) GeneratedMod.BLINK_BERSERKER.get().m_20615_(level);
        if (b == null) {
            return;
        }
        Vec3 p = coffinLyingPos(level, unit);
        b.m_6034_(p.f_82479_, p.f_82480_, p.f_82481_);
        b.m_20256_(Vec3.f_82478_);
        // The coffin position is set before the phase so that isCoffinSleeperAt matches as soon as
        // the entity exists.
        b.f_19804_.m_135381_(DATA_COFFIN_POS, Optional.of(unit));
        b.setCombatPhase(Phase.COFFIN_SLEEP);
        float yaw = coffinLyingYaw(coffinFacing(level, unit));
        b.m_146922_(yaw);
        // Body and head yaw are set together with the entity yaw so that it does not visibly turn
        // on its first tick.
        b.f_20883_ = yaw;
        b.f_20885_ = yaw;
        // Persistence keeps the sleeper from despawning while it waits in the coffin.
        b.m_21530_();
        level.m_7967_(b);
    }

    /** 记下唤醒者，进入破棺阶段。 */
    public void beginCoffinAwakening(Player waker) {
        // The awakening runs on the server only and only from the sleep phase, so repeated
        // triggers while already waking are ignored.
        if (this.m_9236_().f_46443_ || this.combatPhase() != Phase.COFFIN_SLEEP) {
            return;
        }
        this.altarWakerId = waker.m_20148_();
        this.altarTicks = 0;
        // Clearing lieStartPos makes the later lying step take a fresh start position.
        this.lieStartPos = null;
        this.setCombatPhase(Phase.COFFIN_BURST);
    }

    /** 取记下的唤醒者；已不在或已死时改认最近的玩家。 */
    private LivingEntity coffinWaker() {
        // The remembered waker is used only while it still resolves in this server level and is
        // alive.
        if (this.m_9236_() instanceof ServerLevel serverLevel && this.altarWakerId != null
                && serverLevel.m_8791_(this.altarWakerId) instanceof LivingEntity living && living.m_6084_()) {
            return living;
        }
        // If there is no player within 24 blocks this returns null, and the remembered id is left
        // unchanged.
        Player nearest = this.m_9236_().m_45930_(this, 24.0);
        if (nearest != null) {
            this.altarWakerId = nearest.m_20148_();
        }
        return nearest;
    }

    private void pinTo(Vec3 spot) {
        this.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        // Resetting fall distance avoids fall damage building up from repeated teleports.
        this.f_19789_ = 0.0F;
        // Stopping navigation prevents the pathfinder from pulling the entity away from the pinned
        // spot.
        this.m_21573_().m_26573_();
    }

}
