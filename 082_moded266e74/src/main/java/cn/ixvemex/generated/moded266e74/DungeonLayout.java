/*
 * Builds dungeon pieces (rooms, passages, stairs, conifers, cages) as block-state strings passed
 * to a Sink, limited to one rectangle of columns. Every write goes through put, which drops
 * columns outside that rectangle, so callers can draw shapes that cross it freely. Block variety
 * comes from noise, a hash of the seed and coordinates, so the same seed and position always give
 * the same block. Later writes overwrite earlier ones, so the order of steps inside each builder
 * decides what remains.
 */
package cn.ixvemex.generated.moded266e74;

/**
 * 提供可复用的房间语法，只在构造器给定的列范围内放置方块。
 */
public final class DungeonLayout {
    @FunctionalInterface
    public interface Sink {
        /**
         * blockEntity is "" for plain blocks; chest and spawner pass a payload prefixed with
         * "loot:" or "spawn:".
         */
        void set(int x, int y, int z, String state, String blockEntity);
    }

    public static final String AIR = "minecraft:cave_air";
    private final Sink sink;
    private final int minX, maxX, minZ, maxZ;
    public final long seed;
    public static final String BARS_NS = "minecraft:iron_bars[north=true,south=true]";
    public static final String BARS_EW = "minecraft:iron_bars[east=true,west=true]";

    public DungeonLayout(Sink sink, int minX, int maxX, int minZ, int maxZ, long seed) {
        this.sink = sink; this.minX = minX; this.maxX = maxX; this.minZ = minZ; this.maxZ = maxZ; this.seed = seed;
    }

    public boolean containsColumn(int x, int z) { return x >= minX && x <= maxX && z >= minZ && z <= maxZ; }
    public void put(int x, int y, int z, String state) { put(x, y, z, state, ""); }
    public void put(int x, int y, int z, String state, String blockEntity) {
        if (containsColumn(x, z)) sink.set(x, y, z, state, blockEntity);
    }
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, String state) {
        // Only x and z are clamped to the rectangle, and y is not. A range with x1 > x2 or y1 > y2
        // writes nothing.
        for (int x = Math.max(x1, minX); x <= Math.min(x2, maxX); x++)
            for (int z = Math.max(z1, minZ); z <= Math.min(z2, maxZ); z++)
                for (int y = y1; y <= y2; y++) put(x, y, z, state);
    }
    public void chest(int x, int y, int z, String normalTable) { put(x, y, z, "minecraft:chest[facing=south]", "loot:" + normalTable); }
    /**
     * A type without a namespace is prefixed, so "skeleton" becomes
     * "spawn:twilightforest:skeleton", while "minecraft:zombie" is kept as given.
     */
    public void spawner(int x, int y, int z, String type) { put(x, y, z, "minecraft:spawner", "spawn:" + (type.contains(":") ? type : "twilightforest:" + type)); }

    /** 稳定 hash，不访问外部随机源。 */
    public int noise(int x, int y, int z, int buckets) {
        // Coordinates are spread by large multipliers and then mixed with shift-xor-multiply
        // rounds. floorMod keeps the result in [0, buckets) even when n is negative, and buckets
        // must be nonzero.
        long n = seed ^ x * 341873128712L ^ z * 132897987541L ^ y * 42317861L;
        n = (n ^ (n >>> 30)) * -4658895280553007687L; n = (n ^ (n >>> 27)) * -7723592293110705685L; n ^= n >>> 31;
        return (int) Math.floorMod(n, (long) buckets);
    }

    public String brick(int x, int y, int z) {
        // Halving x and z makes neighbouring columns share a value. Java division truncates toward
        // zero, so x = -1, 0 and 1 all map to 0. Out of 12 buckets, 2 give mossy, 1 cracked and 9
        // plain bricks.
        int n = noise(x / 2, y, z / 2, 12);
        if (n < 2) return "minecraft:mossy_stone_bricks";
        else if (n == 2) return "minecraft:cracked_stone_bricks";
        else return "minecraft:stone_bricks";
    }

    public void room(int x1, int floor, int z1, int x2, int ceiling, int z2) {
        // The stone casing reaches one block past the walls and two past floor and ceiling, and is
        // drawn first so the brick shell and air interior overwrite its inner part.
        fill(x1 - 1, floor - 2, z1 - 1, x2 + 1, ceiling + 2, z2 + 1, "minecraft:stone");
        for (int x = Math.max(x1, minX); x <= Math.min(x2, maxX); x++) {
            for (int z = Math.max(z1, minZ); z <= Math.min(z2, maxZ); z++) {
                for (int y = floor; y <= ceiling; y++) {
                    boolean shell = x == x1 || x == x2 || z == z1 || z == z2 || y == floor || y == ceiling;
                    put(x, y, z, shell ? brick(x, y, z) : AIR);
                }
            }
        }
        // Pillars stand every 6 blocks from x1 + 3 and stop before x2 - 1; for x1 = 0 and x2 = 20
        // they land at 3, 9 and 15.
        for (int x = x1 + 3; x < x2 - 1; x += 6) {
            fill(x, floor + 1, z1 + 1, x, ceiling - 1, z1 + 1, "minecraft:polished_deepslate");
            fill(x, floor + 1, z2 - 1, x, ceiling - 1, z2 - 1, "minecraft:polished_deepslate");
            put(x, floor + 3, z1 + 2, "minecraft:wall_torch[facing=south]");
            put(x, floor + 3, z2 - 2, "minecraft:wall_torch[facing=north]");
        }
        // The top-slab ledges run the full length under the ceiling and overwrite the pillar
        // blocks at ceiling - 1.
        fill(x1 + 1, ceiling - 1, z1 + 1, x2 - 1, ceiling - 1, z1 + 1, "minecraft:stone_brick_slab[type=top]");
        fill(x1 + 1, ceiling - 1, z2 - 1, x2 - 1, ceiling - 1, z2 - 1, "minecraft:stone_brick_slab[type=top]");
    }

    public void passage(int x1, int floor, int z1, int x2, int z2) {
        // The casing spans floor - 1 to floor + 5 and the air spans floor + 1 to floor + 4,
        // leaving brick at floor level and a 4-high opening.
        fill(x1 - 1, floor - 1, z1 - 1, x2 + 1, floor + 5, z2 + 1, "minecraft:stone_bricks");
        fill(x1, floor + 1, z1, x2, floor + 4, z2, AIR);
    }

    public void stairsZ(int cx, int z1, int z2, int y1, int y2, int width) {
        // When z1 == z2 both step and length are 0, so only one slice is drawn at y1; Math.max(1,
        // length) avoids division by zero.
        int step = Integer.signum(z2 - z1); int length = Math.abs(z2 - z1);
        for (int i = 0; i <= length; i++) {
            // Height is interpolated with integer division; for z 0→10 and y 0→5, slice i = 3 sits
            // at y = 15 / 10 = 1.
            int z = z1 + step * i; int y = y1 + (y2 - y1) * i / Math.max(1, length);
            fill(cx - width - 1, y - 2, z, cx + width + 1, y + 6, z, "minecraft:stone_bricks");
        }
        for (int i = 0; i <= length; i++) {
            int z = z1 + step * i; int y = y1 + (y2 - y1) * i / Math.max(1, length);
            fill(cx - width, y + 1, z, cx + width, y + 5, z, AIR);
            // The facing points toward the higher end of the run: south when the stairs climb
            // toward larger z, north otherwise, including when y1 == y2 and z increases.
            fill(cx - width, y, z, cx + width, y, z, "minecraft:stone_brick_stairs[facing=" +
                    ((y2 > y1) == (step > 0) ? "south" : "north") + "]");
        }
    }

    /** Layered conifer: leaf rings that shrink with height around a spruce log trunk. */
    public void spruce(int cx, int floor, int cz, int height) {
        for (int y = 3; y <= height; y++) {
            // The radius shrinks with height and odd layers are one narrower; for height 10, y = 4
            // gives r = 3 and y = 5 gives r = 1. The test |x| + |z| <= r + 1 trims the corners of
            // each square.
            int r = Math.max(1, (height - y) / 3 + (y % 2 == 0 ? 1 : 0));
            for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++)
                if (Math.abs(x) + Math.abs(z) <= r + 1) put(cx + x, floor + y, cz + z, "minecraft:spruce_leaves[persistent=true]");
        }
        // The trunk is drawn after the leaves so the log replaces the leaves at the centre column;
        // the leaves still reach floor + height, one block above the trunk top.
        fill(cx, floor + 1, cz, cx, floor + height - 1, cz, "minecraft:spruce_log");
    }

    /** Iron-bar cage on an obsidian ring with deepslate corners, an opening in the middle of each side and a slab cap. */
    public void cage(int x1, int floor, int z1, int x2, int z2, int height, boolean gates) {
        int midX = (x1 + x2) / 2, midZ = (z1 + z2) / 2;
        for (int x = x1; x <= x2; x++) for (int z = z1; z <= z2; z++) {
            boolean wall = x == x1 || x == x2 || z == z1 || z == z2;
            if (!wall) continue;
            // Each side has a 3-wide opening centred on its midpoint, using the integer midpoint
            // (x1 + x2) / 2.
            boolean gate = (z == z1 || z == z2) && Math.abs(x - midX) <= 1 || (x == x1 || x == x2) && Math.abs(z - midZ) <= 1;
            put(x, floor, z, "minecraft:obsidian");
            for (int y = 1; y <= height; y++) {
                String bars = x == x1 || x == x2 ?
                        "minecraft:iron_bars[north=true,south=true]" : "minecraft:iron_bars[east=true,west=true]";
                // Openings are air for y 1..3, with a fence gate at y = 1 only when gates is true.
                // Above y 3 the openings carry bars like the rest of the wall, and corner columns
                // get polished deepslate.
                String state = gate && y <= 3 ? (y == 1 && gates ? "minecraft:dark_oak_fence_gate[facing=" + (x == x1 || x == x2 ? "east" : "north") + "]" : AIR) :
                        (x == x1 || x == x2) && (z == z1 || z == z2) ? "minecraft:polished_deepslate" : bars;
                put(x, floor + y, z, state);
            }
            // The slab cap covers every wall column, openings included.
            put(x, floor + height + 1, z, "minecraft:polished_deepslate_slab");
        }
    }
}
