/*
 * Stateless range checks on squared distances, so callers never take a square root; the ceiling is
 * 128 blocks, which is 16384 squared.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Helpers for lock input and aggro retention. */
public final class MyriadTargetRetention {
    /** Combat range in blocks. */
    public static final double COMBAT_RANGE = 128.0;

    private MyriadTargetRetention() {}

    public static boolean retains(double distanceSq) {
        return Double.isFinite(distanceSq) && distanceSq >= 0.0 && distanceSq <= COMBAT_RANGE * COMBAT_RANGE;
    }

    public static boolean sendsLockInput(boolean openingLock, boolean configuredLock, boolean visible,
            double distanceSq, double lockRange, double artRange) {
        // An opening lock uses the art range, otherwise the lock range; for example, artRange 10
        // passes at distanceSq 81 and fails at 121.
        if ((openingLock || configuredLock) && visible && retains(distanceSq)) {
            double usable = openingLock ? artRange : lockRange;
            return Double.isFinite(usable) && usable > 0.0 && distanceSq <= usable * usable;
        }
        return false;
    }
}
