/*
 * Builds spell visual effects as coloured quads with a separate alpha at each corner, and passes
 * each quad to a caller-supplied Sink. render draws the main effect and renderVeil draws dark
 * backing shapes for some spells. Each call makes a fresh instance, rejects bad or expired ages,
 * and dispatches on the spell. Every spell routine builds its shapes from helpers such as line,
 * thin, halo, feather and star, and all of these end in quad. quad enforces the per-detail quad
 * budget, drops near-invisible quads, applies the optional clip axis and clamps alphas. Positions
 * come only from the frame's age, clock and inputs, so nothing carries over between frames, and
 * the return value is the number of quads emitted.
 */
package cn.ixvemex.generated.mod4a201094;

/**
 * Generates spell geometry as quads handed to a sink.
 * Wind and spark positions are derived from the frame's age and clock instead of stored particle state.
 */
public final class LawEaterSpellMesh {
    private static final double TAU = Math.PI * 2.0;
    private static final int CYAN = 0x53DFFF;
    private static final int VIOLET = 0xAA68FF;
    private static final int WHITE = 0xEDFAFF;
    private static final int GOLD = 0xFFDC91;
    private static final int CRIMSON = 0xFF4277;
    private static final int PINK = 0xFFADCA;

    /**
     * Immutable 3D vector. Every operation returns a new Point and leaves the receiver unchanged.
     */
    public record Point(double x, double y, double z) {
        Point add(Point other) { return new Point(x + other.x, y + other.y, z + other.z); }
        Point add(double dx, double dy, double dz) { return new Point(x + dx, y + dy, z + dz); }
        Point sub(Point other) { return new Point(x - other.x, y - other.y, z - other.z); }
        Point mul(double scalar) { return new Point(x * scalar, y * scalar, z * scalar); }
        /**
         * Linear interpolation: amount 0 gives this point, 1 gives other, and 0.5 gives the
         * midpoint.
         */
        Point lerp(Point other, double amount) { return add(other.sub(this).mul(amount)); }
        double length() { return Math.sqrt(x * x + y * y + z * z); }
        /**
         * Normalises to length 1. A vector shorter than 1e-7 falls back to +Z instead of dividing
         * by almost zero, so callers always get a usable direction.
         */
        Point unit() {
            double length = length();
            return length < 1.0e-7 ? new Point(0, 0, 1) : mul(1.0 / length);
        }
        /**
         * Right-handed cross product. The result is perpendicular to both inputs, and is zero when
         * they are parallel.
         */
        Point cross(Point other) {
            return new Point(y * other.z - z * other.y,
                    z * other.x - x * other.z,
                    x * other.y - y * other.x);
        }
        /**
         * Rotates about the Y axis and keeps height and length. For example, (1,0,0).yaw(PI/2)
         * gives x = 0 and z = -1, so (0,0,-1).
         */
        Point yaw(double radians) {
            return new Point(x * Math.cos(radians) + z * Math.sin(radians),
                    y,
                    z * Math.cos(radians) - x * Math.sin(radians));
        }
    }

    /**
     * Each constant has its own lifetime in duration() and its own routine in the render switch.
     */
    public enum Spell { FEATHER, SWEEP, RIFT, DIVE, SIPHON, STAR_RAIN, VORTEX, NOVA, ULTIMATE }

    /**
     * One frame's input. age drives the timeline, clock drives continuous spin, and detail is
     * clamped to 0..2 by the constructor. laneLengths may be null or short, in which case lane()
     * uses defaults. heading is in radians, and connected gates SIPHON.
     */
    public record Frame(Spell spell, float age, float clock, int detail, Point target,
                        float[] laneLengths, float heading, boolean connected) {}

    @FunctionalInterface
    public interface Sink {
        /**
         * Receives one quad as four corners in order, a 0xRRGGBB colour, and a per-corner alpha
         * already clamped to [0,1].
         */
        void quad(Point a, Point b, Point c, Point d, int rgb,
                  float alphaA, float alphaB, float alphaC, float alphaD);
    }

    /** Maximum number of quads emitted per frame at the given detail level. */
    public static int budget(int detail) { return detail <= 0 ? 700 : detail == 1 ? 1600 : 3000; }

    /**
     * Draws dark, mostly opaque backing geometry for three spells only: a sphere for VORTEX, a
     * shrinking sphere for ULTIMATE, and a flat strip for RIFT. Every other spell, and any age
     * outside the spell's lifetime, returns 0.
     */
    public static int renderVeil(Frame frame, Sink sink) {
        LawEaterSpellMesh mesh = new LawEaterSpellMesh(sink, frame.detail);
        // Rejects NaN, infinite and negative ages, and any age at or past the spell's lifetime,
        // before any geometry is made.
        if (!Float.isFinite(frame.age) || frame.age < 0.0f || frame.age >= duration(frame.spell)) return 0;
        // This window, ages 4 to 22, matches the window in which vortex() draws, and fades out
        // over the same 17 to 22 range.
        if (frame.spell == Spell.VORTEX && frame.age >= 4.0f && frame.age < 22.0f) {
            float alpha = 0.68f * fade(frame.age, 17.0f, 22.0f);
            mesh.sphere(frame.target.add(0.0, 0.85, 0.0), 0.72, 0x09071D, alpha);
        } else if (frame.spell == Spell.ULTIMATE && frame.age >= 4.0f) {
            float alpha = 0.82f * fade(frame.age, 20.0f, 36.0f);
            // Shrink factor: 1 up to age 20 and 0 from age 30. This moves the radius 0.25 + 1.25 *
            // collapse from 1.5 down to 0.25.
            double collapse = 1.0f - smooth((frame.age - 20.0f) / 10.0f);
            // The sphere sits at the same height (2.4 above the target) as the focus point in
            // ultimate().
            mesh.sphere(frame.target.add(0.0, 2.4, 0.0), 0.25 + 1.25 * collapse, 0x080514, alpha);
        } else if (frame.spell == Spell.RIFT) {
            Point axis = frame.target.sub(ORIGIN).unit();
            float length = lane(frame, 0, 14.0f) * smooth(frame.age / 4.0f);
            // Unlike rift(), this clips to the currently grown length, so nothing in the backing
            // strip reaches past the growing tip.
            mesh.clipAxis = axis;
            mesh.clipDistance = length;
            Point end = ORIGIN.add(axis.mul(length));
            // Same plane as rift()'s "up" vector. The 0.34 half-width matches the base offset of
            // rift's jagged edges.
            Point side = axis.cross(perpendicular(axis)).unit();
            mesh.strip(ORIGIN, end, side.mul(0.34), 0x12091F, 0.70f * fade(frame.age, 7.0f, 16.0f));
        }
        return mesh.count;
    }

    /**
     * Draws the main effect for the frame's spell and returns how many quads reached the sink,
     * which is at most budget(detail).
     */
    public static int render(Frame frame, Sink sink) {
        LawEaterSpellMesh mesh = new LawEaterSpellMesh(sink, frame.detail);
        // Same age validation as renderVeil. An expired or invalid frame emits nothing, so callers
        // can stop rendering once the result is 0.
        if (!Float.isFinite(frame.age) || frame.age < 0.0f || frame.age >= duration(frame.spell)) return 0;
        switch (frame.spell) {
            case FEATHER -> mesh.feathers(frame);
            case SWEEP -> mesh.sweep(frame);
            case RIFT -> mesh.rift(frame);
            case DIVE -> mesh.dive(frame);
            case SIPHON -> mesh.siphon(frame);
            case STAR_RAIN -> mesh.rain(frame);
            case VORTEX -> mesh.vortex(frame);
            case NOVA -> mesh.nova(frame);
            case ULTIMATE -> mesh.ultimate(frame);
        }
        return mesh.count;
    }

    /**
     * Lifetimes in age units. Both entry points treat an age at or beyond this value as finished.
     */
    private static int duration(Spell spell) {
        return switch (spell) {
            case FEATHER, SWEEP, RIFT -> 16;
            case NOVA -> 18;
            case SIPHON, VORTEX -> 24;
            case DIVE, STAR_RAIN -> 22;
            case ULTIMATE -> 36;
        };
    }

    private final Sink sink;
    private final int detail;
    /**
     * Quad budget from budget(): 700 at detail 0, 1600 at detail 1 and 3000 at detail 2.
     */
    private final int limit;
    /**
     * Segment count for rings, helices, spirals and crescents: 16, 24 or 32, going up with detail.
     */
    private final int steps;
    /**
     * Quads actually delivered to the sink. This is the value returned by render and renderVeil.
     */
    private int count;
    /**
     * Direction used by clipped(). It is null unless a spell sets it, and each render call starts
     * with a new instance, so clipping never leaks into another frame.
     */
    private Point clipAxis;
    private double clipDistance;

    private LawEaterSpellMesh(Sink sink, int detail) {
        this.sink = sink;
        // Clamps detail first, so a negative value acts as 0 and anything above 2 acts as 2 in
        // every branch below.
        this.detail = Math.max(0, Math.min(2, detail));
        this.limit = budget(this.detail);
        this.steps = 16 + this.detail * 8;
    }

    private static final Point ZERO = new Point(0, 0, 0);
    /**
     * Cast point, one unit above the local origin. Beams, clipping and shockwaves are all measured
     * from here.
     */
    private static final Point ORIGIN = new Point(0, 1.0, 0);

    /**
     * Limits a value to [0,1] and narrows it to float. Used for both easing input and the final
     * alphas.
     */
    private static float clamp(double value) {
        return (float) Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Smoothstep: 0 maps to 0, 0.25 to 0.15625, 0.5 to 0.5 and 1 to 1, and inputs outside [0,1]
     * hold at the ends.
     */
    private static float smooth(double value) {
        float unit = clamp(value);
        return unit * unit * (3.0f - 2.0f * unit);
    }

    /**
     * Returns 1 before start, eases down to 0 at end, and stays 0 after that. Every caller passes
     * an end greater than start.
     */
    private static float fade(float age, float start, float end) {
        return 1.0f - smooth((age - start) / (end - start));
    }

    /**
     * A flash that is 0 before start, jumps to 1 at start, and fades to 0 over the given length.
     * For example, impact(age, 4, 8) is 1 at age 4 and 0.5 at age 8.
     */
    private static float impact(float age, float start, float length) {
        if (age < start) return 0.0f;
        return fade(age, start, start + length);
    }

    /**
     * Uses the per-lane length when one is supplied, and clamps negative entries to 0. A null
     * array or an index past its end gives the fallback instead.
     */
    private static float lane(Frame frame, int index, float fallback) {
        return frame.laneLengths != null && index < frame.laneLengths.length
                ? Math.max(0.0f, frame.laneLengths[index]) : fallback;
    }

    /**
     * A point on a circle in the XZ plane at the given radius, lifted to the given height.
     */
    private static Point radial(double radians, double radius, double height) {
        return new Point(Math.cos(radians) * radius, height, Math.sin(radians) * radius);
    }

    /**
     * Returns a unit vector perpendicular to the axis, by crossing it with world Y. For
     * near-vertical axes (|y| > 0.9) it crosses with world X instead, so the cross product does
     * not collapse. For example, (0,0,1) gives (-1,0,0).
     */
    private static Point perpendicular(Point axis) {
        Point reference = Math.abs(axis.y) > 0.90 ? new Point(1, 0, 0) : new Point(0, 1, 0);
        return axis.cross(reference).unit();
    }

    /**
     * Five feather bolts fan out toward the target, each spread 0.13 rad from its neighbour, and
     * each grows to its lane length over the first 4 age units.
     */
    private void feathers(Frame frame) {
        Point forward = frame.target.sub(ORIGIN).unit();
        float alpha = fade(frame.age, 5.0f, 16.0f);
        // Java keeps the sign in %, so lanes -2, 0 and 2 draw CYAN feathers and lanes -1 and 1
        // draw VIOLET ones.
        for (int lane = -2; lane <= 2; lane++) {
            Point direction = forward.yaw(lane * 0.13);
            // Shifts lane indices -2..2 to array slots 0..4. Any missing slot defaults to 12
            // units.
            float laneLength = lane(frame, lane + 2, 12.0f);
            float length = smooth(frame.age / 4.0f) * laneLength;
            // The clip axis is reset before each lane draws, so every quad of this lane is clipped
            // against this lane's own direction and full length.
            clipAxis = direction;
            clipDistance = laneLength;
            Point tip = ORIGIN.add(direction.mul(length));
            Point side = perpendicular(direction);
            // The bright trail covers the last 2.4 units behind the tip, or the whole bolt while
            // it is still shorter than that.
            Point trail = tip.sub(direction.mul(Math.min(2.4, length)));
            line(trail, tip, 0.10, CYAN, alpha * 0.90f);
            feather(tip, direction, 1.65, 0.38, lane % 2 == 0 ? CYAN : VIOLET, alpha);
            // Wavy quill segments along the bolt. There are 13 at detail 1 and 16 at detail 2, and
            // their alpha rises from 0 at the origin toward the tip.
            if (detail > 0) {
                int quills = 10 + detail * 3;
                for (int i = 0; i < quills; i++) {
                    double a = (double) i / quills;
                    double b = (i + 1.0) / quills;
                    Point pa = ORIGIN.add(direction.mul(length * a))
                            .add(side.mul(Math.sin(a * 11.0 - frame.age * 0.60 + lane) * 0.13));
                    Point pb = ORIGIN.add(direction.mul(length * b))
                            .add(side.mul(Math.sin(b * 11.0 - frame.age * 0.60 + lane) * 0.13));
                    thin(pa, pb, 0.020, VIOLET, alpha * (float) a * 0.65f);
                }
            }
            // Lanes flash together at age 4 and fade by age 12. Salts 17 to 21 give each lane a
            // different fragment spread.
            float impact = impact(frame.age, 4.0f, 8.0f);
            if (impact > 0.0f) {
                star(tip, 0.36 * impact + 0.08, WHITE, impact);
                fragments(tip, frame.age - 4.0f, 4, 0.30, 1.4, lane + 19, CYAN, impact * 0.70f);
            }
        }
    }

    /**
     * Layered crescent slashes around the caster that turn with the heading, plus a burst and an
     * expanding ring from age 4.
     */
    private void sweep(Frame frame) {
        float alpha = fade(frame.age, 7.0f, 16.0f);
        double turn = frame.heading + frame.age * 0.35;
        // Draws detail + 1 layers. Each extra layer is a little larger and higher, thinner, starts
        // slightly earlier in the turn, and is 22% fainter.
        for (int phase = 0; phase <= detail; phase++) {
            double radius = 5.8 + phase * 0.24;
            double height = 1.3 + phase * 0.18;
            // The vertical turn is -0.12, 0 and 0.12 for phases 0, 1 and 2, so the layers tilt in
            // opposite directions around the flat middle one.
            crescent(new Point(0, height, 0), radius, 0.42 - phase * 0.08,
                    turn - phase * 0.23, 4.5553093477052, 0.12 * (phase - 1),
                    phase == 0 ? CYAN : phase == 1 ? WHITE : VIOLET,
                    alpha * (1.0f - phase * 0.22f));
        }
        float impact = impact(frame.age, 4.0f, 12.0f);
        if (impact > 0.0f) {
            fragments(ORIGIN, frame.age - 4.0f, 8 + detail * 4, 4.2, 2.2,
                    7, CYAN, impact);
            // The ring radius grows from 2.6 at age 4 to 6.4 at age 16.
            halo(ORIGIN, 2.6 + smooth((frame.age - 4.0f) / 12.0f) * 3.8,
                    0.07, CYAN, impact * 0.55f, 0, 0);
        }
    }

    /**
     * A straight beam toward the target with two jagged flickering edges, a shaded fill between
     * beam and edges, and a flash at the tip from age 4.
     */
    private void rift(Frame frame) {
        Point direction = frame.target.sub(ORIGIN).unit();
        Point side = perpendicular(direction);
        // Builds an orthonormal frame (direction, side, up). The jagged edges are offset along up.
        Point up = direction.cross(side).unit();
        float length = lane(frame, 0, 14.0f) * smooth(frame.age / 4.0f);
        float alpha = fade(frame.age, 7.0f, 16.0f);
        this.clipAxis = direction;
        // Clips to the full lane length, not the grown length, so clipping only trims geometry
        // that overshoots the final beam.
        this.clipDistance = lane(frame, 0, 14.0f);
        Point end = ORIGIN.add(direction.mul(length));
        line(ORIGIN, end, 0.23, VIOLET, alpha * 0.72f);
        thin(ORIGIN, end, 0.036, WHITE, alpha);
        // Segments per edge: 10, 16 or 22.
        int segments = 10 + detail * 6;
        for (int edge : new int[]{-1, 1}) {
            Point last = ORIGIN;
            for (int i = 1; i <= segments; i++) {
                double u = (double) i / segments;
                // The first term animates with the clock. The second is fixed per segment, so the
                // edge keeps a stable jagged base shape that shimmers.
                double wave = Math.sin(i * 2.13 + frame.clock * 0.25) * 0.12
                        + Math.sin(i * 4.71) * 0.08;
                Point point = ORIGIN.add(direction.mul(u * length))
                        .add(up.mul((0.34 + wave) * edge));
                // previous and current sit on the beam centreline under last and point. This makes
                // each quad a fill strip from the axis to the edge.
                Point previous = ORIGIN.add(direction.mul(((i - 1.0) / segments) * length));
                Point current = ORIGIN.add(direction.mul(u * length));
                // Alpha is 0.10 on the axis and 0.35 at the edge, so the fill brightens toward the
                // jagged rim.
                quad(previous, last, point, current, VIOLET, alpha * 0.10f, alpha * 0.35f, alpha * 0.35f, alpha * 0.10f);
                line(last, point, 0.048, edge == 1 ? CYAN : PINK, alpha * 0.85f);
                // Side branches appear on every third segment (3, 6, 9, ...) and only at detail 1
                // and above.
                if (detail > 0 && i % 3 == 0) {
                    Point branch = point.add(up.mul(edge * (0.45 + 0.22 * Math.sin(i * 1.7))))
                            .sub(direction.mul(0.35));
                    thin(point, branch, 0.018, VIOLET, alpha * 0.75f);
                    thin(branch, branch.add(direction.mul(0.35)).add(up.mul(edge * 0.20)),
                            0.012, WHITE, alpha * 0.50f);
                }
                last = point;
            }
        }
        // The helix radius swells in the middle of the beam and pinches to zero at both ends,
        // because helix() applies a sine envelope.
        if (detail > 0) helix(ORIGIN, end, 0.22, 2.4, frame.clock * 0.15, 0.018, CYAN, alpha * 0.45f);
        float impact = impact(frame.age, 4.0f, 10.0f);
        if (impact > 0.0f) {
            star(end, 0.55 + impact * 0.60, WHITE, impact);
            fragments(end, frame.age - 4.0f, 6 + detail * 3, 0.20, 2.0, 31, VIOLET, impact);
        }
    }

    /**
     * Before age 10, streaks trail backward from a raised charge point along the heading. From age
     * 10, a ground shockwave expands instead.
     */
    private void dive(Frame frame) {
        // The +Z direction rotated by minus the heading gives the dive direction in the XZ plane.
        Point axis = new Point(0, 0, 1).yaw(-frame.heading);
        if (frame.age < 10.0f) {
            Point charge = new Point(0.0, 1.9, 0.0);
            // The streaks run back 7 units behind the charge point, opposite the dive direction.
            Point rear = charge.sub(axis.mul(7.0));
            Point side = perpendicular(axis);
            Point up = axis.cross(side).unit();
            int strands = 3 + detail * 2;
            for (int strand = 0; strand < strands; strand++) {
                // Strands are spaced evenly around the axis and rotate slowly with the clock.
                double phase = strand * TAU / strands + frame.clock * 0.07;
                Point offset = side.mul(Math.cos(phase)).add(up.mul(Math.sin(phase)));
                Point previous = charge;
                // Samples per strand: 8, 12 or 16, which is half the shared step count.
                int samples = steps / 2;
                for (int i = 1; i <= samples; i++) {
                    double u = (double) i / samples;
                    // The offset flares from 0.20 at the charge point to 2.0 at the rear, while
                    // alpha falls from 0.8 to 0.
                    Point point = charge.lerp(rear, u)
                            .add(offset.mul(0.20 + u * 1.8));
                    thin(previous, point, 0.035 + u * 0.045,
                            strand % 2 == 0 ? CYAN : WHITE,
                            (float) (1.0 - u) * 0.80f);
                    // A faint fill from the axis to each strand segment. Its alpha is 0 on the
                    // axis side.
                    if (detail > 0) {
                        Point ruptured = charge.lerp(rear, u);
                        Point inner = charge.lerp(rear, (i - 1.0) / samples);
                        quad(inner, previous, point, ruptured, CYAN,
                                0.0f, (float) (1.0 - u) * 0.08f,
                                (float) (1.0 - u) * 0.08f, 0.0f);
                    }
                    previous = point;
                }
            }
            if (detail > 0) helix(charge, rear, 1.1, 1.2, frame.clock * 0.20,
                    0.045, VIOLET, 0.40f);
        } else {
            // The shock starts at full strength at age 10 and fades out over 12 units. That is
            // also when the 22-unit lifetime ends.
            float impact = impact(frame.age, 10.0f, 12.0f);
            float shock = frame.age - 10.0f;
            // The radius eases from 0.6 to 6.9 over the shock's 12 units.
            double radius = 0.6 + 6.3 * smooth(shock / 12.0f);
            halo(new Point(0, 0.2, 0), radius, 0.16, CYAN, impact, 0, 0);
            halo(new Point(0, 0.35, 0), radius * 0.80, 0.06,
                    GOLD, impact * 0.65f, 0, 0);
            star(ORIGIN, 1.5 * impact, WHITE, impact);
            fragments(new Point(0, 0.2, 0), shock, 10 + detail * 5,
                    0.50, 6.0, 13, CYAN, impact);
            if (detail > 0) crown(ORIGIN, radius * 0.65, 8 + detail * 4,
                    0.70 * impact, CYAN, impact * 0.70f, frame.clock * 0.02);
        }
    }

    /**
     * Looping energy runs from the target point up to a fixed crown at height 3.4. It is drawn
     * only while connected and only for ages 4 to 20.
     */
    private void siphon(Frame frame) {
        if (!frame.connected) return;
        if (frame.age < 4.0f || frame.age >= 20.0f) return;
        Point crown = new Point(0, 3.4, 0);
        Point caster = frame.target;
        float alpha = fade(frame.age, 17.0f, 20.0f);
        line(caster, crown, 0.09, CRIMSON, alpha * 0.45f);
        // Draws detail + 1 helices. Each is 0.12 wider than the last and a third of a turn out of
        // phase, and the phase runs backwards with age.
        for (int helix = 0; helix <= detail; helix++) {
            this.helix(caster, crown, 0.38 + helix * 0.12, 2.5,
                    -frame.age * 0.90 + helix * TAU / 3.0, 0.060,
                    helix == 0 ? PINK : CRIMSON, alpha * 0.70f);
        }
        int beads = 5 + detail * 3;
        for (int bead = 0; bead < beads; bead++) {
            // Each bead's position along the path loops in [0,1). For example, at age 10 bead 2
            // gives 1.05 + 0.346, which is 0.396 after the modulo, so the bead is about 40% of the
            // way up. Every third bead is GOLD.
            double phase = (frame.age * 0.105 + bead * 0.173) % 1.0;
            Point point = caster.lerp(crown, phase);
            star(point, 0.11 + 0.05 * Math.sin(phase * Math.PI), bead % 3 == 0 ?
                    GOLD : PINK, alpha * 0.90f);
        }
        // Takes the strongest of three pulses, starting at ages 4, 10 and 16, so the rings and
        // star swell at each pulse.
        float pulse = Math.max(impact(frame.age, 4.0f, 5.0f),
                Math.max(impact(frame.age, 10.0f, 5.0f), impact(frame.age, 16.0f, 4.0f)));
        halo(caster, 0.55 + pulse * 0.50, 0.040, CRIMSON, alpha * 0.80f, 0.9, frame.clock * 0.04);
        halo(crown, 0.45 + pulse * 0.20, 0.050, GOLD, alpha * 0.75f, 0.7, -frame.clock * 0.04);
        star(caster, 0.25 + pulse * 0.30, PINK, alpha * 0.65f);
    }

    /**
     * Two volleys of falling feathers land around the target. The first runs from age 4 and the
     * second from age 12, and each lasts 8 units.
     */
    private void rain(Frame frame) {
        for (int flight = 0; flight < 2; flight++) {
            // Local age for this volley. Outside 0..8 the volley is skipped completely.
            float age = frame.age - (4 + flight * 8);
            if (age < 0.0f || age >= 8.0f) continue;
            float alpha = fade(age, 1.0f, 8.0f);
            int feathers = 7 + detail * 3;
            for (int feather = 0; feather < feathers; feather++) {
                double angle = feather * 2.399963 + flight * 0.70;
                // The square-root radius spreads landing spots evenly by area over a disc of
                // radius 3.8. For example, feather 0 of 7 lands at sqrt(0.5/7) * 3.8, about 1.02.
                double radius = Math.sqrt((feather + 0.5) / feathers) * 3.8;
                Point ground = frame.target.add(radial(angle, radius, 0.0));
                // The fall length is 7 to 10 units and shrinks to 0 by local age 7, so the tip
                // descends onto its landing spot.
                double length = (7.0 + 3.0 * Math.sin(feather * 2.7) * Math.sin(feather * 2.7)) * fade(age, 0.0f, 7.0f);
                // The tip is offset up and to one side, so the streak slants instead of dropping
                // vertically.
                Point tip = ground.add(-0.35 * length, length, 0.15 * length);
                line(tip, ground, 0.09 + 0.020 * (feather % 3), feather % 3 == 0 ? GOLD : CYAN, alpha);
                feather(ground.add(0, 0.16, 0), ground.sub(tip).unit(), 0.60,
                        0.18, WHITE, alpha);
                star(ground, 0.35 * alpha + 0.08, WHITE, alpha);
                if (detail > 0) {
                    halo(ground, 0.15 + age * 0.12, 0.025, CYAN, alpha * 0.55f, 0, 0);
                    fragments(ground, age, 3, 0.12, 1.2, feather + flight * 17, VIOLET, alpha * 0.70f);
                }
            }
            // The boundary ring at 3.85 sits just outside the largest landing radius of 3.8.
            halo(frame.target, 3.85, 0.035, VIOLET, alpha * 0.32f, 0, 0);
        }
    }

    /**
     * A spiral vortex around a raised core at the target. It has rotating arms, motes drifting
     * inward, and shrinking rings, and it is drawn only for ages 4 to 22.
     */
    private void vortex(Frame frame) {
        if (frame.age < 4.0f || frame.age >= 22.0f) return;

        float alpha = fade(frame.age, 17.0f, 22.0f);
        Point core = frame.target.add(0.0, 0.85, 0.0);
        halo(core, 0.82, 0.090, PINK, alpha * 0.85f, 0.85, frame.clock * 0.035);
        halo(core, 1.10, 0.045, CYAN, alpha * 0.65f, -0.70, -frame.clock * 0.040);

        // Arms: 2, 3 or 4. Each arm is a spiral of steps + 1 points.
        int arms = 2 + detail;
        for (int arm = 0; arm < arms; arm++) {
            Point previous = null;
            for (int i = 0; i <= steps; i++) {
                double u = (double) i / steps;
                // Moving outward, the radius goes from 0.85 to 4.9 and the height drops from 1.65
                // to 0.40, so the spiral funnels upward toward the core.
                double radius = 0.85 + 4.05 * u;
                // Each arm winds 1.15 turns, arms are offset evenly, and the whole spiral spins
                // with the clock.
                double theta = u * TAU * 1.15
                        + arm * TAU / arms
                        - frame.clock * 0.19;
                Point point = frame.target.add(radial(theta, radius,
                        0.40 + (1.0 - u) * 1.25));
                if (previous != null) {
                    line(previous, point, 0.020 + 0.10 * u,
                            arm % 2 == 0 ? VIOLET : CYAN,
                            alpha * (0.40f + 0.40f * (float) (1.0 - u)));
                    if (detail > 0) {
                        // A vertical translucent sheet rises under each arm segment. It is tallest
                        // mid-arm, because sin(u * PI) peaks at u = 0.5.
                        double sheetHeight = 0.25
                                + 1.40 * Math.sin(u * Math.PI);
                        quad(previous,
                                previous.add(0, sheetHeight, 0),
                                point.add(0, sheetHeight, 0),
                                point,
                                arm % 2 == 0 ? VIOLET : CYAN,
                                alpha * 0.11f, 0.0f, 0.0f,
                                alpha * 0.11f);
                    }
                }
                previous = point;
            }
        }

        int motes = 8 + detail * 6;
        for (int mote = 0; mote < motes; mote++) {
            // inward goes from 1 down toward 0 as age grows, then wraps. Each mote moves from the
            // rim toward the core on the same radius and height profile as the arms, then restarts
            // at the rim.
            double inward = 1.0 - ((frame.age * 0.047 + mote * 0.113) % 1.0);
            double theta = inward * TAU * 1.15
                    + mote * 2.399963
                    - frame.clock * 0.19;
            Point point = frame.target.add(radial(theta, 0.85 + inward * 4.05,
                    0.40 + (1.0 - inward) * 1.25));
            // The mote faces along the circle (angle + 90 degrees) with a slight downward tilt.
            Point tangent = radial(theta + Math.PI * 0.5, 1.0, -0.10).unit();
            feather(point, tangent, 0.20 + 0.22 * inward,
                    0.06 + 0.045 * inward,
                    mote % 3 == 0 ? GOLD : CYAN, alpha * 0.70f);
        }

        // Three rings start at ages 4, 10 and 16. Each shrinks from radius 4.9 to 1.2 and fades
        // over 6 units.
        for (int hit : new int[]{4, 10, 16}) {
            float u = (frame.age - hit) / 6.0f;
            if (u >= 0.0f && u < 1.0f) {
                halo(frame.target.add(0, 0.15, 0), 4.90 - u * 3.70,
                        0.040, VIOLET, (1.0f - u) * alpha * 0.50f, 0, 0);
            }
        }
    }

    /**
     * A nova shockwave from the cast point that starts at age 4.
     */
    private void nova(Frame frame) {
        if (frame.age < 4.0f) return;
        float shock = frame.age - 4.0f;
        // Pressure stays full until 2 units after onset (age 6) and reaches 0 at age 18, which is
        // the end of the spell's lifetime.
        float pressure = fade(shock, 2.0f, 14.0f);
        // The wave eases from 1.2 out to 9.0, which is the radius of the fixed outer GOLD ring.
        double waveRadius = 1.2 + 7.8 * smooth(shock / 12.0f);
        halo(ORIGIN, 9.0, 0.090, GOLD, pressure * 0.60f, 0, frame.clock * 0.02);
        halo(ORIGIN, waveRadius, 0.200, VIOLET, pressure * 0.90f, 0, 0);
        star(ORIGIN, 2.1 * impact(frame.age, 4.0f, 7.0f),
                WHITE, pressure);
        crown(ORIGIN, 8.8, 8 + detail * 4, 0.45 + 0.50 * pressure,
                GOLD, pressure * 0.65f, frame.clock * 0.012);
        fragments(ORIGIN, shock, 12 + detail * 6, 1.20, 7.2,
                47, VIOLET, pressure);
        if (detail > 0) {
            halo(ORIGIN, waveRadius * 0.96, 0.070,
                    CYAN, pressure * 0.65f, 0.75, frame.clock * 0.017);
            halo(ORIGIN, waveRadius * 0.96, 0.040,
                    PINK, pressure * 0.50f, -0.75, -frame.clock * 0.017);
            // Cracks: 10 at detail 1 and 12 at detail 2. Each bends slightly at its midpoint,
            // between radius 2.5 and the 8.8 crown radius.
            int fissures = 8 + detail * 2;
            for (int fissure = 0; fissure < fissures; fissure++) {
                double theta = fissure * TAU / fissures;
                // The negative heights put the cracks at about y = 0.3, near ground level, because
                // ORIGIN is at height 1.
                Point origin = ORIGIN.add(radial(theta, 2.5, -0.70));
                Point apex = ORIGIN.add(radial(theta + 0.08, 5.8, -0.68));
                Point rim = ORIGIN.add(radial(theta, 8.8, -0.66));
                thin(origin, apex, 0.023, GOLD, pressure * 0.65f);
                thin(apex, rim, 0.014, WHITE, pressure * 0.45f);
            }
        }
    }

    /**
     * The finale starts at age 4: a vertical pillar through the target, three strike pulses,
     * radiating arms, an outer spike crown and fragments, all dimmed by the closing fade from age
     * 24 to 36.
     */
    private void ultimate(Frame frame) {
        if (frame.age < 4.0f) return;
        float local = frame.age - 4.0f;
        // Master opacity: full until age 24, then eased to 0 at age 36.
        float scriptedOpacity = fade(frame.age, 24.0f, 36.0f);
        Point core = frame.target;
        Point focus = core.add(0.0, 2.4, 0.0);

        halo(core, 12.0, 0.080, GOLD, scriptedOpacity * 0.60f, 0, 0);
        // Draws detail + 1 rings around the focus. They alternate colour and spin direction, and
        // each one is larger and more tilted than the last.
        for (int ring = 0; ring <= detail; ring++) {
            halo(focus, 1.65 + ring * 0.60, 0.085 - ring * 0.012,
                    ring % 2 == 0 ? VIOLET : GOLD,
                    scriptedOpacity * 0.80f,
                    0.65 + ring * 0.60,
                    frame.clock * (ring % 2 == 0 ? 0.060 : -0.050));
        }

        // Three strikes at ticks 4, 12 and 20; the last one lingers longest.
        float longStrike = impact(frame.age, 4.0f, 8.0f);
        float secondStrike = impact(frame.age, 12.0f, 8.0f);
        float finalStrike = impact(frame.age, 20.0f, 16.0f);
        // The pillar width and glow follow whichever strike is currently strongest.
        float rise = Math.max(longStrike, Math.max(secondStrike, finalStrike));
        boolean lastReturn = frame.age >= 20.0f;
        double pillarHalfSpan = lastReturn ? 8.0 : 8.0;
        // The pillar widens from 0.32 to 0.85 once the final strike begins at age 20.
        double pillarWidth = lastReturn ? 0.85 : 0.32;
        Point lower = core.add(0.0, -pillarHalfSpan, 0.0);
        Point upper = core.add(0.0, pillarHalfSpan, 0.0);

        line(lower, upper, pillarWidth * (0.35 + 0.65 * rise), VIOLET, scriptedOpacity * 0.85f);
        thin(lower, upper, 0.040 + 0.140 * rise, WHITE, scriptedOpacity * 0.80f);
        if (detail > 0) {
            helix(lower, upper, 1.10 + rise * 0.90, 2.0, -frame.clock * 0.18, 0.070, GOLD, scriptedOpacity * 0.80f);
            if (detail == 2) helix(lower, upper, 1.10 + rise * 0.90, 2.0,
                    Math.PI - frame.clock * 0.18, 0.045, CYAN, scriptedOpacity * 0.65f);
        }

        // Picks the latest strike reached. For example, age 15 picks 12, and impactAge is then 3.
        int strikeTick = lastReturn ? 20 : frame.age >= 12.0f ? 12 : 4;
        float impact = rise;
        float impactAge = frame.age - strikeTick;
        // The ring grows from 1.5 to 11.6 over 8 units, or 14 for the last strike. For example, at
        // age 16 impactAge is 4, smooth(0.5) is 0.5, and the radius is 6.55.
        double expansion = 1.5 + 10.1 * smooth(impactAge / (lastReturn ? 14.0f : 8.0f));
        halo(core.add(0, 0.15, 0), expansion, lastReturn ? 0.24 : 0.12,
                lastReturn ? GOLD : CYAN, impact * 0.90f, 0, 0);
        star(focus, (lastReturn ? 3.3 : 1.7) * impact, WHITE, scriptedOpacity);

        int arms = 6 + detail * 3;
        for (int arm = 0; arm < arms; arm++) {
            // Arms: 6, 9 or 12. Their rotation depends on strikeTick, so each strike lays out the
            // arms at a new angle.
            double theta = arm * TAU / arms + strikeTick * 0.071;
            Point distant = core.add(radial(theta, 11.4, 0.35));
            Point bent = core.add(radial(theta + 0.14, 6.4, 1.20 + impact));
            thin(focus, bent, 0.035 + 0.025 * impact,
                    arm % 2 == 0 ? GOLD : VIOLET, scriptedOpacity * impact * 0.80f);
            thin(bent, distant, 0.025,
                    WHITE, scriptedOpacity * impact * 0.65f);
            if (detail > 0) feather(distant.add(0, impact * 1.10, 0),
                    new Point(0, 1, 0), 1.30, 0.24, GOLD, scriptedOpacity * impact);
        }

        // The crown radius of 11.6 equals the ring's largest expansion.
        crown(core, 11.6, 8 + detail * 4, 0.80 + impact * 1.20,
                GOLD, scriptedOpacity * 0.75f, frame.clock * 0.012);
        fragments(core, impactAge, 8 + detail * 4, 1.5, 9.8,
                73 + strikeTick, lastReturn ? GOLD : VIOLET, impact * 0.80f);
    }

    /**
     * Scatters count small feathers outward from the centre on a 12-unit timeline. The salt
     * rotates the starting angles, so different call sites do not overlap.
     */
    private void fragments(Point center, float age, int count, double start,
                           double travel, int salt, int rgb, float alpha) {
        for (int i = 0; i < count; i++) {
            double angle = i * 2.399963 + salt * 0.41;
            // Age is clamped to [0,1] as a fraction of 12. Negative ages keep the pieces at the
            // start radius, and ages past 12 leave them at rest.
            double u = clamp(age / 12.0);
            // Ease-out travel. At u = 0.5 the radius is start + 0.75 * travel, and at u = 1 it is
            // start + travel.
            double radius = start + travel * (1.0 - Math.pow(1.0 - u, 2.0));
            // The pieces rise and land back at height 0 when u = 1. i % 4 gives four arc heights.
            double height = Math.sin(u * Math.PI) * (0.40 + (i % 4) * 0.24);
            Point point = center.add(radial(angle, radius, height));
            Point direction = radial(angle, 1.0, 0.15).unit();
            // Pieces shrink to half length as they settle, and every fourth piece is GOLD whatever
            // the colour argument is.
            feather(point, direction, (0.18 + 0.08 * (i % 3)) * (1.0 - 0.5 * u),
                    0.075, i % 4 == 0 ? GOLD : rgb, alpha);
        }
    }

    /**
     * Traces a helix of steps segments from a to b, drawing each segment with thin(). phase
     * rotates the whole coil.
     */
    private void helix(Point a, Point b, double radius, double turns, double phase,
                       double width, int rgb, float alpha) {
        Point axis = b.sub(a).unit();
        Point u = perpendicular(axis);
        Point v = axis.cross(u).unit();
        Point previous = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double angle = turns * TAU * t + phase;
            // A sine envelope pinches the radius to zero at both ends, so the coil starts and ends
            // exactly on a and b.
            double envelope = Math.sin(t * Math.PI);
            Point point = a.lerp(b, t).add(u.mul(Math.cos(angle) * radius * envelope))
                    .add(v.mul(Math.sin(angle) * radius * envelope));
            if (previous != null) thin(previous, point, width, rgb, alpha);
            previous = point;
        }
    }

    /**
     * Draws a tapered arc of 2 * steps pieces around the centre, from angle start through start +
     * arc. The arc's height varies with sin(angle) * verticalTurn * radius, which tilts its plane.
     */
    private void crescent(Point center, double radius, double width, double start,
                          double arc, double verticalTurn, int rgb, float alpha) {
        int divisions = steps * 2;
        for (int i = 0; i < divisions; i++) {
            double a = (double) i / divisions;
            double b = (i + 1.0) / divisions;
            double angleA = start + arc * a;
            double angleB = start + arc * b;
            // The taper is zero at both ends. Raising the sine to the power 0.65 keeps the middle
            // fuller than a plain sine would.
            double taperA = width * Math.pow(Math.sin(a * Math.PI), 0.65);
            double taperB = width * Math.pow(Math.sin(b * Math.PI), 0.65);
            // The width vectors are radial, so each band spreads across the radius in the XZ
            // plane, fading toward its inner and outer edges.
            Point pa = center.add(radial(angleA, radius, Math.sin(angleA) * verticalTurn * radius));
            Point pb = center.add(radial(angleB, radius, Math.sin(angleB) * verticalTurn * radius));
            Point ua = radial(angleA, taperA, 0.0);
            Point ub = radial(angleB, taperB, 0.0);
            gradientBand(pa, pb, ua, ub, rgb, alpha);
            if (detail > 0) thin(pa.add(ua.mul(0.25)), pb.add(ub.mul(0.25)),
                    0.018, WHITE, alpha * 0.75f);
        }
    }

    /**
     * Draws a ring of steps band pieces. The ring extends 2 * width inward and outward from the
     * radius, with full alpha on the circle line. It is skipped when the radius or alpha is
     * negligible.
     */
    private void halo(Point center, double radius, double width, int rgb, float alpha,
                      double tilt, double yaw) {
        if (radius < 0.010 || alpha < 0.003f) return;
        for (int i = 0; i < steps; i++) {
            double a = i * TAU / steps;
            double b = (i + 1) * TAU / steps;
            Point ua = orbit(a, 1.0, tilt, yaw);
            Point ub = orbit(b, 1.0, tilt, yaw);
            gradientBand(center.add(ua.mul(radius)), center.add(ub.mul(radius)),
                    ua.mul(width * 2.0), ub.mul(width * 2.0), rgb, alpha);
        }
    }

    /**
     * Gives a point on a circle tilted about X by tilt, then turned about Y by yaw. A tilt of 0
     * gives a flat XZ circle, and PI/2 gives an upright circle.
     */
    private static Point orbit(double angle, double radius, double tilt, double yaw) {
        return new Point(Math.cos(angle) * radius,
                Math.sin(angle) * Math.sin(tilt) * radius,
                Math.sin(angle) * Math.cos(tilt) * radius).yaw(yaw);
    }

    /**
     * Places spikes evenly around a circle. Each spike is two triangles standing at the anchor,
     * reaching up by length, plus a thin white spine.
     */
    private void crown(Point center, double radius, int spikes, double length,
                       int rgb, float alpha, double phase) {
        for (int spike = 0; spike < spikes; spike++) {
            double angle = spike * TAU / spikes + phase;
            Point anchor = center.add(radial(angle, radius, 0.0));
            Point left = anchor.add(radial(angle, 0.18, 0.0));
            Point right = anchor.add(radial(angle + Math.PI * 0.5, 0.16, 0.0));
            Point tip = anchor.add(0, length, 0);
            // Repeating tip as the first and last corner turns the quad into a triangle: tip,
            // left, right.
            quad(tip, left, right, tip, rgb, alpha, 0.05f, alpha * 0.50f, alpha);
            quad(tip, anchor.sub(radial(angle, 0.18, 0.0)),
                    anchor.sub(radial(angle + Math.PI * 0.5, 0.16, 0.0)), tip,
                    rgb, alpha, 0.05f, alpha * 0.50f, alpha);
            thin(anchor.add(0, -0.15, 0), tip, 0.018, WHITE, alpha);
        }
    }

    /**
     * Draws a diamond from root to tip, widest at 48% back from the tip, as two crossed quads so
     * it shows from any angle. Very short or invisible feathers are skipped.
     */
    private void feather(Point tip, Point direction, double length, double width,
                         int rgb, float alpha) {
        if (length < 0.005 || alpha <= 0.003f) return;
        Point side = perpendicular(direction);
        Point secondary = direction.cross(side).unit();
        Point root = tip.sub(direction.mul(length));
        // This is where the diamond is widest, 0.48 of the length back from the tip.
        Point barbsPoint = tip.sub(direction.mul(length * 0.48));
        Point[] planes = {side, secondary};
        for (Point plane : planes) {
            Point left = barbsPoint.add(plane.mul(width));
            Point right = barbsPoint.sub(plane.mul(width));
            // The tip is brightest, the sides are at 40% and the root is nearly transparent.
            quad(tip, left, root, right, rgb, alpha, alpha * 0.40f, 0.020f, alpha * 0.40f);
        }
        thin(root, tip, 0.012 + width * 0.12, WHITE, alpha);
        // Barbs appear only at detail 2 on feathers longer than 0.45. There are three pairs, at
        // 1/4, 1/2 and 3/4 of the length, with half-spans of about 0.71, 1 and 0.71 times the
        // width.
        if (detail == 2 && length > 0.45) for (int barb = 1; barb <= 3; barb++) {
            Point anchor = tip.sub(direction.mul(length * barb / 4.0));
            double halfSpan = width * Math.sin(barb * Math.PI / 4.0);
            thin(anchor, anchor.add(side.mul(halfSpan)).sub(direction.mul(length * 0.18)),
                    0.012, rgb, alpha * 0.80f);
            thin(anchor, anchor.sub(side.mul(halfSpan)).sub(direction.mul(length * 0.18)),
                    0.012, rgb, alpha * 0.80f);
        }
    }

    /**
     * Draws a sparkle as three thin diamonds along X, Y and Z. They are skipped when the radius or
     * alpha is negligible.
     */
    private void star(Point center, double radius, int rgb, float alpha) {
        if (radius < 0.005 || alpha < 0.003f) return;
        Point[] axes = {new Point(1, 0, 0), new Point(0, 1, 0), new Point(0, 0, 1)};
        for (Point axis : axes) {
            Point side = perpendicular(axis);
            Point first = center.sub(axis.mul(radius));
            Point second = center.add(axis.mul(radius));
            // The long ends have alpha 0 and the narrow sides, close to the centre, have full
            // alpha, so the glow is concentrated at the centre.
            quad(first, center.add(side.mul(radius * 0.17)), second,
                    center.sub(side.mul(radius * 0.17)), rgb, 0.0f, alpha, 0.0f, alpha);
        }
    }

    /**
     * Draws a UV sphere with uniform alpha: 8 latitude bands by 16, 24 or 32 longitudes, which is
     * 128, 192 or 256 quads.
     */
    private void sphere(Point center, double radius, int rgb, float alpha) {
        int latitudes = 8;
        int longitudes = 16 + detail * 8;
        for (int lat = 0; lat < latitudes; lat++) {
            double a0 = -Math.PI * 0.5 + Math.PI * lat / latitudes;
            double a1 = -Math.PI * 0.5 + Math.PI * (lat + 1) / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                double b0 = lon * TAU / longitudes;
                double b1 = (lon + 1) * TAU / longitudes;
                Point p00 = center.add(radial(b0, radius * Math.cos(a0), radius * Math.sin(a0)));
                Point p01 = center.add(radial(b1, radius * Math.cos(a0), radius * Math.sin(a0)));
                Point p11 = center.add(radial(b1, radius * Math.cos(a1), radius * Math.sin(a1)));
                Point p10 = center.add(radial(b0, radius * Math.cos(a1), radius * Math.sin(a1)));
                quad(p00, p01, p11, p10, rgb, alpha, alpha, alpha, alpha);
            }
        }
    }

    /**
     * Draws two quads side by side along a to b. Each is fully opaque on the shared centreline and
     * transparent at its outer edge, giving a soft band that is 2 * width wide.
     */
    private void gradientBand(Point a, Point b, Point widthA, Point widthB,
                              int rgb, float alpha) {
        quad(a.sub(widthA), a, b, b.sub(widthB), rgb, 0.0f, alpha, alpha, 0.0f);
        quad(a, a.add(widthA), b.add(widthB), b, rgb, alpha, 0.0f, 0.0f, alpha);
    }

    /**
     * Draws a glowing beam. It uses wide faint glow bands (one at detail 0, two crossed above
     * that), then a coloured core and a white centre, which comes to 6 quads at detail 0 and 8
     * above. Invisible or near-zero-length segments are skipped.
     */
    private void line(Point a, Point b, double width, int rgb, float alpha) {
        if (alpha <= 0.003f || b.sub(a).length() < 1.0e-4) return;
        Point axis = b.sub(a).unit();
        // The glow is three times the nominal width at a quarter of the alpha.
        Point side = perpendicular(axis).mul(width * 3.0);
        gradientBand(a, b, side, side, rgb, alpha * 0.25f);
        if (detail > 0) {
            Point other = axis.cross(side).unit().mul(width * 3.0);
            gradientBand(a, b, other, other, rgb, alpha * 0.25f);
        }
        // The coloured core is 0.48 of the width and the white hot centre is 0.14.
        thin(a, b, width * 0.48, rgb, alpha * 0.80f);
        thin(a, b, width * 0.14, WHITE, alpha);
    }

    /**
     * Draws two crossed flat strips of half-width width, so a thin segment stays visible from any
     * side. It is skipped when invisible or shorter than 1e-4, because the axis would then be
     * meaningless.
     */
    private void thin(Point a, Point b, double width, int rgb, float alpha) {
        if (alpha <= 0.003f || b.sub(a).length() < 1.0e-4) return;
        Point axis = b.sub(a).unit();
        Point side = perpendicular(axis).mul(width);
        // The second strip lies perpendicular to both the segment and the first strip.
        Point vertical = axis.cross(side).unit().mul(width);
        strip(a, b, side, rgb, alpha);
        strip(a, b, vertical, rgb, alpha);
    }

    /**
     * Draws a flat rectangle of half-width |width| along a to b, with the same alpha at every
     * corner.
     */
    private void strip(Point a, Point b, Point width, int rgb, float alpha) {
        quad(a.sub(width), a.add(width), b.add(width), b.sub(width),
                rgb, alpha, alpha, alpha, alpha);
    }

    /**
     * The only route to the sink, so every shape helper passes the budget, visibility, clip and
     * clamp rules here.
     */
    private void quad(Point a, Point b, Point c, Point d, int rgb,
                      float alphaA, float alphaB, float alphaC, float alphaD) {
        // Once the budget is reached, later quads are dropped silently. Shapes drawn late in a
        // routine are the first to be lost at low detail.
        if (count >= limit) return;
        // A quad whose brightest corner is at or below 0.003 is skipped, and it does not count
        // toward the budget.
        if (Math.max(Math.max(alphaA, alphaB), Math.max(alphaC, alphaD)) <= 0.003f) return;
        // Corners are clipped before sending, and alphas are clamped to [0,1], so fade products
        // above 1 or below 0 never reach the sink.
        sink.quad(clipped(a), clipped(b), clipped(c), clipped(d), rgb,
                clamp(alphaA), clamp(alphaB), clamp(alphaC), clamp(alphaD));
        count++;
    }

    // Projects points back onto the segment [0, clipDistance] along clipAxis, measured from ORIGIN.
    private Point clipped(Point p) {
        // Spells that never set an axis are not clipped.
        if (clipAxis == null) return p;
        Point rel = p.sub(ORIGIN);
        double along = rel.x * clipAxis.x + rel.y * clipAxis.y + rel.z * clipAxis.z;
        // Only the component along the axis changes, and sideways offset is kept. For example,
        // with clipDistance 12 a point 15 along is pulled back by 3. Every caller sets a unit
        // axis, so "along" is a true distance.
        if (along > clipDistance) return p.sub(clipAxis.mul(along - clipDistance));
        // Points behind ORIGIN are pulled forward onto the plane through it.
        if (along < 0.0) return p.sub(clipAxis.mul(along));
        return p;
    }
}
