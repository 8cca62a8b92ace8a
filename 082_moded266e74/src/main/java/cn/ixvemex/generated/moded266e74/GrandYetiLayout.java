/*
 * Builds a block plan for one large ice cave. create feeds a seeded GrandPlan through a fixed
 * sequence of passes (rock body and hollow, side chambers, ceiling ice, lake, features, ledges and
 * ramp, paths, entrance, camps) and returns p.seal(). Shape comes from the pure height functions
 * ground, roof and surface, with rock choosing materials, so any pass can query column heights
 * without shared state. Several passes share hand-kept coordinate tables: chamber centres and
 * sizes, spoke targets, camp spots and route angles appear both where features are built and in
 * decorClear and furnishingFloor, which keep decoration off them.
 */
package cn.ixvemex.generated.moded266e74;

public final class GrandYetiLayout {
    /**
     * Y of the flat cave floor; ground returns exactly this inside radius 31, chamber floors sit
     * on it, and most heights below are offsets from it.
     */
    public static final int FLOOR = -76;
    /**
     * Width of the carved hall; geology's loops run x and z over -80..79, which is these 160
     * columns.
     */
    public static final int DIAMETER = 160;
    public static final int HALL = DIAMETER;
    /**
     * Matches the 96-block cap roof puts on the arch above FLOOR, so the dome apex is at most y =
     * 20.
     */
    public static final int HEIGHT = 96;

    private static final String SNOW = "minecraft:snow_block";
    private static final String ICE = "minecraft:ice";
    private static final String PACK = "minecraft:packed_ice";
    private static final String BLUE = "minecraft:blue_ice";
    private static final String[] ROCK = {"minecraft:stone", "minecraft:deepslate", "minecraft:tuff"};

    private GrandYetiLayout() {}

    /**
     * Floor height: flat at FLOOR within radius 31, else FLOOR plus a rounded two-wave ripple of
     * at most ±7. For (40, 0): 4·sin(3.6)·cos(0) ≈ -1.77 plus 3·sin(2.0) ≈ 2.73 gives 0.96, so
     * -75.
     */
    static int ground(int x, int z) {
        double r = Math.hypot(x, z);
        if (r < 31) return FLOOR;
        return FLOOR + (int) Math.round(4.0 * Math.sin(x * .09) * Math.cos(z * .08)
                + 3.0 * Math.sin((x + z) * .05));
    }

    /**
     * Ceiling height: a dome falling from 96 above FLOOR at the centre to about 43 at radius 80,
     * plus a ±3 ripple, clamped to at least 4 below the outer surface so the shell never breaks
     * through. At the origin surface is 22, so sealed is 18 while the arch gives 20, and roof
     * returns 18.
     */
    static int roof(int x, int z) {
        double r = Math.hypot(x + .5, z + .5);
        int sealed = surface(x, z) - 4;
        int arch = FLOOR + Math.min(96, (int) Math.round(
                96.0 - 53.0 * Math.pow(Math.min(1, r / 80.0), 1.65)
                        + 3.0 * Math.sin(x * .16) * Math.sin(z * .13)));
        return Math.min(sealed, arch);
    }

    /**
     * Outer terrain height: a smoothstep falloff reaching zero at radius 108 scales a base of 15,
     * a Gaussian ridge centred near (-18, 4) worth up to 10, and a ±3 wave. At the origin t is 1
     * and the ridge is about 7.3, giving 22.
     */
    static int surface(int x, int z) {
        double r = Math.hypot(x, z);
        double falloff = Math.max(0, 1.0 - r / 108.0);
        double t = falloff * falloff * (3.0 - 2.0 * falloff);
        double ridge = 10.0 * Math.exp(-Math.pow((x + 18) / 32.0, 2)
                - Math.pow((z - 4) / 63.0, 2));
        return (int) Math.round(t * (15.0 + ridge + 3.0 * Math.sin(x * .055 + z * .031)));
    }

    /**
     * Picks a stone kind from a smooth vein field: ROCK[1] only below y = -64 where the field is
     * under -0.7, ROCK[2] where it exceeds 1, else ROCK[0].
     */
    static String rock(int x, int y, int z) {
        double vein = Math.sin(x * .067 + z * .041) + .55 * Math.cos(z * .083 - y * .06);
        return y < -64 && vein < -.7 ? ROCK[1] : vein > 1.0 ? ROCK[2] : ROCK[0];
    }

    /**
     * geology runs first because it lays the solid body and hollow every later pass edits. spring
     * runs both before and after the cave-air disc over its chamber, so its pool and fittings are
     * laid again after that clearing.
     */
    public static GrandPlan create(long seed) {
        GrandPlan p = new GrandPlan("雪怪洞穴", new GrandPlan.Box(-112, -92, -112, 111, 95, 111), seed);
        geology(p);
        sideCavities(p);
        iceCeiling(p);
        lake(p);
        icefall(p);
        bones(p);
        fungi(p);
        pillars(p);
        spring(p);
        details(p);
        routes(p);
        aurora(p);
        terraces(p);
        p.disk(48, FLOOR + 1, -46, 25, FLOOR + 12, "minecraft:cave_air");
        spring(p);
        entrances(p);
        camps(p);
        p.reserveCells();

        // A 9×8×9 air pocket at the origin clears whatever spikes or ice earlier passes left where
        // the spawner goes.
        p.air(-4, FLOOR + 1, -4, 4, FLOOR + 8, 4);
        p.set(0, FLOOR + 1, 0, "twilightforest:alpha_yeti_boss_spawner");

        // One persistent yeti in a snow-floored 5×5 pocket inside the nest chamber centred at
        // (-49, -55).
        int sx = -56, sz = -52;
        p.air(sx, FLOOR + 1, sz, sx + 4, FLOOR + 5, sz + 4);
        p.fill(sx, FLOOR, sz, sx + 4, FLOOR, sz + 4, SNOW);
        p.entity(sx + 2, FLOOR + 1, sz + 2, "twilightforest:yeti", "persistent");
        p.label("单一巨洞160×160×96", -80, FLOOR, -80, 79, 20, 79);
        return p.seal();
    }

    /**
     * Works column by column over a disc of radius 80: each gets a rock body from FLOOR-16 to
     * three below the terrain, three snow blocks and a snow layer on top. Columns inside the
     * wobbly edge radius (78 ± 2 by angle) are then hollowed from above ground to roof, given a
     * three-block floor and a thin ceiling liner; the rest stay solid as the wall.
     */
    private static void geology(GrandPlan p) {
        for (int x = -80; x < 80; x++) for (int z = -80; z < 80; z++) {
            double a = Math.atan2(z, x), r = Math.hypot(x + .5, z + .5);
            double edge = 78.0 + 1.5 * Math.sin(a * 7) + .5 * Math.sin(a * 13);
            if (r > 80) continue;
            int terrain = surface(x, z), floor = ground(x, z), hull = roof(x, z);
            // Material uses the vein field at roof height, so each column's body is a single rock
            // kind.
            p.fill(x, FLOOR - 16, z, x, terrain - 3, z, rock(x, hull, z));
            p.fill(x, terrain - 2, z, x, terrain, z, SNOW);
            p.set(x, terrain + 1, z, "minecraft:snow[layers="
                    + (1 + p.random(x * 891 + z, 7)) + "]");
            if (r >= edge) continue;
            p.air(x, floor + 1, z, x, hull, z);
            // Floor by zone: blue ice under the lake (r < 31), moss in a western band, gravel
            // where x > 28 and z > 30, snow elsewhere.
            String soil = r < 31 ? BLUE : x < -30 && Math.abs(z) < 28
                    ? "minecraft:moss_block" : z > 30 && x > 28
                    ? "minecraft:gravel" : SNOW;
            p.fill(x, floor - 2, z, x, floor, z, soil);
            // Liner up to three above the roof, cut short to stay three below the terrain. Java
            // division and remainder truncate toward zero, so packed-ice bands are irregular: (14,
            // 9) gives 2 + 1 = 3, remainder 0, packed ice; (-7, 0) gives -1 and stays rock.
            p.fill(x, hull + 1, z, x, Math.min(terrain - 3, hull + 3), z,
                    ((x / 7 + z / 9) % 3 == 0) ? PACK : rock(x, hull, z));
            // Sparse snow layers on the floor outside the lake, keyed on separate hashes from the
            // surface layers.
            if (r > 32 && p.random(x * 6151 + z, 13) == 0)
                p.set(x, floor + 1, z, "minecraft:snow[layers="
                        + (1 + p.random(x * 43 + z, 7)) + "]");
        }
        p.label("非对称冰川覆雪山脊", -80, 0, -80, 79, 28, 79);
    }

    /**
     * Carves an elliptical chamber with semi-axes w/2 and d/2: its dome rises from FLOOR+5 at the
     * rim to FLOOR+h at the centre via sqrt(1 - q), and its floor is reset to three snow blocks at
     * FLOOR, flattening the ripple. At q = 0.75 with h = 33, top is FLOOR + 19.
     */
    private static void cavity(GrandPlan p, String name, int cx, int cz,
                               int w, int d, int h) {
        for (int x = cx - w / 2; x <= cx + w / 2; x++) {
            for (int z = cz - d / 2; z <= cz + d / 2; z++) {
                double q = Math.pow((x - cx) / (w / 2.0), 2)
                        + Math.pow((z - cz) / (d / 2.0), 2);
                if (q > 1) continue;
                int top = FLOOR + 5 + (int) ((h - 5) * Math.sqrt(1 - q));
                p.air(x, FLOOR + 1, z, x, top, z);
                p.fill(x, FLOOR - 2, z, x, FLOOR, z, SNOW);
            }
        }
        p.label(name + " " + w + "×" + d + "×" + h, cx - w / 2, FLOOR,
                cz - d / 2, cx + w / 2, FLOOR + h, cz + d / 2);
    }

    /**
     * These centres and sizes are repeated in furnishingFloor and, as centres, in decorClear and
     * routes; edit them together or decorations land on paths or off chamber floors.
     */
    private static void sideCavities(GrandPlan p) {
        cavity(p, "南侧冰湖腔", 0, 57, 61, 41, 33);
        cavity(p, "西南骨冢", -45, 48, 41, 33, 25);
        cavity(p, "西北冰柱林", -48, -26, 51, 41, 41);
        cavity(p, "可绕行雪怪巢穴", -49, -55, 31, 25, 17);
        cavity(p, "东北温泉", 48, -46, 25, 25, 17);
        cavity(p, "东侧菌林", 52, 7, 41, 33, 25);
    }

    /**
     * Stacks len discs up or down from y, radius shrinking from base toward zero, width 2r+1. With
     * base 2 and len 6 the widths are 5, 3, 3, 3, 1, 1, and thirds give ice, packed ice, then blue
     * ice toward the tip.
     */
    private static void spike(GrandPlan p, int x, int y, int z, int len,
                              boolean down, int base) {
        for (int i = 0; i < len; i++) {
            int r = (int) Math.floor(base * (1.0 - i / (double) len));
            String material = i < len / 3 ? ICE : i < len * 2 / 3 ? PACK : BLUE;
            p.disk(x, y + (down ? -i : i), z, r * 2 + 1,
                    y + (down ? -i : i), material);
        }
    }

    /**
     * Ceiling ice in eight 45° sectors starting at negative z, then twelve central cones. Each
     * sector draws density×6 spikes at radius 36 plus a random offset with angular jitter; the
     * arrays give each sector's minimum length, random extra and count.
     */
    private static void iceCeiling(GrandPlan p) {
        int[] min = {5, 5, 17, 5, 9, 5, 9, 13};
        int[] range = {5, 9, 9, 7, 9, 9, 7, 9};
        int[] density = {3, 9, 3, 6, 6, 6, 3, 6};
        String[] forms = {"短锥", "垂帘", "长锥", "断齿", "长锥", "骨冢垂帘", "锥柱", "冰柱"};
        for (int zone = 0; zone < 8; zone++) {
            double center = -Math.PI / 2 + zone * Math.PI / 4;
            for (int j = 0; j < density[zone] * 6; j++) {
                double spread = (p.random(zone * 200 + j, 1000) / 999.0 - .5) * .69;
                double d = 36 + p.random(1000 + zone * 200 + j, 37);
                int x = (int) Math.round(d * Math.cos(center + spread));
                int z = (int) Math.round(d * Math.sin(center + spread));
                int length = min[zone] + p.random(2000 + zone * 200 + j, range[zone]);
                // Every third spike in sector 3 is cut to length 5, mixing short teeth among long
                // ones.
                if (zone == 3 && j % 3 == 0) length = 5;
                spike(p, x, roof(x, z), z, length, true,
                        1 + (j % 3 == 0 ? 1 : 0));
                // Sectors 1, 4 and 7 get a stalagmite under each spike; the others get a lone
                // packed-ice block under every third.
                if (zone == 1 || zone == 4 || zone == 7)
                    spike(p, x, ground(x, z) + 1, z, zone == 4 ?
                            1 + (j % 7) : 2 + (j % 9), false, 1);
                else if (j % 3 == 0)
                    p.set(x, ground(x, z) + 1, z, PACK);
            }
            // Label anchor on the sector's centre line at radius 53.
            int lx = (int) (53 * Math.cos(center));
            int lz = (int) (53 * Math.sin(center));
            p.label("洞顶九区" + (zone + 1) + "·" + forms[zone] + "·密度" + density[zone],
                    lx - 15, -51, lz - 15, lx + 15, roof(lx, lz), lz + 15);
        }
        // Twelve cones at radius 17, 30° apart with a small offset, each 25 plus a random extra
        // long with base 2.
        for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6 + .08 * Math.sin(i);
            int x = (int) Math.round(17 * Math.cos(a));
            int z = (int) Math.round(17 * Math.sin(a));
            spike(p, x, roof(x, z), z, 25 + p.random(i + 961, 16), true, 2);
        }
        p.label("洞顶九区9·中央巨型垂锥25至40", -30, -26, -30, 30, 20, 30);
    }

    /**
     * Lake floor: a 61-wide blue-ice disc, 14 packed-ice crack spokes π/7 apart from radius 4 to
     * 29 with a slight wiggle, three stalagmites, three pools in packed-ice basins, four
     * snow-ringed pools at (±27, ±27), and a sunken ice floor for the southern chamber at z = 59.
     */
    private static void lake(GrandPlan p) {
        p.disk(0, FLOOR - 2, 0, 61, FLOOR, BLUE);
        for (int i = 0; i < 14; i++) for (int r = 4; r < 30; r++) {
            double a = i * Math.PI / 7 + .04 * Math.sin(r * .43 + i);
            int x = (int) Math.round(r * Math.cos(a)), z = (int) Math.round(r * Math.sin(a));
            p.set(x, FLOOR, z, PACK);
        }
        for (int[] c : new int[][]{{-19, 8}, {16, 13}, {7, -20}})
            spike(p, c[0], FLOOR + 1, c[1], 4 + p.random(c[0], 6), false, 3);
        for (int[] c : new int[][]{{-26, -7}, {24, -12}, {0, 27}}) {
            p.disk(c[0], FLOOR - 2, c[1], 7, FLOOR - 1, PACK);
            p.disk(c[0], FLOOR, c[1], 5, FLOOR, "minecraft:water");
        }
        for (int[] c : new int[][]{{-27, -27}, {27, -27}, {-27, 27}, {27, 27}}) {
            p.disk(c[0], FLOOR - 1, c[1], 13, FLOOR, SNOW);
            p.disk(c[0], FLOOR, c[1], 9, FLOOR, "minecraft:water");
        }
        p.disk(0, FLOOR - 5, 59, 33, FLOOR - 1, BLUE);
        p.disk(0, FLOOR, 59, 31, FLOOR, PACK);
        p.label("中央裂纹冰湖直径61", -30, FLOOR, -30, 30, FLOOR + 9, 30);
    }

    /**
     * Three-wide frozen fall near x = 68: for z -6..6 rows rise from FLOOR+1 to -36 - |z|/2 (-39
     * at the edges), each shifted by a sine in y. Fills write at z-2, so the wall spans z -8..4; z
     * divisible by 3 gets blue ice.
     */
    private static void icefall(GrandPlan p) {
        for (int z = -6; z <= 6; z++) for (int y = FLOOR + 1;
                                               y <= -36 - Math.abs(z) / 2; y++) {
            int x = 68 + (int) Math.round(1.5 * Math.sin(y * .17));
            p.fill(x, y, z - 2, x + 2, y, z - 2,
                    z % 3 == 0 ? BLUE : PACK);
        }
        // Splash pool, then 15 small stalagmites scattered in front of the fall.
        p.disk(64, FLOOR, 0, 13, FLOOR, BLUE);
        for (int i = 0; i < 15; i++) {
            int z = -12 + p.random(i + 701, 25), x = 60 + p.random(i + 801, 10);
            spike(p, x, FLOOR + 1, z, 2 + p.random(i + 901, 8), false, 1);
        }
        p.label("冻结瀑布13×40", 67, FLOOR, -8, 72, -36, 4);
    }

    /**
     * Skeleton along z = 48 from x -61 to -29, spine at -73 + round(2·cos(0.09 i)): -71 mid, -73
     * at the ends. Each of the 11 spine blocks with i % 3 == 0 sends a rib each side, ten blocks
     * bowing up to 6 out via sin(kπ/18) and dropping linearly to FLOOR+1 at k = 9. Rib blocks
     * alternate bone and stairs facing the spine.
     */
    private static void bones(GrandPlan p) {
        for (int i = -16; i <= 16; i++) {
            int x = -45 + i, y = -73 + (int) Math.round(2.0 * Math.cos(i * .09));
            p.set(x, y, 48, "minecraft:bone_block[axis=x]");
            if (i % 3 != 0) continue;
            for (int s : new int[]{-1, 1}) for (int k = 0; k < 10; k++) {
                int z = 48 + s * (int) Math.round(6.0 *
                                Math.sin(k * Math.PI / 18));
                int yy = y - (int) Math.round((y - FLOOR - 1) * k / 9.0);
                p.set(x, yy, z, k % 2 == 0 ? "minecraft:bone_block" :
                        "minecraft:quartz_stairs[facing="
                                + (s < 0 ? "south" : "north") + "]");
            }
        }
        // Skull on a bone pile, a blue-ice floor under the skeleton and six short bone columns
        // south of it.
        p.fill(-62, FLOOR + 1, 46, -60, FLOOR + 4, 50, "minecraft:bone_block");
        p.set(-63, FLOOR + 3, 48, "minecraft:skeleton_skull");
        p.fill(-53, FLOOR, 44, -40, FLOOR + 1, 51, BLUE);
        for (int i = 0; i < 6; i++)
            p.pillar(-62 + p.random(i + 439, 32),
                    FLOOR + 1, 54 + p.random(i + 539, 7), 2, 2 + i % 3,
                    "minecraft:bone_block");
    }

    /**
     * Refuses a feature of the given radius inside the lake margin (r < 32 + radius), near the
     * wall (r > 63 - radius), on the path ring at 36, within 4 + radius of a camp, near a spoke
     * path, or beyond distance 30 along a route ray. For radius 2 at (40, 0), |40 - 36| = 4 is
     * under 7, so it is refused.
     */
    private static boolean decorClear(int x, int z, int radius) {
        double r = Math.hypot(x, z);
        if (r < 32 + radius || r > 63 - radius || Math.abs(r - 36) < 5 + radius)
            return false;
        for (int[] c : new int[][]{{43, 22}, {46, 32}, {-43, 6}, {47, 47}})
            if (Math.abs(x - c[0]) <= 4 + radius && Math.abs(z - c[1]) <= 4 + radius)
                return false;
        // t projects (x, z) onto the spoke from the origin to a chamber centre; allowing t up to
        // 1.1 covers the spoke's end too.
        for (int[] v : new int[][]{{-49, -55}, {-48, -26}, {-45, 48}, {0, 59},
                {48, -46}, {52, 7}, {62, 0}}) {
            double t = (double) (x * v[0] + z * v[1]) / (v[0] * v[0] + v[1] * v[1]);
            if (t > 0 && t < 1.1 && Math.hypot(x - t * v[0], z - t * v[1]) < 3 + radius)
                return false;
        }
        // Angles match routes: four rays at b·0.9 - 0.15, one at 1.6, and the ramp's end.
        for (double a : new double[]{-.15, .75, 1.65, 2.55, 1.6,
                descentAngle(1)})
            if (x * Math.cos(a) + z * Math.sin(a) > 30 &&
                    Math.abs(x * Math.sin(a) - z * Math.cos(a)) < 3 + radius)
                return false;
        return true;
    }

    /**
     * FLOOR inside any of the six chamber ellipses, which cavity flattened, else rippled ground;
     * the table mirrors sideCavities.
     */
    private static int furnishingFloor(int x, int z) {
        for (int[] cave : new int[][]{{0, 57, 61, 41}, {-45, 48, 41, 33},
                {-48, -26, 51, 41}, {-49, -55, 31, 25}, {48, -46, 25, 25},
                {52, 7, 41, 33}})
            if (Math.pow((x - cave[0]) / (cave[2] / 2.0), 2)
                    + Math.pow((z - cave[1]) / (cave[3] / 2.0), 2) <= 1)
                return FLOOR;
        return ground(x, z);
    }

    /**
     * Gives up if the spot isn't clear for radius 2 or a room with this label text has box x1, z1
     * within 6 blocks, keeping mushrooms apart. The y argument is replaced by the furnishing
     * floor, so callers' y values have no effect.
     */
    private static void mushroom(GrandPlan p, int x, int y, int z, int stem) {
        if (!decorClear(x, z, 2)) return;
        for (GrandPlan.Room room : p.rooms()) {
            if (!room.id().equals("完整菌株")) continue;
            if (Math.hypot(x - room.box().x1(), z - room.box().z1()) < 6) return;
        }
        y = furnishingFloor(x, z) + 1;
        // Mycelium fills the two blocks under the stem base; the shroomlight sits just under the
        // 5-wide cap.
        p.fill(x, y - 2, z, x, y - 1, z, "minecraft:mycelium");
        p.pillar(x, y, z, 1, stem, "minecraft:mushroom_stem");
        p.disk(x, y + stem, z, 5, y + stem, "twilightforest:huge_mushgloom");
        p.set(x, y + stem - 1, z, "minecraft:shroomlight");
        p.label("完整菌株", x, y, z, x, y + stem, z);
    }

    /**
     * The mushroom loops reuse the mycelium and moss loops' random keys, so if random depends only
     * on its arguments each mushroom lands on one of those patches; the west loop steps i by 3,
     * using six of 18.
     */
    private static void fungi(GrandPlan p) {
        for (int i = 0; i < 24; i++) {
            int x = 36 + p.random(i + 200, 33), z = -6 + p.random(i + 300, 27);
            p.disk(x, FLOOR, z, 7, FLOOR, "minecraft:mycelium");
        }
        for (int i = 0; i < 18; i++) {
            int x = -72 + p.random(i + 1400, 29), z = -18 + p.random(i + 1500, 34);
            int y = ground(x, z);
            p.disk(x, y, z, 5, y, "minecraft:moss_block");
            p.set(x, y + 1, z, "minecraft:glow_lichen[down=true]");
        }
        for (int i = 0; i < 24; i++)
            mushroom(p, 36 + p.random(i + 200, 33), FLOOR + 1,
                    -6 + p.random(i + 300, 27), 3 + p.random(i + 400, 9));
        for (int i = 0; i < 18; i += 3)
            mushroom(p, -72 + p.random(i + 1400, 29), FLOOR + 1,
                    -18 + p.random(i + 1500, 34), 3 + i % 5);
        // Ten-block berry vines from the roof at x = -60 for z = -18, -11, -4, 3 and 10.
        for (int z = -18; z <= 12; z += 7) {
            int x = -60, y = roof(x, z);
            p.fill(x, y - 9, z, x, y, z,
                    "minecraft:cave_vines_plant[berries=true]");
        }
    }

    /**
     * Tries 21 ice columns, skipping refused spots; each stands on a packed-ice pad, is 13 plus a
     * random extra tall, three wide every third try, and goes ice, packed, blue by thirds of its
     * height.
     */
    private static void pillars(GrandPlan p) {
        for (int i = 0; i < 21; i++) {
            int x = -69 + p.random(i + 120, 43), z = -43 + p.random(i + 220, 32);
            int h = 13 + p.random(i + 320, 29);
            if (!decorClear(x, z, 2)) continue;
            int floor = furnishingFloor(x, z);
            p.disk(x, floor - 2, z, 5, floor, PACK);
            for (int k = 0; k < h; k++)
                p.pillar(x, floor + 1 + k, z, i % 3 == 0 ? 3 : 2, 1,
                        k < h / 3 ? ICE : k < 2 * h / 3 ? PACK : BLUE);
        }
        // Fur-floored nest with five bone blocks along its north edge at x -58 to -42.
        p.disk(-49, FLOOR, -55, 15, FLOOR, "twilightforest:arctic_fur_block");
        for (int i = 0; i < 5; i++)
            p.set(-58 + i * 4, FLOOR + 1, -61, "minecraft:bone_block");
    }

    /**
     * Tuff basin 21 wide, calcite rim 19 wide at FLOOR, water 17 wide to FLOOR-2, and a 5×5
     * soul-sand bed under bubble columns.
     */
    private static void spring(GrandPlan p) {
        p.disk(48, FLOOR - 3, -46, 21, FLOOR, "minecraft:tuff");
        p.disk(48, FLOOR, -46, 19, FLOOR, "minecraft:calcite");
        p.disk(48, FLOOR - 2, -46, 17, FLOOR, "minecraft:water");
        p.fill(46, FLOOR - 3, -48, 50, FLOOR - 3, -44, "minecraft:soul_sand");
        p.fill(46, FLOOR - 2, -48, 50, FLOOR, -44,
                "minecraft:bubble_column[drag=false]");
        // Campfires at radius 10 one below FLOOR, capped with moss carpet; casts truncate, so i =
        // 1 lands at (53, -38).
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            int x = 48 + (int) (10 * Math.cos(a)), z = -46 + (int) (10 * Math.sin(a));
            p.set(x, FLOOR - 1, z, "minecraft:campfire[lit=true]");
            p.set(x, FLOOR, z, "minecraft:moss_carpet");
        }
        mushroom(p, 40, FLOOR + 1, -55, 4);
        mushroom(p, 57, FLOOR + 1, -39, 5);
    }

    private static void details(GrandPlan p) {
        for (int i = 0; i < 36; i++) {
            int x = -23 + p.random(i + 520, 47), z = 36 + p.random(i + 620, 34);
            spike(p, x, FLOOR + 1, z, 1 + p.random(i + 720, 7), false, 1);
            p.set(x, FLOOR + 2, z, PACK);
        }
        for (int i = 0; i < 12; i++) {
            int x = 36 + p.random(i + 501, 30), z = 29 + p.random(i + 601, 33);
            int y = ground(x, z), r = 1 + i % 3;
            // A mound of radius r has r+2 layers narrowing by one; r = 2 gives widths 5, 4, 3, 2,
            // rock kind cycling per layer.
            for (int k = 0; k <= r + 1; k++)
                p.disk(x, y + k, z, Math.max(1, 2 * r + 1 - k), y + k,
                        ROCK[(i + k) % 3]);
            p.set(x - r - 1, y + 1, z, ICE);
            p.set(x + r, y + 1, z + 2, "minecraft:gravel");
        }
        String[] ores = {"deepslate_iron_ore", "copper_ore", "coal_ore",
                "lapis_ore", "deepslate_gold_ore", "deepslate_redstone_ore",
                "deepslate_diamond_ore"};
        for (int i = 0; i < 22; i++) {
            // 22 ore pillars on radius 78 spaced by 2.399 rad, close to the golden angle, so they
            // spread without a regular pattern.
            double a = i * 2.399;
            int x = (int) Math.round(78 * Math.cos(a)), z = (int) Math.round(78 * Math.sin(a));
            int y = -69 + p.random(i + 6201, 30);
            // Each 3×3 pillar reaches two above the roof but no higher than -32.
            int anchorY = Math.min(roof(x, z) + 2, -32);
            p.fill(x - 1, FLOOR - 2, z - 1, x + 1, anchorY, z + 1, rock(x, y, z));
            // Ore runs are 3 to 8 tall, kinds cycling by i % 7; lichen goes two blocks inward, on
            // the centre-facing side.
            for (int k = 0; k < 3 + i % 6; k++)
                p.set(x, y + k, z, "minecraft:" + ores[i % 7]);
            if (x < 0) p.set(x + 2, y + 1, z, "minecraft:glow_lichen[west=true]");
            else p.set(x - 2, y + 1, z, "minecraft:glow_lichen[east=true]");
        }
        for (int i = 0; i < 8; i++) {
            int x = -22 + i * 6, z = -59 + (i % 3) * 3, y = ground(x, z);
            p.disk(x, y, z, 9, y, SNOW); p.set(x, y + 1, z, "minecraft:snow[layers=7]");
        }
        for (int[] c : new int[][]{{-28, -64}, {29, -58}})
            p.disk(c[0], ground(c[0], c[1]), c[1], 5, ground(c[0], c[1]),
                    "minecraft:powder_snow");
    }

    /**
     * Clears five blocks of cave air above y and lays a two-thick floor at y-1..y, both 2·radius+1
     * wide; routes, ramps and camps are built from this.
     */
    private static void patch(GrandPlan p, int x, int y, int z, int radius,
                              String material) {
        p.disk(x, y + 1, z, radius * 2 + 1, y + 5, "minecraft:cave_air");
        p.disk(x, y - 1, z, radius * 2 + 1, y, material);
    }

    /**
     * Starts at -π/2, the north wall where the entrance arrives, sweeping 4.5 rad as depth goes 0
     * to 1.
     */
    static double descentAngle(double depth) {
        return -Math.PI / 2 + 4.5 * depth;
    }

    /**
     * Point on the radius-70 circle; depth 1 gives angle ≈ 2.929 and (-68, 15).
     */
    static int descentX(double depth) {
        return (int) Math.round(70 * Math.cos(descentAngle(depth)));
    }

    static int descentZ(double depth) {
        return (int) Math.round(70 * Math.sin(descentAngle(depth)));
    }

    /**
     * Radial row of 3-wide rock columns under a ledge at y for radii 64..80. Inside 69 the top
     * drops 3 per block (y - 15 at r = 64), sloping the underside; tops at or below FLOOR are
     * skipped.
     */
    private static void buttress(GrandPlan p, double a, int y) {
        for (int r = 64; r <= 80; r++) {
            int x = (int) Math.round(r * Math.cos(a)),
                    z = (int) Math.round(r * Math.sin(a));
            int top = y - Math.max(0, 69 - r) * 3;
            if (top <= FLOOR) continue;
            p.disk(x, FLOOR - 2, z, 3, top, rock(x, top, z));
        }
    }

    /**
     * Ledges at -59, -42 and -25 each end where the ramp, dropping as y = -16 - 60·depth, passes
     * that height, and reach 0.65 rad back. Level 1 ends at depth 43/60 ≈ 0.717, angle ≈ 1.65.
     */
    private static void terraces(GrandPlan p) {
        for (int level = 1; level <= 3; level++) {
            int y = FLOOR + 17 * level;
            double end = descentAngle((-16 - y) / 60.0);
            for (int i = 0; i <= 80; i++) {
                double a = end - .65 + i * .65 / 80;
                buttress(p, a, y);
            }
            for (int i = 0; i <= 80; i++) {
                double a = end - .65 + i * .65 / 80;
                int x = (int) Math.round(70 * Math.cos(a)),
                        z = (int) Math.round(70 * Math.sin(a));
                patch(p, x, y, z, 2, rock(x, y, z));
            }
            p.label("贴壁天然岩棚+" + (17 * level), -74, y, -74, 74, y + 5, 74);
        }
        // Ramp from y = -16 at (0, -70), where the entrance ends, to FLOOR at (-68, 15);
        // buttresses go first so patches cut the walkway after.
        for (int i = 0; i <= 520; i++) {
            double depth = i / 520.0;
            double a = descentAngle(depth);
            buttress(p, a, -16 - (int) Math.floor(60 * depth));
        }
        for (int i = 0; i <= 520; i++) {
            double depth = i / 520.0;
            int x = descentX(depth), z = descentZ(depth);
            int y = -16 - (int) Math.floor(60 * depth);
            patch(p, x, y, z, 2, rock(x, y, z));
            // Glow lichen every 83 samples, seven in all.
            if (i % 83 == 0) p.set(x, y + 1, z, "minecraft:glow_lichen[down=true]");
        }
        // Run-out from the ramp foot halfway toward the centre, ending near (-34, 8).
        int ex = descentX(1), ez = descentZ(1);
        for (int i = 0; i <= 36; i++) {
            double depth = i / 36.0;
            patch(p, (int) Math.round(ex * (1 - .5 * depth)),
                    FLOOR, (int) Math.round(ez * (1 - .5 * depth)), 2, SNOW);
        }
        p.label("单线贴壁下降岩坡", -76, FLOOR, -76, 76, -10, 76);
    }

    private static void routes(GrandPlan p) {
        for (int i = 0; i < 420; i++) {
            double a = i * Math.PI * 2 / 420;
            double r = 36.0 + 2.0 * Math.sin(a * 5);
            int x = (int) Math.round(r * Math.cos(a)),
                    z = (int) Math.round(r * Math.sin(a));
            // Width alternates between radius 2 and 3 every 23 samples.
            patch(p, x, FLOOR, z, 2 + (i / 23) % 2, SNOW);
        }

        for (int[] v : new int[][]{{-49, -55}, {-48, -26}, {-45, 48}, {0, 59},
                {48, -46}, {52, 7}, {62, 0}}) {
            // Chebyshev length gives a sample per block along the longer axis; starting at 26
            // keeps spokes out of the lake. For (-49, -55), n = 55 and the first step is (-23,
            // -26).
            int n = Math.max(Math.abs(v[0]), Math.abs(v[1]));
            for (int i = 26; i <= n; i++) {
                double t = i / (double) n;
                int x = (int) Math.round(v[0] * t), z = (int) Math.round(v[1] * t);
                patch(p, x, FLOOR, z, 2, SNOW);
            }
        }

        // Deepslate ray at 1.6 rad to radius 73; the four at -0.15, 0.75, 1.65 and 2.55 run to 65,
        // with b = 3 back to ROCK[0].
        for (int r = 35; r <= 73; r++)
            patch(p, (int) Math.round(r * Math.cos(1.6)), FLOOR,
                    (int) Math.round(r * Math.sin(1.6)), 2, ROCK[1]);

        for (int b = 0; b < 4; b++) {
            double a = b * .9 - .15;
            for (int r = 35; r <= 65; r++)
                patch(p, (int) Math.round(r * Math.cos(a)), FLOOR,
                        (int) Math.round(r * Math.sin(a)), 2, ROCK[b % 3]);
        }
    }

    /**
     * North tunnel z -96..-70: each slice walls its cross-section in rock from -92 to the terrain,
     * snow-caps it and lays a floor stepping from y 0 to -16. The first 12 slices are open to y
     * 95; later the roof is y + 7 - |x|/2, so at slice 13 (y = -8) it is -1 mid and -2 at x = ±3.
     * Slices 0..8 are one wider each side.
     */
    private static void entrances(GrandPlan p) {
        for (int i = 0; i <= 26; i++) {
            int z = -96 + i, y = -(int) Math.floor(16.0 * i / 26);
            int half = 3 + (i < 9 ? 1 : 0);
            p.fill(-half - 2, -92, z, half + 2, surface(0, z), z, rock(0, y, z));
            p.fill(-half - 2, surface(0, z), z, half + 2, surface(0, z), z, SNOW);
            p.fill(-half, y, z, half, y, z, i < 11 ? SNOW : ROCK[2]);
            for (int x = -half; x <= half; x++) {
                int ceiling = i < 12 ? 95 : y + 7 - Math.abs(x) / 2;
                p.air(x, y + 1, z, x, ceiling, z);
            }
        }
        p.label("唯一北侧岩洞入口", -6, -16, -96, 6, 8, -70);
    }

    /**
     * 7×7 camp on a snow patch with chest, cold campfire and skull; kind 1 uses another loot table
     * and adds torch and wool, 3 a barrel, 4 a tuff post.
     */
    private static void camp(GrandPlan p, int x, int y, int z, int kind) {
        patch(p, x, y, z, 3, SNOW);
        p.chest(x + 2, y + 1, z + 1,
                kind == 1 ? "twilight_forest_reviving_ancient_buildings:chests/yeti_supplies"
                        : "twilightforest:chests/aurora_room");
        p.set(x, y + 1, z, "minecraft:campfire[lit=false]");
        p.set(x - 2, y + 1, z + 1, "minecraft:skeleton_skull");
        if (kind == 1) {
            p.set(x - 2, y + 1, z - 2, "minecraft:torch");
            p.fill(x - 1, y + 1, z - 2, x + 1, y + 1, z - 2,
                    "minecraft:gray_wool");
        }
        if (kind == 3) p.set(x + 2, y + 1, z - 2, "minecraft:barrel");
        if (kind == 4) {
            p.fill(x + 2, y + 1, z + 2, x + 2, y + 2, z + 2, "minecraft:tuff");
            p.set(x + 1, y + 1, z + 2, SNOW);
        }
        p.label("前人营地" + kind + " 7×7", x - 3, y, z - 3, x + 3, y + 3, z + 3);
    }

    /**
     * These spots match the camp list in decorClear, which keeps decoration 4 + radius away.
     */
    private static void camps(GrandPlan p) {
        camp(p, 43, -76, 22, 1);
        camp(p, 46, -76, 32, 2);
        camp(p, -43, -76, 6, 3);
        camp(p, 47, -76, 47, 4);
    }

    /**
     * Ice wall near z = -72: columns for x -16..16 rise from -75 to -55 - |x|/7. Java's remainder
     * is never positive for negative x, so every x ≤ 0 gets blue ice while positive x does only
     * when x % 5 is 0 or 1.
     */
    private static void aurora(GrandPlan p) {
        for (int x = -16; x <= 16; x++) {
            int z = -72 + (int) Math.round(2.0 * Math.sin(x * .2));
            p.fill(x, -75, z, x, -55 - Math.abs(x) / 7, z,
                    x % 5 < 2 ? BLUE : PACK);
            // Sea lanterns at x = -9, 0 and 9, each behind an ice block on the wall face.
            if (x % 9 == 0) {
                p.set(x, -66, z - 1, "minecraft:sea_lantern");
                p.set(x, -66, z, ICE);
            }
        }
        // Walkway along x = 0 from the wall to the lake ring.
        for (int z = -70; z <= -35; z++) patch(p, 0, FLOOR, z, 2, SNOW);
        p.label("极光纹冰壁33×21", -16, -76, -75, 16, -55, -69);
    }
}
