/*
 * Plans lightning arcs that run over a cloud's upper or lower surface from a seed, a bolt index
 * and a time. frame decides whether a bolt is showing and returns its strike cycle and flash
 * envelope. main and branch use that strike to build jagged control points, and conform resamples
 * them into short steps. Every point passes through project, which keeps it inside the cloud
 * outline and lifts it onto the chosen surface.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;

/** Deterministic in-surface arc path planning. */
public final class SurfaceArcPath {
    /**
     * 41 gives indices 0..40, which the midpoint recursion splits at 20, then at 10 and 30; 13
     * splits at 6, then at 3 and 9.
     */
    public static final int MAIN_POINTS = 41;
    public static final int BRANCH_POINTS = 13;

    private SurfaceArcPath() {}

    public record Frame(long strike, double age, double duration, double progress, double flash) {}
    public record Point(double x, double y, double z) {}

    /**
     * A per-bolt offset puts bolts out of step, and each cycle then draws its own start and
     * duration. Example: interval 4, life 2 and a draw of 0.5 give duration 1.6; a start draw of
     * 0.25 puts the start at 0.6 s, so the bolt shows for ages 0.6 to 2.2 and null is returned at
     * other ages.
     */
    public static Frame frame(CloudTypeSpec.ArcSpec arcs, long seed, int bolt, double seconds) {
        double interval = Math.max(0.5, Math.min(30.0, arcs.intervalSeconds));
        double life = arcs.lifeSeconds();
        Math.max(1, arcs.clampedCount());
        double offset = chance(seed ^ 0x632be59bd9b4e019L ^ (bolt + 1L) * -7046029254386353131L) * interval;
        double clock = seconds + offset;
        long cycle = (long) Math.floor(clock / interval);
        double age = clock - cycle * interval;
        long base = mix(seed ^ cycle * -7046029254386353131L ^ (bolt + 1L) * 7146057691288625177L);
        double duration = Math.min(life * (0.6 + 0.4 * unitAt(base, 2)), interval * 0.88);
        double start = unitAt(base, 1) * (interval - duration);
        double t = age - start;
        if (t < 0.0 || t >= duration) return null;
        double u = t / duration;
        double progress = Math.min(1.0, u / 0.63);
        // The main pulse peaks at 1 when u is 0.67 and a narrower 0.65 pulse peaks at 0.86;
        // flashSeconds 0.2 over a 1.6 s duration gives a width of 0.0575.
        double flashWidth = Math.max(0.04, Math.min(0.24, arcs.flashSeconds / duration * 0.46));
        double flash = Math.max(0.0, 1.0 - Math.abs(u - 0.67) / flashWidth)
                + Math.max(0.0, 1.0 - Math.abs(u - 0.86) / (flashWidth * 0.55)) * 0.65;
        return new Frame(cycle, t, duration, progress, flash);
    }

    public static double chance(long value) { return (mix(value) >>> 11) * 0x1.0p-53; }

    private static long mix(long z) {
        z += -7046029254386353131L;
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    private static double unitAt(long base, long index) {
        return (mix(base ^ index * -7046029254386353131L) >>> 11) * 0x1.0p-53;
    }

    /**
     * Bends an arc around the centre: the sweep is 0.85 to 1.7 radians either way, times
     * lengthScale clamped to 0.35..1.6, at 36% to 74% of the radius and drifting by up to 15%.
     * Draws of 0.5 with lengthScale 1 give ±1.275 radians.
     */
    public static Point[] main(CloudTypeSpec spec, SpiralCloudFlow flow, long seed, int bolt,
                               long strike, double seconds, int side) {
        long base = mix(seed ^ strike * -7046029254386353131L
                ^ (bolt + side * 31L) * 7146057691288625177L);
        double start = unitAt(base, 1) * 2.0 * Math.PI;
        double spin = unitAt(base, 2) < 0.5 ? -1.0 : 1.0;
        double sweep = spin * (0.85 + unitAt(base, 3) * 0.85)
                * Math.max(0.35, Math.min(1.6, spec.arcs.lengthScale));
        double radial = flow.radius() * (0.36 + unitAt(base, 4) * 0.38);
        double drift = flow.radius() * (unitAt(base, 5) - 0.5) * 0.30;
        double[] displacement = new double[MAIN_POINTS];
        // The endpoints stay 0 because the array starts zeroed, so only the interior bends.
        subdivide(displacement, 0, MAIN_POINTS - 1, flow.radius() * 0.085, base, 0);
        Point[] points = new Point[MAIN_POINTS];
        for (int i = 0; i < points.length; i++) {
            double t = i / (double) (points.length - 1);
            double a = start + t * sweep;
            double r = radial + drift * t + displacement[i];
            points[i] = project(flow, Math.cos(a) * r, Math.sin(a) * r, seed, seconds, side);
        }
        return conform(flow, points, seed, seconds, side);
    }

    /**
     * Heads along the root's polar angle turned 0.42 to 1.27 radians either way, for 10% to 25% of
     * the radius, with the jitter applied sideways.
     */
    public static Point[] branch(SpiralCloudFlow flow, Point root, long seed, int branch,
                                 long strike, double seconds, int side) {
        long base = mix(seed ^ strike * 137L
                ^ (branch + side * 7L + 1L) * 7146057691288625177L);
        double turn = (unitAt(base, 1) < 0.5 ? -1.0 : 1.0)
                * (0.42 + unitAt(base, 2) * 0.85);
        double direction = Math.atan2(root.z, root.x) + turn;
        double length = flow.radius() * (0.10 + unitAt(base, 3) * 0.15);
        double[] displacement = new double[BRANCH_POINTS];
        subdivide(displacement, 0, BRANCH_POINTS - 1, flow.radius() * 0.024, base, 0);
        Point[] points = new Point[BRANCH_POINTS];
        points[0] = root;
        for (int i = 1; i < points.length; i++) {
            double t = i / (double) (points.length - 1);
            double x = root.x + Math.cos(direction) * length * t - Math.sin(direction) * displacement[i];
            double z = root.z + Math.sin(direction) * length * t + Math.cos(direction) * displacement[i];
            points[i] = project(flow, x, z, seed, seconds, side);
        }
        return conform(flow, points, seed, seconds, side);
    }

    /**
     * Splits each segment into pieces no longer than radius/45 and reprojects every new point, so
     * the arc hugs the surface between control points. A radius of 90 and a 5-unit segment give 3
     * pieces. The first pass only sizes the array.
     */
    private static Point[] conform(SpiralCloudFlow flow, Point[] source, long seed,
                                   double seconds, int side) {
        double step = flow.radius() / 45.0;
        int total = 1;
        for (int i = 0; i < source.length - 1; i++) total += pieces(source[i], source[i + 1], step);
        Point[] result = new Point[total];
        result[0] = source[0];
        int index = 1;
        for (int i = 0; i < source.length - 1; i++) {
            Point a = source[i];
            Point b = source[i + 1];
            int pieces = pieces(a, b, step);
            for (int part = 1; part <= pieces; part++) {
                double t = part / (double) pieces;
                result[index++] = project(flow, a.x + (b.x - a.x) * t,
                        a.z + (b.z - a.z) * t, seed, seconds, side);
            }
        }
        return result;
    }

    private static int pieces(Point a, Point b, double step) {
        // Returns at least one piece, so even a zero-length segment keeps its end point.
        return Math.max(1, (int) Math.ceil(Math.hypot(b.x - a.x, b.z - a.z) / step));
    }

    /**
     * Midpoint displacement: each level halves the span and shrinks the amplitude by 0.52, and the
     * key depth*128+mid gives each slot its own draw.
     */
    private static void subdivide(double[] values, int from, int to, double amplitude,
                                  long base, int depth) {
        if (to - from < 2) return;
        int mid = (from + to) / 2;
        values[mid] = (values[from] + values[to]) * 0.5
                + (unitAt(base, depth * 128L + mid) * 2.0 - 1.0) * amplitude;
        subdivide(values, from, mid, amplitude * 0.52, base, depth + 1);
        subdivide(values, mid, to, amplitude * 0.52, base, depth + 1);
    }

    public static Point project(SpiralCloudFlow flow, double x, double z,
                                long seed, double seconds, int side) {
        double r = Math.hypot(x, z);
        // Turns the angle into the cloud's rotating pattern frame, so the clamp follows the
        // current outline at 94% of the solid radius.
        double limit = flow.solidRadius(Math.atan2(z, x)
                + SpiralCloudFlow.seedAngle(seed) - flow.rotation(seconds)) * 0.94;
        if (r > limit) {
            x *= limit / r;
            z *= limit / r;
        }
        // Offsets the point away from the surface toward side by at least 0.12; a radius of 50
        // gives 0.3.
        double clearance = Math.max(0.12, flow.radius() * 0.006);
        return new Point(x, flow.surfaceY(x, z, seed, seconds, side) + side * clearance, z);
    }
}
