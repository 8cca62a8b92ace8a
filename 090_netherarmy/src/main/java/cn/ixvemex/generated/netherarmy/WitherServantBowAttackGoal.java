/*
 * A bow attack goal for WitherServant that runs only while the servant's current target is
 * non-null and alive, and then defers to the vanilla ranged bow goal's own checks.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;

final class WitherServantBowAttackGoal extends RangedBowAttackGoal<WitherServant> {
	private final WitherServant servant;

	WitherServantBowAttackGoal(WitherServant servant, double speedModifier, int attackInterval, float attackRadius) {
		super(servant, speedModifier, attackInterval, attackRadius);
		this.servant = servant;
	}

	@Override
	public boolean canUse() {
		LivingEntity target = this.servant.getTarget();
		// The checks short-circuit, so the parent checks run only once a live target exists.
		return target != null && target.isAlive() && super.canUse();
	}

	@Override
	public boolean canContinueToUse() {
		LivingEntity target = this.servant.getTarget();
		return target != null && target.isAlive() && super.canContinueToUse();
	}
}
