package cn.ixvemex.generated.mod0694cbb6;

/** Pure timeline/deterministic motion math for 剑光仙体. */
public final class SwordSpiritMotion {
    /**
     * Timeline in ticks: wind-up, arrival, hit, return, end.
     */
    public static final int WINDUP = 7;
    public static final int ARRIVAL = 10;
    public static final int HIT = 12;
    public static final int RETURN = 13;
    public static final int END = 20;

    /** Near 0 at birth, 1 at the target, back to 0 by END. */
    public static double travel(double age) {
        if (age < 0.0 || age >= END) return 0.0;
        // Pulls back slightly during the wind-up, reaching -0.025 at WINDUP.
        if (age < WINDUP) return -0.025 * clamp(age / WINDUP);
        if (age < ARRIVAL) { // linear approach from the wind-up offset to the target
            return -0.025 + 1.025 * clamp((age - WINDUP) / (ARRIVAL - WINDUP));
        }
        if (age < RETURN) return 1.0;
        // Smoothstep return. Example: age 16.5 gives t=0.5 and travel 0.5.
        double t = clamp((age - RETURN) / (END - RETURN));
        return 1.0 - (t * t * (3.0 - 2.0 * t));
    }

    /** Pitch in degrees: raise, strike, then ease back to rest. */
    public static float swing(double age) {
        if (age < ARRIVAL) return 0.0F;
        if (age < HIT) return (float) (-75.0 * clamp((age - ARRIVAL) / (HIT - ARRIVAL)));
        // Swings from -75 to +75 over the single tick from HIT to RETURN.
        if (age < RETURN) return (float) (-75.0 + 150.0 * clamp(age - HIT)); // one 50ms tick
        // Eases linearly from 75 back to 0 by END.
        return (float) (75.0 * (1.0 - clamp((age - RETURN) / (END - RETURN))));
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private SwordSpiritMotion() {
    }
}
