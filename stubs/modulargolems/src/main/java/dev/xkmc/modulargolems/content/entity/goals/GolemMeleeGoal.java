// Stand-in for Modular Golems' GolemMeleeGoal: the golem's melee attack on its target. Each tick the
// cooldown counts down; at 0, with the target in reach, the cooldown restarts at the melee interval
// (20 / attack speed ticks, attack speed taken as at most 1), the main arm swings and the hit lands.
package dev.xkmc.modulargolems.content.entity.goals;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class GolemMeleeGoal extends Goal {
    protected final PathfinderMob golem;
    private int ticksUntilNextAttack;

    public GolemMeleeGoal(PathfinderMob golem) {
        this.golem = golem;
    }

    @Override
    public boolean canUse() {
        return golem.getTarget() != null && golem.getTarget().isAlive();
    }

    @Override
    public void tick() {
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        LivingEntity target = golem.getTarget();
        if (canUse() && ticksUntilNextAttack <= 0 && golem.isWithinMeleeAttackRange(target)) {
            resetAttackCooldown();
            golem.swing(InteractionHand.MAIN_HAND);
            golem.doHurtTarget(target);
        }
    }

    protected void resetAttackCooldown() {
        ticksUntilNextAttack = getMeleeInterval();
    }

    protected int getMeleeInterval() {
        return (int) Math.ceil(20.0D / Math.min(1.0D, golem.getAttributeValue(Attributes.ATTACK_SPEED)));
    }
}
