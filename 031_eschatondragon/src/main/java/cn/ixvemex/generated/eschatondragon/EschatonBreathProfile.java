package cn.ixvemex.generated.eschatondragon;

/**
 * Geometry of the Eschaton breath: a narrow core that widens linearly into a
 * cone up to a fixed maximum radius.
 */
public final class EschatonBreathProfile {
    /** Forward distance over which the breath keeps its seed radius. */
    public static final double CORE_LENGTH = 3.0;
    /** Radius of the breath within the core. */
    public static final double SEED_RADIUS = 1.2;
    /** Radius gained per block of forward distance beyond the core. */
    public static final double SPREAD_RATE = 0.18;
    /** Upper bound on the cone radius. */
    public static final double MAX_RADIUS = 9.0;

    /**
     * Scale factors relative to the cone radius.
     */
    public static final double CARD_CENTRE_SCALE = 0.55;
    public static final double CARD_HALF_SCALE = 0.3;
    // Wall jet radius: a fraction of the cone radius at impact, with a floor.
    public static final double WALL_JET_SCALE = 0.45;
    public static final double WALL_JET_MIN = 0.9;

    private EschatonBreathProfile() {
    }

    /** Cone radius at a forward distance along the seed axis, capped at the maximum radius. */
    public static double radiusAt(double forward) {
        // The radius is continuous at the core boundary: at forward 3 both branches give 1.2. At
        // forward 13 it is 1.2 + 0.18 * 10 = 3.0.
        double radius = forward <= CORE_LENGTH
                ? SEED_RADIUS
                : SEED_RADIUS + SPREAD_RATE * (forward - CORE_LENGTH);
        // The cap is reached at forward 3 + 7.8 / 0.18 ≈ 46.3; beyond that the radius stays at 9.
        return Math.min(radius, MAX_RADIUS);
    }

    /** Radius of the lateral jet when the breath hits a wall at the given forward distance. */
    public static double wallJetRadius(double impactForward) {
        // At forward 0 the jet is 1.2 * 0.45 = 0.54, raised to the 0.9 floor. At full radius it is
        // 9 * 0.45 = 4.05.
        return Math.max(radiusAt(impactForward) * WALL_JET_SCALE, WALL_JET_MIN);
    }
}
