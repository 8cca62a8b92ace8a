/*
 * Builds a mob with a ten-second fuse that chases its target but never attacks. Each server tick
 * it ages a synced life counter, raises its base speed once per second and flashes red faster as
 * the count grows. At 200 ticks it explodes and removes itself outside the overworld; in the
 * overworld it locks its facing, switches off its AI and falls asleep. The counter, the sleep and
 * detonation flags and the locked angles live in synced entity data, so client and server agree.
 * Each side counts its own sleep animation, and once that count is full the hitbox becomes a long
 * box built from the locked facing.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Bedserker extends Berserker {
    /**
     * Fuse length is 20 ticks per second for ten seconds, so 200 ticks; the life counter is capped
     * at this value.
     */
    private static final int DETONATION_TICKS = 20 * 10;
    /**
     * Ticks the sleep animation takes to fill; the lying hitbox applies only once the count
     * reaches this.
     */
    private static final int SLEEP_ANIMATION_TICKS = 10;
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(1.25F, 2.4F);
    /**
     * Lying width and height; makeBoundingBox builds its own rotated footprint and takes only the
     * height from here.
     */
    public static final EntityDimensions LYING_DIMENSIONS = EntityDimensions.scalable((float) (0.6 * 2.0), 1.7F);
    private static final double LYING_HALF_WIDTH = 0.6;
    /**
     * Distances from the entity position to the two ends of the lying box along its facing; the
     * back end is 0.225 longer, so the box sits slightly behind the position.
     */
    private static final double LYING_FRONT = 1.1625;
    private static final double LYING_BACK = 1.3875;
    private static final double FOLLOW_RANGE_BLOCKS = 30.0;
    /**
     * Base speed is 0.375, which applySpeedRamp multiplies by 1.05 for each elapsed second.
     */
    private static final double BASE_MOVEMENT_SPEED = 0.75 * 0.5;
    private static final double SPEED_RAMP_PER_SECOND = 1.05;
    /**
     * Advanced only on the server and synced so the client can draw the red flash from it.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> DATA_LIFE_TICKS = net.minecraft.network.syncher.SynchedEntityData.defineId(Bedserker.class, net.minecraft.network.syncher.EntityDataSerializers.INT);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_SLEEPING = net.minecraft.network.syncher.SynchedEntityData.defineId(Bedserker.class, net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_DETONATED = net.minecraft.network.syncher.SynchedEntityData.defineId(Bedserker.class, net.minecraft.network.syncher.EntityDataSerializers.BOOLEAN);
    /**
     * Yaw and head yaw captured when the mob falls asleep, then reapplied every tick so the
     * sleeper cannot turn.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> DATA_LOCKED_Y_ROT = net.minecraft.network.syncher.SynchedEntityData.defineId(Bedserker.class, net.minecraft.network.syncher.EntityDataSerializers.FLOAT);
    private static final net.minecraft.network.syncher.EntityDataAccessor<Float> DATA_LOCKED_Y_HEAD_ROT = net.minecraft.network.syncher.SynchedEntityData.defineId(Bedserker.class, net.minecraft.network.syncher.EntityDataSerializers.FLOAT);
    /**
     * Kept separately on each side and neither synced nor saved; after a reload it restarts at
     * zero, so a sleeper gets its lying box back ten ticks later.
     */
    private int sleepAnimationTicks;
    /**
     * Whether dimensions and bounding box use the lying shape; changed only in updateLyingHitbox.
     */
    private boolean lyingHitbox;
    /**
     * Last lit state seen by tickRedFlashSound, so the sound plays only on a change from dark to
     * lit.
     */
    private boolean redFlashLit;
    /**
     * Starts at -1 so the first ramp call, at second 0, always sets the base speed, including
     * after a reload.
     */
    private int appliedSpeedSeconds = -1;

    public Bedserker(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
        // Persistence keeps the mob from despawning before its fuse ends.
        this.xpReward = 20;
        this.setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults make a new mob awake and unexploded, with its counter at zero.
        builder.define(DATA_LIFE_TICKS, 0);
        builder.define(DATA_SLEEPING, false);
        builder.define(DATA_DETONATED, false);
        builder.define(DATA_LOCKED_Y_ROT, 0.0F);
        builder.define(DATA_LOCKED_Y_HEAD_ROT, 0.0F);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the counter, the sleep flag and the locked facing are written; sleepAnimationTicks
        // and the speed ramp are rebuilt by tick after loading.
        tag.putInt("BedserkerLifeTicks", this.entityData.get(DATA_LIFE_TICKS));
        tag.putBoolean("BedserkerSleeping", this.entityData.get(DATA_SLEEPING));
        tag.putFloat("BedserkerLockedYRot", this.entityData.get(DATA_LOCKED_Y_ROT));
        tag.putFloat("BedserkerLockedYHeadRot", this.entityData.get(DATA_LOCKED_Y_HEAD_ROT));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys read as 0 or false, which gives an awake mob whose fuse starts from zero.
        this.entityData.set(DATA_LIFE_TICKS, tag.getInt("BedserkerLifeTicks"));
        this.entityData.set(DATA_SLEEPING, tag.getBoolean("BedserkerSleeping"));
        this.entityData.set(DATA_LOCKED_Y_ROT, tag.getFloat("BedserkerLockedYRot"));
        this.entityData.set(DATA_LOCKED_Y_HEAD_ROT, tag.getFloat("BedserkerLockedYHeadRot"));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from wither skeleton attributes: 1000 health, no armor or attack damage, full
        // knockback resistance and a 30-block follow range; applySpeedRamp later overwrites the
        // speed.
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 1000.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, BASE_MOVEMENT_SPEED)
                .add(Attributes.ATTACK_DAMAGE, 0.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE_BLOCKS);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Removes any melee attack goal registered above, so the mob only chases; the pursuit goal
        // runs at priority 2 with a 1.2 speed multiplier.
        this.goalSelector.removeAllGoals(goal -> goal instanceof MeleeAttackGoal);
        this.goalSelector.addGoal(2, new BedserkerPursuitGoal(this, 1.2));
    }

    @Override
    public void reassessWeaponGoal() {
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        return false;
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Gives a helmet only and an empty main hand; neither item drops on death.
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(GeneratedMod.BERSERKER_HELMET.get()));
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level, DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType spawnType, net.minecraft.world.entity.SpawnGroupData groupData) {
        // Equipment is reset after the inherited spawn setup, so any armor or weapon it chose is
        // cleared and only the helmet remains.
        net.minecraft.world.entity.SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(GeneratedMod.BERSERKER_HELMET.get()));
        this.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        return result;
    }

    @Override
    public boolean canHoldItem(ItemStack stack) {
        return false;
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // The client only advances or rewinds its own animation count, holds the locked facing for
        // rendering and matches the hitbox; the timer itself runs on the server.
        if (this.level().isClientSide()) {
            if (this.isSleepingState()) {
                this.sleepAnimationTicks = Math.min(SLEEP_ANIMATION_TICKS, this.sleepAnimationTicks + 1);
                this.applyLockedRotation();
            } else {
                this.sleepAnimationTicks = Math.max(0, this.sleepAnimationTicks - 1);
            }
            this.updateLyingHitbox();
            return;
        }

        // Once asleep, the server no longer advances the timer; it refreezes the mob every tick
        // and resets the flash edge tracker.
        if (this.isSleepingState()) {
            this.sleepAnimationTicks = Math.min(SLEEP_ANIMATION_TICKS, this.sleepAnimationTicks + 1);
            this.freezeAfterSleep();
            this.updateLyingHitbox();
            this.redFlashLit = false;
            return;
        }

        this.sleepAnimationTicks = Math.max(0, this.sleepAnimationTicks - 1);
        this.updateLyingHitbox();

        // The counter stops at 200, so it cannot overflow, and from then on the code below runs
        // every tick until sleep or removal ends it.
        int age = Math.min(DETONATION_TICKS, this.entityData.get(DATA_LIFE_TICKS) + 1);
        this.entityData.set(DATA_LIFE_TICKS, age);
        this.applySpeedRamp(age);
        this.tickRedFlashSound();
        if (age < DETONATION_TICKS) {
            return;
        }

        // Outside the overworld the timer ends in an explosion; in the overworld the mob falls asleep
        if (this.level().dimension() != Level.OVERWORLD) {
            // The synced flag is set before the blast, so the pursuit goal refuses to start and
            // any later tick past 200 skips a second explosion.
            if (!this.entityData.get(DATA_DETONATED)) {
                this.entityData.set(DATA_DETONATED, true);
                this.detonateVoidBedBlast();
                this.discard();
            }
            return;
        }

        // The facing is stored before the sleep flag is raised, so later ticks on both sides read
        // the angle the mob fell asleep with.
        this.entityData.set(DATA_LOCKED_Y_ROT, this.getYRot());
        this.entityData.set(DATA_LOCKED_Y_HEAD_ROT, this.getYHeadRot());
        this.entityData.set(DATA_SLEEPING, true);
        // AI is turned off and motion is zeroed at once; freezeAfterSleep repeats this on every
        // later sleeping tick.
        this.setNoAi(true);
        this.getNavigation().stop();
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Sets the base speed again only when the whole-second count changes: at age 100 it is 0.375 ×
     * 1.05^5 ≈ 0.479, and at 200 it is 0.375 × 1.05^10 ≈ 0.611.
     */
    private void applySpeedRamp(int ageTicks) {
        int seconds = ageTicks / 20;
        if (seconds == this.appliedSpeedSeconds) {
            return;
        }
        this.appliedSpeedSeconds = seconds;
        net.minecraft.world.entity.ai.attributes.AttributeInstance speed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.setBaseValue(BASE_MOVEMENT_SPEED * Math.pow(SPEED_RAMP_PER_SECOND, seconds));
        }
    }

    /**
     * Runs on every sleeping server tick. It clears the target and last attacker so the pursuit
     * goal finds nothing, and zeroes motion and impulse so pushes do not move the sleeper.
     */
    private void freezeAfterSleep() {
        this.setNoAi(true);
        this.getNavigation().stop();
        this.setTarget(null);
        this.setLastHurtByMob(null);
        this.setDeltaMovement(Vec3.ZERO);
        this.hasImpulse = false;
        this.applyLockedRotation();
    }

    /**
     * Writes the locked angles into both the current and previous rotation fields, so
     * interpolation between frames shows no turning; pitch is forced level.
     */
    private void applyLockedRotation() {
        float yaw = this.entityData.get(DATA_LOCKED_Y_ROT);
        float head = this.entityData.get(DATA_LOCKED_Y_HEAD_ROT);
        this.setYRot(yaw);
        this.setYHeadRot(head);
        this.yBodyRot = yaw;
        this.yBodyRotO = yaw;
        this.yHeadRot = head;
        this.yHeadRotO = head;
        this.yRotO = yaw;
        this.setXRot(0.0F);
        this.xRotO = 0.0F;
    }

    private void detonateVoidBedBlast() {
        // Only a server level can create the explosion; anywhere else nothing happens.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // Covers withers within 10 blocks of the hitbox on every side.
        net.minecraft.world.phys.AABB affected = this.getBoundingBox().inflate(10.0);
        // Nearby withers lose their invulnerability for the blast and get it back afterwards
        Map<WitherBoss, Integer> shields = new HashMap<>();
        // Each living wither's invulnerable ticks are stored in the map and its hurt cooldown is
        // cleared, so the blast can damage it right away.
        for (WitherBoss wither : level.getEntitiesOfClass(WitherBoss.class, affected, Entity::isAlive)) {
            shields.put(wither, wither.getInvulnerableTicks());
            wither.setInvulnerableTicks(0);
            wither.invulnerableTime = 0;
        }
        try {
            // Power 10 with fire, using the out-of-world damage source and MOB interaction for
            // block handling.
            level.explode(this, level.damageSources().fellOutOfWorld(), new ExplosionDamageCalculator(),
                    this.getX(), this.getY(), this.getZ(), 10.0F, true, Level.ExplosionInteraction.MOB);
        } finally {
            // Runs in finally, so the stored ticks come back even if the explosion throws; withers
            // killed by the blast are skipped, and the cooldown is cleared again.
            for (Map.Entry<WitherBoss, Integer> entry : shields.entrySet()) {
                if (entry.getKey().isAlive()) {
                    entry.getKey().setInvulnerableTicks(entry.getValue());
                    entry.getKey().invulnerableTime = 0;
                }
            }
        }
    }

    public int getLifeTicks() {
        return this.entityData.get(DATA_LIFE_TICKS);
    }

    public boolean isSleepingState() {
        return this.entityData.get(DATA_SLEEPING);
    }

    public boolean isFullyAsleep() {
        // True only once the sleep animation has fully played, ten ticks after this side first saw
        // the sleep flag.
        return this.isSleepingState() && this.sleepAnimationTicks >= SLEEP_ANIMATION_TICKS;
    }

    private void updateLyingHitbox() {
        // Called every tick on both sides. The new lying state is recorded before
        // refreshDimensions, because getDefaultDimensions and makeBoundingBox read lyingHitbox
        // while rebuilding. While lying stays true, reapplyPosition rebuilds the box each tick so
        // it follows the current position and locked yaw.
        boolean lying = this.isFullyAsleep();
        if (this.level() == null) {
            return;
        }
        if (lying != this.lyingHitbox) {
            this.lyingHitbox = lying;
            this.refreshDimensions();
        } else if (lying) {
            this.reapplyPosition();
        }
    }

    @Override
    protected net.minecraft.world.phys.AABB makeBoundingBox() {
        if (!this.lyingHitbox) {
            return super.makeBoundingBox();
        }
        // Box stretched along the facing direction, shifted toward the back
        Vec3 pos = this.position();
        float yaw = this.getYRot() * ((float) Math.PI / 180.0F);
        // The facing vector comes from yaw: at yaw 0 it is (0, 1), pointing along +Z.
        double facingX = -Mth.sin(yaw);
        double facingZ = Mth.cos(yaw);
        // Half length is 1.275 and the back shift is 0.1125, so the center sits 0.1125 behind the
        // position.
        double halfLength = (LYING_FRONT + LYING_BACK) * 0.5;
        double backShift = (LYING_BACK - LYING_FRONT) * 0.5;
        double centerX = pos.x - backShift * facingX;
        double centerZ = pos.z - backShift * facingZ;
        // These are the axis-aligned extents of the rotated footprint. At yaw 0, halfX is 0.6 and
        // halfZ is 1.275, so z runs from pos.z - 1.3875 to pos.z + 1.1625. At yaw 45 both are
        // about (1.275 + 0.6) × 0.707 ≈ 1.33.
        double halfX = halfLength * Math.abs(facingX) + LYING_HALF_WIDTH * Math.abs(facingZ);
        double halfZ = halfLength * Math.abs(facingZ) + LYING_HALF_WIDTH * Math.abs(facingX);
        // Height comes from the current dimensions, which getDefaultDimensions gives as
        // LYING_DIMENSIONS while lyingHitbox is set.
        double height = this.getDimensions(this.getPose()).height();
        return new net.minecraft.world.phys.AABB(
                centerX - halfX, pos.y, centerZ - halfZ,
                centerX + halfX, pos.y + height, centerZ + halfZ);
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        if (this.lyingHitbox) {
            return LYING_DIMENSIONS;
        }
        return super.getDefaultDimensions(pose);
    }

    public float getSleepProgress(float partialTick) {
        // Animation fraction including the partial tick: 5 ticks at partial 0.5 gives 0.55, and
        // the clamp keeps a full count plus a partial tick at 1.
        float progress = (this.sleepAnimationTicks + partialTick) / (float) SLEEP_ANIMATION_TICKS;
        return Math.max(0.0F, Math.min(1.0F, progress));
    }

    public boolean isDetonated() {
        return this.entityData.get(DATA_DETONATED);
    }

    public boolean shouldRenderRedFlash(float partialTick) {
        // The partial tick is not used; the flash follows whole ticks of the synced counter.
        return this.isRedFlashLit();
    }

    public boolean isRedFlashLit() {
        int age = this.getLifeTicks();
        // Stays dark before the first tick, from 200 onward, and while asleep.
        if (age <= 0 || age >= DETONATION_TICKS || this.isSleepingState()) {
            return false;
        }
        // Flashing speeds up as the timer runs down
        int interval = Math.max(1, 12 - age / 20);
        return (age / interval) % 2 == 0;
    }

    private void tickRedFlashSound() {
        boolean lit = this.isRedFlashLit();
        // Plays once per flash, on the step from dark to lit; a null player means every nearby
        // player hears it.
        if (lit && !this.redFlashLit) {
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    GeneratedMod.BEDSERKER_FLASH.get(), net.minecraft.sounds.SoundSource.HOSTILE, 1.0F, 1.0F);
        }
        this.redFlashLit = lit;
    }

    /**
     * Walks toward the mob's current target and looks at its eyes; it claims only the MOVE flag.
     */
    private static final class BedserkerPursuitGoal extends Goal {
        private final Bedserker bedserker;
        private final double speedModifier;
        private LivingEntity target;

        BedserkerPursuitGoal(Bedserker bedserker, double speedModifier) {
            this.bedserker = bedserker;
            this.speedModifier = speedModifier;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Refuses to start once the mob is asleep or detonated, or when there is no living
            // target still in the world; the target found here is cached for the later calls.
            if (this.bedserker.isSleepingState() || this.bedserker.isDetonated()) {
                return false;
            }
            LivingEntity current = this.bedserker.getTarget();
            if (current == null || !current.isAlive() || current.isRemoved()) {
                return false;
            }
            this.target = current;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends when the target dies or is removed, the mob picks another target, or it falls
            // asleep.
            return this.target != null
                    && this.target.isAlive()
                    && !this.target.isRemoved()
                    && this.bedserker.getTarget() == this.target
                    && !this.bedserker.isSleepingState();
        }

        @Override
        public void start() {
            this.bedserker.getNavigation().moveTo(this.target, this.speedModifier);
        }

        @Override
        public void tick() {
            // The path is requested again every tick so the mob follows a moving target.
            this.bedserker.getNavigation().moveTo(this.target, this.speedModifier);
            Vec3 eye = this.target.getEyePosition();
            this.bedserker.getLookControl().setLookAt(eye.x, eye.y, eye.z);
        }

        @Override
        public void stop() {
            // Clears the cached target and halts movement.
            this.target = null;
            this.bedserker.getNavigation().stop();
        }
    }
}
