/*
 * Wraps the vanilla bow attack goal so a figurine only starts or keeps shooting while it has a
 * target that is alive. The vanilla checks run only after both of those pass.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;

/**
 * Drives a figurine's bow: it refuses to start or continue unless the figurine has a live target.
 */
final class SoulsandFigurineBowAttackGoal extends RangedBowAttackGoal<SoulsandFigurine> {
    private final SoulsandFigurine figurine;

    SoulsandFigurineBowAttackGoal(SoulsandFigurine figurine, double speedModifier, int attackInterval,
                                  float attackRadius) {
        super(figurine, speedModifier, attackInterval, attackRadius);
        this.figurine = figurine;
    }

    @Override
    public boolean canUse() {
        LivingEntity target = figurine.getTarget();
        // Short-circuit order means super.canUse never runs with a null or dead target.
        return target != null && target.isAlive() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = figurine.getTarget();
        return target != null && target.isAlive() && super.canContinueToUse();
    }
}
