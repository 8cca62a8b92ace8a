// Stand-in for Minecraft's TargetingConditions: whether one living entity may target another (alive,
// not itself, attackable in combat, the selector's own test).
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    private final boolean isCombat;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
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

    public boolean test(LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.isAlive()) {
            return false;
        }
        if (isCombat && attacker != null && !attacker.canAttack(target)) {
            return false;
        }
        return selector == null || selector.test(target);
    }
}
