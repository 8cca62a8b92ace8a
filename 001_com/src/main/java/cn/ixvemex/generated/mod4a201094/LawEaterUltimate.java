/*
 * Fixes the timing, area and damage split of a three-hit attack, and gives a pose curve over its
 * 36-tick length.
 */
package cn.ixvemex.generated.mod4a201094;

/** Three timing windows on one cylindrical target area. */
public final class LawEaterUltimate {
    public static final int FIRST_HIT = 4;
    public static final int SECOND_HIT = 12;
    public static final int FINAL_HIT = 20;
    public static final int DURATION = 36;
    public static final int FIRST_DELAY = 240;
    public static final int MAX_COOLDOWN = 3600;
    public static final double RADIUS = 12.0D;
    public static final double HEIGHT = 8.0D;

    private LawEaterUltimate() {
    }

    /**
     * Only the three hit ticks deal damage. 0.15 + 0.25 + 0.60 sums to 1.0, so the full amount
     * lands once all three have fired.
     */
    public static double damageFraction(int tick) {
        return switch (tick) {
            case FIRST_HIT -> 0.15D;
            case SECOND_HIT -> 0.25D;
            case FINAL_HIT -> 0.60D;
            default -> 0.0D;
        };
    }

    // Segments 0-8, 8-16 and 16-36: each rises quickly to 0.7 over 4 ticks, then eases to 1.0.
    public static float poseProgress(float age) {
        if (!Float.isFinite(age) || age <= 0.0F) return 0.0F;
        if (age >= DURATION) return 1.0F;

        // Segments start at 0, 8 and 16. Each hit tick (4, 12, 20) therefore falls exactly 4 ticks
        // into its segment, where the curve peaks at 0.7. At ages 8 and 16 progress drops back to
        // 0.
        float start = age < FIRST_HIT * 2.0F ? 0.0F : age < 16.0F ? FIRST_HIT * 2.0F : 16.0F;
        float local = age - start;
        float length = start < 16.0F ? FIRST_HIT * 2.0F : DURATION - start;
        // Example: age 26 gives start 16, local 10 and length 20, so the result is 0.7 + 0.3 * 6 /
        // 16 = 0.8125.
        return local <= FIRST_HIT ? 0.70F * local / FIRST_HIT
                : 0.70F + 0.30F * (local - FIRST_HIT) / (length - FIRST_HIT);
    }
}
