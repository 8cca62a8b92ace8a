/*
 * Decides when to force an extra heal and how large it is: 3% of max health, capped at max.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class MyriadHealingFallback {
    public static final int INTERVAL_TICKS = 2;
    public static final float MAX_HEALTH_RATIO = 0.03F;

    public static boolean shouldForce(int age, boolean ordinaryHealed, boolean sanguine,
            boolean blocked, float health, float maxHealth) {
        // The (age & 1) test passes only on even ages, one tick in every INTERVAL_TICKS; health
        // must also be above zero and below max.
        return ordinaryHealed && sanguine && !blocked && (age & 1) == 0
                && Float.isFinite(health) && Float.isFinite(maxHealth) && maxHealth > 0F
                && health > 0F && health < maxHealth;
    }

    public static float targetHealth(float current, float max) {
        if (!Float.isFinite(current) || !Float.isFinite(max) || max <= 0F) return current;
        // Example: current 150, max 200 gives min(200, 150 + 6) = 156.
        return Math.min(max, current + max * MAX_HEALTH_RATIO);
    }

    private MyriadHealingFallback() {}
}
