// Stand-in for Minecraft's TargetingConditions: whether one living entity may target another (alive,
// not itself, attackable in combat, the selector's own test).
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private final boolean isCombat;
    private Predicate<LivingEntity> selector;
    /** The farthest a target may be; -1 for no limit. */
    private double range = -1.0D;
    /** Kept for the mods that read it; the engine's line-of-sight test is not rebuilt. */
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;

    protected TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions selector(Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions ignoreInvisibilityTesting() {
        this.testInvisible = false;
        return this;
    }

    public boolean test(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive()) {
            return false;
        }
        // Minecraft also rejects an allied target, and without an attacker a peaceful world; this
        // stub checks neither.
        if (isCombat && attacker != null && !attacker.canAttack(target)) {
            return false;
        }
        if (selector != null && !selector.test(target)) {
            return false;
        }
        if (attacker != null && range > 0.0D) {
            double visible = testInvisible ? range * target.getVisibilityPercent(attacker) : range;
            if (attacker.distanceToSqr(target) > Math.max(visible, 2.0D) * Math.max(visible, 2.0D)) {
                return false;
            }
        }
        return true;
    }
    // part 090 (nether army)
    public static final TargetingConditions DEFAULT = forCombat();
}
