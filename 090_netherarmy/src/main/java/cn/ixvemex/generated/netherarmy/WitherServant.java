/*
 * A wither skeleton variant that picks a random personality at spawn, syncs that personality and
 * its crossbow-charging and shield-blocking flags to clients, and saves the personality ordinal
 * with the entity. Its goal set adds trident throwing and stabbing, crossbow and bow fire, mace
 * leaps, gear pickup, following, mounting and fleeing. applyRangedFocus rebuilds the ranged goals
 * whenever the personality or a hand item changes, so FOCUSED servants fire from further away. On
 * each server tick it retargets a stored enemy UUID and runs a shield state machine on
 * shieldHoldTicks, shieldSwingLockTicks and attackIntervalEndTick, which doHurtTarget and hurt
 * also update. gearScore and lootSlot rank items for both loot pickup and canReplaceCurrentItem.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class WitherServant extends WitherSkeleton implements CrossbowAttackMob {

    /**
     * Stored by ordinal in synced data and in the "ServantPersonality" save key, so reordering or
     * inserting constants changes what existing saves and clients decode.
     */
    public enum Personality {
        QUIET, OBEDIENT, MISCHIEVOUS, FOCUSED, RECKLESS, TIMID;

        /**
         * Maps an ordinal back to a constant. Any out-of-range id, such as -1 or 9 from a damaged
         * save, falls back to QUIET instead of throwing.
         */
        public static Personality byId(int id) {
            Personality[] values = values();
            return id >= 0 && id < values.length ? values[id] : QUIET;
        }
    }

    /**
     * Holds the personality ordinal. defineSynchedData gives it the QUIET default, and
     * getPersonality decodes it through byId on both client and server.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Integer> DATA_PERSONALITY =
            SynchedEntityData.defineId(WitherServant.class, EntityDataSerializers.INT);
    /**
     * Written only through setChargingCrossbow, which the crossbow attack goal calls through the
     * CrossbowAttackMob interface.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_CHARGING_CROSSBOW =
            SynchedEntityData.defineId(WitherServant.class, EntityDataSerializers.BOOLEAN);
    /**
     * Rewritten on every server tick from isShieldRaised, so clients see the shield state computed
     * by the server-side stance logic.
     */
    private static final net.minecraft.network.syncher.EntityDataAccessor<Boolean> DATA_SHIELD_BLOCKING =
            SynchedEntityData.defineId(WitherServant.class, EntityDataSerializers.BOOLEAN);

    /**
     * Trident timing and reach. A throw comes at most every 40 ticks, from 10 blocks, or from 24
     * blocks when FOCUSED.
     */
    private static final int TRIDENT_ATTACK_INTERVAL = 40;
    private static final float TRIDENT_THROW_RADIUS = 10.0F;
    private static final float TRIDENT_THROW_RADIUS_FOCUSED = 24.0F;
    /**
     * Melee starts at 2 blocks (4 squared) but only ends beyond 2.5 blocks (6.25 squared). The gap
     * keeps the throw and stab goals from swapping every tick at the boundary.
     */
    private static final double TRIDENT_MELEE_ENTER_SQR = 4.0;
    private static final double TRIDENT_MELEE_EXIT_SQR = 6.25;
    private static final int TRIDENT_MELEE_INTERVAL = 20;

    /**
     * A mace leap lifts the servant at 0.8 blocks/tick. Horizontal speed is distance / 9, capped
     * at 0.7. The smash lands only within 1.5 blocks horizontally (2.25 squared), and each leap is
     * followed by a 40-tick cooldown.
     */
    private static final double MACE_LEAP_UP = 0.8;
    private static final double MACE_LEAP_TRAVEL_FACTOR = 9.0;
    private static final double MACE_SMASH_HORIZONTAL_SQR = 2.25;
    private static final int MACE_LEAP_COOLDOWN = 40;
    /**
     * Also used as the search radius for incoming projectiles and for faction leaders, not only
     * for loot.
     */
    private static final double LOOT_SCAN_RADIUS = 16.0;

    /**
     * Radius for the crossbow and bow goals: 16 blocks normally, 24 for FOCUSED.
     */
    private static final float RANGED_RADIUS = 16.0F;
    private static final float RANGED_RADIUS_FOCUSED = 24.0F;
    /**
     * Key in the entity's persistent data that holds the UUID written by becomeHostileTo and read
     * each tick by syncCorruptionEnemy.
     */
    private static final String CORRUPTION_ENEMY_KEY = "netherarmy_servant_corruption_enemy";
    /**
     * Shield timings in ticks. An incoming projectile raises the shield for 14 ticks (7 when
     * RECKLESS). A live target within 7 blocks (49 squared) raises it for 6. Taking damage raises
     * it for 24. After a landed hit the shield stays down for 10.
     */
    private static final int SHIELD_REACT_TICKS = 14;
    private static final int SHIELD_COMBAT_GUARD_TICKS = 6;
    private static final double SHIELD_COMBAT_GUARD_RANGE_SQR = 49.0;
    private static final int SHIELD_ON_HURT_GUARD_TICKS = 24;
    /**
     * Blocked hits below 3 damage cost the shield no durability (see hurtCurrentlyUsedShield).
     */
    private static final float SHIELD_WEAR_DAMAGE_FLOOR = 3.0F;
    private static final int ATTACK_SWING_LOCK_TICKS = 10;
    /**
     * A projectile counts as incoming when its straight-line path passes within the corridor of
     * the servant's centre at most 8 blocks ahead.
     */
    private static final double PROJECTILE_LOOKAHEAD = 8.0;
    private static final double PROJECTILE_CORRIDOR = 0.8;

    /**
     * A TIMID servant flees 5 blocks and gives up after 160 game ticks even if it has not arrived.
     */
    private static final double FLEE_DISTANCE = 5.0;
    private static final int FLEE_TIMEOUT_TICKS = 160;

    /**
     * Ticks the shield should stay raised. raiseShield only ever raises it, through a max.
     * updateShieldStance consumes one per tick, and a landed hit zeroes it.
     */
    private int shieldHoldTicks;
    /**
     * Set to 10 by a landed hit. While it is positive the shield is lowered and raiseShield may
     * only extend the hold, not raise the shield.
     */
    private int shieldSwingLockTicks;
    /**
     * tickCount at which the post-hit attack interval ends. Until then, a servant that is not
     * RECKLESS keeps the shield up once the swing lock expires.
     */
    private int attackIntervalEndTick;

    /**
     * Kept so applyRangedFocus can remove this exact instance. tridentRadius records the radius it
     * was built with, because the goal takes its radius only at construction.
     */
    private TridentAttackGoal tridentGoal;
    private float tridentRadius = TRIDENT_THROW_RADIUS;
    private RangedCrossbowAttackGoal crossbowGoal;

    /**
     * Handedness is also pinned by the isLeftHanded and getMainArm overrides, so the right arm is
     * used even if the flag is changed later.
     */
    public WitherServant(EntityType<? extends WitherServant> type, Level level) {
        super(type, level);
        this.setLeftHanded(false);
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
     * Starts from the wither skeleton attributes and overrides five of them. Attack damage 3 is
     * also restored as the base value in finalizeSpawn.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 15.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.345)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public Personality getPersonality() {
        return Personality.byId(this.entityData.get(DATA_PERSONALITY));
    }

    public boolean isChargingCrossbow() {
        return this.entityData.get(DATA_CHARGING_CROSSBOW);
    }

    public boolean isBlockingShield() {
        return this.entityData.get(DATA_SHIELD_BLOCKING);
    }

    /**
     * Requires both the aggressive flag, which the attack goals set, and a bow in the main hand.
     * An idle servant carrying a bow returns false.
     */
    public boolean isHoldingBowForShooting() {
        return isAggressive() && this.getMainHandItem().is(Items.BOW);
    }

    /**
     * Stores the ordinal, so personality must not be null.
     */
    public void setPersonality(Personality personality) {
        this.entityData.set(DATA_PERSONALITY, personality.ordinal());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_PERSONALITY, Personality.QUIET.ordinal());
        builder.define(DATA_CHARGING_CROSSBOW, false);
        builder.define(DATA_SHIELD_BLOCKING, false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved as an ordinal. readAdditionalSaveData reads it back raw, and getPersonality's byId
        // absorbs any out-of-range value.
        tag.putInt("ServantPersonality", getPersonality().ordinal());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("ServantPersonality")) {
            this.entityData.set(DATA_PERSONALITY, tag.getInt("ServantPersonality"));
        }
        // Recomputes goal radii after loading, because the loaded personality may be FOCUSED while
        // the goals were built with the default radii.
        applyRangedFocus();
    }

    /**
     * Left empty, so servants spawn with nothing in any slot and get gear only by picking up loot.
     */
    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    /**
     * For items lootSlot recognises, a candidate wins only with a strictly higher gearScore, so
     * ties keep what is worn. The main hand is compared against the given current stack; other
     * slots against what the servant wears there. Example: a new unenchanted shield (8 + 10 = 18)
     * replaces a half-worn one (8 + 5 = 13).
     */
    @Override
    protected boolean canReplaceCurrentItem(ItemStack candidate, ItemStack current) {
        EquipmentSlot slot = lootSlot(candidate);
        if (slot == null) {
            return super.canReplaceCurrentItem(candidate, current);
        }
        if (slot == EquipmentSlot.MAINHAND) {
            return gearScore(candidate) > gearScore(current);
        }
        return gearScore(candidate) > gearScore(this.getItemBySlot(slot));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnData);
        // On the server only: reset base attack to 3, pick each personality with equal chance (1
        // in 6), enable loot pickup, then size the ranged goals for that personality.
        if (!this.level().isClientSide) {
            AttributeInstance attack = getAttribute(Attributes.ATTACK_DAMAGE);
            if (attack != null) {
                attack.setBaseValue(3.0);
            }
            Personality[] values = Personality.values();
            setPersonality(values[random.nextInt(values.length)]);
            setCanPickUpLoot(true);
            applyRangedFocus();
        }
        return result;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Runs from the superclass constructor, before field initializers, so use the constant
        this.tridentGoal = new TridentAttackGoal(this, TRIDENT_THROW_RADIUS);
        this.goalSelector.addGoal(3, this.tridentGoal);
        this.goalSelector.addGoal(2, new TridentMeleeGoal(this));
        this.crossbowGoal = new RangedCrossbowAttackGoal(this, 1.0, RANGED_RADIUS);
        this.goalSelector.addGoal(4, this.crossbowGoal);
        this.goalSelector.addGoal(2, new MaceLeapGoal(this));
        this.goalSelector.addGoal(6, new BetterGearPickupGoal(this));
        this.goalSelector.addGoal(7, new FollowFactionGoal(this));
        this.goalSelector.addGoal(7, new MountHeadGoal(this));
        this.goalSelector.addGoal(1, new FleeOnHurtGoal(this));
    }

    @Override
    public void reassessWeaponGoal() {
        super.reassessWeaponGoal();
        if (this.isHolding(stack -> stack.getItem() instanceof CrossbowItem)) {
            this.goalSelector.getAvailableGoals().stream()
                    .map(WrappedGoal::getGoal)
                    .filter(goal -> goal instanceof MeleeAttackGoal)
                    .findFirst()
                    .ifPresent(this.goalSelector::removeGoal);
        }
        applyRangedFocus();
    }

    /**
     * Ignores null, itself, and any enemy MesmerizerControl.canAttack rejects. Otherwise it
     * records the enemy's UUID so syncCorruptionEnemy can reacquire the enemy after the target is
     * lost.
     */
    public void becomeHostileTo(LivingEntity enemy) {
        if (enemy == null || enemy == this || !MesmerizerControl.canAttack(this, enemy)) {
            return;
        }
        this.getPersistentData().putUUID(CORRUPTION_ENEMY_KEY, enemy.getUUID());
        this.setTarget(enemy);
    }

    /**
     * Runs on every server tick. The stored UUID is dropped off a server level or when the entity
     * is gone, dead or no longer attackable. A valid enemy becomes the target only inside follow
     * range squared: with range 16 the limit is 256, so an enemy 20 blocks away (400) stays
     * remembered but is not targeted.
     */
    private void syncCorruptionEnemy() {
        CompoundTag data = this.getPersistentData();
        if (!data.hasUUID(CORRUPTION_ENEMY_KEY)) {
            return;
        }
        if (!(this.level() instanceof ServerLevel level)) {
            data.remove(CORRUPTION_ENEMY_KEY);
            return;
        }
        Entity enemy = level.getEntity(data.getUUID(CORRUPTION_ENEMY_KEY));
        if (!(enemy instanceof LivingEntity living) || !living.isAlive() || !MesmerizerControl.canAttack(this, living)) {
            data.remove(CORRUPTION_ENEMY_KEY);
            return;
        }
        if (this.getTarget() == living) {
            return;
        }
        double range = this.getAttributeValue(Attributes.FOLLOW_RANGE);
        if (this.distanceToSqr(living) <= range * range) {
            this.setTarget(living);
        }
    }

    @Override
    public boolean canFireProjectileWeapon(ProjectileWeaponItem weapon) {
        return weapon instanceof net.minecraft.world.item.BowItem
                || weapon instanceof CrossbowItem
                || super.canFireProjectileWeapon(weapon);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float pullProgress) {
        if (target == null || !target.isAlive()) {
            return;
        }
        if (this.isHolding(stack -> stack.getItem() instanceof CrossbowItem)) {
            this.performCrossbowAttack(this, 1.6F);
            return;
        }
        InteractionHand hand = tridentHand();
        if (hand != null) {
            ItemStack held = this.getItemInHand(hand);
            ThrownTrident thrown = MobThrownTridentHandler.create(this.level(), this, held);
            // dy is taken from the spawned trident's own height and aims at a third of the
            // target's height. Adding 0.2 × horizontal distance arcs the throw. Inaccuracy is 14 −
            // 4 × difficulty id, so 14 on peaceful, 10 easy, 6 normal and 2 hard.
            double dx = target.getX() - this.getX();
            double dy = target.getY(1.0 / 3.0) - thrown.getY();
            double dz = target.getZ() - this.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            thrown.shoot(dx, dy + horizontal * 0.2, dz, 1.6F,
                    (float)(14 - this.level().getDifficulty().getId() * 4));
            this.playSound(SoundEvents.DROWNED_SHOOT, 1.0F, 1.0F / (this.random.nextFloat() * 0.4F + 0.8F));
            this.level().addFreshEntity(thrown);
            return;
        }
        if (this.isHolding(stack -> stack.getItem() instanceof net.minecraft.world.item.BowItem)) {
            super.performRangedAttack(target, pullProgress);
        }
    }

    @Override
    public void setChargingCrossbow(boolean charging) {
        this.entityData.set(DATA_CHARGING_CROSSBOW, charging);
    }

    @Override
    public void onCrossbowAttackPerformed() {
        // Resetting the swing animation ends the arm swing once the crossbow has fired.
        this.attackAnim = 0.0F;
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // On the server, a change to either hand re-runs applyRangedFocus so the bow goal and
        // radii follow the newly equipped weapon.
        super.setItemSlot(slot, stack);
        if (!this.level().isClientSide && (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND)) {
            applyRangedFocus();
        }
    }

    private void applyRangedFocus() {
        // FOCUSED uses 24 for both crossbow/bow and trident; every other personality uses 16 and
        // 10. The crossbow and trident goals are rebuilt only when their radius actually differs,
        // since each takes its radius at construction. The null checks cover calls made before
        // registerGoals has created the goals.
        float radius = getPersonality() == Personality.FOCUSED ? RANGED_RADIUS_FOCUSED : RANGED_RADIUS;
        boolean radiusChanged = Float.compare(this.rangedRadius, radius) != 0;
        this.rangedRadius = radius;
        if (this.crossbowGoal != null && radiusChanged) {
            this.goalSelector.removeGoal(this.crossbowGoal);
            this.crossbowGoal = new RangedCrossbowAttackGoal(this, 1.0, radius);
            this.goalSelector.addGoal(4, this.crossbowGoal);
        }
        applyBowRadius(radius);
        float tridentR = getPersonality() == Personality.FOCUSED
                ? TRIDENT_THROW_RADIUS_FOCUSED : TRIDENT_THROW_RADIUS;
        if (this.tridentGoal != null && Float.compare(this.tridentRadius, tridentR) != 0) {
            this.goalSelector.removeGoal(this.tridentGoal);
            this.tridentGoal = new TridentAttackGoal(this, tridentR);
            this.goalSelector.addGoal(3, this.tridentGoal);
            this.tridentRadius = tridentR;
        }
    }

    /**
     * Radius the current crossbow goal was built with, compared in applyRangedFocus to avoid
     * needless rebuilds.
     */
    private float rangedRadius = RANGED_RADIUS;

    /**
     * Replaces the first RangedBowAttackGoal found with a WitherServantBowAttackGoal at priority
     * 4. It uses the hard attack interval on HARD difficulty and the normal one otherwise. If no
     * bow goal is installed it does nothing, and unlike the crossbow path it replaces the goal on
     * every call.
     */
    private void applyBowRadius(float radius) {
        this.goalSelector.getAvailableGoals().stream()
                .map(WrappedGoal::getGoal)
                .filter(goal -> goal instanceof RangedBowAttackGoal)
                .findFirst()
                .ifPresent(old -> {
                    this.goalSelector.removeGoal(old);
                    int interval = this.level().getDifficulty() == net.minecraft.world.Difficulty.HARD
                            ? getHardAttackInterval() : getAttackInterval();
                    WitherServantBowAttackGoal bow =
                            new WitherServantBowAttackGoal(this, 1.0,  interval, radius);
                    this.goalSelector.addGoal(4, bow);
                });
    }

    private boolean isHoldingTrident() {
        return tridentHand() != null;
    }

    /**
     * True when the target is within 2 blocks, the point where throwing yields to stabbing.
     */
    private boolean isTridentMeleeTarget() {
        LivingEntity target = this.getTarget();
        return target != null && this.distanceToSqr(target) <= TRIDENT_MELEE_ENTER_SQR;
    }

    /**
     * The main hand is checked first, so a trident in both hands resolves to the main hand.
     */
    @Nullable
    private InteractionHand tridentHand() {
        if (this.getMainHandItem().is(Items.TRIDENT)) {
            return InteractionHand.MAIN_HAND;
        }
        if (this.getOffhandItem().is(Items.TRIDENT)) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    /**
     * Trident throwing reuses the vanilla ranged goal but refuses to run, or keep running, without
     * a trident or once the target is in stabbing distance, handing over to TridentMeleeGoal.
     */
    private static final class TridentAttackGoal extends RangedAttackGoal {
        private final WitherServant servant;

        TridentAttackGoal(WitherServant servant, float radius) {
            super(servant, 1.0, TRIDENT_ATTACK_INTERVAL, radius);
            this.servant = servant;
        }

        @Override
        public boolean canUse() {
            return super.canUse() && servant.isHoldingTrident() && !servant.isTridentMeleeTarget();
        }

        @Override
        public boolean canContinueToUse() {
            return super.canContinueToUse() && servant.isHoldingTrident() && !servant.isTridentMeleeTarget();
        }

        @Override
        public void start() {
            super.start();
            servant.setAggressive(true);
            servant.startUsingItem(InteractionHand.MAIN_HAND);
        }

        @Override
        public void stop() {
            super.stop();
            if (servant.isUsingItem()) {
                servant.stopUsingItem();
            }
            servant.setAggressive(false);
        }
    }

    /**
     * Stabs with a held trident at close range. It starts at 2 blocks and persists until 2.5, with
     * 20 ticks between hits.
     */
    private static final class TridentMeleeGoal extends Goal {
        private final WitherServant servant;
        private int attackCooldown;

        TridentMeleeGoal(WitherServant servant) {
            this.servant = servant;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = servant.getTarget();
            return target != null && target.isAlive()
                    && servant.isHoldingTrident()
                    && servant.distanceToSqr(target) <= TRIDENT_MELEE_ENTER_SQR;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = servant.getTarget();
            return target != null && target.isAlive()
                    && servant.isHoldingTrident()
                    && servant.distanceToSqr(target) <= TRIDENT_MELEE_EXIT_SQR;
        }

        @Override
        public void start() {
            this.attackCooldown = 0;
            servant.setAggressive(true);
        }

        @Override
        public void stop() {
            servant.setAggressive(false);
            servant.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = servant.getTarget();
            if (target == null) {
                return;
            }
            servant.getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            if (servant.isWithinMeleeAttackRange(target)) {
                servant.getNavigation().stop();
                if (this.attackCooldown <= 0 && servant.getSensing().hasLineOfSight(target)) {
                    InteractionHand hand = servant.tridentHand();
                    servant.swing(hand != null ? hand : InteractionHand.MAIN_HAND);
                    servant.doHurtTarget(target);
                    this.attackCooldown = TRIDENT_MELEE_INTERVAL;
                }
            } else {
                servant.getNavigation().moveTo(target, 1.2);
            }
        }
    }

    /**
     * Leaps at a nearby target with a mace and smashes on the way down. The cooldown is
     * decremented inside canUse, so it only counts down while the goal selector polls this goal.
     */
    private static final class MaceLeapGoal extends Goal {
        private final WitherServant servant;
        private int cooldown;
        private boolean smashed;

        MaceLeapGoal(WitherServant servant) {
            this.servant = servant;
            this.setFlags(EnumSet.of(Flag.JUMP, Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (this.cooldown > 0) {
                this.cooldown--;
                return false;
            }
            LivingEntity target = servant.getTarget();
            if (target == null || !target.isAlive() || servant.isPassenger()) {
                return false;
            }
            if (!(servant.getMainHandItem().getItem() instanceof MaceItem)) {
                return false;
            }
            if (!servant.onGround()) {
                return false;
            }
            return servant.isWithinMeleeAttackRange(target) && servant.getSensing().hasLineOfSight(target);
        }

        @Override
        public void start() {
            LivingEntity target = servant.getTarget();
            if (target == null) {
                return;
            }
            this.smashed = false;
            double dx = target.getX() - servant.getX();
            double dz = target.getZ() - servant.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            double speed = Mth.clamp(horizontal / MACE_LEAP_TRAVEL_FACTOR, 0.0, 0.7);
            Vec3 motion = servant.getDeltaMovement();
            double mx = horizontal > 1.0E-4 ? dx / horizontal * speed : 0.0;
            double mz = horizontal > 1.0E-4 ? dz / horizontal * speed : 0.0;
            servant.setDeltaMovement(mx + motion.x * 0.2, MACE_LEAP_UP, mz + motion.z * 0.2);
            servant.getLookControl().setLookAt(target, 30.0F, 30.0F);
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = servant.getTarget();
            return target != null && target.isAlive() && !servant.onGround();
        }

        @Override
        public void stop() {
            this.cooldown = MACE_LEAP_COOLDOWN;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = servant.getTarget();
            if (target == null) {
                return;
            }
            servant.getLookControl().setLookAt(target, 30.0F, 30.0F);
            if (this.smashed || servant.getDeltaMovement().y >= 0.0) {
                return;
            }
            double dx = target.getX() - servant.getX();
            double dz = target.getZ() - servant.getZ();
            if (dx * dx + dz * dz > MACE_SMASH_HORIZONTAL_SQR || servant.fallDistance <= 1.5F) {
                return;
            }
            servant.swing(InteractionHand.MAIN_HAND);
            this.smashed = servant.doHurtTarget(target);
        }
    }

    /**
     * Walks toward the most worthwhile gear upgrade in range. This goal only moves the servant; it
     * never equips the item itself.
     */
    private static final class BetterGearPickupGoal extends Goal {
        private final WitherServant servant;
        @Nullable
        private ItemEntity wanted;
        private int repathCooldown;

        BetterGearPickupGoal(WitherServant servant) {
            this.servant = servant;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!servant.canPickUpLoot() || servant.getVehicle() != null) {
                return false;
            }
            this.wanted = findBestLoot();
            return this.wanted != null;
        }

        @Override
        public boolean canContinueToUse() {
            return this.wanted != null && this.wanted.isAlive()
                    && servant.distanceToSqr(this.wanted) > 0.6
                    && gearStillBetter(this.wanted);
        }

        @Override
        public void start() {
            this.repathCooldown = 0;
        }

        @Override
        public void stop() {
            this.wanted = null;
        }

        @Override
        public void tick() {
            if (this.repathCooldown-- > 0 && servant.getNavigation().isInProgress()) {
                return;
            }
            this.repathCooldown = 10;
            ItemEntity loot = this.wanted;
            servant.getNavigation().moveTo(loot.getX(), loot.getY(), loot.getZ(), 1.2);
        }

        private boolean gearStillBetter(ItemEntity loot) {
            EquipmentSlot slot = lootSlot(loot.getItem());
            return slot != null && gearScore(loot.getItem()) > gearScore(servant.getItemBySlot(slot));
        }

        @Nullable
        private ItemEntity findBestLoot() {
            List<ItemEntity> items = servant.level().getEntitiesOfClass(
                    ItemEntity.class,
                    servant.getBoundingBox().inflate(LOOT_SCAN_RADIUS),
                    entity -> entity.isAlive() && !entity.getItem().isEmpty());
            ItemEntity best = null;
            int bestScore = 0;
            boolean rangedUser = isRangedWeapon(servant.getMainHandItem());
            for (ItemEntity item : items) {
                EquipmentSlot slot = lootSlot(item.getItem());
                if (slot == null) {
                    continue;
                }
                if (rangedUser && slot == EquipmentSlot.MAINHAND && !isRangedWeapon(item.getItem())) {
                    continue;
                }
                int gain = gearScore(item.getItem()) - gearScore(servant.getItemBySlot(slot));
                if (gain <= 0) {
                    continue;
                }
                int score = gain * 100 - (int) servant.distanceToSqr(item);
                if (score > bestScore) {
                    bestScore = score;
                    best = item;
                }
            }
            return best;
        }

        /**
         * Counts tridents as ranged, so trident users keep to ranged main-hand weapons as well.
         */
        private static boolean isRangedWeapon(ItemStack stack) {
            return stack.getItem() instanceof net.minecraft.world.item.BowItem
                    || stack.getItem() instanceof CrossbowItem
                    || stack.is(Items.TRIDENT);
        }
    }

    /**
     * Sums a category base, up to 10 for remaining durability, and 4 per enchantment level.
     * NetherCrystalArmorItem is checked before ArmorItem and gets a flat 1000 base. Other armour
     * gets defense × 2 plus toughness × 4 (truncated), and maces and tridents are scored as the
     * DIAMOND tier. Example: a full-durability shield with Unbreaking III scores 8 + 10 + 12 = 30.
     */
    static int gearScore(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        int score = 0;
        if (stack.getItem() instanceof NetherCrystalArmorItem) {
            score += 1000;
        } else if (stack.getItem() instanceof ArmorItem armorItem) {
            score += armorItem.getDefense() * 2 + (int) (armorItem.getToughness() * 4.0F);
        } else if (stack.getItem() instanceof TieredItem tiered) {
            score += tierScore(tiered.getTier());
        } else if (stack.getItem() instanceof ShieldItem) {
            score += 8;
        } else if (stack.getItem() instanceof MaceItem || stack.is(Items.TRIDENT)) {
            score += tierScore(Tiers.DIAMOND);
        } else if (stack.getItem() instanceof net.minecraft.world.item.BowItem
                || stack.getItem() instanceof CrossbowItem) {
            score += 6;
        }
        int maxDamage = stack.getMaxDamage();
        if (maxDamage > 0) {
            // Remaining durability fraction × 10, truncated. A stack at 25% damage adds 7; items
            // without durability add nothing.
            score += (int) (10.0 * (1.0 - (double) stack.getDamageValue() / (double) maxDamage));
        }
        var enchantments = stack.getEnchantments();
        for (var enchantment : enchantments.keySet()) {
            score += enchantments.getLevel(enchantment) * 4;
        }
        return score;
    }

    /**
     * Weights mining speed, attack bonus, enchantability and durability; the float sum is
     * truncated to an int.
     */
    private static int tierScore(Tier tier) {
        return (int) (tier.getSpeed() * 4.0F
                + tier.getAttackDamageBonus() * 6.0F
                + tier.getEnchantmentValue() * 2.0F
                + tier.getUses() / 100.0F);
    }

    /**
     * Slot an item would occupy, or null when the gear logic should ignore it. Any TieredItem,
     * tools included, counts as a main-hand item.
     */
    @Nullable
    private static EquipmentSlot lootSlot(ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        if (stack.getItem() instanceof ArmorItem armorItem) {
            return armorItem.getEquipmentSlot();
        }
        if (stack.getItem() instanceof ShieldItem) {
            return EquipmentSlot.OFFHAND;
        }
        if (stack.getItem() instanceof net.minecraft.world.item.BowItem
                || stack.getItem() instanceof CrossbowItem
                || stack.getItem() instanceof MaceItem
                || stack.getItem() instanceof TieredItem
                || stack.is(Items.TRIDENT)) {
            return EquipmentSlot.MAINHAND;
        }
        return null;
    }

    /**
     * Always false.
     */
    public boolean canControlVehicle() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide) {
            syncCorruptionEnemy();
            updateShieldStance();
            this.entityData.set(DATA_SHIELD_BLOCKING, isShieldRaised());
        }
    }

    /**
     * Ends item use only when the off hand is in use, so a main-hand trident charge is not
     * cancelled.
     */
    private void stopShieldUse() {
        if (this.isUsingItem() && this.getUsedItemHand() == InteractionHand.OFF_HAND) {
            this.stopUsingItem();
        }
    }

    private void updateShieldStance() {
        // Each tick: being disarmed or having no shield clears both counters; an active swing lock
        // counts down and keeps the shield down. Otherwise each trigger may extend the hold.
        // Finally one hold tick is consumed and off-hand use continues, or the shield is lowered
        // once the hold hits 0.
        if (ShieldEnchantmentHandler.isDisarmed(this)) {
            this.shieldHoldTicks = 0;
            this.shieldSwingLockTicks = 0;
            stopShieldUse();
            return;
        }
        if (!(getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem)) {
            this.shieldHoldTicks = 0;
            this.shieldSwingLockTicks = 0;
            stopShieldUse();
            return;
        }
        if (this.shieldSwingLockTicks > 0) {
            this.shieldSwingLockTicks--;
            stopShieldUse();
            return;
        }
        boolean reckless = getPersonality() == Personality.RECKLESS;
        Projectile incoming = detectIncomingProjectile();
        if (incoming != null) {
            // RECKLESS halves the projectile reaction to 7 ticks and skips the interval and
            // proximity guards below.
            raiseShield(reckless ? SHIELD_REACT_TICKS / 2 : SHIELD_REACT_TICKS);
            getLookControl().setLookAt(
                    incoming.getX(),
                    incoming.getY() + incoming.getBbHeight() * 0.5,
                    incoming.getZ(),
                    90.0F, 30.0F);
        }
        // The +1 covers the decrement at the end of this method. With 5 ticks of interval left,
        // the hold becomes 6 and 5 remain after this tick.
        int intervalLeft = this.attackIntervalEndTick - this.tickCount;
        if (intervalLeft > 0 && !reckless) {
            raiseShield(intervalLeft + 1);
        }
        LivingEntity target = getTarget();
        if (!reckless && target != null && target.isAlive()
                && this.distanceToSqr(target) <= SHIELD_COMBAT_GUARD_RANGE_SQR) {
            raiseShield(SHIELD_COMBAT_GUARD_TICKS);
        }
        if (this.shieldHoldTicks > 0) {
            this.shieldHoldTicks--;
            if (!this.isUsingItem()) {
                this.startUsingItem(InteractionHand.OFF_HAND);
            }
        } else {
            stopShieldUse();
        }
    }

    /**
     * Only lengthens the hold, never shortens it. During a swing lock the hold is recorded, but
     * the shield goes up only after the lock ends.
     */
    private void raiseShield(int ticks) {
        if (ShieldEnchantmentHandler.isDisarmed(this)) {
            return;
        }
        if (!(getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem)) {
            return;
        }
        this.shieldHoldTicks = Math.max(this.shieldHoldTicks, ticks);
        if (this.shieldSwingLockTicks > 0) {
            return;
        }
        if (!this.isUsingItem()) {
            this.startUsingItem(InteractionHand.OFF_HAND);
        }
    }

    /**
     * Uses the same disarm, lock, hold and shield-item checks as the stance logic. It drives both
     * the synced blocking flag and isDamageSourceBlocked.
     */
    private boolean isShieldRaised() {
        return !ShieldEnchantmentHandler.isDisarmed(this)
                && this.shieldSwingLockTicks <= 0
                && this.shieldHoldTicks > 0
                && getItemBySlot(EquipmentSlot.OFFHAND).getItem() instanceof ShieldItem;
    }

    @Override
    public boolean isDamageSourceBlocked(DamageSource source) {
        if (!isShieldRaised() || source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            return super.isDamageSourceBlocked(source);
        }
        return isAttackFromFront(source);
    }

    private boolean isAttackFromFront(DamageSource source) {
        // Uses the source position, or else the eye position of the direct entity, or else of the
        // causing entity; a source with no position is never blocked. The check is horizontal
        // only. A source exactly above or below counts as frontal. Otherwise the attack is blocked
        // when its direction opposes either the head or the body facing (dot product below 0).
        Vec3 sourcePos = source.getSourcePosition();
        if (sourcePos == null) {
            Entity attacker = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
            if (attacker == null) {
                return false;
            }
            sourcePos = attacker.getEyePosition();
        }
        Vec3 toSelf = sourcePos.vectorTo(this.position());
        Vec3 flat = new Vec3(toSelf.x, 0.0, toSelf.z);
        if (flat.lengthSqr() < 1.0E-6) {
            return true;
        }
        Vec3 towards = flat.normalize();
        return towards.dot(this.calculateViewVector(0.0F, this.getYHeadRot())) < 0.0
                || towards.dot(this.calculateViewVector(0.0F, this.getYRot())) < 0.0;
    }

    @Override
    protected void hurtCurrentlyUsedShield(float amount) {
        if (this.level().isClientSide() || amount < SHIELD_WEAR_DAMAGE_FLOOR) {
            return;
        }
        EquipmentSlot slot = EquipmentSlot.OFFHAND;
        ItemStack stack = this.getItemBySlot(slot);
        if (!(stack.getItem() instanceof ShieldItem)) {
            return;
        }
        stack.hurtAndBreak(1 + Mth.floor(amount), this, slot);
        if (stack.isEmpty()) {
            this.setItemSlot(slot, ItemStack.EMPTY);
            this.shieldHoldTicks = 0;
            stopShieldUse();
            this.playSound(SoundEvents.SHIELD_BREAK, 0.8F,
                    0.8F + this.level().random.nextFloat() * 0.4F);
        }
    }

    @Nullable
    private Projectile detectIncomingProjectile() {
        AABB area = this.getBoundingBox().inflate(LOOT_SCAN_RADIUS);
        Vec3 center = this.getBoundingBox().getCenter();
        Projectile best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Projectile projectile : this.level().getEntitiesOfClass(Projectile.class, area)) {
            if (!ProjectileFlightTracker.isActuallyFlying(projectile)) {
                continue;
            }
            if (projectile.getOwner() == this) {
                continue;
            }
            Vec3 toMe = center.subtract(projectile.position());
            Vec3 velocity = projectile.getDeltaMovement();
            double speed = velocity.length();
            if (speed < 1.0E-3) {
                continue;
            }
            Vec3 direction = velocity.scale(1.0 / speed);
            double along = toMe.dot(direction);
            if (along < 0.0 || along > PROJECTILE_LOOKAHEAD) {
                continue;
            }
            double perpendicular = toMe.subtract(direction.scale(along)).length();
            double corridor = Math.max(PROJECTILE_CORRIDOR, this.getBbWidth());
            if (perpendicular <= corridor && along < bestDistance) {
                best = projectile;
                bestDistance = along;
            }
        }
        return best;
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        ItemStack weapon = this.getMainHandItem();
        AttributeInstance attack = this.getAttribute(Attributes.ATTACK_DAMAGE);
        boolean smash = attack != null
                && weapon.getItem() instanceof MaceItem
                && MaceItem.canSmashAttack(this);
        double bonus = 0.0;
        if (smash) {
            DamageSource source = this.damageSources().mobAttack(this);
            bonus = weapon.getItem().getAttackDamageBonus(target, (float) attack.getValue(), source);
            attack.setBaseValue(attack.getBaseValue() + bonus);
        }
        boolean hurt;
        try {
            hurt = super.doHurtTarget(target);
        } finally {
            if (bonus != 0.0) {
                attack.setBaseValue(attack.getBaseValue() - bonus);
            }
        }
        if (hurt) {
            this.shieldSwingLockTicks = ATTACK_SWING_LOCK_TICKS;
            this.attackIntervalEndTick = this.tickCount + getAttackInterval();
            this.shieldHoldTicks = 0;
            if (smash) {
                applyMaceSmash(target);
            }
        }
        return hurt;
    }

    private void applyMaceSmash(Entity target) {
        // The sound depends on whether the target is grounded and whether the fall exceeded 5
        // blocks. Pushes every living entity near the target except the servant, the target,
        // spectators and faction members, with power (3.5 − distance) × 0.7, doubled past a
        // 5-block fall and scaled by 1 − knockback resistance. Example: 1.5 blocks off after a
        // 3-block fall, no resistance, gives 1.4.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        float fall = this.fallDistance;
        SoundEvent sound = target.onGround()
                ? (fall > 5.0F ? SoundEvents.MACE_SMASH_GROUND_HEAVY : SoundEvents.MACE_SMASH_GROUND)
                : SoundEvents.MACE_SMASH_AIR;
        serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(), sound,
                this.getSoundSource(), 1.0F, 1.0F);
        double radius = 3.5;
        List<LivingEntity> affected = serverLevel.getEntitiesOfClass(
                LivingEntity.class,
                target.getBoundingBox().inflate(radius),
                candidate -> candidate != this && candidate != target && !candidate.isSpectator()
                        && !LegionAuraHandler.isFactionMember(candidate));
        for (LivingEntity entity : affected) {
            Vec3 offset = entity.position().subtract(target.position());
            double power = (radius - offset.length()) * 0.7
                    * (fall > 5.0F ? 2.0 : 1.0)
                    * (1.0 - entity.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
            // Skips non-positive power from entities in the box corners beyond 3.5 blocks or with
            // full knockback resistance; the negated test also rejects NaN.
            if (!(power > 0.0)) {
                continue;
            }
            Vec3 push = offset.normalize().scale(power);
            entity.push(push.x, 0.7, push.z);
        }
        // Clears the fall distance so the same fall cannot power another smash.
        this.resetFallDistance();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean damaged = super.hurt(source, amount);
        if (damaged && !this.level().isClientSide && amount > 0.0F
                && !source.is(DamageTypeTags.BYPASSES_SHIELD)) {
            raiseShield(SHIELD_ON_HURT_GUARD_TICKS);
        }
        if (damaged && !this.level().isClientSide
                && getPersonality() == Personality.TIMID) {
            Entity attacker = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
            if (attacker instanceof LivingEntity living && living != this && living.isAlive()) {
                startFleeFrom(living);
            }
        }
        return damaged;
    }

    /**
     * Flee state read by FleeOnHurtGoal through the accessors below; it is not saved with the
     * entity.
     */
    private Vec3 fleeTargetPos;
    private long fleeDeadline;
    private boolean fleeing;
    private int fleeRepathCooldown;

    private void startFleeFrom(LivingEntity threat) {
        // Aims 5 blocks horizontally away from the threat. If both stand on the same spot, it
        // flees opposite its own look direction. Current navigation is stopped so the flee goal's
        // path replaces it.
        Vec3 away = this.position().subtract(threat.position());
        away = new Vec3(away.x, 0.0, away.z);
        if (away.lengthSqr() < 1.0E-4) {
            away = this.getLookAngle().multiply(-1.0, 0.0, -1.0);
        }
        away = away.normalize();
        this.fleeTargetPos = this.position().add(away.scale(FLEE_DISTANCE));
        this.fleeDeadline = this.level().getGameTime() + FLEE_TIMEOUT_TICKS;
        this.fleeing = true;
        this.getNavigation().stop();
    }

    /**
     * Also requires TIMID, so a personality change stops fleeing at once.
     */
    boolean isFleeing() {
        return this.fleeing && getPersonality() == Personality.TIMID;
    }

    Vec3 getFleeTargetPos() {
        return this.fleeTargetPos;
    }

    long getFleeDeadline() {
        return this.fleeDeadline;
    }

    void stopFleeing() {
        this.fleeing = false;
        this.fleeTargetPos = null;
    }

    /**
     * Priority 1 goal that runs to the flee point at speed 1.6. It ends within 0.6 blocks of the
     * point or after the deadline, clearing the state through stopFleeing. The repath counter
     * lives on the servant and refreshes the path every 5 ticks or whenever navigation goes idle.
     */
    private static final class FleeOnHurtGoal extends Goal {
        private final WitherServant servant;

        FleeOnHurtGoal(WitherServant servant) {
            this.servant = servant;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return this.servant.isFleeing();
        }

        @Override
        public boolean canContinueToUse() {
            if (!this.servant.isFleeing()) {
                return false;
            }
            Vec3 target = this.servant.getFleeTargetPos();
            if (target == null
                    || this.servant.position().distanceTo(target) < 0.6
                    || this.servant.level().getGameTime() > this.servant.getFleeDeadline()) {
                this.servant.stopFleeing();
                return false;
            }
            return true;
        }

        @Override
        public void tick() {
            if (this.servant.fleeRepathCooldown-- > 0 && this.servant.getNavigation().isInProgress()) {
                return;
            }
            this.servant.fleeRepathCooldown = 5;
            Vec3 target = this.servant.getFleeTargetPos();
            if (target != null) {
                this.servant.getNavigation().moveTo(target.x, target.y, target.z, 1.6);
            }
        }
    }

    /**
     * OBEDIENT servants with no target, not riding, walk after the nearest faction Mob within the
     * 16-block box. Mobs carrying more than one passenger are skipped. The goal starts beyond 3
     * blocks (9 squared) and continues until within about 2.45 blocks (6 squared), so it does not
     * stop and restart at one boundary.
     */
    private static final class FollowFactionGoal extends Goal {
        private final WitherServant servant;
        @Nullable
        private Mob leader;
        private int repathCooldown;

        FollowFactionGoal(WitherServant servant) {
            this.servant = servant;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (servant.getPersonality() != Personality.OBEDIENT
                    || servant.getTarget() != null
                    || servant.getVehicle() != null) {
                return false;
            }
            this.leader = findLeader();
            return this.leader != null && servant.distanceToSqr(this.leader) > 9.0;
        }

        @Override
        public boolean canContinueToUse() {
            return this.leader != null && this.leader.isAlive()
                    && servant.getTarget() == null
                    && servant.distanceToSqr(this.leader) > 6.0;
        }

        @Override
        public void tick() {
            if (this.repathCooldown-- > 0 && servant.getNavigation().isInProgress()) {
                return;
            }
            this.repathCooldown = 10;
            servant.getNavigation().moveTo(this.leader.getX(), this.leader.getY(), this.leader.getZ(), 1.1);
        }

        @Nullable
        private Mob findLeader() {
            Mob best = null;
            double bestDistance = Double.MAX_VALUE;
            for (Mob mob : servant.level().getEntitiesOfClass(
                    Mob.class,
                    servant.getBoundingBox().inflate(LOOT_SCAN_RADIUS),
                    LegionAuraHandler::isFactionMember)) {
                if (mob == servant || !mob.isAlive() || mob.getPassengers().size() > 1) {
                    continue;
                }
                double distance = servant.distanceToSqr(mob);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = mob;
                }
            }
            return best;
        }
    }

    /**
     * MISCHIEVOUS servants with no target walk to a random faction mob within 12 blocks that is at
     * least 1.4 tall, rides nothing and carries no one. They try to ride it once within 1.6
     * squared distance. The goal ends once mounted, or within 1.2 squared distance.
     */
    private static final class MountHeadGoal extends Goal {
        private final WitherServant servant;
        @Nullable
        private Mob mount;
        private int repathCooldown;

        MountHeadGoal(WitherServant servant) {
            this.servant = servant;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (servant.getPersonality() != Personality.MISCHIEVOUS
                    || servant.getVehicle() != null
                    || servant.getTarget() != null) {
                return false;
            }
            this.mount = findMount();
            return this.mount != null;
        }

        @Override
        public boolean canContinueToUse() {
            return this.mount != null && this.mount.isAlive()
                    && servant.getVehicle() == null
                    && servant.distanceToSqr(this.mount) > 1.2;
        }

        @Override
        public void tick() {
            if (servant.distanceToSqr(this.mount) < 1.6 && servant.startRiding(this.mount)) {
                return;
            }
            if (this.repathCooldown-- > 0 && servant.getNavigation().isInProgress()) {
                return;
            }
            this.repathCooldown = 10;
            servant.getNavigation().moveTo(this.mount.getX(), this.mount.getY(), this.mount.getZ(), 1.3);
        }

        @Override
        public void stop() {
            this.mount = null;
        }

        @Nullable
        private Mob findMount() {
            List<Mob> mobs = servant.level().getEntitiesOfClass(Mob.class,
                    servant.getBoundingBox().inflate(12.0),
                    mob -> mob != servant && mob.isAlive()
                            && LegionAuraHandler.isFactionMember(mob)
                            && mob.getVehicle() == null
                            && mob.getPassengers().isEmpty()
                            && mob.getBbHeight() >= 1.4);
            // Picks uniformly at random among candidates, not the nearest, so repeated polls may
            // switch mounts.
            return mobs.isEmpty() ? null : mobs.get(servant.random.nextInt(mobs.size()));
        }
    }

}
