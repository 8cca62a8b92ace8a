package cn.ixvemex.generated.swarmdrones.killstreak;

/**
 * Shared <em>visual</em> flight curve for the nuke cruise missile.
 *
 * <p>Both curves are <em>flight fractions</em> — monotone 0&rarr;1 over the cruise — not
 * physical distances. They are kept as separate horizontal / vertical channels: the
 * horizontal one eases out exponentially, the vertical one holds altitude and dives late.
 */
public final class NukeBallistics {

    /** Drag constant of the horizontal ease-out. */
    public static final double DRAG_LAMBDA = 2.0;

    /**
     * Normalises the ease-out so it reaches exactly 1 at p = 1; with lambda 2 this is 1 - e^-2,
     * about 0.8647.
     */
    private static final double DRAG_DENOM = 1 - Math.exp(-DRAG_LAMBDA);

    /** Exponent of the vertical dive curve. */
    public static final double FALL_EXPONENT = 1.35;

    private NukeBallistics() {}

    /** Horizontal flight fraction: 0 at launch, eased to 1 at impact. */
    public static double horizontalFraction(double p) {
        double t = clamp01(p);
        // Returns the endpoints exactly instead of trusting rounding in the exp expression.
        if (t >= 1) return 1;
        if (t <= 0) return 0;
        // Example: p = 0.5 gives (1 - e^-1) / 0.8647, about 0.731, so most ground is covered in
        // the first half.
        return (1 - Math.exp(-DRAG_LAMBDA * t)) / DRAG_DENOM;
    }

    /** d(horizontalFraction)/dp. Highest at launch and decaying toward impact. */
    public static double horizontalDerivative(double p) {
        double t = clamp01(p);
        // Example: at p = 0 this is 2 / 0.8647, about 2.31; at p = 1 about 0.31.
        return DRAG_LAMBDA * Math.exp(-DRAG_LAMBDA * t) / DRAG_DENOM;
    }

    /** Vertical flight fraction: holds at cruise-altitude longer, then dives late. */
    public static double verticalFraction(double p) {
        return Math.pow(clamp01(p), FALL_EXPONENT);
    }

    /** d(verticalFraction)/dp — steepest at impact. */
    public static double verticalDerivative(double p) {
        double t = clamp01(p);
        // Guards t = 0, where pow(0, 0.35) is 0 anyway but the result is pinned explicitly.
        if (t <= 0) return 0;
        // Example: at p = 1 this is 1.35, and at p = 0.5 about 1.06.
        return FALL_EXPONENT * Math.pow(t, FALL_EXPONENT - 1);
    }

    /**
     * The yaw and tilt (angle from straight up) for a displacement (dx, dy, dz).
     *
     * <p>Yaw follows the displacement; when it is too small to have a direction, the
     * track heading is used instead with a horizontal tilt.
     *
     * @param trackX  the horizontal track (fallback heading only)
     * @param trackZ  likewise
     */
    public static Attitude attitude(double dx, double dy, double dz, double trackX, double trackZ) {
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A near-zero displacement has no direction, so yaw falls back to the track and tilt is 90
        // degrees (level).
        if (len < 1e-6) {
            return new Attitude((float) Math.toDegrees(Math.atan2(trackX, trackZ)), 90f);
        }
        // Clamped because rounding can push dy / len just outside [-1, 1], where acos returns NaN.
        double cosPitch = Math.max(-1, Math.min(1, dy / len));
        return new Attitude(
            (float) Math.toDegrees(Math.atan2(dx, dz)),
            (float) Math.toDegrees(Math.acos(cosPitch)));
    }

    public static final class Attitude {
        public final float yaw;
        public final float tilt;

        public Attitude(float yaw, float tilt) {
            this.yaw = yaw;
            this.tilt = tilt;
        }
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
