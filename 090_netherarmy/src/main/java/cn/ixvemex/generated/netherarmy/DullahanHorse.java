/*
 * Makes a hostile, fire-immune skeleton horse that hunts players, iron golems, piglins and piglin
 * brutes. It spawns saddled, inflicts wither when it hits, and pushes itself apart from other
 * loose mounts of its kind. Each server tick, tick trades targets with any DullahanBody riding it.
 * Then customServerAiStep and HorseMeleeGoal both read getMovementCommand, which picks the rider's
 * target or the horse's own, and steer toward it through driveToward. A player rider makes that
 * command null, so automatic steering and melee stop.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.horse.SkeletonHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class DullahanHorse extends SkeletonHorse implements Enemy {
    /**
     * Base speed written in the constructor and again after randomizeAttributes, so the speed the
     * parent rolls is always replaced by this fixed value.
     */
    private static final double BABY_ZOMBIE_SPEED = 0.345;
    private static final double MOVE_SPEED = 1.0;
    private static final double ATTACK_RANGE_SQR = 4.0;
    private static final double SEPARATE_MIN_DISTANCE = 1.35;
    private static final double SEPARATE_PUSH = 0.022;
    private static final double SEPARATE_MAX_SPEED = 0.25;
    /**
     * While true, customServerAiStep skips steering toward the command target; separation still
     * runs.
     */
    boolean fleeingGold;

    public DullahanHorse(EntityType<? extends SkeletonHorse> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(BABY_ZOMBIE_SPEED);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Attack damage 3 is what doHurtTarget deals through the melee goal; follow range 35
        // bounds how far targeting looks.
        return SkeletonHorse.createAttributes().add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.FOLLOW_RANGE, 35.0D);
    }

    @Override
    protected void randomizeAttributes(RandomSource random) {
        super.randomizeAttributes(random);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(BABY_ZOMBIE_SPEED);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Both selectors are emptied after the parent registers its goals, so only the goals added
        // below ever run; lower priority numbers win.
        this.goalSelector.removeAllGoals(goal -> true);
        this.targetSelector.removeAllGoals(goal -> true);
        if (DullahanGoldRules.followsGoldRules(this)) {
            this.goalSelector.addGoal(0, DullahanGoldAvoidance.groundGoal(this));
        }
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new InstantLockTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, IronGolem.class, true));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, Piglin.class, true));
        this.targetSelector.addGoal(3, new InstantLockTargetGoal<>(this, PiglinBrute.class, true));
        this.goalSelector.addGoal(1, new HorseMeleeGoal(this));
        // Strolls at 0.75, slower than the 1.0 used when chasing.
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, MOVE_SPEED - 0.25));
    }

    /**
     * Only a living adult can be saddled, which mobInteract also requires.
     */
    public boolean isSaddleable() {
        return this.isAlive() && !this.isBaby();
    }

    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        // The body slot is always usable, so horse armor can be set at spawn.
        return slot == EquipmentSlot.BODY || super.canUseSlot(slot);
    }

    public boolean isBodyArmorItem(ItemStack stack) {
        // Accepts only animal armor made for horses.
        return stack.getItem() instanceof AnimalArmorItem armor && armor.getBodyType() == AnimalArmorItem.BodyType.EQUESTRIAN;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData groupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // Only a spawn with no group data gets a saddle, plus a 10% chance of iron horse armor.
        if (groupData == null) {
            RandomSource random = level.getRandom();
            equipSaddle(new ItemStack(Items.SADDLE), null);
            if (random.nextFloat() < 0.1F) {
                setBodyArmorItem(new ItemStack(Items.IRON_HORSE_ARMOR));
            }
        }
        // Set on every spawn path, so body armor is never dropped through the slot drop chance.
        setDropChance(EquipmentSlot.BODY, 0.0F);
        return result;
    }

    @Override
    protected void dropEquipment() {
        // A living horse drops nothing here; the saddle and armor rolls run only on death.
        if (isAlive()) {
            return;
        }
        rollSaddleDrop();
        rollBodyArmorDrop();
        super.dropEquipment();
    }

    protected void rollSaddleDrop() {
        // The saddle in inventory slot 0 is cleared when the roll is 0.1 or more, so it survives
        // to drop only about one time in ten.
        if (this.inventory != null && random.nextFloat() >= 0.1F) {
            this.inventory.setItem(0, ItemStack.EMPTY);
        }
    }

    /**
     * Empty hook called on death after the saddle roll.
     */
    protected void rollBodyArmorDrop() {
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        // Saddling works only server side, on an unridden, unsaddled adult, when the player is not
        // sneaking and holds a saddle; one saddle is moved from the hand. Every other case goes to
        // the parent.
        if (!level().isClientSide() && !isVehicle() && isSaddleable() && !isSaddled()
                && !player.isSecondaryUseActive() && held.is(Items.SADDLE)) {
            equipSaddle(held.copyWithCount(1), null);
            held.consume(1, player);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Removed when the difficulty is peaceful, like other hostile mobs.
     */
    protected boolean shouldDespawnInPeaceful() {
        return true;
    }

    /**
     * Never rears, and standIfPossible below is empty for the same reason.
     */
    protected boolean canPerformRearing() {
        return false;
    }

    public void standIfPossible() {
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.SKELETON_HORSE_AMBIENT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.SKELETON_HORSE_DEATH;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SKELETON_HORSE_HURT;
    }

    protected SoundEvent getSwimSound() {
        return SoundEvents.SKELETON_HORSE_SWIM;
    }

    @Override
    protected void updateControlFlags() {
        // The parent updates goal flags only when no mob steers. With a mob rider the flags keep
        // their last state, so the horse's own goals keep moving it.
        if (!(getControllingPassenger() instanceof Mob)) {
            super.updateControlFlags();
        }
    }

    private LivingEntity getMovementCommand() {
        // A player rider yields null, which stops automatic steering and melee. A living
        // DullahanBody rider yields that body's target. Any other case, including a dead body
        // rider, falls back to the horse's own target.
        LivingEntity controller = getControllingPassenger();
        if (controller instanceof Player) {
            return null;
        }
        if (controller instanceof DullahanBody body && body.isAlive()) {
            return body.getTarget();
        }
        return getTarget();
    }

    private void driveToward(LivingEntity command) {
        // Paths toward a target more than 2 blocks away (squared 4.0); within that it halts so the
        // melee swing can land.
        if (distanceToSqr(command) > ATTACK_RANGE_SQR) {
            getNavigation().moveTo(command, MOVE_SPEED);
        } else {
            getNavigation().stop();
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity command = getMovementCommand();
        if (!fleeingGold && command != null && command.isAlive()) {
            driveToward(command);
        }
        // Runs every server AI step, even while fleeing or without a target.
        separateFromStackedMounts();
    }

    private void separateFromStackedMounts() {
        // Riding or dead horses neither push nor get pushed.
        if (isPassenger() || !isAlive()) {
            return;
        }
        double pushX = 0.0;
        double pushZ = 0.0;
        // Sums unit vectors pointing away from each loose neighbour closer than 1.35 horizontally.
        // For example, a neighbour 0.5 east gives dx = -0.5 and dist = 0.5, so it adds (-1, 0).
        for (DullahanHorse other : level().getEntitiesOfClass(DullahanHorse.class, getBoundingBox().inflate(0.9, 0.4, 0.9))) {
            if (other == this || !other.isAlive() || other.isPassenger()) {
                continue;
            }
            double dx = getX() - other.getX();
            double dz = getZ() - other.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist >= SEPARATE_MIN_DISTANCE) {
                continue;
            }
            double dirX;
            double dirZ;
            if (dist < 0.0001) {
                // Exactly overlapping: derive a shared angle from both UUIDs and push the pair in opposite directions
                long key = getUUID().getMostSignificantBits() + other.getUUID().getMostSignificantBits()
                        + getUUID().getLeastSignificantBits() + other.getUUID().getLeastSignificantBits();
                // The sum is the same from either horse's side. floorMod keeps it in 0..3599 even
                // if the long addition wrapped negative, giving an angle in tenth-of-degree steps.
                double angle = (Math.floorMod(key, 3600L) / 3600.0) * Math.PI * 2.0;
                dirX = Math.cos(angle);
                dirZ = Math.sin(angle);
                if (getUUID().compareTo(other.getUUID()) > 0) {
                    dirX = -dirX;
                    dirZ = -dirZ;
                }
            } else {
                dirX = dx / dist;
                dirZ = dz / dist;
            }
            pushX += dirX;
            pushZ += dirZ;
        }
        // No close neighbours, or pushes that cancel exactly, leave velocity untouched.
        if (pushX == 0.0 && pushZ == 0.0) {
            return;
        }
        double length = Math.sqrt(pushX * pushX + pushZ * pushZ);
        // Only the direction of the summed push counts: it is normalised and scaled to 0.022 per
        // step. The result is capped at 0.25 horizontally, and vertical speed is kept.
        Vec3 velocity = getDeltaMovement().add(pushX / length * SEPARATE_PUSH, 0.0, pushZ / length * SEPARATE_PUSH);
        double horizontal = velocity.horizontalDistance();
        if (horizontal > SEPARATE_MAX_SPEED) {
            double scale = SEPARATE_MAX_SPEED / horizontal;
            velocity = new Vec3(velocity.x * scale, velocity.y, velocity.z * scale);
        }
        setDeltaMovement(velocity);
        // Flags the velocity change so it is not dropped before the next movement update.
        hasImpulse = true;
    }

    private static final class HorseMeleeGoal extends Goal {
        private final DullahanHorse horse;
        private int attackCooldown;

        private HorseMeleeGoal(DullahanHorse horse) {
            this.horse = horse;
            // Holds move and look control, so the stroll goal cannot run while a command target
            // exists.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        public boolean canUse() {
            LivingEntity target = horse.getMovementCommand();
            return target != null && target.isAlive();
        }

        public boolean canContinueToUse() {
            return canUse();
        }

        public boolean requiresUpdateEveryTick() {
            return true;
        }

        public void start() {
            // A fresh start allows an immediate first strike.
            attackCooldown = 0;
        }

        public void stop() {
            horse.getNavigation().stop();
            // Zeroes velocity as well as the path, so the horse stops dead when the target is lost
            // or a player takes over.
            horse.setDeltaMovement(Vec3.ZERO);
        }

        public void tick() {
            LivingEntity target = horse.getMovementCommand();
            if (target == null || !target.isAlive()) {
                return;
            }
            horse.getLookControl().setLookAt(target, 30.0F, 30.0F);
            horse.driveToward(target);
            // Cooldown drops before the range check, so after a hit sets 20 the next hit lands
            // exactly 20 ticks later if still in range.
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (horse.distanceToSqr(target) <= ATTACK_RANGE_SQR && attackCooldown == 0) {
                horse.swing(InteractionHand.MAIN_HAND);
                horse.doHurtTarget(target);
                attackCooldown = 20;
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            // When gold contact is reported, the rest of this tick's target sharing is skipped.
            if (DullahanGoldRules.checkGoldContact(this)) {
                return;
            }
            DullahanBody.synchronizeTargets(this);
            for (Entity passenger : getPassengers()) {
                if (passenger instanceof DullahanBody body) {
                    // Each body rider is given a group id, which the horse also takes.
                    DullahanBody.setGroupId(this, DullahanBody.ensureGroupId(body));
                    // The horse's own target wins; it adopts the rider's target only when it has
                    // none.
                    if (getTarget() != null) {
                        body.setTarget(getTarget());
                    } else if (body.getTarget() != null) {
                        setTarget(body.getTarget());
                    }
                }
            }
        }
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Ignored targets are discarded and the current target stays unchanged.
        if (DullahanBody.isIgnoredTarget(target)) {
            return;
        }
        super.setTarget(target);
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        if (hurt && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100), this);
        }
        return hurt;
    }
}
