/*
 * Detects a real rise in max health past a small tolerance, and records the latest valid max.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class MyriadHealthScaling {
    public static boolean increased(float observedMax, float currentMax) {
        if (!Float.isFinite(observedMax) || observedMax <= 0F || !Float.isFinite(currentMax) || currentMax <= 0F) return false;
        // Example: observed 2000 gives a tolerance of max(0.001, 0.002) = 0.002, so current must
        // exceed 2000.002.
        float tolerance = Math.max(0.001F, Math.abs(observedMax) * 0.000001F);
        return currentMax > observedMax + tolerance;
    }

    public static float observe(float observedMax, float currentMax) {
        // A current max that is not finite or not positive keeps the old observation.
        return Float.isFinite(currentMax) && currentMax > 0F ? currentMax : observedMax;
    }

    private MyriadHealthScaling() {}
}
