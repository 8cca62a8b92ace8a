/*
 * Shapes the ground around a larger yeti court. weight is 1 within 76 blocks and falls by
 * smoothstep to 0 at a wobbly edge near 106. top lifts the natural height toward
 * GrandYetiLayout.surface by that weight, keeps it at least 6 above the roof within 80 blocks, and
 * lowers it in a notch for the entrance.
 */
package cn.ixvemex.generated.moded266e74;

public final class YetiTerrain {
    private YetiTerrain() {
    }

    public static double weight(int x, int z) {
        double angle = Math.atan2(z, x);
        // Two sine terms move the edge between 100 and 112 depending on the angle.
        double edge = 106.0 + 4.0 * Math.sin(angle * 3.0 + 0.8) + 2.0 * Math.sin(angle * 7.0);
        double t = Math.max(0, Math.min(1, (edge - Math.hypot(x, z)) / (edge - 76.0)));
        return t * t * (3 - 2 * t);
    }

    public static int top(int x, int z, int natural) {
        double w = weight(x, z);
        int minimum = GrandYetiLayout.surface(x, z);
        int top = (int) Math.round(natural + Math.max(0, minimum - natural) * w);
        if (Math.hypot(x, z) <= 80) {
            top = Math.max(top, GrandYetiLayout.roof(x, z) + 6);
        }
        // Inside the notch, the height fades toward 0 near the centre line and the inner end, and
        // is kept in full at |x|>=9 or z<=-110.
        if (z <= -96 && z >= -110 && Math.abs(x) <= 9) {
            double along = Math.max(0, Math.min(1, (-96 - z) / 14.0));
            double across = Math.max(0, Math.min(1, (Math.abs(x) - 4) / 5.0));
            double retain = Math.max(along, across);
            retain = retain * retain * (3 - 2 * retain);
            top = (int) Math.round(top * retain);
        }
        return top;
    }

    public static boolean entrance(int x, int z) {
        return Math.abs(x) <= 6 && z >= -96 && z <= -70;
    }

    public static int interpolate(int x, int z, int h00, int h10, int h01, int h11) {
        // Bilinear blend of four corner heights by position within a 16-block cell.
        double u = Math.floorMod(x, 16) / 16.0;
        double v = Math.floorMod(z, 16) / 16.0;
        return (int) Math.round((h00 * (1 - u) + h10 * u) * (1 - v) + (h01 * (1 - u) + h11 * u) * v);
    }
}
