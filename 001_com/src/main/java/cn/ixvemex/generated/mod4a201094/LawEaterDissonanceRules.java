/*
 * Keeps dissonance stacks in 0..10 and derives the damage multiplier and the quiet-tick counter
 * from them.
 */
package cn.ixvemex.generated.mod4a201094;

/** Pure cap, damage and decay rules for dissonance stacks. */
public final class LawEaterDissonanceRules {
    public static final int MAX_STACKS = 10;
    public static final int DEFAULT_DECAY_TICKS = 160;
    public static final double DEFAULT_DAMAGE_PER_STACK = 0.30;

    public static int clampStacks(int stacks) {
        return Math.max(0, Math.min(MAX_STACKS, stacks));
    }

    public static int afterHit(int current, boolean firstEffectHitOfCast) {
        return clampStacks(clampStacks(current) + (firstEffectHitOfCast ? 1 : 0));
    }

    public static float damageMultiplier(int stacks, double perStack) {
        // Non-finite input falls back to 0.30 and negatives become 0, so 4 stacks at 0.30 gives
        // 1.2.
        double safe = Double.isFinite(perStack) ? Math.max(0.0, perStack) : DEFAULT_DAMAGE_PER_STACK;
        return (float) (1.0 + clampStacks(stacks) * safe);
    }

    public static int advanceQuietTicks(int current, boolean engagedThisTick, int thresholdTicks) {
        if (engagedThisTick)
            return 0;
        // The counter counts up and stops at the threshold, which is at least 1; with a threshold
        // of 160 it holds at 160.
        return Math.min(Math.max(1, thresholdTicks), Math.max(0, current) + 1);
    }

    private LawEaterDissonanceRules() {
    }
}
