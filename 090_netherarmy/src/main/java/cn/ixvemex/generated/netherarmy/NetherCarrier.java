/*
 * A heavy, slow-turning mob built on the wither skeleton: it speeds up gradually, turns at a
 * limited rate, damages and throws back whatever its nose box touches, and breaks soft blocks in
 * front of it. Each tick, after the inherited tick, roll progress is measured on both sides; the
 * server then runs, in a fixed order, turn decay, the rolling flag, top-speed learning, ramming,
 * block smashing, health-based speed, smoke with self-damage, and hitbox upkeep. speedRamp is
 * written by travel and read by steering, speed learning and smashing, and groundSpeed feeds
 * steering and the rolling flag. Being hurt can summon crew, and death explodes and spawns a crew
 * plus a courier.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

/**
 * Steering goes through CarrierSteeringControl and CarrierBodyControl, which are installed in the
 * constructor and in createBodyControl.
 */
public class NetherCarrier extends WitherSkeleton {

    public static final double MAX_SPEED_ATTRIBUTE = 0.375;
    public static final double FOLLOW_RANGE_BLOCKS = 50.0;
    public static final double FALLBACK_TOP_SPEED = 0.11274779735682822;

    public static final int ACCEL_TICKS = 40;
    public static final int DECEL_TICKS = 10;

    public static final float MAX_STEER_DEGREES_PER_TICK = 15.0F;
    public static final float TURN_RATE_DECAY = 0.9F;
    public static final float TURN_INPUT_PER_TICK = 1.8F;
    public static final float TURN_DEADBAND_DEGREES = 0.5F;
    public static final double MIN_STEER_GROUND_SPEED = 0.003;
    public static final float WEDGE_STEER_RAMP = 0.5F;
    public static final int WEDGE_STEER_TICKS = 10;

    public static final float FRONT_RAM_DAMAGE = 50.0F;
    public static final double FRONT_RAM_KNOCKBACK_BLOCKS = 5.0;
    public static final float SIDE_RAM_RATIO = 0.25F;
    public static final double MAX_SPEED_RATIO = 2.0;
    public static final double KNOCKBACK_BLOCKS_TO_VELOCITY = 0.2;
    public static final double NOSE_REACH = 5.1;
    public static final double MODEL_CENTER_AHEAD = 2.0;

    public static final int RE_HIT_INTERVAL = 20;
    public static final double MIN_RAM_RATIO = 0.05;
    public static final float CONTACT_DAMAGE_PER_TICK = 2.0F;

    public static final float BREAK_HARDNESS_LIMIT = 3.0F;
    public static final int BREAK_BUDGET_PER_TICK = 6;
    public static final float BREAK_MIN_RAMP = 0.2F;

    public static final int WITHER_SKELETON_BASE_XP = 5;
    public static final int XP_MULTIPLIER = 10;
    /**
     * Works out to 5 * 10 = 50 experience; the constructor copies it into xpReward.
     */
    public static final int XP_REWARD = WITHER_SKELETON_BASE_XP * XP_MULTIPLIER;

    public static final int SUMMON_ON_HURT_CHANCE = 10;

    public static final double NOSE_SMOKE_AHEAD = 4.2;
    public static final double NOSE_SMOKE_HEIGHT = 3.0;
    public static final int HURT_SMOKE_BURST = 44;
    public static final int HURT_SMOKE_PUFF = 16;

    public static final float LOW_HEALTH_SMOKE = 50.0F;
    public static final float CRITICAL_HEALTH_SMOKE = 20.0F;
    public static final float SMOKE_VOID_DAMAGE_LOW = 1.0F;
    public static final float SMOKE_VOID_DAMAGE_HIGH = 2.0F;
    public static final int SMOKE_VOID_INTERVAL_TICKS = 20;
    public static final int VENT_SMOKE_LARGE_LOW = 2;
    public static final int VENT_SMOKE_LARGE_HIGH = 4;
    public static final int VENT_SMOKE_FINE_LOW = 1;
    public static final int VENT_SMOKE_FINE_HIGH = 2;
    public static final int BELCH_PERIOD_LOW = 12;
    public static final int BELCH_PERIOD_HIGH = 6;
    public static final int BELCH_VENTS = 3;
    public static final int BELCH_LARGE = 10;
    public static final int BELCH_FINE = 4;
    /**
     * Works out to 0.2; the critical-health cap below is 0.2 * 0.75 = 0.15, and
     * updateLowHealthMaxSpeed switches between these and MAX_SPEED_ATTRIBUTE.
     */
    public static final double WITHER_SKELETON_MAX_SPEED = 0.25 * 0.8;
    public static final double LOW_HEALTH_MAX_SPEED = WITHER_SKELETON_MAX_SPEED;
    public static final double CRITICAL_HEALTH_MAX_SPEED = LOW_HEALTH_MAX_SPEED * 0.75;

    /**
     * Each row is {distance ahead, distance to the right, height}, in blocks from the entity
     * position, and ventWorldPos reads it in that order; the first two rows sit at the nose point
     * used by emitNoseSmokeBurst.
     */
    private static final double[][] SMOKE_VENTS = {
        {NOSE_SMOKE_AHEAD, -1.10, NOSE_SMOKE_HEIGHT},
        {NOSE_SMOKE_AHEAD, 1.10, NOSE_SMOKE_HEIGHT},
        {1.80, -1.60, 2.60},
        {1.80, 1.60, 2.60},
        {-0.80, -1.20, 2.20},
        {-0.80, 1.20, 2.20},
    };

    public static final float PICKAXE_DAMAGE_MULTIPLIER = 5.0F;

    public static final float DEATH_EXPLOSION_POWER = 4.0F;
    public static final int DEATH_CREW_MIN = 3;
    public static final int DEATH_CREW_MAX = 5;

    public static final float ROLL_SOUND_PITCH = 0.55F;
    public static final float ROLL_SOUND_VOLUME = 0.9F;
    public static final double ROLL_SOUND_START_SPEED = 0.012;
    public static final double ROLL_SOUND_STOP_SPEED = 0.004;
    /**
     * Synced to clients so they can tell whether the carrier is rolling; only updateRollingSound
     * writes it.
     */
    private static final EntityDataAccessor<Boolean> DATA_ROLLING = SynchedEntityData.defineId(NetherCarrier.class, EntityDataSerializers.BOOLEAN);

    /**
     * Forward distance in blocks that moves rollProgress through one full cycle.
     */
    private static final double ROLL_CYCLE = 4.908739;

    /**
     * Throttle in [0, 1] that scales movement input; it is only updated on the server, in travel.
     */
    private float speedRamp;
    private float turnRate;
    /**
     * Horizontal distance moved since the previous tick, measured by updateRollProgress.
     */
    private double groundSpeed;
    private int wedgedTicks;
    /**
     * Largest horizontal speed seen at full throttle on open ground; it only grows from its
     * starting value and is the divisor that turns closing speed into a ram ratio.
     */
    private double topSpeed = FALLBACK_TOP_SPEED;
    private double rollProgress;
    private float pumpBlend;
    /**
     * Position from the previous tick; rollAnchorReady stays false until the first sample is
     * stored, so that tick reports no movement.
     */
    private double lastX;
    private double lastZ;
    private boolean rollAnchorReady;
    private boolean rollingSoundActive;

    private boolean deathHandled;
    private int voidDamageTick;
    private int smokeTick;
    /**
     * True only while tickDamageSmoke applies its own damage, so hurt skips the smoke burst and
     * crew summons for that hit.
     */
    private boolean applyingVoidDamage;

    /**
     * UUIDs inside the nose box on the previous tick; an entity that stays in contact is rammed
     * only once.
     */
    private final Set<UUID> ramContacts = new HashSet<>();
    /**
     * Game time of the last ram for each UUID, used to space out repeat rams on the same entity.
     */
    private final Map<UUID, Long> ramTimestamps = new HashMap<>();

    public NetherCarrier(EntityType<? extends WitherSkeleton> entityType, Level level) {
        super(entityType, level);
        this.xpReward = XP_REWARD;
        // A custom move control replaces the default one before any goals run.
        this.moveControl = new CarrierSteeringControl(this);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ROLLING, false);
    }

    @Override
    protected BodyRotationControl createBodyControl() {
        return new CarrierBodyControl(this);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from the wither skeleton attributes and overrides health, armor, speed, follow
        // range and full knockback resistance.
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ARMOR, 100.0)
                .add(Attributes.MOVEMENT_SPEED, MAX_SPEED_ATTRIBUTE)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE_BLOCKS)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override
    public int getArmorValue() {
        return 100;
    }

    @Override
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        // A pickaxe hit returns five times the raw damage and skips the inherited armor step, so 6
        // damage becomes 30 no matter what the armor value is.
        if (isPickaxeStrike(source)) {
            return damage * PICKAXE_DAMAGE_MULTIPLIER;
        }
        return super.getDamageAfterArmorAbsorb(source, damage);
    }

    private static boolean isPickaxeStrike(DamageSource source) {
        ItemStack weapon = source.getWeaponItem();
        // Accepts an item in the pickaxe tag or any PickaxeItem; a null or empty weapon never
        // counts.
        return weapon != null && !weapon.isEmpty()
                && (weapon.is(ItemTags.PICKAXES) || weapon.getItem() instanceof PickaxeItem);
    }


    @Override
    protected void registerGoals() {
        // Lower numbers win: floating comes first, then the charge goal, then wandering and
        // looking around.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new CarrierChargeGoal(this));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Target goals skip entities for which isFactionMember is true, and players in creative or
        // spectator mode.
        this.targetSelector.addGoal(2, new InstantLockTargetGoal<>(this, AbstractPiglin.class, true,
                e -> !LegionAuraHandler.isFactionMember(e)));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, Player.class, true,
                e -> !LegionAuraHandler.isFactionMember(e) && !isCreativePlayer(e)));
        this.targetSelector.addGoal(4, new InstantLockTargetGoal<>(this, IronGolem.class, true,
                e -> !LegionAuraHandler.isFactionMember(e)));
    }

    /**
     * Empty, so the inherited weapon-based goal switching does not run for this entity.
     */
    @Override
    public void reassessWeaponGoal() {
    }

    private static boolean isCreativePlayer(LivingEntity e) {
        return e instanceof Player p && (p.isCreative() || p.isSpectator());
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Catches targets set from any source, including HurtByTargetGoal, so faction members and
        // creative or spectator players are cleared to null.
        if (target != null && (LegionAuraHandler.isFactionMember(target) || isCreativePlayer(target))) {
            target = null;
        }
        super.setTarget(target);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        // Equipment is cleared after the inherited spawn setup has run, so nothing it hands out
        // stays equipped, and loot pickup is turned off so slots stay empty.
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        this.setCanPickUpLoot(false);
        return data;
    }

    @Override
    public void travel(Vec3 input) {
        // Throttling only happens where the server moves this entity itself; on clients, or while
        // it rides something, the input passes through unchanged.
        if (!this.level().isClientSide && this.isControlledByLocalInstance() && !this.isPassenger()) {
            boolean pushing = input.horizontalDistanceSqr() > 1.0e-6;
            // Adds 0.025 per tick while there is input and removes 0.1 per tick without it, so
            // full speed takes 40 ticks and a full stop takes 10.
            this.speedRamp = Mth.clamp(this.speedRamp + (pushing ? 0.025F : -0.1F), 0.0F, 1.0F);
            // Only horizontal input is scaled; vertical input keeps its value.
            super.travel(new Vec3(input.x * this.speedRamp, input.y, input.z * this.speedRamp));
            return;
        }
        super.travel(input);
    }

    public float getSpeedRamp() {
        // Clients never update speedRamp, so they get 1.
        return this.level().isClientSide ? 1.0F : this.speedRamp;
    }

    public double getTopSpeedReference() {
        return this.topSpeed;
    }

    public double getRollProgress() {
        return this.rollProgress;
    }

    @Override
    public void tick() {
        // Roll progress is updated on both sides so clients can read it; everything after the
        // early return runs only on a live server entity.
        super.tick();
        updateRollProgress();
        if (this.level().isClientSide || !this.isAlive()) {
            return;
        }
        // Order matters: updateRollingSound uses the groundSpeed just measured, and tickRam uses
        // the topSpeed refreshed just before it.
        decayTurnRate();
        updateRollingSound();
        updateTopSpeedReference();
        tickRam();
        smashBlocks();
        updateLowHealthMaxSpeed();
        tickDamageSmoke();
        ensureHitboxes();
    }

    public boolean isRolling() {
        return this.entityData.get(DATA_ROLLING);
    }

    private void updateRollingSound() {
        // Two thresholds stop the flag from flickering: it turns on above 0.012 blocks per tick
        // and only turns off once speed is at or below 0.004.
        double onThreshold = this.rollingSoundActive ? ROLL_SOUND_STOP_SPEED : ROLL_SOUND_START_SPEED;
        boolean moving = this.groundSpeed > onThreshold;
        this.rollingSoundActive = moving;
        // Writes only when the value changes, so clients are not sent the same value again.
        if (this.entityData.get(DATA_ROLLING) != moving) {
            this.entityData.set(DATA_ROLLING, moving);
        }
    }

    private void updateRollProgress() {
        if (!this.rollAnchorReady) {
            this.rollAnchorReady = true;
            this.lastX = this.getX();
            this.lastZ = this.getZ();
            return;
        }
        Vec3 forward = forward();
        // Each axis is clamped to ±8 blocks so a teleport cannot make the roll jump.
        double dx = Mth.clamp(this.getX() - this.lastX, -8.0, 8.0);
        double dz = Mth.clamp(this.getZ() - this.lastZ, -8.0, 8.0);
        this.lastX = this.getX();
        this.lastZ = this.getZ();
        this.groundSpeed = Math.sqrt(dx * dx + dz * dz);
        // Projecting onto the facing makes reverse motion wind the roll backwards; Java's % keeps
        // the sign, so progress can go negative. Example: a 0.25 block step forward adds about
        // 0.051.
        double forwardStep = dx * forward.x + dz * forward.z;
        if (forwardStep != 0.0) {
            this.rollProgress = (this.rollProgress + forwardStep / ROLL_CYCLE) % 1.0;
        }
        // Rises 0.1 per tick while there is forward or backward movement and falls 0.08 per tick
        // without it, so it fills in 10 ticks and empties in 13.
        this.pumpBlend = Mth.clamp(this.pumpBlend + (forwardStep != 0.0 ? 0.1F : -0.08F), 0.0F, 1.0F);
    }

    public float getPumpBlend() {
        return this.pumpBlend;
    }

    private void updateTopSpeedReference() {
        // Learns only at full throttle, on the ground and without hitting a wall, so a slowed or
        // blocked run does not lower the reference.
        if (this.speedRamp < 0.999F || !this.onGround() || this.horizontalCollision) {
            return;
        }
        double speed = this.getDeltaMovement().horizontalDistance();
        if (speed > this.topSpeed) {
            this.topSpeed = speed;
        }
    }

    public float steerTowards(float currentYaw, float desiredYaw) {
        if (!canSteer()) {
            return currentYaw;
        }
        // The difference is wrapped to [-180, 180] so the carrier turns the short way round.
        float turnError = Mth.wrapDegrees(desiredYaw - currentYaw);
        if (Math.abs(turnError) <= TURN_DEADBAND_DEGREES) {
            return currentYaw;
        }
        // When the wanted direction flips sign, the built-up rate is dropped so the carrier does
        // not keep turning the wrong way.
        if (this.turnRate * turnError < 0.0F) {
            this.turnRate = 0.0F;
        }
        // The rate grows by 1.8 degrees per call, up to ±15, and is then capped at the remaining
        // error so it never overshoots. Example: rate 10 and error 2 gives 11.8, capped to 2,
        // landing exactly on target.
        this.turnRate = Mth.clamp(this.turnRate + Math.signum(turnError) * TURN_INPUT_PER_TICK, -MAX_STEER_DEGREES_PER_TICK, MAX_STEER_DEGREES_PER_TICK);
        this.turnRate = Mth.clamp(this.turnRate, -Math.abs(turnError), Math.abs(turnError));
        return currentYaw + this.turnRate;
    }

    private void decayTurnRate() {
        // Runs every server tick, so a rate left alone falls by 10% per tick and snaps to zero
        // below 0.001.
        this.turnRate *= TURN_RATE_DECAY;
        if (Math.abs(this.turnRate) < 0.001F) {
            this.turnRate = 0.0F;
        }
    }

    /**
     * Steering needs movement above 0.003 blocks per tick; a carrier that is stuck but pressing
     * above half throttle may turn after 10 straight wedged ticks, so it can work itself free.
     */
    private boolean canSteer() {
        if (this.groundSpeed > MIN_STEER_GROUND_SPEED) {
            this.wedgedTicks = 0;
            return true;
        }
        if (this.speedRamp > WEDGE_STEER_RAMP) {
            this.wedgedTicks++;
            return this.wedgedTicks >= WEDGE_STEER_TICKS;
        }
        this.wedgedTicks = 0;
        return false;
    }

    public float getTurnRate() {
        return this.turnRate;
    }

    private Vec3 forward() {
        float radians = this.getYRot() * Mth.DEG_TO_RAD;
        // Yaw 0 gives (0, 0, 1), i.e. +Z, and yaw 90 gives (-1, 0, 0).
        return new Vec3(-Mth.sin(radians), 0.0, Mth.cos(radians));
    }

    private AABB noseBox() {
        Vec3 forward = forward();
        // Stretches the bounding box 5.1 blocks forward only, so it reaches the nose without
        // growing to the sides or back.
        return this.getBoundingBox().expandTowards(forward.x * NOSE_REACH, 0.0, forward.z * NOSE_REACH);
    }

    // Hitbox kind 0 is the nose part, kind 1 the rear part.
    private void ensureHitboxes() {
        // Any passenger hitbox whose kind is not 0 counts as the rear part.
        boolean nose = false;
        boolean rear = false;
        for (Entity passenger : this.getPassengers()) {
            if (passenger instanceof CarrierHitbox hb) {
                if (hb.getKind() == 0) {
                    nose = true;
                } else {
                    rear = true;
                }
            }
        }
        // Runs every tick, so a missing hitbox is spawned again on the next tick.
        if (!nose) {
            spawnHitbox(0);
        }
        if (!rear) {
            spawnHitbox(1);
        }
    }

    private void spawnHitbox(int kind) {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        CarrierHitbox hitbox = GeneratedMod.NETHER_CARRIER_HITBOX.get().create(server);
        if (hitbox == null) {
            return;
        }
        // The hitbox is set up and placed at its anchor before it is added to the world, so its
        // first position already matches positionRider.
        hitbox.setup(this, kind);
        Vec3 forward = forward();
        double offset = hitbox.anchorOffset();
        hitbox.setPos(this.getX() + forward.x * offset, this.getY(), this.getZ() + forward.z * offset);
        hitbox.refreshDimensions();
        server.addFreshEntity(hitbox);
        // Riding is forced; from then on positionRider keeps it at its anchor.
        hitbox.startRiding(this, true);
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // Hitboxes sit anchorOffset blocks along the facing at the carrier's height and copy its
        // yaw; other passengers use the inherited placement.
        if (passenger instanceof CarrierHitbox hitbox) {
            Vec3 forward = forward();
            double offset = hitbox.anchorOffset();
            moveFunction.accept(
                    hitbox,
                    this.getX() + forward.x * offset,
                    this.getY(),
                    this.getZ() + forward.z * offset);
            hitbox.setYRot(this.getYRot());
            return;
        }
        super.positionRider(passenger, moveFunction);
    }

    private void tickRam() {
        long gameTime = this.level().getGameTime();
        // Targets come from the nose box with the same faction and creative or spectator filters
        // the targeting uses.
        List<LivingEntity> struck = this.level().getEntitiesOfClass(LivingEntity.class, noseBox(),
                e -> e != this && e.isAlive()
                        && !LegionAuraHandler.isFactionMember(e)
                        && !isCreativePlayer(e));
        Set<UUID> currentContacts = new HashSet<>(Math.max(4, struck.size() * 2));
        for (LivingEntity target : struck) {
            UUID id = target.getUUID();
            currentContacts.add(id);
            // Contact damage lands on every tick of overlap, before and apart from the
            // once-per-contact ram below.
            applyContactDamage(target);
            // Entities already touching on the last tick are not rammed again, and any entity
            // rammed within the last 20 ticks is skipped too.
            if (ramContacts.contains(id)) {
                continue;
            }
            Long lastRam = ramTimestamps.get(id);
            if (lastRam != null && gameTime - lastRam < RE_HIT_INTERVAL) {
                continue;
            }
            ramTimestamps.put(id, gameTime);
            ramInto(target);
        }
        // Swapping in this tick's set means an entity that leaves and comes back can be rammed
        // again once its 20-tick spacing has passed.
        ramContacts.clear();
        ramContacts.addAll(currentContacts);
        // Past 64 entries, records older than 200 ticks are dropped so the map stays small.
        if (ramTimestamps.size() > 64) {
            ramTimestamps.values().removeIf(last -> gameTime - last > RE_HIT_INTERVAL * 10);
        }
    }

    private void applyContactDamage(LivingEntity target) {
        Vec3 motionBefore = target.getDeltaMovement();
        // Invulnerability is reset before and after, so the 2 damage lands each tick and does not
        // block the ram damage that may follow in the same tick.
        target.invulnerableTime = 0;
        target.hurt(this.damageSources().mobAttack(this), CONTACT_DAMAGE_PER_TICK);
        target.invulnerableTime = 0;
        // Restoring the earlier motion cancels the knockback from this small hit, so only ramInto
        // throws the target.
        target.setDeltaMovement(motionBefore);
        target.hurtMarked = true;
    }

    private void ramInto(LivingEntity target) {
        Vec3 forward = forward();
        // The offset is measured from a point 2 blocks ahead of the entity position.
        Vec3 toTarget = target.position().subtract(this.getX() + forward.x * MODEL_CENTER_AHEAD, this.getY(), this.getZ() + forward.z * MODEL_CENTER_AHEAD);

        double ahead = toTarget.x * forward.x + toTarget.z * forward.z;
        double side = Math.abs(-toTarget.x * forward.z + toTarget.z * forward.x);
        // A hit counts as frontal when the target is at least as far ahead or behind that point as
        // it is to the side.
        boolean frontal = Math.abs(ahead) >= side;

        Vec3 targetMotion = target.getDeltaMovement();
        // Closing speed is the carrier's horizontal speed minus the target's speed along the
        // carrier's facing, so a target running away softens the hit.
        double closingSpeed = this.getDeltaMovement().horizontalDistance()
                - (targetMotion.x * forward.x + targetMotion.z * forward.z);
        // Example: topSpeed 0.2, carrier moving 0.2, target still gives ratio 1; the ratio is
        // clamped to [0, 2], and anything under 0.05 does nothing.
        double ratio = Mth.clamp(closingSpeed / Math.max(this.topSpeed, 1.0e-3),
                0.0,
                MAX_SPEED_RATIO);
        if (ratio < MIN_RAM_RATIO) {
            return;
        }

        // At ratio 1 a frontal hit does 50 damage and a side hit 12.5.
        float base = frontal ? FRONT_RAM_DAMAGE : FRONT_RAM_DAMAGE * SIDE_RAM_RATIO;
        target.hurt(this.damageSources().mobAttack(this), base * (float) ratio);

        Vec3 push = new Vec3(toTarget.x, 0.0, toTarget.z);
        // If the target is almost on the center point, it is pushed along the facing, so normalize
        // never gets a zero vector.
        push = push.lengthSqr() < 1.0e-4 ? forward : push.normalize();
        double blocks = frontal ? FRONT_RAM_KNOCKBACK_BLOCKS : FRONT_RAM_KNOCKBACK_BLOCKS * SIDE_RAM_RATIO;
        // At ratio 1 a frontal ram sets horizontal speed to 5 * 1 * 0.2 = 1.0 and a side ram to
        // 0.25; the upward part adds 0.35 of that strength, capped at 0.4.
        double strength = blocks * ratio * KNOCKBACK_BLOCKS_TO_VELOCITY;
        Vec3 currentMotion = target.getDeltaMovement();
        target.setDeltaMovement(push.x * strength,
                Math.min(0.4, currentMotion.y + strength * 0.35),
                push.z * strength);
        // Marks the target so its new motion is sent out.
        target.hurtMarked = true;
        disarmShield(target);
    }

    private void disarmShield(LivingEntity target) {
        EquipmentSlot slot = null;
        // The offhand is checked first, so a shield there is the one taken when both hands hold
        // one.
        if (target.getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem) {
            slot = EquipmentSlot.OFFHAND;
        } else if (target.getItemBySlot(EquipmentSlot.MAINHAND).getItem() instanceof ShieldItem) {
            slot = EquipmentSlot.MAINHAND;
        }
        if (slot == null) {
            return;
        }
        ShieldEnchantmentHandler.disarm(target, target.getItemBySlot(slot), false);
        target.playSound(SoundEvents.SHIELD_BREAK, 1.0F, 0.8F);
    }

    @Override
    public boolean canDisableShield() {
        return true;
    }

    private void smashBlocks() {
        // No blocks break below 20% throttle, so a carrier just starting off does not dig in.
        if (this.speedRamp < BREAK_MIN_RAMP) {
            return;
        }
        // The mob-griefing check can stop all block breaking.
        if (!EventHooks.canEntityGrief(this.level(), this)) {
            return;
        }
        AABB box = noseBox();
        Level level = this.level();
        int budget = BREAK_BUDGET_PER_TICK;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        smash:
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++) {
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++) {
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.isAir()) {
                        continue;
                    }
                    float hardness = state.getDestroySpeed(level, cursor);
                    // Unbreakable blocks (negative hardness) and blocks of hardness 3 or more are
                    // left alone.
                    if (hardness < 0.0F || hardness >= BREAK_HARDNESS_LIMIT) {
                        continue;
                    }
                    // The budget only drops when a block is really destroyed, with drops; after 6
                    // breaks the labelled loop stops for this tick.
                    if (level.destroyBlock(cursor, true, this) && --budget <= 0) {
                        break smash;
                    }
                }
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Extra effects need the hit to have landed, and its own void damage from tickDamageSmoke
        // is left out.
        if (hurt && !this.level().isClientSide && !applyingVoidDamage) {
            emitNoseSmokeBurst();
            // 10% chance per landed hit to add one crew member aimed at the attacker, or at the
            // current target when the source is not a living entity.
            if (this.random.nextInt(100) < SUMMON_ON_HURT_CHANCE) {
                summonCrew(1, source.getEntity() instanceof LivingEntity living ? living : this.getTarget());
            }
        }
        return hurt;
    }

    private void updateLowHealthMaxSpeed() {
        float health = this.getHealth();
        // Below 20 health the base speed is 0.15, below 50 it is 0.2, otherwise 0.375.
        double target = health < CRITICAL_HEALTH_SMOKE ? CRITICAL_HEALTH_MAX_SPEED
                : health < LOW_HEALTH_SMOKE ? LOW_HEALTH_MAX_SPEED : MAX_SPEED_ATTRIBUTE;
        AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // Set only on change, so the attribute is not rewritten every tick.
        if (speed != null && speed.getBaseValue() != target) {
            speed.setBaseValue(target);
        }
    }

    private void tickDamageSmoke() {
        // At 50 health or more both counters reset, so smoke and void damage start fresh the next
        // time health drops.
        if (this.getHealth() >= LOW_HEALTH_SMOKE) {
            voidDamageTick = 0;
            smokeTick = 0;
            return;
        }
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        boolean critical = this.getHealth() < CRITICAL_HEALTH_SMOKE;
        smokeTick++;
        Vec3 forward = forward();
        Vec3 right = new Vec3(-forward.z, 0.0, forward.x);

        int largePerVent = critical ? VENT_SMOKE_LARGE_HIGH : VENT_SMOKE_LARGE_LOW;
        // Fine smoke comes every other tick at low health and every tick at critical health.
        boolean fineTick = critical || (smokeTick & 1) == 0;
        int finePerVent = critical ? VENT_SMOKE_FINE_HIGH : VENT_SMOKE_FINE_LOW;
        for (double[] vent : SMOKE_VENTS) {
            Vec3 p = ventWorldPos(forward, right, vent);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, largePerVent, 0.45, 0.30, 0.45, 0.025);
            if (fineTick) {
                server.sendParticles(ParticleTypes.SMOKE, p.x, p.y + 0.25, p.z, finePerVent, 0.30, 0.25, 0.30, 0.045);
            }
        }

        // Extra bursts come every 12 ticks at low health and every 6 at critical, each from three
        // vents picked at random and possibly repeated.
        int belchPeriod = critical ? BELCH_PERIOD_HIGH : BELCH_PERIOD_LOW;
        if (smokeTick % belchPeriod == 0) {
            for (int i = 0; i < BELCH_VENTS; i++) {
                double[] vent = SMOKE_VENTS[this.random.nextInt(SMOKE_VENTS.length)];
                Vec3 p = ventWorldPos(forward, right, vent);
                server.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, BELCH_LARGE, 0.7, 0.5, 0.7, 0.05);
                server.sendParticles(ParticleTypes.SMOKE, p.x, p.y + 0.3, p.z, BELCH_FINE, 0.5, 0.4, 0.5, 0.07);
            }
        }

        voidDamageTick++;
        // Every 20 ticks it takes 1 damage, or 2 below 20 health; the carrier keeps losing health
        // until it dies or is healed to 50.
        if (voidDamageTick >= SMOKE_VOID_INTERVAL_TICKS) {
            voidDamageTick = 0;
            float voidDamage = this.getHealth() < CRITICAL_HEALTH_SMOKE ? SMOKE_VOID_DAMAGE_HIGH : SMOKE_VOID_DAMAGE_LOW;
            // Invulnerability is cleared so this hit lands, and the flag is reset in finally even
            // if hurt throws.
            this.invulnerableTime = 0;
            applyingVoidDamage = true;
            try {
                this.hurt(this.damageSources().fellOutOfWorld(), voidDamage);
            } finally {
                applyingVoidDamage = false;
            }
        }
    }

    private Vec3 ventWorldPos(Vec3 forward, Vec3 right, double[] vent) {
        // For yaw 0, right is (-1, 0, 0), so a vent at {4.2, 1.1, 3.0} sits 4.2 blocks toward +Z,
        // 1.1 blocks toward -X and 3 blocks up.
        return new Vec3(
                this.getX() + forward.x * vent[0] + right.x * vent[1],
                this.getY() + vent[2],
                this.getZ() + forward.z * vent[0] + right.z * vent[1]);
    }

    private void emitNoseSmokeBurst() {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        Vec3 forward = forward();
        double px = this.getX() + forward.x * NOSE_SMOKE_AHEAD;
        double py = this.getY() + NOSE_SMOKE_HEIGHT;
        double pz = this.getZ() + forward.z * NOSE_SMOKE_AHEAD;
        server.sendParticles(ParticleTypes.LARGE_SMOKE, px, py, pz, HURT_SMOKE_BURST, 0.9, 0.5, 0.9, 0.055);
        server.sendParticles(ParticleTypes.SMOKE, px, py + 0.3, pz, HURT_SMOKE_PUFF, 0.65, 0.35, 0.65, 0.035);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The flag makes the explosion and summons happen only once, even if die is called again.
        if (this.level().isClientSide || deathHandled) {
            return;
        }
        deathHandled = true;
        // The explosion has power 4, sets fires and uses TNT block rules; FactionSafeCalculator
        // spares faction members from damage and knockback.
        this.level().explode(this, null, new FactionSafeCalculator(), this.getX(), this.getY(), this.getZ(), DEATH_EXPLOSION_POWER, true, Level.ExplosionInteraction.TNT);
        // Spawns between 3 and 5 crew: 3 plus a random 0 to 2.
        summonCrew(DEATH_CREW_MIN + this.random.nextInt(DEATH_CREW_MAX - DEATH_CREW_MIN + 1), this.getTarget());
        summonGuaranteedCourier(this.getTarget());
    }

    private void summonGuaranteedCourier(@Nullable LivingEntity aggroTarget) {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        NetherCourier courier = GeneratedMod.NETHER_COURIER.get().create(server);
        if (courier == null) {
            return;
        }
        courier.setPos(this.getX(), this.getY(), this.getZ());
        courier.setYRot(this.getRandom().nextFloat() * 360.0F);
        // Summoned mobs go through normal spawn setup and are marked persistent so they do not
        // despawn.
        courier.finalizeSpawn(server,
                server.getCurrentDifficultyAt(courier.blockPosition()),
                MobSpawnType.MOB_SUMMONED,
                null);
        courier.setPersistenceRequired();
        if (isShareableAggro(aggroTarget)) {
            courier.setTarget(aggroTarget);
        }
        server.addFreshEntity(courier);
    }

    private void summonCrew(int count, @Nullable LivingEntity aggroTarget) {
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        for (int i = 0; i < count; i++) {
            // Each of the four kinds has an equal chance; create can return null, which fails the
            // Mob check and is skipped.
            Entity spawned = switch (this.random.nextInt(4)) {
                case 0 -> EntityType.WITHER_SKELETON.create(server);
                case 1 -> GeneratedMod.BERSERKER.get().create(server);
                case 2 -> GeneratedMod.NETHER_HUNTER.get().create(server);
                default -> GeneratedMod.MESMERIZER.get().create(server);
            };
            if (!(spawned instanceof Mob crew)) {
                continue;
            }
            crew.setPos(this.getX(), this.getY(), this.getZ());
            crew.setYRot(this.getRandom().nextFloat() * 360.0F);
            crew.finalizeSpawn(server,
                    server.getCurrentDifficultyAt(crew.blockPosition()),
                    MobSpawnType.MOB_SUMMONED,
                    null);
            crew.setPersistenceRequired();
            if (isShareableAggro(aggroTarget)) {
                crew.setTarget(aggroTarget);
            }
            server.addFreshEntity(crew);
        }
    }

    private boolean isShareableAggro(@Nullable LivingEntity target) {
        // Shared only when the target is alive, is not the carrier, is not a faction member and is
        // not a creative or spectator player.
        return target != null
                && target != this
                && target.isAlive()
                && !LegionAuraHandler.isFactionMember(target)
                && !isCreativePlayer(target);
    }

    private static final class FactionSafeCalculator extends ExplosionDamageCalculator {
        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity target) {
            return !LegionAuraHandler.isFactionMember(target) && super.shouldDamageEntity(explosion, target);
        }

        @Override
        public float getKnockbackMultiplier(Entity target) {
            return LegionAuraHandler.isFactionMember(target) ? 0.0F : super.getKnockbackMultiplier(target);
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null means the carrier makes no ambient sound.
        return null;
    }

    protected SoundEvent getStepSound() {
        return SoundEvents.MINECART_RIDING;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Every step uses the same sound at fixed volume and pitch, whatever block is underneath.
        this.playSound(getStepSound(), ROLL_SOUND_VOLUME, ROLL_SOUND_PITCH);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widened by the nose reach on both horizontal axes, so it is not culled while only its
        // nose is in view.
        return super.getBoundingBoxForCulling().inflate(NOSE_REACH, 0.0, NOSE_REACH);
    }
}
