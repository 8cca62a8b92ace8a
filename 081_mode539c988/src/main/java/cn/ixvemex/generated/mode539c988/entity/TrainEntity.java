/*
 * Runs a train entity whose server tick takes one of several paths. A skyfall train drops from the
 * sky and clears an area. A boss train cycles through attacks. Other trains move along a scripted
 * route, by rider input, or straight ahead or toward the nearest living target. Moving trains
 * apply their per-tick movement with or without block collision, then resolve bumper hits between
 * driven trains and crush or launch living entities in their way. Modes and flags live in synched
 * entity data so clients can size the hitbox and draw particles while only interpolating toward
 * server positions, and durability drives destruction, boss phases and drops.
 */
package cn.ixvemex.generated.mode539c988.entity;

import cn.ixvemex.generated.mode539c988.GeneratedMod;
import cn.ixvemex.generated.mode539c988.advancement.TrolleyAdvancements;
import cn.ixvemex.generated.mode539c988.dimension.TerminalBoss;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TrainEntity extends Entity {
    /**
     * Villagers whose persistent data holds true under this key are the only ones
     * notifyBioethicists lets remark on a nearby kill.
     */
    public static final String BIOETHICIST_TAG = "mod_e539c988_bioethicist";

    /**
     * Player persistent-data key holding a game time; until that time crushLivingEntities skips
     * the player, and finishBumperTrain sets it to the current time plus 40 ticks for an ejected
     * driver.
     */
    private static final String BUMPER_EJECTION_GRACE =
            "mod_e539c988_bumper_ejection_grace_until";

    /**
     * Ordinals of both enums are stored in synched data and in save tags, so reordering or
     * inserting constants changes how existing values are read back; out-of-range ordinals fall
     * back to AUTOMATIC and VOID.
     */
    public enum Mode { AUTOMATIC, DRIVABLE, WILD, FLING }
    public enum PhysicsMode { VOID, PHYSICAL }

    /**
     * Synched keys written on the server so clients see the same mode and flags; getDimensions and
     * makeClientEffects read them on the client side.
     */
    private static final EntityDataAccessor<Integer> MODE =
            SynchedEntityData.defineId(TrainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PHYSICS_MODE =
            SynchedEntityData.defineId(TrainEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SKY_TRAIN =
            SynchedEntityData.defineId(TrainEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> BOSS_TRAIN =
            SynchedEntityData.defineId(TrainEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> SKYFALL =
            SynchedEntityData.defineId(TrainEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> FLING_DRIVE =
            SynchedEntityData.defineId(TrainEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Spin angle in degrees within [0, 360), advanced by 31 each tick of the spin attack and reset
     * to 0 whenever an attack starts, ends or is paused.
     */
    private static final EntityDataAccessor<Float> BOSS_SPIN =
            SynchedEntityData.defineId(TrainEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Translation keys for villager remarks; notifyBioethicists picks one uniformly at random and
     * passes the villager and victim names as arguments.
     */
    private static final String[] COMMENTS = {
            "comment.mod_e539c988.bioethicist.1",
            "comment.mod_e539c988.bioethicist.2",
            "comment.mod_e539c988.bioethicist.3",
            "comment.mod_e539c988.bioethicist.4",
            "comment.mod_e539c988.bioethicist.5"
    };

    /**
     * Lifetime of every non-drivable train, counted on life; at 20 ticks per second this is ten
     * seconds.
     */
    private static final int SUMMONED_LIFETIME_TICKS = 200;
    /**
     * A drivable train with no player rider for this many consecutive ticks ejects any other
     * passenger and is discarded.
     */
    private static final int EMPTY_DRIVER_DESPAWN_TICKS = 300;
    /**
     * Squared horizontal movement per tick (0.035 blocks) below which a driven train counts as
     * standing still for its riding sound and client particles.
     */
    private static final double MOVING_SOUND_THRESHOLD_SQR = 0.035 * 0.035;
    /**
     * Downward acceleration added only in PHYSICAL mode while airborne; the previous vertical
     * velocity carries over, so a fall speeds up as -0.08, -0.16, -0.24 and so on with no terminal
     * cap.
     */
    private static final double GRAVITY = 0.08;

    /**
     * Speed changes by throttle times ACCELERATION per tick and is clamped to [-0.34, 0.82] blocks
     * per tick. Full throttle from rest reaches the forward cap after 15 ticks (15 × 0.055 =
     * 0.825, clamped) and the reverse cap after 7.
     */
    private static final double MAX_FORWARD_SPEED = 0.82;
    private static final double MAX_REVERSE_SPEED = 0.34;
    private static final double ACCELERATION = 0.055;
    /**
     * Per-tick speed multiplier when there is no throttle; from 0.82, ten coasting ticks leave
     * about 0.29.
     */
    private static final double DRAG = 0.90;
    /**
     * Degrees of yaw per tick at full steering input.
     */
    private static final float TURN_SPEED = 3.2F;
    /**
     * Step height move() may climb, used only in PHYSICAL mode; VOID trains report zero.
     */
    private static final float MAX_STEP_HEIGHT = 1.0F;
    /**
     * Collision size for drivable trains, far smaller than the bumper rectangle used between
     * driven trains.
     */
    private static final float DRIVER_COLLISION_WIDTH = 1.25F;
    private static final float DRIVER_COLLISION_HEIGHT = 2.35F;

    /**
     * Durability of ordinary trains; hurt removes at most MAX_DAMAGE_PER_HIT per hit, so breaking
     * one by attacks takes at least ten hits.
     */
    private static final float MAX_DURABILITY = 40.0F;
    private static final float MAX_DAMAGE_PER_HIT = 4.0F;
    /**
     * Damage dealt to an entity by a fling hit just before it is thrown.
     */
    private static final float FLING_HIT_DAMAGE = 8.0F;

    /**
     * Half-extents of the rotated rectangle that touchesOtherBumper tests, plus the slack allowed
     * between two rectangles before they count as touching.
     */
    private static final double BUMPER_HALF_LENGTH = 4.27;
    private static final double BUMPER_HALF_WIDTH = 1.07;
    private static final double BUMPER_CONTACT_PADDING = 0.35;

    /**
     * After a bump, each of the two trains ignores the other for 34 ticks, and both replay the
     * stored recoil for 10 ticks instead of obeying input.
     */
    private static final int BUMPER_COOLDOWN_TICKS = 34;
    private static final int BUMPER_RECOIL_TICKS = 10;

    /**
     * Boss health per participating player; updateBossHealthForParticipants scales it to 200, 400
     * or, from three players on, the 500 cap.
     */
    private static final float BOSS_MAX_HEALTH = 200.0F;
    private static final float BOSS_HEALTH_CAP = 500.0F;
    /**
     * Squared 100-block radius within which players count toward boss health and see the boss bar.
     */
    private static final double BOSS_PARTICIPANT_RANGE_SQR = 100.0 * 100.0;
    /**
     * Every boss train that has created a bar, held weakly so entries do not keep trains alive;
     * clearBossBarsFor walks it to detach a player from all bars, and remove() drops the train
     * from it.
     */
    private static final Set<TrainEntity> BOSSES_WITH_BARS =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Ground-charge timeline in attack ticks: aim through 22, dash 23 to 51, recover until 86. The
     * twin pattern instead re-aims 52 to 65, dashes again 66 to 88 and recovers until 116.
     */
    private static final int BOSS_WINDUP_TICKS = 22;

    private static final int BOSS_FIRST_CHARGE_END = BOSS_WINDUP_TICKS + 29;

    private static final int BOSS_SECOND_AIM_END = 65;

    private static final int BOSS_SECOND_CHARGE_END = BOSS_SECOND_AIM_END + 23;

    private static final int BOSS_RECOVERY_END = 86;

    private static final int BOSS_DOUBLE_RECOVERY_END = BOSS_SECOND_CHARGE_END + 28;

    /**
     * Boss body as a rectangle with a 12.9 half-length along heading and a 3.45 half-width,
     * spanning -0.8 to +8.4 around the boss Y; updateBossHitbox, touchesBossBody and
     * separateBossPlayers all measure against it.
     */
    private static final double BOSS_HALF_LENGTH = 12.9;

    private static final double BOSS_HALF_WIDTH = 3.45;

    private static final double BOSS_MIN_Y = -0.80;

    private static final double BOSS_MAX_Y = 8.40;

    private static final float BOSS_RAM_DAMAGE = 8.0F;

    private static final float BOSS_TWIN_DAMAGE = 6.0F;

    private static final float BOSS_SWEEP_DAMAGE = 9.0F;

    /**
     * Leap timeline: aim through tick 28, fly from 29 to 67 (39 ticks), land on 67, recover until
     * 111.
     */
    private static final int BOSS_LEAP_WINDUP = 28;

    private static final int BOSS_LEAP_LAND_TICK = BOSS_LEAP_WINDUP + 39;

    private static final int BOSS_LEAP_RECOVERY_END = 111;

    /**
     * Spin timeline: aim through tick 30, spin and drift from 31 to 81, recover until 112.
     */
    private static final int BOSS_SPIN_WINDUP = 30;

    private static final int BOSS_SPIN_CHARGE_END = BOSS_SPIN_WINDUP + 51;

    private static final int BOSS_SPIN_RECOVERY_END = 112;

    /**
     * Damage of the leap landing ring (radius 8) and of the spin ring, each dealt once per attack
     * to each entity.
     */
    private static final float BOSS_LEAP_DAMAGE = 9.0F;

    private static final float BOSS_SPIN_DAMAGE = 8.0F;

    /**
     * Y the boss is held at every tick except mid-leap, slightly above the arena block.
     */
    private static final double BOSS_GROUND_Y =
            TerminalBoss.ARENA.getY() + 0.12;

    /**
     * Unit horizontal direction of travel, starting as +Z; setHeading and
     * updateHeadingFromRotation keep it in step with yaw, and movement, hitboxes, bumpers and
     * particles all read it.
     */
    private Vec3 heading = new Vec3(0.0, 0.0, 1.0);
    /**
     * Server tick counter, saved and restored; it drives lifetime expiry, sound timing, cooldown
     * deadlines and the fling toggle debounce.
     */
    private int life;
    private float durability = MAX_DURABILITY;
    /**
     * Signed speed along heading in blocks per tick; a negative value means reversing.
     */
    private double drivingSpeed;
    private float driverSteering;
    private float driverThrottle;
    /**
     * Ticks since the last driver input; input older than 5 ticks is ignored, and the start value
     * of 100 means no input is in effect yet.
     */
    private int driverInputAge = 100;
    private int driverlessTicks;
    /**
     * Life tick of the last fling toggle; -100 lets the first toggle pass the 8-tick debounce.
     */
    private int lastFlingSwitchTick = -100;

    /**
     * Players already killed by a non-drivable train, so each dies to it only once; saved, and up
     * to 256 entries are read back.
     */
    private final Set<UUID> alreadyHitPlayers = new HashSet<>();
    /**
     * Entities already launched by a FLING-mode train; not saved, so a reloaded train can fling
     * them again.
     */
    private final Set<UUID> alreadyFlungLiving = new HashSet<>();
    /**
     * For drivable fling drive: the life tick until which each entity cannot be flung again, set
     * 26 ticks ahead on each hit.
     */
    private final Map<UUID, Integer> flingTargetCooldown = new HashMap<>();
    /**
     * Life tick until which this train ignores a bump with the train of the given UUID.
     */
    private final Map<UUID, Integer> bumperCooldown = new HashMap<>();
    /**
     * Horizontal push replayed for bumperRecoilTicks ticks after a bump, shrinking by 20 percent
     * each tick.
     */
    private Vec3 bumperRecoil = Vec3.ZERO;
    private int bumperRecoilTicks;

    /**
     * Client-only interpolation target set by lerpTo and consumed by tickClientLerp; steps is the
     * number of ticks left to arrive.
     */
    private int clientLerpSteps;
    private double clientLerpX;
    private double clientLerpY;
    private double clientLerpZ;
    private float clientLerpYRot;
    private float clientLerpXRot;
    /**
     * Player who created the train; crushLivingEntities and wild targeting both skip this UUID.
     */
    private UUID ownerId;
    /**
     * Scripted route; when non-empty it overrides every other movement, and reaching its end sets
     * dilemmaRouteComplete so tick discards the train.
     */
    private final List<Vec3> dilemmaWaypoints = new ArrayList<>();
    private int dilemmaWaypointIndex;
    private boolean dilemmaRouteComplete;
    /**
     * Number of entries into each block column (Y fixed at 0) while driven fast; previousColumn
     * keeps a train standing in one column from counting more than once.
     */
    private final Map<BlockPos, Integer> visitedColumns = new HashMap<>();
    private BlockPos previousColumn;
    private boolean awardedLoop;
    /**
     * Current boss maximum, rescaled by player count, with durability kept at the same fraction of
     * it.
     */
    private float bossMaxHealth = BOSS_MAX_HEALTH;
    /**
     * Boss phase 0 to 2; dropping past two thirds and then one third of bossMaxHealth advances it
     * and starts a trial.
     */
    private int bossPhase;
    /**
     * Ticks into the current boss attack; reset to 0 when an attack ends, a trial is pending or no
     * target exists, and not restored from save.
     */
    private int bossAttackTick;
    /**
     * Attack pattern 0 to 4 (ram, twin charge, homing sweep, leap, spin), advanced by one modulo 5
     * after each attack.
     */
    private int bossAttackPattern;
    /**
     * Entities already damaged during the current dash, leap or spin, so each takes that hit at
     * most once.
     */
    private final Set<UUID> bossHitThisCharge = new HashSet<>();
    private ServerBossEvent bossBar;
    /**
     * Leap flight path: its start, its clamped landing point and the ground Y both share.
     */
    private Vec3 leapOrigin = Vec3.ZERO;
    private Vec3 leapTarget = Vec3.ZERO;
    private double leapGroundY;
    /**
     * While true the boss stops attacking and takes no damage; tickBoss asks TerminalBoss to start
     * a trial, keeps the returned point and clears this flag once trialFinished reports true.
     */
    private boolean trialPending;
    private BlockPosHolder trialPoint;
    /**
     * Ground level the skyfall train falls toward and around which it clears the area.
     */
    private double skyfallGroundY;

    /**
     * Integer coordinates of the trial point, rebuilt into a BlockPos for each trialFinished call.
     */
    private record BlockPosHolder(int x, int y, int z) {
        BlockPos pos() { return new BlockPos(x, y, z); }
    }

    /**
     * Sets the Entity flags that stop blocks being placed inside the train and keep it rendered
     * when its origin is off screen.
     */
    public TrainEntity(EntityType<? extends TrainEntity> type, Level level) {
        super(type, level);
        this.blocksBuilding = true;
        this.noCulling = true;
    }

    /**
     * Builds a train without adding it to the level. The owner must be non-null because its UUID
     * is read, and drivable trains start with fling drive on.
     */
    public static TrainEntity create(Level level, Mode mode, PhysicsMode physics, Vec3 pos, Vec3 heading, Player owner) {
        TrainEntity train = GeneratedMod.TRAIN.get().create(level);
        if (train == null) {
            throw new IllegalStateException("无法创建电车实体");
        }
        train.setMode(mode);
        if (mode == Mode.DRIVABLE) {
            train.entityData.set(FLING_DRIVE, true);
        }
        train.setPhysicsMode(physics);
        train.setPos(pos);
        train.setHeading(heading);
        train.ownerId = owner.getUUID();
        return train;
    }

    /**
     * Builds an AUTOMATIC, VOID train that follows the given waypoints in order; the list must be
     * non-empty, because the first waypoint sets the initial heading.
     */
    public static TrainEntity createDilemmaTrain(ServerLevel level, Vec3 start, List<Vec3> waypoints) {
        TrainEntity train = GeneratedMod.TRAIN.get().create(level);
        if (train == null) {
            throw new IllegalStateException("Could not create trolley train");
        }
        train.setMode(Mode.AUTOMATIC);
        train.setPhysicsMode(PhysicsMode.VOID);
        train.setPos(start);
        train.dilemmaWaypoints.addAll(waypoints);
        train.setHeading(waypoints.get(0).subtract(start));
        return train;
    }

    /**
     * Reuses the dilemma factory with a waypoint 0.01 ahead on Z, which yields a +Z heading (0.01²
     * = 1.0E-4 passes setHeading's 1.0E-5 threshold), then clears the route so the boss neither
     * follows nor saves one. The boss flag must be set before refreshDimensions and
     * updateBossHitbox, which both check it.
     */
    public static TrainEntity createBoss(ServerLevel level, Vec3 startPos) {
        TrainEntity train = createDilemmaTrain(level, startPos, List.of(startPos.add(0, 0, 0.01)));

        train.dilemmaWaypoints.clear();
        train.entityData.set(BOSS_TRAIN, true);
        train.refreshDimensions();
        train.updateBossHitbox();
        train.bossMaxHealth = BOSS_MAX_HEALTH;
        train.durability = train.bossMaxHealth;
        train.setCustomName(Component.translatable("entity.mod_e539c988.giant_train"));
        train.setCustomNameVisible(false);
        return train;
    }

    /**
     * Spawns 27 blocks above groundPos and tickSkyfall drops it 1.8 per tick, so with groundY
     * equal to groundPos.y it lands after 15 ticks (27 - 15 × 1.8 = 0).
     */
    public static TrainEntity createSkyfall(ServerLevel level, Vec3 groundPos,
                                            double groundY, Player owner) {
        TrainEntity train = create(level, Mode.AUTOMATIC, PhysicsMode.VOID,
                groundPos.add(0, 27.0, 0), new Vec3(0, 0, 1), owner);
        train.entityData.set(SKYFALL, true);
        train.skyfallGroundY = groundY;
        return train;
    }

    public boolean isBossTrain() { return entityData.get(BOSS_TRAIN); }
    public float getBossSpinAngle() { return entityData.get(BOSS_SPIN); }
    public boolean isSkyfall() { return entityData.get(SKYFALL); }
    public boolean isFlingDriveMode() { return entityData.get(FLING_DRIVE); }

    /**
     * Works only on the server, only for the current rider of a drivable train, and at most once
     * per 8 life ticks.
     */
    public void toggleDriveFling(ServerPlayer player) {
        if (level().isClientSide() || getMode() != Mode.DRIVABLE
                || getFirstPassenger() != player || life - lastFlingSwitchTick < 8) {
            return;
        }
        lastFlingSwitchTick = life;
        boolean enabled = !isFlingDriveMode();
        entityData.set(FLING_DRIVE, enabled);
        player.displayClientMessage(Component.translatable(enabled
                ? "message.mod_e539c988.driving_fling_on"
                : "message.mod_e539c988.driving_fling_off"), true);
        level().playSound(null, blockPosition(),
                SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS,
                1.1F, enabled ? 1.65F : 0.85F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    getX(), getY() + 1.0, getZ(), 22, 1.15, 0.60, 1.15, 0.15);
        }
    }

    public void setSkyTrain(boolean skyTrain) { this.entityData.set(SKY_TRAIN, skyTrain); }
    public boolean isSkyTrain() { return this.entityData.get(SKY_TRAIN); }

    /**
     * Mode changes the collision size, so dimensions are refreshed at once on the server; clients
     * refresh them in onSyncedDataUpdated.
     */
    public void setMode(Mode mode) {
        this.entityData.set(MODE, mode.ordinal());
        refreshDimensions();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (MODE.equals(accessor)) {
            refreshDimensions();
        }
    }

    /**
     * Decodes the synced ordinal, falling back to AUTOMATIC for any out-of-range value.
     */
    public Mode getMode() {
        int index = this.entityData.get(MODE);
        return index >= 0 && index < Mode.values().length ? Mode.values()[index] : Mode.AUTOMATIC;
    }

    /**
     * VOID sets noPhysics, and tick then moves the train with setPos straight through blocks;
     * PHYSICAL uses move() with collision, gravity and step height.
     */
    public void setPhysicsMode(PhysicsMode physicsMode) {
        this.entityData.set(PHYSICS_MODE, physicsMode.ordinal());
        this.noPhysics = physicsMode == PhysicsMode.VOID;
    }

    public PhysicsMode getPhysicsMode() {
        int index = this.entityData.get(PHYSICS_MODE);
        return index >= 0 && index < PhysicsMode.values().length
                ? PhysicsMode.values()[index]
                : PhysicsMode.VOID;
    }

    /**
     * Non-finite input is dropped whole so NaN never reaches speed or yaw; other values are
     * clamped to [-1, 1] and mark the input as fresh.
     */
    public void setDriverInput(float steering, float throttle) {
        if (!Float.isFinite(steering) || !Float.isFinite(throttle)) {
            return;
        }
        this.driverSteering = Math.max(-1.0F, Math.min(1.0F, steering));
        this.driverThrottle = Math.max(-1.0F, Math.min(1.0F, throttle));
        this.driverInputAge = 0;
    }

    /**
     * Movement is always computed on the server from setDriverInput, never by a client.
     */
    @Override
    public boolean isControlledByLocalInstance() {
        return false;
    }

    /**
     * The boss width of 25.8 is twice BOSS_HALF_LENGTH, and updateBossHitbox then replaces the box
     * with one fitted to the heading. The null check falls back to the type's size while
     * entityData is not yet assigned.
     */
    @Override
    public EntityDimensions getDimensions(Pose pose) {
        if (entityData != null) {
            if (isBossTrain()) {

                return EntityDimensions.scalable(25.8F, 9.25F);
            }
            if (getMode() == Mode.DRIVABLE) {

                return EntityDimensions.scalable(DRIVER_COLLISION_WIDTH, DRIVER_COLLISION_HEIGHT);
            }
        }
        return super.getDimensions(pose);
    }

    /**
     * Fits an axis-aligned box around the boss rectangle rotated to heading. Facing +X gives half
     * sizes of 12.9 by 3.45; facing diagonally (0.707, 0.707), both become 0.707 × (12.9 + 3.45) ≈
     * 11.56, so the box is larger than the body and touchesBossBody makes the exact test.
     */
    private void updateBossHitbox() {
        if (!isBossTrain()) {
            return;
        }
        double absForwardX = Math.abs(heading.x);
        double absForwardZ = Math.abs(heading.z);
        double halfX = absForwardX * BOSS_HALF_LENGTH + absForwardZ * BOSS_HALF_WIDTH;
        double halfZ = absForwardZ * BOSS_HALF_LENGTH + absForwardX * BOSS_HALF_WIDTH;
        setBoundingBox(new AABB(
                getX() - halfX, getY() + BOSS_MIN_Y, getZ() - halfZ,
                getX() + halfX, getY() + BOSS_MAX_Y, getZ() + halfZ));
    }

    /**
     * Projects the entity onto the heading and its right side, and pads both limits by half the
     * entity's wider horizontal size; a player 0.6 wide touches within 13.2 along and 3.75 across.
     */
    private boolean touchesBossBody(LivingEntity living) {
        AABB box = living.getBoundingBox();
        if (box.maxY < getY() + BOSS_MIN_Y || box.minY > getY() + BOSS_MAX_Y) {
            return false;
        }
        Vec3 delta = living.position().subtract(position());
        double localForward = delta.x * heading.x + delta.z * heading.z;
        double localRight = delta.x * -heading.z + delta.z * heading.x;
        double padding = Math.max(box.getXsize(), box.getZsize()) * 0.5;
        return Math.abs(localForward) <= BOSS_HALF_LENGTH + padding
                && Math.abs(localRight) <= BOSS_HALF_WIDTH + padding;
    }

    @Override
    public float maxUpStep() {
        return getPhysicsMode() == PhysicsMode.PHYSICAL ? MAX_STEP_HEIGHT : 0.0F;
    }

    /**
     * On the client the target is only stored, then approached over steps ticks by tickClientLerp;
     * steps is at least 1, so the division there is never by zero.
     */
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        if (!level().isClientSide()) {
            super.lerpTo(x, y, z, yRot, xRot, steps);
            return;
        }
        this.clientLerpX = x;
        this.clientLerpY = y;
        this.clientLerpZ = z;
        this.clientLerpYRot = yRot;
        this.clientLerpXRot = xRot;
        this.clientLerpSteps = Math.max(steps, 1);
    }

    /**
     * Uses only the horizontal part, and ignores near-zero vectors so heading never becomes NaN.
     * Heading +X gives yaw atan2(-1, 0) = -90 degrees, which updateHeadingFromRotation maps back
     * to +X.
     */
    public void setHeading(Vec3 value) {
        Vec3 flat = new Vec3(value.x, 0.0, value.z);
        if (!(flat.lengthSqr() > 1.0E-5)) {
            return;
        }
        this.heading = flat.normalize();
        this.setYRot((float) Math.toDegrees(Math.atan2(-this.heading.x, this.heading.z)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(MODE, Mode.AUTOMATIC.ordinal());
        builder.define(PHYSICS_MODE, PhysicsMode.VOID.ordinal());
        builder.define(SKY_TRAIN, false);
        builder.define(BOSS_TRAIN, false);
        builder.define(SKYFALL, false);
        builder.define(BOSS_SPIN, 0.0F);
        builder.define(FLING_DRIVE, false);
    }

    /**
     * Clients only interpolate, refit the boss box and draw particles. On the server, skyfall and
     * boss trains take their own branches and return; other trains move, then resolve bumps and
     * crushes, then check for route end, sound and expiry.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            tickClientLerp();
            updateBossHitbox();
            makeClientEffects();
            return;
        }

        life++;
        driverInputAge++;
        if (isSkyfall()) {
            tickSkyfall();
            return;
        }
        if (isBossTrain()) {
            tickBoss();
            updateBossHitbox();
            separateBossPlayers();
            return;
        }
        // An unridden drivable train despawns after 300 straight ticks; any player rider resets
        // the count.
        if (getMode() == Mode.DRIVABLE) {
            if (getFirstPassenger() instanceof ServerPlayer) {
                driverlessTicks = 0;
            } else if (++driverlessTicks >= EMPTY_DRIVER_DESPAWN_TICKS) {

                ejectPassengers();
                discard();
                return;
            }
        }

        // actualMovement is what really happened after collisions, and it drives the riding-sound
        // check.
        Vec3 startPos = position();
        Vec3 movement = movementForMode();
        setDeltaMovement(movement);

        if (getPhysicsMode() == PhysicsMode.VOID) {
            setPos(position().add(movement));
        } else {
            move(MoverType.SELF, movement);
        }
        Vec3 actualMovement = position().subtract(startPos);

        // Sky trains never bump, crush or count passes, and they make no riding sound.
        if (!isSkyTrain()) {
            if (getMode() == Mode.DRIVABLE) {
                bumpIntoOtherTrains();
            }
            // bumpIntoOtherTrains can destroy this train through finishBumperTrain, so stop before
            // crushing anything.
            if (isRemoved()) {
                return;
            }
            // An unridden drivable train crushes nothing.
            if (getMode() != Mode.DRIVABLE || getFirstPassenger() instanceof ServerPlayer) {
                crushLivingEntities();
            }
            checkRepeatedPasses();
        }

        if (dilemmaRouteComplete) {
            discard();
            return;
        }

        // Riding sound every 25 ticks: always for non-drivable trains, and for drivable ones only
        // with a player rider moving faster than 0.035 blocks per tick horizontally.
        if (!isSkyTrain() && life % 25 == 0 && (getMode() != Mode.DRIVABLE
                || getFirstPassenger() instanceof ServerPlayer
                && actualMovement.x * actualMovement.x + actualMovement.z * actualMovement.z
                > MOVING_SOUND_THRESHOLD_SQR)) {
            level().playSound(null, blockPosition(), SoundEvents.MINECART_RIDING,
                    SoundSource.NEUTRAL, 1.8F, 0.65F);
        }
        // Non-drivable trains expire at life 200; any train falling 16 blocks below the build
        // floor is removed.
        boolean summonedTrainExpired = getMode() != Mode.DRIVABLE && life >= SUMMONED_LIFETIME_TICKS;
        if (summonedTrainExpired || getY() < level().getMinBuildHeight() - 16) {
            ejectPassengers();
            discard();
        }
    }

    /**
     * Falls 1.8 per tick ignoring collision. On reaching one block above skyfallGroundY, or after
     * life 55 as a backstop, it kills every living non-player in a 28 by 28 area from 24 below to
     * 16 above the ground, then removes itself.
     */
    private void tickSkyfall() {

        setPos(getX(), getY() - 1.8, getZ());
        if (getY() <= skyfallGroundY + 1.0 || life > 55) {
            AABB area = new AABB(getX() - 14, skyfallGroundY - 24,
                    getZ() - 14, getX() + 14, skyfallGroundY + 16,
                    getZ() + 14);
            for (LivingEntity living : level().getEntitiesOfClass(
                    LivingEntity.class, area,
                    entity -> entity.isAlive() && !(entity instanceof Player))) {
                living.kill();
            }
            if (level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.EXPLOSION, getX(),
                        skyfallGroundY + 2.0, getZ(), 25, 7.0, 2.0, 7.0, 0.1);
                serverLevel.playSound(null, blockPosition(),
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                        2.0F, 0.55F);
            }
            discard();
        }
    }

    /**
     * Order per tick: ground snap, health rescale on life 1 and every 20 ticks, boss bar, then
     * either trial waiting or one attack tick against a target. Each attack sends its warning on
     * tick 1 and hands over to the next pattern at its end tick.
     */
    private void tickBoss() {
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Only during leap flight (ticks 29 to 66 of pattern 3) may the boss leave the ground; at
        // tick 67 the arc is back to zero.
        boolean activeLeap = !trialPending && bossAttackPattern == 3
                && bossAttackTick > BOSS_LEAP_WINDUP && bossAttackTick < BOSS_LEAP_LAND_TICK;
        if (!activeLeap && Math.abs(getY() - BOSS_GROUND_Y) > 1.0E-3) {
            setPos(getX(), BOSS_GROUND_Y, getZ());
            updateBossHitbox();
        }
        if (life == 1 || life % 20 == 0) {
            updateBossHealthForParticipants(serverLevel);
        }
        updateBossBar(serverLevel);
        // Attacks stay frozen while a trial runs. If startTrial returns null, trialPoint stays
        // unset and the start is tried again next tick.
        if (trialPending) {
            bossAttackTick = 0;
            bossHitThisCharge.clear();
            entityData.set(BOSS_SPIN, 0.0F);
            if (trialPoint == null) {
                BlockPos portal = TerminalBoss.startTrial(serverLevel, bossPhase);
                if (portal != null) trialPoint = new BlockPosHolder(portal.getX(), portal.getY(), portal.getZ());
            } else if (TerminalBoss.trialFinished(serverLevel, trialPoint.pos())) {
                trialPending = false;
                trialPoint = null;
                serverLevel.playSound(null, blockPosition(),
                        SoundEvents.END_PORTAL_SPAWN, SoundSource.HOSTILE, 1.5F, 0.7F);
            }
            return;
        }

        // Target is the nearest alive, non-creative, non-spectator player closer than 75 blocks;
        // with none, the attack resets.
        ServerPlayer target = null;
        double nearest = 75.0 * 75.0;
        for (ServerPlayer player : serverLevel.players()) {
            if (!player.isSpectator() && !player.isCreative() && player.isAlive()) {
                double distance = player.distanceToSqr(this);
                if (distance < nearest) {
                    nearest = distance;
                    target = player;
                }
            }
        }
        if (target == null) {
            bossAttackTick = 0;
            bossHitThisCharge.clear();
            entityData.set(BOSS_SPIN, 0.0F);
            return;
        }

        bossAttackTick++;
        if (bossAttackTick == 1) {
            bossHitThisCharge.clear();
            entityData.set(BOSS_SPIN, 0.0F);
            String warning = switch (bossAttackPattern) {
                case 1 -> "message.mod_e539c988.boss_twin_warning";
                case 2 -> "message.mod_e539c988.boss_sweep_warning";
                case 3 -> "message.mod_e539c988.boss_leap_warning";
                case 4 -> "message.mod_e539c988.boss_spin_warning";
                default -> "message.mod_e539c988.boss_charge_warning";
            };
            announceBossAttack(serverLevel, warning);
            serverLevel.playSound(null, blockPosition(),
                    SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.HOSTILE,
                    2.0F, bossAttackPattern == 3 ? 0.95F : 0.55F);
        }

        if (bossAttackPattern == 3) {
            tickBossLeap(serverLevel, target);
        } else if (bossAttackPattern == 4) {
            tickBossSpin(serverLevel, target);
        } else {
            tickBossGroundCharge(serverLevel, target);
        }

        // End tick per pattern: 116 for twin, 111 for leap, 112 for spin, 86 for ram and sweep.
        int end = switch (bossAttackPattern) {
            case 1 -> BOSS_DOUBLE_RECOVERY_END;
            case 3 -> BOSS_LEAP_RECOVERY_END;
            case 4 -> BOSS_SPIN_RECOVERY_END;
            default -> BOSS_RECOVERY_END;
        };
        if (bossAttackTick >= end) {

            bossAttackTick = 0;
            bossHitThisCharge.clear();
            entityData.set(BOSS_SPIN, 0.0F);
            bossAttackPattern = (bossAttackPattern + 1) % 5;
        }
    }

    /**
     * Ram and sweep dash from tick 23 to 51, gaining 0.045 per tick from 1.295 up to 2.15 (ram,
     * reached at tick 42) or 1.95 (sweep, at tick 38). For its first 21 dash ticks the sweep also
     * bends heading 4 percent toward the target each tick.
     */
    private void tickBossGroundCharge(ServerLevel serverLevel, ServerPlayer target) {
        if (bossAttackTick <= BOSS_WINDUP_TICKS) {
            aimBossAt(target);
            if (bossAttackTick % 5 == 0) {
                serverLevel.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 2.0,
                        getZ(), 9, 3.0, 1.3, 3.0, 0.05);
            }
        } else if (bossAttackTick <= BOSS_FIRST_CHARGE_END) {
            if (bossAttackTick == BOSS_WINDUP_TICKS + 1) {
                startBossDash(serverLevel);
            }
            int local = bossAttackTick - BOSS_WINDUP_TICKS;
            double maxSpeed = bossAttackPattern == 2 ? 1.95 : 2.15;
            double speed = Math.min(maxSpeed, 1.25 + local * 0.045);
            if (bossAttackPattern == 2 && local <= 21) {
                Vec3 desired = target.position().subtract(position());
                if (desired.horizontalDistanceSqr() > 0.05) {
                    setHeading(heading.scale(0.96).add(desired.normalize().scale(0.04)));
                }
            }
            dashBoss(speed, bossAttackPattern == 1 ? 6.0F
                    : bossAttackPattern == 2 ? 9.0F : BOSS_RAM_DAMAGE);
        } else if (bossAttackPattern == 1 && bossAttackTick <= BOSS_SECOND_AIM_END) {
            aimBossAt(target);
            if (bossAttackTick == BOSS_FIRST_CHARGE_END + 1) {
                bossHitThisCharge.clear();
                announceBossAttack(serverLevel,
                        "message.mod_e539c988.boss_second_warning");
                serverLevel.playSound(null, blockPosition(),
                        SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.HOSTILE,
                        2.0F, 1.15F);
            }
            if (bossAttackTick % 4 == 0) {
                serverLevel.sendParticles(ParticleTypes.CRIT, getX(), getY() + 1.5,
                        getZ(), 8, 2.0, 0.6, 2.0, 0.08);
            }
        } else if (bossAttackPattern == 1 && bossAttackTick <= BOSS_SECOND_CHARGE_END) {
            if (bossAttackTick == BOSS_SECOND_AIM_END + 1) {
                startBossDash(serverLevel);
            }
            int local = bossAttackTick - BOSS_SECOND_AIM_END;
            dashBoss(Math.min(2.20, 1.50 + local * 0.055), 6.0F);
        } else {
            // Recovery plays one landing sound on its first tick (52, or 89 for twin), then idles
            // until the end tick.
            int recoveryStart = bossAttackPattern == 1
                    ? BOSS_SECOND_CHARGE_END + 1
                    : BOSS_FIRST_CHARGE_END + 1;
            if (bossAttackTick == recoveryStart) {
                serverLevel.playSound(null, blockPosition(),
                        SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.0F, 0.72F);
            }
        }
    }

    /**
     * On flight tick 1, fixes the start and a landing point at the target, pulled in to at most 39
     * blocks from the arena centre. Position then follows a straight line with a sine arc that
     * peaks 10 blocks up halfway (flight tick 19.5 of 39). The last flight tick deals a radius-8
     * impact and pushes players out of the body.
     */
    private void tickBossLeap(ServerLevel serverLevel, ServerPlayer target) {
        if (bossAttackTick <= BOSS_LEAP_WINDUP) {
            aimBossAt(target);
            if (bossAttackTick % 5 == 0) {
                serverLevel.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.5,
                        getZ(), 14, 3.0, 0.3, 3.0, 0.08);
            }
            return;
        }
        if (bossAttackTick <= BOSS_LEAP_LAND_TICK) {
            int local = bossAttackTick - BOSS_LEAP_WINDUP;
            final int flightTicks = BOSS_LEAP_LAND_TICK - BOSS_LEAP_WINDUP;
            if (local == 1) {
                leapOrigin = position();
                leapGroundY = getY();
                Vec3 center = Vec3.atBottomCenterOf(TerminalBoss.ARENA);
                Vec3 desired = target.position();
                Vec3 bossOffset = desired.subtract(center);
                // Keep the landing spot inside the arena.
                if (bossOffset.horizontalDistance() > 39.0) {
                    desired = center.add(bossOffset.normalize().scale(39.0));
                }
                leapTarget = new Vec3(desired.x, leapGroundY, desired.z);
                bossHitThisCharge.clear();
                serverLevel.playSound(null, blockPosition(),
                        SoundEvents.ENDER_DRAGON_FLAP, SoundSource.HOSTILE, 2.5F, 0.65F);
            }
            double flightProgress = Math.min(1.0, local / (double) flightTicks);
            double leapArc = Math.sin(Math.PI * flightProgress) * 10.0;
            Vec3 current = leapOrigin.lerp(leapTarget, flightProgress);
            setPos(current.x, leapGroundY + leapArc, current.z);
            // CRIT particles every 5 flight ticks mark the landing point on the ground.
            if (local % 5 == 0 && local < flightTicks) {
                serverLevel.sendParticles(ParticleTypes.CRIT, leapTarget.x, leapGroundY + 0.4,
                        leapTarget.z, 20, 3.5, 0.1, 3.5, 0.08);
            }
            if (local == flightTicks) {
                serverLevel.playSound(null, blockPosition(),
                        SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.5F, 0.6F);
                serverLevel.sendParticles(ParticleTypes.EXPLOSION, getX(),
                        getY() + 0.5, getZ(), 34, 5.0, 0.4, 5.0, 0.1);
                bossAreaImpact(BOSS_LEAP_DAMAGE, 8.0, 1.75);
                separateBossPlayers();
            }
        } else if (bossAttackTick == BOSS_LEAP_LAND_TICK + 1) {
            serverLevel.playSound(null, blockPosition(),
                    SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.5F, 0.68F);
        }
    }

    /**
     * Each spin tick advances the synced angle by 31 degrees and moves 0.82 along heading, unless
     * that would leave a 47-block circle around the arena centre. It also hits everything within
     * 10.7 blocks, once per spin; every 4th tick heading turns 13 percent toward the target.
     */
    private void tickBossSpin(ServerLevel serverLevel, ServerPlayer target) {
        if (bossAttackTick <= BOSS_SPIN_WINDUP) {
            aimBossAt(target);
            if (bossAttackTick % 4 == 0) {
                serverLevel.sendParticles(ParticleTypes.CRIT, getX(), getY() + 1.5,
                        getZ(), 12, 4.0, 0.8, 4.0, 0.05);
            }
        } else if (bossAttackTick <= BOSS_SPIN_CHARGE_END) {
            if (bossAttackTick == BOSS_SPIN_WINDUP + 1) {
                startBossDash(serverLevel);
            }

            entityData.set(BOSS_SPIN, (entityData.get(BOSS_SPIN) + 31.0F) % 360.0F);
            if (bossAttackTick % 4 == 0) {
                Vec3 desired = target.position().subtract(position());
                if (desired.horizontalDistanceSqr() > 0.1) {
                    setHeading(heading.scale(0.87).add(desired.normalize().scale(0.13)));
                }
            }

            Vec3 center = Vec3.atBottomCenterOf(TerminalBoss.ARENA);
            Vec3 next = position().add(heading.scale(0.82));
            if (next.distanceToSqr(center) <= 47.0 * 47.0) {
                setPos(next.x, getY(), next.z);
            }
            bossAreaImpact(BOSS_SPIN_DAMAGE, BOSS_HALF_LENGTH - 2.2, 1.35);
            if (bossAttackTick % 5 == 0) {
                serverLevel.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 1.2,
                        getZ(), 18, 5.0, 0.7, 5.0, 0.07);
            }
        } else if (bossAttackTick == BOSS_SPIN_CHARGE_END + 1) {
            entityData.set(BOSS_SPIN, 0.0F);
            serverLevel.playSound(null, blockPosition(),
                    SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 1.3F, 0.78F);
        }
    }

    /**
     * Checks a box first and then the true horizontal circle. Each entity is recorded in
     * bossHitThisCharge before hurt, so even a rejected hit is not retried this attack. Victims
     * are pushed straight outward, or along heading if they stand on the centre.
     */
    private void bossAreaImpact(float damage, double radius, double force) {
        AABB box = new AABB(getX() - radius, getY() - 3, getZ() - radius,
                getX() + radius, getY() + 4, getZ() + radius);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, box,
                entity -> entity.isAlive() && (!(entity instanceof Player player)
                        || (!player.isCreative() && !player.isSpectator())))) {
            Vec3 delta = living.position().subtract(position());
            if (delta.x * delta.x + delta.z * delta.z > radius * radius
                    || !bossHitThisCharge.add(living.getUUID())) {
                continue;
            }
            if (living.hurt(damageSources().generic(), damage)) {
                Vec3 outward = new Vec3(delta.x, 0.0, delta.z);
                if (outward.horizontalDistanceSqr() < 1.0E-3) outward = heading;
                outward = outward.normalize();
                living.push(outward.x * force, 0.5, outward.z * force);
                living.hurtMarked = true;
            }
        }
    }

    // Pushes players standing inside the boss body out to the nearest free side.
    private void separateBossPlayers() {
        if (!isBossTrain() || !(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // During the spin the body counts as a circle of radius 13.9, and players inside are moved
        // to 14.8 from the centre. Otherwise players inside a slightly enlarged rectangle leave
        // through the nearer side or end: at gap 10 and lateral 1, toSide 3.6 is below toEnd 3.85,
        // so they move 3.6 sideways to lateral 4.6.
        boolean spinCollision = bossAttackPattern == 4
                && bossAttackTick > BOSS_SPIN_WINDUP
                && bossAttackTick <= BOSS_SPIN_CHARGE_END;
        Vec3 side = new Vec3(-heading.z, 0.0, heading.x);
        for (ServerPlayer player : serverLevel.players()) {
            if (player.isSpectator() || !player.isAlive()
                    || player.getY() > getY() + BOSS_MAX_Y
                    || player.getY() + player.getBbHeight() < getY() + BOSS_MIN_Y) {
                continue;
            }
            Vec3 delta = player.position().subtract(position());
            double gap = delta.dot(heading);
            double lateral = delta.dot(side);
            if (spinCollision) {
                double radius = BOSS_HALF_LENGTH + 1.0;
                if (delta.x * delta.x + delta.z * delta.z >= radius * radius) continue;
                Vec3 direction = new Vec3(delta.x, 0.0, delta.z);
                if (direction.lengthSqr() < 1.0E-4) direction = side;
                Vec3 position = position().add(direction.normalize()
                        .scale(radius + 0.9));
                moveBossVictimOut(serverLevel, player, position);
            } else if (!(Math.abs(gap) >= 13.25) && !(Math.abs(lateral) >= 3.85)) {
                double toSide = 4.6 - Math.abs(lateral);
                double toEnd = 13.85 - Math.abs(gap);
                Vec3 position = toSide < toEnd
                        ? player.position().add(side.scale(lateral >= 0.0 ? toSide : -toSide))
                        : player.position().add(heading.scale(gap >= 0.0 ? toEnd : -toEnd));
                moveBossVictimOut(serverLevel, player, position);
            }
        }
    }

    /**
     * Shifts only the player's X and Z, and only if the shift exceeds about 0.12 blocks, the
     * destination chunk is loaded and the shifted box is free of collisions; otherwise the player
     * stays put this tick. Horizontal velocity keeps 40 percent and vertical is raised to at least
     * 0.16.
     */
    private void moveBossVictimOut(ServerLevel serverLevel,
            ServerPlayer player, Vec3 position) {
        Vec3 movement = position.subtract(player.position());
        if (movement.horizontalDistanceSqr() < 0.015) return;
        if (!serverLevel.hasChunkAt(BlockPos.containing(position))) return;
        AABB destination = player.getBoundingBox().move(movement);
        if (!serverLevel.noCollision(player, destination)) return;
        player.teleportTo(position.x, player.getY(), position.z);
        player.setDeltaMovement(player.getDeltaMovement().x * 0.4,
                Math.max(player.getDeltaMovement().y, 0.16),
                player.getDeltaMovement().z * 0.4);
        player.hurtMarked = true;
    }

    /**
     * Counts alive survival players within 100 blocks and sets the maximum to 200 per player,
     * capped at 500, with zero players counted as one. The health fraction is kept: 150 of 200
     * becomes 300 of 400 when a second player arrives.
     */
    private void updateBossHealthForParticipants(ServerLevel level) {
        int participants = 0;
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isRemoved() && !player.isSpectator()
                    && !player.isCreative()
                    && player.distanceToSqr(this) < BOSS_PARTICIPANT_RANGE_SQR) {
                participants++;
            }
        }
        float target = Math.min(BOSS_HEALTH_CAP,
                Math.max(1, participants) * BOSS_MAX_HEALTH);
        if (bossMaxHealth == target) return;
        float health = Mth.clamp(durability / bossMaxHealth, 0.0F, 1.0F);
        bossMaxHealth = target;
        durability = Mth.clamp(health * bossMaxHealth, 0.0F, bossMaxHealth);
    }

    /**
     * Iterates a copy so the weak set itself is not walked while it may change.
     */
    public static void clearBossBarsFor(ServerPlayer player) {
        for (TrainEntity train : List.copyOf(BOSSES_WITH_BARS)) {
            if (train.bossBar != null) train.bossBar.removePlayer(player);
        }
    }

    /**
     * Creates the bar on first use and registers this train. Each call sets progress to the
     * durability fraction and drops tracked players who left the level, died, turned spectator or
     * moved 100 blocks away. It then adds every qualifying player in range, so creative players
     * see the bar even though they do not count toward health.
     */
    private void updateBossBar(ServerLevel level) {
        if (bossBar == null) {
            bossBar = new ServerBossEvent(
                    Component.translatable("entity.mod_e539c988.giant_train"),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
            bossBar.setDarkenScreen(false);
            BOSSES_WITH_BARS.add(this);
        }
        bossBar.setProgress(Mth.clamp(durability / bossMaxHealth, 0.0F, 1.0F));
        for (ServerPlayer tracked : List.copyOf(bossBar.getPlayers())) {
            if (tracked.level() != level || !tracked.isAlive()
                    || tracked.isRemoved() || tracked.isSpectator()
                    || tracked.distanceToSqr(this) >= BOSS_PARTICIPANT_RANGE_SQR) {
                bossBar.removePlayer(tracked);
            }
        }
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isRemoved() && !player.isSpectator()
                    && player.distanceToSqr(this) < BOSS_PARTICIPANT_RANGE_SQR) {
                bossBar.addPlayer(player);
            }
        }
    }

    /**
     * Detaches all viewers before removal so the bar does not stay on clients, and forgets the
     * train in the shared set.
     */
    @Override
    public void remove(Entity.RemovalReason reason) {
        if (bossBar != null) bossBar.removeAllPlayers();
        BOSSES_WITH_BARS.remove(this);
        super.remove(reason);
    }

    /**
     * Action-bar message to every alive non-spectator within 75 blocks.
     */
    private void announceBossAttack(ServerLevel level, String key) {
        for (ServerPlayer player : level.players()) {
            if (player.isAlive() && !player.isSpectator()
                    && player.distanceToSqr(this) <= 75.0 * 75.0) {
                player.displayClientMessage(Component.translatable(key), true);
            }
        }
    }

    /**
     * More than 45 blocks from the arena centre, the boss faces the centre instead of the target;
     * tiny direction vectors leave heading unchanged.
     */
    private void aimBossAt(ServerPlayer target) {
        Vec3 center = Vec3.atBottomCenterOf(TerminalBoss.ARENA);
        Vec3 direction = distanceToSqr(center) > 45.0 * 45.0
                ? center.subtract(position())
                : target.position().subtract(position());
        if (direction.horizontalDistanceSqr() > 1.0E-2) {
            setHeading(direction);
        }
    }

    /**
     * Each dash starts with an empty hit set, so victims of an earlier dash can be hit again.
     */
    private void startBossDash(ServerLevel level) {
        bossHitThisCharge.clear();
        level.playSound(null, blockPosition(), SoundEvents.MINECART_RIDING,
                SoundSource.HOSTILE, 3.0F, 0.70F);
    }

    /**
     * A step that would end more than 51 blocks from the arena centre is skipped entirely, so the
     * boss halts at the edge and deals no dash damage that tick.
     */
    private void dashBoss(double speed, float damage) {
        Vec3 next = position().add(heading.scale(speed));
        Vec3 center = Vec3.atBottomCenterOf(TerminalBoss.ARENA);
        if (next.distanceToSqr(center) <= 51.0 * 51.0) {
            setPos(next.x, getY(), next.z);
            updateBossHitbox();
            damageBossChargeVictims(damage);
        }
    }

    /**
     * The inflated box is only a coarse filter and touchesBossBody makes the rotated check; each
     * entity is hit once per dash and knocked along heading.
     */
    private void damageBossChargeVictims(float damage) {
        AABB threat = getBoundingBox().inflate(0.20, 0.15, 0.20);
        for (LivingEntity living : level().getEntitiesOfClass(
                LivingEntity.class, threat,
                entity -> entity.isAlive() && (!(entity instanceof Player player)
                        || (!player.isCreative() && !player.isSpectator())))) {
            if (!touchesBossBody(living) || !bossHitThisCharge.add(living.getUUID())) {
                continue;
            }
            if (living.hurt(damageSources().generic(), damage)) {
                living.push(heading.x * 1.35, 0.30, heading.z * 1.35);
                living.hurtMarked = true;
            }
        }
    }

    /**
     * Moves 1/steps of the remaining way each tick, so 3 steps cover 1/3, then 1/2, then all that
     * is left, landing exactly. Yaw goes the short way: from 170 to -170 the wrapped difference is
     * 20, not -340.
     */
    private void tickClientLerp() {
        if (clientLerpSteps <= 0) {
            return;
        }
        double alpha = 1.0 / clientLerpSteps;
        double x = Mth.lerp(alpha, getX(), clientLerpX);
        double y = Mth.lerp(alpha, getY(), clientLerpY);
        double z = Mth.lerp(alpha, getZ(), clientLerpZ);
        float yaw = getYRot() + (float) (Mth.wrapDegrees(clientLerpYRot - getYRot()) * alpha);
        float pitch = Mth.lerp((float) alpha, getXRot(), clientLerpXRot);
        setPos(x, y, z);
        setRot(yaw, pitch);
        updateHeadingFromRotation();
        clientLerpSteps--;
    }

    /**
     * Every 5 ticks, turns toward the nearest valid living entity within 28 blocks horizontally
     * and 10 vertically of the box; with none in range the heading is kept.
     */
    private void updateWildHeading() {
        if (getMode() != Mode.WILD || tickCount % 5 != 0) {
            return;
        }
        AABB area = getBoundingBox().inflate(28.0, 10.0, 28.0);
        level().getEntitiesOfClass(LivingEntity.class, area, this::isWildTarget)
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .ifPresent(target -> setHeading(target.position().subtract(position())));
    }

    /**
     * Excludes entities riding this train and the owner.
     */
    private boolean isWildTarget(LivingEntity entity) {
        return entity.isAlive()
                && entity.getRootVehicle() != this
                && (ownerId == null || !ownerId.equals(entity.getUUID()));
    }

    /**
     * A route overrides everything. Otherwise PHYSICAL trains fall with accumulated gravity while
     * airborne, drivable trains follow input, and AUTOMATIC, FLING and WILD trains go straight
     * along heading at 1.25, or 0.95 for WILD.
     */
    private Vec3 movementForMode() {
        if (!dilemmaWaypoints.isEmpty()) {
            return scriptedDilemmaMovement();
        }
        double vertical = getPhysicsMode() == PhysicsMode.VOID ? 0.0
                : (onGround() ? 0.0 : getDeltaMovement().y - GRAVITY);
        if (getMode() == Mode.DRIVABLE) {
            return drivingMovement(vertical);
        }
        updateWildHeading();
        double forwardSpeed = getMode() == Mode.WILD ? 0.95 : 1.25;
        return heading.scale(forwardSpeed).add(0.0, vertical, 0.0);
    }

    /**
     * Skips waypoints already within 0.05 blocks, then heads straight for the current one at up to
     * 1.25 per tick (0.55 for sky trains) without overshooting: from 5 blocks away it moves 1.25,
     * from 0.8 away the full 0.8. The vector is three-dimensional, so routes may climb or drop.
     */
    private Vec3 scriptedDilemmaMovement() {
        while (dilemmaWaypointIndex < dilemmaWaypoints.size()) {
            Vec3 target = dilemmaWaypoints.get(dilemmaWaypointIndex);
            Vec3 difference = target.subtract(position());
            if (difference.lengthSqr() < 0.0025) {
                dilemmaWaypointIndex++;
                continue;
            }
            setHeading(difference);
            double speed = isSkyTrain() ? 0.55 : 1.25;
            return difference.scale(Math.min(speed / difference.length(), 1.0));
        }
        dilemmaRouteComplete = true;
        return Vec3.ZERO;
    }

    /**
     * During recoil, input is ignored: the stored push is returned and decays by 20 percent per
     * tick while speed bleeds 25 percent. Otherwise a rider's recent input accelerates the train
     * or it coasts with drag; without a rider, speed decays and snaps to exactly 0 below 0.005.
     */
    private Vec3 drivingMovement(double vertical) {
        if (bumperRecoilTicks > 0) {
            bumperRecoilTicks--;
            Vec3 recoil = bumperRecoil;
            bumperRecoil = bumperRecoil.scale(0.80);
            drivingSpeed *= 0.75;
            return new Vec3(recoil.x, vertical, recoil.z);
        }

        if (getFirstPassenger() instanceof LivingEntity) {

            float steering = driverInputAge <= 5 ? driverSteering : 0.0F;
            float forward = driverInputAge <= 5 ? driverThrottle : 0.0F;
            if (Math.abs(forward) > 0.01F) {
                drivingSpeed += forward * ACCELERATION;
            } else {
                drivingSpeed *= DRAG;
            }
            drivingSpeed = Math.max(-MAX_REVERSE_SPEED, Math.min(MAX_FORWARD_SPEED, drivingSpeed));
            // Steering needs some speed and is mirrored when reversing, so turning while backing
            // up works like a car.
            if (Math.abs(steering) > 0.01F && Math.abs(drivingSpeed) > 0.02) {
                float movementSign = drivingSpeed < 0.0 ? -1.0F : 1.0F;

                setYRot(getYRot() - steering * TURN_SPEED * movementSign);
                updateHeadingFromRotation();
            }
        } else {
            driverSteering = 0.0F;
            driverThrottle = 0.0F;
            drivingSpeed *= DRAG;
            if (Math.abs(drivingSpeed) < 0.005) {
                drivingSpeed = 0.0;
            }
        }
        return heading.scale(drivingSpeed).add(0.0, vertical, 0.0);
    }

    private void updateHeadingFromRotation() {
        double radians = Math.toRadians(getYRot());
        heading = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    /**
     * Grants the loop advancement once per train when a player drives into the same block column
     * for the tenth time at speed 0.15 or more. Lingering in one column counts once, and the map
     * is cleared past 4096 columns, so it never holds more than 4097.
     */
    private void checkRepeatedPasses() {
        if (awardedLoop || getMode() != Mode.DRIVABLE
                || drivingSpeed < 0.15 && drivingSpeed > -0.15
                || !(getFirstPassenger() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos column = new BlockPos(getBlockX(), 0, getBlockZ());
        if (column.equals(previousColumn)) {
            return;
        }
        previousColumn = column;
        int passes = visitedColumns.merge(column, 1, Integer::sum);
        if (passes >= 10) {
            awardedLoop = true;
            TrolleyAdvancements.award(player, "eternal_return");
        }
        if (visitedColumns.size() > 4096) {
            visitedColumns.clear();
        }
    }

    /**
     * Finds other driven trains through their player riders, then filters by a coarse 11 by 11 by
     * 2.7 range, mutual cooldowns, recoil and the bumper test. It resolves at most one collision
     * per tick, for both trains together.
     */
    private void bumpIntoOtherTrains() {
        if (!(level() instanceof ServerLevel serverLevel)
                || isRemoved() || !(getFirstPassenger() instanceof ServerPlayer)
                || bumperRecoilTicks > 0) {
            return;
        }
        for (ServerPlayer player : serverLevel.players()) {
            if (!(player.getVehicle() instanceof TrainEntity other) || other == this
                    || other.isRemoved() || other.getMode() != Mode.DRIVABLE
                    || other.isBossTrain() || other.getFirstPassenger() != player
                    || Math.abs(other.getX() - getX()) > 11.0
                    || Math.abs(other.getZ() - getZ()) > 11.0
                    || Math.abs(other.getY() - getY()) > 2.7
                    || bumperCooldown.getOrDefault(other.getUUID(), -1) > life
                    || other.bumperCooldown.getOrDefault(getUUID(), -1) > other.life
                    || other.bumperRecoilTicks > 0
                    || !touchesOtherBumper(other)) {
                continue;
            }

            // The normal points from this train to the other; closingSpeed is how fast this train
            // approaches along it and is never negative.
            Vec3 delta = other.position().subtract(position());
            Vec3 collisionNormal = new Vec3(delta.x, 0.0, delta.z);
            collisionNormal = collisionNormal.lengthSqr() < 1.0E-4
                    ? heading : collisionNormal.normalize();
            Vec3 selfVelocity = heading.scale(drivingSpeed);
            Vec3 otherVelocity = other.heading.scale(other.drivingSpeed);
            double closingSpeed = Math.max(0.0,
                    selfVelocity.subtract(otherVelocity).dot(collisionNormal));
            // Two near-stationary trains, both under 0.055 (one tick of full throttle), do not
            // bump.
            if (Math.max(Math.abs(drivingSpeed), Math.abs(other.drivingSpeed)) < 0.055) {
                continue;
            }

            bumperCooldown.put(other.getUUID(), life + BUMPER_COOLDOWN_TICKS);
            other.bumperCooldown.put(getUUID(), other.life + BUMPER_COOLDOWN_TICKS);
            double mySpeed = Math.abs(drivingSpeed);
            double otherSpeed = Math.abs(other.drivingSpeed);
            // Each side's damage grows with closing speed and with the other train's speed, times
            // 1.12 if the other is in fling drive, clamped to [2, 14]. Hitting a stopped train
            // head-on at 0.82 gives 1.5 + 2.46 = 3.96 to self and 3.96 + 5.74 = 9.7 (10.86 with
            // fling) to the other.
            float selfDamage = Mth.clamp((float) ((1.5 + closingSpeed * 3.0
                    + otherSpeed * 7.0) * (other.isFlingDriveMode() ? 1.12 : 1.0)), 2.0F, 14.0F);
            float otherDamage = Mth.clamp((float) ((1.5 + closingSpeed * 3.0
                    + mySpeed * 7.0) * (isFlingDriveMode() ? 1.12 : 1.0)), 2.0F, 14.0F);
            durability = Math.max(0.0F, durability - selfDamage);
            other.durability = Math.max(0.0F, other.durability - otherDamage);

            // Pushes the trains apart along the normal and flips their speeds to 12 percent
            // backward.
            bumperRecoil = collisionNormal.scale(-0.52);
            other.bumperRecoil = collisionNormal.scale(0.52);
            bumperRecoilTicks = BUMPER_RECOIL_TICKS;
            other.bumperRecoilTicks = BUMPER_RECOIL_TICKS;
            drivingSpeed *= -0.12;
            other.drivingSpeed *= -0.12;

            double centerX = (getX() + other.getX()) * 0.5;
            double centerY = (getY() + other.getY()) * 0.5 + 1.1;
            double centerZ = (getZ() + other.getZ()) * 0.5;
            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    centerX, centerY, centerZ, 2, 0.50, 0.30, 0.50, 0.0);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    centerX, centerY, centerZ, 22, 1.10, 0.70, 1.10, 0.24);
            serverLevel.sendParticles(ParticleTypes.CLOUD,
                    centerX, centerY, centerZ, 14, 0.75, 0.30, 0.75, 0.17);
            serverLevel.playSound(null, new BlockPos(Mth.floor(centerX),
                            Mth.floor(centerY), Mth.floor(centerZ)),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                    1.4F, 1.2F);

            showBumperHealth(other);
            other.showBumperHealth(this);
            // Either train or both may break here; finishBumperTrain ignores a train that is
            // already removed.
            if (durability <= 0.0F) {
                finishBumperTrain(serverLevel);
            }
            if (other.durability <= 0.0F) {
                other.finishBumperTrain(serverLevel);
            }
            return;
        }
    }

    // Separating-axis test between the two rotated bumper rectangles.
    private boolean touchesOtherBumper(TrainEntity other) {
        // Contact requires overlap on all four edge normals. Side by side with equal heading, a
        // lateral offset up to 2.49 (1.07 + 1.07 + 0.35) counts as contact.
        if (Math.abs(getY() - other.getY()) > 2.4) {
            return false;
        }
        Vec3 delta = other.position().subtract(position());
        Vec3 selfSide = new Vec3(-heading.z, 0.0, heading.x);
        Vec3 otherSide = new Vec3(-other.heading.z, 0.0, other.heading.x);
        return overlapsBumperAxis(delta, heading, other)
                && overlapsBumperAxis(delta, selfSide, other)
                && overlapsBumperAxis(delta, other.heading, other)
                && overlapsBumperAxis(delta, otherSide, other);
    }

    /**
     * A rectangle's projection radius on an axis is half-length times |cos| plus half-width times
     * |sin|; the axis overlaps if the centre distance along it is within both radii plus padding.
     */
    private boolean overlapsBumperAxis(Vec3 delta, Vec3 axis, TrainEntity other) {
        double selfForward = Math.abs(heading.dot(axis));
        double selfSide = Math.abs(new Vec3(-heading.z, 0.0, heading.x).dot(axis));
        double selfRadius = BUMPER_HALF_LENGTH * selfForward + BUMPER_HALF_WIDTH * selfSide;

        double otherForward = Math.abs(other.heading.dot(axis));
        double otherSide = Math.abs(new Vec3(-other.heading.z, 0.0, other.heading.x).dot(axis));
        double otherRadius = BUMPER_HALF_LENGTH * otherForward + BUMPER_HALF_WIDTH * otherSide;
        return Math.abs(delta.dot(axis)) <= selfRadius + otherRadius + BUMPER_CONTACT_PADDING;
    }

    /**
     * Action-bar message to this train's player rider, with both durabilities rounded up, so 0.2
     * shows as 1 until the train breaks.
     */
    private void showBumperHealth(TrainEntity other) {
        if (getFirstPassenger() instanceof ServerPlayer player) {
            int mine = Mth.ceil(durability);
            int theirs = Mth.ceil(other.durability);
            player.displayClientMessage(Component.translatable(
                    "message.mod_e539c988.bumper_health",
                    mine, (int) MAX_DURABILITY, theirs, (int) MAX_DURABILITY), true);
        }
    }

    /**
     * Drops 14 trolley block items, except for removed, boss, sky or skyfall trains or on the
     * client; it must run before discard, because a removed train drops nothing.
     */
    private void dropDestroyedTrainBlocks() {
        if (level().isClientSide() || isRemoved() || isBossTrain()
                || isSkyTrain() || isSkyfall()) {
            return;
        }
        level().addFreshEntity(new ItemEntity(level(), getX(), getY() + 0.65, getZ(),
                new ItemStack(GeneratedMod.TROLLEY_BLOCK_ITEM.get(), 14)));
    }

    /**
     * Breaks a driven train: warns a player rider and gives them a 40-tick crush grace, then
     * ejects the rider and launches them along the recoil, or along heading, with fall distance
     * reset and 5 seconds of slow falling. Effects and block drops follow, then discard.
     */
    private void finishBumperTrain(ServerLevel serverLevel) {
        if (isRemoved()) {
            return;
        }
        if (getFirstPassenger() instanceof LivingEntity living) {
            if (living instanceof ServerPlayer player) {
                player.displayClientMessage(Component.translatable(
                        "message.mod_e539c988.bumper_destroyed"), true);
                player.getPersistentData().putLong(
                        BUMPER_EJECTION_GRACE, serverLevel.getGameTime() + 40L);
            }

            ejectPassengers();
            Vec3 launch = bumperRecoil.lengthSqr() > 1.0E-3
                    ? bumperRecoil.normalize() : heading;
            living.setDeltaMovement(launch.x * 0.75, 0.48, launch.z * 0.75);
            living.hurtMarked = true;
            living.fallDistance = 0.0F;
            living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING,
                    100, 0, false, false));
        }

        serverLevel.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                getX(), getY() + 0.90, getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                getX(), getY() + 0.90, getZ(), 5, 1.65, 0.65, 1.65, 0.0);
        serverLevel.sendParticles(ParticleTypes.CLOUD,
                getX(), getY() + 1.0, getZ(), 34, 2.0, 1.0, 2.0, 0.19);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                getX(), getY() + 1.2, getZ(), 16, 1.6, 0.75, 1.6, 0.09);
        serverLevel.playSound(null, blockPosition(),
                SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 2.0F, 0.70F);
        dropDestroyedTrainBlocks();
        discard();
    }

    /**
     * Hits living entities within 2.1 blocks horizontally and 0.4 vertically of the box, skipping
     * riders of this train, the owner, players in crash grace and riders of any drivable train.
     * Fling trains damage and launch; others kill outright and report the kill to nearby
     * villagers.
     */
    private void crushLivingEntities() {
        if (isBossTrain()) return;
        AABB crushBox = getBoundingBox().inflate(2.1, 0.4, 2.1);
        List<LivingEntity> victims = level().getEntitiesOfClass(
                LivingEntity.class, crushBox,
                living -> living.isAlive() && living.getRootVehicle() != this);
        for (LivingEntity living : victims) {
            if (ownerId != null && ownerId.equals(living.getUUID())) {
                continue;
            }
            if (living instanceof Player player
                    && player.getPersistentData().getLong(BUMPER_EJECTION_GRACE)
                    > level().getGameTime()) {
                continue;
            }
            if (living.getRootVehicle() instanceof TrainEntity train
                    && train.getMode() == Mode.DRIVABLE) {
                continue;
            }
            boolean flingMode = getMode() == Mode.FLING
                    || getMode() == Mode.DRIVABLE && isFlingDriveMode();
            if (flingMode) {

                // Drivable fling drive may hit the same entity again after 26 ticks; FLING mode
                // hits each entity only once per train.
                if (getMode() == Mode.DRIVABLE) {
                    if (flingTargetCooldown.getOrDefault(living.getUUID(), -1) > life) {
                        continue;
                    }
                    flingTargetCooldown.put(living.getUUID(), life + 26);
                } else if (!alreadyFlungLiving.add(living.getUUID())) {
                    continue;
                }
                living.hurt(damageSources().generic(), FLING_HIT_DAMAGE);
                if (living.isAlive()) {
                    launchVictim(living);
                }
            } else if (living instanceof Player player) {
                // Non-drivable trains kill each player at most once, tracked across saves.
                if (getMode() != Mode.DRIVABLE && !alreadyHitPlayers.add(player.getUUID())) {
                    continue;
                }
                Vec3 deathPos = living.position();
                living.kill();
                // Grants the advancement only if the player is really dead after kill().
                if (living instanceof ServerPlayer serverPlayer && !serverPlayer.isAlive()) {
                    TrolleyAdvancements.award(serverPlayer, "part_of_problem");
                }
                notifyBioethicists(deathPos, living.getDisplayName());
            } else {
                Vec3 deathPos = living.position();
                living.kill();
                notifyBioethicists(deathPos, living.getDisplayName());
            }
        }
    }

    /**
     * Throws the victim mostly forward, with some push away from the train. A victim straight to
     * the side of a +Z train gets (0.45, 0, 0.8), normalized to about (0.49, 0, 0.87), so velocity
     * (1.35, 1.35, 2.40); players also get fall distance reset and 6.5 seconds of slow falling.
     */
    private void launchVictim(LivingEntity living) {
        Vec3 direction = living.position().subtract(position());
        Vec3 side = new Vec3(direction.x, 0.0, direction.z);
        Vec3 launch = heading.scale(0.80).add(side.lengthSqr() < 1.0E-4
                ? Vec3.ZERO : side.normalize().scale(0.45));
        if (launch.lengthSqr() < 1.0E-3) {
            launch = new Vec3(0, 0, 1);
        }
        launch = launch.normalize();
        living.setDeltaMovement(launch.x * 2.75, 1.35, launch.z * 2.75);
        living.hurtMarked = true;
        if (living instanceof Player) {
            living.fallDistance = 0.0F;
            living.addEffect(new MobEffectInstance(
                    MobEffects.SLOW_FALLING, 130, 0, false, false));
        }
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.EXPLOSION,
                    living.getX(), living.getY() + 0.90, living.getZ(),
                    4, 0.65, 0.50, 0.65, 0.0);
            serverLevel.sendParticles(ParticleTypes.CLOUD,
                    living.getX(), living.getY() + 0.8, living.getZ(),
                    34, 0.8, 0.7, 0.8, 0.19);
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    living.getX(), living.getY() + 0.7, living.getZ(),
                    25, 1.0, 1.0, 1.0, 0.25);
            serverLevel.playSound(null, living.blockPosition(),
                    SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                    1.15F, 1.4F);
        }
    }

    /**
     * Each tagged villager within 24 blocks of the death comments with 75 percent chance, sending
     * one random remark to all players within 32 blocks of that villager.
     */
    private void notifyBioethicists(Vec3 position, Component victimName) {
        AABB range = new AABB(position, position).inflate(24.0);
        for (Villager villager : level().getEntitiesOfClass(Villager.class, range,
                candidate -> candidate.getPersistentData().getBoolean(BIOETHICIST_TAG))) {
            if (villager.getRandom().nextFloat() > 0.75F) {
                continue;
            }
            String key = COMMENTS[villager.getRandom().nextInt(COMMENTS.length)];
            Component message = Component.translatable(key,
                    villager.getDisplayName(), victimName);
            if (level() instanceof ServerLevel serverLevel) {
                for (ServerPlayer player : serverLevel.players()) {
                    if (player.distanceToSqr(villager) <= 32.0 * 32.0) {
                        player.sendSystemMessage(message);
                    }
                }
            }
            villager.playSound(SoundEvents.VILLAGER_AMBIENT, 1.0F, 0.8F);
        }
    }

    /**
     * Client particles: none for sky or skyfall trains, or for a driven train moving under 0.035
     * blocks per tick. Otherwise every other tick gives smoke 2.8 behind the centre, plus sparks
     * and cloud 2.1 behind while fling is active.
     */
    private void makeClientEffects() {
        if (isSkyTrain() || isSkyfall()) return;
        if (getMode() == Mode.DRIVABLE
                && (getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)
                < MOVING_SOUND_THRESHOLD_SQR) {
            return;
        }
        if ((getMode() == Mode.FLING || getMode() == Mode.DRIVABLE
                && isFlingDriveMode()) && tickCount % 2 == 0) {
            Vec3 side = position().subtract(heading.scale(2.1));
            level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    side.x, side.y + 1.05, side.z, 0, 0.11, 0);
            level().addParticle(ParticleTypes.CLOUD,
                    side.x, side.y + 0.5, side.z, 0, 0.01, 0);
        }
        if (tickCount % 2 == 0) {
            Vec3 stack = position().subtract(heading.scale(2.8));
            level().addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, stack.x, stack.y + 0.30, stack.z,
                    0, 0.02, 0);
        }
    }

    /**
     * Sneaking players pass through to other interactions. Mounting forces the ride, turns fling
     * drive back on and sets the toggle tick 8 back, so the rider can switch it at once.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (getMode() == Mode.DRIVABLE && !player.isSecondaryUseActive()
                && getFirstPassenger() == null) {
            if (!level().isClientSide() && player.startRiding(this, true)) {
                entityData.set(FLING_DRIVE, true);
                lastFlingSwitchTick = life - 8;
            }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        return InteractionResult.PASS;
    }

    /**
     * Only drivable trains carry passengers, and only one at a time.
     */
    @Override
    protected boolean canAddPassenger(Entity passenger) {
        return getMode() == Mode.DRIVABLE && getPassengers().isEmpty();
    }

    /**
     * No passenger steers through vanilla control; input arrives only through setDriverInput.
     */
    @Override
    public LivingEntity getControllingPassenger() {

        return null;
    }

    /**
     * Seat 2.1 blocks behind the centre along yaw and 0.72 up.
     */
    @Override
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        double radians = Math.toRadians(getYRot());
        Vec3 forward = new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
        return position().add(forward.scale(-2.1)).add(0.0, 0.72, 0.0);
    }

    @Override
    public boolean isPickable() {
        return !isSkyTrain() && !isSkyfall();
    }

    /**
     * Sky and skyfall trains, and a boss during a trial, ignore damage. On the server each hit
     * removes at most 4 (8 for the boss), so a 200-health boss needs at least 25 hits. At zero,
     * drivable trains break through finishBumperTrain, the boss reports defeat and drops two
     * items, and other trains drop blocks.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isSkyTrain() || isSkyfall()) return false;

        if (isBossTrain() && trialPending) return false;
        if (this.isRemoved()
                || this.isInvulnerableTo(source)
                || amount <= 0.0F) {
            return false;
        }
        // Clients report the hit as accepted but leave durability to the server.
        if (level().isClientSide()) {
            return true;
        }
        durability -= Math.min(amount, isBossTrain() ? 8.0F : MAX_DAMAGE_PER_HIT);
        markHurt();
        if (isBossTrain()
                && source.getEntity() instanceof ServerPlayer attacker) {
            attacker.displayClientMessage(Component.literal(
                            "§c至尊电车耐久 §f" + Math.max(0, (int) Math.ceil(durability))
                                    + "§7/" + (int) bossMaxHealth),
                    true);
        }
        if (isBossTrain() && durability > 0.0F) {
            // Phase 1 starts at two thirds and phase 2 at one third of the current maximum, only
            // while still alive; because of else-if, one hit crossing both thresholds reaches only
            // phase 1, and phase 2 needs another hit.
            if (bossPhase == 0 && durability <= bossMaxHealth * (2.0F / 3.0F)) {
                bossPhase = 1;
                trialPending = true;
            } else if (bossPhase == 1 && durability <= bossMaxHealth / 3.0F) {
                bossPhase = 2;
                trialPending = true;
            }
        }
        if (durability > 0.0F) {
            level().playSound(null, blockPosition(), SoundEvents.ANVIL_LAND,
                    SoundSource.NEUTRAL, 0.8F, 1.3F);
            return true;
        }
        if (getMode() == Mode.DRIVABLE && level() instanceof ServerLevel serverLevel) {
            finishBumperTrain(serverLevel);
            return true;
        }
        ejectPassengers();
        if (isBossTrain() && level() instanceof ServerLevel serverLevel) {
            TerminalBoss.defeated(serverLevel, this);
            level().addFreshEntity(new ItemEntity(level(), getX() - 0.35, getY() + 0.65, getZ(),
                    new ItemStack(GeneratedMod.SUPREME_PLUNGER.get())));
            level().addFreshEntity(new ItemEntity(level(), getX() + 0.35, getY() + 0.65, getZ(),
                    new ItemStack(GeneratedMod.WHITE_TICKET.get())));
        } else {
            dropDestroyedTrainBlocks();
        }
        level().playSound(null, blockPosition(), SoundEvents.ANVIL_DESTROY,
                SoundSource.NEUTRAL, 1.0F, 0.8F);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(),
                    24, 1.5, 0.9, 1.5, 0.08);
        }
        discard();
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    /**
     * BossHealthScaleV2 is always written, so loading can tell tags that carry it from tags that
     * do not. Waypoints and their index are written only for trains that have a route.
     */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Mode", getMode().ordinal());
        tag.putBoolean("FlingDrive", isFlingDriveMode());
        ListTag hitPlayers = new ListTag();
        for (UUID id : alreadyHitPlayers) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("Id", id);
            hitPlayers.add(entry);
        }
        tag.put("HitPlayers", hitPlayers);
        tag.putInt("PhysicsMode", getPhysicsMode().ordinal());
        tag.putBoolean("SkyTrain", isSkyTrain());
        tag.putBoolean("BossTrain", isBossTrain());
        tag.putBoolean("Skyfall", isSkyfall());
        tag.putDouble("SkyfallGroundY", skyfallGroundY);
        tag.putInt("BossPhase", bossPhase);
        tag.putInt("BossAttackTick", bossAttackTick);
        tag.putInt("BossAttackPattern", bossAttackPattern);
        tag.putBoolean("BossHealthScaleV2", true);
        tag.putFloat("BossMaxHealth", bossMaxHealth);
        tag.putBoolean("TrialPending", trialPending);
        if (trialPoint != null) {
            tag.putInt("TrialX", trialPoint.x());
            tag.putInt("TrialY", trialPoint.y());
            tag.putInt("TrialZ", trialPoint.z());
        }
        tag.putInt("Life", life);
        tag.putFloat("Durability", durability);
        tag.putDouble("DrivingSpeed", drivingSpeed);
        tag.putInt("DriverlessTicks", driverlessTicks);
        tag.putDouble("HeadingX", heading.x);
        tag.putDouble("HeadingZ", heading.z);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        if (!dilemmaWaypoints.isEmpty()) {
            ListTag points = new ListTag();
            for (Vec3 point : dilemmaWaypoints) {
                CompoundTag entry = new CompoundTag();
                entry.putDouble("X", point.x);
                entry.putDouble("Y", point.y);
                entry.putDouble("Z", point.z);
                points.add(entry);
            }
            tag.put("DilemmaWaypoints", points);
            tag.putInt("DilemmaWaypointIndex", dilemmaWaypointIndex);
        }
    }

    /**
     * The boss flag is read before anything that checks isBossTrain (dimensions, health clamps,
     * hitbox), and the attack tick restarts at 0. Tags without the scale marker get boss
     * durability times 1.25, capped, so 120 becomes 150. driverlessTicks stays below 300, so a
     * loaded empty train lives at least one more tick, and a zero saved heading keeps the default
     * +Z.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setSkyTrain(tag.getBoolean("SkyTrain"));
        entityData.set(FLING_DRIVE, tag.getBoolean("FlingDrive"));
        alreadyHitPlayers.clear();
        ListTag hitPlayers = tag.getList("HitPlayers", Tag.TAG_COMPOUND);
        // At most 256 hit-player entries are read.
        for (int i = 0; i < hitPlayers.size() && i < 256; i++) {
            CompoundTag entry = hitPlayers.getCompound(i);
            if (entry.hasUUID("Id")) {
                alreadyHitPlayers.add(entry.getUUID("Id"));
            }
        }
        entityData.set(BOSS_TRAIN, tag.getBoolean("BossTrain"));
        refreshDimensions();
        entityData.set(SKYFALL, tag.getBoolean("Skyfall"));
        skyfallGroundY = tag.getDouble("SkyfallGroundY");
        bossPhase = tag.getInt("BossPhase");
        bossAttackPattern = Mth.clamp(tag.getInt("BossAttackPattern"), 0, 4);
        bossAttackTick = 0;
        trialPending = tag.getBoolean("TrialPending");
        if (tag.contains("TrialY")) {
            trialPoint = new BlockPosHolder(tag.getInt("TrialX"),
                    tag.getInt("TrialY"), tag.getInt("TrialZ"));
        }
        int mode = tag.getInt("Mode");
        setMode(mode >= 0 && mode < Mode.values().length ? Mode.values()[mode] : Mode.AUTOMATIC);
        int physicsMode = tag.getInt("PhysicsMode");
        setPhysicsMode(physicsMode >= 0 && physicsMode < PhysicsMode.values().length
                ? PhysicsMode.values()[physicsMode]
                : PhysicsMode.VOID);
        life = tag.getInt("Life");
        bossMaxHealth = isBossTrain() && tag.contains("BossMaxHealth")
                ? Mth.clamp(tag.getFloat("BossMaxHealth"),
                BOSS_MAX_HEALTH, BOSS_HEALTH_CAP)
                : BOSS_MAX_HEALTH;
        durability = tag.contains("Durability")
                ? Mth.clamp(tag.getFloat("Durability"), 0.0F,
                isBossTrain() ? bossMaxHealth : MAX_DURABILITY)
                : isBossTrain() ? bossMaxHealth : MAX_DURABILITY;
        if (isBossTrain() && !tag.getBoolean("BossHealthScaleV2")) {
            durability = Math.min(bossMaxHealth, durability * 1.25F);
        }
        if (isBossTrain()) {
            setCustomNameVisible(false);
        }
        drivingSpeed = tag.getDouble("DrivingSpeed");
        driverlessTicks = Mth.clamp(tag.getInt("DriverlessTicks"), 0, EMPTY_DRIVER_DESPAWN_TICKS - 1);
        setHeading(new Vec3(tag.getDouble("HeadingX"), 0.0, tag.getDouble("HeadingZ")));
        if (tag.hasUUID("Owner")) {
            ownerId = tag.getUUID("Owner");
        }
        dilemmaWaypoints.clear();
        ListTag points = tag.getList("DilemmaWaypoints", Tag.TAG_COMPOUND);
        for (int i = 0; i < points.size(); i++) {
            CompoundTag entry = points.getCompound(i);
            dilemmaWaypoints.add(new Vec3(entry.getDouble("X"), entry.getDouble("Y"), entry.getDouble("Z")));
        }
        // Clamped to the route size; an index equal to the size ends the route on the next
        // movement.
        dilemmaWaypointIndex = Mth.clamp(tag.getInt("DilemmaWaypointIndex"), 0, dilemmaWaypoints.size());
        updateBossHitbox();
    }
}
