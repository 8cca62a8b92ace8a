/*
 * Limits a flier's vertical speed toward a target height and reports when it has climbed too far
 * above that height.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class MyriadFlightRules {
    public static final double AIR_HEIGHT = 8D;
    public static final double MAX_RISE_SPEED = 0.8D;
    public static final double RETURN_MARGIN = 8D;

    public static double verticalSpeed(double y, double targetY, double requested) {
        if (!Double.isFinite(requested)) return 0D;
        // At or above the target the result is at most -0.35, so the flier always moves down.
        if (y >= targetY) return Math.min(requested, -0.35D);
        // Example: y 60, target 60.5, requested 1 gives min(1, min(0.8, 0.5)) = 0.5, so it stops
        // at the target.
        return Math.min(requested, Math.min(MAX_RISE_SPEED, targetY - y));
    }

    public static boolean needsReturn(double y, double targetY) {
        return Double.isFinite(targetY) && y > targetY + RETURN_MARGIN;
    }

    private MyriadFlightRules() {}
}
