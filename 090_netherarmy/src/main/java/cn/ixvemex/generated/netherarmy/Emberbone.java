/*
 * A hostile fire-themed mob that sets melee victims alight, shoots a small fireball or a wither
 * charge while holding a charge item, and switches for good to a soul-fire form once it touches
 * soul fire, which raises its speed and attack and sends all its burning through SoulFireBurn. On
 * the server, each tick refreshes a synced ignited flag from the current target, sets fire
 * underfoot, counts down the fireball cooldown and updates a fire speed boost; client ticks only
 * emit particles. The soul-fire state is a server field mirrored into synced entity data and saved
 * under "SoulFireForm". Death triggers a custom area blast and scattered ground fires. Custom lava
 * travel and floating, plus two nested water goals, let it swim in lava and run from water.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * 余烬骨：近战命中会点燃目标，手持烈焰弹时会远程发射火球；
 * 接触魂火后转为魂火形态，死亡时引爆并在周围地面放火。
 */
public class Emberbone extends Monster {
    /**
     * Burn time in seconds that doHurtTarget applies after a landed melee hit, through either
     * normal or soul-fire ignition.
     */
    private static final float MELEE_FIRE_SECONDS = 30.0f;

    /**
     * Radius of both the cubic entity query and the spherical distance filter in detonateOnDeath;
     * cast to int (5), it is also the column radius of placeGroundFire.
     */
    private static final float DEATH_EXPLOSION_RADIUS = 5.0f;
    private static final float DEATH_EXPLOSION_DAMAGE = 4.0f;
    private static final float DEATH_EXPLOSION_FIRE_SECONDS = 60.0f;

    /**
     * Natural spawns near fire, or near lava in the Overworld, succeed only when
     * random.nextInt(20) returns 0, a 1-in-20 chance.
     */
    private static final int FIRE_LAVA_SPAWN_ROLLS = 20;

    /**
     * Re-applied on every server tick while burning, so the 40-tick effect never lapses in fire
     * and only matters as a short tail if removal is skipped.
     */
    private static final int FIRE_SPEED_DURATION_TICKS = 40;

    /**
     * At spawn, an empty main hand gets a fire charge with this 20% probability.
     */
    private static final float FIREBALL_CHANCE = 0.2f;
    /**
     * After a shot the cooldown is set to 30 and decremented before the check, so it reaches 0 and
     * fires again exactly 30 ticks later.
     */
    private static final int FIREBALL_INTERVAL_TICKS = 30;
    /**
     * 16 blocks squared (256), compared against distanceToSqr so no square root is needed.
     */
    private static final double FIREBALL_RANGE_SQR = 16.0 * 16.0;

    /**
     * moveRelative adds this small force per tick in lava, then the velocity is multiplied by the
     * 0.9 damping, which caps lava swim speed.
     */
    private static final float LAVA_SWIM_RELATIVE_FORCE = 0.02f;
    private static final double LAVA_SWIM_DAMPING = 0.9;

    /**
     * Fixed modifier ids let applySoulFireSpeed and applySoulFireDamage check getModifier first,
     * so the bonus is added once even when both loading and the transition run.
     */
    private static final ResourceLocation SOUL_FIRE_SPEED_ID =
            ResourceLocation.fromNamespaceAndPath("netherarmy", "emberbone_soul_fire_speed");
    private static final ResourceLocation SOUL_FIRE_DAMAGE_ID =
            ResourceLocation.fromNamespaceAndPath("netherarmy", "emberbone_soul_fire_damage");

    /**
     * Client-visible copy of soulFireForm, read by isSoulFireForm on the client to pick the
     * particle type.
     */
    private static final EntityDataAccessor<Boolean> DATA_SOUL_FIRE_FORM =
            SynchedEntityData.defineId(Emberbone.class, EntityDataSerializers.BOOLEAN);

    /**
     * Written by the server from target state; isOnFire ORs it in, so the mob looks burning while
     * chasing a live target even with no fire ticks.
     */
    private static final EntityDataAccessor<Boolean> DATA_IGNITED =
            SynchedEntityData.defineId(Emberbone.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-side source of truth for the form; it is only ever set to true in this class, so the
     * form is permanent.
     */
    private boolean soulFireForm;

    private int fireballCooldown;

    /**
     * Remembers that the speed effect came from standing in fire, so it is removed once the fire
     * ends.
     */
    private boolean fireSpeedActive;

    /**
     * Loot pickup is enabled, so the main-hand item, which decides fireball ammo and type, can
     * change after spawn.
     */
    public Emberbone(final EntityType<? extends Emberbone> entityType, final Level level) {
        super(entityType, level);
        this.xpReward = 5;
        this.setCanPickUpLoot(true);
        // 怕水：寻路时尽量避开水。
        this.setPathfindingMalus(PathType.WATER, 16.0f);
        // 岩浆里寻路不加代价。
        this.setPathfindingMalus(PathType.LAVA, 0.0f);
    }

    /**
     * Base values; soul-fire modifiers add 50% of base speed (0.25 becomes 0.375) and 100% of base
     * attack (3 becomes 6), both as ADD_MULTIPLIED_BASE.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 35.0);
    }

    /**
     * Both flags must be defined here, defaulting to false, before any entityData.get or set in
     * tick, isOnFire or load.
     */
    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SOUL_FIRE_FORM, false);
        builder.define(DATA_IGNITED, false);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers run first; flee-water (MOVE flag) outranks melee, so a wet mob breaks off
        // its attack to reach dry ground, while float-in-water only claims JUMP.
        this.goalSelector.addGoal(0, new FloatInWaterGoal(this));
        this.goalSelector.addGoal(1, new FleeWaterGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 1.0, 0.0f));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Retaliation comes first, then players, then piglins and iron golems at equal priority.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new InstantLockTargetGoal<Player>(this, Player.class, true));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<AbstractPiglin>(this, AbstractPiglin.class, true));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<IronGolem>(this, IronGolem.class, true));
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(
            final ServerLevelAccessor level,
            final DifficultyInstance difficulty,
            final MobSpawnType spawnType,
            @Nullable SpawnGroupData spawnGroupData
    ) {
        // The charge is equipped after super so it only fills a still-empty main hand; a drop
        // chance of 0 keeps the spawned charge from dropping on death.
        spawnGroupData = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        if (!this.level().isClientSide && this.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty()
                && this.random.nextFloat() < FIREBALL_CHANCE) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.FIRE_CHARGE));
            this.setDropChance(EquipmentSlot.MAINHAND, 0.0f);
        }
        return spawnGroupData;
    }

    /**
     * Either charge type counts as ammo; which one is held decides the projectile in
     * shootFireball.
     */
    private boolean hasFireballAmmo() {
        final ItemStack mainhand = this.getItemBySlot(EquipmentSlot.MAINHAND);
        return mainhand.is(Items.FIRE_CHARGE)
                || mainhand.is(GeneratedMod.WITHER_CHARGE_ITEM.get());
    }

    private boolean isHoldingWitherCharge() {
        return this.getItemBySlot(EquipmentSlot.MAINHAND).is(GeneratedMod.WITHER_CHARGE_ITEM.get());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITHER_SKELETON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(final net.minecraft.world.damagesource.DamageSource source) {
        return SoundEvents.WITHER_SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SKELETON_DEATH;
    }

    @Override
    protected void playStepSound(final BlockPos pos, final BlockState state) {
        this.playSound(SoundEvents.WITHER_SKELETON_STEP, 0.15f, 1.0f);
    }

    /**
     * Adds 10 armor on top of any equipment armor while isInFireOrLava holds.
     */
    @Override
    public int getArmorValue() {
        return this.isInFireOrLava() ? 10 + super.getArmorValue() : super.getArmorValue();
    }

    /**
     * True in lava, while any fire ticks remain, or when a BaseFireBlock (ordinary or soul fire)
     * lies in the slightly inflated bounding box.
     */
    private boolean isInFireOrLava() {
        return this.isInLava()
               || this.getRemainingFireTicks() > 0
               || this.anyBlockInBoundingBox(state -> (Object) state.getBlock() instanceof BaseFireBlock);
    }

    /**
     * Same test as isInFireOrLava without lava, so standing in lava alone does not grant the speed
     * boost.
     */
    private boolean isInFire() {
        if (this.getRemainingFireTicks() > 0) {
            return true;
        }
        return this.anyBlockInBoundingBox(state -> (Object) state.getBlock() instanceof BaseFireBlock);
    }

    /**
     * Runs every server tick from tick(); the else branch also removes a Speed effect from any
     * other source once the mob is out of fire.
     */
    private void applyFireSpeedBoost() {
        if (this.isInFire()) {
            this.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SPEED, FIRE_SPEED_DURATION_TICKS, 0, true, true));
            this.fireSpeedActive = true;
        } else if (this.fireSpeedActive || this.hasEffect(MobEffects.MOVEMENT_SPEED)) {
            this.removeEffect(MobEffects.MOVEMENT_SPEED);
            this.fireSpeedActive = false;
        }
    }

    @Override
    public boolean isOnFire() {
        return super.isOnFire() || this.entityData.get(DATA_IGNITED);
    }

    @Override
    public boolean isInvulnerableTo(final net.minecraft.world.damagesource.DamageSource source) {
        return source.is(DamageTypeTags.IS_EXPLOSION) || super.isInvulnerableTo(source);
    }

    /**
     * Fire is applied only when super reports the hit landed; a blocked or missed hit burns
     * nothing.
     */
    @Override
    public boolean doHurtTarget(final Entity target) {
        if (!super.doHurtTarget(target)) {
            return false;
        }
        if (target instanceof LivingEntity living) {
            this.burnTarget(living, MELEE_FIRE_SECONDS);
        }
        return true;
    }

    /**
     * Soul-fire form delegates to SoulFireBurn.ignite; otherwise vanilla igniteForSeconds is used.
     */
    private void burnTarget(final LivingEntity target, final float seconds) {
        if (this.isSoulFireForm()) {
            SoulFireBurn.ignite(target, seconds);
        } else {
            target.igniteForSeconds(seconds);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        final LivingEntity target = this.getTarget();
        // Ignited means a live target while not in lava or water; the synced value is only written
        // when it changes, which avoids a resend every tick.
        final boolean ignited = target != null
                && target.isAlive()
                && !this.isInLava()
                && !this.isInWater();
        if (ignited != this.entityData.get(DATA_IGNITED)) {
            this.entityData.set(DATA_IGNITED, ignited);
        }
        if (ignited) {
            // While ignited, this tries every tick to set fire in the mob's own block.
            this.igniteGroundUnderfoot();
        }

        // The cooldown counts down even with no target or ammo, so a charge picked up later can
        // fire once it reaches 0.
        if (this.fireballCooldown > 0) {
            this.fireballCooldown--;
        }
        if (this.fireballCooldown > 0 || !this.hasFireballAmmo() || target == null || !target.isAlive()) {
            return;
        }
        final double distanceSqr = this.distanceToSqr(target);
        // The lower bound rejects a target at the same position, where the direction could not be
        // normalized.
        if (distanceSqr > FIREBALL_RANGE_SQR || distanceSqr < 1.0e-6 || !this.hasLineOfSight(target)) {
            return;
        }
        this.shootFireball(target);
        this.fireballCooldown = FIREBALL_INTERVAL_TICKS;
    }

    /**
     * The projectile spawns half a block ahead of the eyes along the unit direction; with eyes at
     * x=10 and direction (1,0,0) it appears at x=10.5. The pitch varies between 0.92 and 1.08.
     */
    private void shootFireball(final LivingEntity target) {
        final Vec3 eyes = this.getEyePosition();
        final Vec3 toward = target.getEyePosition().subtract(eyes);
        // A second zero-length guard, now on eye positions, which can coincide even when foot
        // positions differ.
        if (toward.lengthSqr() < 1.0e-6) {
            return;
        }
        final Vec3 dir = toward.normalize();
        final double spawnX = eyes.x + dir.x * 0.5;
        final double spawnY = eyes.y + dir.y * 0.5;
        final double spawnZ = eyes.z + dir.z * 0.5;
        if (this.isHoldingWitherCharge()) {
            final WitherCharge charge = new WitherCharge(this, this.level(), dir);
            charge.setPos(spawnX, spawnY, spawnZ);
            charge.setFactionPassthrough(true);
            charge.launch(dir);
            this.level().addFreshEntity(charge);
        } else {
            final SmallFireball fireball = new SmallFireball(this.level(), this, dir);
            fireball.setPos(spawnX, spawnY, spawnZ);
            this.level().addFreshEntity(fireball);
        }
        this.playSound(SoundEvents.FIRECHARGE_USE, 1.0f,
                0.92f + this.getRandom().nextFloat() * 0.16f);
    }

    /**
     * Needs mobGriefing; fire goes into the mob's own block only when the block below has a sturdy
     * top face and fire may be placed there.
     */
    private void igniteGroundUnderfoot() {
        if (!(this.level() instanceof final ServerLevel serverLevel)) {
            return;
        }
        if (!serverLevel.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            return;
        }
        final BlockPos ground = this.blockPosition().below();
        if (serverLevel.getBlockState(ground).isFaceSturdy(serverLevel, ground, Direction.UP)
                && BaseFireBlock.canBePlacedAt(serverLevel, this.blockPosition(), Direction.UP)) {
            serverLevel.setBlockAndUpdate(this.blockPosition(), BaseFireBlock.getState(serverLevel, this.blockPosition()));
        }
    }

    /**
     * Constant true, read by FleeWaterGoal to decide whether water or rain counts as harmful.
     */
    public boolean isSensitiveToWater() {
        return true;
    }

    /**
     * 是否处于魂火形态：客户端读同步数据，服务端读自身字段。
     */
    public boolean isSoulFireForm() {
        return this.level().isClientSide ? this.entityData.get(DATA_SOUL_FIRE_FORM) : this.soulFireForm;
    }

    @Override
    public void tick() {
        // floatInLava runs on both sides so client prediction matches; the client then only shows
        // particles and returns before the server-only checks.
        super.tick();
        this.floatInLava();
        if (this.level().isClientSide) {
            this.emitAmbientParticles();
            return;
        }
        // The transition check is skipped once in soul-fire form, so it happens at most once per
        // entity on the server.
        if (!this.soulFireForm && this.touchesSoulFire()) {
            this.becomeSoulFireForm();
        }
        this.applyFireSpeedBoost();
    }

    /**
     * First asks SoulFireBurn.isSoulFlame about this entity, then falls back to scanning the
     * bounding box for soul fire blocks.
     */
    private boolean touchesSoulFire() {
        if (SoulFireBurn.isSoulFlame(this)) {
            return true;
        }
        return this.anyBlockInBoundingBox(state -> state.is(net.minecraft.world.level.block.Blocks.SOUL_FIRE));
    }

    /**
     * The 0.05 inflation counts blocks just touching the box; for example, a box edge at x=0.97
     * grows to 1.02, so column x=1 is checked as well. betweenClosed includes both corners.
     */
    private boolean anyBlockInBoundingBox(final Predicate<BlockState> predicate) {
        final AABB box = this.getBoundingBox().inflate(0.05);
        final BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        final BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (final BlockPos cursor : BlockPos.betweenClosed(min, max)) {
            if (predicate.test(this.level().getBlockState(cursor))) {
                return true;
            }
        }
        return false;
    }

    private void becomeSoulFireForm() {
        // The field is set before the synced value and the modifiers, so isSoulFireForm on the
        // server already reports true for anything that follows.
        this.soulFireForm = true;
        this.entityData.set(DATA_SOUL_FIRE_FORM, true);
        this.applySoulFireSpeed();
        this.applySoulFireDamage();
        // 转为魂火形态时，把手里的烈焰弹换成凋灵弹。
        if (this.getItemBySlot(EquipmentSlot.MAINHAND).is(Items.FIRE_CHARGE)) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.WITHER_CHARGE_ITEM.get()));
        }
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.SOUL_ESCAPE.value(), this.getSoundSource(), 1.0f, 1.0f);
        if (this.level() instanceof final ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    this.getX(), this.getY(0.5), this.getZ(), 60, 0.6, 1.0, 0.6, 0.02);
        }
    }

    private void applySoulFireSpeed() {
        final AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(SOUL_FIRE_SPEED_ID) == null) {
            // The null check on the fixed id keeps this idempotent, so repeated calls never stack
            // the bonus.
            speed.addPermanentModifier(new AttributeModifier(
                    SOUL_FIRE_SPEED_ID, 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    private void applySoulFireDamage() {
        final AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null && attack.getModifier(SOUL_FIRE_DAMAGE_ID) == null) {
            attack.addPermanentModifier(new AttributeModifier(
                    SOUL_FIRE_DAMAGE_ID, 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    private void emitAmbientParticles() {
        // Emits a particle on about one client tick in four.
        if (this.random.nextInt(4) != 0) {
            return;
        }
        this.level().addParticle(
                this.isSoulFireForm() ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                this.getRandomX(0.5),
                this.getRandomY(),
                this.getRandomZ(0.5),
                0.0, 0.0, 0.0);
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the form is saved; fireballCooldown, fireSpeedActive and the ignited flag start
        // from their defaults after loading.
        tag.putBoolean("SoulFireForm", this.soulFireForm);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Restores the form quietly, without the sound, particles or charge swap of
        // becomeSoulFireForm; the id checks stop the modifiers from being added twice.
        if (tag.getBoolean("SoulFireForm")) {
            this.soulFireForm = true;
            this.entityData.set(DATA_SOUL_FIRE_FORM, true);
            this.applySoulFireSpeed();
            this.applySoulFireDamage();
        }
    }

    @Override
    public void die(final DamageSource source) {
        // The blast runs before super.die, while this entity is still in the level and can be the
        // explosion source.
        if (!this.level().isClientSide) {
            this.detonateOnDeath();
        }
        super.die(source);
    }

    private void detonateOnDeath() {
        if (!(this.level() instanceof final ServerLevel serverLevel)) {
            return;
        }
        // The form is read once so the particles and every burn in this blast use the same fire
        // type.
        final boolean soulFire = this.isSoulFireForm();
        final double centerX = this.getX();
        final double centerY = this.getY(0.5);
        final double centerZ = this.getZ();
        serverLevel.playSound(null, centerX, centerY, centerZ, GeneratedMod.EMBERBONE_DETONATE.get(),
                SoundSource.HOSTILE, 1.0f, 1.0f);
        serverLevel.sendParticles(soulFire ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME,
                centerX, centerY, centerZ, 180, 2.5, 1.5, 2.5, 0.05);
        serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                centerX, centerY, centerZ, 40, 2.0, 1.2, 2.0, 0.02);
        final DamageSource explosionSource = serverLevel.damageSources().explosion(this, this);
        // The cube catches candidates and the squared-distance check trims them to a sphere; an
        // entity offset by (3,3,3) has distance squared 27 > 25 and is skipped, though it is
        // inside the cube.
        final AABB impact = new AABB(
                centerX - DEATH_EXPLOSION_RADIUS, centerY - DEATH_EXPLOSION_RADIUS, centerZ - DEATH_EXPLOSION_RADIUS,
                centerX + DEATH_EXPLOSION_RADIUS, centerY + DEATH_EXPLOSION_RADIUS, centerZ + DEATH_EXPLOSION_RADIUS);
        final double radiusSqr = DEATH_EXPLOSION_RADIUS * DEATH_EXPLOSION_RADIUS;
        for (final LivingEntity candidate : serverLevel.getEntitiesOfClass(LivingEntity.class, impact)) {
            if (candidate == this || !candidate.isAlive()) {
                continue;
            }
            if (candidate.distanceToSqr(centerX, centerY, centerZ) > radiusSqr) {
                continue;
            }
            // The burn is applied even if hurt rejects the damage, so an entity immune to
            // explosions still catches fire.
            candidate.hurt(explosionSource, DEATH_EXPLOSION_DAMAGE);
            this.burnTarget(candidate, DEATH_EXPLOSION_FIRE_SECONDS);
        }
        if (serverLevel.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING)) {
            this.placeGroundFire();
        }
    }

    /**
     * Columns with dx²+dz² ≤ 25 form a disc; for example (3,4) gives 25 and is kept, while (4,4)
     * gives 32 and is dropped. Each kept column has a 35% chance, and is scanned from 3 above to 4
     * below; fire goes on the highest sturdy top face with a placeable spot, and then that column
     * stops.
     */
    private void placeGroundFire() {
        final Level level = this.level();
        final BlockPos center = this.blockPosition();
        final int radius = (int) DEATH_EXPLOSION_RADIUS;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                if (this.random.nextFloat() > 0.35f) {
                    continue;
                }
                for (int dy = 3; dy >= -4; dy--) {
                    final BlockPos ground = center.offset(dx, dy, dz);
                    final BlockPos spot = ground.above();
                    if (level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)
                            && BaseFireBlock.canBePlacedAt(level, spot, Direction.UP)) {
                        level.setBlockAndUpdate(spot, BaseFireBlock.getState(level, spot));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Standing on a stable lava surface with no lava above counts as on ground, letting it walk on
     * lava. Otherwise vertical speed eases toward y*0.5+0.05 clamped to ±0.08: -0.2 becomes -0.05,
     * and any upward drift settles at 0.08.
     */
    private void floatInLava() {
        if (!this.isInLava()) {
            return;
        }
        final CollisionContext collisionContext = CollisionContext.of(this);
        if (collisionContext.isAbove(LiquidBlock.STABLE_SHAPE, this.blockPosition(), true)
                && !this.level().getFluidState(this.blockPosition().above()).is(FluidTags.LAVA)) {
            this.setOnGround(true);
            return;
        }
        final Vec3 movement = this.getDeltaMovement();
        final double targetVerticalSpeed = Mth.clamp(movement.y * 0.5 + 0.05, -0.08, 0.08);
        this.setDeltaMovement(movement.x, targetVerticalSpeed, movement.z);
    }

    /**
     * Custom lava swimming only applies where this instance controls the movement and the fluid
     * cannot be stood on; everything else uses vanilla travel.
     */
    @Override
    public void travel(final Vec3 travelVector) {
        final FluidState fluidState = this.level().getFluidState(this.blockPosition());
        if (this.isControlledByLocalInstance()
                && this.isInLava()
                && this.isAffectedByFluids()
                && !this.canStandOnFluid(fluidState)) {
            final double startY = this.getY();
            this.moveRelative(LAVA_SWIM_RELATIVE_FORCE, travelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());
            Vec3 motion = this.getDeltaMovement().scale(LAVA_SWIM_DAMPING);
            // With no target it sinks slowly by 0.003 per tick; with one it keeps its depth while
            // chasing.
            if (this.getTarget() == null) {
                motion = motion.add(0.0, -0.003, 0.0);
            }
            this.setDeltaMovement(motion);

            // The vertical offset corrects for how far this tick's move already rose or fell; if
            // the spot 0.6 higher is free after a wall bump, an upward push of 0.3 lifts it out
            // onto the bank.
            if (this.horizontalCollision
                    && this.isFree(
                    motion.x,
                    motion.y + 0.6 - this.getY() + startY,
                    motion.z)) {
                this.setDeltaMovement(motion.x, 0.3, motion.z);
            }
            return;
        }
        super.travel(travelVector);
    }

    @Override
    protected void checkFallDamage(final double y, final boolean onGround, final BlockState state, final BlockPos pos) {
        this.checkInsideBlocks();
        // In lava the fall distance is reset, so a long drop ending in lava deals no fall damage.
        if (this.isInLava()) {
            this.resetFallDistance();
        } else {
            super.checkFallDamage(y, onGround, state, pos);
        }
    }

    /**
     * The server marks it swimming exactly while in lava; isVisuallySwimming and isPushedByFluid
     * follow that flag, so lava currents don't push it while it swims.
     */
    public void updateSwimming() {
        if (!this.level().isClientSide) {
            this.setSwimming(this.isInLava());
        }
    }

    public boolean isVisuallySwimming() {
        return this.isSwimming();
    }

    public boolean isPushedByFluid() {
        return !this.isSwimming();
    }

    public static boolean checkEmberboneSpawnRules(
            final EntityType<Emberbone> entityType,
            final ServerLevelAccessor level,
            final MobSpawnType spawnType,
            final BlockPos pos,
            final RandomSource random
    ) {
        // Peaceful always blocks the spawn; spawns other than natural and chunk-generation
        // (spawners, eggs, commands) are then always allowed.
        if (level.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        final boolean naturalSpawn = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        if (!naturalSpawn) {
            return true;
        }
        final boolean nearLava = hasLavaWithin(level, pos);
        final boolean nearFire = hasFireWithin(level, pos);
        // Natural spawns need lava or a fire block in the 3x3x3 cube around pos. Lava outside the
        // Overworld always allows the spawn; Overworld lava or fire alone falls through to the
        // 1-in-20 roll.
        if (!nearLava && !nearFire) {
            return false;
        }
        if (nearLava && !level.getLevel().dimension().equals(Level.OVERWORLD)) {
            return true;
        }
        return random.nextInt(FIRE_LAVA_SPAWN_ROLLS) == 0;
    }

    /**
     * Checks all 27 positions of the cube centred on pos; soul fire counts as well, since it is a
     * BaseFireBlock.
     */
    private static boolean hasFireWithin(final ServerLevelAccessor level, final BlockPos pos) {
        for (final BlockPos cursor : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if ((Object) level.getBlockState(cursor).getBlock() instanceof BaseFireBlock) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasLavaWithin(final ServerLevelAccessor level, final BlockPos pos) {
        for (final BlockPos cursor : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
            if (level.getFluidState(cursor).is(FluidTags.LAVA)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 水深超过可跳高度时随机跳跃，让它浮在水面上。
     */
    private static final class FloatInWaterGoal extends Goal {
        private final Emberbone mob;

        private FloatInWaterGoal(final Emberbone mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Only active when the water is deeper than the mob's jump threshold, so shallow water
            // does not trigger constant jumping.
            return this.mob.isInWater() && this.mob.getFluidHeight(FluidTags.WATER) > this.mob.getFluidJumpThreshold();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // requiresUpdateEveryTick makes this run each tick, and the 80% roll keeps the mob
            // bobbing at the surface.
            if (this.mob.getRandom().nextFloat() < 0.8f) {
                this.mob.getJumpControl().jump();
            }
        }
    }

    /**
     * 怕水：在水里或淋雨时寻找附近干燥的落脚点并逃过去；多次重寻路仍无进展则暂时放弃。
     */
    private static final class FleeWaterGoal extends Goal {
        /**
         * The search walks positions in Manhattan order out to 10 blocks horizontally and 3
         * vertically, stopping after 500 tests even if unfinished.
         */
        private static final int SEARCH_RADIUS = 10;
        private static final int SEARCH_HEIGHT = 3;
        /** 单次搜索最多检查的位置数 */
        private static final int MAX_SPOT_TESTS = 500;
        private static final int SCAN_INTERVAL_TICKS = 5;
        private static final int REPATH_INTERVAL_TICKS = 20;
        /** 放弃后再次搜索前的冷却（3 秒） */
        private static final int GIVE_UP_COOLDOWN_TICKS = 60;
        private static final double ARRIVE_DISTANCE_SQR = 4.0;
        /** 连续这么多次重寻路距离都没缩短就判定卡住 */
        private static final int MAX_STALLED_REPATHS = 3;
        private static final double MIN_PROGRESS_SQR = 1.0;
        private static final double ESCAPE_SPEED = 1.25;
        /**
         * Number of stacked blocks above a spot that must be clear, dry and free of bubble
         * columns.
         */
        private static final int BODY_BLOCKS = 3;
        private final Emberbone mob;
        @Nullable
        private Vec3 destination;
        private int scanCooldown;
        private int repathCooldown;
        private int stalledRepaths;
        /**
         * Starts at MAX_VALUE so the first progress check after a new destination always counts as
         * progress.
         */
        private double lastDistanceSqr = Double.MAX_VALUE;
        /**
         * Set when pathfinding fails, so tick keeps steering the move control straight at the
         * destination.
         */
        private boolean directSwim;

        private FleeWaterGoal(final Emberbone mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        private boolean isTakingWaterDamage() {
            return this.mob.isSensitiveToWater() && this.mob.isInWaterRainOrBubble();
        }

        @Override
        public boolean canUse() {
            // Leaving water resets the cooldown, so the first wet tick scans at once instead of
            // waiting.
            if (!this.isTakingWaterDamage()) {
                this.scanCooldown = 0;
                return false;
            }
            if (this.scanCooldown > 0) {
                this.scanCooldown--;
                return false;
            }
            // While wet, a rescan happens at most every 5 ticks, or every 60 after giveUp; canUse
            // only succeeds when a safe spot was found.
            this.scanCooldown = SCAN_INTERVAL_TICKS;
            this.destination = findSafeGround();
            // 换了新目标，重置进度与卡住计数
            this.lastDistanceSqr = Double.MAX_VALUE;
            this.stalledRepaths = 0;
            return this.destination != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on arrival within 2 blocks (squared 4), when dry, or after giveUp clears the
            // destination, which then triggers stop.
            return this.destination != null
                    && this.isTakingWaterDamage()
                    && this.mob.distanceToSqr(this.destination) > ARRIVE_DISTANCE_SQR;
        }

        @Override
        public void start() {
            this.repathCooldown = REPATH_INTERVAL_TICKS;
            this.navigate();
        }

        @Override
        public void tick() {
            final Vec3 target = this.destination;
            if (target == null) {
                return;
            }
            // Between repaths, direct swimming re-issues the wanted position every tick; a
            // pathfinding run is left alone.
            if (--this.repathCooldown > 0) {
                if (this.directSwim) {
                    this.mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, ESCAPE_SPEED);
                }
                return;
            }
            this.repathCooldown = REPATH_INTERVAL_TICKS;
            // 每次重寻路时检查距离是否有缩短
            final double distanceSqr = this.mob.distanceToSqr(target);
            // Fewer than 1 unit of squared distance gained counts as stalled, for example 50
            // dropping to 49.5. stalledRepaths is only reset by canUse, stop and giveUp, so the
            // third stalled check since the destination was chosen gives up, even with progress in
            // between.
            if (distanceSqr > this.lastDistanceSqr - MIN_PROGRESS_SQR
                    && ++this.stalledRepaths >= MAX_STALLED_REPATHS) {
                this.giveUp();
                return;
            }
            this.lastDistanceSqr = distanceSqr;
            this.navigate();
        }

        @Override
        public void stop() {
            this.destination = null;
            this.directSwim = false;
            this.stalledRepaths = 0;
            this.mob.getNavigation().stop();
        }

        /**
         * Clearing the destination ends the goal through canContinueToUse, and stop then halts
         * navigation; the 60-tick scan cooldown set here survives stop.
         */
        private void giveUp() {
            this.destination = null;
            this.directSwim = false;
            this.stalledRepaths = 0;
            this.scanCooldown = GIVE_UP_COOLDOWN_TICKS;
        }

        private void navigate() {
            final Vec3 target = this.destination;
            if (target == null) {
                return;
            }
            this.directSwim = false;
            // moveTo returns false when no path is found; the mob then falls back to heading
            // straight for the destination.
            if (!this.mob.getNavigation().moveTo(target.x, target.y, target.z, ESCAPE_SPEED)) {
                // 找不到路径时直接让移动控制朝目标点移动
                this.directSwim = true;
                this.mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, ESCAPE_SPEED);
            }
        }

        /**
         * 由近及远寻找安全落脚点；不在水中（只是淋雨）时还要求该处淋不到雨。
         */
        @Nullable
        private Vec3 findSafeGround() {
            final BlockPos origin = this.mob.blockPosition();
            // Shelter is required only when wet from rain but not standing in water or a bubble
            // column.
            final boolean requireShelter = !this.mob.isInWaterOrBubble();
            int testsLeft = MAX_SPOT_TESTS;
            for (final BlockPos pos : BlockPos.withinManhattan(origin, SEARCH_RADIUS, SEARCH_HEIGHT, SEARCH_RADIUS)) {
                if (testsLeft-- <= 0) {
                    break;
                }
                if (this.isSafeSpot(pos, requireShelter)) {
                    // Returns the bottom centre of the block so arrival distance is measured at
                    // foot level.
                    return Vec3.atBottomCenterOf(pos);
                }
            }
            return null;
        }

        private boolean isSafeSpot(final BlockPos pos, final boolean requireShelter) {
            final Level level = this.mob.level();
            // Positions outside the build height are rejected before any block state is read.
            if (pos.getY() < level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight()) {
                return false;
            }
            // 站得稳
            final BlockPos below = pos.below();
            if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                return false;
            }
            // 身体所占的格子：无碰撞、不含水、不是气泡柱
            for (int i = 0; i < BODY_BLOCKS; i++) {
                final BlockPos body = pos.above(i);
                final BlockState state = level.getBlockState(body);
                if (!state.getCollisionShape(level, body).isEmpty()
                        || state.getFluidState().is(FluidTags.WATER)
                        || state.is(Blocks.BUBBLE_COLUMN)) {
                    return false;
                }
            }
            // 需要遮蔽时，该处不能淋到雨
            return !requireShelter || !level.isRainingAt(pos);
        }
    }
}
