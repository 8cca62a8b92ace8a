// Stand-in for Minecraft's AbstractSkeleton: the skeletons (skeleton, stray, wither skeleton).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        setHealth(getMaxHealth());
    }
    // part 090 (nether army)
    private final net.minecraft.world.entity.ai.goal.MeleeAttackGoal meleeGoal = new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.2, false);

    /** A skeleton's attributes: a monster's, speed 0.25. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.25D);
    }

    /** Picks the attack goal for what it holds: the bow goal with a bow, else the melee goal. */
    public void reassessWeaponGoal() {
        if (level() == null || level().isClientSide()) {
            return;
        }
        goalSelector.removeGoal(meleeGoal);
        goalSelector.removeAllGoals(goal -> goal instanceof net.minecraft.world.entity.ai.goal.RangedBowAttackGoal);
        // Only the main hand counts in this stub; the game looks for the bow in whichever hand
        // holds one.
        if (getMainHandItem().getItem() instanceof net.minecraft.world.item.BowItem) {
            net.minecraft.world.entity.ai.goal.RangedBowAttackGoal<AbstractSkeleton> bowGoal =
                new net.minecraft.world.entity.ai.goal.RangedBowAttackGoal<>(this, 1.0, 20, 15.0F);
            bowGoal.setMinAttackInterval(level().getDifficulty() == net.minecraft.world.Difficulty.HARD ? getHardAttackInterval() : getAttackInterval());
            goalSelector.addGoal(4, bowGoal);
        } else {
            goalSelector.addGoal(4, meleeGoal);
        }
    }

    protected int getHardAttackInterval() {
        return 20;
    }

    protected int getAttackInterval() {
        return 40;
    }

    /** Shoots an arrow at the target (the arrow's flight is the engine's). */
    @Override
    public void performRangedAttack(net.minecraft.world.entity.LivingEntity target, float distanceFactor) {
        net.minecraft.world.item.ItemStack weapon = getMainHandItem();
        // Always a plain arrow with no shoot sound in this stub, unlike the game, which asks for
        // the weapon's ammunition and plays a sound.
        net.minecraft.world.item.ItemStack ammo = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.ARROW);
        net.minecraft.world.entity.projectile.AbstractArrow arrow = getArrow(ammo, distanceFactor, weapon);
        double dx = target.getX() - getX();
        double dy = target.getY(0.3333333333333333) - arrow.getY();
        double dz = target.getZ() - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        arrow.shoot(dx, dy + horizontal * 0.2F, dz, 1.6F, (float) (14 - level().getDifficulty().getId() * 4));
        level().addFreshEntity(arrow);
    }

    /** The arrow it shoots. */
    protected net.minecraft.world.entity.projectile.AbstractArrow getArrow(net.minecraft.world.item.ItemStack arrow, float velocity,
            net.minecraft.world.item.ItemStack weapon) {
        return net.minecraft.world.entity.projectile.ProjectileUtil.getMobArrow(this, arrow, velocity, weapon);
    }

    /** Whether it shoots the weapon: a bow. */
    public boolean canFireProjectileWeapon(net.minecraft.world.item.ProjectileWeaponItem weapon) {
        return weapon instanceof net.minecraft.world.item.BowItem;
    }

    /** Its step sound. */
    protected net.minecraft.sounds.SoundEvent getStepSound() {
        // Every skeleton steps with the wither skeleton's sound here; in the game this method is
        // abstract and each kind has its own.
        return net.minecraft.sounds.SoundEvents.WITHER_SKELETON_STEP;
    }
}
