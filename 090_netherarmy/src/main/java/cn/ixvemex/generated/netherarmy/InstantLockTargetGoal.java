/*
 * Target goal that scans for the nearest matching target on every canUse check instead of only on
 * random ticks, so the mob locks on as soon as a candidate appears.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

/**
 * 每次检查都立即寻找目标的最近目标锁定 goal：跳过原版的随机扫描间隔，
 * 一旦有合适的目标就马上锁定。
 */
public class InstantLockTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {

    public InstantLockTargetGoal(Mob mob, Class<T> targetClass, boolean mustSee) {
        super(mob, targetClass, mustSee);
    }

    public InstantLockTargetGoal(Mob mob, Class<T> targetClass, boolean mustSee, boolean mustReach) {
        super(mob, targetClass, mustSee, mustReach);
    }

    public InstantLockTargetGoal(Mob mob, Class<T> targetClass, boolean mustSee, Predicate<LivingEntity> targetPredicate) {
        super(mob, targetClass, mustSee, targetPredicate);
    }

    public InstantLockTargetGoal(Mob mob, Class<T> targetClass, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> targetPredicate) {
        super(mob, targetClass, randomInterval, mustSee, mustReach, targetPredicate);
    }

    /** 忽略随机间隔，每次都重新寻找目标。 */
    @Override
    public boolean canUse() {
        // findTarget leaves the nearest match, or null, in target, so the result reflects only
        // this scan; the randomInterval passed to the last constructor is not read here.
        this.findTarget();
        return this.target != null;
    }
}
