/*
 * Geometry for a square court spanning -80..79 on both x and z, plus a 32-block blend band around
 * it. distance measures how far a column lies outside the square. weight turns that distance into
 * a smooth 1-to-0 factor, which surface uses to pull natural ground height toward the terrace
 * height. The remaining predicates pick approach strips and the vertical zone from floorY - 16
 * upward that is protected or kept free of features.
 */
package cn.ixvemex.generated.moded266e74;

public final class CourtTerrain {
    public static final int VERSION = 1;
    public static final int BLEND = 32;
    /**
     * With BLEND 32 these are -112 and 111, the outer edge of the blend band.
     */
    public static final int MIN = -80 - BLEND, MAX = 79 + BLEND;

    private CourtTerrain() {}

    public static boolean inside(int x, int z) {
        return x >= -80 && x <= 79 && z >= -80 && z <= 79;
    }

    public static double distance(int x, int z) {
        // Zero anywhere inside the span on that axis; for example x = 90 gives 11 and x = -85
        // gives 5.
        int dx = Math.max(0, Math.max(-80 - x, x - 79));
        int dz = Math.max(0, Math.max(-80 - z, z - 79));
        return Math.hypot(dx, dz);
    }

    public static double weight(int x, int z) {
        // Weight is 1 up to distance 3 and 0 from distance 32 outward, following a smoothstep in
        // between; distance 17.5 gives t = 0.5 and weight 0.5.
        double t = Math.min(1, Math.max(0, (distance(x, z) - 3) / 29.0));
        return 1 - t * t * (3 - 2 * t);
    }

    public static int surface(int x, int z, int naturalY, int terraceY) {
        return (int) Math.round(naturalY + (terraceY - naturalY) * weight(x, z));
    }

    public static boolean approach(int x, int z) {
        if (inside(x, z)) return false;
        // Outside the court this keeps strips within 4 of either axis, plus two 2-wide strips on
        // the negative-z side at x -61..-60 and 61..62.
        return Math.abs(x) <= 4 || Math.abs(z) <= 4 || (z < -80 && (x >= -61 && x <= -60 || x >= 61 && x <= 62));
    }

    public static boolean excludeFeature(int x, int y, int z, int floorY) {
        return distance(x, z) <= 8 && y >= floorY - 16;
    }

    public static boolean protect(int x, int y, int z, int floorY) {
        return inside(x, z) && y >= floorY - 16;
    }

    public static boolean conflicts(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int floorY) {
        // Box overlap against the court on x and z; y has only a lower bound, so any box reaching
        // floorY - 16 or higher conflicts.
        return maxX >= -80 && minX <= 79 && maxZ >= -80 && minZ <= 79 && maxY >= floorY - 16;
    }
}
