// Stand-in for Minecraft's TargetGoal: the base of the goals that pick a mob's target; it keeps the
// target while the mob may attack it within its follow range (the engine's sight test is not rebuilt) and
// drops it on stopping.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;
    protected LivingEntity targetMob;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget() != null ? mob.getTarget() : targetMob;
        // No team check here, unlike Minecraft, which drops a teammate target.
        if (target == null || !target.isAlive() || !mob.canAttack(target) || mob.distanceToSqr(target) > Math.pow(mob.getAttributeValue(
                net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE), 2)) {
            return false;
        }
        mob.setTarget(target);
        return true;
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }

    // part 090 (nether army)
    /** Whether the mob may take the target under the conditions. */
    protected boolean canAttack(LivingEntity target, net.minecraft.world.entity.ai.targeting.TargetingConditions conditions) {
        return target != null && conditions.test(mob, target);
    }
}
