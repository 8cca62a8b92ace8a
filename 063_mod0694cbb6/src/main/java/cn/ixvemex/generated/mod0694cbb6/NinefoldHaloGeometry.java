/*
 * Builds nine ring meshes once in the static block, then redraws them on every render call. Each
 * ring gets its own scale, spin, tilt, depth offset and final factor, all derived from the tick.
 * The static block and render share MESHES, indexed by ring from 0 to RINGS - 1, and COLORS
 * supplies one color per ring.
 */
package cn.ixvemex.generated.mod0694cbb6;

/** Nine autonomous offset rings. Their skew rates make the nested structure rotate, breathe and precess. */
public final class NinefoldHaloGeometry {
    public static final int RINGS = 9;
    private static final double TAU = Math.PI * 2.0;
    private static final int[] COLORS = {0xDB72FF, 0xAF75FF, 0xDD9BEF, 0xFFEAB0, 0xFFD258, 0xF6E89A, 0xBCAAF4, 0x817BEB, 0x6560F2};
    private static final CelestialHaloMesh[] MESHES = new CelestialHaloMesh[RINGS];

    static {
        for (int ring = 0; ring < RINGS; ring++) {
            CelestialHaloMesh mesh = new CelestialHaloMesh();
            MESHES[ring] = mesh;
            double radius = radius(ring);
            // Rings 3 to 5 get width 0.047 and the rest get 0.033. Depth cycles 0.032, 0.038,
            // 0.044 with ring % 3.
            double width = ring >= 3 && ring <= 5 ? 0.047 : 0.033;
            double depth = 0.032 + (ring % 3) * 0.006;
            int color = COLORS[ring];
            int steps = 64;
            mesh.band(radius, width, depth, 0.0, TAU, steps, color, 0.78);
            // The side value of -1 or 1 repeats the edge arcs, spokes and short arcs at mirrored
            // depth offsets, each pushed a small margin past the band depth.
            for (int side : new int[]{-1, 1}) {
                mesh.arc(radius - width * 0.72, 0.0, TAU, side * (depth + 0.003), 0.0035, 0xF8DEFF, 0.72, steps);
                mesh.arc(radius + width * 0.72, 0.0, TAU, side * (depth + 0.003), 0.004, color, 0.84, steps);
                // Spoke count grows with the ring: ring 0 gets 12 and ring 8 gets 28. Every second
                // spoke also gets a short arc spanning 0.03 radians.
                int count = 12 + ring * 2;
                for (int j = 0; j < count; j++) {
                    double a = TAU * j / count;
                    mesh.tube(CelestialHaloMesh.polar(radius - width * 0.5, a, side * (depth + 0.005)),
                            CelestialHaloMesh.polar(radius + width * 0.5, a, side * (depth + 0.005)), .0045, 0xFFF3D5, .85);
                    if (j % 2 == 0) {
                        mesh.arc(radius, a, a + 0.03, side * (depth + 0.006), 0.003, 0xFBE5FF, 0.85, 2);
                    }
                }
            }
            for (int j = 0; j < 6; j++) {
                // Six crystals per ring, with the pattern rotated 0.13 radians further for each
                // ring. Ring 8 passes 0.16 and 0.035 where the others pass 0.052 and 0.020.
                mesh.crystal(radius + width, TAU * j / 6.0 + ring * 0.13, ring == 8 ? 0.16 : 0.052,
                        ring == 8 ? 0.035 : 0.020, 0.029, color, 0.86);
            }
        }
    }

    public static double radius(int ring) {
        // Radii step by 0.16 from 0.40, so ring 8 sits at 1.68.
        return 0.40 + ring * 0.16;
    }

    public static double scale(int ring, double tick) {
        // Swings between 0.85 and 1.15, and each ring lags the previous one by 0.62 radians of
        // phase.
        return 1.0 + Math.sin(tick * 0.038 - ring * 0.62) * 0.15;
    }

    public static double spin(int ring, double tick) {
        // Even rings turn with the tick and odd rings against it, and outer rings turn faster. At
        // tick 100, ring 0 is at 0.8 and ring 1 at -0.94 + 0.21 = -0.73.
        return ((ring % 2 == 0 ? 1 : -1) * tick) * (0.008 + ring * 0.0014) + ring * 0.21;
    }

    public static void render(HunyuanHaloGeometry.Vertex out, double tick) {
        for (int ring = 0; ring < RINGS; ring++) {
            double tiltX = 0.24 * Math.sin(ring * 1.91 + tick * 0.009) + (ring % 2 == 0 ? 0.17 : -0.17);
            double tiltY = 0.27 * Math.cos(ring * 1.37 - tick * 0.011);
            // The depth argument runs from -0.14 for ring 0 to 0.14 for ring 8. The last argument
            // swings between 0.76 and 1.0.
            MESHES[ring].draw(CelestialHaloMesh.transform(out, scale(ring, tick), spin(ring, tick),
                    tiltX, tiltY, 0, 0, (ring - 4) * 0.035, 0.88 + 0.12 * Math.sin(tick * 0.024 + ring)));
        }
    }

    private NinefoldHaloGeometry() {
    }
}
