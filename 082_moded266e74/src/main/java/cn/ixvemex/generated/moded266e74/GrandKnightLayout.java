/*
 * Builds a multi-storey underground tomb as a sequence of block writes on one GrandPlan and
 * returns the sealed plan. create() calls the private builders in a fixed order, and each one
 * writes into the same plan p, so a later step cuts through or dresses what an earlier one placed.
 * The chambers() table feeds four of those steps: room shells, the spur corridors off the ring,
 * per-room furnishing and the doorways. passage() and tunnel() are the shared corridor drawers for
 * the ring, stairs, graves, traps, lava walkways and entrance. Wall texture comes from a position
 * hash, and the one p.random call here picks which grave chests are trapped.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.List;

public final class GrandKnightLayout {
    /**
     * Floor heights of the four storeys. create() draws a corridor ring at each one, and vaults()
     * ribs each ring's north–south legs.
     */
    public static final int[] FLOORS = {-18, -34, -58, -82};
    /**
     * Same height as the main hall floor that hallShell() lays at y = -34.
     */
    public static final int CATHEDRAL = -34;
    /**
     * Block ids shared by the builders. MOSS is placed only through mixed(), and crypt shells use
     * OBS where other rooms use WALL.
     */
    static final String WALL = "twilightforest:underbrick", FLOOR = "twilightforest:underbrick_floor", CRACK = "twilightforest:cracked_underbrick", MOSS = "twilightforest:mossy_underbrick", SKIRT = "minecraft:deepslate_bricks", BEAM = "minecraft:dark_oak_log", RED = "minecraft:bricks", WHITE = "minecraft:smooth_quartz", OBS = "minecraft:obsidian", RAIL = "twilightforest:wrought_iron_fence";

    private GrandKnightLayout() {}

    /**
     * A room given by its centre (x, y, z), its width w along x, its depth d along z and its
     * height h, with contents placed from y + 1. Any type ending in "crypt" gets an obsidian
     * shell, a dome and a barred door instead of open doorways.
     */
    public record Chamber(String name, int x, int y, int z, int w, int d, int h, String type) {
        /**
         * Integer halving makes an odd width span exactly w blocks: w = 31 at x = 68 gives x1 = 53
         * and x2 = 83. An even width would span w + 1.
         */
        int x1() { return x - w / 2; }
        int x2() { return x + w / 2; }
        int z1() { return z - d / 2; }
        int z2() { return z + d / 2; }
    }

    /**
     * Nine fixed rooms: four great rooms on the -58 storey, one off each side of the ring; forge
     * and treasure rooms west and east on -34; a crypt south of the hall on -34; and two side
     * crypts on -82.
     */
    public static List<Chamber> chambers() {
        return List.of(
                new Chamber("北大墓室", 0, -58, -72, 31, 21, 13, "great"),
                new Chamber("东大墓室", 68, -58, 0, 31, 21, 13, "great"),
                new Chamber("西大墓室", -68, -58, 0, 31, 21, 13, "great"),
                new Chamber("南大墓室", 0, -58, 65, 31, 21, 13, "great"),
                new Chamber("哥布林练兵场", -76, -34, 4, 41, 33, 17, "forge"),
                new Chamber("陪葬品厅", 76, -34, 4, 25, 21, 13, "treasure"),
                new Chamber("幻影骑士主公墓", 0, -34, 90, 41, 41, 21, "crypt"),
                new Chamber("西骑士副墓", -70, -82, 56, 41, 41, 21, "sidecrypt"),
                new Chamber("东骑士副墓", 70, -82, 56, 41, 41, 21, "sidecrypt"));
    }

    /**
     * Uses 0 as rise, so the bounding box, the entrance shaft and the skylight all top out at y =
     * 0.
     */
    public static GrandPlan create(long seed) { return create(seed, 0); }

    /**
     * rise is the surface height. It caps the plan's bounding box, and the entrance shaft and
     * skylight open at it.
     */
    public static GrandPlan create(long seed, int rise) {
        GrandPlan p = new GrandPlan("长眠骑士与哥布林盗掘陵寝",
                new GrandPlan.Box(-112, -110, -112, 111, rise, 111), seed);
        // The solid masses come first (hall block, lava cistern, mine caverns, every chamber shell
        // and the ten grave shells), so the corridors drawn next cut through them.
        hallShell(p); lava(p); mines(p);
        for (Chamber r : chambers()) shell(p, r);
        graves(p, false);
        // Ring on every storey: east–west legs at z = -72 and z = 70, joined by north–south legs
        // at x = ±43, 7 wide with 11 of headroom. On the -18 storey the side legs run past the
        // corners, from z = -94 to z = 98.
        for (int y : FLOORS) {
            passage(p, -43, -72, 43, -72, y, 7, 11);
            passage(p, -43, y == -18 ? -94 : -72, -43, y == -18 ? 98 : 70, y, 7, 11);
            passage(p, 43, y == -18 ? -94 : -72, 43, y == -18 ? 98 : 70, y, 7, 11);
            passage(p, -43, 70, 43, 70, y, 7, 11);
        }
        // Each non-crypt room gets a spur at its own floor level. Rooms on x = 0 are reached along
        // z from the nearer east–west leg, the others along x from the nearer side leg. The north
        // great room lies on the ring at z = -72, so its spur has length 0 and passage() draws a
        // single square.
        for (Chamber r : chambers()) {
            if (r.type.endsWith("crypt")) continue;
            if (r.x == 0) passage(p, 0, r.z < 0 ? -72 : 70, 0, r.z, r.y, 7, 11);
            else passage(p, r.x < 0 ? -43 : 43, r.z, r.x, r.z, r.y, 7, 11);
        }
        // On each side: at -82, an L-shaped run reaches z = 35, where it overlaps the passage
        // cryptDoor() starts at z = 31 in front of the side crypt wall z1 = 56 - 20 = 36. At -34,
        // a run breaks the hall's side wall at z = 0. At -18, seven spurs at z = -88, -58, …, 92
        // reach the caverns mines() places on those same z values.
        for (int s : new int[]{-1, 1}) {
            passage(p, s * 43, 29, s * 70, 29, -82, 7, 11);
            passage(p, s * 70, 29, s * 70, 35, -82, 7, 11);
            passage(p, s * 43, 0, s * 30, 0, -34, 7, 11);
            for (int z = -88; z <= 92; z += 30) passage(p, s * 43, z, s * 78, z, -18, 7, 9);
        }
        // The second grave pass runs once the ring exists, so each grave gets its link corridor
        // and its contents.
        graves(p, true);
        stairs(p); tunnels(p); trapGallery(p); hallDecor(p);
        // Crypts are shelled again after every corridor, tunnel and grave has been drawn. The
        // other rooms get 7-wide, 7-high openings in both z walls when they sit on x = 0, or in
        // both x walls otherwise, which lines them up with their spurs.
        for (Chamber r : chambers()) {
            if (r.type.endsWith("crypt")) shell(p, r);
            furnish(p, r);
            if (r.type.endsWith("crypt")) cryptDoor(p, r);
            else if (r.x == 0) for (int edge : new int[]{r.z1(), r.z2()}) p.air(-3, r.y + 1, edge, 3, r.y + 7, edge);
            else for (int edge : new int[]{r.x1(), r.x2()}) p.air(edge, r.y + 1, r.z - 3, edge, r.y + 7, r.z + 3);
        }
        // These run after the corridors they dress or open into. vaults() ribs the ring ceilings,
        // and entrance() and skylight() reach up to rise.
        vaults(p); entrance(p, rise); skylight(p, rise);
        return p.seal();
    }

    /**
     * floorMod keeps the hash in 0..9 even for negative coordinates. 0–1 gives plain brick (20%),
     * 2–4 cracked (30%) and 5–9 mossy (50%). Example (34, -33, 0): 1054 - 561 = 493, residue 3, so
     * cracked. The same position always gets the same block.
     */
    private static String mixed(int x, int y, int z) {
        int v = Math.floorMod(x * 31 + y * 17 + z * 13, 10);
        return v < 2 ? WALL : v < 5 ? CRACK : MOSS;
    }

    /**
     * Carves the hall out of a solid block spanning x -34..34, y -36..-11, z -63..63, leaving
     * one-block walls around a 67×125 floor at y = -34. Each x column gets its own ceiling, which
     * gives a central vault and two side vaults running along z.
     */
    private static void hallShell(GrandPlan p) {
        p.fill(-34, -36, -63, 34, -11, 63, WALL);
        p.fill(-33, -34, -62, 33, -34, 62, FLOOR);
        for (int x = -33; x <= 33; x++) {
            // Ceiling height above the floor. For |x| ≤ 13 it is a quarter-ellipse falling 8 from
            // 22: at x = 13 the result is 22 - round(8 × 0.629) = 17. Further out, the side vaults
            // peak at |x| = 24 and fall by up to 5: |x| = 14 gives 17 and |x| = 33 gives 22 - 3 =
            // 19.
            int ceiling = Math.abs(x) <= 13 ? 22 - (int) Math.round(8 * (1 - Math.sqrt(Math.max(0, 1 - (x * x) / 196.0)))) :
                    22 - (int) Math.round(5 * (1 - Math.sqrt(Math.max(0, 1 - Math.pow((Math.abs(x) - 24) / 10.0, 2)))));
            // Air reaches one below the ceiling height. Everything from the ceiling up to y = -11
            // becomes stone brick, with a red rib every 5 blocks along z.
            p.air(x, -33, -62, x, -34 + ceiling - 1, 62);
            p.fill(x, -34 + ceiling, -62, x, -11, 62, "minecraft:stone_bricks");
            for (int z = -60; z <= 60; z += 5) p.set(x, -34 + ceiling, z, RED);
        }
        // Red floor inlay: the centre line x = 0, plus two diagonal lattices wherever x + z or x -
        // z is a multiple of 10.
        for (int x = -33; x <= 33; x++) for (int z = -62; z <= 62; z++) {
            if (x == 0 || Math.floorMod(x + z, 10) == 0 || Math.floorMod(x - z, 10) == 0) p.set(x, -34, z, RED);
        }
        // The lowest 11 blocks of both long walls take the hashed texture.
        for (int side : new int[]{-1, 1}) for (int z = -62; z <= 62; z++) for (int y = -33; y <= -23; y++) p.set(side * 34, y, z, mixed(side * 34, y, z));
        p.label("陵寝大殿净宽25净空21长121", -12, -34, -60, 12, -13, 60); p.label("棺列及七宽侧廊", -33, -34, -62, 33, -23, 62);
    }

    private static void hallDecor(GrandPlan p) {
        for (int side : new int[]{-1, 1}) {
            // Twelve 2×2 pillars per side at z = -61 + 11i, rising to y = -19, with bands at -29,
            // -24 and -19 and a base whose material cycles through three kinds. A beam at y = -17
            // spans the gap to the next pillar, 11 blocks on, so the last pillar (i = 11) has
            // none.
            for (int i = 0; i < 12; i++) {
                int z = -61 + i * 11;
                int x = side < 0 ? -13 : 12;
                p.fill(x, -33, z, x + 1, -19, z + 1, WALL);
                p.fill(x, -33, z, x + 1, -33, z + 1, i % 3 == 0 ? "minecraft:chiseled_deepslate" : i % 3 == 1 ? "minecraft:chiseled_stone_bricks" : "minecraft:waxed_oxidized_cut_copper");
                for (int y = -29; y <= -19; y += 5) p.fill(x, y, z, x + 1, y, z + 1, RED);
                p.fill(x - 1, -18, z, x + 2, -18, z + 1, WHITE); p.fill(x, -17, z, x + 1, -16, z + 1, "minecraft:stone_bricks");
                if (i < 11) p.fill(x, -17, z + 2, x + 1, -17, z + 10, BEAM + "[axis=z]");
                p.label("列柱·" + side + "·" + i, x, -33, z, x + 1, -19, z + 1);
                // Coffin rows use their own 10-block spacing, with cz running from -55 to 55. ids
                // run 0–11 on the west side and 12–23 on the east, and ids 1, 7, 16 and 22 are
                // marked looted.
                int cz = -55 + i * 10, id = (side < 0 ? 0 : 12) + i;
                boolean looted = id == 1 || id == 7 || id == 16 || id == 22;
                KnightBurialDecor.coffin(p, side * 21, -34, cz, side, id, looted);
                KnightBurialDecor.heraldry(p, side * 8, -34, cz, id);
                KnightBurialDecor.achievement(p, side * 34, -34, cz, -side, id, false);
                KnightBurialDecor.lamp(p, side * 17, -33, cz + 4); p.label("长明灯·" + id, side * 17, -33, cz + 4, side * 17, -30, cz + 5);
                p.fill(side * 26, -33, cz - 2, side * 26, -33, cz + 2, RAIL);
            }
            // A niche every 20 blocks, except at z = 0, where the -34 spur breaks through the
            // wall. (z + 60) / 20 numbers them 0, 1, 2, 4, 5 and 6.
            for (int z = -60; z <= 60; z += 20) if (z != 0) KnightBurialDecor.niche(p, side * 34, -33, z, -side, (z + 60) / 20);
        }
        // Ten stands, each a skirt block with a slab on top. They sit at x = -5 for negative z and
        // x = 5 for positive z, each with a book two blocks toward +z.
        for (int z : new int[]{-48, -38, -28, -18, -10, 10, 18, 28, 38, 48}) {
            int x = z < 0 ? -5 : 5;
            p.fill(x, -33, z - 1, x + 1, -33, z + 1, SKIRT); p.fill(x, -32, z - 1, x + 1, -32, z + 1, "minecraft:smooth_stone_slab");
            KnightBurialDecor.book(p, x, -33, z + 2, "south", "守陵者｜无名同袍｜森林保卫战｜长眠纪元");
        }
        // Candles along x = ±4 every 6 blocks, skipping z = -6, 0 and 6. A spot gets one only if
        // p.stateAt returns an id ending in "air", so spots that earlier steps filled are left as
        // they are.
        for (int z = -60; z <= 60; z += 6) {
            if (Math.abs(z) <= 8) continue;
            for (int s : new int[]{-1, 1}) if (p.stateAt(s * 4, -33, z).endsWith("air")) KnightBurialDecor.candle(p, s * 4, -33, z, 4, true);
        }
        KnightBurialDecor.cenotaph(p, -34);
    }

    /**
     * p.room is given height h + 2, and the roof inside is then brought down. Ordinary rooms get a
     * barrel vault along z whose crown is at y + h + 1 and which sinks by up to h/3 toward the x
     * walls. Crypts get a round dome instead.
     */
    private static void shell(GrandPlan p, Chamber r) {
        p.room(r.name, r.x, r.y, r.z, r.w, r.d, r.h + 2, r.type.endsWith("crypt") ? OBS : WALL, FLOOR);
        for (int x = r.x1() + 1; x < r.x2(); x++) for (int z = r.z1() + 1; z < r.z2(); z++) {
            double t = (x - r.x) / (r.w / 2.0);
            // Great room (h = 13, y = -58): the roof is at -44 in the centre. At the last inner
            // column t ≈ 0.90, the drop is round(4.33 × 0.57) = 2, so the roof is at -46.
            int roof = r.y + r.h + 1 - (int) Math.round((r.h / 3.0) * (1 - Math.sqrt(Math.max(0, 1 - t * t))));
            // A dome of radius 20: y + 22 at the centre and y + 12 from distance 20 outward.
            // min(1, …) holds the square room's corners at that low height.
            if (r.type.endsWith("crypt")) { double rr = Math.min(1, Math.hypot(x - r.x, z - r.z) / 20); roof = r.y + 12 + (int) Math.round(10 * Math.sqrt(1 - rr * rr)); }
            p.fill(x, roof, z, x, r.y + r.h + 1, z, "minecraft:stone_bricks");
            if (Math.floorMod(z - r.z, 5) == 0) p.set(x, roof, z, RED);
        }
        p.label("拱顶·" + r.name, r.x1(), r.y, r.z1(), r.x2(), r.y + r.h + 1, r.z2());
    }

    /**
     * Draws a corridor of the given width and headroom between two points at floor level y. n is
     * the Chebyshev length, and every step rounds the interpolated point, so diagonal runs come
     * out stepped. max(1, n) lets a zero-length call still draw one square. h is half the width
     * rounded down, so a width of 7 gives 3 and a width of 5 gives 2.
     */
    static void passage(GrandPlan p, int x1, int z1, int x2, int z2, int y, int width, int height) {
        int n = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1)), h = width / 2;
        for (int i = 0; i <= n; i++) {
            int x = x1 + (int) Math.round(((x2 - x1) * i) / (double) Math.max(1, n));
            int z = z1 + (int) Math.round(((z2 - z1) * i) / (double) Math.max(1, n));
            // Each step lays a two-deep floor, clears y + 1..y + height, marks the centre red and
            // caps the corridor at y + height + 1. Width 7 and height 11 at y = -58 give floor
            // -59..-58, air -57..-47 and ceiling -46.
            p.fill(x - h, y - 1, z - h, x + h, y, z + h, FLOOR);
            p.air(x - h, y + 1, z - h, x + h, y + height, z + h);
            p.set(x, y, z, RED);
            p.fill(x - h, y + height + 1, z - h, x + h, y + height + 1, z + h, WALL);
            // Every seventh step puts a candle one block outside the corridor width on each side,
            // across the dominant axis, and clears two blocks above it. Along x = -43..43 at z =
            // -72 this gives 13 pairs, at z = -76 and z = -68.
            if (i % 7 == 0) for (int side : new int[]{-1, 1}) {
                boolean alongX = Math.abs(x2 - x1) >= Math.abs(z2 - z1);
                int lx = x + (alongX ? 0 : side * (h + 1)), lz = z + (alongX ? side * (h + 1) : 0);
                p.set(lx, y, lz, FLOOR); KnightBurialDecor.candle(p, lx, y + 1, lz, 4, true); p.air(lx, y + 2, lz, lx, y + 3, lz);
            }
        }
        p.label("主廊·" + x1 + "," + z1 + "到" + x2 + "," + z2, Math.min(x1, x2) - h, y, Math.min(z1, z2) - h, Math.max(x1, x2) + h, y + height, Math.max(z1, z2) + h);
    }

    /**
     * The fill runs from y + h up to the ring ceiling at y + 12, so it only thickens the ceiling.
     * The west leg skips z < -38, where stairs() cuts its flights along x = -43.
     */
    private static void vaults(GrandPlan p) {
        for (int y : FLOORS) {
            for (int s : new int[]{-1, 1}) for (int z = -68; z <= 67; z++) if (s < 0 && z < -38) continue; else for (int t = -3; t <= 3; t++) {
                // The second term is the distance from z to the nearest multiple of 9, so h ranges
                // 10..12. Rows where z is a multiple of 9 are red and drop only at the sides. At z
                // = 4, t = 0, the distance is 4, so h = 10.
                int h = 12 - Math.max(Math.abs(t), Math.abs(Math.floorMod(z + 4, 9) - 4)) / 2;
                p.fill(s * 43 + t, y + h, z, s * 43 + t, y + 12, z, Math.floorMod(z, 9) == 0 ? RED : "minecraft:stone_bricks");
            }
        }
    }

    /**
     * Four flights run down at x = -43, each descending one block per block of z from z = -70. The
     * first drops from -18 to -34 over 16 blocks; the later ones end at -58, -82 and -104. A
     * landing corridor runs from each flight's foot to z = -40, and the next flight starts again
     * at z = -70 from that level.
     */
    private static void stairs(GrandPlan p) {
        int top = -18;
        for (int low : new int[]{-34, -58, -82, -104}) {
            int length = top - low;
            passage(p, -43, -70 + length, -43, -40, low, 5, 7);
            p.stairZ(-43, -70, -70 + length, top, low, 5, FLOOR);
            // The step height at z is top - (z + 70), so z = -70 sits at top and z = -70 + length
            // sits at low. Seven blocks of headroom are cleared above each step.
            for (int z = -70; z <= -70 + length; z++) p.air(-45, (top - (z + 70)) + 1, z, -41, top - (z + 70) + 7, z);
            top = low;
        }
        // Joins the bottom landing to the lava walkway along z = -40.
        passage(p, -43, -40, -30, -40, -104, 5, 7);
    }

    /**
     * Steps like passage() but is 3 wide and 3 high, with no ceiling row or centre mark. Every
     * fifth step hangs a lantern under a log.
     */
    private static void tunnel(GrandPlan p, int x1, int z1, int x2, int z2, int y) {
        int n = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
        for (int i = 0; i <= n; i++) {
            int x = x1 + (int) Math.round(((x2 - x1) * i) / (double) Math.max(1, n));
            int z = z1 + (int) Math.round(((z2 - z1) * i) / (double) Math.max(1, n));
            p.fill(x - 1, y, z - 1, x + 1, y, z + 1, "minecraft:cobblestone");
            p.air(x - 1, y + 1, z - 1, x + 1, y + 3, z + 1);
            if (i % 5 == 0) {
                p.set(x, y + 4, z, "minecraft:spruce_log[axis=x]");
                p.set(x, y + 3, z, "minecraft:lantern[hanging=true]");
            }
        }
        p.label("盗洞", Math.min(x1, x2) - 1, y, Math.min(z1, z2) - 1, Math.max(x1, x2) + 1, y + 3, Math.max(z1, z2) + 1);
    }

    /**
     * On each side, six tunnels start inside the hall at x = ±30, angle 6 blocks along z to ±39
     * and then run straight to the ring, crossing the hall wall at ±34 where the debris blocks
     * lie. Four camp rooms at x = ±58 each link straight back to the ring.
     */
    private static void tunnels(GrandPlan p) {
        for (int s : new int[]{-1, 1}) {
            for (int z = -50; z <= 50; z += 20) {
                tunnel(p, s * 30, z, s * 39, z + 6, -34); tunnel(p, s * 39, z + 6, s * 43, z + 6, -34);
                p.set(s * 34, -33, z - 2, "minecraft:gravel");
                p.set(s * 35, -33, z - 2, "twilightforest:cracked_underbrick");
                p.set(s * 34, -33, z + 2, "minecraft:bone_block");
                p.label("盗洞回主廊·" + s + "·" + z, s * 30, -33, z, s * 30, -31, z);
            }
            for (int z : new int[]{-56, -32, 36, 60}) {
                p.room("哥布林营地", s * 58, -34, z, 13, 13, 7, WALL, FLOOR);
                tunnel(p, s * 43, z, s * 58, z, -34); KnightBurialDecor.camp(p, s * 58, -34, z + 2, z + s);
            }
        }
        tunnel(p, 4, -94, 10, -88, -18); tunnel(p, 10, -88, 7, -83, -18);
    }

    /**
     * A 5-wide gallery on -34, x = 48..88 at z = -70. A tunnel enters it from the ring at x = 43,
     * and another leaves at x = 88 toward z = -62. Traps sit at x = 52, 61, 70 and 79.
     */
    private static void trapGallery(GrandPlan p) {
        passage(p, 48, -70, 88, -70, -34, 5, 7); tunnel(p, 43, -70, 48, -70, -34); tunnel(p, 88, -70, 88, -62, -34);
        for (int i = 0; i < 4; i++) {
            int x = 52 + i * 9, z = -70, y = -34;
            p.set(x - 2, y, z, "minecraft:blackstone"); p.set(x - 2, y, z + 1, "minecraft:coal_block"); p.set(x - 1, y + 1, z + 2, "minecraft:skeleton_skull");
            // The hooks at z ± 2 face each other across the wire. Each is backed by a wall block
            // at z ± 3, just outside the 5-wide corridor, and the dispenser above the z - 3 block
            // faces +z into it.
            p.set(x, y + 1, z - 3, WALL); p.set(x, y + 1, z + 3, WALL); p.set(x, y + 1, z - 2, "minecraft:tripwire_hook[facing=south,attached=true]"); p.set(x, y + 1, z + 2, "minecraft:tripwire_hook[facing=north,attached=true]");
            p.fill(x, y + 1, z - 1, x, y + 1, z + 1, "minecraft:tripwire[north=true,south=true,attached=true]");
            p.set(x, y + 2, z - 3, "minecraft:dispenser[facing=south]", "arrows"); p.set(x + 2, y + 1, z + 2, "minecraft:stone_brick_wall"); p.set(x + 2, y + 2, z + 2, "minecraft:stone_brick_wall");
            p.fill(x, y + 6, z, x, y + 8, z, "minecraft:chain"); p.set(x, y + 5, z, "minecraft:cracked_stone_bricks");
        }
        p.label("哥布林陷阱走廊5×40", 48, -34, -72, 87, -27, -68);
    }

    /**
     * Niches go in both x walls every 7 blocks, from z1 + 4 while below z2 - 2, skipping spots
     * within 5 of the centre doorway; treasure rooms get none. Forge (z = 4, z1 = -12, z2 = 20): t
     * = -8, -1, 6, 13, of which -8 and 13 are kept. Types other than forge and treasure fall to
     * the last branch.
     */
    private static void furnish(GrandPlan p, Chamber r) {
        if (r.type.endsWith("crypt")) { crypt(p, r); return; }
        int x = r.x, y = r.y, z = r.z;
        for (int s : new int[]{-1, 1}) for (int t = r.z1() + 4; t < r.z2() - 2; t += 7) if (Math.abs(t - z) > 5 && !r.type.equals("treasure")) KnightBurialDecor.niche(p, s < 0 ? r.x1() : r.x2(), y + 1, t, -s, t);
        if (r.type.equals("forge")) {
            for (int s : new int[]{-1, 1}) for (int n = 0; n < 12; n++) GrandKnightDecor.dummy(p, x - 17 + n * 3, y + 1, z + s * 9);
            for (int i = 0; i < 8; i++) p.set(x - 14 + i * 4, y + 1, z + 5, "minecraft:anvil");
            for (int i = 0; i < 4; i++) p.set(x - 9 + i * 6, y + 1, z - 5, "minecraft:furnace[facing=south,lit=true]");
            for (int s : new int[]{-1, 1}) KnightBurialDecor.camp(p, x + s * 14, y, z + s * 12, s);
        } else if (r.type.equals("treasure")) {
            // Two rows of six pedestals at z ∓ 6, spaced 4 apart. Frame items cycle over six
            // names, so both rows repeat the same order.
            for (int i = 0; i < 12; i++) { int xx = x - 9 + (i % 6) * 4, zz = z + (i < 6 ? -6 : 6); p.set(xx, y + 1, zz, SKIRT); p.set(xx, y + 2, zz, "minecraft:quartz_block"); KnightBurialDecor.frame(p, xx, y + 3, zz, "up", new String[]{"shield","iron_helmet","iron_sword","leather","iron_nugget","red_banner"}[i % 6]); }
            for (int i = 0; i < 6; i++) p.chest(x - 9 + i * 3, y + 1, z + 8, "twilightforest:chests/stronghold_cache");
            p.fill(x - 2, y + 1, z - 1, x + 2, y + 2, z + 1, "minecraft:cobblestone");
            for (int s : new int[]{-1, 1}) p.set(x + s * 2, y + 2, z, "minecraft:waxed_oxidized_cut_copper");
            // A red panel sits on the inside of the z1 wall, and a tunnel breaks in through that
            // wall from three blocks outside.
            p.fill(x - 5, y + 4, r.z1() + 1, x + 5, y + 7, r.z1() + 1, "minecraft:red_terracotta"); tunnel(p, x, r.z1() - 3, x, r.z1() + 1, y);
        } else {
            // i is incremented before each call, so the five coffins are numbered 31 to 35.
            int i = 0; for (int[] v : new int[][]{{-9,-5},{9,-5},{-9,5},{9,5},{0,6}}) { int xx = x + v[0], zz = z + v[1]; i++; KnightBurialDecor.smallCoffin(p, xx, y, zz, i + 30, false); }
        }
    }

    private static void crypt(GrandPlan p, Chamber r) {
        int x = r.x, y = r.y, z = r.z;
        // sin 8θ is zero at θ = kπ/8, so the red points form 16 thin spokes, widest near the
        // centre.
        for (int dx = -18; dx <= 18; dx++) for (int dz = -18; dz <= 18; dz++) { double angle = Math.atan2(dz, dx); if (Math.abs(Math.sin(angle * 8)) * Math.hypot(dx, dz) < 0.65) p.set(x + dx, y, z + dz, RED); }
        for (int dx : new int[]{-10, 9}) for (int dz : new int[]{-10, 9}) { p.fill(x + dx, y + 1, z + dz, x + dx + 1, y + 13, z + dz + 1, WALL); p.fill(x + dx, y + 1, z + dz, x + dx + 1, y + 1, z + dz + 1, "minecraft:chiseled_deepslate"); }
        // Every cell at Chebyshev distance 15–19 gets a floor block at y + 1, making a raised band
        // around the room. Railing runs along its inner edge except where |dx| or |dz| ≤ 3, which
        // leaves four 7-wide gaps for the stairs placed next.
        for (int dx = -19; dx <= 19; dx++) for (int dz = -19; dz <= 19; dz++) if (Math.max(Math.abs(dx), Math.abs(dz)) >= 15) { p.set(x + dx, y + 1, z + dz, FLOOR); if (Math.max(Math.abs(dx), Math.abs(dz)) == 15 && Math.abs(dx) > 3 && Math.abs(dz) > 3) p.set(x + dx, y + 2, z + dz, RAIL); }
        for (int side : new int[]{-1, 1}) { p.fill(x - 3, y + 1, z + side * 15, x + 3, y + 1, z + side * 15, "minecraft:stone_brick_stairs[facing=" + (side < 0 ? "north" : "south") + "]"); p.fill(x + side * 15, y + 1, z - 3, x + side * 15, y + 1, z + 3, "minecraft:stone_brick_stairs[facing=" + (side < 0 ? "west" : "east") + "]"); }
        for (int k = 0; k < 6; k++) {
            // Coffins sit at radius 17, every 60°. At 60°, 17·cos = 8.5 rounds to 9 and 17·sin =
            // 14.7 rounds to 15, so that coffin lands at Chebyshev distance 15, on the band.
            double theta = k * Math.PI / 3; int xx = x + (int) Math.round(17 * Math.cos(theta)), zz = z + (int) Math.round(17 * Math.sin(theta));
            p.fill(xx - 1, y + 2, zz, xx + 1, y + 5, zz, "minecraft:dark_oak_planks"); p.air(xx, y + 2, zz, xx, y + 4, zz); p.fill(xx - 1, y + 5, zz, xx + 1, y + 5, zz, "minecraft:smooth_stone_slab");
            p.set(xx - 1, y + 3, zz - 1, "minecraft:smooth_stone_slab[type=top]");
            p.set(xx, y + 1, zz - 2, FLOOR); KnightBurialDecor.book(p, xx, y + 2, zz - 2, "north", "第" + (k + 1) + "守陵骑士｜灰角骑士团｜六骑士名册");
            p.set(xx, y + 6, zz, "minecraft:blue_banner"); p.set(xx, y + 1, zz + 1, FLOOR); p.set(xx, y + 2, zz + 1, "minecraft:soul_campfire[lit=true]");
            p.label("半开空棺·" + r.name + "·" + k, xx - 1, y + 2, zz, xx + 1, y + 5, zz);
        }
        for (int k = 0; k < 16; k++) { double phi = k * Math.PI / 8; int xx = x + (int) Math.round(19 * Math.cos(phi)), zz = z + (int) Math.round(19 * Math.sin(phi)); p.set(xx, y + 2, zz, "twilightforest:skeleton_skull_candle[lighting=normal]"); }
        // x ± 20 is the wall plane of a 41-wide crypt. Pieces are numbered 0–2 on the west wall
        // and 3–5 on the east, each with an obsidian strip above it.
        for (int side : new int[]{-1, 1}) for (int k = 0; k < 3; k++) { KnightBurialDecor.achievement(p, x + side * 20, y + 3, z - 11 + k * 11, -side, k + (side > 0 ? 3 : 0), true); p.fill(x + side * 20, y + 6, z - 12 + k * 11, x + side * 20, y + 12, z - 10 + k * 11, OBS); }
        // Rib height uses shell()'s radius-20 dome formula, so the ribs lie on its surface: radius
        // 19 gives y + 15 in both.
        for (int k = 0; k < 16; k++) for (int radius = 3; radius < 20; radius++) {
            double psi = k * Math.PI / 8; int xx = x + (int) Math.round(radius * Math.cos(psi)), zz = z + (int) Math.round(radius * Math.sin(psi));
            int height = 12 + (int) Math.round(10 * Math.sqrt(1 - radius * radius / 400.0)); p.set(xx, y + height, zz, RED);
        }
        // The glowstone sits one block under the dome crown at y + 22.
        p.fill(x - 2, y + 21, z - 2, x + 2, y + 21, z + 2, "minecraft:glowstone"); p.fill(x - 1, y, z - 1, x + 1, y, z + 1, FLOOR); p.set(x, y + 1, z, "twilightforest:knight_phantom_boss_spawner");
        p.label("六骑士出生净空·" + r.name, x - 7, y + 1, z - 7, x + 7, y + 6, z + 7); p.label("原生奖励箱净空·" + r.name, x - 1, y + 2, z - 1, x + 1, y + 4, z + 1);
    }

    /**
     * The door is cut in the z1 wall: a passage runs from five blocks outside to one block inside,
     * and two bar gates fill its full 5×7 section, at the wall plane and four blocks out. For the
     * main crypt z1 = 70, which is the ring's south leg on -34.
     */
    private static void cryptDoor(GrandPlan p, Chamber r) {
        int front = r.z1(); passage(p, r.x, front - 5, r.x, front + 1, r.y, 5, 7);
        for (int z : new int[]{front - 4, front}) p.fill(r.x - 2, r.y + 1, z, r.x + 2, r.y + 7, z, "minecraft:iron_bars[east=true,west=true]");
        p.label("双重铁栅门·" + r.name, r.x - 2, r.y + 1, front - 4, r.x + 2, r.y + 7, front);
    }

    /**
     * Both passes derive the same geometry from i. Even i lies west at x = -94 and odd i east at x
     * = 94, and z = -64 + 28·(i / 2) gives -64, -36, -8, 20, 48. Width is 13..21 by i % 5, depth
     * 13 or 15, height 9, 11 or 13. For i = 3: x = 94, z = -36, 19×13, height 9.
     */
    private static void graves(GrandPlan p, boolean furnish) {
        for (int i = 0; i < 10; i++) {
            int s = i % 2 == 0 ? -1 : 1, x = s * 94, z = -64 + (i / 2) * 28, y = -58, w = 13 + (i % 5) * 2, d = 13 + (i / 5) * 2;
            if (!furnish) shell(p, new Chamber("坟墓房" + i, x, y, z, w, d, 9 + (i % 3) * 2, "grave"));
            else {
                passage(p, s * 43, z, x, z, y, 5, 7);
                for (int side : new int[]{-1, 1}) KnightBurialDecor.smallCoffin(p, x + side * 3, y, z - 3, 25 + i * 2 + (side > 0 ? 1 : 0), i < 4);
                // A chest is trapped when p.random(7700 + i, 3) returns 0. A trapped chest gets
                // TNT beneath it and plain stairs above instead of mossy ones.
                int cz = z + 3; boolean trap = p.random(7700 + i, 3) == 0; p.set(x, y + 1, cz, trap ? "minecraft:trapped_chest" : "minecraft:chest", "loot:twilightforest:chests/stronghold_cache"); p.set(x, y + 2, cz, trap ? "minecraft:stone_brick_stairs" : "minecraft:mossy_stone_brick_stairs");
                if (trap) { p.set(x, y, cz, "minecraft:tnt"); p.set(x + 1, y, cz, "minecraft:blackstone"); p.set(x + 2, y + 1, cz, "minecraft:skeleton_skull"); }
                KnightBurialDecor.book(p, x - 2, y + 1, cz, "north", "第" + (i + 25) + "骑士｜守林之役｜长眠纪元" + (140 + i)); KnightBurialDecor.candle(p, x - 3, y + 1, cz, 4, true);
                if (i < 4) { p.set(x + 2, y + 1, cz - 1, "minecraft:hay_block"); p.set(x + 3, y + 1, cz, "minecraft:barrel"); }
                p.label("墓葬机关·" + (trap ? "陷阱" : "普通"), x, y, cz, x, y + 2, cz);
            }
        }
    }

    /**
     * The caverns sit at x = ±78 and z = -88 + 30·(i % 7), matching the -18 spurs. Each starts as
     * a 21×21 stone block, and a disc of radius under 10 is then hollowed out of it.
     */
    private static void mines(GrandPlan p) {
        for (int i = 0; i < 14; i++) {
            int x = i < 7 ? -78 : 78, z = -88 + (i % 7) * 30, y = -18;
            p.fill(x - 10, y - 1, z - 10, x + 10, y + 12, z + 10, "minecraft:stone");
            // The clear height is 4 + (int)(8·sqrt(1 - q)): 12 at the centre and 4 near the rim.
            // At dx = 6, dz = 0, q = 0.36 and 8 × 0.8 = 6.4, which truncates to 6, so air runs to
            // y + 10.
            for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++) { double q = (dx * dx) / 100.0 + (dz * dz) / 100.0; if (q >= 1) continue; p.air(x + dx, y + 1, z + dz, x + dx, y + 4 + (int) (8 * Math.sqrt(1 - q)), z + dz); p.set(x + dx, y, z + dz, "minecraft:cobbled_deepslate"); }
            for (int k = 0; k < 5; k++) p.fill(x - 8 + k * 4, y + 2, z - 9, x - 7 + k * 4, y + 4 + k % 3, z - 9, "minecraft:" + new String[]{"iron","copper","coal","redstone","lapis"}[k] + "_ore");
            for (int s : new int[]{-1, 1}) { p.fill(x + s * 6, y + 1, z + 5, x + s * 6, y + 9, z + 5, "minecraft:spruce_log"); p.set(x + s * 6, y + 3, z + 4, "minecraft:wall_torch[facing=north]"); }
            KnightBurialDecor.camp(p, x + 3, y, z + 3, i);
            // Only the first cavern gets the barred cage with its lid and the entity inside.
            if (i == 0) {
                int cx = x - 4, cz = z - 4; p.fill(cx - 1, y, cz - 1, cx + 1, y, cz + 1, "minecraft:cobbled_deepslate");
                for (int side : new int[]{-1, 1}) { p.fill(cx + side, y + 1, cz - 1, cx + side, y + 3, cz + 1, "minecraft:iron_bars[north=true,south=true]"); p.fill(cx - 1, y + 1, cz + side, cx + 1, y + 3, cz + side, "minecraft:iron_bars[east=true,west=true]"); }
                p.fill(cx - 1, y + 4, cz - 1, cx + 1, y + 4, cz + 1, "minecraft:iron_trapdoor"); p.air(cx, y + 1, cz, cx, y + 3, cz);
                p.entity(cx, y + 1, cz, "twilightforest:helmet_crab", "persistent"); p.label("寄居蟹铁笼", cx - 1, y, cz - 1, cx + 1, y + 4, cz + 1);
            }
            p.label("上层采空区" + (i + 1), x - 10, y, z - 10, x + 10, y + 12, z + 10);
        }
    }

    /**
     * A hollow walled cistern with lava at y -108..-106. Six obsidian islands rise two blocks
     * above the lava and are railed on their z edges. The walkways at y = -104 run along z = -40
     * and south to z = 4 at x = -40, 0 and 40, crossing the islands.
     */
    private static void lava(GrandPlan p) {
        p.fill(-60, -110, -44, 59, -88, 15, WALL); p.air(-59, -107, -43, 58, -89, 14); p.fill(-59, -108, -43, 58, -106, 14, "minecraft:lava");
        for (int x : new int[]{-40, 0, 40}) for (int z : new int[]{-30, 0}) { p.fill(x - 4, -108, z - 4, x + 3, -104, z + 3, OBS); p.fill(x - 4, -103, z - 4, x + 3, -103, z - 4, RAIL); p.fill(x - 4, -103, z + 3, x + 3, -103, z + 3, RAIL); KnightBurialDecor.lamp(p, x + 2, -103, z + 1); }
        passage(p, -43, -40, 43, -40, -104, 5, 7); for (int x : new int[]{-40, 0, 40}) passage(p, x, -40, x, 4, -104, 5, 7);
        p.label("岩浆池120×60×17", -60, -106, -44, 59, -90, 15);
    }

    /**
     * A 15×15 walled pit centred on z = -98 rises from -18 to rise and has a red rim; the ladder
     * climbs against the wall column at x = -5. Past the obsidian plane at z = -93, a throat runs
     * from z = -92 to -81, then a stair drops from -18 at z = -80 to the hall floor at z = -64.
     */
    private static void entrance(GrandPlan p, int rise) {
        int z = -98; p.fill(-7, -18, z - 7, 7, rise, z + 7, WALL); p.air(-6, -17, z - 6, 6, rise, z + 6); p.fill(-7, rise, z - 7, 7, rise, z + 7, RED); p.air(-6, rise, z - 6, 6, rise, z + 6);
        p.fill(-5, -18, z - 3, -5, rise, z - 3, WALL); p.fill(-4, -17, z - 3, -4, rise, z - 3, "twilightforest:iron_ladder[facing=east]"); p.label("入口立足点", -4, rise, z - 3, -4, rise, z - 3);
        passage(p, 0, -92, 0, -81, -18, 5, 7); p.stairZ(0, -80, -64, -18, -34, 5, FLOOR); for (int zz = -80; zz <= -64; zz++) { int yy = -18 - (zz + 80); p.air(-2, yy + 1, zz, 2, yy + 7, zz); }
        // This air cut opens the hall's end wall at z = -63, where the stair lands.
        p.air(-2, -33, -64, 2, -27, -62); p.fill(-7, -18, -93, 7, -9, -93, OBS); p.fill(-2, -17, -93, 2, -12, -93, "twilightforest:stronghold_shield"); p.set(0, -17, z, "twilightforest:trophy_pedestal[active=false]");
        for (int s : new int[]{-1, 1}) { p.chest(s * 4, -17, -96, "twilightforest:chests/stronghold_cache"); p.set(s * 4, -17, -100, "minecraft:barrel"); }
        p.label("护盾门", -2, -17, -93, 2, -12, -93); p.label("咽喉门净宽5净高7长12", -2, -17, -92, 2, -11, -81); p.label("宝座龛11×11×9", -5, -18, -103, 5, -10, -93); p.label("地表入口坑13×13", -6, rise - 6, -104, 6, rise, -92);
    }

    /**
     * The 15×15 shaft rises from y = -12 over the crown of the hall's central vault, whose air
     * reaches -13 at x = 0. A cracked ring is laid one block outside the shaft at rise.
     */
    private static void skylight(GrandPlan p, int rise) {
        p.air(-7, -12, -7, 7, rise, 7); p.fill(-8, rise, -8, 8, rise, -8, CRACK); p.fill(-8, rise, 8, 8, rise, 8, CRACK); p.fill(-8, rise, -8, -8, rise, 8, CRACK); p.fill(8, rise, -8, 8, rise, 8, CRACK); p.label("中央天窗15×15", -7, -12, -7, 7, rise, 7);
    }
}
