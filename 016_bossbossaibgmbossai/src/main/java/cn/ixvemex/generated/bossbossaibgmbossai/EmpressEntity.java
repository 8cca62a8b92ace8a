/*
 * Runs a flying boss fight on the server and only smooths its look on the client. Each server tick
 * sets up the arena once, follows the day/night form, spawns crystals, raises the phase from the
 * health fraction, picks a target, and then either rests or runs the current attack. While resting
 * it orbits and counts down a cooldown; while attacking it advances a synced clock through windup
 * and execution, then calls finish. The renderer reads the synced entity data (skill, clock,
 * windup, phase, dashing, ghost, weak). Every shot is tracked by UUID so phase changes, blinks and
 * death can discard them, and damage taken passes through several reductions and a damage cap in
 * hurt.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EmpressEntity extends Monster {

    /**
     * Synced game-time stamps for the start of arrival and of departure, with -1 meaning not
     * started. arrivalAge and departureAge measure elapsed ticks from them.
     */
    private static final EntityDataAccessor<Long> ARRIVAL = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> DEPARTURE = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Integer> ARRIVAL_LENGTH = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> DEPARTURE_LENGTH = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    /**
     * Centre of the idle patrol circle. activate sets it, and each tick with a target resets it to
     * the current position, so patrol resumes where combat ended.
     */
    private Vec3 idleAnchor;
    private static final EntityDataAccessor<Integer> GHOST = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> OVERLOAD = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    /**
     * Handles every skill id of 24 or more: tick sends their windup and execution here instead of
     * execute.
     */
    private final InteractiveAttacks interactive = new InteractiveAttacks(this);

    /**
     * Counts down once per targeted tick. tickPhasing sets it whenever it tries an automatic
     * blink, even if no destination is found.
     */
    private int blinkCooldown;

    /**
     * Server-side countdown of the blink, mirrored into GHOST so phasing() also works on the
     * client. hurt ignores all damage while it is above zero.
     */
    private int ghostTicks;

    /**
     * Minimum gap between guard counters; hurt sets it after each counter and tick counts it down.
     */
    private int counterCooldown;

    /**
     * hurt first offers each hit to this guard, which may lower it, and commits the amount only if
     * the vanilla hurt went through.
     */
    private final BossGuard damageGuard = new BossGuard();

    private Vec3 blinkDestination;

    /**
     * UUIDs of registered live shots. shotCount mirrors the set's size and is checked against the
     * shot limit before any spawn. The set is pruned of removed shots every 10 ticks.
     */
    private final Set<UUID> activeShots = new HashSet<>();
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> SKILL = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> DAY = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<BlockPos> CENTER = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.BLOCK_POS);

    private static final EntityDataAccessor<Integer> WEAK = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> CRYSTALS = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Boolean> DASHING = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Integer> WINDUP_TICKS = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Float> ARENA_RADIUS = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> PHASE_TWO = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> PHASE_THREE = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Optional<UUID>> BAR_ID = SynchedEntityData.defineId(EmpressEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /**
     * Players are added and removed as they start and stop seeing the entity. updateBar refreshes
     * progress, colour and title each tick.
     */
    private final ServerBossEvent bar = new ServerBossEvent(Component.translatable("entity.terraria_echoes.empress_of_light"), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * One Memory per combatant UUID. updatePlayers drops entries for entities that are no longer
     * combatants, and the map is cleared when no target remains.
     */
    private final Map<UUID, Memory> memories = new HashMap<>();

    private final EncounterTargets targets = new EncounterTargets(this);

    /**
     * Refreshed each server tick by targets.scan before any target selection. It is empty until
     * the first scan.
     */
    private List<LivingEntity> combatants = List.of();

    /**
     * Number of ticks in a row the straight flight path was blocked. Above 80, tickPhasing blinks
     * the boss next to its target.
     */
    private int flightStuck;

    /**
     * Detour chosen by flightRoute. It is reused until waypointUntil while it stays clear and
     * farther than about 0.77 blocks away.
     */
    private Vec3 flightWaypoint;

    private int waypointUntil;

    /**
     * One afterimage sample of the dash trail. clientMotion fills both age and tick with the
     * tickCount at capture.
     */
    public record Afterimage(Vec3 position, float yaw, float age, float dash, float bank, float pitch, int tick) {}

    private final List<Afterimage> dashHistory = new ArrayList<>();

    /**
     * One slot per skill id 0 to 27; testAttack accepts only ids below 28. Each weight eases
     * toward 1 for the running skill and toward 0 otherwise; the old copy is kept for partial-tick
     * interpolation.
     */
    private final float[] poseWeights = new float[28], oldPoseWeights = new float[28];

    private float visualDash, oldVisualDash, visualBank, oldVisualBank, visualPitch, oldVisualPitch;

    private Vec3 visualMotion = Vec3.ZERO;

    /**
     * Set on the client by handleEntityEvent. performanceTicks then counts down in clientMotion.
     */
    public int visualEvent, performanceTicks, performanceEvent;

    private boolean initialized, crystalsSpawned;

    private int mainIndex;

    /**
     * Event ids that EmpressEntityEvents marks as visual are stored and start a 36-tick
     * performance window. All other ids go to vanilla handling.
     */
    @Override
    public void handleEntityEvent(byte id) {
        if (EmpressEntityEvents.isVisual(id)) {
            visualEvent = id;
            performanceEvent = id;
            performanceTicks = 36;
        } else {
            super.handleEntityEvent(id);
        }
    }

    /**
     * cooldown is the resting time left before the next attack; comboDepth counts attacks chained
     * without a full recovery.
     */
    private int cooldown = 80, idleTicks, weakenTicks, shotCount, comboDepth;

    /**
     * Set to 0 by finish when an attack chains, so the next choice is a support turn. tick reads
     * it and resets it to -1. skillEnd also resets it, so finish must set it after calling
     * skillEnd.
     */
    private int pendingExtra = -1;

    private boolean adaptive;

    /**
     * aim is the predicted hit point: set in begin and refreshed during windup until the aim-lock
     * window. dashVelocity holds the full-speed dash vector for the current cycle.
     */
    private Vec3 aim = Vec3.ZERO, dashVelocity = Vec3.ZERO;

    private int dashTicks;

    /**
     * Anchor of ring and layout patterns. It is set in begin and again at the first execution
     * tick, at the boss's x/z and 0.9 above the player's feet.
     */
    private Vec3 patternCenter = Vec3.ZERO;

    private double gapAngle, patternFloor;

    /**
     * Most recent attack first, capped at 12 entries, and fed to AdaptiveTactics. repertoire below
     * collects every id used, including concurrent companions.
     */
    private final List<Integer> recentAttacks = new ArrayList<>();

    private final Set<Integer> repertoire = new HashSet<>();

    private final SupportVolleys support = new SupportVolleys(this);

    private final ConcurrentAttacks concurrent = new ConcurrentAttacks(this);

    /**
     * Both are captured at the first execution tick. spatialAim then follows lockedWaveAim on each
     * spatial wave.
     */
    private Vec3 spatialOrigin = Vec3.ZERO;

    private Vec3 spatialAim = Vec3.ZERO;

    private Vec3 evasion = Vec3.ZERO;

    /**
     * Aim point for the next wave. execute refreshes it a few ticks before each wave fires.
     */
    private Vec3 lockedWaveAim = Vec3.ZERO;

    /**
     * Sideways dodge offset added in steer. Its weight falls from 1 to 0 over the 18 ticks of
     * evasionTicks, and it applies only while resting or winding up.
     */
    private int evasionTicks;

    /**
     * Starts at -1000 so the first dodge is never held back by the dodge cooldown.
     */
    private int lastEvasion = -1000;

    private int volleyLane;

    /**
     * Nearest visible living entity the idle boss turns to face. It is re-scanned every 20 ticks.
     */
    private LivingEntity idleObserver;

    /**
     * Per-combatant habits, updated every other tick by updatePlayers.
     */
    private static class Memory {

        /**
         * close, far and still are moving averages between 0 and 1. Each update multiplies by
         * 0.979 (0.968 for still) and adds 0.021 (0.032) while the condition holds, so a held
         * condition drifts toward 1. threat grows with damage and decays by 0.988 per update.
         */
        double close, far, still, threat;

        Vec3 velocity = Vec3.ZERO, previous;

        /**
         * lastGraze starts at -100 so an early first graze is not blocked by the graze cooldown.
         */
        int graze, lastGraze = -100;
    }

    /**
     * Flight is driven entirely by tick and travel, hence no gravity. The boss never despawns for
     * distance; the xp set here is replaced in activate.
     */
    public EmpressEntity(EntityType<? extends EmpressEntity> entity, Level world) {
        super(entity, world);
        setNoGravity(true);
        setPersistenceRequired();
        xpReward = 160;
        noCulling = true;
    }

    /**
     * Base values only: activate and readAdditionalSaveData replace health, armor and toughness
     * from the configs.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 600).add(Attributes.ARMOR, 8).add(Attributes.ARMOR_TOUGHNESS, 6).add(Attributes.MOVEMENT_SPEED, 0.32).add(Attributes.FOLLOW_RANGE, 96).add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    /**
     * No goals are registered, so targeting and movement come only from tick.
     */
    @Override
    protected void registerGoals() {
    }

    /**
     * SKILL -1 means resting, PHASE starts at 1, and ARRIVAL and DEPARTURE at -1 mean no cinematic
     * has started. These defaults apply until the server writes real values.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ARRIVAL_LENGTH, 60);
        builder.define(DEPARTURE_LENGTH, 72);
        builder.define(ARRIVAL, -1L);
        builder.define(DEPARTURE, -1L);
        builder.define(GHOST, 0);
        builder.define(OVERLOAD, 0);
        builder.define(PHASE, 1);
        builder.define(SKILL, -1);
        builder.define(CLOCK, 0);
        builder.define(DAY, false);
        builder.define(CENTER, BlockPos.ZERO);
        builder.define(WEAK, 0);
        builder.define(CRYSTALS, 4);
        builder.define(DASHING, false);
        builder.define(WINDUP_TICKS, 24);
        builder.define(BAR_ID, Optional.empty());
        builder.define(PHASE_TWO, 0.7F);
        builder.define(PHASE_THREE, 0.4F);
        builder.define(ARENA_RADIUS, 48F);
    }

    /**
     * Returns -1 before arrival; otherwise elapsed ticks plus the partial tick, never negative.
     * Example: game time 1000, stamp 990, partial 0.5 gives 10.5.
     */
    public double arrivalAge(float partial) {
        long birth = entityData.get(ARRIVAL);
        return birth < 0 ? -1 : Math.max(0, (level().getGameTime() - birth) + partial);
    }

    /**
     * If DEPARTURE is unset but the entity is dying, it falls back to deathTime. Otherwise it
     * returns -1 before departure.
     */
    public double departureAge(float partial) {
        long death = entityData.get(DEPARTURE);
        return death < 0 ? isDeadOrDying() ? deathTime + partial : -1 : Math.max(0, (level().getGameTime() - death) + partial);
    }

    public int arrivalLength() {
        return entityData.get(ARRIVAL_LENGTH);
    }

    public int departureLength() {
        return entityData.get(DEPARTURE_LENGTH);
    }

    /**
     * Rescales the age onto a fixed 60-tick timeline whatever the configured length. Example:
     * length 120 and age 60 give 30. Math.max(1, ...) avoids dividing by zero when the length is
     * 0.
     */
    public double arrivalVisualAge(float partial) {
        return arrivalAge(partial) < 0 ? -1 : arrivalAge(partial) * 60 / Math.max(1, arrivalLength());
    }

    public double departureVisualAge(float partial) {
        return departureAge(partial) < 0 ? -1 : departureAge(partial) * 72 / Math.max(1, departureLength());
    }

    /**
     * True only inside the arrival window. While it holds, tick keeps the boss still and hurt
     * ignores damage. With an arrival length of 0 it is never true.
     */
    public boolean arriving() {
        return arrivalAge(0) >= 0 && arrivalAge(0) < arrivalLength();
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public boolean phasing() {
        return entityData.get(GHOST) > 0;
    }

    public int overloadTicks() {
        return entityData.get(OVERLOAD);
    }

    /**
     * True once the windup of skill 27 is over. In hurt this reduces damage and can trigger a
     * counter.
     */
    public boolean guarding() {
        return skill() == 27 && clock() >= windupTicks();
    }

    public void setOverload(int ticks) {
        entityData.set(OVERLOAD, ticks);
    }

    public void setDashing(boolean value) {
        entityData.set(DASHING, value);
    }

    /**
     * Sets the stored dash vector and the current motion together, so dashAttack steering starts
     * from this vector.
     */
    public void directDash(Vec3 velocity) {
        dashVelocity = velocity;
        setDeltaMovement(velocity);
    }

    /**
     * Every attribute read, including those made by vanilla code, passes through
     * BossNumbers.attribute with the vanilla value as input.
     */
    @Override
    public double getAttributeValue(Holder<Attribute> attribute) {
        return BossNumbers.attribute(this, attribute, super.getAttributeValue(attribute));
    }

    public float attackDamage() {
        return damage();
    }

    public Vec3 lockedAim() {
        return aim;
    }

    public void glideTo(Vec3 target, double speed) {
        steer(target, speed);
    }

    /**
     * Set.add is false for a UUID already held, so registering a shot twice counts it once.
     */
    public void registerShot(LightShotEntity shot) {
        if (activeShots.add(shot.getUUID())) ++shotCount;
    }

    /**
     * interactive may override the configured duration for its skills. tick finishes the attack
     * once the clock reaches windup plus this value.
     */
    public int effectiveDuration() {
        return interactive.duration(skill(), attackConfig().duration());
    }

    public int skill() {
        return entityData.get(SKILL);
    }

    public int clock() {
        return entityData.get(CLOCK);
    }

    public boolean dayForm() {
        return entityData.get(DAY);
    }

    public boolean weakened() {
        return entityData.get(WEAK) > 0;
    }

    public int crystalCount() {
        return entityData.get(CRYSTALS);
    }

    public int weakTicks() {
        return entityData.get(WEAK);
    }

    public int windupTicks() {
        return entityData.get(WINDUP_TICKS);
    }

    /**
     * Null until the first server tick writes the bar's UUID into BAR_ID.
     */
    public UUID bossBarId() {
        return entityData.get(BAR_ID).orElse(null);
    }

    public float arenaRadius() {
        return entityData.get(ARENA_RADIUS);
    }

    public float phaseTwoThreshold() {
        return entityData.get(PHASE_TWO);
    }

    public float phaseThreeThreshold() {
        return entityData.get(PHASE_THREE);
    }

    public BattleConfig.Attack attackConfig() {
        return BattleConfig.current.attack(skill());
    }

    /**
     * Bottom centre of the synced arena block, so x and z end in .5.
     */
    public Vec3 arena() {
        return Vec3.atBottomCenterOf(entityData.get(CENTER));
    }

    public boolean dashing() {
        return entityData.get(DASHING);
    }

    /**
     * Returns the live list, newest first, which clientMotion keeps changing. Callers should only
     * read it.
     */
    public List<Afterimage> afterimages() {
        return dashHistory;
    }

    /**
     * skill must be 0 to 27, since both arrays have 28 slots.
     */
    public float poseWeight(int skill, float partial) {
        return Mth.lerp(partial, oldPoseWeights[skill], poseWeights[skill]);
    }

    public float dashAmount(float partial) {
        return Mth.lerp(partial, oldVisualDash, visualDash);
    }

    public float bank(float partial) {
        return Mth.lerp(partial, oldVisualBank, visualBank);
    }

    public float flightPitch(float partial) {
        return Mth.lerp(partial, oldVisualPitch, visualPitch);
    }

    public Vec3 visualMotion() {
        return visualMotion;
    }

    /**
     * Runs only on the client, once per tick. It first copies the current values into the old ones
     * so renderers can interpolate, then eases dash amount, bank, pitch and pose weights toward
     * their targets.
     */
    private void clientMotion() {
        oldVisualDash = visualDash;
        oldVisualBank = visualBank;
        oldVisualPitch = visualPitch;
        if (performanceTicks > 0) --performanceTicks;
        // Rises toward 1 at 30% of the gap per tick while dashing and falls toward 0 at 16%, so
        // the trail fades out more slowly than it appears.
        visualDash += ((dashing() ? 1 : 0) - visualDash) * (dashing() ? 0.30F : 0.16F);
        // Displacement since the previous tick. A squared length above 16 means a jump of more
        // than 4 blocks.
        Vec3 sample = position().subtract(xo, yo, zo);
        // A large jump means a teleport, not flight; drop the trail
        if (sample.lengthSqr() > 16) {
            sample = Vec3.ZERO;
            dashHistory.clear();
        }
        // Exponential smoothing: each tick moves 32% of the way to the new sample, so one-tick
        // jitter barely shows in bank or pitch.
        visualMotion = visualMotion.lerp(sample, 0.32);
        float turnRate = Mth.wrapDegrees(getYRot() - yRotO);
        double yaw = Math.toRadians(getYRot());
        // Projects the smoothed motion on the axis (cos yaw, sin yaw), which is sideways to the
        // facing, so strafing adds bank. Example: turn rate 10° and sideways 0 give a target of
        // -11°; the bank closes 16% of the gap per tick, clamped to ±24°.
        float local = (float) (visualMotion.x * Math.cos(yaw) + visualMotion.z * Math.sin(yaw));
        visualBank += (Mth.clamp(-turnRate * 1.10F - local * 20F, -24F, 24F) - visualBank) * 0.16F;
        // atan2(-vy, horizontal) in degrees, so descending pitches forward. The 0.1 floor keeps
        // hovering from snapping to ±90°. Example: vy -0.1, horizontal 0 gives 45°, which is
        // clamped to 38°.
        float desiredPitch = (float) Math.toDegrees(Math.atan2(-visualMotion.y, Math.max(0.1, visualMotion.horizontalDistance())));
        visualPitch += (Mth.clamp(desiredPitch, -25F, 38F) - visualPitch) * 0.22F;
        // poseWeights[skill()] eases toward 1 at 22% per tick, others toward 0. With skill -1
        // every weight falls.
        for (int i = 0; i < poseWeights.length; ++i) {
            oldPoseWeights[i] = poseWeights[i];
            poseWeights[i] += ((skill() == i ? 1 : 0) - poseWeights[i]) * 0.22F;
        }
        // Drops samples older than 12 ticks. A new sample is added every other tick while dashing
        // faster than about 0.245 blocks per tick, and at most 6 are kept.
        dashHistory.removeIf(ghost -> tickCount - ghost.tick() > 12);
        if (isAlive() && dashing() && visualMotion.lengthSqr() > 0.06 && tickCount % 2 == 0) {
            dashHistory.add(0, new Afterimage(position(), getYRot(), tickCount, visualDash, visualBank, visualPitch, tickCount));
            while (dashHistory.size() > 6) dashHistory.remove(dashHistory.size() - 1);
        }
        // Dead or dying bosses show no trail even if DASHING is still set.
        if (!isAlive()) dashHistory.clear();
    }

    /**
     * Horizontal distance only; height is ignored.
     */
    public double arenaDistance(Vec3 position) {
        Vec3 offset = position.subtract(arena());
        return Math.sqrt(offset.x * offset.x + offset.z * offset.z);
    }

    public Component skillName() {
        return Component.translatable(skill() < 0 ? "hud.terraria_echoes.rest" : "attack.terraria_echoes.empress." + BattlePatterns.KEYS[skill()]);
    }

    /**
     * floorMod keeps negative day times in 0 to 23999. Ticks 0 to 11999 of each day count as
     * daytime.
     */
    public static boolean isDaytime(Level level) {
        return Math.floorMod(level.getDayTime(), 24000L) < 12000;
    }

    /**
     * Called once by tick, when initialized is false, with a point 5 blocks below the spawn. It
     * fixes the arena centre and the day form and resets health to full from config. The choir
     * plays only if ARRIVAL was still unset, so a loaded boss keeps its stamp and stays silent.
     */
    public void activate(Vec3 position) {
        boolean day = isDaytime(level());
        initialized = true;
        idleAnchor = position;
        entityData.set(CENTER, BlockPos.containing(position));
        entityData.set(DAY, day);
        entityData.set(ARRIVAL_LENGTH, TuningConfig.current.arrivalTicks);
        entityData.set(DEPARTURE_LENGTH, TuningConfig.current.deathTicks);
        if (entityData.get(ARRIVAL) < 0) {
            entityData.set(ARRIVAL, level().getGameTime());
            if (arrivalLength() > 0) {
                playSound(GeneratedMod.CHOIR.get(), (float) TuningConfig.current.arrivalVolume, 0.85F);
            }
        }
        BattleConfig battle = BattleConfig.current;
        // Day or night health comes from the form captured at activation; later changes go through
        // updateDayForm.
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(day ? battle.rules.dayHealth() : battle.rules.nightHealth());
        setHealth(getMaxHealth());
        getAttribute(Attributes.ARMOR).setBaseValue(battle.rules.armor());
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(ChampionConfig.current.toughness());
        entityData.set(ARENA_RADIUS, (float) battle.rules.arenaRadius());
        xpReward = ContentConfig.current.experience;
        cooldown = battle.rules.initialCooldown();
    }

    /**
     * Runs every server tick but acts only when the world's day state differs from the stored
     * form. It keeps the health fraction across the new maximum: 300/600 at night with a day
     * maximum of 1200 becomes 600/1200. The running attack and all shots are cancelled, and a
     * short transition cooldown follows.
     */
    private void updateDayForm() {
        boolean day = isDaytime(level());
        if (day == dayForm()) return;
        float healthFraction = getHealth() / getMaxHealth();
        entityData.set(DAY, day);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(day ? BattleConfig.current.rules.dayHealth() : BattleConfig.current.rules.nightHealth());
        setHealth(getMaxHealth() * healthFraction);
        clearShots();
        skillEnd();
        cooldown = Math.min(BattleConfig.current.rules.dayTransition(), BattleConfig.current.pressure.transitionTicks);
        comboDepth = 0;
        dashVelocity = Vec3.ZERO;
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Replaces vanilla movement: the boss moves by its own velocity and keeps 91% of it, so
     * without a new steer call it glides to a halt. With NoAI set it does not move at all.
     */
    @Override
    public void travel(Vec3 direction) {
        if (isNoAi()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.91));
    }

    @Override
    public boolean causeFallDamage(float distance, float damage, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Server order matters: setup and phase checks run before the NoAI check, target selection
     * before the arrival hold, and blinking before attacks. Each early return still refreshes the
     * boss bar, except the one taken while dead.
     */
    @Override
    public void tick() {
        super.tick();
        setNoGravity(true);
        if (level().isClientSide) {
            clientMotion();
            return;
        }
        if (!isAlive()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        ServerLevel world = (ServerLevel) level();
        // First server tick only, unless saved data already marked the arena as initialized.
        if (!initialized) activate(position().add(0, -5, 0));
        // Publishes the bar's UUID so clients can link the bar to this entity.
        if (bossBarId() == null) entityData.set(BAR_ID, Optional.of(bar.getId()));
        updateDayForm();
        if (!crystalsSpawned) createCrystals(world);
        if (weakenTicks > 0) --weakenTicks;
        // WEAK is pushed only every 10 ticks, so clients can see weakTicks lag by up to 9 ticks.
        // crystalBroken writes it at once.
        if (tickCount % 10 == 0) entityData.set(WEAK, weakenTicks);
        BattleConfig tuning = BattleConfig.current;
        // Thresholds and arena radius are pushed every tick, so config changes reach clients
        // without a reload.
        entityData.set(PHASE_TWO, (float) tuning.rules.phaseTwo());
        entityData.set(PHASE_THREE, (float) tuning.rules.phaseThree());
        entityData.set(ARENA_RADIUS, (float) tuning.rules.arenaRadius());
        if (evasionTicks > 0) --evasionTicks;
        // Example: maximum 600 with thresholds 0.7 and 0.4. At 400 health the fraction is 0.67,
        // giving phase 2; at 200 it is 0.33, giving phase 3.
        int newPhase = getHealth() / getMaxHealth() > tuning.rules.phaseTwo() ? 1 : getHealth() / getMaxHealth() > tuning.rules.phaseThree() ? 2 : 3;
        // The phase only goes up, so healing never lowers it, and the change waits while overload
        // is active. A change cancels the attack, restarts the main cycle and broadcasts event
        // -101.
        if (newPhase > phase() && overloadTicks() == 0) {
            entityData.set(PHASE, newPhase);
            clearShots();
            skillEnd();
            cooldown = Math.min(tuning.rules.phaseTransition(), tuning.pressure.transitionTicks);
            mainIndex = 0;
            comboDepth = 0;
            level().broadcastEntityEvent(this, (byte) -101);
        }
        // With NoAI the boss drops its target and freezes, but its bar keeps updating.
        if (isNoAi()) {
            clearShots();
            skillEnd();
            setTarget(null);
            setDeltaMovement(Vec3.ZERO);
            updateBar();
            return;
        }
        // Scan box is the larger of 96 blocks and 1.5 times the acquire range.
        combatants = targets.scan(getBoundingBox().inflate(Math.max(96, tuning.interaction.acquireRange() * 1.5)));
        // Memories are sampled every other tick, which is why updatePlayers halves the
        // displacement to get velocity per tick.
        if (tickCount % 2 == 0) updatePlayers(world);
        LivingEntity chosen = getTarget();
        // Keeps the current target while it is still a combatant; otherwise picks the best-scored
        // candidate.
        LivingEntity target = chosen != null && combatants.contains(chosen) ? chosen : selectTarget(world);
        // During arrival the boss stays still and turns toward its target or, without one, toward
        // a nearby observer.
        if (arriving()) {
            setDeltaMovement(Vec3.ZERO);
            if (target != null) faceTarget(target);
            else lookAtObserver(world);
            updateBar();
            return;
        }
        // Without a target, any running attack, blink or fast motion is cancelled, memories are
        // forgotten and the boss patrols. It may despawn after idleTicks only if despawning is
        // enabled and no non-spectator player is within watch range.
        if (target == null) {
            setTarget(null);
            if (skill() >= 0 || ghostTicks > 0 || getDeltaMovement().length() > 1) {
                clearShots();
                skillEnd();
                cooldown = 60;
                comboDepth = 0;
            }
            memories.clear();
            idlePatrol(world);
            boolean watched = world.players().stream().anyMatch(player -> !player.isSpectator() && distanceTo(player) < TuningConfig.current.idleWatchRange);
            if (watched) idleTicks = 0;
            else if (++idleTicks > tuning.rules.idleTicks() && TuningConfig.current.idleDespawn) {
                cleanup();
                discard();
            }
            updateBar();
            return;
        }
        // Moves the patrol anchor along with combat so a lost fight patrols in place.
        idleAnchor = position();
        idleTicks = 0;
        setTarget(target);
        // Retargeting happens only between attacks, every targetInterval ticks, so a running
        // pattern keeps its aim.
        if (skill() < 0 && tickCount % tuning.ai.targetInterval() == 0) {
            LivingEntity replacement = selectTarget(world);
            if (replacement != null) {
                target = replacement;
                setTarget(replacement);
            }
        }
        if (blinkCooldown > 0) --blinkCooldown;
        if (counterCooldown > 0) --counterCooldown;
        // While blinking, the tick only faces the target; attacks and cooldown are paused.
        if (tickPhasing(target)) {
            faceTarget(target);
            updateBar();
            return;
        }
        // Every 10 ticks, UUIDs whose entity is gone or no longer a shot are dropped, and
        // shotCount is resynced to the set.
        if (tickCount % 10 == 0) {
            activeShots.removeIf(id -> {
                Entity entity = world.getEntity(id);
                return !(entity instanceof LightShotEntity shot) || shot.isRemoved();
            });
            shotCount = activeShots.size();
        }
        // Resting: the boss orbits and counts down. A support turn is consumed once. If no attack
        // is allowed, it retries after 40 ticks with the combo reset.
        if (skill() < 0) {
            orbit(target);
            if (--cooldown <= 0) {
                boolean supportTurn = pendingExtra >= 0;
                pendingExtra = -1;
                int id = chooseAttack(target, supportTurn);
                if (id >= 0) begin(id, target, supportTurn);
                else {
                    cooldown = 40;
                    comboDepth = 0;
                }
            }
        } else {
            // Windup: skills of 24 and up wind up in interactive, dash skills line up during the
            // second half, skills 11 and 21 climb, and the rest orbit.
            int t = clock();
            if (t < windupTicks()) {
                if (skill() >= 24) interactive.windup(target);
                else if (BattlePatterns.dash(skill()) && t > windupTicks() / 2) prepareDash(target);
                else if (skill() == 11 || skill() == 21) riseForDive(target);
                else orbit(target);
                // Aim keeps refreshing until the last aimLock ticks. Example: windup 24 and lock 8
                // refresh aim at t 0 to 16 and freeze it for t 17 to 23.
                if (t <= Math.max(0, windupTicks() - tuning.aimLock(skill(), phase()))) aim = predict(target);
            } else {
                // Execution tick counts from 0 at the end of windup. Concurrent patterns run
                // alongside, and support volleys run only while no concurrent pattern is active.
                if (skill() >= 24) interactive.execute(target, t - windupTicks());
                else {
                    if (!BattlePatterns.dash(skill())) orbit(target);
                    execute(target, t - windupTicks());
                }
                concurrent.tick(target, t - windupTicks());
                if (!concurrent.active()) support.tick(target, t - windupTicks());
            }
            entityData.set(CLOCK, t + 1);
            // The check uses the clock before the increment, so execution runs for ticks 0 to
            // duration inclusive: duration + 1 calls.
            if (t >= effectiveDuration() + windupTicks()) finish(target);
        }
        faceTarget(target);
        updateBar();
    }

    /**
     * Re-scans at most every 20 ticks, or at once when nothing is held. Crystals, armor stands,
     * spectators and unseen entities are excluded. The held observer is dropped once it dies,
     * leaves range or leaves sight.
     */
    private boolean lookAtObserver(ServerLevel world) {
        double range = TuningConfig.current.idleWatchRange;
        if (tickCount % 20 == 0 || idleObserver == null) {
            idleObserver = world.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range), candidate -> candidate != this && candidate.isAlive() && !candidate.isSpectator() && !(candidate instanceof LightCrystalEntity) && !(candidate instanceof ArmorStand) && hasLineOfSight(candidate)).stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        }
        if (idleObserver == null) return false;
        if (!idleObserver.isAlive() || idleObserver.isRemoved() || distanceToSqr(idleObserver) > range * range || !hasLineOfSight(idleObserver)) {
            idleObserver = null;
            return false;
        }
        faceTarget(idleObserver);
        return true;
    }

    /**
     * With patrol disabled the boss simply hangs still. Otherwise it circles its anchor.
     */
    private void idlePatrol(ServerLevel world) {
        if (!BattleConfig.current.encounter.idlePatrol()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (idleAnchor == null) idleAnchor = position();
        // 0.018 rad per tick is one lap in about 349 ticks. Height bobs 2 ± 1.5 blocks at 1.7
        // times the lap rate.
        double angle = tickCount * 0.018;
        double radius = TuningConfig.current.idleRadius;
        Vec3 destination = idleAnchor.add(Math.cos(angle) * radius, 2.0 + Math.sin(angle * 1.7) * 1.5, Math.sin(angle) * radius);
        // Points in unloaded chunks or beyond the world border are never steered to; the boss
        // brakes to 80% speed instead.
        if (level().hasChunkAt(BlockPos.containing(destination)) && level().getWorldBorder().isWithinBounds(BlockPos.containing(destination))) {
            steer(destination, TuningConfig.current.idleSpeed);
        } else setDeltaMovement(getDeltaMovement().scale(0.8));
        // With no observer in view it faces its direction of motion, turning at the combat turn
        // rate.
        if (!lookAtObserver(world)) {
            Vec3 movement = getDeltaMovement();
            setYRot((float) CombatMath.facing(getYRot(), movement.x, movement.z, BattleConfig.current.combat.facingTurn()));
            yBodyRot = getYRot();
            yHeadRot = getYRot();
        }
    }

    /**
     * Progress can't go negative. Colour: yellow by day, purple at night in phase 3, pink
     * otherwise. The title carries the day/night label and the phase number.
     */
    private void updateBar() {
        bar.setProgress(Math.max(0, getHealth() / getMaxHealth()));
        bar.setColor(dayForm() ? BossEvent.BossBarColor.YELLOW : phase() == 3 ? BossEvent.BossBarColor.PURPLE : BossEvent.BossBarColor.PINK);
        bar.setName(Component.translatable(weakened() ? "boss.terraria_echoes.empress_weakened" : "boss.terraria_echoes.empress", Component.translatable(dayForm() ? "hud.terraria_echoes.day" : "hud.terraria_echoes.night"), phase()));
    }

    public boolean canHit(LivingEntity entity) {
        return isAlive() && !isNoAi() && targets.enemy(entity);
    }

    /**
     * Called when an owned crystal is hurt. The attacker is provoked and gains threat, capped at
     * 30 per hit.
     */
    void protectCrystal(DamageSource source, float amount) {
        if (isNoAi() || !isAlive()) return;
        if (source.getEntity() instanceof LivingEntity attacker && EncounterTargets.attackable(this, attacker)) {
            targets.provoke(attacker);
            memories.computeIfAbsent(attacker.getUUID(), id -> new Memory()).threat += Math.min(30, amount);
        }
    }

    private boolean valid(LivingEntity entity) {
        return canHit(entity);
    }

    /**
     * For each combatant: moving averages of near, far and stillness, a smoothed velocity, and
     * threat decay.
     */
    private void updatePlayers(ServerLevel world) {
        for (LivingEntity player : combatants) {
            BattleConfig pressure = BattleConfig.current;
            memories.computeIfAbsent(player.getUUID(), id -> new Memory());
            Memory memory = memories.get(player.getUUID());
            if (memory == null) continue;
            // Horizontal distance, so height does not count toward near or far.
            double distance = player.position().subtract(position()).horizontalDistance();
            memory.close = memory.close * 0.979 + (distance < pressure.ai.near() ? 0.021 : 0);
            memory.far = memory.far * 0.979 + (distance > pressure.ai.far() ? 0.021 : 0);
            // Two-tick displacement halved gives blocks per tick; it is zero on the first sample.
            Vec3 velocity = memory.previous == null ? Vec3.ZERO : player.position().subtract(memory.previous).scale(0.5);
            // Over 1.5 blocks per tick is treated as a teleport, and the smoothed velocity is
            // reset as well.
            if (velocity.length() > 1.5) {
                velocity = Vec3.ZERO;
                memory.velocity = Vec3.ZERO;
            }
            memory.previous = player.position();
            memory.velocity = memory.velocity.lerp(velocity, pressure.pressure.velocitySmoothing);
            memory.threat *= 0.988;
            // Counts as still below 0.04 blocks per tick horizontally.
            memory.still = memory.still * 0.968 + (velocity.horizontalDistance() < 0.04 ? 0.032 : 0);
        }
        // Forgets anyone who left the combatant list.
        memories.keySet().removeIf(id -> combatants.stream().noneMatch(entity -> entity.getUUID().equals(id)));
    }

    /**
     * A candidate must be the current target, within acquire range, or carry positive threat. The
     * score is threat minus 0.3 per block: threat 10 at 20 blocks scores 4 and beats threat 0 at 5
     * blocks, which scores -1.5. It returns null if nobody qualifies.
     */
    private LivingEntity selectTarget(ServerLevel world) {
        return combatants.stream().filter(player -> player == getTarget() || distanceTo(player) <= BattleConfig.current.interaction.acquireRange() || memories.getOrDefault(player.getUUID(), new Memory()).threat > 0).max(Comparator.comparingDouble(player -> {
            Memory memory = memories.get(player.getUUID());
            return (memory == null ? 0 : memory.threat) - distanceTo(player) * 0.30;
        })).orElse(null);
    }

    /**
     * Projectile speed for the lead depends on the skill: skill 24 uses dawn speed, dash skills
     * the same dash speed dashAttack uses, and others the shot speed.
     */
    private Vec3 predict(LivingEntity player) {
        double projectile = skill() == 24 ? BattleConfig.current.interaction.dawnSpeed() * attackConfig().speed() * BattleConfig.current.stage(skill(), phase()).speed() : BattlePatterns.dash(skill()) ? (dayForm() ? 1.50 : 1.12) * attackConfig().speed() * BattleConfig.current.stage(skill(), phase()).speed() : speed();
        Vec3 origin = position().add(0, 1, 0);
        // Skill 0 fires from 10 blocks above the player; skills 2 and 9 from 13 blocks behind
        // along -z. This matches where their waves spawn in execute.
        if (skill() == 0) origin = player.position().add(0, 10, 0);
        if (skill() == 2 || skill() == 9) origin = player.position().add(0, 0.9, -13);
        int interval = BattleConfig.current.interval(skill(), phase());
        // Reaction delay is the aim lock, capped at interval - 1 so it never spans a whole wave.
        int lock = Math.min(interval - 1, BattleConfig.current.aimLock(skill(), phase()));
        return predictWithDelay(player, origin, projectile, BattleConfig.current.ai.prediction(), lock);
    }

    public Vec3 predictShot(LivingEntity player, Vec3 origin, double projectile, double confidence) {
        return predictWithDelay(player, origin, projectile, confidence, 0);
    }

    /**
     * Aims at body mid-height and leads by the smoothed velocity over the intercept time from
     * CombatMath. Speed is capped at 0.6 per tick and vertical speed at ±0.12. Example: velocity
     * (0.3, 0, 0) with a travel of 10 ticks leads 3 blocks, then the lead is capped at maxLead. A
     * player without memory gets no lead.
     */
    public Vec3 predictWithDelay(LivingEntity player, Vec3 origin, double projectile, double confidence, int reactionTicks) {
        Memory memory = memories.get(player.getUUID());
        Vec3 velocity = memory == null ? Vec3.ZERO : memory.velocity;
        if (velocity.length() > 0.6) velocity = velocity.normalize().scale(0.6);
        net.minecraft.world.phys.AABB body = player.getBoundingBox();
        Vec3 target = player.position().add(0, (body.maxY - body.minY) * 0.5, 0);
        velocity = new Vec3(velocity.x, Mth.clamp(velocity.y, -0.12, 0.12), velocity.z);
        Vec3 relativePosition = target.subtract(origin);
        double travel = CombatMath.interceptTicks(new CelestialMotion.Vector(relativePosition.x, relativePosition.y, relativePosition.z), new CelestialMotion.Vector(velocity.x, velocity.y, velocity.z), projectile, reactionTicks, InteractionMath.lead(confidence, phase()));
        Vec3 lead = velocity.scale(travel);
        double maximumLead = BattleConfig.current.ai.maxLead();
        if (lead.length() > maximumLead && lead.length() > 0) lead = lead.normalize().scale(maximumLead);
        return target.add(lead);
    }

    /**
     * With AI enabled, the choice goes to AdaptiveTactics using distance, height, speed and
     * habits. Otherwise a support turn tries 5 (within 8 blocks) or 6, then 7, then 4. After that
     * the main cycle is scanned from mainIndex for the first enabled attack with weight and a met
     * minimum phase. -1 means nothing is allowed.
     */
    private int chooseAttack(LivingEntity player, boolean apply) {
        BattleConfig tuning = BattleConfig.current;
        if (tuning.ai.enabled()) {
            Memory memory = memories.get(player.getUUID());
            AdaptiveTactics.Situation situation = new AdaptiveTactics.Situation(player.position().subtract(position()).horizontalDistance(), player.getY() - getY(), memory == null ? 0 : memory.velocity.horizontalDistance(), memory == null ? 0 : memory.close, memory == null ? 0 : memory.far, memory == null ? 0 : memory.still, phase());
            return AdaptiveTactics.choose(tuning, situation, recentAttacks, repertoire, apply, random.nextDouble());
        }
        if (apply) {
            int[] options = {distanceTo(player) < 8 ? 5 : 6, 7, 4};
            for (int candidate : options) {
                BattleConfig.Attack attack = tuning.attack(candidate);
                if (attack.enabled() && attack.weight() > 0 && phase() >= attack.minPhase()) return candidate;
            }
        }
        for (int i = 0; i < BattlePatterns.mainCount(); ++i) {
            int candidate = BattlePatterns.mainSkill(mainIndex + i);
            BattleConfig.Attack attack = tuning.attack(candidate);
            if (attack.enabled() && attack.weight() > 0 && phase() >= attack.minPhase()) return candidate;
        }
        return -1;
    }

    /**
     * Dash motion overrides the skill 24 windup aim, which overrides the player. Turning is
     * limited per tick by facingTurn.
     */
    private void faceTarget(LivingEntity player) {
        Vec3 facing = player.position().subtract(position());
        if (skill() == 24 && clock() < windupTicks()) facing = aim.subtract(position());
        if (dashing() && getDeltaMovement().horizontalDistance() > 0.04) facing = getDeltaMovement();
        setYRot((float) CombatMath.facing(getYRot(), facing.x, facing.z, BattleConfig.current.combat.facingTurn()));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    /**
     * Tries 16 points at the given distance around the player, stepping 45° from the boss's
     * current bearing. Offsets 0 to 7 use the base height; offsets 8 to 15 repeat the angles 3
     * blocks higher, since offset / 8 is integer division. Example: offset 9 lies at +45°, 3
     * higher. Null if every point is out of height range, unloaded, past the border or colliding.
     */
    public Vec3 safeDestination(LivingEntity player, double distance, double height) {
        double initialAngle = Math.atan2(getZ() - player.getZ(), getX() - player.getX());
        for (int offset = 0; offset < 16; ++offset) {
            double angle = initialAngle + offset * Math.PI / 4;
            Vec3 candidate = player.position().add(Math.cos(angle) * distance, height + offset / 8 * 3, Math.sin(angle) * distance);
            BlockPos block = BlockPos.containing(candidate);
            if (candidate.y < level().getMinBuildHeight() + 2 || candidate.y > level().getMaxBuildHeight() - 4 || !level().hasChunkAt(block) || !level().getWorldBorder().isWithinBounds(block) || !level().noCollision(this, getBoundingBox().move(candidate.subtract(position())))) continue;
            return candidate;
        }
        return null;
    }

    /**
     * Only starts the ghost countdown; the move itself happens halfway through tickPhasing. A null
     * destination does nothing.
     */
    public void phaseTo(Vec3 destination) {
        if (destination == null) return;
        ghostTicks = BattleConfig.current.interaction.phaseTicks();
        blinkDestination = destination;
        entityData.set(GHOST, ghostTicks);
        setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Returns true while a blink is running, so tick skips attacks that tick.
     */
    private boolean tickPhasing(LivingEntity player) {
        InteractionConfig interaction = BattleConfig.current.interaction;
        // Auto-blink happens when the target is beyond blink distance or flight was blocked more
        // than 80 ticks, but never during overload, skill 24, another blink or the cooldown.
        if (ghostTicks == 0 && overloadTicks() == 0 && skill() != 24 && blinkCooldown == 0 && (distanceTo(player) > interaction.blinkDistance() || flightStuck > 80)) {
            Vec3 destination = safeDestination(player, 14, 3);
            // The cooldown starts even when no spot is found, so failed searches are not repeated
            // every tick.
            blinkCooldown = interaction.blinkCooldown();
            if (destination != null) {
                clearShots();
                skillEnd();
                comboDepth = 0;
                cooldown = 30;
                phaseTo(destination);
            }
        }
        // The countdown decrements before the halfway check. Example: with phaseTicks 20 the move
        // happens on the tenth ghost tick.
        if (ghostTicks <= 0) return false;
        setDeltaMovement(Vec3.ZERO);
        --ghostTicks;
        // Teleport halfway through the phase-out
        if (ghostTicks == interaction.phaseTicks() / 2 && blinkDestination != null) {
            Vec3 destination = blinkDestination;
            // The spot is checked again because terrain may have changed. If it is now blocked,
            // the boss stays put and the blink still runs out.
            if (level().hasChunkAt(BlockPos.containing(destination)) && level().noCollision(this, getBoundingBox().move(destination.subtract(position())))) teleportTo(destination.x, destination.y, destination.z);
            blinkDestination = null;
        }
        entityData.set(GHOST, ghostTicks);
        return true;
    }

    /**
     * Climbs to 9 blocks above a point 10 blocks past the player on the boss's side. Directly
     * overhead it picks +x.
     */
    private void riseForDive(LivingEntity player) {
        Vec3 away = position().subtract(player.position()).multiply(1, 0, 1).normalize();
        if (away.lengthSqr() < 0.1) away = new Vec3(1, 0, 0);
        steer(player.position().add(away.scale(10)).add(0, 9, 0), dayForm() ? 0.85 : 0.65);
    }

    /**
     * Sets velocity toward a destination clamped inside build height and routed around obstacles.
     * A dodge offset is added while resting or winding up.
     */
    private void steer(Vec3 destination, double speed) {
        destination = new Vec3(destination.x, Mth.clamp(destination.y, level().getMinBuildHeight() + 2, level().getMaxBuildHeight() - 4), destination.z);
        destination = flightRoute(destination);
        if (evasionTicks > 0 && (skill() < 0 || clock() < windupTicks())) destination = destination.add(evasion.scale(evasionTicks / 18.0));
        // Desired speed is 9% of the remaining distance, capped at speed times the movement
        // multiplier. Example: 20 blocks away gives 1.8, capped at 0.46 at night.
        Vec3 desiredVelocity = destination.subtract(position()).scale(0.09);
        speed *= BattleConfig.current.ai.movement();
        if (desiredVelocity.length() > speed) desiredVelocity = desiredVelocity.normalize().scale(speed);
        Vec3 previous = getDeltaMovement();
        InteractionConfig interaction = BattleConfig.current.interaction;
        // Limit turning and acceleration so flight stays smooth
        if (previous.length() > 0.04 && desiredVelocity.length() > 0.01) {
            CelestialMotion.Vector movement = CelestialMotion.steer(new CelestialMotion.Vector(previous.x, previous.y, previous.z), new CelestialMotion.Vector(desiredVelocity.x, desiredVelocity.y, desiredVelocity.z), interaction.flightTurn());
            // When already moving, the direction turns by at most flightTurn and the speed changes
            // by at most ±acceleration per tick. From near rest it blends 20% toward the target
            // instead.
            double magnitude = previous.length() + Mth.clamp(desiredVelocity.length() - previous.length(), -interaction.acceleration(), interaction.acceleration());
            desiredVelocity = new Vec3(movement.x(), movement.y(), movement.z()).normalize().scale(magnitude);
        } else desiredVelocity = previous.lerp(desiredVelocity, 0.2);
        setDeltaMovement(desiredVelocity);
    }

    /**
     * The box is swept along the whole path, so a wall between here and there fails. Height
     * margins, loaded chunks and the border are checked, and liquid at the destination also fails.
     */
    private boolean clearFlight(Vec3 destination) {
        BlockPos block = BlockPos.containing(destination);
        if (destination.y <= level().getMinBuildHeight() + 1 || destination.y >= level().getMaxBuildHeight() - 4 || !level().hasChunkAt(block) || !level().getWorldBorder().isWithinBounds(block) || !level().noCollision(this, getBoundingBox().expandTowards(destination.subtract(position())))) return false;
        return !level().containsAnyLiquid(getBoundingBox().move(destination.subtract(position())));
    }

    /**
     * Probes up to 3 blocks ahead. A clear probe returns the real destination and clears the stuck
     * state.
     */
    private Vec3 flightRoute(Vec3 destination) {
        Vec3 delta = destination.subtract(position());
        Vec3 next = position().add(delta.normalize().scale(Math.min(3, delta.length())));
        if (clearFlight(next)) {
            flightStuck = 0;
            flightWaypoint = null;
            return destination;
        }
        // Each blocked call increments the stuck count. A still-clear waypoint is reused for up to
        // 25 ticks so the boss does not flip between detours.
        ++flightStuck;
        if (flightWaypoint != null && tickCount < waypointUntil && distanceToSqr(flightWaypoint) > 0.6 && clearFlight(flightWaypoint)) return flightWaypoint;
        // Blocked: try nearby detours and keep the cheapest clear one for a while
        Vec3 horizontal = delta.multiply(1, 0, 1).normalize();
        if (horizontal.lengthSqr() < 0.01) horizontal = new Vec3(1, 0, 0);
        Vec3 best = null;
        double bestCost = Double.POSITIVE_INFINITY;
        // 7 yaw turns in 45° steps times 4 lifts gives 28 candidates 2.5 blocks out. Cost is the
        // squared distance to the goal plus 2 per block of lift, so level detours win ties.
        for (int turn : new int[]{1, -1, 2, -2, 3, -3, 4})
            for (int lift : new int[]{0, 2, -2, 4}) {
                Vec3 candidate = position().add(horizontal.yRot(turn * (float) Math.PI / 4).scale(2.5)).add(0, lift, 0);
                if (!clearFlight(candidate)) continue;
                double cost = candidate.distanceToSqr(destination) + Math.abs(lift) * 2;
                if (cost < bestCost) {
                    best = candidate;
                    bestCost = cost;
                }
            }
        if (best != null) {
            flightWaypoint = best;
            waypointUntil = tickCount + 25;
            return best;
        }
        // Boxed in on all candidates: speed halves and the boss holds its own position.
        setDeltaMovement(getDeltaMovement().scale(0.5));
        return position();
    }

    /**
     * Circles the player at the configured radius ±1.7 and 4.4 ± 1.8 blocks up. The angle advances
     * 0.033 rad per tick by day and 0.026 at night.
     */
    private void orbit(LivingEntity player) {
        double phase = tickCount * (dayForm() ? 0.033 : 0.026);
        double radius = BattleConfig.current.ai.orbitRadius() + Math.sin(tickCount * 0.019) * 1.7;
        double height = 4.4;
        // Per-skill radius and height offsets apply only while the AI option is on.
        if (BattleConfig.current.ai.enabled()) {
            if (skill() == 15) radius += 3.0;
            if (skill() == 16) radius += 6.0;
            if (skill() == 17 || skill() == 21) height = 8.0;
            if (skill() == 18) height = -4.0;
            if (skill() == 22) {
                height = 2.5;
                radius = 7.0;
            }
        }
        Vec3 destination = player.position().add(Math.cos(phase) * radius, height + Math.sin(tickCount * 0.048) * 1.8, Math.sin(phase) * radius);
        if (skill() == 12 || skill() == 14) destination = destination.add(Math.sin(tickCount * 0.085) * 1.20, Math.sin(tickCount * 0.065) * 0.5, 0);
        // Once windup is over, the listed ring skills hover within about 1.35 blocks of the
        // pattern centre so their waves stay centred.
        if (clock() > windupTicks() && (skill() == 1 || skill() == 3 || skill() == 7 || skill() == 8 || skill() == 10 || skill() == 12 || skill() == 13)) destination = patternCenter.add(Math.sin(tickCount * 0.045) * 1.35, 3.2 + Math.sin(tickCount * 0.060) * 0.7, Math.cos(tickCount * 0.045) * 1.35);
        // Spatial skills hover just below their fixed origin during execution.
        if (skill() >= 15 && clock() > windupTicks()) destination = spatialOrigin.add(Math.sin(tickCount * 0.060) * 0.5, -1.0, Math.cos(tickCount * 0.060) * 0.5);
        steer(destination, dayForm() ? 0.62 : 0.46);
    }

    /**
     * Forces an attack on a valid target in the same level. The id must be 0 to 27. Any running
     * attack and its shots are dropped first.
     */
    public boolean testAttack(int id, LivingEntity player) {
        if (!valid(player) || player.level() != level() || id < 0 || id >= 28) return false;
        clearShots();
        skillEnd();
        comboDepth = 0;
        cooldown = 0;
        setTarget(player);
        memories.computeIfAbsent(player.getUUID(), unused -> new Memory());
        begin(id, player, false);
        return true;
    }

    /**
     * Starts attack id: it syncs skill, clock and windup, predicts aim, records history and may
     * add concurrent companions.
     */
    private void begin(int id, LivingEntity player, boolean generated) {
        // For non-generated starts, mainIndex moves to where id sits in the main cycle, so finish
        // advances from that point. Ids not in the cycle leave it as is.
        if (!generated) for (int i = 0; i < BattlePatterns.mainCount(); ++i) if (BattlePatterns.mainSkill(mainIndex + i) == id) {
            mainIndex = (mainIndex + i) % BattlePatterns.mainCount();
            break;
        }
        adaptive = generated;
        entityData.set(SKILL, id);
        entityData.set(CLOCK, 0);
        // Windup is synced so clients and guarding() share the same boundary.
        entityData.set(WINDUP_TICKS, BattleConfig.current.windup(id, phase()));
        aim = predict(player);
        dashTicks = 0;
        volleyLane = 0;
        repertoire.add(id);
        // Newest first; companions go in at index 1, behind the main id, before trimming back to
        // 12.
        recentAttacks.add(0, id);
        while (recentAttacks.size() > 12) recentAttacks.remove(recentAttacks.size() - 1);
        entityData.set(DASHING, false);
        Memory memory = memories.get(player.getUUID());
        AdaptiveTactics.Situation situation = new AdaptiveTactics.Situation(player.position().subtract(position()).horizontalDistance(), player.getY() - getY(), memory == null ? 0 : memory.velocity.horizontalDistance(), memory == null ? 0 : memory.close, memory == null ? 0 : memory.far, memory == null ? 0 : memory.still, phase());
        List<Integer> companions = concurrent.begin(situation, recentAttacks, random::nextDouble);
        for (int companion : companions) {
            repertoire.add(companion);
            recentAttacks.add(1, companion);
        }
        while (recentAttacks.size() > 12) recentAttacks.remove(recentAttacks.size() - 1);
        // Gap angle starts 0.28 rad off the player's direction, so a ring's opening is near, not
        // on, the player.
        patternCenter = new Vec3(getX(), player.getY() + 0.9, getZ());
        Vec3 outward = player.position().subtract(patternCenter);
        gapAngle = Math.atan2(outward.z, outward.x) + 0.28;
        if (id >= 24) interactive.begin(id, player);
    }

    /**
     * Ends the running attack. A chainable attack leads to a short rest and a support turn;
     * otherwise the main cycle advances and the full recovery applies.
     */
    private void finish(LivingEntity player) {
        int completed = skill();
        // Base recovery plus 16 ticks in phase 1 and 8 in phase 2.
        int rest = attackConfig().recovery() + (phase() == 1 ? 16 : phase() == 2 ? 8 : 0);
        // Unlike clearShots, this keeps shots of kind 5, so crystal pulses outlive the attack.
        clearAttackShots();
        // Chain rest is the combo rest or the base rest capped at 24, whichever is larger, then
        // scaled by rest().
        if (CombatMath.canChain(BattleConfig.current, skill(), phase(), comboDepth, weakened())) {
            ++comboDepth;
            skillEnd();
            pendingExtra = 0;
            cooldown = BattleConfig.current.rest(Math.max(BattleConfig.current.interaction.comboRest(), Math.min(rest, 24)), completed, phase());
            return;
        }
        // For non-adaptive attacks the index is realigned to the finished skill before stepping on
        // by one.
        if (!adaptive) for (int i = 0; i < BattlePatterns.mainCount(); ++i) if (BattlePatterns.mainSkill(mainIndex + i) == skill()) {
            mainIndex += i;
            break;
        }
        rest = CombatMath.recovery(rest, phase(), comboDepth);
        mainIndex = (mainIndex + 1) % BattlePatterns.mainCount();
        comboDepth = 0;
        skillEnd();
        // Every third slot in the cycle forces a longer breather: at least 24 ticks in phase 3, 36
        // otherwise.
        if (mainIndex % 3 == 0) rest = Math.max(rest, phase() == 3 ? 24 : 36);
        cooldown = BattleConfig.current.rest(rest, completed, phase());
    }

    /**
     * Returns to the resting state and resets blink, overload and dash flags. It leaves cooldown
     * alone, so each caller sets its own.
     */
    private void skillEnd() {
        concurrent.clear();
        support.clear();
        interactive.clear();
        ghostTicks = 0;
        blinkDestination = null;
        entityData.set(GHOST, 0);
        setOverload(0);
        entityData.set(SKILL, -1);
        entityData.set(CLOCK, 0);
        entityData.set(DASHING, false);
        dashTicks = 0;
        adaptive = false;
        pendingExtra = -1;
    }

    /**
     * Weakened bosses fire one layer; otherwise one per phase up to the attack's maximum.
     */
    private int layers() {
        return weakened() ? 1 : Math.min(phase(), attackConfig().maxLayers());
    }

    private int count() {
        return BattlePatterns.scaledCount(attackConfig().count(), weakened());
    }

    public int configuredCount(int id) {
        return BattlePatterns.scaledCount(BattleConfig.current.attack(id).count(), weakened());
    }

    private double speed() {
        return BattleConfig.current.shotSpeed(Math.max(0, skill()), phase(), dayForm());
    }

    private float damage() {
        return BossNumbers.damage((dayForm() ? BattleConfig.current.dayDamage : BattleConfig.current.nightDamage) * attackConfig().damage() * BattleConfig.current.stage(Math.max(0, skill()), phase()).damage() * ChampionConfig.current.damageScale());
    }

    /**
     * Wave index is execution ticks divided by the interval, so the gap can move between waves.
     */
    private boolean gap(double angle) {
        int wave = Math.max(0, clock() - windupTicks()) / BattleConfig.current.interval(skill(), phase());
        return BarrageCoverage.gap(angle, gapAngle, wave, attackConfig().gap());
    }

    /**
     * The set is pruned afterwards, so kept shots stay tracked and shotCount stays correct.
     */
    private void clearAttackShots() {
        if (level() instanceof ServerLevel world) for (UUID id : activeShots) if (world.getEntity(id) instanceof LightShotEntity shot && shot.kind() != 5) shot.discard();
        activeShots.removeIf(id -> !(level() instanceof ServerLevel world) || !(world.getEntity(id) instanceof LightShotEntity shot) || shot.isRemoved());
        concurrent.clear();
        interactive.clear();
        shotCount = activeShots.size();
    }

    /**
     * Fires the current wave pattern for execution tick t. Dash skills hand off to dashAttack, and
     * skill 22 runs its own timer.
     */
    private void execute(LivingEntity player, int t) {
        BattleConfig.Attack attack = attackConfig();
        // First execution tick: pattern origin, floor, spatial origin and wave aim are captured
        // from the current state.
        if (t == 0) {
            patternCenter = new Vec3(getX(), player.getY() + 0.9, getZ());
            patternFloor = groundY(player.position());
            spatialOrigin = position().add(0, 1, 0);
            spatialAim = aim;
            lockedWaveAim = aim;
            Vec3 outward = player.position().subtract(patternCenter);
            gapAngle = Math.atan2(outward.z, outward.x) + 0.28;
            if (!BattlePatterns.dash(skill())) playSound(SoundEvents.AMETHYST_BLOCK_CHIME, (float) (0.85 * TuningConfig.current.attackVolume), 0.90F + skill() * 0.035F);
        }
        // Re-aim tick example: interval 20 and aimLock 6 re-aim at t 14, 34 and so on, just before
        // the waves at 20 and 40. The wave at 0 uses the aim from begin.
        int interval = BattleConfig.current.interval(skill(), phase());
        // Re-aim shortly before each wave fires
        if (t % interval == interval - BattleConfig.current.aimLock(skill(), phase())) lockedWaveAim = predict(player);
        if (BattlePatterns.dash(skill())) {
            dashAttack(player, t);
            return;
        }
        // Skill 22 spawns a ground wave under the player every tide interval. The direction
        // alternates ±1 and the hue cycles through 7.
        if (skill() == 22) {
            double speed = interactive.tideSpeed();
            int tide = interactive.tideInterval();
            if (t % tide == 0) {
                Vec3 marker = new Vec3(player.getX(), groundY(player.position()), player.getZ());
                LightShotEntity wave = shoot(marker, Vec3.ZERO, 6, (t / tide + 2) % 7, false);
                if (wave != null) wave.configureWave(t / tide % 2 == 0 ? 1.0 : -1.0, attack, speed);
            }
            return;
        }
        // In day form, skills with a lethal column drop one on the aim: skill 2 on its first tick,
        // skill 3 on its second wave.
        if (dayForm() && attack.lethalColumn() && ((skill() == 2 && t == 0) || (skill() == 3 && t == interval))) column(aim.add(0, -1, 0), true);
        // Waves fire only on interval multiples; a count of 0 turns the pattern off.
        if (t % interval != 0 || attack.count() == 0) return;
        int wave = t / interval;
        int n = count();
        switch (skill()) {
            // Each shot starts on a ring 6 blocks out and 9 up, 2 more of each per layer, and
            // dives inward. The first lands on the centre, every third at 1.8 blocks and the rest
            // at 3.8. The ring turns 0.18 rad per wave.
            case 0 -> {
                Vec3 center = lockedWaveAim;
                for (int layer = 0; layer < layers(); ++layer) for (int i = 0; i < n; ++i) {
                    double angle = i * Math.PI * 2 / n + wave * 0.18;
                    Vec3 start = center.add(Math.cos(angle) * (6 + layer * 2), 9 + layer * 2, Math.sin(angle) * (6 + layer * 2));
                    double radius = i == 0 ? 0 : i % 3 == 0 ? 1.8 : 3.8;
                    Vec3 landing = center.add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
                    shoot(start, landing.subtract(start).normalize().scale(speed()), 0, i / 3 + layer, false);
                }
                mirrorVolley(player);
            }
            // Outward rings from the pattern centre, turning 0.085 rad per wave and skipping the
            // gap. Skill 3 starts 2.6 out and curves the other way; skill 7 fires kind 0 without
            // curve.
            case 1, 3, 7 -> {
                for (int layer = 0; layer < layers(); ++layer) for (int i = 0; i < n; ++i) {
                    double angle = i * Math.PI * 2 / n + wave * 0.085;
                    if (gap(angle)) continue;
                    double radius = skill() == 3 ? 2.6 : 0.6;
                    Vec3 unit = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                    shoot(patternCenter.add(unit.scale(radius)).add(0, layer * 1.15, 0), unit.scale(speed()), skill() == 7 ? 0 : 2, i / 4, false, skill() == 7 ? 0 : Math.toRadians(attack.curvature()) * (skill() == 3 ? -1 : 1), 0);
                }
            }
            // Rows fly +z from 13 blocks behind the aim, in two ranks 2.8 apart (one when
            // weakened). The lane offset shifts each wave.
            case 2 -> {
                int ranks = weakened() ? 1 : 2;
                for (int layer = 0; layer < layers(); ++layer) for (int i = 0; i < n; ++i) {
                    double lane = CombatMath.laneOffset(i / ranks, wave, 2.5);
                    double depth = -13 - (i % ranks) * 2.8;
                    Vec3 from = lockedWaveAim.add(lane, layer * 1.2, depth);
                    shoot(from, new Vec3(0, 0, speed() * 1.15), 1, i / ranks, false);
                }
            }
            // A fan aimed at the wave aim, lanes 0.24 blocks apart and bent half that amount.
            // These shots track.
            case 6 -> {
                Vec3 origin = position().add(0, 1, 0);
                Vec3 direction = lockedWaveAim.subtract(origin).normalize();
                Vec3 right = new Vec3(-direction.z, 0, direction.x).normalize();
                for (int layer = 0; layer < layers(); ++layer) for (int i = 0; i < n; ++i) {
                    double lane = (i - (n - 1) * 0.5) * 0.24;
                    shoot(origin.add(right.scale(lane)).add(0, layer * 1.2, 0), direction.add(right.scale(lane * 0.5)).normalize().scale(speed()), 0, i / 3, true);
                }
            }
            // Two rings turning in opposite directions by 0.19 rad per wave with opposite
            // curvature, both skipping the gap.
            case 8 -> {
                for (int layer = 0; layer < layers(); ++layer) for (int side : new int[]{-1, 1}) for (int i = 0; i < n; ++i) {
                    double angle = i * Math.PI * 2 / n + side * wave * 0.19;
                    if (gap(angle)) continue;
                    shoot(patternCenter.add(0, layer * 1.15, 0), new Vec3(Math.cos(angle), 0, Math.sin(angle)).scale(speed()), 2, side < 0 ? 4 : 6, false, side * Math.toRadians(attack.curvature()), 0);
                }
            }
            // A wall of n lanes 1.45 apart, 14 blocks behind the aim and moving forward; one open
            // lane per wave is left empty. Straight overhead it uses +z.
            case 9 -> {
                int open = BarrageCoverage.openLane(n, wave);
                Vec3 forward = lockedWaveAim.subtract(patternCenter).multiply(1, 0, 1).normalize();
                if (forward.lengthSqr() < 0.01) forward = new Vec3(0, 0, 1);
                Vec3 side = new Vec3(forward.z, 0, -forward.x);
                for (int layer = 0; layer < layers(); ++layer) for (int i = 0; i < n; ++i) {
                    if (i == open) continue;
                    Vec3 from = lockedWaveAim.add(side.scale((i - (n - 1) * 0.5) * 1.45)).add(forward.scale(-14)).add(0, layer * 1.2, 0);
                    shoot(from, forward.scale(speed()), 1, 4, false);
                }
            }
            case 10 -> {
                for (int layer = 0; layer < layers(); ++layer) for (int i = 0; i < n; ++i) {
                    double angle = i * Math.PI * 2 / n + wave * 0.16;
                    if (gap(angle)) continue;
                    // Five petals: the factor is 1 at the gap centre and every 72° from it. It
                    // pushes spawns 2 to 3.5 blocks out and sets speed between 0.8 and 1.0 times.
                    double blossom = 0.5 + 0.5 * Math.cos((angle - BarrageCoverage.gapCenter(gapAngle, wave)) * 5);
                    Vec3 unit = new Vec3(Math.cos(angle), 0, Math.sin(angle));
                    shoot(patternCenter.add(unit.scale(2.0 + blossom * 1.5)).add(0, layer * 1.15, 0), unit.scale(speed() * (0.8 + blossom * 0.2)), 0, i * 5 / n + 2, false);
                }
            }
            // Layout notes are rotated to face the aim for skills 12 and 14. Skill 14 is staged on
            // the ground under the aim.
            case 12, 13, 14 -> {
                // When shots of skill 13 return, waves stop once the return time plus 18 ticks
                // would pass the duration.
                if (skill() == 13 && attack.returnAfter() > 0 && t + attack.returnAfter() + 18 > attack.duration()) return;
                Vec3 stage = skill() == 14 ? new Vec3(lockedWaveAim.x, groundY(player.position()), lockedWaveAim.z) : patternCenter;
                Vec3 facing = lockedWaveAim.subtract(patternCenter).multiply(1, 0, 1).normalize();
                float facingYaw = skill() == 12 || skill() == 14 ? (float) Math.atan2(facing.x, facing.z) : 0;
                for (AttackLayouts.Note note : AttackLayouts.notes(skill(), wave, n, layers(), attack, gapAngle)) {
                    Vec3 origin = stage.add(new Vec3(note.x(), note.y(), note.z()).yRot(facingYaw));
                    Vec3 velocity = new Vec3(note.vx(), 0, note.vz()).yRot(facingYaw).scale(speed());
                    shoot(origin, velocity, note.kind(), note.hue(), false, note.curve(), note.returnAfter());
                }
            }
            // Spatial notes are laid out from the fixed origin and turned toward the wave aim.
            // Skill 21 tracks; skill 23 curves up or down by the sign of the note's y.
            case 15, 16, 17, 18, 19, 20, 21, 23 -> {
                spatialAim = lockedWaveAim;
                Vec3 toTarget = spatialAim.subtract(spatialOrigin);
                float yaw = (float) Math.atan2(toTarget.x, toTarget.z);
                for (SpatialPatterns.Note note : SpatialPatterns.notes(skill(), wave, n, layers(), attack, toTarget.horizontalDistance(), toTarget.y)) {
                    Vec3 origin = spatialOrigin.add(new Vec3(note.x(), note.y(), note.z()).yRot(yaw));
                    Vec3 velocity = new Vec3(note.vx(), note.vy(), note.vz()).yRot(yaw).scale(speed());
                    shoot(origin, velocity, note.kind(), note.hue(), skill() == 21, skill() == 23 ? Math.toRadians(attack.curvature()) * (note.y() < 0 ? -1 : 1) : 0, 0);
                }
            }
        }
    }

    /**
     * Drifts slowly toward a point 5 blocks along the aim line. If the aim is right at the boss,
     * it uses the player direction.
     */
    private void prepareDash(LivingEntity player) {
        Vec3 toward = aim.subtract(position().add(0, 1.2, 0));
        if (toward.lengthSqr() < 0.1) toward = player.position().subtract(position());
        steer(position().add(toward.normalize().scale(5)), 0.28);
    }

    /**
     * At each cycle start it locks aim, sets dash velocity and runs a dash of 10 ticks (13 for
     * skill 11). After that it lines up for the next cycle.
     */
    private void dashAttack(LivingEntity player, int t) {
        int interval = BattleConfig.current.interval(skill(), phase());
        int cycle = t % interval;
        if (cycle == 0) {
            aim = lockedWaveAim;
            dashVelocity = aim.subtract(position().add(0, 1.2, 0)).normalize().scale((dayForm() ? 1.50 : 1.12) * attackConfig().speed() * BattleConfig.current.stage(skill(), phase()).speed());
            dashTicks = skill() == 11 ? 13 : 10;
            playSound(SoundEvents.TRIDENT_THROW.value(), (float) (1.10 * TuningConfig.current.attackVolume), 1.25F);
            // Skill 5 also drops a non-lethal column at the third cycle start.
            if (skill() == 5 && t == interval * 2) column(aim.add(0, -1, 0), false);
        }
        if (dashTicks > 0) {
            --dashTicks;
            entityData.set(DASHING, true);
            // The dash starts at 55% of full speed and rises with the cycle tick through
            // BattlePatterns.ease.
            double envelope = 0.55 + 0.45 * BattlePatterns.ease((cycle + 1) / 3F);
            Vec3 previous = getDeltaMovement();
            Vec3 desired = dashVelocity.scale(envelope);
            // Even while dashing, turning is limited by flightTurn, so the boss arcs onto a new
            // aim instead of snapping.
            if (previous.length() > 0.04) {
                CelestialMotion.Vector next = CelestialMotion.steer(new CelestialMotion.Vector(previous.x, previous.y, previous.z), new CelestialMotion.Vector(desired.x, desired.y, desired.z), BattleConfig.current.interaction.flightTurn());
                desired = new Vec3(next.x(), next.y(), next.z()).normalize().scale(desired.length());
            }
            // Hits are tested on the segment from the head to where it moves this tick. Each valid
            // hit deals 1.16 times attack damage and adds Slowness III for 10 ticks.
            Vec3 head = position().add(0, 1.2, 0);
            Vec3 tail = head.add(desired);
            setDeltaMovement(desired);
            // Hit anything the dash segment passes through this tick
            for (LivingEntity target : nearbyTargets(5)) if (valid(target) && Double.isFinite(LightShotEntity.intersection(head, tail, target.getBoundingBox(), 0.55)) && target.hurt(EmpressDamage.source(this, this), damage() * 1.16F)) {
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 10, 2));
                hitFx(target.position());
            }
            // Skill 11 sprays sideways volleys every 4 cycle ticks while dashing.
            if (skill() == 11 && cycle % 4 == 0 && attackConfig().count() > 0) {
                Vec3 side = new Vec3(-dashVelocity.z, 0, dashVelocity.x).normalize();
                for (int layer = 0; layer < layers(); ++layer) for (int sign : new int[]{-1, 1}) for (int i = 0; i < count(); ++i) {
                    double offset = (i - (count() - 1) * 0.5) * 0.22;
                    Vec3 direction = side.scale(sign).add(dashVelocity.normalize().scale(offset));
                    shoot(position().add(0, 1 + layer * 1.15, 0), direction.normalize().scale(speed() * 0.8), 0, sign < 0 ? 4 : 6, false);
                }
            }
        } else {
            // Between dashes, DASHING is cleared so the trail and facing stop treating it as a
            // dash.
            entityData.set(DASHING, false);
            prepareDash(player);
        }
    }

    /**
     * Only in phase 2 or later and not while weakened. Two stacks 5 blocks either side along x,
     * each with one shot per 9 of the count (at least 1), aimed at the wave aim and tracking.
     */
    private void mirrorVolley(LivingEntity player) {
        if (phase() < 2 || weakened()) return;
        for (int side : new int[]{-1, 1}) {
            Vec3 start = position().add(side * 5, 1, 0);
            for (int i = 0; i < Math.max(1, count() / 9); ++i) {
                Vec3 origin = start.add(0, i * 1.2, 0);
                shoot(origin, lockedWaveAim.subtract(origin).normalize().scale(speed()), 0, side + 3, true);
            }
        }
    }

    /**
     * No curve and no return; returns the first shot spawned, or null.
     */
    public LightShotEntity shoot(Vec3 position, Vec3 velocity, int kind, int hue, boolean tracking) {
        return shoot(position, velocity, kind, hue, tracking, 0, 0);
    }

    /**
     * Spawns one shot and, for damaging kinds below 3, echo copies. Returns the first shot or
     * null.
     */
    private LightShotEntity shoot(Vec3 position, Vec3 velocity, int kind, int hue, boolean tracking, double curve, int returnTicks) {
        BattleConfig tuning = BattleConfig.current;
        // The lane advances even if the shot is refused, so lane-based speed, guidance and scatter
        // stay tied to pattern slots.
        int lane = volleyLane++;
        // Refused at the shot limit or in an unloaded chunk. Damaging kinds are also refused when
        // a hittable entity is within spawn protection.
        if (shotCount >= tuning.effectiveShotLimit() || !level().hasChunkAt(BlockPos.containing(position))) return null;
        // Never spawn damaging shots on top of a target
        if (kind < 3 && !level().getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(position, position).inflate(tuning.rules.spawnProtection()), this::canHit).isEmpty()) return null;
        LightShotEntity first = null;
        // Copy count comes from config and the dense scale; other kinds spawn a single shot.
        int copies = kind < 3 ? BossGuard.denseCopies(tuning.copies(Math.max(0, skill()), phase()), ChampionConfig.current.denseScale()) : 1;
        for (int copy = 0; copy < copies && shotCount < tuning.effectiveShotLimit(); ++copy) {
            double speedFactor = kind < 3 ? BattlePatterns.speedFactor(lane, copy, copies, attackConfig().speedSpread()) : 1;
            LightShotEntity shot = new LightShotEntity(GeneratedMod.SHOT.get(), level());
            // Homing if asked to or if the lane is guided. Homing shots get a lane-based aim
            // offset.
            boolean homing = tracking || kind < 3 && BarrageCoverage.guided(skill(), lane);
            // Each copy is turned by its echo angle and scaled by its speed factor. The curve
            // scales too, so faster copies bend proportionally.
            Vec3 direction = velocity.yRot((float) BarrageCoverage.echoAngle(skill(), copy, copies, count())).scale(speedFactor);
            shot.configure(this, position, direction, kind, hue, damage(), homing, getTarget());
            shot.setCurve(curve * speedFactor);
            shot.setReturnAfter(returnTicks);
            if (homing) {
                CelestialMotion.Vector offset = CombatMath.homingOffset(lane, attackConfig().aimScatter() * tuning.pressure.aimScatter);
                shot.setAimOffset(new Vec3(offset.x(), offset.y(), offset.z()));
            }
            if (skill() == 23 && kind < 3) {
                Vec3 toTarget = spatialAim.subtract(spatialOrigin).normalize();
                shot.setOrbitAxis(new Vec3(-toTarget.z, 0.8, toTarget.x).normalize());
            }
            if (level().addFreshEntity(shot)) {
                registerShot(shot);
                if (first == null) first = shot;
            }
        }
        return first;
    }

    /**
     * Support shots deal 80% of normal damage and never home. Skill 16 uses kind 1 and others kind
     * 0; the hue is the lane modulo 7.
     */
    public void shootSupport(Vec3 position, Vec3 velocity, int id, int lane) {
        BattleConfig tuning = BattleConfig.current;
        if (shotCount >= tuning.effectiveShotLimit() || !level().hasChunkAt(BlockPos.containing(position))) return;
        if (!level().getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(position, position).inflate(tuning.rules.spawnProtection()), this::canHit).isEmpty()) return;
        LightShotEntity shot = new LightShotEntity(GeneratedMod.SHOT.get(), level());
        float damage = BossNumbers.damage((dayForm() ? tuning.dayDamage : tuning.nightDamage) * tuning.attack(id).damage() * tuning.stage(id, phase()).damage() * 0.80 * ChampionConfig.current.damageScale());
        shot.configureAttack(this, position, velocity, id == 16 ? 1 : 0, lane % 7, damage, false, null, id);
        if (level().addFreshEntity(shot)) registerShot(shot);
    }

    /**
     * Returns how many shots actually spawned. The count is densified first, and each shot is
     * checked against the shot limit.
     */
    public int shootConcurrent(Vec3 position, Vec3 velocity, int kind, int hue, int id, int lane, int count, int copies, double curve, Vec3 orbitAxis) {
        BattleConfig tuning = BattleConfig.current;
        BattleConfig.Attack attack = tuning.attack(id);
        if (shotCount >= tuning.effectiveShotLimit() || !level().hasChunkAt(BlockPos.containing(position))) return 0;
        if (!level().getEntitiesOfClass(LivingEntity.class, new net.minecraft.world.phys.AABB(position, position).inflate(tuning.rules.spawnProtection()), this::canHit).isEmpty()) return 0;
        int emitted = 0;
        count = BossGuard.denseCopies(count, ChampionConfig.current.denseScale());
        for (int copy = 0; copy < count && shotCount < tuning.effectiveShotLimit(); ++copy) {
            double speedFactor = BattlePatterns.speedFactor(lane, copy, copies, attack.speedSpread());
            LightShotEntity shot = new LightShotEntity(GeneratedMod.SHOT.get(), level());
            float damage = BossNumbers.damage((dayForm() ? tuning.dayDamage : tuning.nightDamage) * attack.damage() * tuning.stage(id, phase()).damage() * ChampionConfig.current.damageScale());
            boolean homing = id == 21 || BarrageCoverage.guided(id, lane);
            shot.configureAttack(this, position, velocity.scale(speedFactor), kind, hue, damage, homing, getTarget(), id);
            shot.setCurve(curve * speedFactor);
            if (homing) {
                CelestialMotion.Vector offset = CombatMath.homingOffset(lane, attack.aimScatter() * tuning.pressure.aimScatter);
                shot.setAimOffset(new Vec3(offset.x(), offset.y(), offset.z()));
            }
            // A near-zero axis means no orbit.
            if (orbitAxis.lengthSqr() > 0.01) shot.setOrbitAxis(orbitAxis);
            if (level().addFreshEntity(shot)) {
                registerShot(shot);
                ++emitted;
            }
        }
        return emitted;
    }

    /**
     * Drops a column onto the ground under the point. Lethal columns wait 40 ticks with hue 0;
     * others wait 25 with hue 5.
     */
    public void column(Vec3 position, boolean lethal) {
        LightShotEntity shot = shoot(new Vec3(position.x, groundY(position), position.z), Vec3.ZERO, 3, lethal ? 0 : 5, false);
        if (shot != null) {
            shot.setDelay(lethal ? 40 : 25);
            shot.setLethal(lethal);
        }
    }

    /**
     * Scans from 2 above down to 10 below and returns the top of the first solid-render block plus
     * 1.03. With none found it keeps the given height.
     */
    public double groundY(Vec3 position) {
        BlockPos origin = BlockPos.containing(position);
        for (int offset = 2; offset >= -10; --offset) {
            BlockPos block = origin.offset(0, offset, 0);
            if (level().getBlockState(block).isSolidRender(level(), block)) return block.getY() + 1.03;
        }
        return position.y;
    }

    /**
     * Spaces crystals evenly around the arena, offset 45°: four crystals sit at 45°, 135°, 225°
     * and 315°. A count of 0 spawns nothing.
     */
    private void createCrystals(ServerLevel world) {
        // Set first, so a failed spawn is not retried on later ticks.
        crystalsSpawned = true;
        int count = TuningConfig.current.crystalCount;
        entityData.set(CRYSTALS, count);
        for (int index = 0; index < count; ++index) {
            double angle = index * Math.PI * 2 / count + Math.PI / 4;
            double radius = TuningConfig.current.crystalRadius;
            Vec3 target = arena().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            LightCrystalEntity crystal = GeneratedMod.CRYSTAL.get().create(world);
            if (crystal != null) {
                crystal.setPos(target.x, groundY(target) + 0.10, target.z);
                crystal.bind(getUUID());
                world.addFreshEntity(crystal);
            }
        }
    }

    /**
     * Each broken crystal adds weak time up to the cap. Example: cap 300, step 200 and 150 left
     * give 300. All shots are cleared, then an optional pulse is spawned.
     */
    public void crystalBroken(Vec3 position) {
        ContentConfig rules = ContentConfig.current;
        weakenTicks = Math.min(rules.weakMax, weakenTicks + rules.weakTicks);
        entityData.set(WEAK, weakenTicks);
        entityData.set(CRYSTALS, Math.max(0, crystalCount() - 1));
        if (TuningConfig.current.crystalMessage) tell(Component.translatable("message.terraria_echoes.crystal_broken", weakenTicks / 20.0));
        clearShots();
        // The pulse is kind 5, which survives clearAttackShots.
        if (TuningConfig.current.crystalPulse) {
            LightShotEntity pulse = shoot(arena(), Vec3.ZERO, 5, 3, false);
            if (pulse != null) pulse.setDelay(30);
        }
    }

    public void graze(Player player) {
        if (!BattleConfig.current.grazing) return;
        Memory memory = memories.computeIfAbsent(player.getUUID(), unused -> new Memory());
        BattleConfig.Rules rules = BattleConfig.current.rules;
        if (tickCount - memory.lastGraze < rules.grazeCooldown()) return;
        memory.lastGraze = tickCount;
        if (++memory.graze >= rules.grazeCount()) {
            memory.graze = 0;
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, rules.grazeDuration(), 0));
            if (level() instanceof ServerLevel world) world.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 0.2, player.getZ(), 6, 0.35, 0.12, 0.35, 0.02);
            player.displayClientMessage(Component.translatable("message.terraria_echoes.graze", rules.grazeDuration() / 20.0), true);
        }
    }

    /**
     * Only entities canHit accepts: none while dead or with NoAI.
     */
    public List<LivingEntity> nearbyTargets(double radius) {
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius), this::canHit);
    }

    public boolean owned(UUID id) {
        return getUUID().equals(id);
    }

    public void hitFx(Vec3 position) {
        if (level() instanceof ServerLevel world) world.sendParticles(ParticleTypes.END_ROD, position.x, position.y + 1, position.z, 10, 0.4, 0.5, 0.4, 0.12);
        level().playSound(null, BlockPos.containing(position), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, (float) TuningConfig.current.hitVolume, 1.5F);
    }

    /**
     * Only players on the boss bar get the message.
     */
    private void tell(Component message) {
        for (ServerPlayer player : bar.getPlayers()) player.displayClientMessage(message, false);
    }

    /**
     * Discards every tracked shot, kind 5 included, and resets all pattern helpers.
     */
    private void clearShots() {
        if (level() instanceof ServerLevel world) for (UUID id : activeShots) if (world.getEntity(id) instanceof LightShotEntity shot) shot.discard();
        activeShots.clear();
        concurrent.clear();
        support.clear();
        interactive.clear();
        shotCount = 0;
    }

    public void cleanup() {
        clearShots();
        // Removes only crystals owned by this boss within 128 blocks of the arena centre.
        for (LightCrystalEntity crystal : level().getEntitiesOfClass(LightCrystalEntity.class, new net.minecraft.world.phys.AABB(arena(), arena()).inflate(128), candidate -> owned(candidate.ownerId()))) crystal.discard();
        bar.removeAllPlayers();
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        bar.addPlayer(player);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    /**
     * Damage is reduced while the boss is not weakened, overloaded or arriving, and is resting or
     * winding up.
     */
    public boolean warded() {
        return !weakened() && overloadTicks() == 0 && !arriving() && (skill() < 0 || clock() < windupTicks());
    }

    /**
     * Only on the server: bypassing damage goes straight to vanilla. Otherwise friendly sources,
     * phasing and arrival are ignored, then the multipliers and the guard cap are applied.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(source, amount);
        if (level().isClientSide || !Float.isFinite(amount) || amount <= 0) return false;
        if (source.getEntity() instanceof LivingEntity attacker && EncounterTargets.friendly(this, attacker)) return false;
        if (phasing() || arriving()) return false;
        // Direct means the attacker dealt the hit itself, not through a projectile. Only direct
        // hits get the overload bonus.
        boolean direct = source.getEntity() instanceof LivingEntity && source.getDirectEntity() == source.getEntity();
        if (overloadTicks() > 0 && direct) amount *= BattleConfig.current.interaction.meleeBonus();
        // Guarding needs the clock past windup and warded needs it before windup, so the two
        // reductions never stack. Example: 10 damage with a ward of 0.3 becomes 7.
        if (guarding()) amount *= 1.0 - BattleConfig.current.interaction.guardReduction();
        ChampionConfig defense = ChampionConfig.current;
        if (warded()) amount *= 1.0 - defense.wardReduction();
        // While weakened or overloaded, the guard gets an opening multiplier.
        double openingMultiplier = weakened() || overloadTicks() > 0 ? defense.openingBonus() : 1;
        // Cap burst and sustained damage through the guard
        amount = (float) damageGuard.offer(amount, level().getGameTime(), defense.damageCap(), defense.dps(), source.getEntity() == null ? 0 : distanceTo(source.getEntity()), defense.range(), openingMultiplier);
        // The guard may cut a hit to nothing, and then it is ignored.
        if (amount <= 0) return false;
        boolean changed = super.hurt(source, amount);
        // Only damage that was really dealt counts against the guard's limits.
        if (changed) damageGuard.commit(amount, openingMultiplier);
        // A hit taken while guarding triggers a counter on the attacker, once per counter
        // interval.
        if (changed && !level().isClientSide && !isNoAi() && guarding() && counterCooldown == 0 && source.getEntity() instanceof LivingEntity attacker && EncounterTargets.attackable(this, attacker)) {
            targets.provoke(attacker);
            counterCooldown = BattleConfig.current.interaction.counterInterval();
            interactive.counter(attacker);
        }
        if (changed && !level().isClientSide && source.getEntity() instanceof LivingEntity player && EncounterTargets.attackable(this, player)) {
            targets.provoke(player);
            // Threat gained per hit is capped at 30.
            memories.computeIfAbsent(player.getUUID(), id -> new Memory()).threat += Math.min(amount, 30);
            BattleConfig.Ai ai = BattleConfig.current.ai;
            // With AI on, a hit while resting or winding up may trigger a sidestep, at most once
            // per dodge cooldown.
            if (ai.enabled() && overloadTicks() == 0 && skill() != 24 && (skill() < 0 || clock() < windupTicks()) && tickCount - lastEvasion >= ai.dodgeCooldown() && random.nextDouble() < ai.dodgeChance()) {
                Vec3 toward = player.position().subtract(position()).multiply(1, 0, 1).normalize();
                // Sidestep is 4 blocks to either side of the attacker, with a slight lift, fading
                // over 18 ticks in steer.
                evasion = new Vec3(-toward.z, 0.35, toward.x).scale(random.nextBoolean() ? 4.0 : -4.0);
                evasionTicks = 18;
                lastEvasion = tickCount;
            }
        }
        return changed;
    }

    /**
     * Holds the body for the departure length, then broadcasts event 60 and removes the entity.
     */
    @Override
    protected void tickDeath() {
        setDeltaMovement(Vec3.ZERO);
        if (++deathTime >= departureLength() && !level().isClientSide) {
            level().broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void die(DamageSource source) {
        // Effects and rewards run only on the first death, on the server.
        boolean first = !dead;
        super.die(source);
        if (!first || !dead || level().isClientSide) return;
        entityData.set(DEPARTURE, level().getGameTime());
        entityData.set(DEPARTURE_LENGTH, TuningConfig.current.deathTicks);
        setDeltaMovement(Vec3.ZERO);
        skillEnd();
        cleanup();
        level().broadcastEntityEvent(this, (byte) -102);
        playSound(GeneratedMod.DEFEAT.get(), (float) TuningConfig.current.defeatVolume, 1F);
        // Drops follow the world's time at death, not the stored day form.
        boolean day = isDaytime(level());
        int shards = day ? ContentConfig.current.dayShards : ContentConfig.current.nightShards;
        if (shards > 0) spawnAtLocation(new ItemStack(GeneratedMod.SHARD.get(), shards));
        if (day && ContentConfig.current.relicDrop) spawnAtLocation(GeneratedMod.RELIC.get());
    }

    /**
     * Saves arrival stamp, setup flags, day form, arena centre, crystals left, weak time and
     * phase. The running attack is not saved.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putLong("ArrivalTime", entityData.get(ARRIVAL));
        tag.putBoolean("ArenaInitialized", initialized);
        tag.putBoolean("DayChallenge", dayForm());
        tag.putLong("ArenaCenter", entityData.get(CENTER).asLong());
        tag.putBoolean("CrystalsSpawned", crystalsSpawned);
        tag.putInt("CrystalsLeft", crystalCount());
        tag.putInt("WeakTicks", weakenTicks);
        tag.putInt("EmpressPhase", phase());
    }

    /**
     * Loading restores setup and phase, resets the cooldown to the initial value and rebuilds
     * attributes from current config.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Without a stamp it uses 200 ticks ago, so the arrival hold is skipped when arrival takes
        // 200 ticks or less.
        entityData.set(ARRIVAL, tag.contains("ArrivalTime") ? tag.getLong("ArrivalTime") : level().getGameTime() - 200);
        entityData.set(ARRIVAL_LENGTH, TuningConfig.current.arrivalTicks);
        entityData.set(DEPARTURE_LENGTH, TuningConfig.current.deathTicks);
        initialized = tag.getBoolean("ArenaInitialized");
        entityData.set(DAY, tag.getBoolean("DayChallenge"));
        entityData.set(CENTER, BlockPos.of(tag.getLong("ArenaCenter")));
        crystalsSpawned = tag.getBoolean("CrystalsSpawned");
        entityData.set(CRYSTALS, tag.contains("CrystalsLeft") ? tag.getInt("CrystalsLeft") : 4);
        weakenTicks = tag.getInt("WeakTicks");
        entityData.set(PHASE, Mth.clamp(tag.getInt("EmpressPhase"), 1, 3));
        cooldown = BattleConfig.current.rules.initialCooldown();
        // Keeps the loaded health fraction when the maximum is recomputed for the saved day form.
        float healthFraction = getHealth() / getMaxHealth();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(dayForm() ? BattleConfig.current.rules.dayHealth() : BattleConfig.current.rules.nightHealth());
        setHealth(getMaxHealth() * healthFraction);
        getAttribute(Attributes.ARMOR).setBaseValue(BattleConfig.current.rules.armor());
        getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(ChampionConfig.current.toughness());
        xpReward = ContentConfig.current.experience;
    }
}
