/*
 * Lays out a tiered tower as a series of block writes into a GrandPlan made from a seed, then
 * returns p.seal(). create fixes the order of work: base and gears, twenty shrinking polygonal
 * main floors, entry tower, side towers, annexes, large halls, summit, stairs and ladders, annex
 * doors, and finally the central shafts and base trim. inside is the shared polygon test for
 * floors, trim, shafts and the summit crown; bridge and ladder are the connectors every section
 * reuses. Placement varies only through p.random with fixed salts: key-tower choice, vanishing
 * tiles and mushroom heights.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.ArrayList;
import java.util.List;

public final class GrandSkyTowerLayout {
    static final String WOOD = "twilightforest:towerwood";
    static final String FRAME = "twilightforest:encased_towerwood";
    static final String CRACK = "twilightforest:cracked_towerwood";
    static final String MOSS = "twilightforest:mossy_towerwood";
    static final String METAL = "twilightforest:carminite_block";
    static final String COPPER = "minecraft:waxed_oxidized_cut_copper";
    static final String FLOOR = "minecraft:spruce_planks";
    static final String LOG = "minecraft:dark_oak_log";
    static final String OBS = "minecraft:obsidian";
    static final String RAIL = "minecraft:dark_oak_fence[north=true,south=true,east=true,west=true]";
    static final String REAPPEAR = "twilightforest:reappearing_block";
    static final String VANISH = "twilightforest:vanishing_block";
    /**
     * BASE, TOP, SIDES and WELL are indexed by tier(level). Tier 0 covers floors 0–6 at y 0–69,
     * tier 1 floors 7–13 at y 70–139, and tier 2 floors 14–19 up to the top of the plan box at
     * 207. SIDES is the polygon side count for that tier's floors, and WELL is the half-width of
     * its central shaft.
     */
    public static final int[] BASE = {0, 70, 140};
    public static final int[] TOP = {69, 139, 207};
    public static final int[] SIDES = {12, 8, 6};
    public static final int[] WELL = {10, 9, 7};
    /**
     * Each entry is {x, base y, z}. Every base y is one of the BASE heights, and sideTowers relies
     * on that when it pairs small towers with large ones.
     */
    public static final int[][] LARGE = {{-51, 0, -53}, {52, 0, -51}, {-53, 70, 49}, {52, 70, 49}, {-55, 140, -50}};
    /**
     * Indices 0–4 stand at y 0, 5–9 at y 70 and 10–13 at y 140. sideTowers groups key choices by
     * these index ranges.
     */
    public static final int[][] SMALL = {{-81, 0, -71}, {-55, 0, -83}, {-26, 0, -77}, {58, 0, -82}, {82, 0, -52}, {-81, 70, 72}, {-52, 70, 82}, {-24, 70, 76}, {53, 70, 80}, {82, 70, 51}, {-83, 140, -71}, {-54, 140, -82}, {-24, 140, -77}, {-84, 140, -36}};

    private GrandSkyTowerLayout() {
    }

    /**
     * Each floor is one cell narrower than the one below: level 0 gives 41 and level 19 gives 22.
     */
    public static int diameter(int level) {
        return 41 - level;
    }

    /**
     * For example, level 6 gives tier 0, level 7 gives tier 1 and level 14 gives tier 2. Any level
     * above 13, including past 19, stays at 2.
     */
    public static int tier(int level) {
        return level < 7 ? 0 : level < 14 ? 1 : 2;
    }

    /**
     * Tests whether cell (x, z) lies in a regular polygon of the given side count that spans d
     * cells across, centred on the origin. A vertex points along +x, and z is scaled so both axes
     * reach the full radius.
     */
    static boolean inside(int x, int z, int d, int sides) {
        // An even d centres on -0.5, so the d cells from -d/2 to d/2-1 are symmetric; an odd d
        // centres on 0. r is the half-width in cells.
        double c = d % 2 == 0 ? -.5 : 0, r = d / 2.0, sz = 0;
        // sz is the polygon's largest z reach on a unit circumradius. For 6 sides it is sin 60° ≈
        // 0.866; for 8 or 12 sides it is 1. Multiplying z by it stretches the shape so z reaches
        // ±r like x does.
        for (int i = 0; i < sides; i++) sz = Math.max(sz, Math.abs(Math.sin(i * Math.PI * 2 / sides)));
        double xx = (x - c) / r, zz = (z - c) * sz / r;
        for (int i = 0; i < sides; i++) {
            double a = (i + .5) * Math.PI * 2 / sides;
            // A point is outside once its projection on any edge normal exceeds the apothem
            // cos(π/sides). The 1e-8 slack keeps cells lying exactly on an edge inside. Example:
            // d=41, sides=12, z=0. At x=20, xx≈0.976 and 0.976·cos15°≈0.943 < 0.966, so the cell
            // is inside. At x=21 the projection is ≈0.989, so it is outside.
            if (xx * Math.cos(a) + zz * Math.sin(a) > Math.cos(Math.PI / sides) + 1.0e-8) return false;
        }
        return true;
    }

    public static GrandPlan create(long seed) {
        GrandPlan p = new GrandPlan("恶魂楼阁通天塔", new GrandPlan.Box(-96, -8, -96, 95, 207, 95), seed);
        p.disk(0, -3, 0, 45, -1, OBS);
        gear(p, -30, 10, 28, 10, 0);
        gear(p, 31, 10, 28, 10, 2);
        for (int n = 0; n < 20; n++) mainFloor(p, n);
        entry(p);
        sideTowers(p);
        annexes(p);
        largeHalls(p);
        summit(p);
        circulation(p);
        functionalDoors(p);
        // The shafts are carved after every other section, so the shaft column is emptied of
        // anything earlier steps wrote into it. Each tier's shaft has d = 21, 19 and 15, matching
        // the well hole that mainFloor leaves in each floor slab.
        for (int t = 0; t < 3; t++) {
            int d = 2 * WELL[t] + 1;
            // Math.max(1, …) only matters for tier 0. There it leaves y=0, the ground floor,
            // uncarved.
            for (int x = -WELL[t]; x <= WELL[t]; x++)
                for (int z = -WELL[t]; z <= WELL[t]; z++)
                    if (inside(x, z, d, SIDES[t])) p.air(x, Math.max(1, BASE[t]), z, x, TOP[t], z);
            p.label("第" + (t + 1) + "级通天井直径" + d, -WELL[t], BASE[t], -WELL[t], WELL[t], TOP[t], WELL[t]);
        }
        // The base trim is written after the shafts so it is not cut by them.
        p.disk(0, -2, 0, 21, 0, OBS);
        p.ring(0, -1, 0, 19, 1, -1, "minecraft:lava");
        p.ring(0, 0, 0, 21, 3, 0, "minecraft:orange_stained_glass");
        p.label("塔基直径45", -22, -3, -22, 22, 0, 22);
        return p.seal();
    }

    /**
     * Gives a fixed, position-based mix of tower-wood variants. The value is (17x + 11z + y) mod
     * 23. A value of 0 gives infested wood, 1–3 give cracked, 4 gives mossy, and 5–22 give plain.
     * Example: (0,2,0) gives 2, which is cracked; (1,0,0) gives 17, which is plain.
     */
    private static String timber(int x, int y, int z) {
        int v = Math.floorMod(x * 17 + z * 11 + y, 23);
        return v == 0 ? "twilightforest:infested_towerwood" : v < 4 ? CRACK : v == 4 ? MOSS : WOOD;
    }

    /**
     * Builds main floor n: a d-wide polygon shell of height 10 from y = 10n to 10n+9. It adds a
     * floor slab with a well hole and an open wedge, windows, six posts, the trim, and n+1 lamps
     * on the outside that show the floor number.
     */
    private static void mainFloor(GrandPlan p, int n) {
        int d = diameter(n), s = SIDES[tier(n)], y = n * 10, r = d / 2, wd = 2 * WELL[tier(n)] + 1;
        for (int x = -r; x < -r + d; x++)
            for (int z = -r; z < -r + d; z++) {
                if (!inside(x, z, d, s)) continue;
                // Edge cells are those inside d but not inside d-2, a shell one cell thick.
                // Interior cells are filled with cave_air.
                boolean edge = !inside(x, z, d - 2, s);
                p.fill(x, y, z, x, y + 9, z, edge ? timber(x, y, z) : "minecraft:cave_air");
                // Cells inside the tier's well polygon get no slab, so every floor stays open over
                // the shaft.
                if (!inside(x, z, wd, s)) {
                    double a = Math.atan2(z, x) - n * Math.PI / 4;
                    // cos(a) > 0.59 leaves an open wedge about ±54° wide. The wedge turns 45° per
                    // floor (n·π/4), so the holes in successive floors do not line up.
                    boolean gap = Math.cos(a) > .59;
                    if (!gap) p.fill(x, y - 2, z, x, y, z, FRAME);
                }
                if (edge) {
                    // Along each diagonal of the shell, residues 2–5 of (x+z) mod 6 become window
                    // openings from y+2 to y+5. Residue 0 gets a log column and residue 1 stays
                    // solid.
                    boolean window = Math.floorMod(x + z, 6) >= 2;
                    if (window) p.air(x, y + 2, z, x, y + 5, z);
                    if (Math.floorMod(x + z, 6) == 0) p.fill(x, y + 1, z, x, y + 6, z, LOG);
                }
            }
        pagodaTrim(p, 0, y, 0, d, s, n, true);
        // Six posts sit 60° apart at radius r-1. Posts k=1 (60°) and k=4 (240°) are widened into
        // 3×3 obsidian columns with glass and a lava core.
        for (int k = 0; k < 6; k++) {
            double a = k * Math.PI / 3;
            int x = (int) Math.round((r - 1) * Math.cos(a)), z = (int) Math.round((r - 1) * Math.sin(a));
            p.fill(x, y + 1, z, x, y + 6, z, LOG);
            p.set(x, y + 5, z, METAL);
            if (k == 1 || k == 4) {
                p.fill(x - 1, y + 1, z - 1, x + 1, y + 6, z + 1, OBS);
                p.fill(x - 1, y + 2, z - 1, x + 1, y + 5, z + 1, "minecraft:orange_stained_glass");
                p.fill(x, y + 2, z, x, y + 5, z, "minecraft:lava");
            }
        }
        // Lamps run in rows of 7 just outside the z=r face, each row one block higher. Example:
        // n=9 places 10 lamps, 7 at y+3 and 3 at y+4.
        for (int i = 0; i <= n; i++) {
            int x = -r + 2 + i % 7, z = r + 1;
            p.lamp(x, y + 3 + i / 7, z, false);
        }
        p.label("楼层" + (n + 1) + "·外径" + d, -r, y, -r, -r + d - 1, y + 9, -r + d - 1);
    }

    /**
     * Adds balcony, eaves and brackets in the band between polygons d-2 and d+6, all relative to
     * centre (cx, cz). The main floors, entry tower, side towers and trap towers all share this
     * routine.
     */
    private static void pagodaTrim(GrandPlan p, int cx, int y, int cz, int d, int sides, int n, boolean balcony) {
        int r = d / 2;
        // The loop spans d+6 cells, matching inside's centring. For d=41, lo=-23 and hi=23, which
        // is 47 cells.
        int lo = -d / 2 - 3, hi = lo + d + 5;
        for (int x = lo; x <= hi; x++)
            for (int z = lo; z <= hi; z++) {
                // Only the band counts: inside d+6 but outside d-2. "outside" marks cells beyond
                // the wall, and "rim" marks the outermost two-cell ring beyond d+4, which gets
                // railings and the lower slab.
                if (!inside(x, z, d + 6, sides) || inside(x, z, d - 2, sides)) continue;
                boolean rim = !inside(x, z, d + 4, sides);
                boolean outside = !inside(x, z, d, sides);
                if (balcony && outside) {
                    p.set(cx + x, y, cz + z, FLOOR);
                    if (rim) p.set(cx + x, y + 1, cz + z, RAIL);
                }
                if (outside) {
                    // % can give -1 for a negative odd sum, but -1 still differs from 0, so the
                    // slab/log alternation holds on both sides of the origin.
                    p.set(cx + x, y + 7, cz + z, ((x + z) % 2 == 0 ? "minecraft:dark_oak_slab[type=top]" : LOG));
                    p.set(cx + x, y + 8, cz + z, "minecraft:spruce_planks");
                    p.set(cx + x, y + 9, cz + z, (rim ? "minecraft:spruce_slab" : FLOOR));
                }
                // Brackets sit on the wall ring itself, every third diagonal: a top-half stair at
                // y+5, a log at y+6 and carminite at y+7.
                if (!outside && Math.floorMod(x + z, 3) == 0) {
                    p.set(cx + x, y + 5, cz + z, "minecraft:spruce_stairs[half=top]");
                    p.set(cx + x, y + 6, cz + z, LOG);
                    p.set(cx + x, y + 7, cz + z, METAL);
                }
                if (outside && !rim && Math.floorMod(x * 3 + z, 21) == 0) p.set(cx + x, y + 6, cz + z, "minecraft:lantern[hanging=true]");
            }
        // Four corner stairs are placed at ±(r-3) on the roof layer y+9.
        for (int sx : new int[]{-1, 1}) for (int sz : new int[]{-1, 1}) {
            int x = cx + sx * (r - 3), z = cz + sz * (r - 3);
            p.set(x, y + 9, z, "minecraft:spruce_stairs[facing=" + (sx < 0 ? "west" : "east") + "]");
        }
        p.label("出檐与平座·" + cx + ":" + cz + ":" + y, cx - d / 2 - 3, y, cz - d / 2 - 3, cx - d / 2 + d + 2, y + 9, cz - d / 2 + d + 2);
    }

    /**
     * Lays a walkway from (x1, z1) to (x2, z2) at level y. The step count is the larger axis
     * distance, so each step moves at most one cell per axis. Each step fills a square deck of
     * half-width width/2 at y-1..y and clears headroom above it. Width 3 gives a 3×3 deck, width 7
     * gives 7×7, and an even width rounds up to the next odd size.
     */
    static void bridge(GrandPlan p, int x1, int z1, int x2, int z2, int y, int width) {
        int count = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
        int h = width / 2;
        for (int i = 0; i <= count; i++) {
            // Math.max(1, count) avoids division by zero when the endpoints match; count is then 0
            // and a single square is laid. Example: (0,0) to (3,1) has count 3, and z rounds to 0,
            // 0, 1, 1 over i = 0..3.
            int x = x1 + (int) Math.round((x2 - x1) * (double) i / Math.max(1, count));
            int z = z1 + (int) Math.round((z2 - z1) * (double) i / Math.max(1, count));
            p.fill(x - h, y - 1, z - h, x + h, y, z + h, FLOOR);
            // Headroom is cut up to y+5 but never above 207, the top of the plan box.
            p.air(x - h, y + 1, z - h, x + h, Math.min(207, y + 5), z + h);
        }
    }

    /**
     * Puts a FRAME backing column at z-1 and clears the ladder column one block above high, so a
     * climber can step off at the top. The ladders face south, away from the backing.
     */
    private static void ladder(GrandPlan p, int x, int z, int low, int high) {
        p.fill(x, low + 1, z - 1, x, high, z - 1, FRAME);
        p.air(x, low + 1, z, x, high + 1, z);
        p.fill(x, low + 1, z, x, high, z, "twilightforest:iron_ladder[facing=south]");
    }

    /**
     * Builds the five-storey entry tower centred at z=57. It adds a sloped roof cut, a ground
     * approach, a raised walkway to floor 1 of the main tower, and mirrored furnishing on both x
     * sides.
     */
    private static void entry(GrandPlan p) {
        int z = 47 + 10;
        for (int n = 0; n < 5; n++) {
            int y = n * 9;
            p.room("入口塔第" + (n + 1) + "层", 0, y, z, 31, 31, 10, WOOD, FLOOR);
            pagodaTrim(p, 0, y, z, 31, 8, n, true);
            // Storeys are 9 apart but rooms are 10 tall, so adjacent storeys share a layer. The
            // stair at x=11 alternates direction each storey so flights stack without colliding.
            if (n < 4) p.stairZ(11, n % 2 == 0 ? z - 9 : z + 9, n % 2 == 0 ? z + 9 : z - 9, y, y + 9, 3, FLOOR);
        }
        // Roof cells are cleared from cut+1 up to 45, where cut = 47 − max(0, x+5)/3. Nothing is
        // cleared for x ≤ 3. x=4 clears only y=45, and x=18 gives cut 40 and clears 41–45, so the
        // roof slopes down toward +x.
        for (int x = -18; x <= 18; x++) for (int zz = z - 18; zz <= z + 18; zz++) {
            int cut = 47 - Math.max(0, x + 5) / 3;
            if (cut < 45) p.air(x, cut + 1, zz, x, 45, zz);
        }
        p.fill(-3, 44, z - 10, 3, 47, z - 10, FRAME);
        // The first bridge runs at ground level from z=75 into the tower. The second, at y=10,
        // runs from the tower to z=24 near floor 1 of the main tower, whose outer radius is 20.
        bridge(p, 0, 75, 0, z, 0, 7);
        bridge(p, 0, z, 0, 24, 10, 7);
        // A stair from z=64 to z=54 at x=-10 climbs from 0 to 10, and the short bridge at y=10
        // joins its top to the x=0 walkway.
        p.stairZ(-10, 64, z - 3, 0, 10, 3, FLOOR);
        bridge(p, -10, z - 3, 0, z - 3, 10, 3);
        for (int side : new int[]{-1, 1}) {
            p.set(side * 7, 1, 62, "minecraft:barrel");
            p.set(side * 7, 1, 66, "minecraft:barrel");
            p.set(side * 7, 1, 58, "twilightforest:cinder_furnace");
            p.chest(side * 7, 1, 54, "twilightforest:chests/darktower_cache");
            for (int k = 0; k < 5; k++) {
                p.set(side * 5, 0, 44 + k * 5, "minecraft:blackstone");
                p.set(side * 5, 1, 44 + k * 5, "twilightforest:fire_jet");
            }
        }
        p.air(2, 9, 29, 3, 14, 35);
        for (int zz = 25; zz <= 44; zz += 7) {
            p.fill(-4, 10, zz, -4, 14, zz, METAL);
            p.fill(4, 10, zz, 4, 14, zz, METAL);
        }
        p.label("入口塔31×48", -15, 0, 42, 15, 47, 72);
        p.label("架空通道7×20", -3, 10, 25, 3, 16, 44);
    }

    /**
     * Picks which small towers hold key chests, builds all large and small side towers, then
     * connects them. Large towers get L-shaped bridges from the main tower, small towers get
     * bridges to their nearest large tower, and each gets an outer ladder.
     */
    private static void sideTowers(GrandPlan p) {
        List<Integer> keys = new ArrayList<>();
        for (int g = 0; g < 3; g++) {
            List<Integer> l = new ArrayList<>();
            // Groups are indices 0–4, 5–9 and 10–13, which are the SMALL towers at y 0, 70 and
            // 140.
            for (int i = g * 5; i < Math.min(14, g * 5 + 5); i++) l.add(i);
            // A Fisher–Yates shuffle: p.random with a per-group, per-position salt and bound i+1
            // gives the swap index.
            for (int i = l.size() - 1; i > 0; i--) {
                int j = p.random(910 + g * 19 + i, i + 1), v = l.get(i);
                l.set(i, l.get(j));
                l.set(j, v);
            }
            // Four towers are taken from each group, 12 keys in all. In the 5-tower groups one
            // tower is left without a key, and all four towers of the last group are keys.
            keys.addAll(l.subList(0, 4));
        }
        for (int i = 0; i < LARGE.length; i++) {
            int[] t = LARGE[i];
            side(p, t[0], t[1], t[2], 21, 32, i, false, "大侧塔" + (i + 1));
        }
        for (int i = 0; i < SMALL.length; i++) {
            int[] t = SMALL[i];
            side(p, t[0], t[1], t[2], 13, 21, i, keys.contains(i), "小侧塔" + (i + 1));
        }
        for (int[] t : LARGE) {
            int z = t[2], sign = Integer.signum(z);
            // r is one cell past the main floor's half-diameter at that height. For example, y=0
            // gives 21, y=70 gives 18 and y=140 gives 14. The bridge starts there, runs along x=0
            // to the tower's z, then turns toward its x.
            int r = diameter(t[1] / 10) / 2 + 1;
            bridge(p, 0, sign * r, 0, z, t[1], 3);
            bridge(p, 0, z, t[0], z, t[1], 3);
        }
        // 小塔接往最近的同层大塔。
        for (int[] t : SMALL) {
            int[] parent = null;
            int distance = Integer.MAX_VALUE;
            for (int[] l : LARGE)
                if (l[1] == t[1]) {
                    int d = (l[0] - t[0]) * (l[0] - t[0]) + (l[2] - t[2]) * (l[2] - t[2]);
                    if (d < distance) {
                        distance = d;
                        parent = l;
                    }
                }
            bridge(p, parent[0], parent[2], t[0], t[2], t[1], 3);
        }
        for (int[] t : LARGE) ladder(p, t[0] + 7, t[2] - 5, t[1], t[1] + 23);
        for (int[] t : SMALL) ladder(p, t[0] + 3, t[2] - 3, t[1], t[1] + 13);
    }

    /**
     * Builds one side tower of diameter d and height h at (x, b, z): a floor every 10 blocks with
     * trim and decor, then a treasure room with an obsidian alcove and chest. Internal bridges
     * lead to a ladder at one corner. The key flag picks the loot table and adds an outside lamp
     * marker.
     */
    private static void side(GrandPlan p, int x, int b, int z, int d, int h, int style, boolean key, String name) {
        // The treasure floor sits 10 below the top. For large towers (h=32) it is at b+22, with
        // trimmed floors at b, b+10 and b+20. For small towers (h=21) it is at b+11, with floors
        // at b and b+10.
        int r = d / 2, treasure = b + h - 10;
        p.room(name, x, b, z, d, d, h, WOOD, FLOOR);
        for (int y = b; y <= b + h - 10; y += 10) {
            pagodaTrim(p, x, y, z, d, 8, style, true);
            p.fill(x - r + 1, y, z - r + 1, x + r - 1, y, z + r - 1, FLOOR);
            // Decor only goes on floors more than 5 below the treasure floor: b and b+10 for large
            // towers, b alone for small ones.
            if (y < treasure - 5) sideDecor(p, x, y, z, r, style % 8, d == 13);
        }
        p.fill(x - r + 1, treasure, z - r + 1, x + r - 1, treasure, z + r - 1, FLOOR);
        p.air(x - r + 1, treasure + 1, z - r + 1, x + r - 1, treasure + 7, z + r - 1);
        // The alcove sits two cells inside the +z wall. The crying-obsidian block is hollowed to a
        // 3×3×2 niche holding the chest at nz, flanked by iron bars.
        int nz = z + r - 2;
        p.fill(x - 2, treasure, nz - 1, x + 2, treasure + 4, nz + 1, "minecraft:crying_obsidian");
        p.air(x - 1, treasure + 1, nz - 1, x + 1, treasure + 3, nz);
        p.chest(x, treasure + 1, nz, key ? "twilight_forest_reviving_ancient_buildings:chests/grand_tower_key" : "twilightforest:chests/darktower_cache");
        p.set(x - 2, treasure + 2, nz - 1, "minecraft:iron_bars");
        p.set(x + 2, treasure + 2, nz - 1, "minecraft:iron_bars");
        // The ladder stands three cells in from the +x/-z corner. Bridges at the base and treasure
        // floors end at lz+1, right in front of the ladder rather than on it.
        int lx = x + r - 3, lz = z - r + 3;
        bridge(p, x, z, lx, lz + 1, b, 3);
        bridge(p, x, z, lx, lz + 1, treasure, 3);
        ladder(p, lx, lz, b, treasure + 2);
        // The lamp over a carminite block outside the -z wall marks key towers from outside.
        if (key) {
            p.lamp(x - 3, b + 4, z - r, false);
            p.set(x - 3, b + 3, z - r, METAL);
        }
        p.label((key ? "钥匙宝藏·" : "普通宝藏·") + name, x - r, treasure, z - r, x + r, treasure + 8, z + r);
    }

    /**
     * Places one of eight small furnishings chosen by type (style % 8). Offsets are fixed, so they
     * assume a tower wide enough for ±3 around the centre.
     */
    private static void sideDecor(GrandPlan p, int x, int y, int z, int r, int type, boolean small) {
        switch (type) {
            case 0:
                p.air(x - 3, y, z + 1, x - 2, y, z + 3);
                p.set(x - 3, y + 1, z - 2, "twilightforest:burnt_thorns");
                break;
            case 1:
                for (int i = -3; i <= 3; i++) {
                    p.set(x + i, y + 2, z - 3, "minecraft:redstone_lamp");
                    p.set(x + i, y + 1, z - 3, "minecraft:redstone_wire[east=side,west=side]");
                }
                p.set(x - 3, y + 1, z - 2, "minecraft:lever[face=floor]");
                break;
            case 2:
                p.set(x - 2, y + 1, z - 2, "minecraft:piston[facing=east]");
                p.set(x - 3, y + 1, z - 2, "minecraft:observer[facing=south]");
                p.set(x - 3, y + 1, z - 1, "minecraft:repeater[facing=north]");
                break;
            case 3:
                p.fill(x - r + 1, y + 1, z - r + 1, x - r + 1, y + 5, z + r - 2, "minecraft:bookshelf");
                p.set(x, y + 1, z - 2, "minecraft:lectern");
                break;
            case 4:
                p.set(x - 2, y + 1, z, "minecraft:red_bed[facing=south,part=foot]");
                p.set(x - 2, y + 1, z + 1, "minecraft:red_bed[facing=south,part=head]");
                p.set(x, y + 1, z - 2, "minecraft:barrel");
                break;
            case 5:
                p.chest(x - 2, y + 1, z - 2, "twilightforest:chests/darktower_cache");
                p.set(x - 3, y, z + 1, METAL);
                p.set(x - 3, y + 1, z + 1, "twilightforest:fake_gold");
                break;
            case 6:
                p.fill(x - r + 2, y + 1, z - r + 2, x + r - 2, y + 3, z - r + 2, "minecraft:iron_bars[east=true,west=true]");
                break;
            case 7:
                // The reappearing-block floor patch is placed only in small towers (d == 13).
                if (small) p.fill(x - r + 2, y, z - r + 2, x - 2, y, z + r - 2, REAPPEAR);
                break;
            default:
                break;
        }
    }

    /**
     * Places 21 annex rooms, one per main floor with floor 19 getting two. Each room takes its
     * position from the floor index, gets a shell and decor by type, and is bridged to the main
     * tower's wall on that floor.
     */
    private static void annexes(GrandPlan p) {
        String[] names = {"火坛", "重现迷宫", "反建迷宫", "水族馆", "植物园", "下界疣室", "休息室", "锻造房"};
        // Values index names and pick the roomDecor case.
        int[] types = {0, 7, 1, 2, 3, 4, 5, 6, 7, 1, 2, 3, 4, 5, 6, 1, 2, 3, 4, 5, 6};
        for (int i = 0; i < types.length; i++) {
            // n is capped at 19, so entries 19 and 20 both sit at y=190. side cycles 0/1/2 with n,
            // giving west (-36,0), north (0,-37) or south (0,37) unless overridden below.
            int n = Math.min(i, 19), y = n * 10, side = i == 20 ? 2 : n % 3;
            int x = side == 0 ? -36 : 0, z = side == 1 ? -37 : side == 2 ? 37 : 0;
            // Overrides move single floors: n=2 goes to east (36,0), n=10 to south, and n=17 to
            // west. Entry 20 is then forced to the diagonal (36,-36).
            if (n < 5 && side == 2) {
                x = 36;
                z = 0;
            }
            if (n >= 9 && n <= 12 && side == 1) {
                x = 0;
                z = 37;
            }
            if (n >= 15 && side == 2) {
                x = -36;
                z = 0;
            }
            // r is taken from the floor's diameter before the diagonal override. Example: i=0
            // gives r=21, so its bridge runs from (-21,0) to (-29,0), 7 cells short of the annex
            // centre.
            int r = diameter(n) / 2 + 1;
            if (i == 20) {
                x = 36;
                z = -36;
            }
            roomShell(p, names[types[i]] + "附楼·" + i, x, y, z, 19, 19, 10);
            roomDecor(p, x, y, z, types[i], i);
            // The diagonal annex has no straight axis line to the tower, so it gets an L: along
            // x=0 to z=-36, then east to x=36.
            if (i == 20) {
                bridge(p, 0, -r, 0, -36, y, 3);
                bridge(p, 0, -36, x, -36, y, 3);
            } else if (x != 0)
                bridge(p, Integer.signum(x) * r, 0, x - Integer.signum(x) * 7, 0, y, 3);
            else bridge(p, 0, Integer.signum(z) * r, 0, z - Integer.signum(z) * 7, y, 3);
        }
    }

    /**
     * Cuts a 5×5 door frame into the wall of each annex facing the tower. Annexes are found by the
     * id marker roomShell received from annexes, so this must run after annexes.
     */
    private static void functionalDoors(GrandPlan p) {
        for (GrandPlan.Room room : p.rooms()) {
            if (!room.id().contains("附楼·")) continue;
            GrandPlan.Box b = room.box();
            int cx = (b.x1() + b.x2()) / 2, cz = (b.z1() + b.z2()) / 2, y = b.y1();
            // If the room's centre is farther out along x than z, the door goes in an x-facing
            // wall and spans along z. Example: a box centred at (-36, 0) uses its b.x2 face with z
            // running from -2 to 2.
            boolean alongZ = Math.abs(cx) > Math.abs(cz);
            // 门开在附楼朝向主楼的一侧墙上。
            int x = alongZ ? (cx < 0 ? b.x2() : b.x1()) : cx, z = alongZ ? cz : (cz < 0 ? b.z2() : b.z1());
            // The diagonal annex ties |cx| with |cz|, so it is forced onto its b.x1 face, where
            // its bridge arrives from x=0.
            if (cx == 36 && cz == -36) {
                x = b.x1();
                z = cz;
                alongZ = true;
            }
            // The ids start with names[2], which is used only by type-2 annexes, whose decor also
            // uses vanishing tiles. Those doors get a wood frame and vanishing fill; all others
            // get a carminite frame and reappearing fill.
            boolean vanish = room.id().startsWith("反建迷宫");
            for (int u = -2; u <= 2; u++) for (int dy = 1; dy <= 5; dy++) {
                int xx = x + (alongZ ? 0 : u), zz = z + (alongZ ? u : 0);
                // The outer columns (|u|=2) and top row (dy=5) form the frame, and the inner 3×4
                // is the passable fill.
                p.set(xx, y + dy, zz, Math.abs(u) == 2 || dy == 5 ? (vanish ? WOOD : METAL) : (vanish ? VANISH : REAPPEAR));
            }
        }
    }

    /**
     * Wraps p.room with glazed walls, eave slabs along both z faces, bracket stairs under the
     * floor edge, and log columns in the four inner corners.
     */
    private static void roomShell(GrandPlan p, String name, int x, int y, int z, int w, int d, int h) {
        p.room(name, x, y, z, w, d, h, WOOD, FLOOR);
        int rx = w / 2, rz = d / 2;
        for (int side : new int[]{-1, 1}) {
            // Window columns skip every offset divisible by 5, leaving pillars. With w=19 (rx=9)
            // that means -7..7 minus -5, 0 and 5, which is 12 columns per face.
            for (int dx = -rx + 2; dx <= rx - 2; dx++) if (Math.floorMod(dx, 5) != 0) {
                p.fill(x + dx, y + 2, z + side * rz, x + dx, y + h - 3, z + side * rz, "minecraft:gray_stained_glass");
            }
            for (int dz = -rz + 2; dz <= rz - 2; dz++) if (Math.floorMod(dz, 5) != 0) {
                p.fill(x + side * rx, y + 2, z + dz, x + side * rx, y + h - 3, z + dz, "minecraft:gray_stained_glass");
            }
            // The eaves overhang the room by two cells on each x end, one row outside each z wall.
            p.fill(x - rx - 2, y + h - 2, z + side * (rz + 1), x + rx + 2, y + h - 2, z + side * (rz + 1), "minecraft:dark_oak_slab[type=top]");
            p.fill(x - rx - 2, y + h - 1, z + side * (rz + 1), x + rx + 2, y + h - 1, z + side * (rz + 1), "minecraft:spruce_slab");
            for (int dx = -rx + 2; dx < rx; dx += 3) {
                p.set(x + dx, y - 1, z + side * (rz - 1), "minecraft:spruce_stairs[half=top]");
                p.set(x + dx, y - 2, z + side * (rz - 2), LOG);
            }
        }
        for (int dx : new int[]{-rx + 1, rx - 1}) for (int dz : new int[]{-rz + 1, rz - 1})
            p.fill(x + dx, y + 1, z + dz, x + dx, y + h - 2, z + dz, LOG);
    }

    /**
     * Furnishes an annex by type, with salt varying the random choices per annex. A lantern is
     * always added afterwards.
     */
    private static void roomDecor(GrandPlan p, int x, int y, int z, int type, int salt) {
        switch (type) {
            case 0:
                p.disk(x, y, z, 11, y, "minecraft:deepslate_bricks");
                p.ring(x, y, z, 11, 1, y, METAL);
                p.fill(x - 2, y, z - 2, x + 2, y, z + 2, "minecraft:lava");
                p.fill(x - 3, y + 1, z - 3, x + 3, y + 1, z + 3, "minecraft:orange_stained_glass");
                for (int[] v : new int[][]{{-4, 0}, {4, 0}, {0, -4}, {0, 4}})
                    p.set(x + v[0], y + 1, z + v[1], "twilightforest:cinder_furnace");
                for (int s : new int[]{-1, 1}) for (int k : new int[]{-6, -2, 2, 6}) {
                    p.set(x + s * 8, y, z + k, "minecraft:blackstone");
                    p.set(x + s * 8, y + 1, z + k, "twilightforest:fire_jet");
                }
                break;
            case 1:
                for (int dx : new int[]{-4, 4}) for (int dz : new int[]{-4, 4}) {
                    p.fill(x + dx - 2, y + 1, z + dz, x + dx + 2, y + 5, z + dz, METAL);
                    p.fill(x + dx - 1, y + 1, z + dz, x + dx + 1, y + 4, z + dz, REAPPEAR);
                    p.chest(x + dx, y + 1, z + dz + 2, "twilightforest:chests/darktower_cache");
                }
                break;
            case 2:
                p.fill(x - 8, y - 3, z - 8, x + 8, y - 3, z + 8, FRAME);
                p.air(x - 8, y - 2, z - 8, x + 8, y - 1, z + 8);
                // The floor over a two-deep pit gets vanishing tiles only outside the central
                // strip |dx| ≤ 2, wherever p.random(…, 10) returns below 4. The strip stays clear
                // as a walkway.
                for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) if (Math.abs(dx) > 2 && p.random(dx * 81 + dz + salt, 10) < 4)
                    p.set(x + dx, y, z + dz, VANISH);
                for (int s : new int[]{-1, 1}) {
                    p.chest(x + s * 6, y - 2, z + 6, "twilightforest:chests/darktower_cache");
                    ladder(p, x + s * 7, z + 5, y - 3, y + 1);
                }
                p.set(x + 7, y + 1, z, "twilightforest:antibuilder");
                break;
            case 3:
                for (int s : new int[]{-1, 1}) for (int zz : new int[]{-4, 4}) {
                    int xx = x + s * 6;
                    p.fill(xx - 2, y + 1, z + zz - 3, xx + 2, y + 7, z + zz + 3, "minecraft:glass");
                    p.fill(xx - 1, y + 2, z + zz - 2, xx + 1, y + 6, z + zz + 2, "minecraft:water");
                    p.set(xx, y + 1, z + zz, "minecraft:sea_lantern");
                    p.entity(xx, y + 3, z + zz, "minecraft:squid", "");
                }
                break;
            case 4:
                for (int dx : new int[]{-6, -3, 3, 6}) for (int dz : new int[]{-6, 0, 6}) {
                    // Stem height is 2 plus p.random(…, 3). The cap sits one block above the stem.
                    int h = 2 + p.random(salt * 119 + dx + dz, 3);
                    p.set(x + dx, y, z + dz, "minecraft:mycelium");
                    p.fill(x + dx, y + 1, z + dz, x + dx, y + h, z + dz, "minecraft:mushroom_stem");
                    p.fill(x + dx - 1, y + h + 1, z + dz - 1, x + dx + 1, y + h + 1, z + dz + 1, "twilightforest:huge_mushgloom");
                }
                break;
            case 5:
                for (int dx : new int[]{-5, 5}) for (int dz : new int[]{-5, 5}) {
                    p.fill(x + dx - 2, y, z + dz - 2, x + dx + 1, y, z + dz + 1, "minecraft:soul_sand");
                    p.fill(x + dx - 2, y + 1, z + dz - 2, x + dx + 1, y + 1, z + dz + 1, "minecraft:nether_wart[age=3]");
                }
                for (int s : new int[]{-1, 1}) {
                    int xx = x + s * 7;
                    p.fill(xx - 1, y - 1, z - 8, xx + 1, y + 1, z + 8, "minecraft:obsidian");
                    p.fill(xx, y, z - 7, xx, y, z + 7, "minecraft:lava");
                    p.fill(xx - 1, y + 1, z - 8, xx + 1, y + 1, z + 8, "minecraft:orange_stained_glass");
                    p.set(x + s * 5, y + 1, z, "twilightforest:cinder_furnace");
                }
                break;
            case 6:
                for (int dx : new int[]{-6, -3, 0, 3, 6}) for (int s : new int[]{-1, 1}) {
                    p.set(x + dx, y + 1, z + s * 6, "minecraft:red_bed[facing=" + (s < 0 ? "north" : "south") + ",part=foot]");
                    p.set(x + dx, y + 1, z + s * 7, "minecraft:red_bed[facing=" + (s < 0 ? "north" : "south") + ",part=head]");
                }
                p.fill(x - 4, y + 1, z - 1, x + 4, y + 1, z + 1, "minecraft:dark_oak_slab[type=top]");
                for (int k = -6; k <= 6; k += 4) {
                    p.set(x - 8, y + 1, z + k, "minecraft:barrel");
                    p.set(x + 8, y + 1, z + k, "minecraft:barrel");
                }
                break;
            case 7:
                for (int k = -6; k <= 4; k += 2) {
                    p.set(x + k, y + 1, z - 7, "twilightforest:cinder_furnace");
                    p.set(x + k, y + 1, z + 7, "minecraft:anvil");
                }
                p.fill(x - 3, y + 1, z - 3, x + 3, y + 1, z + 3, "minecraft:smithing_table");
                p.fill(x + 7, y, z - 4, x + 7, y, z + 4, "minecraft:water");
                break;
            default:
                break;
        }
        // Runs for every type, including unknown ones that hit default.
        p.set(x - 7, y + 5, z + 7, "minecraft:lantern");
    }

    /**
     * Builds two 29×29×30 pillar halls beside the main tower at y 20 and 90, then the 49-wide
     * builder platform north of it at y 90. Each is bridged at several levels and has a ladder.
     */
    private static void largeHalls(GrandPlan p) {
        for (int k = 0; k < 2; k++) {
            int x = k == 0 ? -62 : 61, y = k == 0 ? 20 : 90, z = 0;
            roomShell(p, "梁柱迷宫29×29×30·" + k, x, y, z, 29, 29, 30);
            // Grid offsets -10, -5, 5 and 10 give 16 two-by-two log pillars, skipping the centre
            // lines. Carminite bands sit at 6, 16 and 26.
            for (int dx = -10; dx <= 10; dx += 5) for (int dz = -10; dz <= 10; dz += 5)
                if (Math.abs(dx) > 2 && Math.abs(dz) > 2) {
                    p.fill(x + dx, y + 1, z + dz, x + dx + 1, y + 28, z + dz + 1, LOG);
                    for (int h : new int[]{6, 16, 26}) p.fill(x + dx, y + h, z + dz, x + dx + 1, y + h, z + dz + 1, METAL);
                }
            for (int h : new int[]{0, 10, 20}) {
                for (int dx = -12; dx <= 12; dx++) for (int dz = -12; dz <= 12; dz++)
                    if (Math.cos(Math.atan2(dz, dx) - h * .08) < .59) p.set(x + dx, y + h, z + dz, FLOOR);
                p.fill(x - 12, y + h, -2, x + 12, y + h, 2, FLOOR);
                p.fill(x - 2, y + h, -12, x + 2, y + h, 12, FLOOR);
                // The bridge starts two cells outside the main floor at that height. For hall 0 at
                // h=0 (y=20, level 2) that is 39/2+2 = 21, so it runs from x=-21 to -62.
                bridge(p, Integer.signum(x) * (diameter((y + h) / 10) / 2 + 2), 0, x, 0, y + h, 3);
                bridge(p, x, 0, x + 11, -10, y + h, 3);
            }
            ladder(p, x + 11, -11, y, y + 22);
        }
        int y = 90, z = -60;
        roomShell(p, "建造器平台49×49×40", 0, y, z, 49, 49, 40);
        p.air(-21, y + 1, z - 21, 21, y + 37, z + 21);
        // Nine landings climb 3 blocks per 5 across, from (-21, 90) to (19, 114). Each holds a
        // builder and lever, and the first eight add a chest along the back wall.
        for (int i = 0; i < 9; i++) {
            int xx = -21 + i * 5, yy = y + i * 3;
            p.fill(xx, yy, z - 2, xx + 4, yy, z + 2, FLOOR);
            p.set(xx + 1, yy + 1, z, "twilightforest:carminite_builder");
            p.set(xx + 2, yy + 1, z, "minecraft:lever[face=floor]");
            if (i < 8) p.chest(-20 + i * 5, y + 1, z - 18, "twilightforest:chests/darktower_cache");
        }
        gear(p, 0, 108, z - 17, 6, 1);
        // Roof beams run every 8 x from -20 to 20 at y=127. The beams at i=1 and 4 (x=-12 and 12)
        // get a gap cleared and no chain. The corbel under the floor is also shortened for them.
        for (int i = 0; i < 6; i++) {
            int xx = -20 + i * 8;
            p.fill(xx, 127, z - 20, xx, 127, z + 17, LOG);
            if (i == 1 || i == 4) p.air(xx, 127, z, xx, 127, z + 8);
            else {
                p.fill(xx, 122, z + 17, xx, 126, z + 17, "minecraft:chain");
                p.set(xx, 121, z + 17, METAL);
            }
            for (int t = 0; t < 6; t++) if ((i != 1 && i != 4) || t <= 3) p.fill(xx, y - t - 1, z + 20 + t, xx + 1, y - t - 1, z + 21 + t, LOG);
        }
        // Four landings along the south side each get a bridge from the main tower. For yy=90
        // (level 9) the bridge starts at z = -(32/2) - 1 = -17.
        for (int yy : new int[]{90, 100, 110, 120}) {
            p.fill(-22, yy, z + 16, 22, yy, z + 20, FLOOR);
            bridge(p, 0, -diameter(yy / 10) / 2 - 1, 0, z + 18, yy, 3);
            bridge(p, 0, z + 18, 20, z + 18, yy, 3);
        }
        ladder(p, 20, z + 17, 90, 122);
    }

    /**
     * Builds the top: a reactor lab over a sunken lava pit at y=160, a 37-wide terrace at 189–190
     * with four trap towers, the boss plinth, and a broken hexagonal crown from y=200.
     */
    private static void summit(GrandPlan p) {
        int y = 160, z = 44;
        roomShell(p, "反应堆实验室37×37×19", 0, y, z, 37, 37, 19);
        // A hollow obsidian box from y-7 to y forms the pit. Its floor at y-6 holds a lava ring
        // around an obsidian disk with the reactor on top, and stairZ leads down into it from the
        // south.
        p.fill(-8, y - 7, z - 8, 8, y, z + 8, OBS);
        p.air(-7, y - 6, z - 7, 7, y + 6, z + 7);
        p.ring(0, y - 6, z, 15, 1, y - 6, "minecraft:lava");
        p.disk(0, y - 6, z, 11, y - 6, OBS);
        p.set(0, y - 5, z, "twilightforest:carminite_reactor");
        p.stairZ(0, z - 15, z - 8, y, y - 7, 3, FLOOR);
        // Eight spokes at 45° run from radius 9 to 15. Only r=12 (r % 4 == 0) uses copper.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            for (int r = 9; r <= 15; r++) {
                int x = (int) Math.round(r * Math.cos(a)), zz = z + (int) Math.round(r * Math.sin(a));
                p.set(x, y, zz, r % 4 == 0 ? COPPER : METAL);
            }
        }
        // k takes the values -12, -7, -2, 3, 8 and 13, so each side wall gets 6 chests.
        for (int s : new int[]{-1, 1}) for (int k = -12; k <= 13; k += 5)
            p.chest(s * 16, y + 1, z + k, "twilightforest:chests/darktower_cache");
        for (int s : new int[]{-1, 1}) {
            p.set(s * 12, y, z, METAL);
            p.set(s * 12, y + 1, z, "twilightforest:fake_diamond");
        }
        p.air(-8, 177, z - 8, 8, 178, z + 8);
        bridge(p, 0, 14, 0, z - 14, y, 3);
        p.disk(0, 189, z, 37, 190, FLOOR);
        p.ring(0, 191, z, 37, 1, 191, RAIL);
        // A quarter of the terrace is removed where x > 5, dz > 3 and the cell lies within radius
        // 17 (289 = 17²).
        for (int x = -17; x <= 17; x++) for (int dz = -17; dz <= 17; dz++) if (x > 5 && dz > 3 && x * x + dz * dz < 289) p.air(x, 189, z + dz, x, 190, z + dz);
        bridge(p, 0, 13, 0, z - 10, 190, 3);
        // Each trap tower has trim at two levels, a floor at 190, a bridge to the terrace spine,
        // and a trap with a plate beside it.
        for (int xx : new int[]{-27, 27}) for (int zz : new int[]{17, 71}) {
            p.room("恶魂陷阱塔17×17×29", xx, 179, zz, 17, 17, 29, WOOD, FLOOR);
            pagodaTrim(p, xx, 179, zz, 17, 8, 0, true);
            pagodaTrim(p, xx, 189, zz, 17, 8, 1, true);
            p.fill(xx - 7, 190, zz - 7, xx + 7, 190, zz + 7, FLOOR);
            p.air(xx - 7, 191, zz - 7, xx + 7, 207, zz + 7);
            for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) if (Math.abs(dx) == 8 || Math.abs(dz) == 8) {
                // Perimeter roof cells drop toward +x. dx=-8 gives 207, so nothing is cut; dx=8
                // gives 199, so 200–207 is cleared.
                int cut = 207 - (dx + 8) / 2;
                if (cut < 207) p.air(xx + dx, cut + 1, zz + dz, xx + dx, 207, zz + dz);
            }
            bridge(p, 0, zz, xx, zz, 190, 3);
            bridge(p, 0, z, 0, zz, 190, 3);
            p.set(xx, 191, zz, "twilightforest:ghast_trap");
            p.set(xx + 1, 191, zz, "minecraft:stone_pressure_plate");
        }
        p.fill(-3, 190, z - 3, 3, 194, z + 3, OBS);
        p.stairZ(0, z + 9, z + 4, 190, 194, 3, FLOOR);
        p.set(0, 195, z, "twilightforest:ur_ghast_boss_spawner");
        for (int x : new int[]{-7, 7}) p.set(x, 191, z, "twilightforest:trophy_pedestal[active=false]");
        p.label("恶魂断冠露台直径37", -18, 190, z - 18, 18, 207, z + 18);
        p.label("暮初恶魂台座", -3, 190, z - 3, 3, 195, z + 3);
        // The loops span -11..10, the 22 cells that inside centres on -0.5 for an even d. The
        // crown height is 200 + max(0, 7 − (zz+11)/2): zz=-11 gives 207 and zz ≥ 3 gives 200, so
        // it breaks down toward +z.
        for (int x = -11; x <= 10; x++) for (int zz = -11; zz <= 10; zz++) if (inside(x, zz, 22, 6) && !inside(x, zz, 20, 6)) {
            int cut = 200 + Math.max(0, 7 - (zz + 11) / 2);
            p.fill(x, 200, zz, x, cut, zz, FRAME);
            if (cut < 207) p.air(x, cut + 1, zz, x, 207, zz);
        }
        p.fill(-8, 204, -5, -8, 207, -5, METAL);
        p.set(-8, 205, -5, COPPER);
    }

    /**
     * Builds the outer stair flights between consecutive main floors on the +x side, with three
     * gated flights and four compass ladders per height band. It then re-places the flights and
     * gates and adds wall-side walkways linking each floor's two landings.
     */
    private static void circulation(GrandPlan p) {
        // 主楼外侧逐层交替的楼梯。
        for (int n = 0; n < 19; n++) {
            // Odd floors push the flight 5 cells further out so consecutive flights stay apart.
            // Example: n=0 gives x=25 and n=1 gives x=30. z1 alternates ±7, so each flight climbs
            // 10 blocks from z1 to z2.
            int x = diameter(n) / 2 + 5 + n % 2 * 5, y = n * 10, z1 = n % 2 == 0 ? -7 : 7, z2 = -z1;
            // One bridge joins floor n's wall to the flight's foot, and one joins floor n+1's wall
            // to its head.
            bridge(p, diameter(n) / 2 + 1, z1, x, z1, y, 3);
            bridge(p, diameter(n + 1) / 2 + 1, z2, x, z2, y + 10, 3);
            if (n == 6 || n == 13 || n == 17) {
                // Gated flights are wrapped in a 5-wide, 6-high FRAME mass. It rises 10 blocks
                // over 14 cells with integer division, so j=7 lands at zz=0 and y+5, which is the
                // gate height.
                for (int j = 0; j <= 14; j++) {
                    int zz = z1 + Integer.signum(z2 - z1) * j, yy = y + j * 10 / 14;
                    p.fill(x - 2, yy, zz, x + 2, yy + 5, zz, FRAME);
                }
            }
            p.stairZ(x, z1, z2, y, y + 10, 3, FLOOR);
            if (n == 6 || n == 13 || n == 17) {
                // 分级钥匙门：指示灯数量等于门的级数。
                int gy = y + 5;
                p.fill(x - 1, gy + 1, 0, x + 1, gy + 4, 0, VANISH);
                for (int dx : new int[]{-1, 1}) for (int dy : new int[]{1, 3})
                    p.set(x + dx, gy + dy, 0, "twilightforest:locked_vanishing_block[locked=true]");
                // n=6 and n=13 sit just below the tier changes at floors 7 and 14, and n=17 is
                // within tier 2.
                int stage = n == 6 ? 1 : (n == 13 ? 2 : 3);
                for (int i = 0; i < stage; i++) p.lamp(x - 2, gy + 1 + i, 0, false);
                p.label("第" + stage + "级四钥匙门禁", x - 2, gy - 1, -1, x + 2, gy + 5, 1);
            }
        }
        int[][] ranges = {{0, 60}, {70, 130}, {140, 170}, {180, 190}};
        for (int[] range : ranges) {
            // Each band's ladders stand 4 cells out from its lowest floor. Example: {0,60} uses
            // 41/2+4 = 24, and {140,170} uses 27/2+4 = 17.
            int r = diameter(range[0] / 10) / 2 + 4;
            for (int[] v : new int[][]{{r, 0}, {-r, 0}, {0, r}, {0, -r}}) {
                for (int yy = range[0]; yy <= range[1]; yy += 10) {
                    int rr = diameter(yy / 10) / 2 + 1;
                    // Each floor in the band bridges from its own wall edge to one cell past the
                    // ladder, ending in front of it rather than on it.
                    bridge(p, Integer.signum(v[0]) * rr, Integer.signum(v[1]) * rr, v[0], v[1] + 1, yy, 3);
                }
                ladder(p, v[0], v[1], range[0], range[1] + 2);
            }
        }
        // 桥与梯子铺设后再次放置楼梯和门，避免被覆盖。
        for (int n = 0; n < 19; n++) {
            int x = diameter(n) / 2 + 5 + n % 2 * 5, y = n * 10, z1 = n % 2 == 0 ? -7 : 7, z2 = -z1;
            p.stairZ(x, z1, z2, y, y + 10, 3, FLOOR);
            if (n == 6 || n == 13 || n == 17) {
                int gy = y + 5;
                p.fill(x - 1, gy + 1, 0, x + 1, gy + 4, 0, VANISH);
                for (int dx : new int[]{-1, 1}) for (int dy : new int[]{1, 3})
                    p.set(x + dx, gy + dy, 0, "twilightforest:locked_vanishing_block[locked=true]");
            }
        }
        // This walkway runs along x = r+1 from z=-8 to 8, so each floor's two flight landings at
        // z=±7 are joined.
        for (int n = 0; n < 20; n++) {
            int r = diameter(n) / 2 + 1;
            int y = n * 10;
            bridge(p, r, -8, r, 8, y, 3);
        }
        // These tie the top flight's landing at (12,7) to the x=0 spine leading to the terrace.
        bridge(p, 12, 7, 12, 13, 190, 3);
        bridge(p, 12, 13, 0, 13, 190, 3);
    }

    /**
     * Draws a gear in the x–y plane at fixed z: a ring two cells thick from r-2 to r, copper
     * spokes along dx=0 and dy=0, and an open sector.
     */
    private static void gear(GrandPlan p, int x, int y, int z, int r, int salt) {
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) {
            double d = Math.hypot(dx, dy), a = Math.atan2(dy, dx);
            // Cells whose angle lies between 0.2 + 0.15·salt and 2.05 + 0.15·salt radians are
            // skipped, so salt rotates the missing sector.
            if (a > .2 + salt * .15 && a < 2.05 + salt * .15) continue;
            if (d >= r - 2 && d <= r) p.set(x + dx, y + dy, z, METAL);
            else if (d < r - 2 && (Math.abs(dx) < 1 || Math.abs(dy) < 1)) p.set(x + dx, y + dy, z, COPPER);
        }
    }
}
