/*
 * Paints crack overlays that grow in from all four edges of a surface as stacks rise, through a
 * Canvas that only fills rectangles. render turns the stack count into opacity, branch count and
 * depth, and lays out zig-zag cracks for each edge. crack maps each segment from edge-relative
 * depth and position to pixels and draws it in three passes. line rasterises a segment as one
 * rectangle per row.
 */
package cn.ixvemex.generated.mod4a201094;

public final class LawEaterDissonanceArt {
    public interface Canvas { void fill(int x1, int y1, int x2, int y2, int argb); }

    public static void render(Canvas canvas, int width, int height, int stacks, float animationTicks) {
        int clamped = LawEaterDissonanceRules.clampStacks(stacks);
        // Zero stacks, or a surface under 32 pixels on either side, draws nothing.
        if (clamped == 0 || width < 32 || height < 32) return;

        float strength = clamped / 10.0f;
        // The pulse swings between 0.86 and 1.0 over 120 animation ticks. At strength 0.5 and full
        // pulse, base alpha is round(122.5) = 123.
        float pulse = 0.93f + 0.07f * (float) Math.sin(animationTicks * Math.PI / 60.0);
        int base = Math.round((65.0f + 115.0f * strength) * pulse);
        // One branch per edge at 1 to 3 stacks, two at 4 to 6, three at 7 to 9.
        int branches = 1 + (clamped - 1) / 3;

        for (int edge = 0; edge < 4; edge++) {
            int length = edge < 2 ? height : width;
            int scaledSize = edge < 2 ? width : height;
            // How far cracks reach inward, never under 5 pixels; a 400-wide surface at strength
            // 0.5 gives round(37.2) = 37 for the left and right edges.
            int depth = Math.max(5, Math.round(scaledSize * (0.048f + strength * 0.09f)));
            for (int branch = 0; branch < branches; branch++) {
                double t = (branch + 0.54 + (edge % 2) * 0.16) / (branches + 0.2);
                double along = length * t;
                double direction = ((branch + edge) % 2 == 0 ? 1 : -1);
                double bend = Math.min(length * 0.025, depth * 0.45) * direction;
                // Five points zig-zag from the edge to full depth, with the bend changing sign by
                // branch and edge; the last segment is drawn as the tip.
                double[] d = {0, depth * 0.25, depth * 0.46, depth * 0.68, depth};
                double[] c = {along, along + bend, along + bend * 0.28, along + bend * 1.20, along + bend * 0.64};
                for (int segment = 0; segment < 4; segment++) {
                    crack(canvas, width, height, edge, d[segment], c[segment],
                            d[segment + 1], c[segment + 1], base, segment == 3);
                }
                crack(canvas, width, height, edge, d[1], c[1], depth * 0.44,
                        along - bend * 0.85, base * 3 / 4, true);
                // Extra side spurs are added at 4 and at 8 stacks.
                if (clamped >= 4) {
                    crack(canvas, width, height, edge, d[2], c[2], depth * 0.78,
                            along - bend * 0.66, base * 4 / 5, false);
                    crack(canvas, width, height, edge, depth * 0.78, along - bend * 0.66,
                            depth * 0.94, along - bend * 1.08, base * 3 / 5, true);
                }
                if (clamped >= 8) {
                    crack(canvas, width, height, edge, d[3], c[3], depth * 0.89,
                            along + bend * 2.10, base * 2 / 3, true);
                }
            }
        }
    }

    private static void crack(Canvas canvas, int width, int height, int edge,
            double depthA, double alongA, double depthB, double alongB, int base, boolean tip) {
        // Edge 0 is the left side, 1 the right, 2 the top and 3 the bottom; depth runs inward from
        // that side.
        int axA = (int) Math.round(edge == 0 ? depthA : edge == 1 ? width - 1 - depthA : alongA);
        int ayA = (int) Math.round(edge == 2 ? depthA : edge == 3 ? height - 1 - depthA : alongA);
        int axB = (int) Math.round(edge == 0 ? depthB : edge == 1 ? width - 1 - depthB : alongB);
        int ayB = (int) Math.round(edge == 2 ? depthB : edge == 3 ? height - 1 - depthB : alongB);
        // A wide faint stroke, a darker middle stroke and a full-opacity core are drawn in that
        // order, each over the last, with alpha in the top byte.
        line(canvas, width, height, axA, ayA, axB, ayB, 2, (base / 4 << 24) | 0x6B35AC);
        line(canvas, width, height, axA, ayA, axB, ayB, 1, (base * 2 / 3 << 24) | 0x261C40);
        line(canvas, width, height, axA, ayA, axB, ayB, 0, (base << 24) | (tip ? 0xA4E8E7 : 0xD3B7FA));
    }

    private static void line(Canvas canvas, int width, int height,
            int x1, int y1, int x2, int y2, int radius, int color) {
        int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        if (steps == 0) return;
        int rectStart = x1, lastX = x1, lastY = y1;
        // Walks the major axis one step at a time and merges each run of points on one row into a
        // single fill. The extra final step sets y to Integer.MIN_VALUE to flush the last run.
        // From (0,0) to (4,1) it fills x 0 to 1 on row 0 and x 2 to 4 on row 1.
        for (int step = 1; step <= steps + 1; step++) {
            int x = step > steps ? x2 : Math.round(x1 + (float) ((x2 - x1) * step) / steps);
            int y = step > steps ? Integer.MIN_VALUE : Math.round(y1 + (float) ((y2 - y1) * step) / steps);
            if (y != lastY) {
                // Each run is widened by radius on every side and clipped to the surface, with
                // upper bounds one past the last pixel.
                canvas.fill(Math.max(0, Math.min(rectStart, lastX) - radius), Math.max(0, lastY - radius),
                        Math.min(width, Math.max(rectStart, lastX) + radius + 1),
                        Math.min(height, lastY + radius + 1), color);
                rectStart = x; lastY = y;
            }
            lastX = x;
        }
    }

    private LawEaterDissonanceArt() {}
}
