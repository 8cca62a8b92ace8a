/*
 * Builds two fixed face lists once, when the class loads. SOLID holds the two twisted bands and
 * eight box tablets. VEIL holds thin square tubes for the band edge lines, rune strokes, tablet
 * marks and three outer rings. Each public draw call wraps the caller's Vertex in a rotation about
 * z and a global alpha factor. draw then sends every face as four put calls in a, b, c, d order.
 * Only build writes the lists; drawing only reads them.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;

/** Prebuilt organic halo: two interlaced vitreous bands, inset runes and a separate breathing aura. */
public final class HunyuanHaloGeometry {
    private static final double TAU = Math.PI * 2.0D;
    private static final int SEGMENTS = 160;
    private static final double WIDTH = 0.155D;
    private static final double THICKNESS = 0.073D;
    /**
     * A closed octagon in band coordinates (u across, v up), listed around its outline. build
     * pairs each corner with the next and wraps the last back to the first, so each segment gets
     * eight quads. stone's tone table is indexed by the same face number, so it must keep the same
     * length.
     */
    private static final double[][] SECTION = {
            {-0.126D, -THICKNESS}, {0.126D, -THICKNESS}, {WIDTH, -0.043D},
            {WIDTH, 0.043D}, {0.126D, THICKNESS}, {-0.126D, THICKNESS},
            {-WIDTH, 0.043D}, {-WIDTH, -0.043D}
    };

    @FunctionalInterface public interface Vertex { void put(float x, float y, float z, float r, float g, float b, float a); }
    private record Point(double x, double y, double z) {
        Point add(Point other) { return new Point(x + other.x, y + other.y, z + other.z); }
        Point sub(Point other) { return new Point(x - other.x, y - other.y, z - other.z); }
        Point mul(double value) { return new Point(x * value, y * value, z * value); }
        Point cross(Point other) { return new Point(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x); }
        double length() { return Math.sqrt(x * x + y * y + z * z); }
    }
    /**
     * A pulse of -1 keeps alpha fixed. Zero or more picks a phase for the shimmer in draw.
     */
    private record Face(Point a, Point b, Point c, Point d, int color, double alpha, int pulse) {}
    private static final List<Face> SOLID = new ArrayList<>();
    private static final List<Face> VEIL = new ArrayList<>();
    static { build(); }

    public static void solid(Vertex out) { solid(out, 0.0D); }
    public static void solid(Vertex out, double tick) { draw(animated(out, tick), SOLID, tick); }
    public static void aura(Vertex out, double tick) { draw(animated(out, tick), VEIL, tick); }
    public static void render(Vertex out, double tick) { Vertex animated = animated(out, tick); draw(animated, SOLID, tick); draw(animated, VEIL, tick); }
    /**
     * Stays between 0.06 and 0.74. At tick 0 the cosine is 1, so the result is 0.06 + 0.68 = 0.74.
     * Near tick 121, where tick * 0.026 reaches π, it bottoms out at 0.06.
     */
    public static double opacity(double tick) { return 0.06D + 0.68D * Math.pow(0.5D + 0.5D * Math.cos(tick * 0.026D), 1.3D); }
    /**
     * One full turn every 260 ticks; for example, tick 65 gives π/2.
     */
    public static double spin(double tick) { return tick * TAU / 260.0D; }
    public static double axialTurn(double tick) { return 0.0D; }

    private static Vertex animated(Vertex out, double tick) {
        double rotation = spin(tick), cos = Math.cos(rotation), sin = Math.sin(rotation), alpha = opacity(tick);
        // Only x and y are rotated, so the halo spins about z while heights stay fixed. Every
        // alpha is scaled by the shared opacity.
        return (x, y, z, r, g, b, a) -> out.put((float) (x * cos - y * sin), (float) (x * sin + y * cos), z, r, g, b, (float) (a * alpha));
    }
    private static void draw(Vertex out, List<Face> faces, double tick) {
        for (Face face : faces) {
            double alpha = face.alpha;
            // Scales alpha between 0.18 and 1.0 of its base. Each pulse step shifts the phase by
            // 0.61 rad, so neighbouring runes shimmer out of step.
            if (face.pulse >= 0) alpha *= 0.18D + 0.82D * Math.pow(0.5D + 0.5D * Math.sin(tick * 0.013D + face.pulse * 0.61D), 2.0D);
            // Unpacks 0xRRGGBB. For 0xf1f3f6, r = 241/255 ≈ 0.945.
            float r = ((face.color >> 16) & 255) / 255.0F, g = ((face.color >> 8) & 255) / 255.0F, b = (face.color & 255) / 255.0F;
            vertex(out, face.a, r, g, b, (float) alpha); vertex(out, face.b, r, g, b, (float) alpha);
            vertex(out, face.c, r, g, b, (float) alpha); vertex(out, face.d, r, g, b, (float) alpha);
        }
    }
    private static void vertex(Vertex out, Point p, float r, float g, float b, float a) { out.put((float) p.x, (float) p.y, (float) p.z, r, g, b, a); }

    private static Point band(double a, int strand, double u, double v) {
        // Strand 1 is shifted by π, so the strands sit in opposite phase. Where the radii match
        // (local = π/2), surge is +0.30 on one strand and -0.30 on the other. This is where the
        // strands pass over and under each other. Radius varies from 0.89 to 1.35.
        double local = a - 0.70D + strand * Math.PI;
        double radius = 1.12D + 0.23D * Math.cos(local);
        double surge = 0.30D * Math.sin(local);
        double twist = 0.38D * Math.sin(local);
        // Rotates the (u, v) section by up to 0.38 rad before it is placed, so the band's
        // cross-section turns as it travels around.
        double su = u * Math.cos(twist) - v * Math.sin(twist);
        double sv = u * Math.sin(twist) + v * Math.cos(twist);
        return new Point(Math.cos(a) * (radius + su), Math.sin(a) * (radius + su), surge + sv);
    }
    private static void build() {
        // Per strand this gives 160 segments × 8 edges = 1280 solid quads.
        for (int strand = 0; strand < 2; strand++) {
            for (int i = 0; i < SEGMENTS; i++) {
                double a = TAU * i / SEGMENTS, b = TAU * (i + 1) / SEGMENTS;
                for (int face = 0; face < SECTION.length; face++) {
                    double[] p = SECTION[face], q = SECTION[(face + 1) % SECTION.length];
                    quad(SOLID, band(a, strand, p[0], p[1]), band(b, strand, p[0], p[1]), band(b, strand, q[0], q[1]), band(a, strand, q[0], q[1]), stone(face, a, strand), 1.0D, -1);
                }
            }
            for (int side : new int[]{-1, 1}) {
                for (int i = 0; i < 32; i++) rune(strand, side, i);
                for (int edge : new int[]{-1, 1}) for (int i = 0; i < SEGMENTS; i++) {
                    double a = TAU * i / SEGMENTS, b = TAU * (i + 1) / SEGMENTS;
                    // Four edge lines per strand, at u = ±0.111 and v = ±0.076. Each segment tube
                    // adds four VEIL quads.
                    tube(VEIL, band(a, strand, 0.111D * edge, 0.076D * side), band(b, strand, 0.111D * edge, 0.076D * side), 0.0025D, 0xf1f3f6, 0.48D, -1);
                }
            }
        }
        for (int i = 0; i < 8; i++) tablet(TAU * i / 8D + 0.16D, i);
        for (int ring = 0; ring < 3; ring++) for (int i = 0; i < 192; i++) {
            double a = TAU * i / 192D, b = TAU * (i + 1) / 192D;
            // Ring 0 is drawn thicker (0.0035) and more opaque (0.22) than rings 1 and 2.
            tube(VEIL, air(a, ring), air(b, ring), ring == 0 ? 0.0035D : 0.002D, 0xc2cbd8, ring == 0 ? 0.22D : 0.10D, -1);
        }
    }
    private static int stone(int face, double a, int strand) {
        double[] tones = {0.86D, 0.99D, 0.67D, 0.55D, 0.74D, 0.90D, 0.59D, 0.96D};
        // The per-face tone is dimmed by a factor of 0.91 to 1.0 along the angle, then applied to
        // base channels ef, f2, fa. For example, tone 0.99 makes red (int)(239 × 0.99) = 236.
        double tone = tones[face] * (0.91D + 0.09D * Math.sin(a - 0.40D + strand * 0.15D));
        return ((int) (0xef * tone) << 16) | ((int) (0xf2 * tone) << 8) | (int) (0xfa * tone);
    }
    private static Point air(double a, int ring) {
        // Four radial lobes of ±0.043 and two height waves of ±0.040. Each ring sits 0.042 further
        // out and 0.045 higher.
        double radius = 1.68D + ring * 0.042D + 0.043D * Math.cos(a * 4.0D + ring * 0.35D);
        return new Point(Math.cos(a) * radius, Math.sin(a) * radius, 0.020D + ring * 0.045D + 0.040D * Math.sin(a * 2.0D));
    }
    private static void rune(int strand, int side, int index) {
        double base = TAU * index / 32D + strand * 0.052D;
        // Each pair is (angle offset added to base, u offset). v is fixed at the edge-line height,
        // so the nine points trace eight strokes along the band's side.
        double[][] glyph = {{-0.067,-.066},{.066,-.066},{.066,.065},{-.044,.065},{-.044,-.035},{.035,-.035},{.035,.030},{-.012,.030},{-.012,.000}};
        for (int i = 0; i < glyph.length - 1; i++) {
            double[] a0 = glyph[i], a1 = glyph[i + 1];
            Point a = band(base + a0[0], strand, a0[1], 0.076D * side), b = band(base + a1[0], strand, a1[1], 0.076D * side);
            tube(VEIL, a, b, 0.006D, 0x667183, 0.16D, -1);
            // A bright, thinner stroke is lifted 0.003 toward the viewed side over the dark
            // underlay. Its pulse is index + strand × 17.
            tube(VEIL, a.add(new Point(0,0,side*0.003D)), b.add(new Point(0,0,side*0.003D)), 0.0038D, 0xffffff, 0.58D, index + strand * 17);
        }
    }
    private static void tablet(double a, int index) {
        double radius = 1.60D, z = 0.14D * Math.sin(index * 1.7D);
        Point center = new Point(Math.cos(a) * radius, Math.sin(a) * radius, z);
        Point radial = new Point(Math.cos(a), Math.sin(a), 0), tangent = new Point(-Math.sin(a), Math.cos(a), 0);
        double w = index % 2 == 0 ? 0.075D : 0.045D, h = index % 2 == 0 ? 0.105D : 0.065D, d = 0.037D;
        Point[] points = new Point[8];
        // Corner index bits choose the signs: bit 0 is tangent ±w, bit 1 is radial ±h, bit 2 is z
        // ±d. The face table below depends on this numbering.
        for (int k = 0; k < 8; k++) points[k] = center.add(tangent.mul((k & 1) == 0 ? -w : w)).add(radial.mul((k & 2) == 0 ? -h : h)).add(new Point(0,0,(k & 4) == 0 ? -d : d));
        int[][] faces = {{0,1,3,2},{4,6,7,5},{0,4,5,1},{2,3,7,6},{0,2,6,4},{1,5,7,3}};
        int[] colors = {0xd6dce7, 0xbfc6d1, 0x8792a4, 0xf1f3f8, 0x9ba5b7, 0xadb7c9};
        for (int f = 0; f < 6; f++) quad(SOLID, points[faces[f][0]], points[faces[f][1]], points[faces[f][2]], points[faces[f][3]], colors[f], 1.0D, -1);
        for (int side : new int[]{-1,1}) {
            // A four-segment hook drawn just outside each z face. It pulses with the tablet index.
            Point p = center.add(new Point(0,0,side*(d+0.003D))), a0 = p.add(tangent.mul(-w*.5D)).add(radial.mul(h*.5D)), a1 = p.add(tangent.mul(-w*.5D)).add(radial.mul(-h*.5D)), a2 = p.add(tangent.mul(w*.5D)).add(radial.mul(-h*.5D)), a3 = p.add(tangent.mul(w*.5D));
            for (Point[] pair : new Point[][]{{a0,a1},{a1,a2},{a2,a3},{a3,p}}) tube(VEIL, pair[0], pair[1], 0.005D, 0x788397, 0.62D, index);
        }
    }
    private static void tube(List<Face> list, Point a, Point b, double width, int color, double alpha, int pulse) {
        // Segments shorter than 1e-8 are skipped, so no normalisation by zero length happens.
        Point direction = b.sub(a); if (direction.length() < .00000001D) return;
        // A segment parallel to z gives a zero cross product with the z axis, so the y axis is
        // used instead.
        Point n = direction.cross(new Point(0, 0, 1)); if (n.length() < .00000001D) n = direction.cross(new Point(0, 1, 0));
        // n and m are both perpendicular to the segment and to each other. Offsetting by n, m, -n,
        // -m gives a square prism whose corners sit width from the axis.
        n = n.mul(width / n.length()); Point m = direction.cross(n); m = m.mul(width / m.length());
        Point[] cross = {n, m, n.mul(-1), m.mul(-1)};
        for (int k = 0; k < 4; k++) quad(list, a.add(cross[k]), b.add(cross[k]), b.add(cross[(k+1)%4]), a.add(cross[(k+1)%4]), color, alpha, pulse);
    }
    private static void quad(List<Face> list, Point a, Point b, Point c, Point d, int color, double alpha, int pulse) { list.add(new Face(a, b, c, d, color, alpha, pulse)); }
    private HunyuanHaloGeometry() {}
}
