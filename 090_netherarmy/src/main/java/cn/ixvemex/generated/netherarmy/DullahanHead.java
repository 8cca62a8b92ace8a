/*
 * Defines a hostile flying head that ignores gravity, can ride a DullahanBody, and fights alone
 * when it is not riding. Each server tick it first runs the gold-contact check. While mounted, it
 * then takes its body's group id and target before the shared target sync. When free, its goals
 * steer it: the melee goal chases through driveToward, the wander goal circles the nearest body of
 * its group, and both feed HeadMoveControl, which turns the wanted position into velocity.
 * setTarget filters every target change, and landed hits add wither.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class DullahanHead extends Monster {
    /**
     * Serves as the flying-speed attribute value and also as the hard cap on the velocity length
     * in HeadMoveControl.
     */
    private static final double HEAD_FLIGHT_SPEED = 0.35D;
    private static final double HEAD_MAX_HEALTH = 20.0D;
    private static final double HEAD_ATTACK_DAMAGE = 3.0D;
    /**
     * Squared distance, so 4.0 means the target must be within 2 blocks for a strike.
     */
    private static final double ATTACK_RANGE_SQR = 4.0D;
    private static final int ATTACK_COOLDOWN_TICKS = 20;
    /**
     * The search box in wanderAnchor grows by this amount on each side, making it 64 blocks wider
     * than the head's own box.
     */
    private static final double WANDER_ALLY_RADIUS = 32.0D;

    private Vec3 wanderAnchor = Vec3.ZERO;
    /**
     * Needed because Vec3.ZERO is a real position and cannot mark "no anchor yet".
     */
    private boolean wanderAnchorSet;

    public DullahanHead(EntityType<? extends DullahanHead> entityType, Level level) {
        super(entityType, level);
        // Replaces the default move control so that every setWantedPosition call is handled by the
        // velocity-based HeadMoveControl.
        this.moveControl = new HeadMoveControl(this);
        this.setNoGravity(true);
        this.xpReward = 5;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // The eye sits at mid-height of the 0.6 cube, 0.3 above the entity position.
        return EntityDimensions.fixed(0.6F, 0.6F).withEyeHeight(0.3F);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanPassDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    @Override
    protected void registerGoals() {
        // Checked once, when goals are registered, so a later change in followsGoldRules does not
        // add or remove this goal.
        if (DullahanGoldRules.followsGoldRules(this))
            this.goalSelector.addGoal(0, DullahanGoldAvoidance.flyingGoal(this));
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Melee holds MOVE and LOOK at a higher priority, so it preempts wandering (MOVE) and idle
        // looking (LOOK) while a target exists.
        this.goalSelector.addGoal(1, new FloatingMeleeAttackGoal(this));
        this.goalSelector.addGoal(2, new FloatingWanderGoal(this));
        this.goalSelector.addGoal(3, new IdleLookGoal(this));
        this.targetSelector.addGoal(1, new RetaliateGoal(this));
        // Retaliation has a higher priority than locking onto players, so an attacker is
        // preferred.
        this.targetSelector.addGoal(2, new InstantLockTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void aiStep() {
        // No-gravity is set again in both aiStep and tick, so the head stays airborne even if
        // something else clears the flag.
        this.setNoGravity(true);
        super.aiStep();
    }

    @Override
    public void tick() {
        this.setNoGravity(true);
        super.tick();
        // Targeting and group bookkeeping run only on the server side.
        if (this.level().isClientSide()) return;

        // When the gold-contact check returns true, group and target syncing are skipped for this
        // tick.
        if (DullahanGoldRules.checkGoldContact(this)) {
            return;
        }

        // While mounted, the head copies its body's group id and target. A null body target is
        // never copied, so the head keeps its own.
        if (this.getVehicle() instanceof DullahanBody body) {
            DullahanBody.setGroupId(this, DullahanBody.ensureGroupId(body));
            if (body.getTarget() != null) {
                this.setTarget(body.getTarget());
            }
        }
        // Runs whether or not the head is mounted.
        DullahanBody.synchronizeTargets(this);
    }

    private void driveToward(LivingEntity target) {
        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        // The wanted position is the head's feet. Aiming 0.3 below the target's eye puts the
        // head's eye, which is 0.3 above its feet, level with the target's eyes.
        this.getMoveControl().setWantedPosition(target.getX(), target.getEyeY() - 0.3D, target.getZ(), 1.0D);
    }

    /**
     * Returns the position of the nearest DullahanBody with the same group id inside the search
     * box. Example: with group bodies 3 and 10 blocks away, the 3-block body wins. With none
     * found, the last anchor is kept, or the head's current position the first time, and that
     * stays fixed.
     */
    private Vec3 wanderAnchor() {
        UUID groupId = DullahanBody.ensureGroupId(this);
        DullahanBody anchorBody = null;
        double nearestSqr = Double.MAX_VALUE;
        for (DullahanBody body : this.level().getEntitiesOfClass(DullahanBody.class, this.getBoundingBox().inflate(WANDER_ALLY_RADIUS))) {
            // Bodies from other groups are skipped, so a head only circles its own group.
            if (!groupId.equals(DullahanBody.ensureGroupId(body))) continue;
            double distanceSqr = body.distanceToSqr(this);
            if (distanceSqr < nearestSqr) {
                nearestSqr = distanceSqr;
                anchorBody = body;
            }
        }
        if (anchorBody != null) {
            this.wanderAnchor = anchorBody.position();
            this.wanderAnchorSet = true;
        } else if (!this.wanderAnchorSet) {
            this.wanderAnchor = this.position();
            this.wanderAnchorSet = true;
        }
        return this.wanderAnchor;
    }

    /**
     * Writes delta movement directly rather than using attribute-driven walking. It only steers
     * while the head is not riding anything.
     */
    private static final class HeadMoveControl extends MoveControl {
        private final DullahanHead head;

        private HeadMoveControl(DullahanHead head) {
            super(head);
            this.head = head;
        }

        @Override
        public void tick() {
            // Each request is used once, because operation is set back to WAIT on every path.
            // Goals must call setWantedPosition every tick. Without a request, or while mounted,
            // velocity decays by 0.82 per tick.
            if (this.operation == MoveControl.Operation.MOVE_TO && this.head.getVehicle() == null) {
                Vec3 offset = new Vec3(this.wantedX - this.head.getX(), this.wantedY - this.head.getY(), this.wantedZ - this.head.getZ());
                double distance = offset.length();
                // Within 0.08 blocks the head counts as arrived, so it brakes by 0.65 instead of
                // jittering around the point.
                if (distance < 0.08D) {
                    this.operation = MoveControl.Operation.WAIT;
                    this.head.setDeltaMovement(this.head.getDeltaMovement().scale(0.65D));
                    return;
                }
                // Speed is clamped to [0.08, 0.35]. Example: wander uses 0.6 × 0.35 = 0.21, and
                // driveToward uses 1.0 × 0.35 = 0.35.
                double speed = Math.min(HEAD_FLIGHT_SPEED, Math.max(0.08D, this.speedModifier * this.head.getAttributeValue(Attributes.FLYING_SPEED)));
                // Rescales the offset so the desired step has length equal to speed.
                Vec3 desired = offset.scale(speed / distance);
                // Blends 55% of the old velocity with 45% of the desired one to smooth turns.
                // Example: starting from rest at full speed, the first tick gives 0.1575.
                Vec3 velocity = this.head.getDeltaMovement().scale(0.55D).add(desired.scale(0.45D));
                if (velocity.lengthSqr() > HEAD_FLIGHT_SPEED * HEAD_FLIGHT_SPEED) {
                    velocity = velocity.normalize().scale(HEAD_FLIGHT_SPEED);
                }
                this.head.setDeltaMovement(velocity);
                this.head.hasImpulse = true;
                // Yaw is updated only when horizontal motion is noticeable, so near-vertical
                // movement does not make atan2 flip the facing on tiny noise.
                if (velocity.horizontalDistanceSqr() > 1.0E-5D) {
                    // atan2(-x, z) follows Minecraft's yaw convention, where 0 degrees faces +Z.
                    this.head.setYRot((float) Math.toDegrees(Math.atan2(-velocity.x, velocity.z)));
                }
                this.operation = MoveControl.Operation.WAIT;
            } else {
                this.operation = MoveControl.Operation.WAIT;
                this.head.setDeltaMovement(this.head.getDeltaMovement().scale(0.82D));
            }
        }
    }

    private static final class FloatingWanderGoal extends Goal {
        private final DullahanHead head;
        private double targetX;
        private double targetY;
        private double targetZ;
        private int nextStartTick;
        private int flyTicks;

        private FloatingWanderGoal(DullahanHead head) {
            this.head = head;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (this.head.getVehicle() != null || this.head.getTarget() != null) return false;
            // Throttles attempts. The next try is 40–99 ticks later, and it is scheduled even if
            // no free point is found below.
            if (this.head.tickCount < this.nextStartTick) return false;
            this.nextStartTick = this.head.tickCount + 40 + this.head.getRandom().nextInt(60);
            Vec3 anchor = this.head.wanderAnchor();
            RandomSource random = this.head.getRandom();
            // Tries up to 4 points in a ring 2–7 blocks out from the anchor, within ±1 block
            // vertically. A point is taken only if its block is empty. Example: angle 0 and radius
            // 4 give anchor.x + 4, anchor.z.
            for (int attempt = 0; attempt < 4; attempt++) {
                double angle = random.nextDouble() * Math.PI * 2.0D;
                double radius = 2.0D + random.nextDouble() * 5.0D;
                double x = anchor.x + Math.cos(angle) * radius;
                double z = anchor.z + Math.sin(angle) * radius;
                double y = anchor.y + (random.nextDouble() - 0.5D) * 2.0D;
                if (this.head.level().isEmptyBlock(BlockPos.containing(x, y, z))) {
                    this.targetX = x;
                    this.targetY = y;
                    this.targetZ = z;
                    return true;
                }
            }
            return false;
        }

        @Override
        public void start() {
            // Flight lasts at most 60 ticks and ends early if the head is mounted or gains a
            // target.
            this.flyTicks = 60;
            this.head.getMoveControl().setWantedPosition(this.targetX, this.targetY, this.targetZ, 0.6D);
        }

        @Override
        public boolean canContinueToUse() {
            return this.flyTicks > 0 && this.head.getVehicle() == null && this.head.getTarget() == null;
        }

        @Override
        public void tick() {
            this.flyTicks--;
            // Re-sent every tick because HeadMoveControl consumes each request.
            this.head.getMoveControl().setWantedPosition(this.targetX, this.targetY, this.targetZ, 0.6D);
        }
    }

    private static final class IdleLookGoal extends Goal {
        private final DullahanHead head;
        private double lookX;
        private double lookY;
        private double lookZ;
        private int lookTicks;

        private IdleLookGoal(DullahanHead head) {
            this.head = head;
            this.setFlags(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Has roughly a 2% chance per check while idle and unmounted.
            return this.head.getVehicle() == null && this.head.getTarget() == null && this.head.getRandom().nextFloat() < 0.02F;
        }

        @Override
        public boolean canContinueToUse() {
            return this.lookTicks > 0 && this.head.getVehicle() == null && this.head.getTarget() == null;
        }

        @Override
        public void start() {
            // Looks for 15–34 ticks at a point 8 blocks from the eyes, at a random yaw and a pitch
            // within ±20 degrees.
            this.lookTicks = 15 + this.head.getRandom().nextInt(20);
            RandomSource random = this.head.getRandom();
            float yaw = random.nextFloat() * 360.0F;
            float pitch = (random.nextFloat() - 0.5F) * 40.0F;
            Vec3 eye = this.head.getEyePosition();
            Vec3 direction = Vec3.directionFromRotation(pitch, yaw);
            this.lookX = eye.x + direction.x * 8.0D;
            this.lookY = eye.y + direction.y * 8.0D;
            this.lookZ = eye.z + direction.z * 8.0D;
        }

        @Override
        public void tick() {
            this.lookTicks--;
            this.head.getLookControl().setLookAt(this.lookX, this.lookY, this.lookZ, 8.0F, 8.0F);
        }
    }

    /**
     * Sets no goal flags, so it can run alongside other target goals. The stored timestamp makes
     * each hurt event trigger only once, and a new hit changes the timestamp.
     */
    private static final class RetaliateGoal extends Goal {
        private final DullahanHead head;
        private int lastHurtTimestamp;

        private RetaliateGoal(DullahanHead head) {
            this.head = head;
        }

        @Override
        public boolean canUse() {
            LivingEntity attacker = this.head.getLastHurtByMob();
            // Attackers that are dead, ignored, or in the same wither skeleton faction are never
            // taken as targets.
            return attacker != null && attacker.isAlive()
                    && !DullahanBody.isIgnoredTarget(attacker)
                    && !MesmerizerControl.sameWitherSkeletonFaction(this.head, attacker)
                    && this.head.getLastHurtByMobTimestamp() != this.lastHurtTimestamp;
        }

        @Override
        public void start() {
            LivingEntity attacker = this.head.getLastHurtByMob();
            if (attacker != null && attacker.isAlive()) {
                this.head.setTarget(attacker);
            }
            this.lastHurtTimestamp = this.head.getLastHurtByMobTimestamp();
        }
    }

    /**
     * Holds the target until it dies, becomes unattackable, or the head gets mounted. It strikes
     * in range and otherwise flies toward the target.
     */
    private static final class FloatingMeleeAttackGoal extends Goal {
        private final DullahanHead head;
        private int attackTime;

        private FloatingMeleeAttackGoal(DullahanHead head) {
            this.head = head;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.head.getTarget();
            return this.head.getVehicle() == null
                    && target != null
                    && target.isAlive()
                    && this.head.canAttack(target);
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void start() {
            // Starting at 0 allows an immediate first strike once the head is in range.
            this.attackTime = 0;
        }

        @Override
        public void stop() {
            this.head.getNavigation().stop();
            // Clearing velocity on stop prevents the head from coasting after the chase ends.
            this.head.setDeltaMovement(Vec3.ZERO);
        }

        @Override
        public void tick() {
            // The cooldown also counts down while the head is out of range, so a hit can land as
            // soon as it closes in.
            this.attackTime--;
            LivingEntity target = this.head.getTarget();
            if (target == null || !target.isAlive()) return;

            double distanceSqr = this.head.distanceToSqr(target);
            if (distanceSqr <= ATTACK_RANGE_SQR) {
                if (this.attackTime <= 0) {
                    this.head.swing(InteractionHand.MAIN_HAND);
                    this.head.doHurtTarget(target);
                    // After a hit, the next strike waits 20 ticks.
                    this.attackTime = ATTACK_COOLDOWN_TICKS;
                }
            } else {
                this.head.driveToward(target);
            }
            this.head.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, HEAD_MAX_HEALTH)
                .add(Attributes.ATTACK_DAMAGE, HEAD_ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, HEAD_FLIGHT_SPEED)
                .add(Attributes.FLYING_SPEED, HEAD_FLIGHT_SPEED)
                .add(Attributes.FOLLOW_RANGE, 35.0D);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Rejected targets leave the current target unchanged. This applies to targets from goals,
        // body copying and syncing. Even null reaches super only if isIgnoredTarget returns false
        // for it.
        if (DullahanBody.isIgnoredTarget(target)) return;
        super.setTarget(target);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITHER_SKELETON_AMBIENT;
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WITHER_SKELETON_HURT;
    }

    @Nullable
    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SKELETON_DEATH;
    }

    @Override
    public boolean canUseSlot(EquipmentSlot slot) {
        // The head can only equip the head slot, and canHoldItem narrows that to helmets.
        return slot == EquipmentSlot.HEAD;
    }

    public boolean canHoldItem(ItemStack stack) {
        return stack.getItem() instanceof ArmorItem armorItem && armorItem.getType() == ArmorItem.Type.HELMET;
    }

    @Override
    public boolean wantsToPickUp(ItemStack stack) {
        // Picks up an item only if loot pickup is enabled and the item is a helmet.
        return this.canPickUpLoot() && this.canHoldItem(stack);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData groupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, groupData);
        // Default equipment is rolled only when no group data was passed in.
        if (groupData == null) {
            this.populateDefaultEquipmentSlots(this.random, difficulty);
        }
        return result;
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // There is a 20% chance of an iron helmet, which has a drop chance of zero.
        if (random.nextFloat() < 0.2F) {
            this.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
            this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        boolean hurt = super.doHurtTarget(target);
        // Wither is applied only when the hit lands on a living entity. It lasts 100 ticks (5
        // seconds), with this head as the source.
        if (hurt && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.WITHER, 100), this);
        }
        return hurt;
    }
}
