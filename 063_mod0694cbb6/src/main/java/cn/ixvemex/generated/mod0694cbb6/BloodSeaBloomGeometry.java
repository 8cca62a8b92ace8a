/*
 * Builds lotus petal geometry once at class load, then streams it each frame to a caller-supplied
 * vertex sink, along with a floor glow and a set of falling drops with mist. Every shape reaches
 * the sink as four-vertex quads, and triangles are made by repeating a vertex. renderLotus applies
 * a slow sway, a radial pulse and alpha breathing to the precomputed petals. renderFall computes
 * its drops from elapsed time alone and shifts each drop's arc position by a fraction of
 * BloodSeaHaloGeometry.spin, tying the drops to the halo's rotation.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;

public final class BloodSeaBloomGeometry {
    private static final double TAU = Math.PI * 2.0;
    private record P(double x, double y, double z) {}
    /**
     * Quad with its four corners in order, plus a packed 0xRRGGBB color and an alpha.
     */
    private record Face(P a, P b, P c, P d, int color, float alpha) {}
    /**
     * Filled only by the static block below and only read after that; 3 layers of 10, 8 and 6
     * petals at 108 faces each give 2592 faces.
     */
    private static final List<Face> PETALS = new ArrayList<>();
    static {
        // Each inner layer has two fewer petals, which are shorter and narrower and rise higher;
        // layer 2 gets 6 petals with length 0.56, width 0.18 and lift 0.32.
        for (int layer = 0; layer < 3; layer++) {
            int petals = 10 - layer * 2;
            double length = 1.02 - layer * 0.23;
            double width = 0.31 - layer * 0.065;
            double lift = 0.17 + layer * 0.075;
            for (int i = 0; i < petals; i++) {
                // The layer*0.36 offset rotates each layer against the others, so their petals
                // don't line up.
                double angle = i * TAU / petals + layer * 0.36;
                // 9 lengthwise bands by 4 cross strips, each emitted once as an underside (face
                // -1) and once as a top side (face +1).
                for (int band = 0; band < 9; band++) for (int side = 0; side < 4; side++) {
                    double t0 = band / 9.0, t1 = (band + 1) / 9.0, s0 = -1.0 + side * 0.5, s1 = s0 + 0.5;
                    for (int face = -1; face <= 1; face += 2) {
                        // The underside is a flat dark color at alpha 0.28; the top blends from a
                        // base tone toward the outer-strip color or the brighter middle-strip
                        // color by the band's midpoint, e.g. band 4 mixes at t=0.5.
                        int color = face < 0 ? 0x460e20 : mix(0x600d28, side != 1 && side != 2 ? 0xa9203f : 0xd53a52, (t0 + t1) * 0.5);
                        PETALS.add(new Face(petal(angle, length, width, lift, t0, s0, face), petal(angle, length, width, lift, t1, s0, face),
                            petal(angle, length, width, lift, t1, s1, face), petal(angle, length, width, lift, t0, s1, face),
                            color, face > 0 ? 0.55f : 0.28f));
                    }
                }
                // 12 bands of a thin central rib (cross ±0.025) and two rim strips from cross 0.95
                // to 1 on each edge, all drawn with lift index 2 so they sit above the top
                // surface.
                for (int band = 0; band < 12; band++) {
                    double t0 = band / 12.0, t1 = (band + 1) / 12.0;
                    PETALS.add(new Face(petal(angle, length, width, lift, t0, -0.025, 2), petal(angle, length, width, lift, t1, -0.025, 2),
                        petal(angle, length, width, lift, t1, 0.025, 2), petal(angle, length, width, lift, t0, 0.025, 2), 0xeb6373, 0.63f));
                    for (int edge : new int[]{-1, 1}) PETALS.add(new Face(petal(angle, length, width, lift, t0, edge * 0.95, 2), petal(angle, length, width, lift, t1, edge * 0.95, 2),
                        petal(angle, length, width, lift, t1, edge, 2), petal(angle, length, width, lift, t0, edge, 2), 0xe82b4c, 0.58f));
                }
            }
        }
    }
    /**
     * Maps a petal-space point (t along the petal from 0 to 1, cross across it from -1 to 1) to
     * 3D. The last argument only adds layer*0.009 to the height, so the callers' face sign and the
     * rib value 2 stack the surfaces apart.
     */
    private static P petal(double angle, double length, double width, double lift, double t, double cross, int layer) {
        // Width follows sin(pi t)^0.85, so the petal pinches to a point at both the base (t=0) and
        // the tip (t=1); at t=0.5 with width 0.31 the half-width is 0.31.
        double radius = 0.12 + length * t, scale = width * Math.pow(Math.sin(Math.PI * t), 0.85);
        // Height grows with t squared for an upward curl, bulges mid-petal, and rises with cross
        // squared so the edges cup upward.
        double sideX = cross * scale, up = 0.048 + lift * t * t + Math.sin(Math.PI * t) * 0.065
            + 0.075 * cross * cross * Math.sin(Math.PI * t) + layer * 0.009;
        // Rotates the radial and side offsets by angle around the Y axis, which is up here.
        return new P(radius * Math.cos(angle) - sideX * Math.sin(angle), up, radius * Math.sin(angle) + sideX * Math.cos(angle));
    }
    /**
     * Emits all petals and floor rings through a wrapper sink that applies the time-based
     * transform before forwarding each vertex to out.
     */
    public static void renderLotus(HunyuanHaloGeometry.Vertex out, double elapsed) {
        // progress breathes between 0.93 and 1.0 over a 120-unit period, and sway rocks ±0.055 rad
        // over 240 units.
        double progress = 0.965 + 0.035 * Math.sin(elapsed * TAU / 120.0), sway = 0.055 * Math.sin(elapsed * TAU / 240.0),
            cosY = Math.cos(sway), sinY = Math.sin(sway);
        // Alpha multiplier between 0.82 and 1.0; it peaks when progress is at the midpoint of its
        // rise.
        float breathing = (float)(0.91 + 0.09 * Math.cos(elapsed * TAU / 120.0));
        HunyuanHaloGeometry.Vertex round = (x, y, z, r, g, b, a) -> {
            // Rotates about Y by sway and scales X and Z by progress; Y stretches between 1.0 and
            // 1.12 opposite to progress, so the bloom grows taller as it narrows.
            double x1 = (x * cosY - z * sinY) * progress, y1 = y * (1.06 - 0.06 * Math.sin(elapsed * TAU / 120.0)),
                z1 = (x * sinY + z * cosY) * progress;
            out.put((float) x1, (float) y1, (float) z1, r, g, b, a * breathing);
        };
        for (Face face : PETALS) face(round, face.a, face.b, face.c, face.d, face.color, face.alpha);
        // Three faint floor bands at radius 0.76, 0.80 and 0.84, each 0.017 wide, drawn in 64
        // slices at y=0.022.
        for (int ring = 0; ring < 3; ring++) for (int i = 0; i < 64; i++) {
            double a = i * TAU / 64, b = (i + 1) * TAU / 64, radius = 0.76 + ring * 0.04;
            face(round, floor(radius, a, 0.022), floor(radius + 0.017, a, 0.022), floor(radius + 0.017, b, 0.022), floor(radius, b, 0.022),
                0xac1535, 0.07f);
        }
        // A brighter inner band from radius 0.22 to 0.24, set slightly higher at y=0.026.
        for (int i = 0; i < 48; i++) {
            double a = i * TAU / 48, b = (i + 1) * TAU / 48;
            face(round, floor(0.22, a, 0.026), floor(0.24, a, 0.026), floor(0.24, b, 0.026), floor(0.22, b, 0.026), 0xd92c4c, 0.32f);
        }
    }
    private static P floor(double radius, double angle, double y) { return new P(radius * Math.cos(angle), y, radius * Math.sin(angle)); }
    /**
     * Draws 18 looping drops that fall from an arc of radius 1.1 in the XY plane down toward a
     * height set by centerY.
     */
    public static void renderFall(HunyuanHaloGeometry.Vertex out, double elapsed, double centerY) {
        for (int i = 0; i < 18; i++) {
            // Each drop runs on its own period, offset by the golden ratio so they don't fall in sync.
            double period = 46 + i % 5 * 7, progress = fraction(elapsed / period + i * 0.61803398875), origin = elapsed - progress * period;
            // origin is the time this drop's current fall began, so spin(origin) holds the drop's
            // arc angle fixed for the whole fall; the (i+0.5)/18 term centers each drop in its own
            // slot along the arc.
            double angle = 3.3415926535897933 + (i + 0.5) / 18.0 * 2.741592653589793 + BloodSeaHaloGeometry.spin(origin) * 0.18;
            // travel is how far the drop falls; at progress 1 it lands at 0.18 - centerY unless
            // travel was clamped to the 0.1 minimum.
            double x = 1.1 * Math.cos(angle), y = 1.1 * Math.sin(angle), travel = Math.max(0.1, centerY + y - 0.18);
            x += 0.07 * Math.sin(i * 2.7 + progress * 4.0) * progress;
            // Squaring progress makes the fall accelerate.
            y -= travel * progress * progress;
            // Alpha follows sin(pi progress), so each drop fades in and out; drops with near-zero
            // alpha are skipped entirely.
            float alpha = (float)(0.62 * Math.pow(Math.sin(Math.PI * progress), 1.2)); if (alpha <= 0.0001f) continue;
            double z = 0.04 * Math.sin(i * 1.8);
            // Radius cycles through 0.025, 0.035 and 0.045 by i%3, and the drop stretches as it
            // falls.
            drop(out, x, y, z, 0.025 + 0.01 * (i % 3), 0.055 + progress * 0.05, alpha);
            double fogY = y + 0.08, spread = 0.075 + progress * 0.14;
            // Two crossed mist ellipses (one in XY, one in ZY) plus a smaller one above give the
            // mist volume along both horizontal axes.
            mist(out, x, fogY, z, spread, spread * 0.85, alpha * 0.4f, false);
            mist(out, x, fogY, z, spread, spread * 0.85, alpha * 0.32f, true);
            mist(out, x - 0.025 * Math.sin(i), fogY + 0.12, z, spread * 0.65, spread, alpha * 0.2f, false);
        }
    }
    /**
     * Builds a double pyramid: a horizontal four-point ring at y, an apex above at half, and a
     * shorter apex below at 0.6 half; each quad repeats its last vertex to form a triangle, 8 in
     * all.
     */
    private static void drop(HunyuanHaloGeometry.Vertex out, double x, double y, double z, double radius, double half, float alpha) {
        P top = new P(x, y + half, z), bottom = new P(x, y - half * 0.6, z);
        P[] ring = {new P(x - radius, y, z), new P(x, y, z - radius), new P(x + radius, y, z), new P(x, y, z + radius)};
        for (int i = 0; i < 4; i++) {
            // The upper triangles alternate between two colors; the lower ones list the ring
            // points in reverse order, flipping their winding relative to the upper ones.
            face(out, top, ring[i], ring[(i + 1) % 4], ring[(i + 1) % 4], i % 2 == 0 ? 0xad1033 : 0xe2364c, alpha);
            face(out, bottom, ring[(i + 1) % 4], ring[i], ring[i], 0x7d112c, alpha);
        }
    }
    /**
     * Fans 8 slices around the center; each slice sends center, p0, p1, p1, so the quad collapses
     * to a triangle whose rim vertices have alpha 0, fading the ellipse outward. crossAxis puts
     * the horizontal radius on Z instead of X.
     */
    private static void mist(HunyuanHaloGeometry.Vertex out, double x, double y, double z, double horizontal, double up, float alpha, boolean crossAxis) {
        for (int i = 0; i < 8; i++) {
            double a0 = i * TAU / 8, a1 = (i + 1) * TAU / 8;
            vertex(out, new P(x, y, z), 0xa51838, alpha);
            double dx0 = crossAxis ? 0 : Math.cos(a0) * horizontal, dx1 = crossAxis ? 0 : Math.cos(a1) * horizontal,
                dz0 = crossAxis ? Math.cos(a0) * horizontal : 0, dz1 = crossAxis ? Math.cos(a1) * horizontal : 0;
            P p0 = new P(x + dx0, y + Math.sin(a0) * up, z + dz0), p1 = new P(x + dx1, y + Math.sin(a1) * up, z + dz1);
            vertex(out, p0, 0x750e28, 0.0f); vertex(out, p1, 0x750e28, 0.0f); vertex(out, p1, 0x750e28, 0.0f);
        }
    }
    /**
     * Returns the fractional part in [0,1), also for negative input, since floor rounds down.
     */
    private static double fraction(double value) { return value - Math.floor(value); }
    /**
     * Linear per-channel blend of two 0xRRGGBB colors, truncating each channel; mix(0x600d28,
     * 0xd53a52, 0.5) gives red (96+213)/2 = 154.
     */
    private static int mix(int a, int b, double t) {
        return (int)(((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t) << 16
            | (int)(((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t) << 8
            | (int)((a & 255) * (1 - t) + (b & 255) * t);
    }
    private static void face(HunyuanHaloGeometry.Vertex out, P a, P b, P c, P d, int color, float alpha) {
        vertex(out, a, color, alpha); vertex(out, b, color, alpha); vertex(out, c, color, alpha); vertex(out, d, color, alpha);
    }
    /**
     * Unpacks 0xRRGGBB into floats in 0..1.
     */
    private static void vertex(HunyuanHaloGeometry.Vertex out, P p, int color, float alpha) {
        out.put((float) p.x, (float) p.y, (float) p.z, ((color >> 16) & 255) / 255f,
            ((color >> 8) & 255) / 255f, (color & 255) / 255f, alpha);
    }
    private BloodSeaBloomGeometry() {}
}
