// Stand-in for Minecraft's NearestAttackableTargetGoal: at random, once in its interval, the mob takes
// the nearest entity of the type that the conditions it was built with accept.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, boolean mustReach) {
        this(mob, type, 10, mustSee, mustReach, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) {
        this(mob, type, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, Predicate<LivingEntity> condition) {
        this(mob, type, 10, mustSee, false, condition);
    }

    /**
     * mustReach is dropped here (only mustSee reaches TargetGoal), unlike vanilla, which passes
     * both on.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int interval, boolean mustSee, boolean mustReach,
            Predicate<LivingEntity> condition) {
        super(mob, mustSee);
        this.targetType = type;
        this.randomInterval = interval;
        this.targetConditions = TargetingConditions.forCombat().selector(condition);
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    @Override
    public void start() {
        mob.setTarget(target);
    }

    /** The nearest living entity of the target type within 16 blocks that the conditions accept. */
    protected void findTarget() {
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        // The box is a fixed 16 blocks sideways, unlike vanilla, which sizes it from the mob's
        // follow range.
        for (T candidate : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(16.0D, 4.0D, 16.0D),
                entity -> entity != mob)) {
            double distance = mob.distanceToSqr(candidate);
            if (distance < best && targetConditions.test(mob, candidate)) {
                best = distance;
                nearest = candidate;
            }
        }
        this.target = nearest;
    }
}
