/*
 * Runs the projectiles, beams, pulses and expanding rings that an EmpressEntity fires. The server
 * sets each one up once through configureAttack, and optionally configureWave, setDelay, setCurve
 * and similar setters. Its tick then picks a behaviour by kind: kind 6 is a ring, kinds 3 and up
 * stay put, and lower kinds are moving shots with homing, swept hit tests and grazing. Most
 * settings live in synced entity data, so the client can predict the same motion from the spawn
 * time and the first velocity. A shot with no owner set, or whose owner is dead or missing, is
 * discarded on its first server tick.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class LightShotEntity extends Entity {
    /**
     * Synced values read on both sides. The client tick and shapedVelocity depend on KIND, DELAY,
     * CURVE, RETURN, BORN, INITIAL, AXIS and GUIDED_MOTION to predict motion between server
     * updates.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HUE = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DELAY = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> LETHAL = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> OWNER = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> ACTIVE = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> CURVE = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> RETURN = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.INT);
    /**
     * Game time at configure. motionAge is derived from it, so both sides agree on age without a
     * per-tick sync.
     */
    private static final EntityDataAccessor<Long> BORN = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.LONG);
    /**
     * First velocity, the base that shapedVelocity rotates and scales.
     */
    private static final EntityDataAccessor<Vector3f> INITIAL = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> STYLE = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Vector3f> AXIS = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> WAVE = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * x holds the gap angle passed to configureWave, z the expansion speed, and y is what
     * waveGapDegrees returns.
     */
    private static final EntityDataAccessor<Vector3f> WAVE_GAP = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * x is the burst length and y the pause length handed to InteractionMath.tideActive.
     */
    private static final EntityDataAccessor<Vector3f> TIDE_TIMING = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * Mirrors homing at configure time, so the client doesn't overwrite server-steered motion with
     * its shaped prediction.
     */
    private static final EntityDataAccessor<Boolean> GUIDED_MOTION = SynchedEntityData.defineId(LightShotEntity.class, EntityDataSerializers.BOOLEAN);
    private UUID owner;
    private UUID target;
    /**
     * Sum of flight lengths per server tick, weighed against homingDistance when deciding whether
     * to keep tracking.
     */
    private double traveled;
    private double homingDistance;
    private double turnDegrees;
    private double releaseDistance;
    private Vec3 aimOffset = Vec3.ZERO;
    /**
     * Entities already hit by this ring; each takes ring damage at most once.
     */
    private final Set<UUID> waveVictims = new HashSet<>();
    /**
     * Server-side velocity per tick. It is applied by setPos rather than by physics.
     */
    private Vec3 flight = Vec3.ZERO;
    private float damage = 6.0F;
    private boolean homing;
    private boolean fired;
    private boolean dayAtSpawn;
    /**
     * Server ticks counted against the rule-set shot lifetime.
     */
    private int lifetime;
    private int homingTicks;
    private int activeTicks;
    /**
     * Client-only smoothing: the per-tick share of the last position error, added for
     * correctionTicks ticks.
     */
    private Vec3 correction = Vec3.ZERO;
    private int correctionTicks;
    /**
     * Client-only recent positions, newest first, at most 13.
     */
    private final List<Vec3> trail = new ArrayList<>();
    /**
     * Players the shot passed near: false means still pending, true means the graze has been
     * counted.
     */
    private final Map<UUID, Boolean> grazed = new HashMap<>();
    /**
     * Snaps to the server position when the error is over 4 blocks (squared 16), during the first
     * two ticks, or for stationary kinds, and clears the trail so no streak is drawn across the
     * jump. Otherwise the error is spread over one or two client ticks. For example, an error of 3
     * blocks with steps 3 gives correctionTicks 2 and 1.5 blocks added on each of those ticks.
     */
    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int steps) {
        Vec3 error = new Vec3(x, y, z).subtract(position());

        if (error.lengthSqr() > 16.0 || tickCount < 2 || kind() >= 3) {
            setPos(x, y, z);

            correction = Vec3.ZERO;
            correctionTicks = 0;
            trail.clear();
        } else {
            // Clamping to 1..2 keeps the divisor nonzero even when steps is 0.
            correctionTicks = Math.max(1, Math.min(2, steps));
            correction = error.scale(1.0 / correctionTicks);
        }

        setYRot(yaw);
        setXRot(pitch);
    }

    /**
     * Shots float with no gravity, and noCulling keeps them rendered even when their small box is
     * outside the view.
     */
    public LightShotEntity(EntityType<? extends LightShotEntity> type, Level level) { super((EntityType) type, level); setNoGravity(true); noCulling = true; }
    /**
     * Defaults give a ring of radius 24, width 0.28 and height 0.42, gap 1 and speed 0.32, plus an
     * 18-tick burst and a 10-tick pause. These apply until configureWave overwrites them.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(GUIDED_MOTION, false); builder.define(KIND, 0); builder.define(HUE, 0); builder.define(DELAY, 0); builder.define(LETHAL, false); builder.define(OWNER, -1); builder.define(ACTIVE, false); builder.define(CURVE, 0.0F); builder.define(RETURN, 0); builder.define(BORN, 0L); builder.define(INITIAL, new Vector3f()); builder.define(STYLE, 0); builder.define(AXIS, new Vector3f()); builder.define(WAVE, new Vector3f(24.0F, 0.28F, 0.42F)); builder.define(WAVE_GAP, new Vector3f(1.0F, 0.0F, 0.32F)); builder.define(TIDE_TIMING, new Vector3f(18.0F, 10.0F, 0.0F)); }
    /**
     * Uses the boss's current skill, floored at 0, as the attack index for configuration.
     */
    public void configure(EmpressEntity boss, Vec3 pos, Vec3 velocity, int kind, int hue, float amount, boolean track, LivingEntity victim) { configureAttack(boss, pos, velocity, kind, hue, amount, track, victim, Math.max(0, boss.skill())); }

    public void configureAttack(EmpressEntity boss, Vec3 pos, Vec3 velocity, int kind, int hue, float amount, boolean track, LivingEntity victim, int attack) {
        dayAtSpawn = boss.dayForm();
        owner = boss.getUUID();
        entityData.set(OWNER, boss.getId());
        // floorMod keeps hue in 0..6 even for negative input, so -1 becomes 6.
        setPos(pos); flight = velocity; setDeltaMovement(velocity); entityData.set(KIND, kind); entityData.set(HUE, Math.floorMod(hue, 7)); damage = amount; homing = track;

        BattleConfig battle = BattleConfig.current;
        BattleConfig.Attack cfg = battle.attack(attack);
        EncounterConfig guidance = battle.encounter;
        // Guidance time scales the attack's homing ticks. For example, 20 ticks times 1.5 rounds
        // to 30.
        homingTicks = (int) Math.round(cfg.homingTicks() * guidance.guidanceTime());
        homingDistance = cfg.homingDistance() * guidance.guidanceRange();
        // The stage speed for this attack and phase scales both the turn rate and the homing
        // distance, so faster stages steer harder over a longer path.
        turnDegrees = cfg.turnDegrees() * battle.stage(attack, boss.phase()).speed() * guidance.guidanceTurn();
        homingDistance *= battle.stage(attack, boss.phase()).speed();
        releaseDistance = cfg.releaseDistance();
        // Homing only stays on when requested and when both the tick and distance budgets are
        // positive.
        homing = track && homingTicks > 0 && homingDistance > 0.0;
        entityData.set(GUIDED_MOTION, homing);
        entityData.set(STYLE, attack);
        entityData.set(INITIAL, new Vector3f((float) velocity.x, (float) velocity.y, (float) velocity.z));
        entityData.set(BORN, level().getGameTime());

        // With no victim, target stays null and the server tick skips homing entirely.
        if (victim != null) target = victim.getUUID();
    }

    public int style() { return entityData.get(STYLE); }

    public void setAimOffset(Vec3 offset) { aimOffset = offset; }

    /**
     * An axis longer than about 0.1 makes shapedVelocity rotate around it instead of around the
     * vertical.
     */
    public void setOrbitAxis(Vec3 axis) {
        entityData.set(AXIS, new Vector3f((float) axis.x, (float) axis.y, (float) axis.z));
    }

    /**
     * Also sets ACTIVE, which for rings marks that wave settings are present.
     */
    public void configureWave(double angle, BattleConfig.Attack cfg, double speed) {
        entityData.set(WAVE, new Vector3f((float) cfg.waveRadius(), (float) cfg.waveWidth(), (float) cfg.waveHeight()));
        entityData.set(WAVE_GAP, new Vector3f((float) angle, 0.0F, (float) speed));
        InteractionConfig interaction = BattleConfig.current.interaction;
        entityData.set(TIDE_TIMING, new Vector3f(interaction.tideBurst(), interaction.tidePause(), 0.0F));
        entityData.set(ACTIVE, true);
    }

    /**
     * partial shifts the age, so tickWave can ask for the radius one tick earlier with -1.
     */
    public double waveRadius(float partial) {
        return InteractionMath.tideRadius(motionAge() + partial, entityData.get(WAVE).x, entityData.get(WAVE_GAP).z, entityData.get(WAVE_GAP).x > 0.0F);
    }
    /**
     * The window passed in is 8 plus radius over speed ticks. With the defaults, 24 / 0.32 = 75
     * gives 83.
     */
    public boolean tideActive(float partial) { Vector3f v = entityData.get(TIDE_TIMING); return InteractionMath.tideActive(motionAge() + partial, (int) v.x, (int) v.y, 8.0F + entityData.get(WAVE).x / entityData.get(WAVE_GAP).z); }

    public float waveWidth() { return entityData.get(WAVE).y; }

    public float waveHeight() { return entityData.get(WAVE).z; }

    public float waveGap() { return entityData.get(WAVE_GAP).x; }

    public float waveGapDegrees() { return entityData.get(WAVE_GAP).y; }

    public UUID ownerId() { return owner; }

    public int kind() { return entityData.get(KIND); }

    public int hue() { return entityData.get(HUE); }

    public int delay() { return entityData.get(DELAY); }

    public boolean lethal() { return entityData.get(LETHAL); }

    public boolean active() { return entityData.get(ACTIVE); }

    public List<Vec3> trail() { return trail; }

    /**
     * A shot counts as shaped when its velocity depends on age, through a curve or a return.
     */
    public boolean shaped() {
        return entityData.get(CURVE) != 0.0F || entityData.get(RETURN) > 0;
    }

    /**
     * Clamped at 0 in case BORN is ahead of the current game time.
     */
    public int motionAge() {
        return (int) Math.max(0L, level().getGameTime() - entityData.get(BORN));
    }
    /**
     * True once age exceeds the return tick by 9. With RETURN 20, this is from age 30 on.
     */
    public boolean returning() { return entityData.get(RETURN) > 0 && motionAge() > entityData.get(RETURN) + 9; }
    /**
     * Resolves the owner through the synced numeric id, which the client can use. Gives null if
     * the entity is missing or isn't an EmpressEntity.
     */
    public EmpressEntity boss() { Entity e = level().getEntity(entityData.get(OWNER)); return e instanceof EmpressEntity b ? b : null; }
    /**
     * Motion is zeroed so a delayed shot sits still until the countdown ends.
     */
    public void setDelay(int ticks) { entityData.set(DELAY, ticks); setDeltaMovement(Vec3.ZERO); }
    public void setLethal(boolean value) { entityData.set(LETHAL, value); }
    public void setCurve(double radians) { entityData.set(CURVE, (float) radians); }
    public void setReturnAfter(int ticks) { entityData.set(RETURN, ticks); }

    /**
     * Recomputed from INITIAL and age each call rather than added up, so client and server reach
     * the same velocity for the same age without drift.
     */
    private Vec3 shapedVelocity() {
        Vector3f initial = entityData.get(INITIAL);
        Vector3f axis = entityData.get(AXIS);
        double turn = ShotMotion.turn(motionAge(), entityData.get(CURVE));

        Vec3 velocity;
        if (axis.lengthSquared() > 0.01F) {
            CelestialMotion.Vector v = CelestialMotion.rotate(new CelestialMotion.Vector(initial.x, initial.y, initial.z), new CelestialMotion.Vector(axis.x, axis.y, axis.z), turn);
            velocity = new Vec3(v.x(), v.y(), v.z());
        } else {
            velocity = new Vec3(initial.x, initial.y, initial.z).yRot((float) turn);
        }

        // ShotMotion.returnScale applies the speed factor for a RETURN-configured shot at this
        // age.
        return velocity.scale(ShotMotion.returnScale(motionAge(), entityData.get(RETURN)));
    }

    @Override public void tick() {
        super.tick();
        // The client only predicts: it records the trail and moves by the delta movement plus any
        // pending correction.
        if (level().isClientSide) {
            if (delay() > 0 || kind() >= 3) return;
            trail.add(0, position());
            if (trail.size() > 13) trail.remove(trail.size() - 1);
            // When the server steers a guided shot, the client keeps the synced delta movement
            // instead of its own shaped guess.
            if (shaped() && !entityData.get(GUIDED_MOTION)) setDeltaMovement(shapedVelocity());
            setPos(position().add(getDeltaMovement()).add(correctionTicks > 0 ? correction : Vec3.ZERO));
            if (correctionTicks > 0) correctionTicks--;
            return;
        }
        ServerLevel world = (ServerLevel) level();
        // A missing owner UUID, from an unconfigured or reloaded shot, leads to discard below.
        Entity e = owner == null ? null : world.getEntity(owner);

        // Because of short-circuiting, lifetime only advances while the boss is valid.
        if (!(e instanceof EmpressEntity boss) || !boss.isAlive() || boss.isNoAi() || ++lifetime > BattleConfig.current.rules.shotLifetime()) {
            discard();
            return;
        }

        // Shots vanish when the day/night state differs from the one at spawn.
        if (dayAtSpawn != EmpressEntity.isDaytime(level())) {
            discard();
            return;
        } if (!level().hasChunkAt(blockPosition())) {
            discard();
            return;
        }

        // The countdown runs on the server, and the synced value keeps the client from moving the
        // shot meanwhile.
        if (delay() > 0) {
            entityData.set(DELAY, delay() - 1);
            return;
        }

        // Kind 6 is checked before the stationary branch, because it also satisfies kind >= 3.
        if (kind() == 6) { tickWave(world, boss); return; }

        // Stationary kinds act once on their first active tick and are discarded on the 16th tick
        // after. Kinds other than 3 and 5 only set ACTIVE.
        if (kind() >= 3) {
            if (fired && ++activeTicks > 15) {
                discard();
                return;
            }

            if (!fired) {
                fired = true;
                entityData.set(ACTIVE, true);

                if (kind() == 3) {
                    // A column 4.4 wide and 32 tall, rising from the shot's Y, works as a coarse
                    // filter for the round check below.
                    AABB beam = new AABB(getX() - 2.2, getY(), getZ() - 2.2, getX() + 2.2, getY() + 32.0, getZ() + 2.2);

                    for (LivingEntity p : world.getEntitiesOfClass(LivingEntity.class, beam, boss::canHit)) {
                        AABB box = p.getBoundingBox();
                        // Horizontal gap from the column centre to the box on each axis; it is 0
                        // when the centre lies within the box's span.
                        double dx = Math.max(box.minX - getX(), Math.max(0.0, getX() - box.maxX));
                        double dz = Math.max(box.minZ - getZ(), Math.max(0.0, getZ() - box.maxZ));

                        // The limit is 2.2 squared, so the beam is a vertical cylinder of radius
                        // 2.2 tested against the nearest point of each box.
                        if (dx * dx + dz * dz <= 4.840000000000001) {
                            DamageSource source = EmpressDamage.source(this, boss, lethal());
                            // Non-lethal beams deal 1.5 times the configured damage.
                            if (p.hurt(source, lethal() ? BossNumbers.damage(damage * 769.2307692307693) : damage * 1.5F)) boss.hitFx(p.position());
                        }
                    }
                } else if (kind() == 5) {
                    // The box, 2 blocks wider than the arena radius, only narrows the search;
                    // arenaDistance decides who is inside.
                    for (LivingEntity p : world.getEntitiesOfClass(LivingEntity.class, new AABB(position(), position()).inflate(BattleConfig.current.rules.arenaRadius() + 2.0), boss::canHit)) {
                        if (boss.arenaDistance(p.position()) <= BattleConfig.current.rules.arenaRadius()) {
                            // The request is capped at health minus 1, so the pulse never asks for
                            // more than that. At health 5 with pulseDamage 8 it asks for 4; at
                            // health 1 or less it asks for nothing.
                            float amount = (float) Math.max(0.0, Math.min(ContentConfig.current.pulseDamage, p.getHealth() - 1.0F));
                            if (amount > 0.0F) p.hurt(EmpressDamage.source(this, boss), amount);
                        }
                    }
                    level().broadcastEntityEvent(boss, (byte) -103);
                }

                activeTicks = 0;
            }

            return;
        }

        // Server flight follows the same age-based shape as the client unless homing steers it.
        if (shaped() && !entityData.get(GUIDED_MOTION)) flight = shapedVelocity();
        if (homing && target != null) {
            Entity victim = world.getEntity(target);

            if (victim instanceof LivingEntity p && boss.canHit(p)) {
                double speed = flight.length();
                // Aims 0.9 above the target's feet.
                double distance = p.position().add(0.0, 0.9, 0.0).subtract(position()).length();
                // Release is the larger of the scattered release distance and the distance covered
                // in releaseTicks. With distance 4, scatter 1, speed 0.8 and 6 ticks, max(4, 4.8)
                // = 4.8.
                double release = Math.max(releaseDistance * BattleConfig.current.pressure.aimScatter, speed * BattleConfig.current.pressure.releaseTicks);

                // When CelestialMotion.tracking says no, homing is dropped for good only after
                // tick 2 or inside release range. Earlier it gets retried.
                if (CelestialMotion.tracking(lifetime, homingTicks, traveled, homingDistance, distance, releaseDistance * BattleConfig.current.pressure.aimScatter, speed, BattleConfig.current.pressure.releaseTicks)) {
                    // Prediction is capped at 3 before being passed to predictShot, and the aim
                    // offset shifts the intercept point.
                    Vec3 desired = boss.predictShot(p, position(), speed, Math.min(3.0, BattleConfig.current.ai.prediction())).add(aimOffset).subtract(position());
                    CelestialMotion.Vector v = CelestialMotion.steer(new CelestialMotion.Vector(flight.x, flight.y, flight.z), new CelestialMotion.Vector(desired.x, desired.y, desired.z), turnDegrees);
                    flight = new Vec3(v.x(), v.y(), v.z());
                } else if (lifetime > 2 || distance <= release) homing = false;
            } else homing = false;
        }

        traveled += flight.length();
        setDeltaMovement(flight);
        Vec3 from = position();
        Vec3 to = from.add(flight);
        // The swept path is cut at the first solid block, so entities behind a wall can't be hit.
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 reachable = block.getType() == HitResult.Type.MISS ? to : block.getLocation();
        double radius = ShotGeometry.radius(kind());
        LivingEntity nearest = null; double distance = Double.POSITIVE_INFINITY;
        // The broad-phase box is widened past the shot radius. The candidates found here also feed
        // the graze check.
        List<LivingEntity> candidates = world.getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(radius + 0.26), boss::canHit);
        for (LivingEntity p : candidates) {
            // intersection gives a finite entry value for a hit and infinity for a miss, so the
            // smallest value picks the first entity struck.
            double hit = intersection(from, reachable, p.getBoundingBox(), radius);

            if (hit < distance) {
                distance = hit;
                nearest = p;
            }
        }

        if (nearest != null) {
            // The shot is spent on contact even if hurt refuses the damage.
            if (nearest.hurt(EmpressDamage.source(this, boss), damage)) boss.hitFx(nearest.position());
            discard();
            return;
        }

        // Only reached when nothing was hit. A player whose path came within radius + 0.24 becomes
        // pending. The graze counts once that player, still vulnerable, is no longer within radius
        // + 0.28 of the new position, and each player counts at most once per shot.
        if (BattleConfig.current.grazing) {
            for (LivingEntity p : candidates) if (p instanceof Player && Double.isFinite(intersection(from, reachable, p.getBoundingBox(), radius + 0.24))) grazed.putIfAbsent(p.getUUID(), false);

            for (Map.Entry<UUID, Boolean> entry : grazed.entrySet()) {
                if (entry.getValue()) continue;
                Entity candidate = world.getEntity(entry.getKey());
                if (candidate instanceof Player p && vulnerable(p)) if (!Double.isFinite(intersection(to, to, p.getBoundingBox(), radius + 0.28))) { boss.graze(p); entry.setValue(true); }
            }
        }

        // Block impact is handled after grazing, so a near miss on the final tick still counts.
        if (block.getType() != HitResult.Type.MISS) {
            discard();
            return;
        }

        // Moved directly with setPos, since collision was already resolved by the clip and box
        // tests above.
        setPos(to);
    }

    /**
     * Sweeps the band between last tick's radius and this tick's, so fast rings can't skip over an
     * entity between ticks.
     */
    private void tickWave(ServerLevel world, EmpressEntity boss) {
        double current = waveRadius(0.0F);
        double previous = waveRadius(-1.0F);

        // Lives 8 ticks longer than the time needed to reach full radius at the configured speed.
        if (motionAge() > 8.0F + entityData.get(WAVE).x / entityData.get(WAVE_GAP).z) { discard(); return; }

        // No damage during a tide pause, but the ring keeps growing by age.
        if (!tideActive(0.0F)) return;
        double extent = Math.max(current, previous);
        AABB area = new AABB(getX() - extent - waveWidth() - 1.0, getY() - 1.0, getZ() - extent - waveWidth() - 1.0, getX() + extent + waveWidth() + 1.0, getY() + waveHeight() + 2.0, getZ() + extent + waveWidth() + 1.0);

        for (LivingEntity p : world.getEntitiesOfClass(LivingEntity.class, area, boss::canHit)) {
            if (waveVictims.contains(p.getUUID())) continue;
            AABB box = p.getBoundingBox();
            // Offset of the box centre from the ring origin, horizontally.
            double x = (box.minX + box.maxX) * 0.5 - getX();
            double z = (box.minZ + box.maxZ) * 0.5 - getZ();
            if (!CelestialMotion.waveHit(x, z, (box.maxX - box.minX) * 0.5, (box.maxZ - box.minZ) * 0.5, box.minY - getY(), box.maxY - getY(), previous, current, waveWidth(), waveHeight(), waveGap(), waveGapDegrees())) continue;
            Vec3 contact = new Vec3(p.getX(), getY() + waveHeight() * 0.5, p.getZ());
            // Line of sight at mid ring height. A blocked entity isn't recorded, so a later tick
            // may still hit it.
            if (level().clip(new ClipContext(position().add(0.0, waveHeight() * 0.5, 0.0), contact, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) continue;
            // Recorded before hurt, so a refused hit still uses up that entity's one hit.
            waveVictims.add(p.getUUID());
            if (p.hurt(EmpressDamage.source(this, boss), damage)) boss.hitFx(p.position());
        }
    }

    /**
     * Converts to the array form ShotGeometry.entry takes. With from equal to to, it tests one
     * point, as the graze exit check does.
     */
    static double intersection(Vec3 from, Vec3 to, AABB box, double radius) {
        return ShotGeometry.entry(new double[] { from.x, from.y, from.z }, new double[] { to.x, to.y, to.z }, new double[] { box.minX, box.minY, box.minZ }, new double[] { box.maxX, box.maxY, box.maxZ }, radius);
    }

    private static boolean vulnerable(Player p) { return p.isAlive() && !p.isCreative() && !p.isSpectator(); }

    /**
     * Only the owner UUID persists. Every other server-only field restarts at its initial value
     * after loading.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner"); }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (owner != null) tag.putUUID("Owner", owner); }
}
