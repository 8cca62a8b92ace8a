/*
 * Emits a flat ring as quads sent to a VertexSink, four vertices per quad in order. The circle is
 * split into 128 segments. For each segment, the top and bottom faces each get four overlapping
 * bands running inward from the rim: red rim, red-to-ink blend, ink to a mottled core, and core
 * fading to clear. The rim then gets three vertical wall quads, ink above and below a thin red
 * stripe. That gives 11 quads per segment and 1408 per call.
 */
package cn.ixvemex.generated.bossboss1pngbossbos.client;

public final class ChiyouWaveMesh {

    private static final int SEGMENTS = 128;
    private static final double HALF_HEIGHT = 0.065D;

    private static final double RED_HALF_HEIGHT = 0.005D;
    private static final double RED_RIM_WIDTH = 0.65D;
    private static final double MIX_WIDTH = 0.34D;
    private static final double INNER_DIAMETER = 3.0D;

    /**
     * RGBA colours; each emitted alpha is further multiplied by the caller's alpha.
     */
    private static final float[] INK = {0.006F, 0.007F, 0.009F, 0.99F};

    private static final float[] RED_RIM = {0.62F, 0.008F, 0.018F, 0.92F};

    private ChiyouWaveMesh() {
    }

    public static void emit(double radius, double edgeWidth, float alpha, VertexSink sink) {
        if (radius <= 0D || edgeWidth <= 0D || alpha <= 0F) {
            return;
        }
        alpha = Math.min(1F, alpha);
        // The ink band reaches in to a radius of 1.5 unless edgeWidth is larger. For example,
        // radius 5 with edgeWidth 0.5 gives ink 3.5 and red 0.65, so the fade ends about 3.43 in
        // from the rim; radius 1 gives ink 0.5 and red 0.5.
        double ink = Math.max(edgeWidth, radius - INNER_DIAMETER / 2D);
        double red = Math.min(RED_RIM_WIDTH, ink);
        for (int i = 0; i < SEGMENTS; i++) {
            double a0 = 2D * Math.PI * i / SEGMENTS;
            double a1 = 2D * Math.PI * (i + 1) / SEGMENTS;
            double ink0 = inkWidth(ink, a0);
            double ink1 = inkWidth(ink, a1);
            float[] core0 = inkCore(a0);
            float[] core1 = inkCore(a1);
            float[] clear0 = {core0[0], core0[1], core0[2], 0F};
            float[] clear1 = {core1[0], core1[1], core1[2], 0F};

            // The same bands are emitted at y = -0.065 and y = 0.065, giving the ring a top and a
            // bottom face.
            for (double y : new double[]{-HALF_HEIGHT, HALF_HEIGHT}) {
                strip(sink, radius, a0, a1, 0D, 0D, red * 0.48D, red * 0.48D, y,
                        RED_RIM, RED_RIM, RED_RIM, RED_RIM, alpha);
                strip(sink, radius, a0, a1, red * 0.30D, red * 0.30D, red + MIX_WIDTH, red + MIX_WIDTH, y,
                        RED_RIM, RED_RIM, INK, INK, alpha);
                strip(sink, radius, a0, a1, red * 0.86D, red * 0.86D, ink0 * 0.62D, ink1 * 0.62D, y,
                        INK, INK, core0, core1, alpha);
                strip(sink, radius, a0, a1, ink0 * 0.62D, ink1 * 0.62D, ink0, ink1, y,
                        core0, core1, clear0, clear1, alpha);
            }
            wall(sink, radius, a0, a1, -HALF_HEIGHT, -RED_HALF_HEIGHT, INK, alpha);
            wall(sink, radius, a0, a1, -RED_HALF_HEIGHT, RED_HALF_HEIGHT, RED_RIM, alpha);
            wall(sink, radius, a0, a1, RED_HALF_HEIGHT, HALF_HEIGHT, INK, alpha);
        }
    }

    private static double inkWidth(double base, double angle) {
        // Jitter stays within ±0.025, so the width varies from 0.955 to 1.005 of base. Integer
        // multipliers on the angle make 0 and 2π agree, so the ring closes without a seam.
        double jitter = 0.012D * Math.sin(angle * 17D + 0.8D)
                + 0.008D * Math.sin(angle * 31D)
                + 0.005D * Math.cos(angle * 53D);
        return base * (0.98D + jitter);
    }

    private static float[] inkCore(double angle) {
        // Shade varies between 0.010 and 0.018, completing eleven cycles around the ring.
        float shade = (float) (0.010D + 0.008D * (0.5D + 0.5D * Math.sin(angle * 11D + 0.6D)));
        return new float[]{shade, shade, shade, 0.94F};
    }

    private static void strip(VertexSink sink, double radius, double a0, double a1,
                              double outer0, double outer1, double inner0, double inner1,
                              double y, float[] outerA, float[] outerB,
                              float[] innerA, float[] innerB, float alpha) {
        vertex(sink, radius, a0, outer0, y, outerA, alpha);
        vertex(sink, radius, a1, outer1, y, outerB, alpha);
        vertex(sink, radius, a1, inner1, y, innerB, alpha);
        vertex(sink, radius, a0, inner0, y, innerA, alpha);
    }

    private static void wall(VertexSink sink, double radius, double a0, double a1,
                             double y0, double y1, float[] color, float alpha) {
        vertex(sink, radius, a0, 0D, y0, color, alpha);
        vertex(sink, radius, a1, 0D, y0, color, alpha);
        vertex(sink, radius, a1, 0D, y1, color, alpha);
        vertex(sink, radius, a0, 0D, y1, color, alpha);
    }

    private static void vertex(VertexSink sink, double radius, double angle, double inset,
                               double y, float[] rgba, float alpha) {
        // Insets are measured inward from the rim and clamped, so an inset wider than the radius
        // collapses to the centre instead of crossing it.
        double r = Math.max(0D, radius - inset);
        sink.vertex(Math.cos(angle) * r, y, Math.sin(angle) * r,
                rgba[0], rgba[1], rgba[2], rgba[3] * alpha);
    }

    @FunctionalInterface
    public interface VertexSink {

        void vertex(double x, double y, double z, float red, float green, float blue, float alpha);
    }
}
