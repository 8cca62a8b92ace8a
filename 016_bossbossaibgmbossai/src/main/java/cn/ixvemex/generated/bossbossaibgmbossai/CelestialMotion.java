/*
 * Provides stateless vector math for the boss projectiles. It steers a velocity toward a target
 * with a turn cap and rotates vectors about an axis. It also decides whether a homing shot is
 * still tracking, estimates lead ticks, and tests a box against an expanding ring wave that has an
 * open gap. Every operation returns a new Vector rather than changing its inputs.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

/** Immutable steering, targeting, and wave math shared by the boss skills. */
public final class CelestialMotion {
    private CelestialMotion() {}

    public record Vector(double x, double y, double z) {
        public Vector add(Vector v) { return new Vector(x + v.x, y + v.y, z + v.z); }
        public Vector scale(double s) { return new Vector(x * s, y * s, z * s); }
        public double length() { return Math.sqrt(x * x + y * y + z * z); }
        /**
         * A near-zero length returns +Z so that callers never divide by zero.
         */
        public Vector unit() { double l = length(); return l < 1.0e-9 ? new Vector(0, 0, 1) : scale(1.0 / l); }
    }

    /** Rotates a speed-preserving direction at most {@code degrees} toward the desired direction. */
    public static Vector steer(Vector velocity, Vector desired, double degrees) {
        double speed = velocity.length();
        Vector unitVelocity = velocity.unit();
        Vector unitDesired = desired.unit();
        // The dot product is clamped because rounding can push it slightly past ±1, which would
        // make acos return NaN.
        double dot = Math.max(-1, Math.min(1, unitVelocity.x * unitDesired.x + unitVelocity.y * unitDesired.y + unitVelocity.z * unitDesired.z));
        double angle = Math.acos(dot);
        double turn = Math.min(angle, Math.toRadians(degrees));
        if (angle < 1.0e-8) return velocity;
        // Removing the velocity component from the desired direction leaves the perpendicular that
        // sets the plane of the turn.
        Vector tangent = unitDesired.add(unitVelocity.scale(-dot));
        // When desired points exactly opposite, the perpendicular vanishes, so a horizontal
        // perpendicular is used instead, or the X axis if the velocity is nearly vertical.
        if (tangent.length() < 1.0e-8) {
            tangent = Math.abs(unitVelocity.y) < 0.9 ? new Vector(-unitVelocity.z, 0, unitVelocity.x) : new Vector(1, 0, 0);
        }
        // Velocity (2,0,0) steered toward (0,0,1) with 30 degrees turns 30° of the 90° gap and
        // returns (1.732, 0, 1), keeping speed 2.
        return unitVelocity.scale(Math.cos(turn)).add(tangent.unit().scale(Math.sin(turn))).scale(speed);
    }

    /** Rodrigues rotation; the axis is normalized to keep scale invariant. */
    public static Vector rotate(Vector vector, Vector axis, double angle) {
        Vector n = axis.unit();
        double cosine = Math.cos(angle);
        double sine = Math.sin(angle);
        double dot = vector.x * n.x + vector.y * n.y + vector.z * n.z;
        Vector cross = new Vector(n.y * vector.z - n.z * vector.y, n.z * vector.x - n.x * vector.z, n.x * vector.y - n.y * vector.x);
        // Rotating (1,0,0) about (0,0,2) by π/2 gives (0,1,0), because the axis length does not
        // matter.
        return vector.scale(cosine).add(cross.scale(sine)).add(n.scale(dot * (1.0 - cosine)));
    }

    /**
     * Tracking runs for ages 5 through 4 + ticks and stops once the shot has traveled its limit or
     * the target is within the larger of releaseDistance and 12 ticks of travel.
     */
    public static boolean tracking(int age, int ticks, double traveled, double distanceLimit, double targetDistance, double releaseDistance, double speed) {
        return age > 4 && age <= 4 + ticks && traveled < distanceLimit && targetDistance > Math.max(releaseDistance, speed * 12.0);
    }

    /**
     * This variant starts at age 3 and lets the caller set the release lookahead in ticks.
     */
    public static boolean tracking(int age, int ticks, double traveled, double distanceLimit, double targetDistance, double releaseDistance, double speed, int releaseTicks) {
        return age > 2 && age <= 2 + ticks && traveled < distanceLimit && targetDistance > Math.max(releaseDistance, speed * releaseTicks);
    }

    public static double leadTicks(double distance, double speed, double ceiling) {
        // With distance 20 and speed 1 this gives 9 ticks before the ceiling applies. The 0.12
        // speed floor prevents division by zero, and a negative distance gives 0.
        return Math.min(ceiling, Math.max(0, distance) / Math.max(0.12, speed) * 0.45);
    }

    public static double waveRadius(double age, double speed) { return 1.2 + Math.max(0, age) * speed; }

    /** Returns true when the box overlaps the expanding ring band outside the open gap. */
    public static boolean waveHit(double x, double z, double halfX, double halfZ, double minY, double maxY,
            double previous, double current, double width, double height, double gap, double gapDegrees) {
        // Coordinates are relative to the wave centre, and the box's vertical span must overlap
        // [0, height].
        if (maxY < 0 || minY > height) return false;
        double nearX = Math.max(0, Math.abs(x) - halfX);
        double nearZ = Math.max(0, Math.abs(z) - halfZ);
        double near = Math.hypot(nearX, nearZ);
        double far = Math.hypot(Math.abs(x) + halfX, Math.abs(z) + halfZ);
        // Near and far are the closest and farthest box distances from the centre. Testing them
        // against the band swept between the previous and current radius, widened by width,
        // catches a fast ring that passes the box between ticks.
        if (far < Math.min(previous, current) - width || near > Math.max(previous, current) + width) return false;
        if (gapDegrees <= 0) return true;
        // The margin is the box's angular half-size seen from the centre. The distance floor of 1
        // and the ratio cap of 1 keep asin within its domain. A box overlapping the gap or its
        // margin is not hit.
        double margin = Math.asin(Math.min(1.0, Math.hypot(halfX, halfZ) / Math.max(1.0, Math.hypot(x, z))));
        return BattlePatterns.angleDistance(Math.atan2(z, x), gap) > Math.toRadians(gapDegrees) * 0.5 + margin;
    }
}
