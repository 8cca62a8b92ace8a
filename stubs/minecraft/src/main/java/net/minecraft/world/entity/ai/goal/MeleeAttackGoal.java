// Stand-in for Minecraft's MeleeAttackGoal: the mob hits its live target once in reach, every 20 ticks
// (the path toward it is the engine's: none is found, so the goal runs only within reach, as vanilla's
// does without a path).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followWithoutSight) {
        // Sets no flags, unlike the game's MOVE and LOOK, so no other goal displaces it.
        this.mob = mob;
    }

    /** Hits the target when it is within reach and the attack has cooled down. */
    protected void checkAndPerformAttack(net.minecraft.world.entity.LivingEntity target, double distanceSqr) {
        // Ignores distanceSqr; 1.20's compared it with getAttackReachSqr.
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
        net.minecraft.world.entity.LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.isWithinMeleeAttackRange(target);
    }

    @Override
    public boolean canContinueToUse() {
        net.minecraft.world.entity.LivingEntity target = mob.getTarget();
        return target != null && target.isAlive() && mob.canAttack(target);
    }

    @Override
    public void start() {
        mob.setAggressive(true);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
    }

    @Override
    public void tick() {
        net.minecraft.world.entity.LivingEntity target = mob.getTarget();
        if (target != null) {
            mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
            ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
            checkAndPerformAttack(target, mob.distanceToSqr(target));
        }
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
