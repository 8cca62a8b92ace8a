package cn.ixvemex.generated.netherarmy;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Nether Courier — a wither skeleton that always carries the Nether Army Flag.
 * When hurt, it turns nearby idle followers on its attacker and flees a few
 * blocks away from it.
 */
public class NetherCourier extends WitherSkeleton {

    /** Detection radius for follower redirect on damage. */
    public static final double FOLLOW_RADIUS = 30.0D;

    public static final int MIN_FOLLOWERS_FOR_AURA = 3;

    /** Distance to flee from the attacker after taking damage. */
    private static final double FLEE_DISTANCE = 5.0D;

    /** Fleeing ends after this many ticks. */
    private static final int FLEE_TIMEOUT_TICKS = 160;

    /** Whether the courier is currently fleeing from an attacker. */
    private boolean fleeing;

    /** Target flee position (pushed horizontally away from the attacker). */
    private Vec3 fleeTargetPos;

    /** Game-time deadline — after this tick the courier stops fleeing. */
    private long fleeDeadline;

    public NetherCourier(EntityType<? extends WitherSkeleton> type, Level level) {
        super(type, level);
        // Force right-handed: the flag is always in the mainhand, not lefthand.
        this.setLeftHanded(false);
        // Experience dropped on death; higher than a plain wither skeleton.
        this.xpReward = 10;
    }

    /** The courier always holds the flag in the mainhand — never left-handed. */
    @Override
    public boolean isLeftHanded() {
        // Always false regardless of the stored flag, which also covers loading a saved
        // left-handed state.
        return false;
    }

    /** RIGHT is the mainhand side for right-handed mobs. */
    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // These values override the wither skeleton defaults for the same attributes.
        return WitherSkeleton.createAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Flee goal — highest priority. Move the courier away from its attacker.
        this.goalSelector.addGoal(1, new CourierFleeGoal(this));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean damaged = super.hurt(source, amount);
        if (damaged && !this.level().isClientSide) {
            // Falls back to the direct entity when no credited attacker is given. Environmental
            // damage returns null, so no redirect or flee happens.
            Entity originEntity = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
            if (originEntity instanceof LivingEntity attacker && attacker != this && attacker.isAlive()) {
                redirectFollowersAggro(attacker);
                startFleeFrom(attacker);
            }
        }
        return damaged;
    }

    /**
     * Push every eligible follower without a live target inside
     * {@link #FOLLOW_RADIUS}, that can see the courier, onto the supplied
     * attacker as their new target.
     */
    private void redirectFollowersAggro(LivingEntity threat) {
        // Never turn followers on a member of the faction.
        if (LegionAuraHandler.isFactionMember(threat)) {
            return;
        }
        net.minecraft.world.phys.AABB box = this.getBoundingBox().inflate(FOLLOW_RADIUS);
        for (Mob follower : this.level().getEntitiesOfClass(Mob.class, box,
                LegionAuraHandler::isFollowerCandidate)) {
            // Followers already chasing a live target keep it; only idle ones are redirected.
            if (follower.getTarget() != null && follower.getTarget().isAlive()) {
                continue;
            }
            // Distance is measured from center to center. The inflated box can reach mobs farther
            // than 30 blocks, which this check drops.
            if (follower.distanceToSqr(this) > FOLLOW_RADIUS * FOLLOW_RADIUS) {
                continue;
            }
            if (!follower.getSensing().hasLineOfSight(this)) {
                continue;
            }
            if (!MesmerizerControl.canAttack(follower, threat)) {
                continue;
            }
            // Checked once per follower even though it depends only on the threat; an ignored
            // player never becomes a target.
            if (WitherFactionCreativePassivityHandler.isIgnoredPlayer(threat)) {
                continue;
            }
            follower.setTarget(threat);
        }
    }

    /**
     * Initiate flee: pick a target position {@link #FLEE_DISTANCE} blocks
     * directly away from the attacker (horizontal plane), zero out any
     * active pathfind, and let {@link CourierFleeGoal} drive the move.
     */
    private void startFleeFrom(LivingEntity attacker) {
        Vec3 away = this.position().subtract(attacker.position());
        // Vertical difference is dropped so the flee point stays at the courier's height.
        away = new Vec3(away.x, 0, away.z);
        // When the attacker is nearly on the same column, the direction would normalize to NaN.
        // The reversed horizontal look vector is used instead.
        if (away.lengthSqr() < 1.0E-4) {
            away = this.getLookAngle().multiply(-1, 0, -1);
        }
        away = away.normalize();
        this.fleeTargetPos = this.position().add(away.scale(FLEE_DISTANCE));
        // A new hit restarts the 160-tick (8 s) timer and picks a new flee point.
        this.fleeDeadline = this.level().getGameTime() + FLEE_TIMEOUT_TICKS;
        this.fleeing = true;
        // Stops the current path so the flee goal can take over at once.
        this.getNavigation().stop();
    }

    /** Whether the courier is currently in a fleeing state. */
    public boolean isFleeing() {
        return fleeing;
    }

    /** The position the courier is fleeing toward (null when not fleeing). */
    public Vec3 getFleeTargetPos() {
        return fleeTargetPos;
    }

    /** Game-time deadline after which the courier gives up fleeing. */
    public long getFleeDeadline() {
        return fleeDeadline;
    }

    /** Reset the flee state. */
    public void stopFleeing() {
        this.fleeing = false;
        this.fleeTargetPos = null;
    }

    @Override
    public void tick() {
        super.tick();
        // End an unfinished flee after the timeout.
        if (!this.level().isClientSide && fleeing
                && this.level().getGameTime() > fleeDeadline) {
            // Runs only on the server. The deadline is not cleared, but fleeing is now false, so
            // it is ignored.
            stopFleeing();
        }
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
        // Permanent mainhand: the flag.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.NETHER_ARMY_FLAG.get()));
        // Lock main-hand drop chance: the flag never drops.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        MobSpawnType reason,
                                        SpawnGroupData spawnGroupData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, spawnGroupData);
        this.setLeftHanded(false);
        // The flag is equipped again after super, which may have replaced the main-hand item.
        this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.NETHER_ARMY_FLAG.get()));
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        // Any chest armor picked up never drops either.
        this.setDropChance(EquipmentSlot.CHEST, 0.0F);
        // Loot pickup is on but narrowed by canHoldItem to armor only.
        this.setCanPickUpLoot(true);
        this.reassessWeaponGoal();
        return result;
    }

    @Override
    public boolean canHoldItem(ItemStack stack) {
        // Only armor can be picked up, and never body-slot armor, so the
        // flag stays in the mainhand.
        if (stack.getItem() instanceof ArmorItem armor) {
            // Body-slot armor is refused; every other armor piece follows the parent's rules.
            // Non-armor items are always refused, so the flag cannot be swapped out.
            if (armor.getEquipmentSlot() == EquipmentSlot.BODY) return false;
            return super.canHoldItem(stack);
        }
        return false;
    }
}
