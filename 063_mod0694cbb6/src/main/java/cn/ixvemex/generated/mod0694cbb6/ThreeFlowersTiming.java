/*
 * Holds the three-flowers scaling helpers that multiply damage and experience by AbilityTuning
 * values, plus a window check.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class ThreeFlowersTiming {
    public static final int PERIOD = 0;
    public static final int DURATION = 200;
    public static final int AMPLIFIER = 254;
    public static final double DAMAGE_MULTIPLIER = 3.0D;

    /**
     * Strict comparison: the window has ended when now equals until.
     */
    public static boolean active(long now, long until) { return until > now; }
    // Non-positive and NaN amounts become zero; the scaled result saturates at Float.MAX_VALUE.
    public static float scaleDamage(float amount) {
        if (!(amount > 0.0F)) return 0.0F;
        return (float) Math.min(Float.MAX_VALUE, amount * AbilityTuning.FLOWERS_DAMAGE.get());
    }
    /**
     * Non-positive amounts pass through unchanged; positive ones are multiplied in long arithmetic
     * and capped, so 10 with a multiplier of 3 gives 30.
     */
    public static int scaleExperience(int amount) {
        return amount > 0 ? (int) Math.min(Integer.MAX_VALUE, (long) amount
                * AbilityTuning.FLOWERS_XP.ticks()) : amount;
    }
    private ThreeFlowersTiming() {}
}
