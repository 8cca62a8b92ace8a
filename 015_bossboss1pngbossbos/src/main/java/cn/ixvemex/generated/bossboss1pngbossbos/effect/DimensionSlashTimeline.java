/*
 * Timing and easing for a slash effect, pure in age (ticks): 45 lines draw one after another over
 * ticks 24–60, hold until 88, then shatter until 104 with a decaying shake.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.effect;

public final class DimensionSlashTimeline {
    private DimensionSlashTimeline() {}
    public static final int CHARGE = 24;
    public static final int DRAW = 36;
    public static final int HOLD = 28;
    public static final int SHATTER = 16;
    public static final int HOLD_START = CHARGE + DRAW;
    public static final int BREAK_START = HOLD_START + HOLD;
    public static final int TOTAL = BREAK_START + SHATTER;
    public static final int LINE_COUNT = 45;
    public static final double RADIUS = 10.0;
    public static final double HEIGHT = 9.0;
    public static final int COOLDOWN = 160;
    public static final float DAMAGE = 180.0f;

    public static double clamp(double v) { return Math.max(0, Math.min(1, v)); }
    public static double smooth(double v) { v = clamp(v); return v * v * (3 - 2 * v); }
    /**
     * With u = i/45, the gaps between line starts shrink as i grows; lineStart(45) = 60 =
     * HOLD_START, which closes the last line.
     */
    public static double lineStart(int i) {
        double u = clamp(i / (double) LINE_COUNT);
        return CHARGE + DRAW * (1.6 * u - 0.6 * u * u);
    }
    public static double lineProgress(double age, int i) {
        if (i < 0 || i >= LINE_COUNT || age <= CHARGE) return 0;
        if (age >= HOLD_START) return 1;
        double s = lineStart(i);
        double e = lineStart(i + 1);
        return clamp((age - s) / (e - s));
    }

    public static double shake(double age) {
        double t = age - BREAK_START;
        if (t < 0 || t >= SHATTER) return 0;
        // Exponential decay times a smoothstep fade, reaching 0 at t = 16.
        return Math.exp(-t / 4.2) * (1 - smooth(t / SHATTER));
    }

    public static double breakProgress(double age) {
        return clamp((age - BREAK_START) / SHATTER);
    }

    public static double ambience(double age) {
        // Fades in over the first 24 ticks and fades out as the shatter progresses.
        if (age < 0 || age >= TOTAL) return 0;
        return smooth(age / 24.0) * (1 - smooth(breakProgress(age)));
    }
}
