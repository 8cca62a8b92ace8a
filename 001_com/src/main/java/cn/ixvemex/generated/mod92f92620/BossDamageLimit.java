/*
 * Routes each boss damage request to that boss's own TickDamageBudget, keyed by the level's
 * m_46467_ value, and returns the amount the budget accepts.
 */
package cn.ixvemex.generated.mod92f92620;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

public final class BossDamageLimit {
    /**
     * Weak keys let an entry drop once its entity is otherwise unreachable.
     */
    private static final Map<LivingEntity, TickDamageBudget> BUDGETS = new WeakHashMap<>();

    private BossDamageLimit() {}

    public static float limit(LivingEntity boss, float requested, float maximumHealth, int phase, float health) {
        // When the level's f_46443_ flag is set, it returns 0 and creates no budget.
        if (boss.m_9236_().f_46443_) return 0F;
        return BUDGETS.computeIfAbsent(boss, ignored -> new TickDamageBudget())
            .take(boss.m_9236_().m_46467_(), requested, maximumHealth, phase, health);
    }
}
