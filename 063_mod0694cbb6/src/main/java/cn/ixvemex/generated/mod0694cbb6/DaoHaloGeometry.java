/*
 * Builds animated halo meshes by sending coloured vertices to a caller-supplied Vertex sink,
 * always in groups of four that form one quad. render reads a bit mask and draws up to three
 * layers in a fixed order: purple (0x01), thunder (0x02) and lotus (0x08). Each layer gets its own
 * instance, whose scale and depth are applied to every vertex in v. The drawing helpers build on
 * each other: line makes one quad, glow stacks three lines, and arc, radial, rune and spark are
 * built from glows. The tick drives all rotation and sway, and noise is deterministic, so the same
 * tick and mask always give the same vertices.
 */
package cn.ixvemex.generated.mod0694cbb6;

public final class DaoHaloGeometry {
    /**
     * Receives one vertex: a position and RGBA channels, with colour and alpha already in 0–1.
     * Each group of four consecutive calls outlines one quad.
     */
    @FunctionalInterface
    public interface Vertex { void put(float x, float y, float z, float r, float g, float b, float a); }

    /**
     * Packed 0xRRGGBB colours, split into channels by v.
     */
    private static final int PURPLE = 0xAA62FF, LILAC = 0xE8BBFF, GOLD = 0xFFE2A0;
    private static final int BLUE = 0x5085FF, CYAN = 0x9EEEFF, WHITE = 0xF4EFFF;
    private static final double TAU = Math.PI * 2.0;

    private final Vertex out;
    /**
     * Multiplies x and y only; z is left unscaled.
     */
    private final double scale;
    /**
     * Added to z after everything else, so negative values push the whole layer back.
     */
    private final double depth;

    private DaoHaloGeometry(Vertex out, double scale, double depth) { this.out = out; this.scale = scale; this.depth = depth; }

    public static void render(Vertex out, double tick, int masks) {
        if ((masks & 0x01) != 0) new DaoHaloGeometry(out, 1.0, 0).purple(tick);
        boolean behind = (masks & 0x01) != 0;
        // Thunder is enlarged to 1.22 and set back by 0.22 only when the purple layer is also
        // drawn.
        if ((masks & 0x02) != 0) new DaoHaloGeometry(out, behind ? 1.22 : 1.0, behind ? -0.22 : 0.0).thunder(tick);
        // The wrapping sink lowers y by 0.4 after scaling, so the drop is not scaled. If purple or
        // thunder is on (masks & 0x03), lotus grows to 1.30 and moves to depth -0.44; for example,
        // masks 0x0B draws all three layers.
        if ((masks & 0x08) != 0) new DaoHaloGeometry((x, y, z, r, g, b, a) -> out.put(x, y - 0.4F, z, r, g, b, a), (masks & 0x03) != 0 ? 1.30 : 1.0, (masks & 0x03) != 0 ? -0.44 : 0.0).lotus(tick);
    }

    /**
     * Scales x and y, shifts z, splits rgb into 0–1 channels and clamps alpha to [0,1]. For
     * example, PURPLE 0xAA62FF gives r=170/255, g=98/255 and b=1, and an alpha of 1.3 becomes 1.
     */
    private void v(double x, double y, double z, int rgb, double alpha) {
        out.put((float)(x * scale), (float)(y * scale), (float)(z + depth),
                ((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f,
                (rgb & 255) / 255f, (float) Math.max(0, Math.min(1, alpha)));
    }

    /**
     * Thickens the segment into a rectangle, offset by width/2 along its unit normal on each side.
     * Near-zero lengths are skipped to avoid dividing by zero. For example, (0,0)-(1,0) with width
     * .2 gives ox=0 and oy=.1, so the corners are (0,-.1), (0,.1), (1,.1) and (1,-.1), in winding
     * order.
     */
    private void line(double x1, double y1, double x2, double y2, double z, double width, int rgb, double alpha) {
        double dx = x2 - x1, dy = y2 - y1;
        double len = Math.hypot(dx, dy);
        if (len < 1.0e-8) return;
        double ox = -dy / len * width / 2;
        double oy = dx / len * width / 2;
        v(x1 - ox, y1 - oy, z, rgb, alpha); v(x1 + ox, y1 + oy, z, rgb, alpha);
        v(x2 + ox, y2 + oy, z, rgb, alpha); v(x2 - ox, y2 - oy, z, rgb, alpha);
    }

    /**
     * Draws three passes from wide and faint to narrow and bright: 5x width at 6% alpha, 2.2x at
     * 22%, then full width. Each pass steps 0.002 further toward negative z, giving 12 vertices
     * per call.
     */
    private void glow(double x1, double y1, double x2, double y2, double z, double width, int rgb, double alpha) {
        line(x1, y1, x2, y2, z, width * 5.0, rgb, alpha * 0.06);
        line(x1, y1, x2, y2, z - 0.002, width * 2.2, rgb, alpha * 0.22);
        line(x1, y1, x2, y2, z - 0.004, width, rgb, alpha);
    }

    /**
     * Splits the elliptical sweep into steps chords, each ending exactly on the next one's start,
     * so a 0..TAU sweep closes. A steps value of zero or less draws nothing.
     */
    private void arc(double rx, double ry, double start, double end, double z, double width, int rgb, double alpha, int steps) {
        for (int i = 0; i < steps; i++) {
            double a = start + (end - start) * i / steps;
            double b = start + (end - start) * (i + 1) / steps;
            glow(Math.cos(a) * rx, Math.sin(a) * ry, Math.cos(b) * rx, Math.sin(b) * ry, z, width, rgb, alpha);
        }
    }

    /**
     * Draws a glow along angle a from radius r1 to r2, always at z 0.
     */
    private void radial(double a, double r1, double r2, double width, int rgb, double alpha) {
        glow(Math.cos(a) * r1, Math.sin(a) * r1, Math.cos(a) * r2, Math.sin(a) * r2, 0, width, rgb, alpha);
    }

    /**
     * Draws a glyph at the given radius. c,s is the outward direction and tx,ty the tangent. A
     * gold stroke of length .14 runs outward, then three tangential bars sit at offsets -.055, 0
     * and .055. The bar picked by index%3 is longer (.065 against .038 half-length). Even indexes
     * add a gold diagonal.
     */
    private void rune(double angle, double radius, int index, double alpha) {
        double c = Math.cos(angle), s = Math.sin(angle);
        double tx = -s, ty = c;
        double x = c * radius, y = s * radius;
        glow(x - c * .07, y - s * .07, x + c * .07, y + s * .07, -.03, .011, GOLD, alpha);
        for (int j = 0; j < 3; j++) {
            double d = (j - 1) * .055;
            double extent = j == index % 3 ? .065 : .038;
            double cx = x + c * d, cy = y + s * d;
            glow(cx - tx * extent, cy - ty * extent, cx + tx * extent, cy + ty * extent, -.03, .01, LILAC, alpha);
        }
        if (index % 2 == 0) glow(x - tx * .045 - c * .055, y - ty * .045 - s * .055, x + tx * .045 + c * .055, y + ty * .045 + s * .055, -.03, .007, GOLD, alpha * .75);
    }

    private void purple(double t) {
        double spin = t * .006;
        // Places 48 soft blobs on a slowly rotating ring whose radius wobbles by ±.035 around
        // 1.36.
        for (int k = 0; k < 48; k++) {
            double a = k * TAU / 48.0 + spin * .4;
            double r = 1.36 + .035 * Math.sin(k + t * .03);
            mist(Math.cos(a) * r, Math.sin(a) * r, .035, .19, .19, .10);
        }
        // Builds two mirrored sets of 7 drifting columns. Their x runs from .87 to 1.26 and their
        // top from .90 down to .24. Each column drops 2.25 units in 16 blobs, which fade as they
        // go down.
        for (int side : new int[] { -1, 1 }) for (int k = 0; k < 7; k++) {
            double x = side * (.87 + k * .065), top = .90 - k * .11;
            for (int j = 0; j < 16; j++) {
                double u = j / 16.0;
                double phase = t * .035 + k * .8 + u * 4.0;
                mist(x + Math.sin(phase) * (.04 + u * .12), top - u * 2.25, .07, .10 + u * .09, .23, (1 - u) * .085);
            }
        }
        // Six wide, faint rings at radii 1.31 to 1.52 form a haze behind the solid rings that
        // follow.
        for (int i = 5; i >= 0; i--) arc(1.31 + i * .042, 1.31 + i * .042, 0, TAU, .025, .07, PURPLE, .022, 80);
        arc(1.35, 1.35, 0, TAU, 0, .023, PURPLE, .85, 96);
        arc(1.26, 1.26, 0, TAU, -.015, .009, GOLD, .80, 96);
        arc(.96, .96, 0, TAU, -.04, .016, PURPLE, .80, 80);
        for (int i = 0; i < 24; i++) rune(TAU * i / 24.0 + spin, 1.115, i, .78);
        // Eight short lilac arcs turn against the rune ring (-spin*.7), each marked by a gold tick
        // at its start angle.
        for (int i = 0; i < 8; i++) {
            double a = TAU * i / 8.0 - spin * .7;
            arc(1.48, 1.48, a, a + .38, -.02, .014, LILAC, .72, 10);
            radial(a, 1.44, 1.53, .021, GOLD, .88);
        }
        // Three spiral arms, 120° apart. Each arm climbs in radius from .30 to .876 over 48
        // chords, with alpha rising from .25 to .673.
        for (int k = 0; k < 3; k++) for (int j = 0; j < 48; j++) {
            double a = TAU * k / 3.0 + spin * 1.8 + j * .027;
            double b = a + .027;
            double r = .30 + j * .012, r2 = r + .012;
            glow(Math.cos(a) * r, Math.sin(a) * r, Math.cos(b) * r2, Math.sin(b) * r2, -.06, .018, PURPLE, .25 + j * .009);
        }
        // Hangs 18 streamers from angles .1π to .9π on radius 1.36, so they start on the upper
        // half. Length is 1.2 + .65|cos a|, so the side streamers are longer. Alpha drops to 40%
        // where |x| ≤ .65, near the top centre.
        for (int k = 0; k < 18; k++) {
            double a = Math.PI * (.1 + .8 * k / 17.0);
            double x = Math.cos(a) * 1.36, y = Math.sin(a) * 1.36;
            double length = 1.2 + .65 * Math.abs(Math.cos(a));
            for (int j = 0; j < 22; j++) {
                double u = j / 22.0, w = (j + 1) / 22.0;
                double x1 = x + Math.sin(t * .035 + k * .9 + u * 5.0) * (.025 + u * .09);
                double x2 = x + Math.sin(t * .035 + k * .9 + w * 5.0) * (.025 + w * .09);
                double alpha = .11 * (1 - u) * (Math.abs(x) > .65 ? 1.0 : .40);
                glow(x1, y - u * length, x2, y - w * length, .06 + Math.sin(k) * .04, .035, PURPLE, alpha);
                // flow is a moving fraction along the streamer. Only the chord within .025 of it
                // gets the lilac highlight, which reads as a pulse travelling down.
                double flow = (t * .013 + k * .137) % 1.0;
                if (Math.abs(u - flow) < .025) glow(x1, y - u * length, x2, y - w * length, .04, .012, LILAC, .38 * (1 - u));
            }
        }
        for (int k = 0; k < 28; k++) {
            // Stepping by 2.399 rad spreads the 28 sparks unevenly around the ring so they don't
            // line up.
            double a = k * 2.399 + spin;
            double r = 1.43 + .12 * Math.sin(t * .02 + k);
            spark(Math.cos(a) * r, Math.sin(a) * r, -.04, .014 + (k % 3) * .005, GOLD, .35 + .20 * Math.sin(t * .07 + k));
        }
    }

    private void thunder(double t) {
        double spin = t * .012;
        arc(1.29, 1.29, 0, TAU, .010, .026, BLUE, .75, 96);
        arc(1.37, 1.37, 0, TAU, -.005, .011, PURPLE, .65, 96);
        // Runs from trail 3 down to 0 so the bright head is drawn last. Each trail lags .085 rad
        // behind the one before. Trail alpha is .09/(trail*.5+1), so trails 1, 2 and 3 get .06,
        // .045 and .036, against .90 for the head.
        for (int trail = 3; trail >= 0; trail--) {
            double a0 = spin - trail * .085;
            double alpha = trail == 0 ? .90 : .09 / (trail * .5 + 1.0);
            // Each of the 8 bolts is a four-stroke zigzag out from radius 1.22 to a tip at 1.83,
            // then back toward the base.
            for (int i = 0; i < 8; i++) {
                double a = a0 + TAU * i / 8.0;
                double c = Math.cos(a), s = Math.sin(a);
                double tx = -s, ty = c;
                double x = c * 1.22, y = s * 1.22;
                double tipX = c * 1.83, tipY = s * 1.83;
                glow(x - tx * .09, y - ty * .09, c * 1.51 - tx * .06, s * 1.51 - ty * .06, -.03, .017, CYAN, alpha);
                glow(c * 1.51 - tx * .06, s * 1.51 - ty * .06, c * 1.46 + tx * .10, s * 1.46 + ty * .10, -.03, .025, PURPLE, alpha);
                glow(c * 1.46 + tx * .10, s * 1.46 + ty * .10, tipX, tipY, -.03, .020, CYAN, alpha);
                glow(tipX, tipY, x + tx * .13, y + ty * .13, -.03, .011, BLUE, alpha);
            }
        }
        for (int i = 0; i < 6; i++) {
            double a = TAU * i / 6.0 - spin * .8;
            arc(1.05, 1.05, a, a + .65, -.06, .014, PURPLE, .80, 16);
        }
        // Two mirrored half-sine curves span x -.94 to .94 and rise to ±.48, forming a lens shape
        // in 40 chords each.
        for (int side : new int[] { -1, 1 }) for (int i = 0; i < 40; i++) {
            double u = i / 40.0, w = (i + 1) / 40.0;
            glow((u * 2 - 1) * .94, side * .48 * Math.sin(u * Math.PI), (w * 2 - 1) * .94, side * .48 * Math.sin(w * Math.PI), -.09, .024, CYAN, .95);
        }
        // Central ellipse .27 wide by .37 tall, with a three-stroke white and cyan zigzag from
        // (0,-.27) to (0,.27) in front of it.
        arc(.27, .37, 0, TAU, -.10, .017, PURPLE, .90, 48);
        glow(0, -.27, .045, -.035, -.12, .035, WHITE, 1.0);
        glow(.045, -.035, -.035, .040, -.12, .033, CYAN, 1.0);
        glow(-.035, .040, 0, .27, -.12, .029, WHITE, 1.0);
        // Jitter changes only every 4 ticks. Neighbouring chords share the noise(frame,k,j+1)
        // sample, so the jagged arcs stay connected.
        int frame = (int) Math.floor(t / 4.0);
        for (int k = 0; k < 9; k++) {
            double a = k * TAU / 9.0 + spin * .3;
            for (int j = 0; j < 10; j++) {
                double b = a + j * .024, c = b + .024;
                double r = 1.31 + noise(frame, k, j) * .11;
                double r2 = 1.31 + noise(frame, k, j + 1) * .11;
                glow(Math.cos(b) * r, Math.sin(b) * r, Math.cos(c) * r2, Math.sin(c) * r2, -.08, .014, CYAN, .85);
            }
        }
        for (int k = 0; k < 14; k++) {
            double a = k * 2.399 + t * .009;
            // y spreads from -1.15 to 1.20 across the 14 sparks. z swings ±.42 around .35, so some
            // sit in front of the ring and some behind it.
            double x = Math.cos(a) * (.52 + (k % 3) * .21), y = -1.15 + k / 13.0 * 2.35, z = .35 + Math.sin(a) * .42;
            // Alpha ranges over [.10, .60].
            double flicker = .35 + .25 * Math.sin(t * .24 + k * 7);
            glow(x, y, x + .045, y + .065, z, .012, BLUE, flicker);
            glow(x + .045, y + .065, x + .005, y + .125, z, .008, CYAN, flicker);
            spark(x + .005, y + .125, z, .014, CYAN, flicker);
        }
    }

    private void lotus(double t) {
        final int RED = 0xFF204A, EMBER = 0xFF6228, FIRE = 0xFFBA68, CORE = 0xFFF8E3;
        double spin = t * .0038;

        arc(1.29, 1.29, 0, TAU, .060, .014, RED, .78, 96);
        arc(1.35, 1.35, 0, TAU, .045, .006, FIRE, .72, 96);
        arc(.64, .64, 0, TAU, -.055, .008, GOLD, .80, 72);
        for (int i = 0; i < 36; i++) {
            double a = i * TAU / 36.0 - spin;
            radial(a, 1.30, 1.34, .008, GOLD, .68);
        }

        // Each of the 12 petals is cut into 22 slices. Each slice gets a filled quad between the
        // left and right edges, an edge glow on each side and a fading midrib. Vein pairs are
        // added on slices 1, 5, 9, 13, 17 and 21.
        for (int petal = 0; petal < 12; petal++) {
            double a = TAU * petal / 12.0 + spin;
            for (int j = 0; j < 22; j++) {
                double u = j / 22.0, w = (j + 1) / 22.0;
                double[] l0 = lotusPoint(a, u, -1, t, petal), r0 = lotusPoint(a, u, 1, t, petal);
                double[] l1 = lotusPoint(a, w, -1, t, petal), r1 = lotusPoint(a, w, 1, t, petal);
                petalQuad(l0, r0, r1, l1, RED, .40 + .24 * Math.sin(u * Math.PI));
                glow(l0[0], l0[1], l1[0], l1[1], l1[2], .014, EMBER, .93);
                glow(r0[0], r0[1], r1[0], r1[1], r1[2], .009, FIRE, .88);
                double[] c0 = lotusPoint(a, u, 0, t, petal), c1 = lotusPoint(a, w, 0, t, petal);
                glow(c0[0], c0[1], c1[0], c1[1], c1[2] - .008, .009, GOLD, .76 * (1 - u));
                if (j % 4 == 1) for (int side : new int[] { -1, 1 }) {
                    double[] leaf = lotusPoint(a, w, side, t, petal);
                    glow(c0[0], c0[1], leaf[0], leaf[1], c0[2] - .012, .005, FIRE, .58);
                }
            }
            // The tendril starts at the midrib tip and reaches .31 outward. Its sideways sway
            // grows with u and it tapers to a .002 width.
            double[] tip = lotusPoint(a, 1.0, 0, t, petal);
            for (int j = 0; j < 15; j++) {
                double u = j / 15.0, w = (j + 1) / 15.0;
                double sway = Math.sin(t * .14 + petal * .8 + u * 7.0) * .07 * u;
                double sway2 = Math.sin(t * .14 + petal * .8 + w * 7.0) * .07 * w;
                double x = tip[0] + Math.cos(a) * u * .31 - Math.sin(a) * sway;
                double y = tip[1] + Math.sin(a) * u * .31 + Math.cos(a) * sway + u * .09;
                double xx = tip[0] + Math.cos(a) * w * .31 - Math.sin(a) * sway2;
                double yy = tip[1] + Math.sin(a) * w * .31 + Math.cos(a) * sway2 + w * .09;
                glow(x, y, xx, yy, -.025, .044 * (1 - u) + .002, RED, .65 * (1 - u));
                glow(x, y, xx, yy, -.028, .011 * (1 - u) + .001, FIRE, .85 * (1 - u));
            }
            // An inner streak runs from radius .22 to .79 while sweeping back .36 rad behind the
            // petal angle.
            for (int j = 0; j < 14; j++) {
                double u = j / 14.0, w = (j + 1) / 14.0;
                double b = a - u * .36, c = a - w * .36;
                double r = .22 + u * .57, rr = .22 + w * .57;
                glow(Math.cos(b) * r, Math.sin(b) * r, Math.cos(c) * rr, Math.sin(c) * rr, -.10, .025 * (1 - u) + .004, EMBER, .75);
            }
        }

        // Three stacked discs, each a little further back and smaller and brighter, form the
        // glowing core.
        aura(0, 0, -.13, .40, .40, EMBER, .19);
        aura(0, 0, -.14, .24, .24, FIRE, .65);
        aura(0, 0, -.15, .15, .15, CORE, 1.0);
        arc(.18, .18, 0, TAU, -.16, .011, CORE, .90, 48);
        for (int i = 0; i < 8; i++) radial(TAU * i / 8.0 - spin * .5, .035, .11, .014, CORE, 1.0);

        // Three rings at radii 1.55, 1.67 and 1.79, each with 9 waves that drift with t. They use
        // single line passes rather than glows and alternate ember and core colours.
        for (int ring = 0; ring < 3; ring++) for (int j = 0; j < 72; j++) {
            double a = TAU * j / 72.0, b = TAU * (j + 1) / 72.0;
            double r = 1.55 + ring * .12 + .028 * Math.sin(a * 9 - t * .085 + ring);
            double rr = 1.55 + ring * .12 + .028 * Math.sin(b * 9 - t * .085 + ring);
            line(Math.cos(a) * r, Math.sin(a) * r, Math.cos(b) * rr, Math.sin(b) * rr, .07 + ring * .025, .012, ring % 2 == 0 ? EMBER : CORE, .055);
        }

        for (int k = 0; k < 60; k++) {
            // Adding k*.618 spreads the 60 ember phases apart. u moves each ember from y 1.56 down
            // to -1.74, and sin(uπ) fades it in and out at both ends.
            double u = (t * .008 + k * .6180339887) % 1.0;
            double x = Math.sin(k * 2.399) * 1.65 + Math.sin(t * .035 + k) * .07;
            double y = 1.56 - u * 3.30;
            double alpha = Math.sin(u * Math.PI) * (.35 + (k % 3) * .16);
            double z = .12 + Math.cos(k) * .13;
            glow(x, y, x + .015, y + .040 + (k % 4) * .013, z, .008, k % 3 == 0 ? CORE : FIRE, alpha);
            if (k % 4 == 0) spark(x, y, z, .018, EMBER, alpha);
        }
    }

    /**
     * Returns {x, y, z} at fraction u from petal base (0) to tip (1). side selects the left edge
     * (-1), midrib (0) or right edge (1). Width follows sin(uπ)^.85, so it is zero at both ends
     * and petals close at base and tip. z dips to -.115 at mid-petal. For example, u=.5 gives
     * radial .835 and half-width .255.
     */
    private static double[] lotusPoint(double angle, double u, int side, double t, int index) {
        double radial = .24 + u * 1.19;
        double width = .255 * Math.pow(Math.sin(u * Math.PI), .85) * side;
        double curl = .060 * Math.sin(u * Math.PI) + u * u * .05 * Math.sin(t * .045 + index * .7);
        double c = Math.cos(angle + curl), s = Math.sin(angle + curl);
        return new double[] { c * radial - s * width, s * radial + c * width, -.020 - .095 * Math.sin(u * Math.PI) };
    }

    /**
     * Emits the four given points in order as one quad. Each point's own z is used, and v adds the
     * layer depth.
     */
    private void petalQuad(double[] a, double[] b, double[] c, double[] d, int color, double alpha) {
        for (double[] p : new double[][] { a, b, c, d }) v(p[0], p[1], p[2], color, alpha);
    }

    /**
     * Each of the 24 wedges repeats the centre as its first and last vertex, so the quad collapses
     * to a triangle. Rim vertices carry alpha 0 and the centre carries the full alpha.
     */
    private void aura(double x, double y, double z, double rx, double ry, int color, double alpha) {
        for (int i = 0; i < 24; i++) {
            double a = i * TAU / 24.0, b = (i + 1) * TAU / 24.0;
            v(x, y, z, color, alpha);
            v(x + Math.cos(a) * rx, y + Math.sin(a) * ry, z, color, 0);
            v(x + Math.cos(b) * rx, y + Math.sin(b) * ry, z, color, 0);
            v(x, y, z, color, alpha);
        }
    }

    /**
     * Same wedge scheme as aura, but with 12 wedges and always PURPLE.
     */
    private void mist(double x, double y, double z, double rx, double ry, double alpha) {
        for (int i = 0; i < 12; i++) {
            double a = i * TAU / 12.0, b = (i + 1) * TAU / 12.0;
            v(x, y, z, PURPLE, alpha);
            v(x + Math.cos(a) * rx, y + Math.sin(a) * ry, z, PURPLE, 0);
            v(x + Math.cos(b) * rx, y + Math.sin(b) * ry, z, PURPLE, 0);
            v(x, y, z, PURPLE, alpha);
        }
    }

    // Deterministic hash jitter in [-1, 1] for a given frame, group and index.
    private static double noise(int frame, int group, int index) {
        // Because + binds tighter than ^, the constant is XORed into the whole sum.
        long n = frame * 73428767L + group * 912931L + index * 438289L ^ 0x5DEECE66DL;
        n = (n ^ (n >>> 13)) * 1274126177L;
        // Keeps the 10 bits from 16 to 25 (0..1023) and maps them linearly, so 0 gives -1 and 1023
        // gives 1.
        return ((n >>> 16) & 1023) / 511.5 - 1.0;
    }

    /**
     * Draws a cross whose vertical arm is 1.6 times the horizontal one and slightly thinner.
     */
    private void spark(double x, double y, double z, double size, int rgb, double alpha) {
        glow(x - size, y, x + size, y, z, size * .5, rgb, alpha);
        glow(x, y - size * 1.6, x, y + size * 1.6, z, size * .4, rgb, alpha);
    }

    private DaoHaloGeometry() { throw new AssertionError(); }
}
