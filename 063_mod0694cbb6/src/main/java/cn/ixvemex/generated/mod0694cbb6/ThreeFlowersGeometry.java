/*
 * Generates an animated 3D scene of a two-tier eight-sided canopy with tassels, silk drapes, three
 * flowers, linking threads, gold arcs, cloud wisps, spirals and floating beads, and sends every
 * shape to a Vertex callback as groups of four vertices. The canopy and the three flowers are
 * built once at time 0 into Mesh buffers, then replayed each frame with a vertical offset or a
 * spin, tilt and translation. The animated parts are rebuilt on every render call from the time
 * value. Every shape reduces to quad(): line() draws two crossed strips and jewel() draws an
 * eight-faced solid. The ultimate flag only raises the opacity of the threads, meridians, spirals,
 * beads and arc halos.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Arrays;
import java.util.function.Consumer;

/** Procedurally emits an animated canopy with three flowers as colored quads. */
public final class ThreeFlowersGeometry {
    private static final double TAU = Math.PI * 2;
    private static final int GOLD = 0xf4c463;
    private static final int LIGHT = 0xfff0ae;
    private static final int DARK_GOLD = 0xa66a2e;
    private static final int PURPLE = 0x9462d0;
    private static final int LILAC = 0xd9b4ff;
    private static final int PEARL = 0xf5f7ff;

    @FunctionalInterface
    public interface Vertex {
        /**
         * Called once per vertex with a position and a color whose channels run from 0 to 1;
         * quad() makes four calls in a row, so each run of four consecutive vertices forms one
         * quad.
         */
        void emit(float x, float y, float z, float red, float green, float blue, float alpha);
    }

    /**
     * Records emitted vertices as a flat array of seven floats each (position, then RGBA), so it
     * can be replayed later in the same order and the groups of four stay intact.
     */
    private static final class Mesh implements Vertex {
        private float[] vertices = new float[1 << 12];
        private int size;

        @Override
        public void emit(float x, float y, float z, float red, float green, float blue, float alpha) {
            // Doubles the buffer when fewer than seven free slots remain, so one whole vertex
            // always fits before the seven writes below.
            if (size + 7 > vertices.length) vertices = Arrays.copyOf(vertices, vertices.length * 2);
            vertices[size++] = x;
            vertices[size++] = y;
            vertices[size++] = z;
            vertices[size++] = red;
            vertices[size++] = green;
            vertices[size++] = blue;
            vertices[size++] = alpha;
        }

        /**
         * Spins each recorded vertex about the y axis by spin, tilts the result about the x axis
         * by tilt, then shifts it to center; colors pass through unchanged.
         */
        void drawFlower(Vertex target, double[] center, double spin, double tilt) {
            double c = Math.cos(spin), s = Math.sin(spin), ct = Math.cos(tilt), st = Math.sin(tilt);
            for (int i = 0; i < size; i += 7) {
                double x = vertices[i] * c - vertices[i + 2] * s;
                double z = vertices[i] * s + vertices[i + 2] * c;
                target.emit((float) (center[0] + x), (float) (center[1] + vertices[i + 1] * ct - z * st),
                        (float) (center[2] + vertices[i + 1] * st + z * ct), vertices[i + 3], vertices[i + 4],
                        vertices[i + 5], vertices[i + 6]);
            }
        }

        /**
         * Replays the recording rotated about the y axis and shifted by (x, y, z); render passes
         * rotation 0, so only the vertical breathing offset changes.
         */
        void draw(Vertex target, double x, double y, double z, double rotation) {
            double c = Math.cos(rotation), s = Math.sin(rotation);
            for (int i = 0; i < size; i += 7)
                target.emit((float) (x + vertices[i] * c - vertices[i + 2] * s), (float) (y + vertices[i + 1]),
                        (float) (z + vertices[i] * s + vertices[i + 2] * c), vertices[i + 3], vertices[i + 4],
                        vertices[i + 5], vertices[i + 6]);
        }
    }

    /**
     * Runs a drawing routine on a generator whose time is 0 and whose output is a fresh Mesh, then
     * trims the array to the used length so replay loops stop at the real data.
     */
    private static Mesh mesh(Consumer<ThreeFlowersGeometry> draw) {
        Mesh mesh = new Mesh();
        draw.accept(new ThreeFlowersGeometry(mesh, 0, false));
        mesh.vertices = Arrays.copyOf(mesh.vertices, mesh.size);
        return mesh;
    }

    /**
     * Holder class, so these meshes are built when Shapes is first touched by render() rather than
     * when the outer class loads.
     */
    private static final class Shapes {
        static final Mesh CANOPY = mesh(g -> g.canopy(0));
        /**
         * One mesh per flower kind 0, 1 and 2, each built at the origin with a starting petal
         * offset of 0, 0.4 and 0.2 radians.
         */
        static final Mesh[] FLOWERS = {mesh(g -> g.flower(new double[3], 0, 0)),
                mesh(g -> g.flower(new double[3], 1, 0.4)), mesh(g -> g.flower(new double[3], 2, 0.2))};
    }

    private final Vertex out;
    private final double time, power;

    /**
     * Power is 1 for the ultimate variant and 0 otherwise; it is only used as a multiplier on
     * alpha terms.
     */
    private ThreeFlowersGeometry(Vertex out, double time, boolean ultimate) {
        this.out = out;
        this.time = time;
        power = ultimate ? 1 : 0;
    }

    public static void render(Vertex out, float time, boolean ultimate) {
        new ThreeFlowersGeometry(out, time, ultimate).render();
    }

    /**
     * Order of drawing: the fixed canopy, then tassels, silk and flowers, then the threads between
     * flowers, which reuse the flower centers after they have been orbited in place.
     */
    private void render() {
        // Breathing offset that moves between -0.025 and +0.025; it is added to the canopy and
        // tassel heights and subtracted from the middle flower, so those move in opposite
        // directions.
        double breath = Math.sin(time * 0.032) * 0.025;
        Shapes.CANOPY.draw(out, 0, breath, 0, 0);
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI / 8 + i * TAU / 8;
            // The tassel anchors use the same angles and tier-0 roof parameters as the canopy
            // sectors, so each hangs from an outer corner (u = 1, across = 0).
            tassel(roof(angle, 1, 0, 1.26, 1.53 + breath, 0.38), angle, i);
        }
        silk(breath);
        double[][] centers = {{-0.74, 0.12 + breath, 0.3}, {0, 0.72 - breath, -0.54},
                {0.74, 0.12 + breath, 0.3}};
        // Rotates every center about the y axis by time * 0.004 and overwrites the array, so the
        // links and meridians below meet the flowers where they are drawn.
        double orbit = time * 0.004, c = Math.cos(orbit), s = Math.sin(orbit);
        for (int i = 0; i < 3; i++) {
            double x = centers[i][0], z = centers[i][2];
            centers[i][0] = x * c - z * s;
            centers[i][2] = x * s + z * c;
            // The middle flower turns the other way and faster (-0.014 per time unit against 0.01)
            // and is tilted 1.2 radians instead of 1.05.
            Shapes.FLOWERS[i].drawFlower(out, centers[i], time * (i == 1 ? -0.014 : 0.01) + i * 0.37,
                    i == 1 ? 1.2 : 1.05);
        }
        // For each i, a sagging thread runs to the next center (0 to 1, 1 to 2, 2 to 0), and a
        // meridian runs from the central point down to center i.
        for (int i = 0; i < 3; i++) {
            double[] a = centers[i], b = centers[(i + 1) % 3];
            for (int j = 0; j < 24; j++) {
                double u = j / 24.0, v = (j + 1) / 24.0;
                line(link(a, b, u), link(a, b, v), 0.007, LIGHT, 0.64 + power * 0.25);
            }
            for (int j = 0; j < 28; j++) {
                double u = j / 28.0, v = (j + 1) / 28.0;
                line(meridian(a, u), meridian(a, v), 0.005, LIGHT, 0.56 + power * 0.30);
            }
        }
        goldenArcs();
        cloudWisps();
        // Three helices with 40 segments each, at radius 0.63 from y = -2.23 down low to y =
        // -0.29, each turning 4.8 radians and set a third of a turn apart, drifting with time.
        for (int k = 0; k < 3; k++) for (int j = 0; j < 40; j++) {
            double u = j / 40.0, v = (j + 1) / 40.0;
            double a = time * 0.009 + k * TAU / 3;
            line(p(0.63, -2.23 + u * 1.94, a + u * 4.8), p(0.63, -2.23 + v * 1.94, a + v * 4.8),
                    0.006, GOLD, 0.12 + power * 0.34);
        }
        // 26 beads with consecutive angles about 2.4 radians apart and radii of 0.63 to 1.39 in
        // five steps; each height is the fractional part of a rising phase, so a bead climbs from
        // 0.10 to 1.80 and then restarts at 0.10.
        for (int i = 0; i < 26; i++) {
            double a = i * 2.399 + time * 0.005, r = 0.63 + (i % 5) * 0.19;
            double y = 0.10 + ((i * 0.173 + time * 0.002) % 1) * 1.70;
            jewel(p(r, y, a), 0.009 + (i % 3) * 0.003, i % 3 == 0 ? LILAC : LIGHT, 0.45 + power * 0.35);
        }
    }

    /**
     * Two roof tiers of eight sectors each; every sector gets tiled panels, ridge lines, an outer
     * fascia with three scrolls and an upturned eave, then the shared spokes, ring and finial are
     * added at the top.
     */
    private void canopy(double breath) {
        for (int tier = 0; tier < 2; tier++) {
            // Tier 0 is the wide lower roof (radius 1.26, base 1.53); tier 1 is the smaller upper
            // roof (radius 0.76, base 1.96).
            double radius = tier == 0 ? 1.26 : 0.76, base = (tier == 0 ? 1.53 : 1.96) + breath;
            double rise = tier == 0 ? 0.38 : 0.27;
            for (int sector = 0; sector < 8; sector++) {
                double a = Math.PI / 8 + sector * TAU / 8;
                for (int step = 0; step < 6; step++) {
                    double u = step / 6.0, v = (step + 1) / 6.0;
                    for (int cross = 0; cross < 4; cross++) {
                        double s = cross / 4.0, q = (cross + 1) / 4.0;
                        // A 6 by 4 grid of panels per sector; the blend weight toward the second
                        // color grows with u from 0.22 at the apex to about 0.55 at the last step.
                        quad(roof(a, u, s, radius, base, rise), roof(a, u, q, radius, base, rise),
                                roof(a, v, q, radius, base, rise), roof(a, v, s, radius, base, rise),
                                mix(0x513c57, 0xb88945, 0.22 + 0.4 * u), 0.40);
                    }
                    line(roof(a, u, 0, radius, base, rise), roof(a, v, 0, radius, base, rise), 0.018, GOLD, 0.95);
                    line(roof(a, u, 0.5, radius, base, rise), roof(a, v, 0.5, radius, base, rise), 0.007, LIGHT, 0.63);
                }
                // At the outer edge (u = 1) a fascia hangs 0.14 below the roof edge, with gold
                // trim along its bottom and its left side.
                double[] left = roof(a, 1, 0, radius, base, rise), right = roof(a, 1, 1, radius, base, rise);
                line(left, right, 0.024, LIGHT, 0.98);
                double[] lowerL = add(left, 0, -0.14, 0), lowerR = add(right, 0, -0.14, 0);
                quad(left, right, lowerR, lowerL, 0x956c3d, 0.55);
                line(lowerL, lowerR, 0.012, GOLD, 0.95);
                line(left, lowerL, 0.013, GOLD, 0.95);
                for (int s = 0; s < 3; s++) {
                    double t = (s + 0.5) / 3.0;
                    double[] center = lerp(lowerL, lowerR, t);
                    center[1] += 0.065;
                    // Scrolls sit at 1/6, 1/2 and 5/6 of the fascia, 0.065 above its bottom; the
                    // angle is the sector middle plus a quarter turn, so each spiral lies in the
                    // fascia's plane, and hand alternates +1, -1, +1 to mirror the middle one.
                    scroll(center, a + Math.PI / 8 + Math.PI / 2, tier == 0 ? 0.068 : 0.04, s % 2 == 0 ? 1 : -1);
                }
                // Same point as left; the eave curls out from that corner in 12 segments whose
                // width tapers to 35% at the tip.
                double[] tip = roof(a, 1, 0, radius, base, rise);
                for (int j = 0; j < 12; j++) {
                    double u = j / 12.0, v = (j + 1) / 12.0;
                    line(eave(tip, a, u), eave(tip, a, v), 0.022 * (1 - 0.65 * u), LIGHT, 0.96);
                }
            }
        }
        // 16 spokes run from the centre point at y 1.19 out to radius 1.14 at y 1.55.
        for (int i = 0; i < 16; i++) {
            double a = i * TAU / 16 + Math.PI / 8;
            line(new double[]{0, 1.19 + breath, 0}, p(1.14, 1.55 + breath, a), 0.009, LIGHT, 0.83);
        }
        jewel(new double[]{0, 1.21 + breath, 0}, 0.070, LIGHT, 1);
        ring(0.115, 2.22 + breath, 0.015, GOLD, 0.94);
        jewel(new double[]{0, 2.31 + breath, 0}, 0.075, GOLD, 0.99);
        jewel(new double[]{0, 2.43 + breath, 0}, 0.047, LIGHT, 0.99);
    }

    /**
     * Maps roof coordinates to a point: u runs from the apex (u = 0, 7% of the radius) to the eave
     * (u = 1, full radius), and across blends linearly between the directions angle and angle +
     * PI/4, so the panel edge is a straight chord.
     */
    private static double[] roof(double angle, double u, double across, double radius, double base, double rise) {
        double[] a = p(1, 0, angle), b = p(1, 0, angle + Math.PI / 4);
        double x = a[0] * (1 - across) + b[0] * across, z = a[2] * (1 - across) + b[2] * across;
        double r = radius * (0.07 + 0.93 * u);
        // Height falls from base + rise at the apex to base at the eave, and corners lift by up to
        // 0.115 near the eave. Example: tier 0 with u = 1 and across = 0 gives r = 1.26 and h =
        // 1.53 + 0.115 = 1.645; across = 0.5 adds no corner lift.
        double h = base + rise * Math.pow(1 - u, 2.4) + 0.115 * Math.pow(u, 5) * Math.pow(Math.abs(across * 2 - 1), 2);
        return new double[]{x * r, h, z * r};
    }

    /**
     * Curls out along angle by 0.22u - 0.10u² (0.12 at u = 1) and up by 0.15 sin(0.7 PI u), about
     * 0.12 at the tip.
     */
    private static double[] eave(double[] tip, double angle, double u) {
        double r = 0.22 * u - 0.10 * u * u;
        return add(tip, Math.cos(angle) * r, 0.15 * Math.sin(u * Math.PI * 0.7), Math.sin(angle) * r);
    }

    private void scroll(double[] c, double angle, double size, int hand) {
        for (int j = 0; j < 18; j++) {
            double u = j / 18.0, v = (j + 1) / 18.0;
            line(scrollPoint(c, angle, size, hand, u), scrollPoint(c, angle, size, hand, v), 0.009, LIGHT, 0.90);
        }
    }

    /**
     * A 1.1-turn spiral in the vertical plane through c along the direction angle; the radius
     * shrinks from size to 14% of size, and hand mirrors it horizontally.
     */
    private static double[] scrollPoint(double[] c, double angle, double size, int hand, double u) {
        double a = u * Math.PI * 2.2, r = size * (1 - u * 0.86), x = Math.cos(a) * r * hand;
        return add(c, Math.cos(angle) * x, Math.sin(a) * r, Math.sin(angle) * x);
    }

    /**
     * Hangs from 0.15 below the roof tip; the sway is phased by index so tassels move out of step,
     * and odd indices hang 0.07 lower.
     */
    private void tassel(double[] tip, double angle, int index) {
        double sway = Math.sin(time * 0.027 + index) * 0.045;
        double[] top = add(tip, 0, -0.15, 0);
        double[] end = add(top, Math.cos(angle) * sway, -0.39 - (index % 2) * 0.07, Math.sin(angle) * sway);
        line(top, end, 0.009, GOLD, 0.91); jewel(add(top, 0, -0.10, 0), 0.036, LILAC, 0.92);
        jewel(add(top, 0, -0.19, 0), 0.020, LIGHT, 0.95); jewel(end, 0.028, GOLD, 0.98);
        // Five fringe strands spread sideways by 0.008 steps, leaning outward by 0.04 plus the
        // sway; the outer strands are up to 0.02 shorter.
        for (int i = -2; i <= 2; i++) {
            double[] start = add(end, Math.cos(angle + Math.PI / 2) * i * 0.008, -0.03,
                    Math.sin(angle + Math.PI / 2) * i * 0.008);
            line(start, add(start, Math.cos(angle) * (0.04 + sway), -0.22 + Math.abs(i) * 0.01,
                    Math.sin(angle) * (0.04 + sway)), 0.009, GOLD, 0.80);
        }
    }

    /**
     * Four drapes, one for each combination of left/right side and front/back sign; each is an 18
     * by 6 grid whose alpha fades to 28% of its top value at the bottom.
     */
    private void silk(double breath) {
        int[] signs = {-1, 1};
        int[] backs = {-1, 1};
        for (int side : signs) for (int back : backs) {
            for (int j = 0; j < 18; j++) {
                double u = j / 18.0, v = (j + 1) / 18.0;
                for (int k = 0; k < 6; k++) {
                    double s = k / 6.0, q = (k + 1) / 6.0;
                    quad(silkPoint(side, back, u, s, breath), silkPoint(side, back, u, q, breath),
                            silkPoint(side, back, v, q, breath), silkPoint(side, back, v, s, breath),
                            mix(PURPLE, LILAC, 0.25 + 0.25 * Math.sin(s * Math.PI * 4 + u * 2)),
                            (0.27 + 0.10 * Math.cos(s * Math.PI * 4)) * (1 - 0.72 * u));
                }
                // Seam lines at the two edges and at across = 0.34; the inner seam is thinner, and
                // all fade to zero at the bottom.
                for (double seam : new double[]{0, 0.34, 1}) line(silkPoint(side, back, u, seam, breath),
                        silkPoint(side, back, v, seam, breath), seam == 0.34 ? 0.004 : 0.009, LILAC, (1 - u) * 0.30);
            }
        }
    }

    /**
     * Here u runs down the drape from y = 1.54 + breath to 0.31 + breath, with a bulge in the
     * middle. The spread widens from 0.08 at the top to about 0.76 at u = 0.625. The wave scales
     * with u, so the top edge stays fixed while the hem ripples. The z ripple is not multiplied by
     * back.
     */
    private double[] silkPoint(int side, int back, double u, double across, double breath) {
        double wave = Math.sin(u * 7 - time * 0.035 + back) * 0.065 * u;
        double spread = 0.08 + 0.68 * Math.sin(u * Math.PI * 0.8);
        double x = side * (0.97 + 0.45 * Math.sin(u * 2.1) + wave + (across - 0.5) * spread);
        double y = 1.54 + breath - u * 1.23 + 0.16 * Math.sin(across * Math.PI) * Math.sin(u * Math.PI);
        double z = back * (0.17 + across * (0.39 + u * 0.25)) + Math.sin(across * Math.PI * 4 + u * 3 - time * 0.025) * 0.05;
        return new double[]{x, y, z};
    }

    /**
     * Builds layered petals for one of three kinds (petal counts per layer, colors, size and
     * segment count all chosen by kind), then a centre bead and 28 stamens.
     */
    private void flower(double[] center, int kind, double spin) {
        int[] counts = kind == 1 ? new int[]{10, 9, 8, 7} : kind == 0 ? new int[]{10, 9, 7, 6} : new int[]{9, 8, 6};
        int base = kind == 0 ? 0x870d2e : kind == 1 ? 0x923c7c : 0xb4b7d4;
        int edge = kind == 0 ? 0xd4f4fa : kind == 1 ? 0xffc2bd : 0xf5f7ff;
        double size = kind == 1 ? 0.54 : 0.63;
        for (int layer = 0; layer < counts.length; layer++) {
            for (int petal = 0; petal < counts[layer]; petal++) {
                double a = petal * TAU / counts[layer] + layer * 0.47 + spin;
                int segments = kind == 1 ? 16 : 12;
                for (int j = 0; j < segments; j++) {
                    double u = j / (double) segments, v = (j + 1) / (double) segments;
                    for (int k = 0; k < 6; k++) {
                        // Six strips span the width from -1 to +1 in thirds; side is the distance
                        // of a strip's middle from the midrib (1/6 to 5/6), and it drives the edge
                        // brightening.
                        double s = k / 3.0 - 1, q = (k + 1) / 3.0 - 1, side = Math.abs((s + q) / 2);
                        double light = kind == 2 ? 0.23 + 0.34 * u + 0.26 * side : kind == 1
                                ? 0.05 + 0.40 * Math.pow(u, 2) + 0.18 * side : 0.025 + 0.06 * u + 0.20 * Math.pow(side, 5);
                        int shade = kind == 0 ? 0x340d25 : kind == 1 ? 0x43203f : 0x68617c;
                        // The base color first darkens toward shade near the petal root, where the
                        // weight 0.23(1 - u) is largest, then is blended toward edge by the
                        // per-kind light value.
                        int color = mix(mix(base, shade, 0.23 * (1 - u) + 0.1 * Math.sin(u * Math.PI * 2)), edge, light);
                        quad(petalPoint(center, a, u, s, layer, size, kind), petalPoint(center, a, u, q, layer, size, kind),
                                petalPoint(center, a, v, q, layer, size, kind), petalPoint(center, a, v, s, layer, size, kind),
                                color, kind == 2 ? 0.72 : 0.95);
                    }
                    // Outlines run along both petal edges (side ±1), and a faint midrib runs along
                    // side 0.
                    for (int side : new int[]{-1, 1}) line(petalPoint(center, a, u, side, layer, size, kind),
                            petalPoint(center, a, v, side, layer, size, kind), kind == 0 ? 0.004 : 0.005, edge,
                            kind == 0 ? 0.88 : 0.82);
                    line(petalPoint(center, a, u, 0, layer, size, kind), petalPoint(center, a, v, 0, layer, size, kind),
                            0.002, kind == 1 ? 0xeca891 : edge, kind == 2 ? 0.48 : 0.18);
                }
            }
        }
        jewel(add(center, 0, 0.17, 0), kind == 2 ? 0.052 : 0.038, kind == 2 ? 0xfff1f7 : LIGHT, 0.98);
        // Stamens are rotated about 2.4 radians apart with radius 0.10·sqrt((i+0.5)/28), so equal
        // counts cover equal areas of the disc; inner ones are taller, with tips up to about 0.22
        // above the centre against 0.16 at the rim.
        for (int i = 0; i < 28; i++) {
            double a = i * 2.399963, r = 0.10 * Math.sqrt((i + 0.5) / 28.0);
            double[] root = add(center, Math.cos(a) * r * 0.7, 0.09, Math.sin(a) * r * 0.7);
            double[] tip = add(center, Math.cos(a) * r, 0.16 + 0.06 * (1 - r / 0.10), Math.sin(a) * r);
            line(root, tip, 0.003, kind == 2 ? 0xffcbdd : GOLD, 0.90);
            jewel(tip, 0.009, kind == 2 ? PEARL : LIGHT, 0.98);
        }
    }

    /**
     * Returns one petal surface point: u runs from the root to the tip, side runs from -1 to +1
     * across the width, and each layer is 20% shorter (layer 3 is 40% of size). The local radial
     * and across offsets are rotated into the petal's direction angle.
     */
    private static double[] petalPoint(double[] center, double angle, double u, double side, int layer, double size, int kind) {
        double length = size * (1 - layer * 0.20), radial = 0.025 + length * u;
        double width, height;
        if (kind == 1) {
            // For kind 1, the petal runs straight out to u = 0.57, and after that the bend grows
            // to 1.25 PI so the tip curls sideways and back. Both branches give radial = 0.035 +
            // 1.02·length and tangent = 0 at u = 0.57, so the seam is continuous.
            double curl = Math.max(0, (u - 0.57) / 0.43), bend = curl * Math.PI * 1.25, tangent;
            if (u <= 0.57) {
                radial = 0.035 + length * 1.02 * u / 0.57;
                tangent = -length * 0.07 * Math.sin(u / 0.57 * Math.PI);
            } else {
                radial = 0.035 + length * (1.02 + 0.18 * Math.sin(bend));
                tangent = length * 0.18 * (1 - Math.cos(bend));
            }
            width = length * 0.105 * Math.pow(Math.sin(Math.PI * u), 0.58) * side;
            height = 0.025 + layer * 0.035 + 0.10 * Math.sin(u * Math.PI) + 0.05 * curl;
            double across = tangent + width;
            return add(center, Math.cos(angle) * radial - Math.sin(angle) * across,
                    height + Math.abs(side) * 0.028 * Math.sin(Math.PI * u),
                    Math.sin(angle) * radial + Math.cos(angle) * across);
        }
        // Kind 0 is wide (0.56 of length) with a ruffled width and a wavy rim; the rim term has
        // side² in it, so the midrib stays flat.
        if (kind == 0) {
            width = length * 0.56 * Math.pow(Math.sin(Math.PI * u), 0.46) * side;
            width *= 1 + 0.06 * Math.sin(u * Math.PI * 5 + layer);
            height = 0.025 + layer * 0.036 + (0.13 + layer * 0.052) * Math.sin(u * Math.PI * 0.84);
            height += 0.024 * Math.sin(u * Math.PI * 5 + side * 2) * side * side;
        } else {
            width = length * 0.37 * Math.pow(Math.sin(Math.PI * u), 1.08) * side;
            height = 0.018 + layer * 0.035 + (0.14 + layer * 0.05) * u * u;
        }
        // The fold shared by kinds 0 and 2: at the midpoint u = 0.5 the edges (side ±1) rise by
        // 0.065 and the midrib sinks by 0.026.
        height += Math.abs(side) * Math.sin(Math.PI * u) * 0.065 - (1 - side * side) * Math.sin(Math.PI * u) * 0.026;
        double x = Math.cos(angle) * radial - Math.sin(angle) * width, z = Math.sin(angle) * radial + Math.cos(angle) * width;
        return add(center, x, height, z);
    }

    /**
     * Three strands of 72 segments each, tapering to zero width at both ends. Each segment is
     * drawn as a wide faint halo plus a core that is light for 5 of every 9 segments. Short
     * tapered branches leave at segments 17 and 43.
     */
    private void goldenArcs() {
        for (int strand = 0; strand < 3; strand++) for (int j = 0; j < 72; j++) {
            double u = j / 72.0, v = (j + 1) / 72.0, width = (0.014 + strand * 0.002) * Math.pow(Math.sin(u * Math.PI), 0.7);
            line(arc(strand, u), arc(strand, v), width * 3.2, GOLD, 0.08 + power * 0.04);
            line(arc(strand, u), arc(strand, v), width, j % 9 < 5 ? LIGHT : GOLD, 0.91);
            if (j == 17 || j == 43) for (int k = 0; k < 14; k++) {
                double s = k / 14.0, q = (k + 1) / 14.0;
                line(arcBranch(strand, u, s), arcBranch(strand, u, q), 0.011 * (1 - s), GOLD, 0.80);
            }
        }
    }

    /**
     * Sweeps 5.1 radians of an ellipse centred at height 1.0 in x and y, with strands offset 2.2
     * radians and the middle strand drifting the other way. The slow twist shears z in proportion
     * to x, by up to ±0.28.
     */
    private double[] arc(int strand, double u) {
        double angle = -0.8 + u * 5.1 + strand * 2.2 + time * (strand == 1 ? -0.002 : 0.002);
        double x = Math.cos(angle) * (1.63 + strand * 0.045), y = 1.0 + Math.sin(angle) * 1.4;
        double twist = Math.sin(time * 0.004 + strand * 2.1) * 0.28;
        return new double[]{x, y, -0.05 + Math.sin(angle + strand) * 0.48 + x * twist};
    }

    /**
     * Starts at the arc point u + s·0.075, pushes outward in x by up to 0.105 at s = 0.5, and
     * rises 0.09·s. At s = 1 the sideways push is back to 0, so the branch ends 0.09 above the
     * arc.
     */
    private double[] arcBranch(int strand, double u, double s) {
        double[] p = arc(strand, u + s * 0.075);
        return add(p, Math.signum(p[0]) * Math.sin(s * Math.PI) * 0.105, s * 0.09, 0.02);
    }

    private void cloudWisps() {
        for (int k = 0; k < 5; k++) for (int j = 0; j < 36; j++) {
            double u = j / 36.0, v = (j + 1) / 36.0, a = k * TAU / 5 - time * 0.004 + u * 2.5;
            double b = k * TAU / 5 - time * 0.004 + v * 2.5;
            double y = -0.22 + 0.06 * Math.sin(a * 3 + time * 0.018), yn = -0.22 + 0.06 * Math.sin(b * 3 + time * 0.018);
            double r = 0.82 + 0.24 * Math.sin(u * Math.PI);
            line(p(r, y, a), p(r, yn, b), 0.09 * Math.sin(u * Math.PI), LILAC, 0.08);
            line(p(r, y + 0.016, a), p(r, yn + 0.016, b), 0.005, GOLD, 0.24 * Math.sin(u * Math.PI));
        }
    }

    /**
     * A straight blend from a to b, lowered by up to 0.12 at the midpoint.
     */
    private static double[] link(double[] a, double[] b, double u) { double[] p = lerp(a, b, u); p[1] -= 0.12 * Math.sin(u * Math.PI); return p; }
    /**
     * Runs from (0, 1.21, 0) at u = 0 to 0.09 above end at u = 1; x and z grow as u², so the curve
     * leaves the axis slowly before bending out.
     */
    private static double[] meridian(double[] end, double u) { return new double[]{end[0] * u * u, 1.21 * (1 - u) + (end[1] + 0.09) * u, end[2] * u * u}; }
    /**
     * A 32-segment circle about the y axis at height y.
     */
    private void ring(double radius, double y, double width, int color, double alpha) { for (int j = 0; j < 32; j++) line(p(radius, y, j * TAU / 32), p(radius, y, (j + 1) * TAU / 32), width, color, alpha); }
    /**
     * An eight-faced solid: four equator points plus apexes 1.7·radius above and below. Each face
     * is a quad with the apex repeated. Alternate upper faces are darkened 20% and lower faces are
     * at 80% alpha. The lower faces list b before a, which gives them the same winding sense as
     * the upper faces.
     */
    private void jewel(double[] c, double radius, int color, double alpha) { for (int i = 0; i < 4; i++) { double[] a=add(c, Math.cos(i*TAU/4)*radius, 0, Math.sin(i*TAU/4)*radius), b=add(c, Math.cos((i+1)*TAU/4)*radius, 0, Math.sin((i+1)*TAU/4)*radius), top=add(c,0,radius*1.7,0), low=add(c,0,-radius*1.7,0); quad(top,a,b,top,i%2==0?color:mix(color,DARK_GOLD,0.20),alpha); quad(low,b,a,low,color,alpha*0.80);} }

    /**
     * Draws a segment as two crossed strips, so it has visible width from any view; segments or
     * widths near zero emit nothing.
     */
    private void line(double[] a, double[] b, double width, int color, double alpha) {
        double dx=b[0]-a[0], dy=b[1]-a[1], dz=b[2]-a[2], len=Math.sqrt(dx*dx+dy*dy+dz*dz);
        if (len<1e-9||width<1e-7) return; double nx=-dy, ny=dx, nz=0, n=Math.hypot(nx,ny);
        // n is the unit normal perpendicular to the segment in the xy plane, falling back to the x
        // axis when the segment points along z; b = d × n / len is a unit vector perpendicular to
        // both. The second strip uses b at 75% alpha.
        if(n<1e-9){nx=1;ny=0;n=1;} nx/=n; ny/=n; double bx=-dz*ny/len, by=dz*nx/len, bz=(dx*ny-dy*nx)/len;
        strip(a,b,nx*width/2,ny*width/2,nz,color,alpha); strip(a,b,bx*width/2,by*width/2,bz*width/2,color,alpha*0.75);
    }
    /**
     * One quad between a and b, offset by ±(x, y, z) on each end, so the strip is twice the offset
     * wide.
     */
    private void strip(double[] a,double[] b,double x,double y,double z,int color,double alpha){quad(add(a,-x,-y,-z),add(a,x,y,z),add(b,x,y,z),add(b,-x,-y,-z),color,alpha);}
    /**
     * Unpacks 0xRRGGBB into floats from 0 to 1, ignores higher bits, clamps alpha to [0, 1], and
     * emits a, b, c, d in that order.
     */
    private void quad(double[] a,double[] b,double[] c,double[] d,int color,double alpha){
        float r=((color>>16)&255)/255f,g=((color>>8)&255)/255f,blue=(color&255)/255f,opacity=(float)Math.max(0,Math.min(1,alpha));
        for(double[] p:new double[][]{a,b,c,d})out.emit((float)p[0],(float)p[1],(float)p[2],r,g,blue,opacity);
    }
    /**
     * A point at radius r and angle a in the xz plane, at height y.
     */
    private static double[] p(double r,double y,double a){return new double[]{Math.cos(a)*r,y,Math.sin(a)*r};}
    private static double[] add(double[] p,double x,double y,double z){return new double[]{p[0]+x,p[1]+y,p[2]+z};}
    private static double[] lerp(double[] a,double[] b,double u){return new double[]{a[0]+(b[0]-a[0])*u,a[1]+(b[1]-a[1])*u,a[2]+(b[2]-a[2])*u};}
    /**
     * A per-channel blend with u clamped to [0, 1] and the result truncated; for example, mixing
     * 0x000000 and 0xffffff at 0.5 gives 127.5, truncated to 0x7f7f7f.
     */
    private static int mix(int a,int b,double u){u=Math.max(0,Math.min(1,u));int r=(int)(((a>>16)&255)*(1-u)+((b>>16)&255)*u),g=(int)(((a>>8)&255)*(1-u)+((b>>8)&255)*u),bl=(int)((a&255)*(1-u)+(b&255)*u);return (r<<16)|(g<<8)|bl;}
}
