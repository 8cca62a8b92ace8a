/*
 * Maps a world seed and a block x, z to a Region whose grid cell, kind and phase offset are fixed
 * by the seed. A Region reports its bounds, its edge distance and whether it is active at a given
 * game time.
 */
package cn.ixvemex.generated.modd7d28d98;

/**
 * Deterministic 128-block law regions. Each region is active for 60 seconds of every
 * 360-second cycle, and area membership ignores height.
 */
public final class LawRegions {
    public static final int REGION_SIZE = 128;
    public static final int CYCLE_SECONDS = 360;
    public static final int ACTIVE_SECONDS = 60;

    public enum Kind { TIDE("tide"), ECHO("echo"), DUST("dust");
        private final String id; Kind(String id) { this.id = id; } public String id() { return id; }
    }

    public record Region(int x, int z, Kind kind, int phaseOffset) {
        /**
         * maxX and maxZ are one past the region's last block, which is why distanceToEdge
         * subtracts 1.
         */
        public int minX() { return x * REGION_SIZE; } public int minZ() { return z * REGION_SIZE; }
        public int maxX() { return minX() + REGION_SIZE; } public int maxZ() { return minZ() + REGION_SIZE; }
        public int distanceToEdge(int blockX, int blockZ) {
            // The result is 0 on any border block; block x 5 in region 0 gives min(5, 122) = 5 on
            // that axis.
            return Math.min(Math.min(blockX - minX(), maxX() - 1 - blockX), Math.min(blockZ - minZ(), maxZ() - 1 - blockZ));
        }
        /**
         * gameTime is divided by 20 ticks per second; for example, gameTime 2400 with offset 300
         * gives (120 + 300) mod 360 = 60, which is not active.
         */
        public int phase(long gameTime) { return Math.floorMod(Math.floorDiv(gameTime, 20L) + phaseOffset, CYCLE_SECONDS); }
        public boolean active(long gameTime) { return phase(gameTime) < ACTIVE_SECONDS; }
    }

    public static Region at(long seed, int blockX, int blockZ) {
        // floorDiv keeps negative coordinates correct: block -1 falls in region -1, which spans
        // -128 to -1.
        int x = Math.floorDiv(blockX, REGION_SIZE);
        int z = Math.floorDiv(blockZ, REGION_SIZE);
        // shift depends only on the seed, so kinds advance by one step per region along x and by
        // two steps per region along z.
        int shift = (int) Math.floorMod(mix(seed), 3L);
        int index = (int) Math.floorMod(x + 2L * z + shift, 3L);
        long hash = mix((x * 341873128712L) ^ (z * 132897987541L) ^ seed);
        int offset = Math.floorMod(hash, CYCLE_SECONDS);
        return new Region(x, z, Kind.values()[index], offset);
    }

    private static long mix(long value) {
        value ^= value >>> 30; value *= -4658895280553007687L;
        value ^= value >>> 27; value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    private LawRegions() {}
}
