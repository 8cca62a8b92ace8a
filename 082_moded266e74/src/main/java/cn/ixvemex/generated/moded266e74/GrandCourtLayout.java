/*
 * Builds a fixed block layout for a square site spanning -80..79 on x and z and -16..32 in height,
 * passing every block to a Sink callback. A static generate call makes an instance clipped to the
 * requested window and runs the build steps in a fixed order: terrain, boundary wall, gateways,
 * raised galleries, corner chambers, central altar and ring pillars, then the temple additions
 * when the version allows them. Later steps call the sink again for positions already set, so the
 * order of calls decides which material comes last. Each block depends only on its absolute
 * coordinates and the seed, never on the window, so adjacent windows generated separately agree
 * where they meet.
 */
package cn.ixvemex.generated.moded266e74;

/**
 * Deterministic build program for the Grand Court.  Every block decision is written to a
 * {@link Sink}, and every variant comes from a stable coordinate hash of the seed.
 */
public final class GrandCourtLayout {
    /**
     * Absolute horizontal limits; the constructor clamps any requested window into this range.
     */
    public static final int MIN = -80;
    public static final int MAX = 79;
    /**
     * Vertical limits enforced by put; fill does not clip y itself.
     */
    public static final int BOTTOM = -16;
    public static final int TOP = 32;
    public static final int HOME_Y = 2;
    public static final int HOME_RADIUS = 76;

    /**
     * Receives every block; the same coordinate can be sent several times as later steps overwrite
     * earlier ones.
     */
    private final Sink sink;
    /**
     * Requested window intersected with MIN..MAX; if it lies wholly outside, min exceeds max and
     * every loop runs zero times.
     */
    private final int minX;
    private final int maxX;
    private final int minZ;
    private final int maxZ;
    /**
     * Versions below TEMPLE_VERSION skip the temple pass and use the per-block palette; below
     * EDGE_VERSION the court has a flat rim, a drop to -3 and axis ramps instead of stepped tiers.
     */
    public static final int CURRENT_VERSION = 4;
    public static final int TEMPLE_VERSION = 3;
    public static final int EDGE_VERSION = 4;
    /**
     * Half-width of the central square; together with BATTLE_BEVEL it defines an octagon by
     * cutting the corners where |x|+|z| exceeds 84.
     */
    public static final int BATTLE_HALF = 50;
    public static final int BATTLE_BEVEL = 84;
    private final long seed;
    private final boolean temple;
    private final boolean safeEdge;

    private GrandCourtLayout(Sink sink, int minX, int maxX, int minZ, int maxZ, long seed, int version) {
        this.sink = sink;
        this.minX = Math.max(MIN, minX);
        this.maxX = Math.min(MAX, maxX);
        this.minZ = Math.max(MIN, minZ);
        this.maxZ = Math.min(MAX, maxZ);
        this.seed = seed;
        // Older versions keep their palette and plateau tiers; generate(...) without a version
        // uses the current blueprint.
        this.temple = version >= TEMPLE_VERSION;
        this.safeEdge = version >= EDGE_VERSION;
    }

    public static void generate(Sink sink, int minX, int maxX, int minZ, int maxZ, long seed) {
        generate(sink, minX, maxX, minZ, maxZ, seed, CURRENT_VERSION);
    }

    public static void generate(Sink sink, int minX, int maxX, int minZ, int maxZ, long seed, int version) {
        new GrandCourtLayout(sink, minX, maxX, minZ, maxZ, seed, version).generate();
    }

    /**
     * Multiplication binds tighter than xor, so each int coordinate is widened and scaled before
     * mixing with the seed; the two shifts and multiplies are the SplitMix64 finalizer. floorMod
     * keeps the result in 0..bound-1 even when n is negative; bound must be positive or floorMod
     * throws.
     */
    private int wear(int x, int y, int z, int bound) {
        long n = seed ^ x * 341873128712L ^ z * 132897987541L ^ y * 42317861L;
        n = (n ^ n >>> 30) * 0xbf58476d1ce4e5b9L;
        n = (n ^ n >>> 27) * 0x94d049bb133111ebL;
        return (int) Math.floorMod(n ^ n >>> 31, (long) bound);
    }

    /**
     * In temple mode, moss comes in clumps: the hash of a 4x3x4 cell marks it damp with chance
     * 2/7, and inside a damp cell 4 of 5 blocks become MOSS. Otherwise each block rolls 0..12
     * independently: 0..2 give MOSS, 3 gives SCALE, 4..12 give LIME.
     */
    private Material stone(int x, int y, int z) {
        if (temple) {
            boolean damp = wear(Math.floorDiv(x, 4), Math.floorDiv(y, 3), Math.floorDiv(z, 4), 7) < 2;
            return damp && wear(x, y, z, 5) != 0 ? Material.MOSS : Material.LIME;
        }
        int roll = wear(x, y, z, 13);
        return roll < 3 ? Material.MOSS : roll == 3 ? Material.SCALE : Material.LIME;
    }

    /**
     * The single point where blocks reach the sink: anything outside the window or BOTTOM..TOP is
     * dropped, and a null material is replaced by the stone variant hashed for that exact
     * position.
     */
    private void put(int x, int y, int z, Material material) {
        if (x < minX || x > maxX || z < minZ || z > maxZ || y < BOTTOM || y > TOP) {
            return;
        }
        sink.set(x, y, z, material == null ? stone(x, y, z) : material);
    }

    /**
     * Inclusive box; callers must pass the smaller corner first or nothing is written, which is
     * why mirrored calls wrap their bounds in Math.min and Math.max. Only x and z are pre-clipped
     * to the window; y is left to put.
     */
    private void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material material) {
        for (int x = Math.max(minX, x1); x <= Math.min(maxX, x2); x++) {
            for (int z = Math.max(minZ, z1); z <= Math.min(maxZ, z2); z++) {
                for (int y = y1; y <= y2; y++) {
                    put(x, y, z, material);
                }
            }
        }
    }

    /**
     * Example: platform(40, 40, 50, 84) is true since 40+40=80<=84, while (45, 45) fails the bevel
     * because 90>84.
     */
    public static boolean platform(int x, int z, int half, int bevelSum) {
        return Math.abs(x) <= half && Math.abs(z) <= half && Math.abs(x) + Math.abs(z) <= bevelSum;
    }

    /**
     * Signed outward distance from the octagonal court, zero or less inside; the bevel term is
     * halved with floorDiv so diagonal steps count like straight ones. Example: (55, 0) gives
     * max(5, -50, -14) = 5, and (45, 45) gives max(-5, -5, floorDiv(7, 2)) = 3.
     */
    public static int edgeDistance(int x, int z) {
        return Math.max(Math.max(Math.abs(x) - BATTLE_HALF, Math.abs(z) - BATTLE_HALF),
                Math.floorDiv(Math.abs(x) + Math.abs(z) - BATTLE_BEVEL + 1, 2));
    }

    /**
     * Each tier is two columns wide: distance 1..2 drops to -1, 3..4 to -2, and 5 or more to -3.
     * Example: (45, 45) has distance 3 and floor -2.
     */
    public static int edgeFloor(int x, int z) {
        int distance = edgeDistance(x, z);
        return distance <= 0 ? 0 : distance <= 2 ? -1 : distance <= 4 ? -2 : -3;
    }

    /**
     * Chooses the stair by the sign of the dominant axis; when |x| equals |z| the x branch wins.
     */
    private static Material inwardStair(int x, int z) {
        return Math.abs(x) >= Math.abs(z) ? (x < 0 ? Material.STAIR_E : Material.STAIR_W)
                : (z < 0 ? Material.STAIR_S : Material.STAIR_N);
    }

    /**
     * Twelve points on a circle of radius 38, starting at 15 degrees and 30 apart. Example: index
     * 0 gives round(36.70) = 37 here and round(9.83) = 10 in pillarZ.
     */
    public static int pillarX(int index) {
        return (int) Math.round(Math.cos(Math.toRadians(15 + index * 30)) * 38.0);
    }

    public static int pillarZ(int index) {
        return (int) Math.round(Math.sin(Math.toRadians(15 + index * 30)) * 38.0);
    }

    /**
     * Terrain has to run first because it clears each column to air and paves it; every structure
     * after it overwrites that ground. Corner chambers sit at (±61, ±61), and the end value tells
     * a chamber whether it lies at negative or positive z.
     */
    private void generate() {
        terrain();
        enclosure();
        for (int side : new int[]{-1, 1}) {
            gateway(side, false);
            gallery(side);
            for (int end : new int[]{-1, 1}) {
                chamber(side * 61, end * 61, end);
            }
        }
        gateway(-1, true);
        gateway(1, true);
        altar();
        pillars();
        // Temple pieces run last so they can clear and rebuild over the base gateways, galleries,
        // chambers and pillars.
        if (temple) {
            for (int side : new int[]{-1, 1}) {
                templeGateway(side, false);
                templeGateway(side, true);
                templeGallery(side);
                for (int end : new int[]{-1, 1}) {
                    templeChamber(side * 61, end * 61, end);
                }
            }
            templePillars();
            terraceDetails();
        }
    }

    /**
     * Works column by column: solid LIME below the floor height, air above it up to TOP, then one
     * paving block at floor level chosen by a sequence of rules in which each later matching rule
     * replaces the earlier choice.
     */
    private void terrain() {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // The widened octagon, half-width 56 and bevel 96, is the paved court; the ring
                // below is its outer band beyond half-width 50.
                boolean battle = platform(x, z, BATTLE_HALF + 6, BATTLE_BEVEL + 12);

                // Stepped tiers from edgeFloor in new versions; older ones keep the court at 0 and
                // drop straight to -3 beyond it.
                int floor = safeEdge ? edgeFloor(x, z) : battle ? 0 : -3;
                fill(x, BOTTOM, z, x, floor - 1, z, Material.LIME);
                fill(x, floor + 1, z, x, TOP, z, Material.AIR);

                int edge = Math.max(Math.abs(x), Math.abs(z));
                boolean cross = Math.abs(x) <= 4 || Math.abs(z) <= 4;
                boolean ring = battle && !platform(x, z, BATTLE_HALF, BATTLE_BEVEL + 2);
                double r = Math.hypot(x, z);
                Material paving = stone(x, floor, z);
                int growth;
                // Temple mode hashes 5x5 cells so grass grows in patches; growth below 5 passes
                // with chance 5/7 per cell or per block.
                growth = temple
                        ? wear(Math.floorDiv(x, 5), 0, Math.floorDiv(z, 5), 7)
                        : wear(x, 0, z, 7);
                if (battle && !cross && !ring && r > 28 && growth < 5) {
                    paving = wear(x, 1, z, 3) == 0 ? Material.MOSS : Material.GRASS;
                }
                if (!battle && edge < 70 && !cross) paving = Material.GRASS;
                // The band 71..75 lies just inside the wall at 76; the cross is the 9-wide strip
                // along each axis.
                if ((edge >= 71 && edge <= 75) || cross) paving = Material.LIME;
                if (battle && !platform(x, z, BATTLE_HALF + 5, BATTLE_BEVEL + 10)) paving = Material.SCALE;
                // Uses y 0 rather than the floor height, so this ring of radius 25..28 hashes the
                // same wherever the floor sits.
                if (r >= 25 && r < 28) paving = stone(x, 0, z);
                if (r >= 27 && r < 28 && wear(x, 4, z, 4) == 0) paving = Material.GLOW;
                if (safeEdge) {
                    int d = edgeDistance(x, z);
                    // Distances 0..6 get alternating SCALE and LIME stripes, overriding all
                    // earlier paving so each tier reads as its own band.
                    if (d >= 0 && d <= 6) {
                        paving = d % 2 == 0 ? Material.SCALE : Material.LIME;
                    }
                    put(x, floor, z, paving);
                    // A stair goes on the first column of each lower tier (distance 1, 3, 5), one
                    // above that tier's floor, so it sits level with the next tier's floor.
                    // Example: distance 3 has floor -2, stair at -1, and distance 2 has floor -1.
                    if (d >= 1 && d <= 5 && d % 2 == 1) {
                        put(x, floor + 1, z, inwardStair(x, z));
                    }
                } else {
                    put(x, floor, z, paving);
                }
            }
        }
        if (safeEdge) return;

        // Older versions only: on each axis a 9-wide ramp at distances 59, 58, 57 rises through y
        // -2, -1, 0, with stone filled beneath each step from -3.
        for (int side : new int[]{-1, 1}) {
            for (int step = 0; step < 3; step++) {
                int d = 59 - step;
                int y = -2 + step;
                for (int w = -4; w <= 4; w++) {
                    fill(w, -3, side * d, w, y - 1, side * d, null);
                    put(w, y, side * d, side < 0 ? Material.STAIR_S : Material.STAIR_N);
                    fill(side * d, -3, w, side * d, y - 1, w, null);
                    put(side * d, y, w, side < 0 ? Material.STAIR_E : Material.STAIR_W);
                }
            }
        }
    }

    /**
     * Walls at ±76 on both axes run y -2..0, with stone posts up to y 2 wherever t is a multiple
     * of 12. Gaps at the axes match gateway widths: 13 wide on the negative-z wall, where the main
     * gateway's piers begin at |t| = 7, and 9 wide elsewhere. The negative-z wall also leaves
     * 2-wide gaps at t -61..-60 and 61..62.
     */
    private void enclosure() {
        for (int side : new int[]{-1, 1}) {
            for (int t = -76; t <= 76; t++) {
                boolean secret = side < 0 && ((t >= -61 && t <= -60) || (t >= 61 && t <= 62));
                if (Math.abs(t) > (side < 0 ? 6 : 4) && !secret) {
                    fill(t, -2, side * 76, t, 0, side * 76, Material.SCALE);
                    if (t % 12 == 0) fill(t, -2, side * 76, t, 2, side * 76, null);
                }
                if (Math.abs(t) > 4) {
                    fill(side * 76, -2, t, side * 76, 0, t, Material.SCALE);
                    if (t % 12 == 0) fill(side * 76, -2, t, side * 76, 2, t, null);
                }
            }
        }
        // Behind those wall gaps, a two-high passage runs along z -79..-70 with a moss floor and a
        // leaves cap and sides. It ends at z -70, which is exactly the back-wall opening cut by
        // chamber for the negative-z corners.
        for (int cx : new int[]{-61, 61}) {
            fill(cx, -3, -79, cx + 1, -3, -70, Material.MOSS);
            fill(cx, -2, -79, cx + 1, -1, -70, Material.AIR);
            fill(cx - 2, -2, -79, cx - 1, 0, -76, Material.LEAVES);
            fill(cx + 2, -2, -79, cx + 3, 0, -76, Material.LEAVES);
            fill(cx, 0, -79, cx + 1, 0, -76, Material.LEAVES);
        }
    }

    /**
     * Builds over the gaps in the wall through depth 76..79. Columns with |t| >= width are solid
     * piers; inside, the arch soffit drops toward the piers. Example: width 5 and height 6 give
     * the soffit at y 4 for t 0..2 and y 2 at t 4. Nothing is cleared here; the opening relies on
     * the air left by terrain and the wall gap.
     */
    private void gateway(int side, boolean northSouth) {
        int width = northSouth && side < 0 ? 7 : 5;
        int height = northSouth && side < 0 ? 9 : 6;
        for (int d = 76; d <= 79; d++) {
            for (int t = -width - 1; t <= width + 1; t++) {
                int x = northSouth ? t : side * d;
                int z = northSouth ? side * d : t;
                if (Math.abs(t) >= width) {
                    fill(x, -2, z, x, height - 1, z, null);
                    put(x, 1, z, Material.SCALE);
                    put(x, height, z, Material.SLAB);
                } else {
                    int arch = height - 2 - Math.max(0, Math.abs(t) - width + 3);
                    fill(x, arch, z, x, height - 1, z, Material.SCALE);
                    put(x, height, z, Material.SLAB);
                    if (t == 0) put(x, height - 1, z, Material.GLOW);
                }
            }
        }
    }

    /**
     * A walkway at y 3 across d 63..69 runs z -49..49 with a break at |z| 26..28, slab rails on
     * both edges and glow every 8 along the centre. Every 12 blocks and at both ends it rests on
     * two columns and a crossbeam at y 2.
     */
    private void gallery(int side) {
        for (int z = -49; z <= 49; z++) {
            if (Math.abs(z) < 26 || Math.abs(z) > 28) {
                for (int d = 63; d <= 69; d++) {
                    int x = side * d;
                    put(x, 3, z, stone(x, 3, z));
                    if (d == 63 || d == 69) put(x, 4, z, Material.SLAB);
                    if (d == 66 && z % 8 == 0) put(x, 3, z, Material.GLOW);
                }
                if (z % 12 == 0 || Math.abs(z) == 49) {
                    for (int d : new int[]{63, 69}) {
                        fill(side * d, -2, z, side * d, 2, z, null);
                    }
                    for (int d = 64; d <= 68; d++) put(side * d, 2, z, Material.SCALE);
                }
            }
        }
        // At four points per side, a 5-wide three-step stair climbs outward to y 3 and a LIME
        // bridge continues at y 3 to d 64. The rail at d 63 is cleared to air there so the bridge
        // opens onto the walkway. Example new version: steps at d 46, 47, 48, bridge from 49.
        for (int z : new int[]{-36, -12, 12, 36}) {
            for (int step = 1; step <= 3; step++) {
                for (int w = -2; w <= 2; w++) {
                    int x = side * ((safeEdge ? 45 : 56) + step);
                    fill(x, -2, z + w, x, step - 1, z + w, null);
                    put(x, step, z + w, side < 0 ? Material.STAIR_W : Material.STAIR_E);
                }
            }
            int bridgeStart = safeEdge ? 49 : 60;
            fill(Math.min(side * bridgeStart, side * 64), 3, z - 2,
                    Math.max(side * bridgeStart, side * 64), 3, z + 2, Material.LIME);
            fill(side * 63, 4, z - 2, side * 63, 5, z + 2, Material.AIR);
        }
    }

    /**
     * A 19x19 room from -9 to +9 around (cx, cz), floor at -3, walls -2..3, and a y 4 slab roof
     * with a 7x7 hole in the middle.
     */
    private void chamber(int cx, int cz, int end) {
        fill(cx - 9, -3, cz - 9, cx + 9, -3, cz + 9, Material.LIME);
        fill(cx - 9, -2, cz - 9, cx + 9, 3, cz - 9, null);
        fill(cx - 9, -2, cz + 9, cx + 9, 3, cz + 9, null);
        fill(cx - 9, -2, cz - 8, cx - 9, 3, cz + 8, null);
        fill(cx + 9, -2, cz - 8, cx + 9, 3, cz + 8, null);
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                if (Math.abs(dx) >= 4 || Math.abs(dz) >= 4) put(cx + dx, 4, cz + dz, Material.SLAB);
            }
        }
        // cz equals end*61, so cz - end*9 is the wall nearer the court centre; it gets a 5-wide,
        // 4-high doorway under a stone lintel.
        int entryZ = cz - end * 9;
        fill(cx - 2, -2, entryZ, cx + 2, 1, entryZ, Material.AIR);
        fill(cx - 2, 2, entryZ, cx + 2, 2, entryZ, Material.SCALE);
        int outerX = cx + (cx < 0 ? -9 : 9);
        fill(outerX, -2, cz - 1, outerX, 0, cz + 1, Material.AIR);
        if (end < 0) {
            // This 2-wide opening is where the outer passage arrives for the negative-z chambers.
            fill(cx, -2, cz - 9, cx + 1, -1, cz - 9, Material.AIR);
            put(cx - 4, -2, cz, Material.SUPPLY_S);
            put(cx + 4, -2, cz, Material.SUPPLY_S);
        } else {
            fill(cx - 3, -2, cz - 1, cx + 3, -2, cz + 1, Material.SCALE);
            fill(cx - 2, -1, cz, cx + 2, 2, cz, Material.SHED);
            put(cx, 0, cz - 1, Material.MURAL_N);
            put(cx, 3, cz, Material.GLOW);
            fill(cx - 3, 3, cz, cx + 3, 3, cz, Material.SLAB);
            // The slab row covers the centre, so glow is set again afterwards to end at (cx, 3,
            // cz).
            put(cx, 3, cz, Material.GLOW);
        }
        // A two-deep, four-wide wall six blocks toward the far end; min and max order its z range
        // for either sign of end. Its inner face holds a 2x2 set of seal blocks, with the REWARD
        // variant in the lower corner nearer negative x.
        int sealZ = cz + end * 6;
        fill(cx - 2, -2, Math.min(sealZ, sealZ + end), cx + 1, 1, Math.max(sealZ, sealZ + end), Material.SCALE);
        for (int dx = -1; dx <= 0; dx++) {
            for (int y = -2; y <= -1; y++) {
                Material seal = end < 0 ? Material.SEAL_S : Material.SEAL_N;
                if (dx == -1 && y == -2) seal = end < 0 ? Material.REWARD_S : Material.REWARD_N;
                put(cx + dx, y, sealZ, seal);
            }
        }
        put(cx - 1, 0, sealZ, Material.GLOW);
        put(cx, 0, sealZ, Material.GLOW);
        for (int dx : new int[]{-6, 6}) {
            // entryZ - end is one block outside the entry wall, on the court side.
            put(cx + dx, -2, entryZ - end, Material.LEAVES);
            put(cx + dx, -1, entryZ - end, Material.LEAVES);
        }
    }

    /**
     * A disk of radius 24 (576 = 24²) in bands by squared distance: rim from 21 to 24 with a SCALE
     * edge from 23, water over a SCALE bed from 13 to 21 with four 5-wide LIME causeways, SHED
     * inside 13, and a raised dais up to radius 10 with a SCALE edge from 9.
     */
    private void altar() {
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                int r2 = x * x + z * z;
                if (r2 <= 576) {
                    if (r2 >= 441) put(x, 0, z, r2 >= 529 ? Material.SCALE : Material.LIME);
                    if (r2 >= 169 && r2 < 441) {
                        put(x, -1, z, Material.SCALE);
                        put(x, 0, z, Material.WATER);
                        if (Math.abs(x) <= 2 || Math.abs(z) <= 2) put(x, 0, z, Material.LIME);
                    }
                    if (r2 < 169) put(x, 0, z, Material.SHED);
                    if (r2 <= 100) put(x, 1, z, r2 >= 81 ? Material.SCALE : Material.SHED);
                }
            }
        }
        // A spiral of 281 points 2.7 degrees apart, 756 degrees or just over two turns, with
        // radius growing from 1.5 to about 7.3 so it stays on the dais; glow marks every 30th
        // point, ten in all.
        for (int t = 0; t <= 280; t++) {
            double angle = Math.toRadians(t * 2.7);
            double radius = 1.5 + t / 48.0;
            int x = (int) Math.round(Math.cos(angle) * radius);
            int z = (int) Math.round(Math.sin(angle) * radius);
            put(x, 1, z, Material.SCALE);
            if (t % 30 == 0) put(x, 1, z, Material.GLOW);
        }
        for (int w = -2; w <= 2; w++) {
            put(w, 1, -10, Material.STAIR_S);
            put(w, 1, 10, Material.STAIR_N);
            put(-10, 1, w, Material.STAIR_E);
            put(10, 1, w, Material.STAIR_W);
        }
        put(0, 1, 0, Material.GLOW);
        put(0, 2, 0, Material.SPAWNER);
    }

    /**
     * Maps gate-local coordinates onto the world: t runs along the wall, d counts outward distance
     * and is multiplied by side. With ns true t becomes x and side*d becomes z; otherwise they
     * swap. Both ranges are inclusive and t1, d1 must be the smaller ends.
     */
    private void gateFill(int side, boolean ns, int t1, int y1, int d1, int t2, int y2, int d2, Material material) {
        for (int t = t1; t <= t2; t++) {
            for (int d = d1; d <= d2; d++) {
                fill(ns ? t : side * d, y1, ns ? side * d : t,
                        ns ? t : side * d, y2, ns ? side * d : t, material);
            }
        }
    }

    /**
     * The main gate, north-south with side -1, gets opening 6 and crown 25; the others get 4 and
     * 18. Clearing |t| up to opening+2 from y -2 to 10 first removes the older gateway, including
     * its piers at the edge of the opening. Each pier then gets a wide base, a core up to crown-5,
     * trim rings, lit sconces on both faces and a stepped cap.
     */
    private void templeGateway(int side, boolean ns) {
        boolean main = ns && side < 0;
        int opening = main ? 6 : 4;
        int pier = opening + 3;
        int crown = main ? 25 : 18;
        gateFill(side, ns, -opening - 2, -2, 76, opening + 2, 10, 79, Material.AIR);
        for (int s : new int[]{-1, 1}) {
            int t = s * pier;
            gateFill(side, ns, t - 2, -2, 76, t + 2, -1, 79, Material.SCALE);
            gateFill(side, ns, t - 1, 0, 76, t + 1, crown - 5, 79, null);
            gateFill(side, ns, t, 2, 76, t, crown - 7, 76, Material.SCALE);
            gateFill(side, ns, t, 2, 79, t, crown - 7, 79, Material.SCALE);
            for (int y : new int[]{1, 8, crown - 6}) {
                gateFill(side, ns, t - 2, y, 76, t + 2, y, 79, Material.SCALE);
            }
            for (int face : new int[]{76, 79}) {
                gateFill(side, ns, t, 9, face, t, 11, face, Material.SHED);
                gateFill(side, ns, t, 12, face, t, 12, face, Material.GLOW);
            }
            gateFill(side, ns, t - 2, crown - 4, 76, t + 2, crown - 3, 79, null);
            gateFill(side, ns, t - 3, crown - 2, 75, t + 3, crown - 2, 79, Material.SCALE);
            gateFill(side, ns, t - 3, crown - 1, 75, t + 3, crown - 1, 79, Material.SLAB);
            gateFill(side, ns, t - 1, crown - 1, 77, t + 1, crown - 1, 79, null);
            gateFill(side, ns, t - 1, crown, 77, t + 1, crown, 79, Material.SLAB);
        }
        // The arch soffit sits at the lintel and steps down one per block beyond opening-3.
        // Example main gate: lintel 17, spring 17 at t 0 and 13 at t 7.
        int lintel = crown - 8;
        for (int t = -opening - 1; t <= opening + 1; t++) {
            int spring = lintel - Math.max(0, Math.abs(t) - (opening - 3));
            gateFill(side, ns, t, spring, 77, t, lintel, 79, null);
        }
        gateFill(side, ns, -pier, lintel + 1, 76, pier, lintel + 1, 79, Material.SCALE);
        gateFill(side, ns, -pier - 1, lintel + 2, 76, pier + 1, lintel + 2, 79, Material.SLAB);
        for (int t : new int[]{-4, 0, 4}) {
            gateFill(side, ns, t, lintel + 2, 78, t, lintel + 2, 79, Material.SCALE);
            gateFill(side, ns, t, lintel + 3, 78, t, crown - 4, 79, Material.SHED);
        }
        gateFill(side, ns, -pier, crown - 3, 77, pier, crown - 3, 79, null);
        gateFill(side, ns, -pier - 1, crown - 2, 76, pier + 1, crown - 2, 79, Material.SLAB);
        gateFill(side, ns, 0, lintel, 76, 0, lintel + 1, 76, Material.GLOW);
        gateFill(side, ns, 0, lintel, 79, 0, lintel + 1, 79, Material.GLOW);
    }

    /**
     * Seven stations along each walkway edge get three-wide columns from -2 to 19 with trim rings
     * and a capital. The lamp at x - side sits one block closer to the court.
     */
    private void templeGallery(int side) {
        int[] stations = {-48, -32, -20, 0, 20, 32, 48};
        for (int z : stations) {
            for (int d : new int[]{63, 69}) {
                int x = side * d;
                fill(x, -2, z - 1, x, 19, z + 1, null);
                fill(x, 5, z, x, 16, z, Material.SCALE);
                for (int y : new int[]{4, 8, 17, 19}) {
                    fill(x, y, z - 1, x, y, z + 1, Material.SCALE);
                }
                fill(x - 1, 18, z - 2, x + 1, 18, z + 2, null);
                fill(x - 1, 20, z - 2, x + 1, 20, z + 2, Material.SLAB);
                fill(x, 20, z - 1, x, 20, z + 1, null);
                put(x - side, 9, z, Material.SHED);
                put(x - side, 10, z, Material.GLOW);
            }
        }
        // Arches join station pairs; the two spans across the walkway break at |z| 26..28 are left
        // out. The soffit dips near stations. Example span -48..-32: spring 16 at z -48, 20 at
        // -44, 21 from -40.
        for (int[] span : new int[][]{{-48, -32}, {-20, 0}, {0, 20}, {32, 48}}) {
            for (int z = span[0]; z <= span[1]; z++) {
                int nearest = Math.min(z - span[0], span[1] - z);
                int spring = 21 - Math.max(0, 5 - nearest);
                for (int d : new int[]{63, 69}) {
                    int x = side * d;
                    fill(x, spring, z, x, 21, z, null);
                    put(x, 22, z, Material.SCALE);
                    fill(x - 1, 23, z, x + 1, 23, z, Material.SLAB);
                    // Merlons stand every fourth block from a station, each dropped with chance
                    // 1/4 by the hash.
                    if (nearest % 4 == 0 && wear(x, 25, z, 4) != 0) {
                        put(x, 23, z, Material.SCALE);
                        fill(x, 24, z, x, 25, z, null);
                        fill(x, 26, z - 1, x, 26, z + 1, Material.SLAB);
                    }
                    // Leaves hanging down from the arch.
                    if ((nearest == 6 || nearest == 9)) {
                        int drop = 2 + wear(x, 18, z, 4);
                        fill(x, 21 - drop, z, x, 21, z, Material.LEAVES);
                    }
                }
                for (int d : new int[]{63, 69}) {
                    put(side * d, 2, z, Material.SCALE);
                    // Under the walkway, stone fills only the three blocks nearest each station,
                    // forming small arches: nearest 0 fills y -1..1, nearest 2 only y 1.
                    int archBottom = 2 - Math.max(0, 3 - nearest);
                    fill(side * d, archBottom, z, side * d, 1, z, null);
                }
            }
            for (int z : new int[]{span[0], span[1]}) {
                fill(Math.min(side * 63, side * 69), 21, z,
                        Math.max(side * 63, side * 69), 21, z, Material.SCALE);
            }
        }
        for (int z : new int[]{-29, -25, 25, 29}) {
            put(side * 69, 4, z, Material.MOSS);
            put(side * 69, 5, z, Material.LEAVES);
        }
    }

    /**
     * Four corner towers at (±8, ±8) rise to 15 and frame two wall bands at y 4..6 and 12..13.
     * Window piers at t -4, 0 and 4 on every wall carry stone from 6 to 11.
     */
    private void templeChamber(int cx, int cz, int end) {
        for (int dx : new int[]{-8, 8}) {
            for (int dz : new int[]{-8, 8}) {
                fill(cx + dx - 1, -2, cz + dz - 1, cx + dx + 1, 13, cz + dz + 1, null);
                fill(cx + dx, 1, cz + dz, cx + dx, 11, cz + dz, Material.SCALE);
                for (int y : new int[]{3, 9, 14}) {
                    fill(cx + dx - 1, y, cz + dz - 1, cx + dx + 1, y, cz + dz + 1, Material.SCALE);
                }
                fill(cx + dx - 1, 15, cz + dz - 1, cx + dx + 1, 15, cz + dz + 1, Material.SLAB);
            }
        }
        for (int y : new int[]{5, 12}) {
            for (int t = -9; t <= 9; t++) {
                Material m = y == 5 ? Material.SCALE : Material.LIME;
                for (int s : new int[]{-1, 1}) {
                    if (y == 5) {
                        put(cx + t, 4, cz + s * 9, Material.SCALE);
                        put(cx + s * 9, 4, cz + t, Material.SCALE);
                    }
                    put(cx + t, y, cz + s * 9, m);
                    put(cx + s * 9, y, cz + t, m);
                    put(cx + t, y + 1, cz + s * 9, Material.SLAB);
                    put(cx + s * 9, y + 1, cz + t, Material.SLAB);
                }
            }
        }
        for (int s : new int[]{-1, 1}) {
            for (int t : new int[]{-4, 0, 4}) {
                fill(cx + t, 6, cz + s * 9, cx + t, 11, cz + s * 9, null);
                fill(cx + s * 9, 6, cz + t, cx + s * 9, 11, cz + t, null);
                fill(cx + t - 1, 11, cz + s * 9, cx + t + 1, 11, cz + s * 9, Material.SCALE);
                fill(cx + s * 9, 11, cz + t - 1, cx + s * 9, 11, cz + t + 1, Material.SCALE);
            }
        }
        // A four-step pyramid climbs from the far wall toward the centre. Each step narrows by one
        // and is backed solid from y 12 to the wall at ±9. Example step 0: width 6 at z = cz +
        // 8*end, stone at 14 and slab at 15; step 3: width 3 at cz + 5*end, stone at 17.
        for (int step = 0; step < 4; step++) {
            int width = 6 - step;
            int z = cz + end * (8 - step);
            fill(cx - width, 12, Math.min(z, cz + end * 9), cx + width, 13 + step, Math.max(z, cz + end * 9), null);
            fill(cx - width, 14 + step, z, cx + width, 14 + step, z, Material.SCALE);
            fill(cx - width, 15 + step, z, cx + width, 15 + step, z, Material.SLAB);
        }
        // Replaces the top step's centre stone and slab with a lit block.
        put(cx, 17, cz + end * 5, Material.SHED);
        put(cx, 18, cz + end * 5, Material.GLOW);
        for (int dx : new int[]{-6, 5}) {
            int x = cx + dx;
            int z = cz + end * 8;
            fill(x, 4, z, x + 1, 4, z, Material.MOSS);
            fill(x, 5, z, x + 1, 6, z, Material.LEAVES);
            // Each vine gets one or two extra leaves at y 7..8 from a two-way hash.
            fill(x, 7, z, x, 7 + wear(x, 8, z, 2), z, Material.LEAVES);
        }
        // As in chamber, front - end lies just outside the entry wall, so these lamps face the
        // court.
        int front = cz - end * 9;
        for (int dx : new int[]{-4, 4}) {
            fill(cx + dx, -2, front, cx + dx, 4, front, Material.SCALE);
            put(cx + dx, 1, front - end, Material.SHED);
            put(cx + dx, 3, front - end, Material.GLOW);
        }
    }

    /**
     * Uses the same twelve points as pillars. Clearing 5x5 to y 19 removes the base pillar's cap
     * and glow but keeps its y 0 pad. Indexes 0, 4 and 8 are broken at height 6; the rest reach 14
     * + i%3, from 14 to 16.
     */
    private void templePillars() {
        for (int i = 0; i < 12; i++) {
            int x = pillarX(i);
            int z = pillarZ(i);
            int height = i % 4 == 0 ? 6 : 14 + i % 3;
            fill(x - 2, 1, z - 2, x + 2, 19, z + 2, Material.AIR);
            fill(x - 1, 1, z - 1, x + 1, height, z + 1, null);
            fill(x - 1, 2, z - 1, x + 1, 2, z + 1, Material.SCALE);
            for (int y = 4; y <= height - 2; y++) {
                for (int s : new int[]{-1, 1}) {
                    put(x + s, y, z, Material.SCALE);
                    put(x, y, z + s, Material.SCALE);
                }
            }
            if (i % 4 == 0) {
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int rise = wear(x + dx, 7, z + dz, 3);
                        // rise is 0..2; at 0 the fill is empty and the slab sits directly on the
                        // stump.
                        fill(x + dx, height + 1, z + dz, x + dx, height + rise, z + dz, null);
                        put(x + dx, height + rise + 1, z + dz, Material.SLAB);
                    }
                }
                put(x + 1, 4, z + 1, Material.MOSS);
            } else {
                fill(x - 2, height - 1, z - 2, x + 2, height - 1, z + 2, Material.SCALE);
                fill(x - 2, height, z - 2, x + 2, height, z + 2, null);
                fill(x - 2, height + 1, z - 2, x + 2, height + 1, z + 2, Material.SLAB);
                fill(x - 1, height + 1, z - 1, x + 1, height + 1, z + 1, null);
                fill(x - 1, height + 2, z - 1, x + 1, height + 2, z + 1, Material.SLAB);
                // Together with the outer branch, this selects i = 1, 7 and 10.
                if (i % 3 == 1) {
                    fill(x + 2, height - 3, z, x + 2, height, z, Material.LEAVES);
                    put(x + 2, height - 4, z, Material.LEAVES);
                }
            }
        }
    }

    /**
     * Road borders at ±5 along both axes, starting at |t| 25 just outside the altar's radius 24
     * and ending at 49 or 55; every eighth block is SHED.
     */
    private void terraceDetails() {
        int roadEnd = safeEdge ? 49 : 55;
        for (int t = -roadEnd; t <= roadEnd; t++) {
            if (Math.abs(t) >= 25) {
                for (int s : new int[]{-1, 1}) {
                    put(t, 0, s * 5, Material.SCALE);
                    put(s * 5, 0, t, Material.SCALE);
                    if (Math.abs(t) % 8 == 0) {
                        put(t, 0, s * 5, Material.SHED);
                        put(s * 5, 0, t, Material.SHED);
                    }
                }
            }
        }
        // Older versions add a low curb ring at ±56 with posts every 8 blocks, skipping the axis
        // roads.
        if (!safeEdge) for (int side : new int[]{-1, 1}) {
            for (int t = -40; t <= 40; t++) {
                if (Math.abs(t) > 5) {
                    put(side * 56, -2, t, Material.SCALE);
                    put(t, -2, side * 56, Material.SCALE);
                    if (t % 8 == 0) {
                        fill(side * 56, -1, t, side * 56, 0, t, Material.SHED);
                        fill(t, -1, side * 56, t, 0, side * 56, Material.SHED);
                    }
                }
            }
        }
        for (int side : new int[]{-1, 1}) {
            for (int z : new int[]{-43, -7, 7, 43}) {
                int x = side * 70;
                put(x, -2, z, Material.MOSS);
                put(x, -1, z, Material.LEAVES);
                put(x, 0, z, Material.LEAVES);
            }
        }
    }

    /**
     * Base version: each of twelve points gets a 5x5 pad at y 0 and a 3x3 core with a trim band at
     * y 2. A slab cap goes one above the top and a glow block at the top centre. Height is 5 for
     * indexes 0, 4 and 8 and 9 + i%3 otherwise.
     */
    private void pillars() {
        for (int i = 0; i < 12; i++) {
            int x = pillarX(i);
            int z = pillarZ(i);
            int height = i % 4 == 0 ? 5 : 9 + i % 3;
            fill(x - 2, 0, z - 2, x + 2, 0, z + 2, Material.SCALE);
            fill(x - 1, 1, z - 1, x + 1, height, z + 1, null);
            fill(x - 1, 2, z - 1, x + 1, 2, z + 1, Material.SCALE);
            fill(x - 2, height + 1, z - 2, x + 2, height + 1, z + 2, Material.SLAB);
            put(x, height, z, Material.GLOW);
        }
    }

    /**
     * Called only through put, so coordinates are already within the window and BOTTOM..TOP, and
     * material is never null.
     */
    @FunctionalInterface public interface Sink { void set(int x, int y, int z, Material material); }

    /**
     * Directional suffixes N, S, W and E mark variants chosen by side or facing in the layout.
     */
    public enum Material {
        AIR, LIME, SCALE, MOSS, GLOW, SHED, GRASS, WATER, LEAVES, SLAB,
        STAIR_N, STAIR_S, STAIR_W, STAIR_E, MURAL_N, MURAL_S, SUPPLY_N, SUPPLY_S,
        SEAL_N, SEAL_S, REWARD_N, REWARD_S, SPAWNER
    }
}
