/*
 * Builds the crown ornament as a flat stream of coloured quads written into a
 * DaoHaloGeometry.Vertex sink. Shapes are placed with p's cylindrical coordinates (radius, height,
 * angle). The time value turns the rings, leaves, vines, chains and strands and makes some parts
 * rise and fall. Every shape ends in quad, which writes four vertices per call. Most lines first
 * go through glow, which draws two ribbons, a faint wide one under a bright narrow one. ribbon
 * turns a segment into a flat band.
 */
package cn.ixvemex.generated.mod0694cbb6;

/**
 * Detailed Dao-stage crown ornament: tilted rings, generated leaves with
 * blossoms and jewels at their tips, four climbing vines, hanging jewel
 * chains, drifting sparks and five spiralling ribbon strands.
 */
public final class DaoCrownGeometry {
    private static final double TAU = Math.PI * 2.0;
    private static final int PURPLE = 0x9d48ff;
    private static final int LILAC = 0xd5a0ff;
    private static final int GOLD = 0xffe0a0;
    private static final int WHITE = 0xfff4ff;

    /**
     * Sink shared by every drawing method of one render call; crown, blossom, jewel and the line
     * helpers all write into it through quad.
     */
    private final DaoHaloGeometry.Vertex out;

    private DaoCrownGeometry(DaoHaloGeometry.Vertex out) {
        this.out = out;
    }

    /**
     * Creates a new instance for each call, so no state is carried from one frame to the next
     * apart from the sink passed in.
     */
    public static void render(DaoHaloGeometry.Vertex out, double time) {
        new DaoCrownGeometry(out).crown(time);
    }

    private void crown(double t) {
        // Both values are pure functions of time; breathe moves the leaf heights, the central
        // blossom and the two upper rings by at most ±0.025.
        double spin = t * 0.004;
        double breathe = Math.sin(t * 0.025) * 0.025;
        ring(0.52, 0.04, 0.0, 0.014, GOLD, 0.92);
        ring(0.55, 0.13, 0.0, 0.009, LILAC, 0.90);
        ring(0.58, 0.22, 0.0, 0.013, GOLD, 0.90);
        // A tilt of 0.04 at height 0.33 makes this ring go between 0.29 and 0.37 as the angle goes
        // round.
        ring(0.69, 0.33, 0.04, 0.006, PURPLE, 0.58);

        for (int i = 0; i < 32; i++) {
            double a = TAU * i / 32 + spin;
            double[] bottom = p(0.52, 0.04, a);
            // Half a step of 2π/32 is added to the top end, so each strut leans from the bottom
            // ring to the third ring.
            double[] top = p(0.58, 0.22, a + Math.PI / 32);
            glow(bottom, top, 0.006, PURPLE, 0.55);
            for (int j = 0; j < 3; j++) {
                double y = 0.075 + j * 0.047;
                double r = 0.53 + j * 0.015;
                // When i+j is divisible by 3 the two half-bands stop 0.012 rad short of angle a,
                // which leaves a notch; otherwise they meet at a.
                double gap = (((i + j) % 3) == 0) ? 0.012 : 0.0;
                glow(p(r, y, a - 0.035), p(r, y, a - gap), 0.004, GOLD, 0.80);
                glow(p(r, y, a + gap), p(r, y, a + 0.035), 0.004, GOLD, 0.80);
            }
        }

        for (int i = 0; i < 8; i++) {
            double a = TAU * i / 8 + spin * 0.32;
            // Even leaves reach 0.96 above the leaf base and odd leaves 0.73, so tall and short
            // leaves alternate.
            double height = (i % 2 == 0 ? 0.96 : 0.73) + breathe;
            for (int j = 0; j < 16; j++) {
                double u = j / 16.0;
                double v = (j + 1) / 16.0;
                double[] l0 = leaf(a, u, -1, height);
                double[] r0 = leaf(a, u, 1, height);
                double[] l1 = leaf(a, v, -1, height);
                double[] r1 = leaf(a, v, 1, height);
                quad(l0, r0, r1, l1, PURPLE, 0.15 + u * 0.22);
                glow(l0, l1, 0.007, GOLD, 0.85);
                glow(r0, r1, 0.007, LILAC, 0.90);
                glow(leaf(a, u, 0, height), leaf(a, v, 0, height), 0.007, LILAC, 0.74);
                // For j = 1, 4, 7, 10 and 13, veins run from the midrib to each edge, giving five
                // pairs per leaf.
                if (j % 3 == 1) {
                    for (int side : new int[]{-1, 1}) {
                        glow(leaf(a, u, 0, height), leaf(a, v, side, height), 0.004, GOLD, 0.60);
                    }
                }
            }
            double[] tip = leaf(a, 1.0, 0, height);
            jewel(tip, 0.047, WHITE, 0.95);
            // The blossom sits 0.085 above the jewel at the leaf tip and turns against the leaf
            // angle over time.
            blossom(tip[0], tip[1] + 0.085, tip[2], a - t * 0.006, 0.11);
            for (int j = 0; j < 16; j++) {
                double u = j / 16.0;
                double v = (j + 1) / 16.0;
                // Each arc sags 0.15 below height 0.53 at its middle and spans one eighth of a
                // turn, from this leaf to the next one.
                glow(
                    p(0.69, 0.53 - 0.15 * Math.sin(u * Math.PI), a + u * TAU / 8),
                    p(0.69, 0.53 - 0.15 * Math.sin(v * Math.PI), a + v * TAU / 8),
                    0.004, GOLD, 0.64
                );
            }
        }

        for (int i = 0; i < 4; i++) {
            double a = TAU * i / 4 - spin * 0.65;
            for (int j = 0; j < 24; j++) {
                double u = j / 24.0;
                double v = (j + 1) / 24.0;
                glow(vine(a, u), vine(a, v), 0.007, GOLD, 0.72);
                // j values 2, 8, 14 and 20 match, so each vine carries four blossoms.
                if (j % 6 == 2) {
                    double[] center = vine(a, u);
                    blossom(center[0], center[1], center[2], a + u * 5.0, 0.065);
                }
            }
        }

        for (int i = 0; i < 12; i++) {
            double a = TAU * i / 12 - spin * 0.60;
            double r = 0.68 + 0.025 * Math.sin(t * 0.04 + i);
            // Chain ends drop to -0.15, -0.185 or -0.22 in turn, so chain lengths come in three
            // sizes.
            double end = -0.15 - ((i % 3) * 0.035);
            // The lower end sways sideways by up to 0.018 rad while the top stays fixed at the
            // ring height 0.22.
            glow(p(r, 0.22, a), p(r, end, a + 0.018 * Math.sin(t * 0.04 + i)), 0.004, GOLD, 0.70);
            for (int j = 0; j < 3; j++) {
                jewel(p(r, 0.16 - j * 0.105, a), 0.015, LILAC, 0.78);
            }
            // The large gold drop sits 0.026 below the chain end.
            jewel(p(r, end - 0.026, a), 0.031, GOLD, 0.92);
        }
        blossom(0, 0.87 + breathe, 0, -spin * 2.0, 0.23);
        ring(0.89, 0.62 + breathe, 0.14, 0.005, LILAC, 0.42);
        ring(0.82, 0.77 + breathe, -0.16, 0.004, GOLD, 0.52);

        for (int i = 0; i < 24; i++) {
            double a = i * 2.399 - spin * 0.7;
            double r = 0.75 + 0.16 * Math.sin(t * 0.012 + i);
            // i % 7 gives seven height bands from 0.12 to 0.75, and each band bobs by ±0.04.
            double y = 0.12 + (i % 7) * 0.105 + 0.04 * Math.sin(t * 0.035 + i);
            jewel(p(r, y, a), 0.009 + (i % 3) * 0.004, i % 2 == 0 ? GOLD : LILAC, 0.55);
        }

        for (int strand = 0; strand < 5; strand++) {
            for (int j = 0; j < 48; j++) {
                double u = j / 48.0;
                double v = (j + 1) / 48.0;
                double a = TAU * strand / 5 - t * 0.015 + u * 2.6;
                double b = TAU * strand / 5 - t * 0.015 + v * 2.6;
                double r = 0.67 + u * 0.20;
                double[] pa = p(r, 0.04 + u * 0.97, a);
                double[] pb = p(r, 0.04 + v * 0.97, b);
                // Alpha follows sin(uπ), so each strand fades in from zero at its base and fades
                // out again near its top.
                ribbon(pa, pb, 0.035, PURPLE, 0.11 * Math.sin(u * Math.PI));
                ribbon(pa, pb, 0.010, LILAC, 0.18 * Math.sin(u * Math.PI));
            }
        }
    }

    private static double[] leaf(double a, double u, int side, double height) {
        // At u=0 the radius is 0.55; it peaks at 0.79 near u≈0.59 and ends near 0.66 at the tip,
        // so the leaf bulges outward.
        double radius = 0.55 + 0.24 * Math.sin(u * Math.PI * 0.85);
        // The width is zero at both ends, so the edges meet in a point. side -1 or 1 picks an edge
        // and 0 the midrib.
        double width = Math.sin(u * Math.PI) * 0.18 * side;
        return new double[]{
            Math.cos(a) * radius - Math.sin(a) * width,
            0.20 + u * height,
            Math.sin(a) * radius + Math.cos(a) * width
        };
    }

    private static double[] vine(double a, double u) {
        // Each vine arcs outward from radius 0.57 and twists 0.5 rad around the axis while rising
        // from 0.30 to 0.77.
        return p(0.57 + 0.39 * Math.sin(u * Math.PI * 0.72), 0.30 + u * 0.47, a + u * 0.5);
    }

    /**
     * Draws six petals of six segments each around the centre, with a white jewel just above the
     * middle.
     */
    private void blossom(double x, double y, double z, double spin, double size) {
        for (int petal = 0; petal < 6; petal++) {
            double a = spin + TAU * petal / 6;
            for (int j = 0; j < 6; j++) {
                double u = j / 6.0;
                double v = (j + 1) / 6.0;
                double[] l0 = petal(x, y, z, a, u, -1, size);
                double[] r0 = petal(x, y, z, a, u, 1, size);
                double[] l1 = petal(x, y, z, a, v, -1, size);
                double[] r1 = petal(x, y, z, a, v, 1, size);
                quad(l0, r0, r1, l1, LILAC, 0.50);
                glow(l0, l1, 0.0035, GOLD, 0.82);
                glow(r0, r1, 0.0035, GOLD, 0.82);
            }
        }
        jewel(new double[]{x, y + 0.025, z}, size * 0.22, WHITE, 1.0);
    }

    private static double[] petal(double x, double y, double z, double a, double u, int side, double size) {
        // Petal length grows linearly with u while the lift size·0.7·u² curves the petal upward
        // toward its tip.
        double r = size * u;
        double w = size * 0.36 * Math.sin(u * Math.PI) * side;
        return new double[]{
            x + Math.cos(a) * r - Math.sin(a) * w,
            y + size * 0.70 * u * u,
            z + Math.sin(a) * r + Math.cos(a) * w
        };
    }

    private static double[] p(double r, double y, double a) {
        return new double[]{Math.cos(a) * r, y, Math.sin(a) * r};
    }

    /**
     * 96 segments make a closed loop; tilt·sin(angle) tilts the loop, raising one side and
     * lowering the other by tilt.
     */
    private void ring(double r, double y, double tilt, double width, int color, double alpha) {
        for (int j = 0; j < 96; j++) {
            double a = TAU * j / 96;
            double b = TAU * (j + 1) / 96;
            glow(p(r, y + tilt * Math.sin(a), a), p(r, y + tilt * Math.sin(b), b), width, color, alpha);
        }
    }

    /**
     * Draws a bipyramid with four sides, 1.7·size above and below the centre. The lower half uses
     * 65% of the alpha.
     */
    private void jewel(double[] p, double size, int color, double alpha) {
        for (int i = 0; i < 4; i++) {
            double a = TAU * i / 4;
            double b = TAU * (i + 1) / 4;
            double[] top = {p[0], p[1] + size * 1.7, p[2]};
            double[] bottom = {p[0], p[1] - size * 1.7, p[2]};
            double[] left = {p[0] + Math.cos(a) * size, p[1], p[2] + Math.sin(a) * size};
            double[] right = {p[0] + Math.cos(b) * size, p[1], p[2] + Math.sin(b) * size};
            // The first and last vertex are both top, so each quad collapses into a triangle.
            quad(top, left, right, top, color, alpha);
            quad(bottom, right, left, bottom, color, alpha * 0.65);
        }
    }

    /**
     * The wide band underneath is three times the width at 12% of the alpha, which makes a soft
     * glow around the core line.
     */
    private void glow(double[] a, double[] b, double width, int color, double alpha) {
        ribbon(a, b, width * 3.0, color, alpha * 0.12);
        ribbon(a, b, width, color, alpha);
    }

    private void ribbon(double[] a, double[] b, double w, int color, double alpha) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double dz = b[2] - a[2];
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Segments shorter than 1e-8 are skipped, since they have no direction to build a band
        // from.
        if (len < 1e-8) return;
        // (-dz, dx) is perpendicular to the segment in the horizontal plane, so the band always
        // lies flat in x/z and keeps the y values of its ends.
        double nx = -dz;
        double nz = dx;
        double n = Math.hypot(nx, nz);
        // A purely vertical segment gives a zero normal; the x axis is used instead so the band
        // still has a width.
        if (n < 1e-8) {
            nx = 1.0;
            nz = 0.0;
            n = 1.0;
        }
        // The normal is scaled to w/2, so the two edges are w apart.
        nx = nx / n * w / 2.0;
        nz = nz / n * w / 2.0;
        quad(
            new double[]{a[0] - nx, a[1], a[2] - nz},
            new double[]{a[0] + nx, a[1], a[2] + nz},
            new double[]{b[0] + nx, b[1], b[2] + nz},
            new double[]{b[0] - nx, b[1], b[2] - nz},
            color, alpha
        );
    }

    private void quad(double[] a, double[] b, double[] c, double[] d, int color, double alpha) {
        for (double[] p : new double[][]{a, b, c, d}) {
            out.put(
                (float) p[0], (float) p[1], (float) p[2],
                ((color >> 16) & 255) / 255.0f,
                ((color >> 8) & 255) / 255.0f,
                (color & 255) / 255.0f,
                (float) Math.max(0.0, Math.min(1.0, alpha))
            );
        }
    }
}
