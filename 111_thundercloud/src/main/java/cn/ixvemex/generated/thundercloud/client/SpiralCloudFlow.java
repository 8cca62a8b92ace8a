/*
 * Models a rotating spiral cloud disc and answers how thick it is at any point and time. The
 * constructor fixes the outer radius and the eye radius `inner` from the spec. `materialAngle`
 * winds the polar angle logarithmically with radius and removes a looping rotation. `ridge`
 * samples hashed value noise in that rotated frame to get a density. `heightFromDensity` turns
 * density into a half-thickness shaped by the eye hole, a rim bump and a notched dome edge.
 * `surfaceY` adds a per-seed angle offset and a side sign of +1 or -1 for the top or bottom
 * surface.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;

public final class SpiralCloudFlow {
    public static final double TAU = Math.PI * 2.0D;

    private final CloudTypeSpec spec;
    private final double radius;
    private final double inner;

    public SpiralCloudFlow(CloudTypeSpec spec) {
        this.spec = spec;
        this.radius = spec.clampedRadius();
        // The eye radius is a fraction of the outer radius: radius 64 with opening 0.25 gives
        // inner 16.
        this.inner = radius * spec.clampedEyeOpening();
    }

    public double radius() { return radius; }
    public double inner() { return inner; }

    public double angularSpeed(double r) {
        // t is 0 at the eye and 1 at the rim, clamped outside that band, so the period blends
        // linearly from core to edge period.
        double t = clamp((r - inner) / (radius - inner));
        double period = spec.corePeriod() + (spec.edgePeriod() - spec.corePeriod()) * t;
        return TAU / period;
    }

    public double rotation(double seconds) {
        // The `%` wraps time into one period, so for non-negative seconds the angle stays in [0,
        // TAU): period 40 and 50 s give 10/40 of a turn, π/2.
        return (seconds % spec.rotationPeriod()) / spec.rotationPeriod() * TAU;
    }

    public double materialAngle(double r, double a, double seconds) {
        double x = r / radius;
        // log1p(4x)/ln 5 is 0 at the centre and 1 at the rim, so the spiral makes exactly
        // swirlTurns turns out to the edge and winds fastest near the middle; x = 0.5 gives ln
        // 3/ln 5 ≈ 0.683.
        return a - rotation(seconds) + TAU * spec.clampedSwirlTurns() * Math.log1p(4.0 * Math.max(0.0, x)) / Math.log(5.0);
    }

    public double ridge(double r, double a, double seconds) {
        double x = r / radius;
        double checkpoint = materialAngle(r, a, seconds);
        // Scaling by 8 makes the full disc span 16 noise cells across.
        double ux = Math.cos(checkpoint) * x * 8.0;
        double uy = Math.sin(checkpoint) * x * 8.0;
        // Two offset noise lookups centred on zero give a warp of up to ±0.6 cells that bends the
        // sampled pattern.
        double curlX = fbm(ux * 0.52 + 13.4, uy * 0.52 - 7.1) - 0.5;
        double curlY = fbm(ux * 0.52 - 5.7, uy * 0.52 + 19.3) - 0.5;
        double wx = ux + curlX * 1.20;
        double wy = uy + curlY * 1.20;
        double base = fbm(wx, wy);
        double detail = fbm(wx * 2.17 + 31.7, wy * 2.17 - 11.3);
        // The cosine puts clampedSwirlArms crests around one turn, and `smooth` sharpens them into
        // bands.
        double braids = 0.5 + 0.5 * Math.cos(spec.clampedSwirlArms() * checkpoint + curlX * 0.7);
        braids = smooth(0.12, 0.92, braids);
        // Unwinds the angle by one turn per 32 core periods, so the fine layer drifts slowly
        // against the faster material rotation.
        double staticA = checkpoint - (seconds % (spec.corePeriod() * 32.0)) * TAU / (spec.corePeriod() * 32.0);
        double bandScale = spec.clampedVortexBands() * 1.7;
        double fine = fbm(Math.cos(staticA) * x * bandScale + 9.3, Math.sin(staticA) * x * bandScale - 23.1);
        // Fades the arm bands out inside the eye, from 0.35 to 1.4 times the eye radius.
        double armMask = smooth(inner * 0.35, inner * 1.4, r);
        // The weights sum to 1.0 and each noise value is below 1, so the density ranges from 0.16
        // up to just under 1.
        return clamp(0.16 + braids * 0.40 * armMask + base * 0.24 + detail * 0.12 + fine * 0.08);
    }

    public double halfHeight(double r, double a, double seconds) {
        // `ridge` rotates the angle internally, while the height shaping gets the rotated angle
        // directly, so the edge notches turn with the cloud.
        return heightFromDensity(r, a - rotation(seconds), ridge(r, a, seconds));
    }

    public double heightFromDensity(double r, double a, double density) {
        double canopy = smooth(0.0, inner * 2.3, r);
        double hole = 1.0 - smooth(inner * 0.06, inner * 2.2, r);
        // Gaussian bump peaking at 1.9 times the eye radius, with a width of 0.82 times the eye
        // radius.
        double rim = Math.exp(-Math.pow((r - inner * 1.9) / (inner * 0.82), 2.0));
        double edge = edgeRadius(a);
        // The 14th power keeps the dome near full height until close to the edge: at r/edge = 0.9
        // the factor is sqrt(1 − 0.229) ≈ 0.878. It reaches 0 at the edge.
        double dome = Math.sqrt(Math.max(0.0, 1.0 - Math.pow(clamp(r / edge), 14.0)));
        // The +0.06 floor keeps some thickness even where the dome factor is zero.
        return spec.clampedThickness() * (0.34 + density * 0.43 * canopy + rim * 0.07)
            * (1.0 - spec.clampedEyeDepression() * hole) * dome + 0.06;
    }

    public double edgeRadius(double a) {
        // The three amplitudes sum to 1, so `notches` stays within [-1, 1] and the edge ranges
        // from 0.957 to 1.0 times the radius.
        double notches = 0.5 * Math.sin(a * 5.0 + 1.6 * Math.sin(a * 2.0))
            + 0.32 * Math.sin(a * 11.0 - 1.3)
            + 0.18 * Math.sin(a * 23.0 + 2.6);
        return radius * (0.957 + 0.043 * (0.5 + 0.5 * notches));
    }

    public double solidRadius(double a) {
        return edgeRadius(a) * 0.968;
    }

    public double surfaceY(double x, double z, long seed, double seconds, int side) {
        double r = Math.hypot(x, z);
        double a = Math.atan2(z, x) + seedAngle(seed);
        return side * halfHeight(r, a, seconds);
    }

    public static double seedAngle(long seed) {
        // The low 16 bits pick one of 65536 evenly spaced angles in [0, TAU).
        return (seed & 65535L) / 65536.0 * TAU;
    }

    private static double fbm(double x, double y) {
        int ix = (int) Math.floor(x);
        int iy = (int) Math.floor(y);
        double tx = x - ix;
        double ty = y - iy;
        // Quintic fade 6t⁵ − 15t⁴ + 10t³ has zero first and second derivatives at cell borders,
        // which hides the lattice seams.
        tx = tx * tx * tx * (tx * (tx * 6.0 - 15.0) + 10.0);
        ty = ty * ty * ty * (ty * (ty * 6.0 - 15.0) + 10.0);
        double n00 = lattice(ix, iy);
        double n10 = lattice(ix + 1, iy);
        double n01 = lattice(ix, iy + 1);
        double n11 = lattice(ix + 1, iy + 1);
        return (n00 + (n10 - n00) * tx) * (1.0 - ty) + (n01 + (n11 - n01) * tx) * ty;
    }

    private static double lattice(int x, int y) {
        // Uses different multipliers per axis, so swapped coordinates usually hash to different
        // values.
        return unit(x * 7146057691288625177L ^ y * -7046029254386353131L);
    }

    private static double unit(long value) {
        value += -7046029254386353131L;
        value = (value ^ value >>> 30) * -4658895280553007687L;
        value = (value ^ value >>> 27) * -7723592293110705685L;
        value ^= value >>> 31;
        // The top 53 bits scaled by 2⁻⁵³ give a uniform double in [0, 1).
        return (value >>> 11) * 0x1.0p-53;
    }

    private static double clamp(double value) { return Math.max(0.0, Math.min(1.0, value)); }
    private static double smooth(double a, double b, double value) {
        double x = clamp((value - a) / (b - a));
        // Smoothstep: 0 below a, 1 above b, with an S-curve in between.
        return x * x * (3.0 - 2.0 * x);
    }
}
