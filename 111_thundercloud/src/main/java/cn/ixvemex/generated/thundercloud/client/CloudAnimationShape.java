package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.animation.CloudLifecycle;

/**
 * CPU-side evaluation of one cloud-shell vertex for the current lifecycle frame.
 *
 * <p>The formation pass unwinds a radial twist while revealing the shell from the rim inward; the
 * dissipation pass twists, flattens and lifts the shell, spreads it up to 1.22 times the base
 * radius and fades it out in wisps. Both passes use a deterministic per-cloud seed angle.</p>
 */
public final class CloudAnimationShape {

    private static final double TAU = Math.PI * 2.0D;

    private final CloudLifecycle.Frame frame;
    private final double radius;
    private final double thickness;
    private final double unravel;
    private final double heightScale;
    private final double opacity;
    // Per-frame constants precomputed for transform().
    private final double twistBase;
    private final double twistSlope;
    private final double spread;
    private final double seedAngle;
    private final double formationBand;
    private final double spiralPhaseCos;
    private final double spiralPhaseSin;

    private double x;
    private double y;
    private double z;
    private double alpha;

    public CloudAnimationShape(CloudLifecycle.Frame frame, double radius, double thickness, long seed) {
        this.frame = frame;
        this.radius = radius;
        this.thickness = thickness;
        // The seed angle is derived from the seed, so the same cloud twists and breaks apart the
        // same way every frame.
        this.seedAngle = SpiralCloudFlow.seedAngle(seed);
        double growth = CloudLifecycle.smooth(frame.formation());
        this.unravel = CloudLifecycle.smooth(frame.dissipation());
        double turn = (1.0D - growth) * TAU;
        double radialK = 1.0D;
        // While forming, turn falls from one full turn to zero as growth reaches 1, untwisting the
        // shell; unravel adds an opposite twist during dissipation.
        this.twistBase = turn * 1.44D + unravel * TAU * 0.08D;
        // Divided by radius so the twist change across the whole shell does not depend on cloud
        // size; radius must be non-zero.
        this.twistSlope = (unravel * TAU * 0.16D - turn * 1.12D * radialK) / radius;
        // The spread reaches 1.22 times the base radius at full dissipation.
        this.spread = radialK * (1.0D + 0.22D * unravel);
        // Height grows from 28% to 100% during formation, then falls by up to 65% while
        // dissipating.
        this.heightScale = (0.28D + 0.72D * growth) * (1.0D - 0.65D * unravel);
        this.opacity = CloudLifecycle.smooth(frame.formation());
        // The fade band at the formation front is at least 0.35 blocks wide, or 12% of the radius.
        this.formationBand = Math.max(0.35D, radius * 0.12D);
        double phase = growth * TAU * 1.5D;
        this.spiralPhaseCos = Math.cos(phase);
        this.spiralPhaseSin = Math.sin(phase);
    }

    public void transform(double px, double py, double pz) {
        // The steady frame skips all the maths and leaves each vertex unchanged and fully opaque.
        if (frame.steady()) {
            x = px;
            y = py;
            z = pz;
            alpha = 1.0D;
            return;
        }

        // Triple-angle terms of the normalised horizontal direction
        // (cos 3a = 4c^3-3c, sin 3a = 3s-4s^3).
        double r = Math.sqrt(px * px + pz * pz);
        // Vertices on the axis use direction (1,0) so the division by r is never by zero.
        double inv = r > 1.0e-9D ? 1.0D / r : 0.0D;
        double ux = r > 1.0e-9D ? px * inv : 1.0D;
        double uz = r > 1.0e-9D ? pz * inv : 0.0D;
        double cos3 = 4.0D * ux * ux * ux - 3.0D * ux;
        double sin3 = 3.0D * uz - 4.0D * uz * uz * uz;

        double twist = twistBase + twistSlope * r;
        double c = Math.cos(twist);
        double s = Math.sin(twist);
        x = (px * c - pz * s) * spread;
        z = (pz * c + px * s) * spread;
        // Height flattens toward the centre plane and drifts upward while unravelling.
        y = py * heightScale + thickness * 0.65D * unravel;

        double dissolve = 0.0D;
        if (frame.dissipation() > 0.0D) {
            double phi = 3.0D * seedAngle + r / radius * 13.0D;
            double wisps = 0.5D + 0.5D * (cos3 * Math.cos(phi) - sin3 * Math.sin(phi));
            // Outer vertices and wisp peaks have less delay; the delay is at most 0.34, so the
            // divisor below stays positive.
            double delay = 0.2D * (1.0D - Math.min(1.0D, r / radius)) + 0.14D * wisps;
            dissolve = CloudLifecycle.smooth((frame.dissipation() - delay) / (1.0D - delay));
        }
        double a = opacity * (1.0D - dissolve);

        if (frame.formation() < 1.0D) {
            double g = CloudLifecycle.smooth(frame.formation());
            // Three-lobed ripple on the formation front that rotates as the cloud grows.
            double wave = radius * 0.075D * (1.0D - g)
                    * (sin3 * spiralPhaseCos + cos3 * spiralPhaseSin);
            double front = radius * (1.0D - g) - formationBand + wave;
            // edge runs from 0 to 1 across a band 2*formationBand wide centred on the front, so
            // the shell appears from the rim inward.
            double edge = CloudLifecycle.clamp((r - front + formationBand) / (2.0D * formationBand));
            a *= CloudLifecycle.smooth(edge);
        }
        alpha = a;
    }

    public double x() { return x; }
    public double y() { return y; }
    public double z() { return z; }
    public double alpha() { return alpha; }
}
