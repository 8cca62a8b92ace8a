/*
 * Defines a wither skeleton variant that fires charged orbs instead of melee or bow attacks, and
 * that can target entities it cannot see itself but one of its controlled mobs can. aiStep keeps
 * three counters: an attack-pose timer that clears the aggressive flag, and two server-only ones,
 * a countdown that rebuilds controlledMobs every 8 ticks and an orb charge counter that sets
 * orbCharged after 140 ticks. MesmerizerRangedAttackGoal moves toward the current target, holds
 * position or backs away from it, and calls performRangedAttack, which spends the charge.
 * MesmerizerSharedVisionTargetGoal picks targets through seesThroughControlledMob over the same
 * controlledMobs list. Only the charge state is written to and read from NBT.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Mesmerizer extends WitherSkeleton {

    /**
     * Registered by createAttributes, and also returned by followRange when the attribute value is
     * not positive.
     */
    public static final double MESMERIZER_FOLLOW_RANGE = 32.0D;

    /**
     * Only ever compared squared, so the firing and holding band ends at 30 * 30 = 900 blocks
     * squared.
     */
    private static final float MESMERIZER_ATTACK_RANGE = 30.0F;
    /**
     * Ticks of charging needed per orb; at 20 ticks per second this is 7 seconds.
     */
    private static final int ORB_INTERVAL = 140;

    private static final int ATTACK_POSE_TICKS = 12;
    /**
     * A visible target closer than 10 blocks (distance squared below 100) makes the ranged goal
     * call strafeBackward.
     */
    private static final float RETREAT_DISTANCE = 10.0F;
    private static final int PATH_RECALCULATION_INTERVAL = 8;
    /**
     * Used both to inflate the scan box and as the squared-distance cutoff (64 * 64 = 4096) when
     * pruning controlledMobs.
     */
    private static final double SHARED_VISION_HOST_RANGE = 64.0D;
    private static final int SHARED_VISION_REFRESH_TICKS = 8;
    /**
     * The shared-vision goal runs a new search at most once every 2 canUse calls.
     */
    private static final int SHARED_VISION_SEARCH_INTERVAL = 2;
    /**
     * Passed to MagicDamageResistance.reduce in hurt; how the amount is scaled is decided there.
     */
    private static final float MAGIC_RESISTANCE = 0.5F;

    /**
     * NBT keys for the orb charge counter and flag; the other fields are not saved.
     */
    private static final String ORB_CHARGE_TICKS = "generated_mod_mesmerizer_orb_charge_ticks";
    private static final String ORB_CHARGED = "generated_mod_mesmerizer_orb_charged";

    /**
     * Set to ATTACK_POSE_TICKS by each shot and counted down in aiStep; reaching 0 clears the
     * aggressive pose.
     */
    private int attackPoseTicks;
    /**
     * Counts up only while orbCharged is false, and is reset to 0 when the charge completes and
     * when an orb is fired.
     */
    private int orbChargeTicks;
    private boolean orbCharged;
    /**
     * Entities tagged as controlled by this mesmerizer within range; rebuilt in place by
     * refreshControlledMobs and never saved.
     */
    private final List<LivingEntity> controlledMobs = new ArrayList<>();
    /**
     * Starts at 0, so the first server tick takes it to -1 and refreshes the list at once.
     */
    private int sharedVisionRefreshCountdown;

    public Mesmerizer(EntityType<? extends WitherSkeleton> entityType, Level level) {
        super(entityType, level);
        this.setLeftHanded(false);
        this.xpReward = 8;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The decrement runs only while the timer is positive, so setAggressive(false) fires once,
        // on the 12th tick after a shot, and not again until the next shot.
        if (this.attackPoseTicks > 0 && --this.attackPoseTicks == 0) {
            this.setAggressive(false);
        }
        // Resets to 8 before refreshing, so the list is rebuilt on every 8th server tick.
        if (!this.level().isClientSide() && this.isAlive() && --this.sharedVisionRefreshCountdown <= 0) {
            this.sharedVisionRefreshCountdown = SHARED_VISION_REFRESH_TICKS;
            this.refreshControlledMobs();
        }
        // The counter is frozen while a charge is held. From 0, the 140th increment reaches
        // ORB_INTERVAL, sets orbCharged and sets the counter back to 0.
        if (!this.level().isClientSide() && this.isAlive() && !this.orbCharged && ++this.orbChargeTicks >= ORB_INTERVAL) {
            this.orbChargeTicks = 0;
            this.orbCharged = true;
        }
    }

    /**
     * Returns the live list, so callers see later refreshes and can change it.
     */
    public List<LivingEntity> getControlledMobs() {
        return this.controlledMobs;
    }

    /**
     * True when a listed mob other than the target is alive, still in this level, still tagged to
     * this mesmerizer and has line of sight to the target. Always false on the client, for null or
     * self, and when hasControllableEyes finds no usable mob.
     */
    public boolean seesThroughControlledMob(Entity target) {
        if (this.level().isClientSide() || target == null || target == this || !this.hasControllableEyes()) {
            return false;
        }
        for (LivingEntity eyes : this.controlledMobs) {
            if (eyes != target
                    && eyes.isAlive()
                    && eyes.level() == this.level()
                    && MesmerizerControl.isControlledBy(eyes, this)
                    && eyes.hasLineOfSight(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same liveness, level and ownership checks as seesThroughControlledMob, but with no sight
     * test; used as a cheap early exit.
     */
    public boolean hasControllableEyes() {
        for (LivingEntity eyes : this.controlledMobs) {
            if (eyes.isAlive()
                    && eyes.level() == this.level()
                    && MesmerizerControl.isControlledBy(eyes, this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prunes stale entries first, then adds newly tagged entities; the contains check keeps each
     * entity listed once.
     */
    private void refreshControlledMobs() {
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        AABB searchBox = this.getBoundingBox().inflate(SHARED_VISION_HOST_RANGE);
        // Drops mobs that died, changed level, lost or changed their controller tag, or moved past
        // 64 blocks.
        this.controlledMobs.removeIf(eyes -> !eyes.isAlive()
                || eyes.level() != level
                || !MesmerizerControl.isControlledBy(eyes, this)
                || eyes.distanceToSqr(this) > SHARED_VISION_HOST_RANGE * SHARED_VISION_HOST_RANGE);
        // The box is a cube reaching 64 blocks past each face of the bounding box; any tagged
        // entity inside it is added.
        for (LivingEntity eyes : level.getEntitiesOfClass(LivingEntity.class, searchBox,
                entity -> entity != this && MesmerizerControl.isControlledBy(entity, this))) {
            if (!this.controlledMobs.contains(eyes)) {
                this.controlledMobs.add(eyes);
            }
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractSkeleton.createAttributes()
                .add(Attributes.FOLLOW_RANGE, MESMERIZER_FOLLOW_RANGE);
    }

    @Override
    public boolean isLeftHanded() {
        return false;
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    /**
     * Keeps the inherited goals except melee and bow attacks, replaces every target goal, and adds
     * the custom ranged goal. Target priorities run from hurt-by (1), through players, iron
     * golems, piglins and brutes, to shared vision (6); each filter goes through
     * MesmerizerControl.canAttack.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Also matches goals held inside a WrappedGoal, via isGoalType.
        this.goalSelector.removeAllGoals(goal -> isGoalType(goal, MeleeAttackGoal.class)
                || isGoalType(goal, RangedBowAttackGoal.class));
        this.targetSelector.removeAllGoals(goal -> true);
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new InstantLockTargetGoal<>(
                this, Player.class, 10, true, false,
                target -> MesmerizerControl.canAttack(this, target)));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(
                this, IronGolem.class, 10, true, false,
                target -> MesmerizerControl.canAttack(this, target)));
        this.targetSelector.addGoal(4, new InstantLockTargetGoal<>(
                this, Piglin.class, 10, true, false,
                target -> MesmerizerControl.canAttack(this, target)));
        this.targetSelector.addGoal(5, new InstantLockTargetGoal<>(
                this, PiglinBrute.class, 10, true, false,
                target -> MesmerizerControl.canAttack(this, target)));
        this.targetSelector.addGoal(6, new MesmerizerSharedVisionTargetGoal(this));
        this.goalSelector.addGoal(2, new MesmerizerRangedAttackGoal(this));
    }

    /**
     * Ignores power. Does nothing on the client, without a stored charge, when canAttack refuses,
     * or when both eye positions coincide. Only a launched orb clears the charge, so a refused
     * call keeps it for the next try.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        if (this.level().isClientSide() || !this.orbCharged || !MesmerizerControl.canAttack(this, target)) {
            return;
        }
        MesmerizerOrb orb = new MesmerizerOrb(this, this.level());
        Vec3 direction = target.getEyePosition().subtract(this.getEyePosition());
        // Skips a near-zero vector (length under 0.001) that could not be normalized into a
        // direction.
        if (direction.lengthSqr() < 1.0E-6D) {
            return;
        }
        direction = direction.normalize();
        // Spawns the orb half a block ahead of the eyes along the aim, then launches it at speed
        // 1.2 with no spread.
        orb.setPos(this.getEyePosition().add(direction.scale(0.5D)));
        orb.shoot(direction.x, direction.y, direction.z, 1.2F, 0.0F);
        this.setAggressive(true);
        this.attackPoseTicks = ATTACK_POSE_TICKS;
        this.swing(InteractionHand.MAIN_HAND, true);
        this.playSound(SoundEvents.EVOKER_CAST_SPELL, 0.8F, 1.1F);
        this.level().addFreshEntity(orb);
        this.orbCharged = false;
        this.orbChargeTicks = 0;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt(ORB_CHARGE_TICKS, this.orbChargeTicks);
        tag.putBoolean(ORB_CHARGED, this.orbCharged);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Clamps the stored counter to 0..139, so a stored 500 becomes 139 and charges on the next
        // server tick, and a negative value becomes 0.
        this.orbChargeTicks = Math.max(0, Math.min(ORB_INTERVAL - 1, tag.getInt(ORB_CHARGE_TICKS)));
        this.orbCharged = tag.getBoolean(ORB_CHARGED);
        // A saved charge loads with the counter at 0, the same state aiStep leaves after charging.
        if (this.orbCharged) {
            this.orbChargeTicks = 0;
        }
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Fixed crown and controller with drop chance 0, so neither item is ever dropped.
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(GeneratedMod.MESMERIZER_CROWN.get()));
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.MESMERIZER_CONTROLLER.get()));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    /**
     * Left empty, so no random enchantments are added to the fixed equipment.
     */
    @Override
    protected void populateDefaultEquipmentEnchantments(ServerLevelAccessor level, RandomSource random, DifficultyInstance difficulty) {
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        // Reapplies handedness and both items after the inherited spawn setup, and turns off loot
        // pickup.
        this.setLeftHanded(false);
        this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(GeneratedMod.MESMERIZER_CROWN.get()));
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.MESMERIZER_CONTROLLER.get()));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setCanPickUpLoot(false);
        return result;
    }

    @Override
    public boolean canHoldItem(ItemStack stack) {
        // Only the controller item can be held.
        return stack.is(GeneratedMod.MESMERIZER_CONTROLLER.get());
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        return false;
    }

    /**
     * Empty so the inherited bow/melee goal swap never runs; MesmerizerRangedAttackGoal stays the
     * only attack goal.
     */
    @Override
    public void reassessWeaponGoal() {
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return super.hurt(source, MagicDamageResistance.reduce(source, amount, MAGIC_RESISTANCE));
    }

    /**
     * The goal selector stores goals inside WrappedGoal, so both the goal and its wrapped inner
     * goal are type-checked.
     */
    private static boolean isGoalType(Goal goal, Class<? extends Goal> goalType) {
        if (goalType.isInstance(goal)) {
            return true;
        }
        return goal instanceof WrappedGoal wrappedGoal
                && goalType.isInstance(wrappedGoal.getGoal());
    }

    /**
     * Claims MOVE and LOOK, so it owns movement and head aim while the mesmerizer has a live
     * target.
     */
    private static final class MesmerizerRangedAttackGoal extends Goal {
        private final Mesmerizer mesmerizer;
        private LivingEntity target;
        private int strafingTime;
        private boolean strafingClockwise;

        private MesmerizerRangedAttackGoal(Mesmerizer mesmerizer) {
            this.mesmerizer = mesmerizer;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity candidate = this.mesmerizer.getTarget();
            if (candidate == null || !candidate.isAlive()) {
                return false;
            }
            this.target = candidate;
            return true;
        }

        /**
         * Stops once the mob's target changes, even to another live entity; canUse then takes up
         * the new one.
         */
        @Override
        public boolean canContinueToUse() {
            return this.target != null && this.target.isAlive() && this.mesmerizer.getTarget() == this.target;
        }

        @Override
        public void start() {
            // -1 makes the first strafeBackward call roll a fresh side and duration.
            this.strafingTime = -1;
            this.strafingClockwise = this.mesmerizer.getRandom().nextBoolean();
        }

        @Override
        public void stop() {
            this.target = null;
            this.strafingTime = -1;
            this.mesmerizer.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        /**
         * Three movement bands for a live target. Visible and under 10 blocks: retreat. Visible
         * and up to 30: stand still, e.g. 20 blocks gives 400, which lies between 100 and 900.
         * Otherwise, including any unseen target, path toward it.
         */
        @Override
        public void tick() {
            LivingEntity currentTarget = this.mesmerizer.getTarget();
            if (currentTarget == null || !currentTarget.isAlive()) {
                return;
            }
            this.target = currentTarget;
            double distanceSqr = this.mesmerizer.distanceToSqr(currentTarget);
            boolean canSee = this.mesmerizer.getSensing().hasLineOfSight(currentTarget);
            this.mesmerizer.getLookControl().setLookAt(currentTarget, 30.0F, 30.0F);

            if (canSee && distanceSqr < RETREAT_DISTANCE * RETREAT_DISTANCE) {
                this.strafeBackward(currentTarget);
            } else if (canSee && distanceSqr <= MESMERIZER_ATTACK_RANGE * MESMERIZER_ATTACK_RANGE) {
                this.strafingTime = -1;
                this.mesmerizer.getNavigation().stop();
                this.mesmerizer.stopInPlace();
            } else {
                this.strafingTime = -1;
                this.mesmerizer.getNavigation().moveTo(currentTarget, 1.0D);
            }

            // Firing ignores the movement band, so a charged mesmerizer also shoots while
            // retreating.
            if (this.mesmerizer.orbCharged
                    && canSee
                    && distanceSqr <= MESMERIZER_ATTACK_RANGE * MESMERIZER_ATTACK_RANGE) {
                this.mesmerizer.performRangedAttack(currentTarget, 1.0F);
            }
        }

        // Backs away from the target while drifting to one side.
        private void strafeBackward(LivingEntity target) {
            // Post-decrement tests the old value; when it reaches 0 or below, a new side is chosen
            // and held for 4 to 10 calls (nextInt(7) gives 0..6).
            if (this.strafingTime-- <= 0) {
                this.strafingClockwise = this.mesmerizer.getRandom().nextBoolean();
                this.strafingTime = 4 + this.mesmerizer.getRandom().nextInt(7);
            }

            // Horizontal only; if both stand in the same column, it falls back to +z so normalize
            // never sees zero.
            Vec3 away = this.mesmerizer.position().subtract(target.position());
            away = new Vec3(away.x, 0.0D, away.z);
            if (away.lengthSqr() < 1.0E-6D) {
                away = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                away = away.normalize();
            }
            // side is away turned 90 degrees in the horizontal plane. With away (1,0,0) and a
            // clockwise roll, (0.625,0,0.5) normalizes to about (0.78,0,0.62), a one-block step.
            Vec3 side = new Vec3(-away.z, 0.0D, away.x);
            Vec3 retreat = away.scale(0.625D).add(side.scale(this.strafingClockwise ? 0.5D : -0.5D));
            retreat = retreat.normalize();

            // Navigation is stopped so path following cannot override the direct move target set
            // next.
            this.mesmerizer.getNavigation().stop();
            this.mesmerizer.getMoveControl().setWantedPosition(
                    this.mesmerizer.getX() + retreat.x,
                    this.mesmerizer.getY(),
                    this.mesmerizer.getZ() + retreat.z,
                    1.0D);
            this.mesmerizer.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }

    /**
     * A TARGET-flag goal with the lowest target priority; it keeps its own candidate and a search
     * cooldown between calls.
     */
    private static final class MesmerizerSharedVisionTargetGoal extends Goal {
        private final Mesmerizer mesmerizer;
        private LivingEntity candidate;
        private int cooldown;

        private MesmerizerSharedVisionTargetGoal(Mesmerizer mesmerizer) {
            this.mesmerizer = mesmerizer;
            this.setFlags(EnumSet.of(Flag.TARGET));
        }

        /**
         * Clears a dead or removed target first. If another goal's target is held, it yields. Its
         * own candidate is kept while valid. Otherwise a search runs on every second call:
         * cooldown starts at 0, so the first call gets -1 and searches, then waits one call.
         */
        @Override
        public boolean canUse() {
            LivingEntity current = this.mesmerizer.getTarget();
            if (current != null && (current.isRemoved() || !current.isAlive())) {
                this.mesmerizer.setTarget(null);
                current = null;
            }
            if (current != null && current != this.candidate) {
                return false;
            }
            if (this.candidate != null && this.isValid(this.candidate)) {
                return true;
            }
            if (--this.cooldown > 0) {
                return false;
            }
            this.cooldown = SHARED_VISION_SEARCH_INTERVAL;
            this.candidate = this.findBorrowedTarget();
            return this.candidate != null;
        }

        @Override
        public void start() {
            if (this.candidate != null) {
                this.mesmerizer.setTarget(this.candidate);
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Ends once the candidate fails isValid or another goal replaces the target.
            return this.candidate != null && this.isValid(this.candidate) && this.mesmerizer.getTarget() == this.candidate;
        }

        @Override
        public void stop() {
            this.candidate = null;
        }

        /**
         * Returns the candidate nearest by squared distance within a follow-range cube; on ties
         * the first found wins because the test is strict. Null on the client or when no
         * controlled mob is usable.
         */
        private LivingEntity findBorrowedTarget() {
            if (!(this.mesmerizer.level() instanceof ServerLevel level) || !this.mesmerizer.hasControllableEyes()) {
                return null;
            }
            double range = this.followRange();
            AABB box = this.mesmerizer.getBoundingBox().inflate(range);
            LivingEntity nearest = null;
            double nearestDistance = Double.MAX_VALUE;
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, this::isBorrowedSightCandidate)) {
                double distance = entity.distanceToSqr(this.mesmerizer);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = entity;
                }
            }
            return nearest;
        }

        // Only targets hidden from the mesmerizer itself but seen by one of its controlled mobs.
        private boolean isBorrowedSightCandidate(LivingEntity entity) {
            if (entity == this.mesmerizer || !entity.isAlive() || entity.level() != this.mesmerizer.level()) {
                return false;
            }
            // AbstractPiglin covers both Piglin and PiglinBrute, matching the direct target goals.
            if (!(entity instanceof Player)
                    && !(entity instanceof IronGolem)
                    && !(entity instanceof AbstractPiglin)) {
                return false;
            }
            if (entity instanceof Player player && player.isSpectator()) {
                return false;
            }
            if (!MesmerizerControl.canAttack(this.mesmerizer, entity)) {
                return false;
            }
            return !this.mesmerizer.getSensing().hasLineOfSight(entity)
                    && this.mesmerizer.seesThroughControlledMob(entity);
        }

        /**
         * Accepts the mesmerizer's own sight or borrowed sight, so a candidate that steps into
         * direct view stays valid while within follow range.
         */
        private boolean isValid(LivingEntity target) {
            return target.isAlive()
                    && target.level() == this.mesmerizer.level()
                    && MesmerizerControl.canAttack(this.mesmerizer, target)
                    && target.distanceToSqr(this.mesmerizer) <= this.followRange() * this.followRange()
                    && (this.mesmerizer.getSensing().hasLineOfSight(target)
                    || this.mesmerizer.seesThroughControlledMob(target));
        }

        /**
         * Falls back to 32 when the attribute value is zero or negative.
         */
        private double followRange() {
            double range = this.mesmerizer.getAttributeValue(Attributes.FOLLOW_RANGE);
            return range > 0.0D ? range : MESMERIZER_FOLLOW_RANGE;
        }
    }
}
