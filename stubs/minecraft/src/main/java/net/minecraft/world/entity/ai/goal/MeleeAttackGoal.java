// Stand-in for Minecraft's MeleeAttackGoal (its behaviour is the engine's AI).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followWithoutSight) {
        this.mob = mob;
    }

    /** Hits the target when it is within reach and the attack has cooled down. */
    protected void checkAndPerformAttack(net.minecraft.world.entity.LivingEntity target, double distanceSqr) {
        if (mob.isWithinMeleeAttackRange(target) && isTimeToAttack()) {
            resetAttackCooldown();
            mob.swing(net.minecraft.world.InteractionHand.MAIN_HAND);
            mob.doHurtTarget(target);
        }
    }

    protected void resetAttackCooldown() {
        ticksUntilNextAttack = adjustedTickDelay(20);
    }

    protected boolean isTimeToAttack() {
        return ticksUntilNextAttack <= 0;
    }

    @Override
    public boolean canUse() {
        return false;
    }

    /** 1.20's reach: the square of twice the mob's width, plus the target's width. */
    protected double getAttackReachSqr(net.minecraft.world.entity.LivingEntity target) {
        return mob.getBbWidth() * 2.0F * mob.getBbWidth() * 2.0F + target.getBbWidth();
    }

    protected int getTicksUntilNextAttack() {
        return ticksUntilNextAttack;
    }

    protected int getAttackInterval() {
        return adjustedTickDelay(20);
    }
}
