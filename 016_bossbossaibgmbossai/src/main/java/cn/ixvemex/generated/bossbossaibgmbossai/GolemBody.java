/*
 * A multi-part boss entity made of a body plus three linked part entities, with fists in slots 0
 * and 1 and a head in slot 2, and the whole fight runs from the server-side tick(). Each tick it
 * scans for fighters around the arena anchor and picks a target by threat minus distance. It then
 * advances a state machine whose code and clock live in synced data: 0 chases, 7 recovers, 1 and 6
 * are scripted cinematics, 8 is death, and attack codes are resolved in perform(). An attack
 * starts in beginAttack or testAttack, which fixes a windup and, through lockTarget, an aim mark.
 * perform() then keys its events on clock minus windup, spawning hazard entities through
 * spawnHazard and dealing damage through strike, while poseParts moves the parts and applies fist
 * and sweep hits. In phase 1 the body ignores damage and only the head's health matters; breaking
 * the head switches to phase 2, where hurt() lets guarded damage reach the body.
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
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class GolemBody extends PathfinderMob implements Enemy {
    /**
     * Fight phase: 1 while the head stands, 2 once partBroken has broken the head;
     * readAdditionalSaveData clamps it to 1..2.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.INT);
    /**
     * State-machine code; every change goes through setState, which also zeroes CLOCK so each
     * state starts counting from 0.
     */
    private static final EntityDataAccessor<Integer> STATE = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.INT);
    /**
     * Ticks spent in the current state, raised by tick() or cinematic(); during death tickDeath
     * overwrites it with deathTime so clients can animate.
     */
    private static final EntityDataAccessor<Integer> CLOCK = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.INT);
    /**
     * Ticks before an attack's active frames; perform() measures t = clock - windup, so events
     * keyed on t == 0 fire on the first tick the clock reaches the windup.
     */
    private static final EntityDataAccessor<Integer> WINDUP = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.INT);
    /**
     * Bitmask of broken fists: bit 0 for slot 0 (left, per fistHealth) and bit 1 for slot 1; the
     * head is tracked by PHASE instead.
     */
    private static final EntityDataAccessor<Integer> BROKEN = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.INT);
    /**
     * Synced float copy of the aim mark for clients; the server keeps the full-precision value in
     * the mark field, and both are written together by setMark.
     */
    private static final EntityDataAccessor<Float> MARK_X = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MARK_Y = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> MARK_Z = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    /**
     * Boss bar identifier, published once by updateBars so clients can match the bar to this
     * entity.
     */
    private static final EntityDataAccessor<Optional<UUID>> BAR_ID = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * HEAD_HP through FIST_MAX mirror the server's health and maximum arrays; updateBars rewrites
     * them every tick.
     */
    private static final EntityDataAccessor<Float> HEAD_HP = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEAD_MAX = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LEFT_HP = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> RIGHT_HP = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> FIST_MAX = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.FLOAT);
    /**
     * True while at least one fighter is in the arena; canFight requires it, so strikes do nothing
     * while it is false.
     */
    private static final EntityDataAccessor<Boolean> ENGAGED = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> RECOVERY = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.INT);
    /**
     * Counts up by one per fighting tick to a ceiling of 100 and is reset to 0 whenever the head
     * fires.
     */
    private static final EntityDataAccessor<Integer> HEAD_PULSE = SynchedEntityData.defineId(GolemBody.class, EntityDataSerializers.INT);
    /**
     * Part entities indexed by slot (0 and 1 fists, 2 head); ensureParts refills a null or removed
     * entry unless that fist is broken.
     */
    private final GolemPart[] parts = new GolemPart[3];
    /**
     * Server-side health and maximum per slot; parts report damage through recordHealth and
     * updateBars copies the values to synced data.
     */
    private final float[] health = new float[3], maximum = new float[3];
    private final ServerBossEvent bar = new ServerBossEvent(Component.translatable("boss.terraria_echoes.golem_head"), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Players already hit by the current punch window, so a punch lands at most once per player;
     * it is cleared on state changes and when each punch starts.
     */
    private final Set<UUID> punchHits = new HashSet<>();
    /**
     * Hazard entities this boss spawned and still owns; their count is capped by the attack config
     * capacity, and clearHazards discards them all.
     */
    private final List<GolemHazard> hazards = new ArrayList<>();
    /**
     * Per-fist punch destinations, set by lockTarget; state 2/14 later refreshes the second fist's
     * mark.
     */
    private final Vec3[] fistMarks = {Vec3.ZERO, Vec3.ZERO};
    /**
     * Last seen position per fighter; the difference to the current position gives
     * observedVelocity in blocks per tick.
     */
    private final Map<UUID, Vec3> previous = new HashMap<>();
    /**
     * Damage-based threat per attacker, added in rememberAttacker and decayed each fighting tick.
     */
    private final Map<UUID, Double> threats = new HashMap<>();
    private Vec3 observedVelocity = Vec3.ZERO;
    /**
     * Game time of the cached fighter scan; Long.MIN_VALUE never equals a real time, so it forces
     * a rescan on the next fighters() call.
     */
    private long fightersTick = Long.MIN_VALUE;
    private List<LivingEntity> cachedFighters = List.of();
    private final EncounterTargets targets = new EncounterTargets(this);
    /**
     * Fallback walking path used by hopDestination when a straight hop is blocked; it is rebuilt
     * at most every 20 ticks or when the goal moves more than 3 blocks.
     */
    private Path walkingPath;
    private Vec3 walkingGoal, patrolPoint;
    private int pathRefresh, patrolWait;
    private boolean initialized, airborne;
    private Vec3 arena = Vec3.ZERO, mark = Vec3.ZERO;
    /**
     * serial increases with each beginAttack and feeds attack and support-fist choice; lastAttack
     * starts at -1 for none; blockedTicks counts wall contact; leapChain marks the double slam;
     * chainDepth counts combo links.
     */
    private int idleTicks, serial, lastAttack = -1, passiveClock, blockedTicks, leapChain, chainDepth;
    /**
     * supportUsed allows one support attack per state; isolatedTest marks a forced test attack so
     * it neither chains nor triggers support attacks.
     */
    private boolean supportUsed, isolatedTest;
    /**
     * Per-fist anchor points for the module attacks 15 to 18, computed in lockTarget.
     */
    private final Vec3[] anchorMarks = {Vec3.ZERO, Vec3.ZERO};
    /**
     * Horizontal unit basis from the body toward the mark (forward, and across at right angles),
     * plus the head's target station for state 18.
     */
    private Vec3 moduleForward = new Vec3(0, 0, 1), moduleAcross = new Vec3(1, 0, 0), headStation = Vec3.ZERO;
    private final Set<UUID> sweepHits = new HashSet<>();
    /**
     * hazardSoundTick throttles hazard sounds; debrisClock and debrisSpent hold a per-tick
     * particle budget; hopReady is the earliest tick for the next hop and hopAge counts ticks
     * since a chase hop began.
     */
    private int hazardSoundTick = -100, debrisClock = -1, debrisSpent, hopReady, hopAge;
    private boolean chaseHop;
    private float rotaryYaw;
    /**
     * Damage limiters per slot; hurt() uses slot 3 for the body, and other indices are reached
     * through the package-level guardedDamage.
     */
    private final BossGuard[] guards = {new BossGuard(), new BossGuard(), new BossGuard(), new BossGuard()};
    /**
     * Counters from 0 to 100: still rises while the target barely moves, and high rises while the
     * target stands more than 4 blocks above the body.
     */
    private double still, high;
    private UUID targetId;

    /**
     * Number of lost parts, derived by BossGuard from the phase and broken mask; reach,
     * projectile, tempo, damage and timing scales all key on it.
     */
    public int lostParts() {
        return BossGuard.losses(phase(), broken());
    }

    public double reachScale() {
        return GolemCombatConfig.current.reach(lostParts());
    }

    public double projectileScale() {
        return GolemCombatConfig.current.projectile(lostParts());
    }

    /**
     * Per-tick spin of the rotary attack, scaled by the tempo for lost parts and capped at 45
     * degrees.
     */
    private double spinDegrees() {
        return Math.min(45, GolemCombatConfig.current.spinDegrees() * GolemCombatConfig.current.tempo(lostParts()));
    }

    /**
     * Windup ticks for a ramp level, converted through the combat tuning for the current part
     * losses.
     */
    private int combatWindup(int ramp) {
        return GolemCombatConfig.current.ticks(GolemConfig.current.combatWindup(ramp), lostParts(), 4);
    }

    private int combatRecovery() {
        return GolemCombatConfig.current.ticks(GolemConfig.current.combatRecovery(phase()), lostParts(), 4);
    }

    /**
     * Persistence keeps the boss from despawning, and noCulling keeps it rendered even when its
     * own box is off-screen, since the parts extend past it.
     */
    public GolemBody(EntityType<? extends GolemBody> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        noCulling = true;
        this.xpReward = 120;
    }

    /**
     * Base attributes; activate() later replaces max health and armor with config values.
     */
    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 360).add(Attributes.ARMOR, 10)
                .add(Attributes.MOVEMENT_SPEED, .23).add(Attributes.FOLLOW_RANGE, 80).add(Attributes.KNOCKBACK_RESISTANCE, 1);
    }

    /**
     * Left empty because tick() drives all movement and attacks directly.
     */
    @Override
    protected void registerGoals() {
    }

    /**
     * Defaults for the synced fields; activate and updateBars overwrite the health and timing
     * values before the fight starts.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(PHASE, 1);
        b.define(STATE, 1);
        b.define(CLOCK, 0);
        b.define(WINDUP, 24);
        b.define(BROKEN, 0);
        b.define(MARK_X, 0f);
        b.define(MARK_Y, 0f);
        b.define(MARK_Z, 0f);
        b.define(BAR_ID, Optional.empty());
        b.define(HEAD_HP, 480f);
        b.define(HEAD_MAX, 480f);
        b.define(LEFT_HP, 160f);
        b.define(RIGHT_HP, 160f);
        b.define(FIST_MAX, 160f);
        b.define(ENGAGED, false);
        b.define(RECOVERY, 10);
        b.define(HEAD_PULSE, 100);
    }

    public UUID bossBarId() {
        return entityData.get(BAR_ID).orElse(null);
    }

    /**
     * The bar and HUD show the head's health in phase 1 and the body's own health in phase 2.
     */
    public float activeHealth() {
        return phase() == 1 ? entityData.get(HEAD_HP) : getHealth();
    }

    public float activeMaximum() {
        return phase() == 1 ? entityData.get(HEAD_MAX) : getMaxHealth();
    }

    public float fistHealth(int side) {
        return entityData.get(side == 0 ? LEFT_HP : RIGHT_HP);
    }

    public float fistMaximum() {
        return entityData.get(FIST_MAX);
    }

    public boolean engaged() {
        return entityData.get(ENGAGED);
    }

    public int recoveryTicks() {
        return entityData.get(RECOVERY);
    }

    public int phase() {
        return entityData.get(PHASE);
    }

    public int state() {
        return entityData.get(STATE);
    }

    public int clock() {
        return entityData.get(CLOCK);
    }

    public int windup() {
        return entityData.get(WINDUP);
    }

    public int broken() {
        return entityData.get(BROKEN);
    }

    public Vec3 mark() {
        return new Vec3(entityData.get(MARK_X), entityData.get(MARK_Y), entityData.get(MARK_Z));
    }

    /**
     * False during the intro (1), head-break cinematic (6) and death (8), and while no fighter is
     * engaged; strike() checks this, so no damage is dealt in those states.
     */
    public boolean canFight() {
        return isAlive() && !isNoAi() && state() != 1 && state() != 6 && state() != 8 && engaged();
    }

    public static boolean validPlayer(Player p) {
        return p.isAlive() && !p.isCreative() && !p.isSpectator();
    }

    public boolean canHit(LivingEntity target) {
        return isAlive() && !isNoAi() && targets.enemy(target);
    }

    /**
     * Scans at most once per game tick; the box spans the config radius horizontally and 24 blocks
     * vertically around the arena anchor, and callers share the cached list.
     */
    public List<LivingEntity> fighters() {
        long now = level().getGameTime();
        if (fightersTick != now) {
            cachedFighters = targets.scan(new AABB(arena, arena).inflate(GolemConfig.current.radius(), 24, GolemConfig.current.radius()));
            fightersTick = now;
        }
        return cachedFighters;
    }

    /**
     * Every attribute read passes through BossNumbers, so config-driven attribute changes apply
     * without touching the base values.
     */
    @Override
    public double getAttributeValue(Holder<Attribute> key) {
        return BossNumbers.attribute(this, key, super.getAttributeValue(key));
    }

    /**
     * Anchors the arena at the given point and sizes the fight by how many players are present.
     * fightersTick is reset first so the scan runs around the new anchor. Max health is set before
     * setHealth so the body starts full at the scaled value. Slot 2 gets head health and slots 0
     * and 1 fist health, all with the same multiplayer scale. It ends in state 1, the intro
     * cinematic.
     */
    public void activate(Vec3 anchor) {
        arena = anchor;
        fightersTick = Long.MIN_VALUE;
        initialized = true;
        GolemConfig cfg = GolemConfig.current;
        xpReward = cfg.experience();
        double scale = GolemRules.multiplayer((int) fighters().stream().filter(e -> e instanceof Player).count(), cfg.multiplayerBonus());
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(BossNumbers.scaled(cfg.bodyHealth(), scale));
        getAttribute(Attributes.ARMOR).setBaseValue(cfg.armor());
        setHealth(getMaxHealth());
        for (int i = 0; i < 3; i++) health[i] = maximum[i] = (float) BossNumbers.scaled(i == 2 ? cfg.headHealth() : cfg.fistHealth(), scale);
        entityData.set(WINDUP, cfg.windup());
        setState(1);
        sound(SoundEvents.IRON_GOLEM_REPAIR, .5f);
    }

    public int headPulse() {
        return entityData.get(HEAD_PULSE);
    }

    /**
     * Every state change clears the per-attack hit sets and the support flag. Combo depth resets
     * when leaving attack states, and intro, head-break and death cancel any hop in flight. State
     * 19 captures the current yaw as the base the spin is added to.
     */
    private void setState(int value) {
        entityData.set(STATE, value);
        entityData.set(CLOCK, 0);
        punchHits.clear();
        sweepHits.clear();
        supportUsed = false;
        if (!GolemRules.isAttack(value)) chainDepth = 0;
        if (value == 1 || value == 6 || value == 8) {chaseHop = false; airborne = false;}
        if (value == 19) rotaryYaw = getYRot();
    }

    /**
     * Either links straight into another attack (a combo, which bumps chainDepth) or ends the test
     * flag and drops into recovery state 7.
     */
    private void finishAttack(LivingEntity target) {
        GolemConfig cfg = GolemConfig.current;
        if (GolemRules.mayChain(cfg.combos(), isolatedTest, chainDepth, cfg.chainLimit())) {
            chainDepth++;
            beginAttack(target);
        } else {
            isolatedTest = false;
            setState(7);
        }
    }

    private void setMark(Vec3 value) {
        mark = value;
        entityData.set(MARK_X, (float) value.x);
        entityData.set(MARK_Y, (float) value.y);
        entityData.set(MARK_Z, (float) value.z);
    }

    /**
     * Attachment points: the head sits 3.02 above the feet, and fists sit 2 blocks to either side
     * along the yaw's cos/sin axis at 1.8 high. At yaw 0, slot 0 is at x-2 and slot 1 at x+2.
     */
    public Vec3 socket(int slot) {
        if (slot == 2) return position().add(0, 3.02, 0);
        double yaw = Math.toRadians(getYRot()), side = slot == 0 ? -1 : 1;
        return position().add(Math.cos(yaw) * side * 2, 1.8, Math.sin(yaw) * side * 2);
    }

    /**
     * Recreates missing parts every tick. Broken fists are skipped, while the head slot is always
     * checked. A part is stored only if the level accepted it, so a failed spawn is retried next
     * tick. The head is marked detached in phase 2 so it can orbit freely.
     */
    private void ensureParts() {
        for (int i = 0; i < 3; i++) {
            if (i < 2 && (broken() & (1 << i)) != 0) continue;
            if (parts[i] == null || parts[i].isRemoved()) {
                GolemPart p = (i == 2 ? GeneratedMod.GOLEM_HEAD : GeneratedMod.GOLEM_FIST).get().create(level());
                if (p != null) {
                    p.attach(this, i, health[i], maximum[i]);
                    p.setPos(socket(i));
                    p.detached(i == 2 && phase() == 2);
                    if (level().addFreshEntity(p)) parts[i] = p;
                }
            }
        }
    }

    /**
     * Parts report their remaining health here, floored at 0; the head's reports are ignored in
     * phase 2, when the body's own health is used instead.
     */
    public void recordHealth(int slot, float hp) {
        if (slot == 2 && phase() == 2) return;
        health[slot] = Math.max(0, hp);
    }

    /**
     * Only living sources that EncounterTargets accepts count. A single hit adds at most 30
     * threat, so a burst of 100 damage still adds 30. Forcing a rescan lets a newly provoked
     * attacker join the fighter list this tick.
     */
    void rememberAttacker(DamageSource source, float amount) {
        if (source.getEntity() instanceof LivingEntity p && EncounterTargets.attackable(this, p)) {
            targets.provoke(p);
            fightersTick = Long.MIN_VALUE;
            threats.merge(p.getUUID(), (double) Math.min(30, amount), Double::sum);
        }
    }

    /**
     * Ignores a fist that is already broken and a head break in phase 2, so duplicate reports have
     * no effect. A head break switches to phase 2 and the state 6 cinematic. A fist break sets its
     * bit and goes to recovery. Both clear hazards and cancel hops. Armor is then raised by
     * lossArmor per lost part, and hops wait 4 ticks.
     */
    public void partBroken(int slot, DamageSource source) {
        if ((slot < 2 && (broken() & (1 << slot)) != 0) || (slot == 2 && phase() == 2)) return;
        health[slot] = 0;
        chaseHop = false;
        airborne = false;
        if (slot == 2) {
            if (phase() == 2) return;
            entityData.set(PHASE, 2);
            setState(6);
            clearHazards();
            setDeltaMovement(Vec3.ZERO);
            sound(SoundEvents.WITHER_BREAK_BLOCK, .65f);
            debris(socket(2), 45);
        } else {
            entityData.set(BROKEN, broken() | (1 << slot));
            debris(parts[slot].position(), 30);
            sound(SoundEvents.IRON_GOLEM_DEATH, .7f);
            setState(7);
            clearHazards();
        }
        getAttribute(Attributes.ARMOR).setBaseValue(Math.min(3.3230697913918834E35, GolemConfig.current.armor() + lostParts() * GolemCombatConfig.current.lossArmor()));
        hopReady = tickCount + 4;
    }

    /**
     * Replaces vanilla steering: the input vector is ignored and only gravity (-0.08) or fluid
     * buoyancy (+0.06, upward speed capped at 0.22) acts on the stored velocity. On ground,
     * horizontal speed keeps 55% and vertical is zeroed; in air all axes keep 98%.
     */
    @Override
    public void travel(Vec3 input) {
        if (level().isClientSide) return;
        Vec3 velocity = getDeltaMovement();
        if (isNoAi()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        velocity = velocity.add(0, isInWater() || isInLava() ? .06 : -.08, 0);
        if (isInWater() || isInLava()) velocity = new Vec3(velocity.x, Math.min(.22, velocity.y), velocity.z);
        move(MoverType.SELF, velocity);
        setDeltaMovement(velocity.multiply(onGround() ? .55 : .98, onGround() ? 0 : .98, onGround() ? .55 : .98));
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // All fight logic is server-only; clients just render the synced fields.
        if (level().isClientSide || isRemoved() || !isAlive()) return;
        // A boss loaded from save keeps its stored arena; only one never activated anchors at its
        // current position.
        if (!initialized) activate(position());
        if (level().getDifficulty() == Difficulty.PEACEFUL) {
            discard();
            return;
        }
        // Parts are restored before the no-AI check so a frozen boss still shows its head and
        // fists.
        ensureParts();
        if (isNoAi()) {
            entityData.set(ENGAGED, false);
            setTarget(null);
            clearHazards();
            setDeltaMovement(Vec3.ZERO);
            updateBars();
            return;
        }
        List<LivingEntity> players = fighters();
        entityData.set(ENGAGED, !players.isEmpty());
        updateBars();
        hazards.removeIf(Entity::isRemoved);
        // With nobody in range, all target memory is dropped and the cinematic keeps running;
        // otherwise the boss patrols in state 0. It is discarded after abandonTicks idle ticks,
        // and it teleports home if it strays more than radius + 12 from the arena or falls 12
        // below it.
        if (players.isEmpty()) {
            idleTicks++;
            clearHazards();
            setTarget(null);
            targetId = null;
            previous.clear();
            threats.clear();
            high = 0;
            still = 0;
            chaseHop = false;
            airborne = false;
            if (state() == 1 || state() == 6) cinematic();
            else {
                if (state() != 0) setState(0);
                idlePatrol();
            }
            if (idleTicks >= GolemConfig.current.abandonTicks()) {
                discard();
                return;
            }
            if (distanceToSqr(arena) > Math.pow(GolemConfig.current.radius() + 12, 2) || getY() < arena.y - 12)
                returnHome();
            poseParts(null);
            return;
        }
        idleTicks = 0;
        // A chase hop counts as landed on the first grounded tick after 3 ticks of flight, which
        // triggers an impact; after 80 ticks it is abandoned without an impact.
        if (chaseHop) {
            hopAge++;
            if (hopAge > 3 && onGround()) {
                chaseHop = false;
                impact();
            } else if (hopAge > 80) chaseHop = false;
        }
        if (headPulse() < 100) entityData.set(HEAD_PULSE, headPulse() + 1);
        passiveClock++;
        // Threat decays 0.8% per tick, so 30 threat falls to about 13.4 after 100 ticks; entries
        // for players who left are removed.
        threats.replaceAll((id, value) -> value * .992);
        threats.keySet().removeIf(id -> players.stream().noneMatch(p -> p.getUUID().equals(id)));
        // The current target is kept while it is still a fighter. A new one is chosen when it is
        // gone or on the first tick of each chase state. The score is threat minus 0.7 per block:
        // 10 threat at 8 blocks scores 4.4 and beats 0 threat at 3 blocks (-2.1). players is
        // non-empty here, so a maximum exists.
        LivingEntity target = players.stream()
                .filter(p -> p.getUUID().equals(targetId)).findFirst().orElse(null);
        if (target == null || state() == 0 && clock() == 1)
            target = players.stream().max(Comparator.comparingDouble(p ->
                    threats.getOrDefault(p.getUUID(), 0.0) - distanceTo(p) * .7)).orElseThrow();
        targetId = target.getUUID();
        setTarget(target);
        // Velocity is measured per tick; a jump of more than 2 blocks in one tick is treated as a
        // teleport and zeroed, so it cannot skew aim leading.
        Vec3 old = previous.put(targetId, target.position());
        observedVelocity = old == null ? Vec3.ZERO : target.position().subtract(old);
        if (observedVelocity.lengthSqr() > 4) observedVelocity = Vec3.ZERO;
        // still grows by 1 when the target moved less than about 0.077 blocks and drops by 3
        // otherwise; high grows by 1 while the target is more than 4 blocks above and drops by 2
        // otherwise.
        still = old != null && old.distanceToSqr(target.position()) < .006 ? Math.min(100, still + 1) : Math.max(0, still - 3);
        high = target.getY() > getY() + 4 ? Math.min(100, high + 1) : Math.max(0, high - 2);
        previous.keySet().removeIf(id -> players.stream().noneMatch(p -> p.getUUID().equals(id)));
        // Cinematic states skip the attack logic but still pose the parts so they follow the body.
        if (state() == 1 || state() == 6) {
            cinematic();
            poseParts(target);
            return;
        }
        // Clock advances once per tick before the state logic, so a state entered last tick sees
        // clock 1 on its first full tick.
        entityData.set(CLOCK, clock() + 1);
        if (state() == 0) {
            face(target.position(), 4);
            advance(target, .13);
            // Chase lasts at least idleDelay ticks, and an attack begins only when not mid-hop and
            // standing on ground or in fluid.
            if (!chaseHop && (onGround() || isInWater() || isInLava()) && clock() >= GolemRules.idleDelay(GolemConfig.current.aggression()))
                beginAttack(target);
        } else if (state() == 7) {
            if (clock() >= combatRecovery()) setState(0);
        } else {
            // Turning stops 6 ticks before the windup ends, which locks the attack's facing before
            // it lands.
            if (clock() < windup() - 6) face(target.position(), 3);
            perform(target);
        }
        poseParts(target);
        // Touching the slightly shrunken body deals contact damage (source -1) outside recovery,
        // and the support-attack check runs on the same ticks.
        if (canFight() && state() != 7) {
            for (LivingEntity p : players)
                if (getBoundingBox().deflate(.15).intersects(p.getBoundingBox()))
                    strike(p, .7f, position(), -1);
            supportAttack(target);
        }
        // Wall contact adds 1 per tick and free movement removes 2; above 35, beginAttack forces a
        // leap.
        if (horizontalCollision) blockedTicks++;
        else blockedTicks = Math.max(0, blockedTicks - 2);
        if (distanceToSqr(arena) > Math.pow(GolemConfig.current.radius() + 12, 2) || getY() < arena.y - 12)
            returnHome();
    }

    /**
     * Drives the scripted states: every 12 ticks it throws debris with a pitch rising over time.
     * The intro lasts 70 ticks and the head-break cinematic 60, then the boss enters recovery with
     * the support timer reset.
     */
    private void cinematic() {
        entityData.set(CLOCK, clock() + 1);
        if (clock() % 12 == 0) {
            debris(position().add(0, 1, 0), 8);
            sound(SoundEvents.DEEPSLATE_BREAK, .5f + clock() * .005f);
        }
        if (clock() >= (state() == 1 ? 70 : 60)) {
            setState(7);
            passiveClock = 0;
        }
    }

    /**
     * Forces one chosen attack on a player, bypassing the selector but still honoring phase,
     * broken-fist and config availability. All hop, chain and hazard state is reset, and
     * isolatedTest stops the attack from chaining or triggering support hazards. It returns false
     * when the attack cannot run.
     */
    public boolean testAttack(int next, Player target) {
        GolemConfig cfg = GolemConfig.current;
        if (level().isClientSide || !canFight() || !validPlayer(target) || !GolemRules.isAttack(next)) return false;
        if (!GolemRules.available(next, phase(), broken(), cfg)) return false;
        clearHazards();
        targetId = target.getUUID();
        setTarget(target);
        leapChain = 0;
        airborne = false;
        chaseHop = false;
        chainDepth = 0;
        isolatedTest = true;
        setDeltaMovement(Vec3.ZERO);
        entityData.set(WINDUP, combatWindup(0));
        lastAttack = next;
        setState(next);
        lockTarget(target, next);
        return true;
    }

    /**
     * The rules selector proposes an attack from distance, target habits and history. The attack
     * config may then replace it, or veto it with a negative value, which sends the boss to
     * recovery. The windup ramp uses head health in phase 1 and body health in phase 2: a head at
     * 150/480 (31%) gives ramp 4, a healthier phase-2 body ramp 2, otherwise 0.
     */
    private void beginAttack(LivingEntity target) {
        int next = GolemRules.choose(phase(), broken(), distanceTo(target), still, high, lastAttack, serial++,
                GolemConfig.current.adaptive());
        // Stuck against a wall for too long: leap instead
        if (blockedTicks > 35) next = 3;
        next = GolemAttackConfig.current.choose(phase(), broken(), next, lastAttack, random.nextDouble());
        if (next < 0) {
            setState(7);
            return;
        }
        lastAttack = next;
        leapChain = 0;
        double healthRatio = phase() == 1 ? (double) (health[2] / Math.max(1f, maximum[2])) : getHealth() / getMaxHealth();
        int ramp = healthRatio < .35 ? 4 : phase() == 2 ? 2 : 0;
        entityData.set(WINDUP, combatWindup(ramp));
        setState(next);
        lockTarget(target, next);
    }

    /**
     * Aims ahead of a moving target only when adaptive aiming is on: 8 ticks of observed velocity,
     * horizontal only, capped at 3 blocks. A target moving 0.25 blocks per tick gets a 2-block
     * lead, while one at 0.5 is capped at 3. The result becomes the mark and both fist marks.
     */
    private void lockTarget(LivingEntity target, int next) {
        Vec3 lead = observedVelocity.multiply(GolemConfig.current.adaptive() ? 8 : 0, 0, GolemConfig.current.adaptive() ? 8 : 0);
        if (lead.lengthSqr() > 9) lead = lead.normalize().scale(3);
        Vec3 predicted = target.position().add(lead);
        rotaryYaw = getYRot();
        // Leap attacks clamp the landing to the scaled leap distance, then snap it onto the first
        // sturdy floor found scanning down 8 blocks from 3 above the body's height.
        if (next == 3 || next == 20) {
            Vec3 flat = predicted.subtract(position()).multiply(1, 0, 1);
            double max = GolemCombatConfig.current.leapDistance() * reachScale();
            if (flat.length() > max) flat = flat.normalize().scale(max);
            predicted = position().add(flat);
            BlockPos floor = BlockPos.containing(predicted.x, getY() + 3, predicted.z);
            for (int i = 0; i < 8; i++, floor = floor.below()) if (level().getBlockState(floor).isFaceSturdy(level(), floor, Direction.UP)) {predicted = new Vec3(predicted.x, floor.getY() + 1, predicted.z); break;}
        }
        setMark(predicted);
        fistMarks[0] = mark.add(0, .35, 0);
        fistMarks[1] = mark.add(0, .35, 0);
        // When the mark is straight above or below the body the horizontal direction has no
        // length, so +Z is used instead.
        moduleForward = mark.subtract(position()).multiply(1, 0, 1).normalize();
        if (moduleForward.lengthSqr() < .01) moduleForward = new Vec3(0, 0, 1);
        // Horizontal right angle of forward: forward (0,0,1) gives across (1,0,0).
        moduleAcross = new Vec3(moduleForward.z, 0, -moduleForward.x);
        // Module attacks place each fist's anchor 3.8 blocks to either side of the mark, pulled to
        // within 16 blocks of its socket and grounded (the socket if no floor). State 16 uses the
        // raised, ungrounded point instead. The head station sits 4 back and 5.5 up from the mark,
        // within 14 blocks of the head socket.
        if (next == 15 || next == 16 || next == 17 || next == 18) {
            Vec3 forward = moduleForward, side = moduleAcross;
            for (int i = 0; i < 2; i++) {
                Vec3 wanted = mark.add(side.scale(i == 0 ? -3.8 : 3.8));
                Vec3 delta = wanted.subtract(socket(i));
                if (delta.length() > 16) wanted = socket(i).add(delta.normalize().scale(16));
                Vec3 floor = ground(wanted);
                anchorMarks[i] = floor == null ? socket(i) : floor;
                if (next == 16) anchorMarks[i] = wanted.add(0, .45, 0);
            }
            headStation = mark.subtract(forward.scale(4)).add(0, 5.5, 0);
            Vec3 reach = headStation.subtract(socket(2));
            if (reach.length() > 14) headStation = socket(2).add(reach.normalize().scale(14));
        }
    }

    /**
     * A fist counts only while unbroken; for every slot the part entity must exist, be alive and
     * not be removed.
     */
    private boolean activePart(int slot) {
        return (slot == 2 || (broken() & (1 << slot)) == 0) && parts[slot] != null && parts[slot].isAlive() && !parts[slot].isRemoved();
    }

    /**
     * t is negative during the windup and 0 on the first active tick; each case spawns its effects
     * at fixed t values and calls finishAttack once its last event is past.
     */
    private void perform(LivingEntity target) {
        int t = clock() - windup();
        if ((state() == 4 || state() == 12) && t >= 0)
            advance(target, .08 + GolemConfig.current.aggression() * .025);
        switch (state()) {
            // Twin punches: the second fist re-aims at the target's current position at its own
            // delay, and each fist start clears the hit set. State 14 adds a normal fire fan at t
            // 5 and a fast one just after the second punch.
            case 2, 14 -> {
                int delay = GolemRules.fistDelay(state(), 1);
                if (clock() == delay) fistMarks[1] = target.position().add(0, .35, 0);
                if (t == 0 || t == delay) {
                    punchHits.clear();
                    sound(SoundEvents.IRON_GOLEM_ATTACK, .65f);
                }
                if (state() == 14 && t == 5 && GolemConfig.current.fireballs())
                    fireFan(target, GolemRules.fireCount(phase(), GolemConfig.current.intensity()), .21, false);
                if (state() == 14 && t == delay + 2 && GolemConfig.current.fireballs())
                    fireFan(target, GolemRules.fastCount(GolemRules.fireCount(phase(), GolemConfig.current.intensity())), .14, true);
                if (t > delay + 18) finishAttack(target);
            }
            // Leaps launch at t 0 and land on the first grounded tick after t 3. The vault (20)
            // also slams both live fists with geysers. In phase 2 the first landing can add stone
            // rain. Below 45% body health a phase-2 landing chains once into a fresh leap
            // (leapChain 1) with at least 4 ticks of windup. A leap still airborne at t 70 is
            // ended.
            case 3, 20 -> {
                if (t == 0) {
                    launchLeap(mark, GolemCombatConfig.current.leapVelocity());
                    airborne = true;
                    sound(SoundEvents.IRON_GOLEM_ATTACK, .5f);
                }
                if (state() == 20 && t == 9)
                    fireFan(target, 2, .18, true);
                if (t > 3 && airborne && onGround()) {
                    boolean vault = state() == 20;
                    airborne = false;
                    impact();
                    if (vault) for (int side = 0; side < 2; side++) if (activePart(side)) {
                        Vec3 landingFist = moduleFist(side, t);
                        parts[side].setPos(landingFist);
                        fistImpact(landingFist, side);
                        if (GolemConfig.current.geysers()) geyserAt(landingFist, 4 + side * 6);
                    }
                    if (phase() == 2 && GolemConfig.current.combos() && GolemConfig.current.stoneRain() && leapChain == 0)
                        stoneRain(target, 0);
                    if (phase() == 2 && getHealth() < getMaxHealth() * .45 && leapChain == 0 && GolemConfig.current.doubleSlam()) {
                        leapChain = 1;
                        setState(3);
                        entityData.set(WINDUP, Math.max(4, combatWindup(0)));
                        lockTarget(target, 3);
                        sound(SoundEvents.IRON_GOLEM_REPAIR, .8f);
                    } else finishAttack(target);
                } else if (t > 70) {airborne = false; finishAttack(target);}
            }
            // Fire fans: a normal fan at t 0 and a fast one at t 10; phase 2 repeats the pair at
            // 20 and 30 and ends later.
            case 4 -> {
                int count = GolemRules.fireCount(phase(), GolemConfig.current.intensity());
                if (t == 0 || phase() == 2 && t == 20) fireFan(target, count, .21, false);
                if (t == 10 || phase() == 2 && t == 30) fireFan(target, GolemRules.fastCount(count), .15, true);
                if (t > (phase() == 2 ? 35 : 15)) finishAttack(target);
            }
            // Eye beams fan out 0.18 radians apart around the mark, alternating eyes: 3 beams lie
            // at -0.18, 0 and 0.18. Each beam's warning is 3 ticks longer than the last, and phase
            // 2 adds three more aimed at the target's center at t 12.
            case 5 -> {
                if (t == 0) for (int i = 0, count = phase() == 2 ? 5 : 3; i < count; i++) {
                    Vec3 start = eyeMuzzle(i % 2 == 0 ? -1 : 1);
                    Vec3 direction = mark.add(0, .9, 0).subtract(start).normalize();
                    double angle = (i - (count - 1) / 2.0) * .18;
                    Vec3 dir = direction.yRot((float) angle);
                    spawnHazard(1, start, dir.scale(40), GolemConfig.current.warning(24) + i * 3, 1.15f);
                }
                if (t == 12 && phase() == 2 && GolemConfig.current.combos()) {
                    Vec3 aim = target.getBoundingBox().getCenter();
                    for (int i = 0; i < 3; i++) {
                        Vec3 start = eyeMuzzle(i % 2 == 0 ? 1 : -1);
                        Vec3 direction = aim.subtract(start).normalize().yRot((i - 1) * .16f);
                        spawnHazard(1, start, direction.scale(40), GolemConfig.current.warning(24) + i * 3, 1.05f);
                    }
                }
                if (t > (phase() == 2 ? 30 : 20)) finishAttack(target);
            }
            // Geysers form a line across the mark, perpendicular to the body-to-target direction,
            // with alternating 4-tick delays. Further geysers follow under the target's led
            // position, with the lead capped at 2.5 blocks.
            case 9 -> {
                if (t == 0) {
                    Vec3 across = target.position().subtract(position()).multiply(1, 0, 1).normalize().yRot(Mth.HALF_PI);
                    int count = GolemRules.geyserCount(phase(), GolemConfig.current.intensity());
                    for (int i = 0; i < count; i++) {
                        double lane = GolemRules.boulderLane(i, count);
                        geyserAt(mark.add(across.scale(lane)), GolemConfig.current.warning(GolemConfig.current.hazardWarning()) + (i % 2) * 4);
                    }
                }
                if (t == 10 || (t == 20 && phase() == 2)) {
                    Vec3 lead = observedVelocity.scale(8); if (lead.length() > 2.5) lead = lead.normalize().scale(2.5);
                    geyserAt(target.position().add(lead), GolemConfig.current.warning(GolemConfig.current.hazardWarning()));
                    sound(SoundEvents.BLAZE_SHOOT, .6f);
                }
                if (t > (phase() == 2 ? 26 : 16)) finishAttack(target);
            }
            case 10 -> {
                int count = GolemRules.boulderCount(GolemConfig.current.intensity());
                if (t == 0) rollingStones(target, count, false);
                if (t == 12) rollingStones(target, GolemRules.fastCount(count), true);
                if (t > 18) finishAttack(target);
            }
            // Stone-rain waves start every interval ticks from t 0: with interval 10 and 3 waves
            // they fall at t 0, 10 and 20, and the attack ends after t 25.
            case 11 -> {
                int interval = GolemRules.rainInterval(GolemConfig.current.aggression());
                int waves = GolemConfig.current.rainWaves() + (phase() == 2 ? 1 : 0);
                if (t >= 0 && t % interval == 0 && t / interval < waves) stoneRain(target, t / interval);
                if (t > (waves - 1) * interval + 5) finishAttack(target);
            }
            // Wave numbers come from t / 12, so waves 0, 1 and 2 alternate normal, fast, normal.
            case 12 -> {
                if (t == 0 || t == 12 || (phase() == 2 && t == 24)) soulVolley(target, t / 12);
                if (t > (phase() == 2 ? 30 : 18)) finishAttack(target);
            }
            case 13 -> {
                if (t == 0) graspHands(target);
                if (t > GolemConfig.current.warning(GolemConfig.current.hazardWarning() + 8) + 6) finishAttack(target);
            }
            // At t 8 each unbroken fist's anchor throws debris, an optional geyser and three
            // boulders fanned 0.32 radians apart toward the mark.
            case 15 -> {
                if (t == 8) {
                    for (int i = 0; i < 2; i++) if ((broken() & (1 << i)) == 0) {
                        debris(anchorMarks[i], 8);
                        if (GolemConfig.current.geysers()) geyserAt(anchorMarks[i], GolemConfig.current.warning(GolemConfig.current.hazardWarning()));
                        if (GolemConfig.current.boulders()) {
                            Vec3 start = anchorMarks[i].add(0, .55, 0), direction = mark.subtract(start).multiply(1, 0, 1).normalize();
                            for (int lane = -1; lane <= 1; lane++) spawnHazard(4, start, direction.yRot(lane * .32f).scale(GolemConfig.current.speed(GolemConfig.current.boulderSpeed(), false)), GolemConfig.current.warning(GolemConfig.current.hazardWarning()), .85f);
                        }
                    }
                    sound(SoundEvents.IRON_GOLEM_ATTACK, .5f);
                }
                if (t == 16 && GolemConfig.current.fireballs()) fireFan(target, 2, .18, true);
                if (t > 34) finishAttack(target);
            }
            // Pincer: the hit set is cleared as the arms start closing, and poseParts deals the
            // sweep damage between windup + 8 and windup + 20.
            case 16 -> {
                if (t == 8) {sweepHits.clear(); sound(SoundEvents.IRON_GOLEM_ATTACK, .6f);}
                if (t == 10) fireFan(target, 3, .24, false);
                if (t == 24) {stomp(); fireFan(target, 1, 0, true);}
                if (t > 40) finishAttack(target);
            }
            // Piston: the left fist slams at t 6 and the right at t 18, each rolling a boulder
            // back toward the mark from its landing floor.
            case 17 -> {
                for (int side = 0; side < 2; side++) if (activePart(side) && t == 6 + side * 12) {
                    Vec3 fist = moduleFist(side, t);
                    fistImpact(fist, side);
                    if (GolemConfig.current.boulders()) {
                        Vec3 floor = ground(fist);
                        if (floor != null) spawnHazard(4, floor.add(0, .55, 0), mark.subtract(floor).multiply(1, 0, 1).normalize().scale(GolemConfig.current.speed(GolemConfig.current.boulderSpeed(), side == 1)), 0, .9f);
                    }
                }
                if (t == 8) fireFan(target, 3, .22, false);
                if (t == 22) fireFan(target, 1, 0, true);
                if (t == 30) stomp();
                if (t > 40) finishAttack(target);
            }
            case 18 -> {
                if (t == 10) for (int side = 0; side < 2; side++) if (activePart(side)) fistImpact(moduleFist(side, t), side);
                // Volleys at t 14, 26 and 38 pass waves 1, 2 and 3, which triadVolley turns into
                // aim offsets of -1.6, 0 and +1.6 blocks across.
                if (t == 14 || t == 26 || t == 38) triadVolley(target, t / 12);
                if (t == 32) stomp();
                if (t > 56) finishAttack(target);
            }
            // Spin: yaw is set each tick from the saved base plus rotaryAngle, and body and head
            // yaw follow so the fists sweep with it. Clearing the hit set at t 8 and 26 lets each
            // player be hit once per sweep pass.
            case 19 -> {
                if (t == 0) rotaryYaw = getYRot();
                if (t >= 0) {
                    float turn = (float) GolemRules.rotaryAngle(t, spinDegrees());
                    setYRot(rotaryYaw + turn);
                    yBodyRot = getYRot();
                    yHeadRot = getYRot();
                }
                if (t == 8 || t == 26) {sweepHits.clear(); sound(SoundEvents.IRON_GOLEM_ATTACK, .55f);}
                if (t == 14 || t == 32) fireFan(target, phase() == 2 ? 2 : 1, .18, true);
                if (t == 44) stomp();
                if (t > 54) finishAttack(target);
            }
        }
    }

    /**
     * Where a fist sits at a given age during module attacks. The target point depends on the
     * state: a spin circle (19), a tuck beside the body (20), a sideways pincer sweep (16), or the
     * anchor with a 2.8-block lift easing away over 6 ticks (17, the right fist running 12 ticks
     * behind). The target is clamped to 18 × reachScale from the socket and blended by an
     * extension fraction. A ray 0.65 above the path then stops the fist 0.65 short of any wall.
     */
    private Vec3 moduleFist(int side, double age) {
        Vec3 socket = socket(side), destination = anchorMarks[side];
        double extension;
        if (state() == 19) {
            double yaw = Math.toRadians(getYRot()), sign = side == 0 ? -1 : 1;
            destination = position().add(Math.cos(yaw) * sign * GolemCombatConfig.current.spinRadius() * reachScale(), 1, Math.sin(yaw) * sign * GolemCombatConfig.current.spinRadius() * reachScale());
            extension = GolemRules.rotaryExtension(age);
        } else if (state() == 20) {
            destination = socket.add(moduleAcross.scale((side == 0 ? -1 : 1) * 2.4 * reachScale())).add(0, -.9, 0);
            extension = GolemRules.ease(age / 8);
        } else if (state() == 16) {
            double sweep = GolemRules.pincerSweep(age);
            destination = destination.add(moduleAcross.scale((side == 0 ? 1 : -1) * 6.2 * sweep));
            extension = GolemRules.pincerReach(age);
        } else if (state() == 17) {
            age -= side * 12;
            extension = GolemRules.pistonReach(age);
            destination = destination.add(0, age < 6 ? 2.8 * (1 - GolemRules.ease(age / 6)) : 0, 0);
        } else extension = GolemRules.triadReach(age);
        Vec3 delta = destination.subtract(socket);
        if (delta.length() > 18f * reachScale()) destination = socket.add(delta.normalize().scale(18f * reachScale()));
        Vec3 wanted = socket.lerp(destination, extension), from = socket.add(0, .65, 0), to = wanted.add(0, .65, 0);
        BlockHitResult wall = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (wall.getType() != HitResult.Type.MISS)
            wanted = wall.getLocation().subtract(to.subtract(from).normalize().scale(.65)).add(0, -.65, 0);
        return wanted;
    }

    /**
     * Hits fighters whose box lies within 0.8 of the impact center (a finite
     * LightShotEntity.intersection result counts as a hit) and who have a clear block line of
     * sight from it.
     */
    private void fistImpact(Vec3 point, int side) {
        if (!activePart(side)) return;
        debris(point, 10); sound(SoundEvents.IRON_GOLEM_ATTACK, .5f + side * .1f);
        Vec3 center = point.add(0, .65, 0);
        for (LivingEntity victim : fighters()) if (Double.isFinite(LightShotEntity.intersection(center, center, victim.getBoundingBox(), .8))
                && level().clip(new ClipContext(center, victim.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS)
            strike(victim, 1.15f, point);
    }

    /**
     * Only works while grounded; the shockwave hazard has no delay.
     */
    private void stomp() {
        if (!onGround()) return;
        debris(position(), 12); sound(SoundEvents.DEEPSLATE_BREAK, .55f);
        if (GolemConfig.current.shockwaves()) spawnHazard(2, position(), Vec3.ZERO, 0, .75f);
    }

    /**
     * Needs the head. With lasers, each live fist gets a beam from its eye to its current joint,
     * then a second beam from that joint toward the mark shifted across by the wave; without
     * lasers it falls back to a fast fire pair.
     */
    private void triadVolley(LivingEntity target, int wave) {
        if (!activePart(2)) return;
        GolemConfig cfg = GolemConfig.current;
        if (cfg.lasers()) {
            for (int side = 0; side < 2; side++) if (activePart(side)) {
                Vec3 joint = moduleFist(side, clock() - windup()).add(0, .65, 0), eye = eyeMuzzle(side == 0 ? -1 : 1);
                spawnHazard(1, eye, joint.subtract(eye), 0, .6f);
                Vec3 direction = mark.add(moduleAcross.scale((wave - 2) * 1.6)).add(0, .8, 0).subtract(joint).normalize();
                spawnHazard(1, joint, direction.scale(30), 0, .9f);
            }
            entityData.set(HEAD_PULSE, 0);
        } else fireFan(target, 2, .18, true);
    }

    /**
     * Adds one extra hazard burst per attack state, only after windup + 3. The passive timer must
     * pass the support interval, 8 ticks longer in phase 1. Fire-led and leap states add
     * fireballs; other non-module attacks roll three boulders from the ground under a fist socket
     * chosen by supportFist.
     */
    private void supportAttack(LivingEntity target) {
        GolemConfig cfg = GolemConfig.current;
        int s = state();
        if (isolatedTest || !cfg.combos() || supportUsed || !GolemRules.isAttack(s) || clock() < windup() + 3
                || passiveClock < GolemCombatConfig.current.ticks(cfg.supportInterval() + (phase() == 1 ? 8 : 0), lostParts(), 4) || GolemRules.moduleAttack(s)) return;
        if (s == 2 || s == 3 || s == 11 || s == 10 || s == 9) {
            if (!cfg.fireballs()) return;
            fireFan(target, phase() == 2 ? 2 : 1, .16, true);
        } else {
            int slot = GolemRules.supportFist(broken(), serial);
            if (slot < 0 || !cfg.boulders()) return;
            Vec3 floor = ground(socket(slot));
            if (floor == null) return;
            Vec3 start = floor.add(0, .55, 0), dir = target.position().subtract(start).multiply(1, 0, 1).normalize();
            for (int lane = -1; lane <= 1; lane++)
                spawnHazard(4, start, dir.yRot(lane * .3f).scale(cfg.speed(cfg.boulderSpeed(), false)), cfg.warning(cfg.hazardWarning()), .8f);
        }
        supportUsed = true;
        passiveClock = 0;
    }

    /**
     * Closes distance by hopping rather than walking. It skips when aggression is 0, the target is
     * within 6 blocks, a hop is running, the boss is airborne or the cooldown has not passed. The
     * next hop waits the scaled hop interval plus 20 ticks.
     */
    private void advance(LivingEntity target, double speed) {
        if (GolemConfig.current.aggression() == 0 || distanceTo(target) < 6 || chaseHop || !onGround() || tickCount < hopReady) return;
        Vec3 destination = hopDestination(target.position(), GolemCombatConfig.current.leapDistance() * reachScale());
        if (destination == null) return;
        launchLeap(destination, GolemCombatConfig.current.leapVelocity());
        chaseHop = true;
        hopAge = 0;
        hopReady = tickCount + GolemCombatConfig.current.ticks(GolemCombatConfig.current.hopInterval(), lostParts(), 4) + 20;
        sound(SoundEvents.IRON_GOLEM_ATTACK, .55f);
    }

    /**
     * Picks a landing spot toward a point. When the straight line at 1.2 height is blocked, it
     * heads for the next path node more than 2 blocks away instead. The hop is then capped at
     * maximum and tried at full, 3/4, 1/2 and 1/4 length, taking the first grounded spot inside
     * the world border where the boss's box fits. It returns null if none works or the chunk is
     * unloaded.
     */
    private Vec3 hopDestination(Vec3 point, double maximum) {
        if (!level().hasChunkAt(BlockPos.containing(point))) return null;
        BlockHitResult obstruction = level().clip(new ClipContext(position().add(0, 1.2, 0), point.add(0, 1.2, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (horizontalCollision || obstruction.getType() != HitResult.Type.MISS) {
            if (walkingGoal == null || walkingGoal.distanceToSqr(point) > 9 || tickCount >= pathRefresh) {
                walkingGoal = point;
                pathRefresh = tickCount + 20;
                walkingPath = getNavigation().createPath(BlockPos.containing(point), 1);
            }
            if (walkingPath != null && !walkingPath.isDone()) {
                while (!walkingPath.isDone() && walkingPath.getNextEntityPos(this).distanceToSqr(position()) < 4) walkingPath.advance();
                if (!walkingPath.isDone()) point = walkingPath.getNextEntityPos(this);
            }
        }
        Vec3 delta = point.subtract(position()).multiply(1, 0, 1);
        if (delta.length() > maximum) delta = delta.normalize().scale(maximum);
        for (double fraction : new double[]{1, .75, .5, .25}) {
            Vec3 floor = ground(position().add(delta.scale(fraction)));
            if (floor != null && level().getWorldBorder().isWithinBounds(BlockPos.containing(floor))
                    && level().noCollision(this, getBoundingBox().move(floor.subtract(position()))))
                return floor;
        }
        return null;
    }

    /**
     * Vertical speed is fixed; horizontal speed is distance divided by the rules' factor (at least
     * 1), capped at 3.5. For example, 12 blocks with factor 6 gives 2 per tick. Targets closer
     * than 0.1 blocks get a straight jump.
     */
    private void launchLeap(Vec3 destination, double vertical) {
        Vec3 delta = destination.subtract(position());
        double length = delta.horizontalDistance(), factor = GolemRules.leapHorizontalFactor(delta.y, vertical);
        double speed = Math.min(3.5, length / Math.max(1, factor));
        setDeltaMovement(length < .1 ? new Vec3(0, vertical, 0) : new Vec3(delta.x / length * speed, vertical, delta.z / length * speed));
        setOnGround(false);
    }

    /**
     * Idle roaming while grounded: anything more than 14 blocks from the arena heads back to it.
     * At a patrol point the boss waits 40 to 119 ticks, turning toward the nearest non-part living
     * entity within 10. It then picks a grounded point 3 to 9 blocks from the arena and makes
     * short 4-block hops every 60 ticks.
     */
    private void idlePatrol() {
        if (getDeltaMovement().y > .15 || !onGround()) return;
        if (distanceToSqr(arena) > 196) patrolPoint = arena;
        if (patrolPoint == null || distanceToSqr(patrolPoint) < 2.5) {
            if (patrolWait-- > 0) {
                LivingEntity observer = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(10),
                        e -> e != this && !(e instanceof GolemPart) && e.isAlive() && !e.isSpectator()).stream()
                        .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
                if (observer != null) face(observer.position(), 1.5f);
                return;
            }
            double angle = random.nextDouble() * Math.PI * 2, r = 3 + random.nextDouble() * 6;
            patrolPoint = ground(arena.add(Math.cos(angle) * r, 0, Math.sin(angle) * r));
            patrolWait = 40 + random.nextInt(80);
        }
        if (patrolPoint != null && tickCount >= hopReady) {
            face(patrolPoint, 2f);
            Vec3 floor = hopDestination(patrolPoint, 4);
            if (floor != null) {launchLeap(floor, .55); hopReady = tickCount + 60;}
        }
    }

    /**
     * Lays a line of rocks through the target, rotated per wave by 0.38π (about 68 degrees) from
     * the body-to-target bearing so successive waves cross. Count is 3 + 2 × intensity, so
     * intensity 2 gives 7.
     */
    private void stoneRain(LivingEntity target, int wave) {
        Vec3 center = target.position();
        setMark(center);
        double angle = wave * Math.PI * .38 + Math.atan2(center.z - getZ(), center.x - getX());
        Vec3 across = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        int count = 3 + 2 * GolemConfig.current.intensity();
        for (int i = 0; i < count; i++) {
            Vec3 floor = ground(center.add(across.scale(GolemRules.rainOffset(i, count))));
            if (floor != null) spawnHazard(5, floor, Vec3.ZERO,
                    GolemConfig.current.warning(GolemConfig.current.rainWarning()) + (i % 2) * 4, .95f);
        }
        sound(SoundEvents.DEEPSLATE_BREAK, .8f + wave * .07f);
    }

    /**
     * Soul projectiles fan 0.2 radians apart from the head. Odd waves are fast and use the reduced
     * fast count. Each shot's upward speed comes from soulLaunchY for the target's distance and
     * height, and fast waves are flagged to return.
     */
    private void soulVolley(LivingEntity target, int wave) {
        Vec3 start = headMuzzle(), flat = target.position().subtract(start).multiply(1, 0, 1).normalize();
        if (flat.lengthSqr() < .01) flat = new Vec3(0, 0, 1);
        boolean fast = wave % 2 != 0;
        int count = GolemRules.fireCount(phase(), GolemConfig.current.intensity());
        if (fast) count = GolemRules.fastCount(count);
        double speed = GolemConfig.current.speed(GolemConfig.current.soulSpeed(), fast);
        entityData.set(HEAD_PULSE, 0);
        for (int i = 0; i < count; i++) {
            Vec3 velocity = flat.yRot((float) ((i - (count - 1) / 2.0) * .2)).scale(speed);
            double vy = GolemRules.soulLaunchY(target.position().subtract(start).horizontalDistance(),
                    target.getBoundingBox().getCenter().y - start.y, speed * projectileScale(), fast);
            spawnHazard(6, start, velocity.scale(projectileScale()).add(0, vy, 0), GolemConfig.current.warning(24), .75f, wave % 2 != 0);
        }
        sound(SoundEvents.EVOKER_PREPARE_ATTACK, .7f);
    }

    /**
     * Spawns 2 grasping hands (3 in phase 2), minus one per broken fist but at least one. They are
     * spread evenly around the target, starting from the target-to-body bearing plus 0.6 radians.
     * A hand spawns only where its box is free of blocks, and each later hand warns 6 ticks
     * longer.
     */
    private void graspHands(LivingEntity target) {
        Vec3 center = target.position().add(0, 1.15, 0);
        setMark(target.position());
        int count = phase() == 2 ? 3 : 2;
        count = Math.max(1, count - Integer.bitCount(broken()));
        for (int i = 0; i < count; i++) {
            double angle = i * Math.PI * 2 / count + Math.atan2(getZ() - center.z, getX() - center.x) + .6;
            double radius = GolemConfig.current.graspRadius();
            double reach = GolemConfig.current.graspReach() * reachScale();
            Vec3 start = center.add(Math.cos(angle) * reach, Math.max(0, radius - .95), Math.sin(angle) * reach);
            if (level().noCollision(this, new AABB(start, start).inflate(radius)))
                spawnHazard(7, start, center.subtract(start).normalize().scale(GolemConfig.current.graspSpeed()),
                        GolemConfig.current.warning(GolemConfig.current.hazardWarning() + 8) + i * 6, .7f);
        }
        sound(SoundEvents.IRON_GOLEM_REPAIR, .5f);
    }

    /**
     * Finds standable floor under a point: it scans down 14 blocks from 2 above the point (no
     * higher than 8 above the body) for a sturdy top face with no collision and no fluid above it.
     * It returns a point 1.025 above that block, or null when a chunk is unloaded or nothing is
     * found.
     */
    private Vec3 ground(Vec3 wanted) {
        BlockPos cursor = BlockPos.containing(wanted.x, Math.min(wanted.y + 2, getY() + 8), wanted.z);
        for (int i = 0; i < 14; i++, cursor = cursor.below()) {
            if (!level().hasChunkAt(cursor)) return null;
            if (level().getBlockState(cursor).isFaceSturdy(level(), cursor, Direction.UP)
                    && level().getBlockState(cursor.above()).getCollisionShape(level(), cursor.above()).isEmpty()
                    && level().getFluidState(cursor.above()).isEmpty())
                return new Vec3(wanted.x, cursor.getY() + 1.025, wanted.z);
        }
        return null;
    }

    private void geyserAt(Vec3 wanted, int delay) {
        Vec3 floor = ground(wanted);
        if (floor == null) return;
        spawnHazard(3, floor, Vec3.ZERO, delay, 1.05f);
    }

    /**
     * Boulders start 2.4 blocks in front of the body, spread across lanes perpendicular to the
     * target direction, and roll straight at the target; alternate lanes warn 4 ticks later.
     */
    private void rollingStones(LivingEntity target, int count, boolean fast) {
        Vec3 forward = target.position().subtract(position()).multiply(1, 0, 1).normalize();
        if (forward.lengthSqr() < .01) forward = new Vec3(0, 0, 1);
        Vec3 across = new Vec3(-forward.z, 0, forward.x);
        for (int i = 0; i < count; i++) {
            Vec3 floor = ground(position().add(forward.scale(2.4)).add(across.scale(GolemRules.boulderLane(i, count))));
            if (floor != null)
                spawnHazard(4, floor.add(0, .5, 0), forward.scale(GolemConfig.current.speed(GolemConfig.current.boulderSpeed(), fast)),
                        GolemConfig.current.warning(GolemConfig.current.hazardWarning()) + (i % 2) * 4, 1.1f);
        }
        sound(SoundEvents.DEEPSLATE_BREAK, .6f);
    }

    /**
     * Runs every server tick and sets each active part's position and yaw from the body's state.
     * In phase 2 the head orbits 4.5 blocks out and about 6 up, one lap per about 483 ticks. It
     * rises from its socket over the 60-tick cinematic, otherwise closes 7% of the gap per tick,
     * holds still while firing beams, and moves toward the head station in state 18.
     */
    private void poseParts(LivingEntity target) {
        for (int i = 0; i < 3; i++) {
            GolemPart part = parts[i];
            if (!activePart(i)) continue;
            Vec3 destination = socket(i);
            if (i == 2 && phase() == 2) {
                double spin = tickCount * .013;
                double lift = state() == 6 ? GolemRules.ease(clock() / 60.0) : 1;
                Vec3 wanted = position().add(Math.cos(spin) * 4.5, 6.1 + Math.sin(spin * 2) * .35, Math.sin(spin) * 4.5);
                destination = socket(2).lerp(wanted, lift);
                if (state() != 6) destination = part.position().lerp(destination, .07);
                if (state() == 5 && clock() >= windup()) destination = part.position();
                if (state() == 18) destination = part.position().lerp(headStation, .22);
                part.detached(true);
            } else if (i < 2 && (state() == 16 || state() == 17 || state() == 18 || state() == 19 || state() == 20)) {
                destination = moduleFist(i, clock() - windup());
                part.aim(destination);
                if ((state() == 16 || state() == 19) && clock() >= windup() + 8 && clock() <= windup() + (state() == 19 ? 44 : 20)) {
                    Vec3 from = part.position().add(0, .65, 0);
                    Vec3 to = destination.add(0, .65, 0);
                    BlockHitResult wall = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                    if (wall.getType() != HitResult.Type.MISS) to = wall.getLocation();
                    for (LivingEntity victim : fighters())
                        if (!sweepHits.contains(victim.getUUID()) && Double.isFinite(LightShotEntity.intersection(from, to, victim.getBoundingBox(), .65)))
                        { strike(victim, 1.1f, from); sweepHits.add(victim.getUUID()); }
                    if (state() == 19) rotaryArmSweep(i, destination);
                }
            } else if (i < 2 && state() == 15) {part.aim(anchorMarks[i]); destination = destination.lerp(anchorMarks[i], GolemRules.anchorExtension(clock(), windup()));}
            else if (i < 2 && GolemRules.fistAttack(state())) {
                int age = clock() - GolemRules.fistDelay(state(), i);
                double extension = GolemRules.fistExtension(age, windup());
                Vec3 delta = fistMarks[i].subtract(destination);
                if (delta.length() > 18f * reachScale()) delta = delta.normalize().scale(18f * reachScale());
                part.aim(destination.add(delta));
                destination = destination.add(delta.scale(extension));
                if (age >= windup() && age < windup() + 8) {
                    Vec3 start = part.position().add(0, .65, 0), end = destination.add(0, .65, 0);
                    for (LivingEntity p : fighters()) {
                        AABB box = p.getBoundingBox().inflate(.6);
                        if (!punchHits.contains(p.getUUID()) && (box.contains(start) || box.clip(start, end).isPresent()))
                        { strike(p, 1.15f, start); punchHits.add(p.getUUID()); }
                    }
                }
            }
            // Chasing fists bob by up to 0.035 blocks, offset 40 ticks apart so they move out of
            // step.
            if (i < 2 && state() == 0) destination = destination.add(0, Math.sin((tickCount + i * 40) * .025) * .035, 0);
            part.setPos(destination);
            part.setYRot(getYRot());
            part.yBodyRot = getYRot();
            // The head turns toward the target, or toward the locked mark while its beams are
            // firing.
            if (i == 2 && target != null) {
                Vec3 aim = state() == 5 && clock() >= windup() ? mark : target.position();
                Vec3 d = aim.subtract(part.position());
                part.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
                part.yBodyRot = part.getYRot();
            }
        }
    }

    /**
     * Checks the whole arc a spinning arm covered this tick, not just its end position, so fast
     * spins cannot skip players. Samples are spaced about 0.35 blocks at the arm tip: 20 degrees
     * at radius 8 gives 8 steps, capped at 160. Each sample ray runs from 2 blocks out at 2.35
     * high to the fist and stops at walls.
     */
    private void rotaryArmSweep(int side, Vec3 destination) {
        double radius = destination.subtract(position()).horizontalDistance();
        int steps = Math.max(1, Math.min(160, (int) Math.ceil(Math.toRadians(spinDegrees()) * radius / .35)));
        for (int sample = 0; sample <= steps; sample++) {
            double angle = Math.toRadians(getYRot() - spinDegrees() + spinDegrees() * sample / steps);
            double sign = side == 0 ? -1 : 1;
            Vec3 from = position().add(Math.cos(angle) * sign * 2, 2.35, Math.sin(angle) * sign * 2);
            Vec3 to = position().add(Math.cos(angle) * sign * radius, destination.y - getY() + .55, Math.sin(angle) * sign * radius);
            BlockHitResult wall = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (wall.getType() != HitResult.Type.MISS) to = wall.getLocation();
            for (LivingEntity victim : fighters()) if (!sweepHits.contains(victim.getUUID()) && Double.isFinite(LightShotEntity.intersection(from, to, victim.getBoundingBox(), .3)))
            { strike(victim, 1.1f, from); sweepHits.add(victim.getUUID()); }
        }
    }

    /**
     * Yaw from atan2(-dx, dz) matches the entity yaw convention; the turn is limited to speed
     * degrees per call.
     */
    private void face(Vec3 pos, float speed) {
        Vec3 d = pos.subtract(position());
        float wanted = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        setYRot(Mth.approachDegrees(getYRot(), wanted, speed));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    /**
     * Muzzle 0.88 in front of the head along its yaw and 0.5 up; before the head exists it uses
     * the body's yaw and head socket.
     */
    private Vec3 headMuzzle() {
        double yaw = Math.toRadians(parts[2] != null ? parts[2].getYRot() : getYRot());
        return (parts[2] != null ? parts[2].position() : socket(2)).add(-Math.sin(yaw) * .88, .5, Math.cos(yaw) * .88);
    }

    private Vec3 eyeMuzzle(int side) {
        double yaw = Math.toRadians(parts[2] != null ? parts[2].getYRot() : getYRot());
        return headMuzzle().add(Math.cos(yaw) * side * .46, .43, Math.sin(yaw) * side * .46);
    }

    /**
     * Fans fire hazards around the line to the target's center, spread radians between neighbors;
     * 3 shots at 0.21 lie at -0.21, 0 and 0.21. Nothing fires without the head or with fireballs
     * disabled.
     */
    private void fireFan(LivingEntity p, int count, double spread, boolean fast) {
        if (!GolemConfig.current.fireballs() || !activePart(2)) return;
        entityData.set(HEAD_PULSE, 0);
        Vec3 start = headMuzzle(), direction = p.getBoundingBox().getCenter().subtract(start).normalize();
        for (int i = 0; i < count; i++)
            spawnHazard(0, start, direction.yRot((float) ((i - (count - 1) / 2.0) * spread))
                    .scale(GolemConfig.current.speed(GolemConfig.current.projectileSpeed(), fast)), GolemConfig.current.warning(fast ? 24 : 20), .8f);
        sound(SoundEvents.BLAZE_SHOOT, fast ? .95f : .65f);
    }

    /**
     * Landing shock: players within 3 blocks of the body's position and less than 2 blocks apart
     * vertically take a 1.3 multiplier hit.
     */
    private void impact() {
        debris(position(), GolemConfig.current.particles());
        sound(SoundEvents.GENERIC_EXPLODE.value(), .6f);
        if (GolemConfig.current.shockwaves()) spawnHazard(2, position(), Vec3.ZERO, 10, .9f);
        for (LivingEntity p : fighters())
            if (p.distanceToSqr(this) < 9 && Math.abs(p.getY() - getY()) < 2) strike(p, 1.3f, position());
    }

    /**
     * Carried fractional hazard counts, keyed by attack state × 8 + kind so each pairing
     * accumulates separately.
     */
    private final Map<Integer, Double> barrageRemainders = new HashMap<>();

    /**
     * Shots aimed downward are flagged as returning unless a caller says otherwise.
     */
    GolemHazard spawnHazard(int kind, Vec3 pos, Vec3 direction, int delay, float multiplier) {
        return spawnHazard(kind, pos, direction, delay, multiplier, direction.y < 0);
    }

    /**
     * Scales one requested hazard into a burst whose size comes from the attack config, capped by
     * capacity, with the fraction carried over: a count of 1.5 gives 1, then 2, then 1. The burst
     * is trimmed to free capacity. Copies sit at offsets 0, +1, -1, +2, -2, rotating the direction
     * 0.12 radians per step. Geysers and rocks are instead shifted 1.7 blocks along x and
     * regrounded, and shockwaves stagger by 5 ticks. It returns the first hazard spawned, or null.
     */
    private GolemHazard spawnHazard(int kind, Vec3 pos, Vec3 direction, int delay, float multiplier, boolean returning) {
        GolemAttackConfig cfg = GolemAttackConfig.current;
        int source = state(), key = source * 8 + kind;
        // Fractional counts carry over between calls of the same attack and hazard kind
        double amount = Math.min(cfg.capacity, cfg.attack(source).count()) + barrageRemainders.getOrDefault(key, 0.0);
        int count = (int) Math.floor(amount);
        barrageRemainders.put(key, amount - count);
        hazards.removeIf(Entity::isRemoved);
        count = Math.min(count, Math.max(0, cfg.capacity - hazards.size()));
        GolemHazard first = null;
        for (int i = 0; i < count; i++) {
            double offset = i == 0 ? 0 : ((i + 1) / 2) * (i % 2 == 0 ? -1 : 1);
            Vec3 at = pos;
            if (offset != 0 && (kind == 3 || kind == 5))
                if ((at = ground(pos.add(offset * 1.7, 0, 0))) == null) continue;
            if (!level().hasChunkAt(BlockPos.containing(at))) continue;
            GolemHazard hazard = spawnOneHazard(kind, at, direction.yRot((float) (offset * .12)),
                    delay + (kind == 2 ? i * 5 : 0), multiplier, source);
            if (hazard != null && kind == 6) hazard.soulReturn(returning);
            if (first == null) first = hazard;
        }
        return first;
    }

    /**
     * Rechecks capacity for each hazard. Moving kinds (0, 4, 7) have velocity scaled for lost
     * parts, and the delay is converted by the combat tuning. The hazard is tracked only if the
     * level accepted it.
     */
    private GolemHazard spawnOneHazard(int kind, Vec3 pos, Vec3 direction, int delay, float multiplier, int source) {
        hazards.removeIf(Entity::isRemoved);
        if (hazards.size() >= GolemAttackConfig.current.capacity) return null;
        GolemHazard hazard = GeneratedMod.GOLEM_HAZARD.get().create(level());
        if (hazard == null) return null;
        boolean moving = kind == 0 || kind == 4 || kind == 7;
        hazard.configure(this, kind, pos, moving ? direction.scale(projectileScale()) : direction,
                GolemCombatConfig.current.ticks(delay, lostParts(), 0), multiplier, source);
        if (level().addFreshEntity(hazard)) {hazards.add(hazard); return hazard;}
        return null;
    }

    boolean strike(LivingEntity p, float multiplier, Vec3 from) {
        return strike(p, multiplier, from, state());
    }

    /**
     * Damage is config damage × multiplier × difficulty (1.2 hard, 0.8 easy) × loss tuning. Hits
     * of multiplier 1.1 or more add a capped share of the victim's max health, scaled by damage /
     * 16. The result is then weighted by the attack's config, or the contact weight for source -1.
     * For example, damage 16 × 1.15 on normal with tuning 1 is 18.4 before the bonus. Knockback
     * and hurtMarked apply only when the hurt call lands.
     */
    boolean strike(LivingEntity p, float multiplier, Vec3 from, int source) {
        if (!canHit(p) || !canFight()) return false;
        double difficulty = level().getDifficulty() == Difficulty.HARD ? 1.2 : level().getDifficulty() == Difficulty.EASY ? .8 : 1;
        GolemCombatConfig tuning = GolemCombatConfig.current;
        double amount = GolemConfig.current.damage() * multiplier * difficulty * tuning.damage(lostParts());
        if (multiplier >= 1.1f) amount += Math.min(tuning.percentCap(), p.getMaxHealth() * tuning.percentDamage()) * (GolemConfig.current.damage() / 16.0);
        amount *= source < 0 ? GolemAttackConfig.current.contactDamage : GolemAttackConfig.current.attack(source).damage();
        if (!p.hurt(damageSources().mobAttack(this), BossNumbers.damage(amount))) return false;
        Vec3 d = p.position().subtract(from).normalize();
        p.push(d.x * .35, .15, d.z * .35);
        p.hurtMarked = true;
        return true;
    }

    void sound(SoundEvent event, float pitch) {
        playSound(event, (float) GolemConfig.current.volume(), pitch);
    }

    /**
     * Limits hazard sounds to one per 4 ticks, however many hazards call in.
     */
    void hazardSound(SoundEvent event, float pitch) {
        if (tickCount - hazardSoundTick < 4) return;
        hazardSoundTick = tickCount;
        sound(event, pitch);
    }

    /**
     * Particle budget shared by all debris calls in one tick: with a budget of 40, calls for 30
     * and then 30 send 30 and then 10.
     */
    void debris(Vec3 at, int count) {
        if (debrisClock != tickCount) { debrisClock = tickCount; debrisSpent = 0; }
        int allowance = Math.max(0, GolemConfig.current.particles() - debrisSpent), amount = Math.min(count, allowance);
        if (!(level() instanceof ServerLevel server) || amount <= 0) return;
        debrisSpent += amount;
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                GeneratedMod.GOLEM_ALTAR.get().defaultBlockState()), at.x, at.y, at.z, amount, 1.1, .8, 1.1, .12);
    }

    private void clearHazards() {
        hazards.forEach(Entity::discard);
        hazards.clear();
    }

    /**
     * Teleports back to the arena and replays the intro state. If the arena's chunk is unloaded,
     * or the boss would not fit there or would be in liquid, it is discarded instead.
     */
    private void returnHome() {
        if (!level().hasChunkAt(BlockPos.containing(arena))) {
            discard();
            return;
        }
        AABB destination = getBoundingBox().move(arena.subtract(position()));
        if (!level().noCollision(this, destination) || level().containsAnyLiquid(destination)) {
            discard();
            return;
        }
        setState(1);
        clearHazards();
        setDeltaMovement(Vec3.ZERO);
        setPos(arena);
        blockedTicks = 0;
    }

    /**
     * Publishes part health to synced data and refreshes the bar's name, color and progress: head
     * and yellow in phase 1, body and red in phase 2. Players within 80 blocks (6400 squared) see
     * the bar.
     */
    private void updateBars() {
        if (bossBarId() == null) entityData.set(BAR_ID, Optional.of(bar.getId()));
        entityData.set(HEAD_HP, health[2]);
        entityData.set(HEAD_MAX, maximum[2]);
        entityData.set(LEFT_HP, health[0]);
        entityData.set(RIGHT_HP, health[1]);
        entityData.set(FIST_MAX, maximum[0]);
        entityData.set(RECOVERY, combatRecovery());
        bar.setName(Component.translatable("hud.terraria_echoes.part_health",
                Component.translatable(phase() == 1 ? "boss.terraria_echoes.golem_head" : "boss.terraria_echoes.golem_body"),
                (int) Math.ceil(activeHealth()), (int) Math.ceil(activeMaximum())));
        bar.setColor(phase() == 1 ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED);
        bar.setProgress(Mth.clamp(activeHealth() / Math.max(1, activeMaximum()), 0, 1));
        if (level() instanceof ServerLevel server) for (ServerPlayer p : server.players())
            if (p.distanceToSqr(this) < 6400) bar.addPlayer(p);
            else bar.removePlayer(p);
    }

    /**
     * Invulnerability-bypassing damage goes straight through. Allies are ignored, and any other
     * positive hit still raises threat even when refused. The body refuses damage outside phase 2
     * and during cinematic, death or no-AI states, and refuses hits from itself or its parts, with
     * a stone sound on every tenth tick. Accepted damage is limited by guard slot 3 and committed
     * only after the hit lands.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {return super.hurt(source, amount);}
        if (source.getEntity() instanceof LivingEntity e && EncounterTargets.friendly(this, e)) return false;
        if (!level().isClientSide && amount > 0) rememberAttacker(source, amount);
        if (phase() != 2 || isNoAi() || state() == 1 || state() == 6 || state() == 8
                || source.getEntity() == this || source.getEntity() instanceof GolemPart) {
            if (!level().isClientSide && tickCount % 10 == 0) sound(SoundEvents.STONE_HIT, .65f);
            return false;
        }
        amount = guardedDamage(3, source, amount);
        if (amount <= 0) return false;
        boolean hit = super.hurt(source, amount);
        if (hit) commitDamage(3, amount);
        return hit;
    }

    /**
     * Recovery state multiplies incoming damage by the vulnerability factor; attackers without an
     * entity count as distance 0 when the guard applies its range rule.
     */
    float guardedDamage(int slot, DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        GolemCombatConfig combat = GolemCombatConfig.current;
        double opening = state() == 7 ? GolemConfig.current.recoveryVulnerability() : 1;
        double distance = source.getEntity() == null ? 0 : distanceTo(source.getEntity());
        return (float) guards[slot].offer(amount * opening, level().getGameTime(), combat.damageCap(), combat.dps(),
                distance, combat.range(), opening);
    }

    void commitDamage(int slot, float amount) {
        guards[slot].commit(amount, state() == 7 ? GolemConfig.current.recoveryVulnerability() : 1);
    }

    /**
     * State 8 makes repeated calls return early; parts are discarded before vanilla death
     * handling.
     */
    @Override
    public void die(DamageSource source) {
        if (state() == 8) return;
        setState(8);
        clearHazards();
        bar.removeAllPlayers();
        for (GolemPart p : parts) if (p != null) p.discard();
        sound(SoundEvents.IRON_GOLEM_DEATH, .6f);
        super.die(source);
    }

    /**
     * Replaces the default death timer with a 70-tick one. Debris bursts every 10 ticks, and at
     * the end the drops spawn (when rewards and mob loot are enabled) before the entity is removed
     * as killed.
     */
    @Override
    protected void tickDeath() {
        deathTime++;
        if (level().isClientSide) return;
        entityData.set(CLOCK, deathTime);
        if (deathTime % 10 == 0) debris(position().add(0, 1.5, 0), 24);
        if (deathTime >= 70) {
            if (GolemConfig.current.rewards() && level().getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
                spawnAtLocation(GeneratedMod.GUARDIAN_HEART.get());
                if (EchoAccessoryConfig.current.solarFragments() > 0) spawnAtLocation(new ItemStack(GeneratedMod.SOLAR_FRAGMENT.get(),
                        EchoAccessoryConfig.current.solarFragments()));
                if (GolemConfig.current.gold() > 0)
                    spawnAtLocation(new ItemStack(Items.GOLD_INGOT, GolemConfig.current.gold()));
                if (GolemConfig.current.diamonds() > 0)
                    spawnAtLocation(new ItemStack(Items.DIAMOND, GolemConfig.current.diamonds()));
            }
            sound(SoundEvents.GENERIC_EXPLODE.value(), .5f);
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bar.removePlayer(player);
    }

    /**
     * Any removal also discards owned hazards and live parts and hides the bar, so nothing
     * outlives the body.
     */
    @Override
    public void remove(RemovalReason reason) {
        clearHazards();
        for (GolemPart p : parts) if (p != null && !p.isRemoved()) p.discard();
        bar.removeAllPlayers();
        super.remove(reason);
    }

    /**
     * Saves phase, broken mask, arena, serial, idle time and per-slot health; the state, clock and
     * hazards are not saved, so a reload resumes from recovery.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("GolemInitialized", initialized);
        tag.putInt("GolemPhase", phase());
        tag.putInt("GolemBroken", broken());
        tag.putDouble("ArenaX", arena.x);
        tag.putDouble("ArenaY", arena.y);
        tag.putDouble("ArenaZ", arena.z);
        tag.putInt("GolemSerial", serial);
        tag.putInt("GolemIdle", idleTicks);
        for (int i = 0; i < 3; i++) {
            tag.putFloat("PartHealth" + i, health[i]);
            tag.putFloat("PartMax" + i, maximum[i]);
        }
    }

    /**
     * Loaded values are bounded: phase to 1..2, the broken mask to its two bits, each maximum to
     * at least 1 and health to 0..maximum. Windup and experience come from the current config. The
     * state becomes recovery, or death if the body has no health. Restoring initialized keeps
     * activate() from resetting health after a reload.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        initialized = tag.getBoolean("GolemInitialized");
        xpReward = GolemConfig.current.experience();
        entityData.set(PHASE, Math.max(1, Math.min(2, tag.getInt("GolemPhase"))));
        entityData.set(BROKEN, tag.getInt("GolemBroken") & 3);
        arena = new Vec3(tag.getDouble("ArenaX"), tag.getDouble("ArenaY"), tag.getDouble("ArenaZ"));
        serial = tag.getInt("GolemSerial");
        idleTicks = tag.getInt("GolemIdle");
        for (int i = 0; i < 3; i++) {
            maximum[i] = Math.max(1, tag.getFloat("PartMax" + i));
            health[i] = Math.max(0, Math.min(maximum[i], tag.getFloat("PartHealth" + i)));
        }
        entityData.set(WINDUP, GolemConfig.current.windup());
        setState(getHealth() <= 0 ? 8 : 7);
        setDeltaMovement(Vec3.ZERO);
    }
}
