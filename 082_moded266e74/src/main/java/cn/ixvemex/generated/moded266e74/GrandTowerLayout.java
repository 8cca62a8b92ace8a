/*
 * Builds the complete block plan of a large tiered tower complex into a GrandPlan and returns it
 * sealed. create is the only public entry point. It lays the lava-lake foundation, the entrance
 * tower, three offset main-tower tiers with their floors and rooms, the atrium, the machinery, the
 * large and small side towers and the summit. It then adds the bridges, stairs, ladders and gates
 * that link them. All helpers write into the shared plan p, so the call order in create decides
 * what is placed after what. Every random choice goes through p.random with a fixed integer key,
 * and the seed handed to GrandPlan is the only input from the caller.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.ArrayList;
import java.util.List;

public final class GrandTowerLayout {

    /**
     * Block ids reused across every builder below, so editing one changes that material everywhere
     * it appears.
     */
    private static final String WALL = "minecraft:deepslate_bricks";
    private static final String OBS = "minecraft:obsidian";
    private static final String WOOD = "twilightforest:encased_towerwood";
    private static final String CRACK = "twilightforest:cracked_towerwood";
    private static final String MOSS = "twilightforest:mossy_towerwood";
    private static final String METAL = "twilightforest:carminite_block";
    private static final String VANISH = "twilightforest:vanishing_block";
    private static final String REAPPEAR = "twilightforest:reappearing_block";

    // 三段主塔：中心x、中心z、宽度、底高、顶高。
    public static final int[][] MAIN = {{-9, -13, 61, 0, 79}, {-26, -4, 51, 55, 127}, {-11, 7, 61, 99, 167}};
    // 五座大型侧塔的位置和底高。
    public static final int[][] LARGE = {{54, 0, -29}, {54, 64, -29}, {54, 48, 23}, {-52, 0, 58}, {-52, 64, 58}};
    // 十四座普通小塔的位置和底高。
    public static final int[][] SMALL = {{-64, 0, -66}, {-38, 0, -66}, {-12, 0, -66}, {14, 0, -66}, {66, 0, -66},
            {-64, 44, -66}, {-38, 44, -66}, {-12, 44, -66}, {14, 44, -66}, {66, 44, -66}, {-64, 88, -66},
            {-38, 88, -66}, {-12, 88, -66}, {66, 88, 65}};

    private GrandTowerLayout() {
    }

    /**
     * Assembles the plan in a fixed order: shells before the floors and rooms inside them, the
     * summit before the links that reach it, and the boss spawner last, just above the summit's
     * central platform, which fills y 166 to 169 at x -11, z 7.
     */
    public static GrandPlan create(long seed) {
        // Plan bounds are x and z from -80 to 79 and y from -5 to 191; the foundation starts at y
        // -5 and the summit trap towers end at 191.
        GrandPlan p = new GrandPlan("恶魂高塔", new GrandPlan.Box(-80, -5, -80, 79, 191, 79), seed);
        foundation(p);
        shell(p, "入口塔41×48", 30, 0, 50, 41, 48, true);
        for (int tier = 0; tier < 3; tier++) {
            int[] t = MAIN[tier];
            // Last floor height per tier. Floors start at the tier base and step by 11 while y
            // stays at or below stop, so tier 0 (base 0) gets y 0, 11, 22, 33, 44, tier 1 (base
            // 55) gets 55 to 88, and tier 2 (base 99) gets 99 to 143.
            int stop = tier == 0 ? 54 : tier == 1 ? 98 : 144;
            shell(p, "偏心主塔" + (tier + 1), t[0], t[3], t[1], t[2], t[4] - t[3] + 1, true);
            for (int y = t[3]; y <= stop; y += 11) {
                // Floor salt is tier plus level index, so the open sector of each floor is turned
                // further than the one below it.
                floor(p, t[0], y, t[1], t[2], tier + (y - t[3]) / 11);
                // Room type by level index n = (y - base) / 11: the base level is type 0, n = 1 is
                // type 7, and higher levels use 1 + (n + tier) % 6. Traced, tier 0 gives 0, 7, 3,
                // 4, 5; tier 1 gives 0, 7, 4, 5; tier 2 gives 0, 7, 5, 6, 1.
                int type = y == t[3] ? 0 : (y - t[3]) / 11 == 1 ? 7 : 1 + ((y - t[3]) / 11 + tier) % 6;
                room(p, t[0], y, t[1], type, tier);
            }
        }
        // 主塔1中部的深渊中庭。
        p.disk(-9, 1, -13, 31, 53, "minecraft:cave_air");
        // Lava at the atrium's floor level, sharing its centre with the chain and lamp hung
        // further up.
        p.disk(-9, 0, -13, 13, 0, "minecraft:lava");
        // Five rooms stacked beside the atrium at x -29, z 5 on the same 11-block rhythm as the
        // tier 0 floors, with types 0, 7, 3, 4, 6 from bottom to top.
        for (int y = 0; y <= 44; y += 11) {
            room(p, -29, y, 5, y == 0 ? 0 : y == 11 ? 7 : y == 22 ? 3 : y == 33 ? 4 : 6, 0);
        }
        // Chain hangs over the atrium centre from y 53 down to 30, with the lamp one block below
        // its end.
        p.fill(-9, 30, -13, -9, 53, -13, "minecraft:chain");
        p.lamp(-9, 29, -13, false);
        p.label("深渊中庭直径31", -24, 0, -28, 6, 54, 2);
        machinery(p);
        // Each large tower is 31 wide and 64 tall and uses its index as style, so large towers get
        // styles 0 to 4; their treasure floor falls at base + 53, the height finalLandings bridges
        // to.
        for (int i = 0; i < LARGE.length; i++) {
            int[] t = LARGE[i];
            side(p, t[0], t[1], t[2], 31, 64, i, false, "大侧塔" + (i + 1));
        }
        List<Integer> keys = new ArrayList<>();
        // Picks four key towers from each of three groups of small-tower indices (0–4, 5–9,
        // 10–13). That gives twelve key chests, four per group, the same count as the locked
        // blocks on each of the three gates.
        for (int group = 0; group < 3; group++) {
            int from = group == 0 ? 0 : group == 1 ? 5 : 10;
            int to = group == 2 ? 14 : from + 5;
            List<Integer> order = new ArrayList<>();
            for (int i = from; i < to; i++) {
                order.add(i);
            }
            // Fisher–Yates shuffle: for i from the end down to 1, swap with j from p.random(key, i
            // + 1), relying on that call to return an index from 0 to i. The key 981 + 71 × group
            // + i differs for every swap within and across groups.
            for (int i = order.size() - 1; i > 0; i--) {
                int j = p.random(981 + group * 71 + i, i + 1);
                int v = order.get(i);
                order.set(i, order.get(j));
                order.set(j, v);
            }
            // Group 2 holds only four indices, so 10 to 13 all become keys whatever the shuffle
            // does; only the choices from groups 0 and 1 vary with the seed.
            keys.addAll(order.subList(0, 4));
        }
        // Small towers are 21 wide and 41 tall, so their treasure floor is base + 30.
        // keys.contains(i) switches the treasure chest's loot table and adds a lamp by the ground
        // door.
        for (int i = 0; i < SMALL.length; i++) {
            int[] t = SMALL[i];
            side(p, t[0], t[1], t[2], 21, 41, i, keys.contains(i), "小侧塔" + (i + 1));
        }
        // summit runs before the link builders, so the gates and landings built afterwards are
        // placed over the lab and terrace it lays down.
        summit(p);
        connections(p);
        stairs(p);
        entrance(p);
        gates(p);
        finalLandings(p);
        // 顶层的毁灭幽魂刷怪点。
        p.set(-11, 170, 7, "twilightforest:ur_ghast_boss_spawner");
        return p.seal();
    }

    /**
     * Lava lake: every column inside the ellipse x²/60² + z²/30² ≤ 1 gets obsidian from y -5 to -2
     * with lava at -1. For example x 30, z 20 gives 0.25 + 0.44 = 0.69 and is filled, while x 50,
     * z 20 gives 0.69 + 0.44 > 1 and is skipped.
     */
    private static void foundation(GrandPlan p) {
        for (int x = -60; x < 60; x++) {
            for (int z = -30; z < 30; z++) {
                if (x * x / 3600.0 + z * z / 900.0 > 1.0) {
                    continue;
                }
                p.fill(x, -5, z, x, -2, z, OBS);
                p.set(x, -1, z, "minecraft:lava");
            }
        }
        // Eight rubble mounds south of the lake, from z 39: four disks stacked from y -1 with
        // sizes 9, 7, 5 and 3 and alternating brick and cracked wood, so each mound tapers as it
        // rises.
        for (int i = 0; i < 8; i++) {
            int x = -70 + p.random(431 + i, 140);
            int z = 39 + p.random(531 + i, 33);
            for (int k = 0; k < 4; k++) {
                p.disk(x, -1 + k, z, 9 - k * 2, -1 + k, k % 2 == 0 ? WALL : CRACK);
            }
        }
        // Two ground gears; salts 1 and 3 shift the notch angle in gear by 0.2 and 0 radians.
        gear(p, -16, 7, 65, 10, 1);
        gear(p, 8, 5, 66, 10, 3);
        p.label("塔底岩浆湖120×60", -60, -5, -30, 59, -1, 29);
    }

    /**
     * Hollow tower walls. The footprint is a square of half-width r = width / 2 with its corners
     * cut by a diamond, an obsidian base under every column, open air inside and a ragged wall
     * rim. decor adds a gear, exhaust pipes and balconies outside; side towers and the summit pass
     * false.
     */
    private static void shell(GrandPlan p, String name, int cx, int base, int cz, int width, int height, boolean decor) {
        int r = width / 2;
        int top = base + height - 1;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Corner cut: for width 61 (r 30), columns with |x| + |z| above 55 are skipped, so
                // (30, 25) stays and (30, 30) is dropped.
                if (Math.abs(x) + Math.abs(z) > 2 * r - 5) {
                    continue;
                }
                // Wall columns are the two outermost rings of the square plus a band along the
                // diagonal cut (|x| + |z| at least 2r - 7); every other column is cleared from
                // base + 1 to the top.
                boolean edge = Math.abs(x) >= r - 1 || Math.abs(z) >= r - 1 || Math.abs(x) + Math.abs(z) >= 2 * r - 7;
                p.fill(cx + x, base - 2, cz + z, cx + x, base, cz + z, OBS);
                if (!edge) {
                    p.air(cx + x, base + 1, cz + z, cx + x, top, cz + z);
                    continue;
                }
                // Wall height falls off toward +x and +z and by a draw below 4, but never below
                // base + 9. For the 80-tall tier 0 shell (top 79, r 30), column x 30, z 0 stops at
                // 79 - 15 - 4 - draw, about 57 to 60, while x -30, z -30 reaches about 76 to 79.
                int cut = Math.max(base + 9, top - (x + r) / 4 - (z + r) / 7 - p.random(x * 73 + z * 831 + base, 4));
                for (int y = base + 1; y <= cut; y++) {
                    // Two blast holes through the wall: a radius-7 circle in the z-y plane on the
                    // +x face, centred at z r/3 and 52% of the height, and a radius-5 circle in
                    // the x-y plane on the -z face, centred at x -r/3 and 76% of the height.
                    boolean blast = (x > r - 3 && Math.pow(z - r / 3.0, 2) + Math.pow(y - (base + height * 0.52), 2) < 49)
                            || (z < -r + 3 && Math.pow(x + r / 3.0, 2) + Math.pow(y - (base + height * 0.76), 2) < 25);
                    // Material precedence: blast air first, then obsidian on the two lowest layers
                    // of every 11 (y % 11 of 0 or 1), then cracked and mossy blocks scattered by
                    // two modulo patterns, otherwise brick.
                    String mat = blast ? "minecraft:cave_air" : y % 11 < 2 ? OBS
                            : (x / 4 + z / 3 + y / 5) % 7 == 0 ? CRACK : (x + z + y / 4) % 11 == 0 ? MOSS : WALL;
                    p.set(cx + x, y, cz + z, mat);
                }
                // Columns with (x + z) % 6 == 0 get blackstone on their top block, set after the
                // wall loop at the same cut height.
                if ((x + z) % 6 == 0) {
                    p.set(cx + x, cut, cz + z, "minecraft:blackstone");
                }
            }
        }
        p.label(name, cx - r, base, cz - r, cx + r, top, cz + r);
        if (!decor) {
            return;
        }
        // The gear hangs just outside the -z face, centred at base + min(24, height / 2) with
        // radius min(10, r - 3). base is passed as the salt, so the gap in its teeth turns with
        // the tower's base height.
        gear(p, cx, base + Math.min(24, height / 2), cz - r - 1, Math.min(10, r - 3), base);
        for (int i = 0; i < 3; i++) {
            // i is multiplied before dividing by 3: for height 80 the three pipes sit at base +
            // 10, 30 and 51, at z cz - 8, cz - 2 and cz + 4 on the +x face.
            int y = base + 10 + i * (height - 18) / 3;
            int x = cx + r;
            int z = cz - 8 + i * 6;
            pipe(p, x, y, z);
        }
        // Balconies on the -x face every 19 blocks from base + 15 while below top - 4 (y 15, 34,
        // 53, 72 for top 79). Each has a cracked ledge reaching 3 beyond the wall, a two-high iron
        // railing on its outer edge with an opening at cz + 2 to cz + 5, and a moss column hanging
        // 10 blocks below.
        for (int y = base + 15; y < top - 4; y += 19) {
            p.fill(cx - r - 3, y, cz - 8, cx - r, y, cz + 8, CRACK);
            p.fill(cx - r - 3, y + 1, cz - 8, cx - r - 3, y + 2, cz + 8, "minecraft:iron_bars[north=true,south=true]");
            p.air(cx - r - 3, y, cz + 2, cx - r - 1, y + 2, cz + 5);
            p.fill(cx - r - 2, y - 10, cz - 8, cx - r - 2, y - 1, cz - 8, MOSS);
        }
    }

    /**
     * Flat gear in the x-y plane at a fixed z: a metal rim at distance radius - 2 to radius - 1
     * from the centre, iron-bar spokes along both axes inside it, metal teeth on the outer band
     * where (x + y) % 3 == 0, and a 3×3 brick hub placed last.
     */
    private static void gear(GrandPlan p, int cx, int cy, int z, int radius, int salt) {
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                double r = Math.hypot(x, y);
                double a = Math.atan2(y, x);
                // Leaves a missing wedge: points whose angle lies between 0.25 and 1.05 radians,
                // shifted by 0.2 per unit of salt % 3, are skipped. Salt 1 removes about 0.45 to
                // 1.25 radians.
                if (a > 0.25 + salt % 3 * 0.2 && a < 1.05 + salt % 3 * 0.2) {
                    continue;
                }
                if (r >= radius - 2 && r <= radius - 1) {
                    p.set(cx + x, cy + y, z, METAL);
                } else if (r < radius - 2 && (Math.abs(x) <= 1 || Math.abs(y) <= 1)) {
                    p.set(cx + x, cy + y, z, "minecraft:iron_bars[north=true,south=true,east=true,west=true]");
                } else if (r <= radius && r > radius - 1 && (x + y) % 3 == 0) {
                    p.set(cx + x, cy + y, z, METAL);
                }
            }
        }
        p.fill(cx - 1, cy - 1, z, cx + 1, cy + 1, z, WALL);
    }

    /**
     * Exhaust pipe sticking out in +x from a wall point: a cracked casing 6×5×5, a basalt core
     * 5×3×3, a hollow in the outer half, a lit campfire at the mouth x + 4, and a coal block in
     * the bottom layer of the casing.
     */
    private static void pipe(GrandPlan p, int x, int y, int z) {
        p.fill(x - 1, y - 2, z - 2, x + 4, y + 2, z + 2, CRACK);
        p.fill(x, y - 1, z - 1, x + 4, y + 1, z + 1, "minecraft:polished_basalt");
        p.air(x + 2, y, z - 1, x + 3, y + 2, z + 1);
        p.set(x + 4, y, z, "minecraft:campfire[lit=true]");
        p.set(x + 1, y - 2, z, "minecraft:coal_block");
    }

    /**
     * Broken storey floor for a main tier. r = width / 2 - 2 keeps it inside the shell (28 for
     * width 61), corners are cut where |x| + |z| exceeds 2r - 4, and towerwood gets cracked blocks
     * on the (x + z) % 9 == 0 diagonals.
     */
    private static void floor(GrandPlan p, int cx, int y, int cz, int width, int salt) {
        int r = width / 2 - 2;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if (Math.abs(x) + Math.abs(z) > 2 * r - 4) {
                    continue;
                }
                double a = Math.atan2(z, x) + salt * 1.13;
                // Holes appear only beyond Chebyshev distance 12, in the sector where sin(angle +
                // 1.13 × salt) > 0.4. That is roughly 2.3 of 6.3 radians of the outer ring; salt
                // turns the gap from floor to floor, and the centre stays solid. Some hole cells
                // get blackstone one block below.
                boolean hole = Math.max(Math.abs(x), Math.abs(z)) > 12 && Math.sin(a) > 0.4;
                if (!hole) {
                    p.set(cx + x, y, cz + z, (x + z) % 9 == 0 ? CRACK : WOOD);
                } else if ((x * 3 + z) % 13 == 0) {
                    p.set(cx + x, y - 1, cz + z, "minecraft:blackstone");
                }
            }
        }
        p.label("残缺结构楼板·" + cx + "·" + y, cx - r, y, cz - r, cx + r, y, cz + r);
    }

    // 21×21×7 功能房，按类型布置内部陈设。
    static void room(GrandPlan p, int x, int y, int z, int type, int tier) {
        // Shared 21×21 room: floor at y and air up to y + 7, then type-specific furniture, then
        // three lamps and a 5-wide doorway on the -z side with a metal frame and a
        // reappearing-block panel. Types outside 0 to 7 get only the shell and doorway.
        final int r = 10;
        p.fill(x - r, y, z - r, x + r, y, z + r, WOOD);
        p.air(x - r, y + 1, z - r, x + r, y + 7, z + r);
        p.label("主塔功能房" + tier + "·" + type + "·" + y + " 21×21×7", x - r, y, z - r, x + r, y + 7, z + r);
        switch (type) {
            // Type 0, the ground hall of each tier: a brick disk of size 15 with a metal ring,
            // reaching past the 21×21 room, then an obsidian hearth, a 5×5 lava pool in the
            // middle, four furnaces five blocks out on the axes and six fire jets on blackstone at
            // x ± 9.
            case 0 -> {
                p.disk(x, y, z, 15, y, WALL);
                p.ring(x, y, z, 15, 1, y, METAL);
                p.disk(x, y + 1, z, 11, y + 1, OBS);
                p.fill(x - 2, y + 1, z - 2, x + 2, y + 1, z + 2, "minecraft:lava");
                for (int[] v : new int[][]{{-5, 0}, {5, 0}, {0, -5}, {0, 5}}) {
                    p.set(x + v[0], y + 2, z + v[1], "twilightforest:cinder_furnace");
                }
                for (int dx : new int[]{-9, 9}) {
                    for (int dz : new int[]{-7, 0, 7}) {
                        p.set(x + dx, y, z + dz, "minecraft:blackstone");
                        p.set(x + dx, y + 1, z + dz, "twilightforest:fire_jet");
                    }
                }
            }
            // Type 1: three metal walls at dx -7, 0 and 7 running along z, each with a
            // reappearing-block core that leaves the top layer metal, and two cache chests at the
            // +z corners.
            case 1 -> {
                for (int dx = -7; dx <= 7; dx += 7) {
                    p.fill(x + dx - 1, y + 1, z - 8, x + dx + 1, y + 5, z + 8, METAL);
                    p.fill(x + dx, y + 1, z - 8, x + dx, y + 4, z + 8, REAPPEAR);
                }
                for (int s : new int[]{-1, 1}) {
                    p.chest(x + s * 8, y + 1, z + 8, "twilightforest:chests/darktower_cache");
                }
            }
            // Type 2: a crawl space under the floor (brick at y - 3, air at y - 2 and y - 1).
            // Floor tiles whose draw below 10 is under 4 become vanishing blocks, except in the
            // 5-wide strip |dx| ≤ 2. A ladder at the -x/+z corner climbs out of the crawl space.
            case 2 -> {
                p.fill(x - 9, y - 3, z - 9, x + 9, y - 3, z + 9, WALL);
                p.air(x - 9, y - 2, z - 9, x + 9, y - 1, z + 9);
                for (int dx = -9; dx <= 9; dx++) {
                    for (int dz = -9; dz <= 9; dz++) {
                        if (p.random(dx * 81 + dz + y, 10) < 4 && Math.abs(dx) > 2) {
                            p.set(x + dx, y, z + dz, VANISH);
                        }
                    }
                }
                p.set(x + 8, y + 1, z, "twilightforest:antibuilder");
                p.lamp(x, y - 2, z + 6, false);
                ladder(p, x - 8, z + 8, y - 3, y + 1);
            }
            // Type 3: four glass tanks 7×7×7 centred at x ± 6 and at z - 6 and z + 2, each with a
            // 5×5×5 water core and a sea lantern in place of its bottom-centre glass, plus a
            // 5-wide water channel in the floor along z.
            case 3 -> {
                for (int s : new int[]{-1, 1}) {
                    for (int dz : new int[]{-6, 2}) {
                        int xx = x + s * 6;
                        p.fill(xx - 3, y + 1, z + dz - 3, xx + 3, y + 7, z + dz + 3, "minecraft:glass");
                        p.fill(xx - 2, y + 2, z + dz - 2, xx + 2, y + 6, z + dz + 2, "minecraft:water");
                        p.set(xx, y + 1, z + dz, "minecraft:sea_lantern");
                    }
                }
                p.fill(x - 2, y, z - 9, x + 2, y, z + 9, "minecraft:water");
            }
            // Type 4: a mycelium floor with six mushrooms at dx -7, 0, 7 and dz ±7, each a stem
            // pillar under a cap disk at y + 4, and a wood path laid last down the middle.
            case 4 -> {
                p.fill(x - 9, y, z - 9, x + 9, y, z + 9, "minecraft:mycelium");
                for (int dx : new int[]{-7, 0, 7}) {
                    for (int dz : new int[]{-7, 7}) {
                        p.pillar(x + dx, y + 1, z + dz, 1, 3, "minecraft:mushroom_stem");
                        p.disk(x + dx, y + 4, z + dz, 5, y + 4, "twilightforest:huge_mushgloom");
                    }
                }
                p.fill(x - 2, y, z - 9, x + 2, y, z + 9, WOOD);
            }
            // Type 5: four 5×5 soul-sand beds of ripe nether wart at the (±6, ±6) corners, plus a
            // full cauldron, a furnace and a hanging lantern.
            case 5 -> {
                for (int dx : new int[]{-6, 6}) {
                    for (int dz : new int[]{-6, 6}) {
                        p.fill(x + dx - 2, y, z + dz - 2, x + dx + 2, y, z + dz + 2, "minecraft:soul_sand");
                        p.fill(x + dx - 2, y + 1, z + dz - 2, x + dx + 2, y + 1, z + dz + 2, "minecraft:nether_wart[age=3]");
                    }
                }
                p.set(x + 9, y + 1, z, "minecraft:water_cauldron[level=3]");
                p.set(x - 9, y + 1, z, "twilightforest:cinder_furnace");
                p.set(x, y + 6, z, "minecraft:soul_lantern[hanging=true]");
            }
            // Type 6: bunks at dx -8, -5, -2, 1, 4, 7 in two rows, each bed's foot at z ± 7 and
            // its head at z ± 8, facing away from the centre, around an 11×3 slab table.
            case 6 -> {
                for (int dx = -8; dx <= 7; dx += 3) {
                    for (int s : new int[]{-1, 1}) {
                        p.set(x + dx, y + 1, z + s * 7, "minecraft:red_bed[facing=" + (s < 0 ? "north" : "south") + ",part=foot]");
                        p.set(x + dx, y + 1, z + s * 8, "minecraft:red_bed[facing=" + (s < 0 ? "north" : "south") + ",part=head]");
                    }
                }
                p.fill(x - 5, y + 1, z - 1, x + 5, y + 1, z + 1, "minecraft:dark_oak_slab[type=top]");
                p.set(x + 8, y + 1, z, "minecraft:barrel");
                p.set(x - 8, y + 1, z, "minecraft:smoker");
            }
            // Type 7, the level above each ground hall: eight furnaces along -z (dx -8 to 6, step
            // 2), six anvils along +z (step 3), a water trough at x - 8 and a 7×7 block of
            // smithing tables.
            case 7 -> {
                for (int dx = -8; dx <= 6; dx += 2) {
                    p.set(x + dx, y + 1, z - 8, "twilightforest:cinder_furnace");
                }
                for (int dx = -8; dx <= 7; dx += 3) {
                    p.set(x + dx, y + 1, z + 8, "minecraft:anvil");
                }
                p.fill(x - 8, y, z - 4, x - 8, y, z + 4, "minecraft:water");
                p.fill(x - 3, y + 1, z - 3, x + 3, y + 1, z + 3, "minecraft:smithing_table");
            }
            default -> {
            }
        }
        for (int dx : new int[]{-8, -7, -6}) {
            p.lamp(x + dx, y + 6, z - 9, false);
        }
        // The doorway strip runs from z - 10 to z - 7, 5 wide, through the room edge. The frame
        // laid over it is 7 wide and 5 high, and the reappearing panel fills its 5×4 opening.
        p.fill(x - 2, y, z - 10, x + 2, y, z - 7, WOOD);
        p.air(x - 2, y + 1, z - 10, x + 2, y + 4, z - 7);
        p.fill(x - 3, y + 1, z - 10, x + 3, y + 5, z - 10, METAL);
        p.fill(x - 2, y + 1, z - 10, x + 2, y + 4, z - 10, REAPPEAR);
    }

    /**
     * Machinery inside the tier 1 main tower, centred at x -26, z -4: a random forest of pillars,
     * a climbing stair of builder platforms, and hanging beams.
     */
    private static void machinery(GrandPlan p) {
        // 高密度梁柱迷宫，中心留空。
        p.label("梁柱迷宫41×41×33", -46, 66, -24, -6, 98, 16);
        // 28 pillar attempts; any pillar within 5 blocks of x = -26 or z = -4 is dropped, which
        // keeps an 11-wide cross of corridors through the tower centre clear. Every third pillar
        // is chiseled.
        for (int i = 0; i < 28; i++) {
            int x = -43 + p.random(i + 74, 35);
            int z = -20 + p.random(i + 174, 33);
            if (Math.abs(x + 26) < 6 || Math.abs(z + 4) < 6) {
                continue;
            }
            p.pillar(x, 66, z, 2, 30, i % 3 == 0 ? "minecraft:chiseled_deepslate" : WALL);
        }
        p.label("建造器平台51×51×44", -36, 99, -18, 14, 142, 32);
        // Nine 5×5 platforms, each 3 higher and 4 further east (y 102 to 126, x -30 to 2) along z
        // 22, each with a builder and a floor lever beside it.
        for (int i = 0; i < 9; i++) {
            int y = 102 + i * 3;
            int x = -30 + i * 4;
            int z = 22;
            p.fill(x, y, z - 2, x + 4, y, z + 2, WALL);
            p.set(x, y + 1, z, "twilightforest:carminite_builder");
            p.set(x + 1, y + 1, z, "minecraft:lever[face=floor]");
        }
        // Six beams at y 138 from x -31, every 8 blocks, each spanning z -13 to 18 with a chain
        // under its end down to a metal block at y 130. Beams 0 and 3 (x -31 and -7) have a gap at
        // z 2 to 8.
        for (int i = 0; i < 6; i++) {
            int x = -31 + i * 8;
            p.fill(x, 138, -13, x, 138, 18, CRACK);
            p.fill(x, 131, 18, x, 137, 18, "minecraft:chain");
            if (i % 3 == 0) {
                p.air(x, 138, 2, x, 138, 8);
            }
            p.set(x, 130, 18, METAL);
        }
    }

    /**
     * Side tower: an undecorated shell, storey floors with contents chosen by style % 8, a ladder
     * and corner landings up to a treasure room, and a ground door. create passes width 21 or 31
     * and height 41 or 64.
     */
    static void side(GrandPlan p, int x, int base, int z, int width, int height, int style, boolean key, String name) {
        shell(p, name, x, base, z, width, height, false);
        int r = width / 2;
        // Storey floors every 11 from base while below base + height - 10: height 41 gives three
        // (base, +11, +22) and height 64 gives five.
        for (int y = base; y < base + height - 10; y += 11) {
            p.fill(x - r + 2, y, z - r + 2, x + r - 2, y, z + r - 2, WOOD);
            switch (style % 8) {
                case 0 -> {
                    p.air(x - 6, y, z + 2, x - 2, y, z + 6);
                    p.set(x + 3, y + 1, z, "minecraft:blackstone");
                }
                case 1 -> {
                    for (int dz : new int[]{-3, 1, 5}) {
                        p.fill(x - 4, y + 2, z + dz, x + 4, y + 2, z + dz, "minecraft:redstone_lamp");
                        p.fill(x - 4, y + 1, z + dz, x + 4, y + 1, z + dz, "minecraft:redstone_wire[east=side,west=side]");
                        p.set(x - 5, y + 1, z + dz, "minecraft:lever[face=floor]");
                    }
                }
                case 2 -> {
                    for (int dx : new int[]{-5, 4}) {
                        p.set(x + dx, y + 1, z, "minecraft:observer[facing=east]");
                        p.set(x + dx + 1, y + 1, z, "minecraft:observer[facing=west]");
                        p.set(x + dx - 1, y + 1, z, "minecraft:piston[facing=south]");
                    }
                }
                case 3 -> {
                    p.fill(x - r + 2, y + 1, z - r + 2, x - r + 3, y + 5, z + r - 3, "minecraft:bookshelf");
                    p.set(x, y + 1, z, "minecraft:lectern");
                    p.set(x + 3, y + 1, z, "minecraft:soul_lantern");
                }
                case 4 -> {
                    p.set(x, y + 1, z, "minecraft:red_bed[facing=south,part=foot]");
                    p.set(x, y + 1, z + 1, "minecraft:red_bed[facing=south,part=head]");
                    p.set(x - 3, y + 1, z, "minecraft:barrel");
                }
                case 5 -> {
                    p.chest(x, y + 1, z, "twilightforest:chests/darktower_cache");
                    for (int dx : new int[]{-3, 3}) {
                        p.set(x + dx, y, z, OBS);
                        p.set(x + dx, y + 1, z, "twilightforest:fake_gold");
                    }
                }
                case 6 -> {
                    p.fill(x - 4, y + 1, z - 4, x + 4, y + 3, z - 4, "minecraft:iron_bars[east=true,west=true]");
                    p.set(x, y + 1, z - 6, "minecraft:spawner", "spawn:twilightforest:carminite_golem");
                }
                case 7 -> {
                    // Style 7 lays a 13×13 reappearing floor patch in 21-wide towers.
                    if (width == 21) {
                        p.fill(x - 6, y, z - 6, x + 6, y, z + 6, REAPPEAR);
                    } else {
                        p.set(x, y + 1, z, "minecraft:chiseled_deepslate");
                    }
                }
                default -> {
                }
            }
        }
        // The treasure floor sits 11 below the top: base + 30 for small towers, base + 53 for
        // large ones.
        int treasure = base + height - 11;
        p.fill(x - r + 1, treasure, z - r + 1, x + r - 1, treasure, z + r - 1, WOOD);
        p.air(x - r + 1, treasure + 1, z - r + 1, x + r - 1, treasure + 7, z + r - 1);
        // Ladder in the inner +x/-z corner from the ground to three above the treasure floor; the
        // landings beside it, every 11 from the base up to the treasure floor, give a place to
        // step off at each storey.
        ladder(p, x + r - 3, z - r + 3, base, treasure + 3);
        for (int y = base; y <= treasure; y += 11) {
            p.fill(x + r - 5, y, z - r + 4, x + r - 2, y, z + 3, WOOD);
            p.air(x + r - 5, y + 1, z - r + 4, x + r - 2, y + 4, z + 3);
        }
        // Treasure vault: an obsidian box hollow 3 wide, open on its -z face at z + 3, with the
        // chest two blocks in at z + 5 and iron bars set into its two front corners.
        p.fill(x - 3, treasure, z - 3, x + 3, treasure, z + 6, WOOD);
        p.fill(x - 2, treasure + 1, z + 3, x + 2, treasure + 5, z + 7, OBS);
        p.air(x - 1, treasure + 1, z + 3, x + 1, treasure + 4, z + 6);
        // The key loot table goes only to towers chosen in create; all others get the ordinary
        // cache.
        p.chest(x, treasure + 1, z + 5, key ? "twilight_forest_reviving_ancient_buildings:chests/grand_tower_key"
                : "twilightforest:chests/darktower_cache");
        p.set(x - 2, treasure + 2, z + 3, "minecraft:iron_bars");
        p.set(x + 2, treasure + 2, z + 3, "minecraft:iron_bars");
        p.lamp(x, treasure + 5, z + 4, false);
        p.label((key ? "钥匙宝藏·" : "普通宝藏·") + name, x - r, treasure, z - r, x + r, treasure + 10, z + r);
        // Ground door from the -z wall to the centre: a 7-wide floor, a 5-high opening and a 5×4
        // reappearing panel in the wall plane. Key towers get an extra lamp just to its -x side.
        p.fill(x - 3, base, z - r, x + 3, base, z, WOOD);
        p.air(x - 3, base + 1, z - r, x + 3, base + 5, z);
        p.fill(x - 2, base + 1, z - r, x + 2, base + 4, z - r, REAPPEAR);
        if (key) {
            p.lamp(x - 4, base + 5, z - r, false);
        }
    }

    /**
     * Climbable shaft: obsidian backing at z - 1, and the column at z cleared and filled with iron
     * ladders facing south, which in Minecraft rest against the block to their north, the backing.
     * A 3×2 wood pad at the foot covers z and z + 1.
     */
    private static void ladder(GrandPlan p, int x, int z, int low, int high) {
        p.fill(x, low + 1, z - 1, x, high, z - 1, OBS);
        p.air(x, low + 1, z, x, high, z);
        p.fill(x, low + 1, z, x, high, z, "twilightforest:iron_ladder[facing=south]");
        p.fill(x - 1, low, z, x + 1, low, z + 1, WOOD);
    }

    /**
     * Corridor along a rasterised line. steps is the larger axis distance, and each of the steps +
     * 1 points lays a 9×9 cracked slab two thick (y - 1 and y) with 5 clear blocks above.
     * Math.max(1, steps) stops coincident endpoints from dividing by zero; they yield one slab.
     */
    private static void bridge(GrandPlan p, int x1, int z1, int x2, int z2, int y, boolean broken) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(z2 - z1));
        for (int i = 0; i <= steps; i++) {
            int x = x1 + (int) Math.round(1.0 * (x2 - x1) * i / Math.max(1, steps));
            int z = z1 + (int) Math.round(1.0 * (z2 - z1) * i / Math.max(1, steps));
            // Broken bridges skip the nine points with |i - steps / 2| < 5, but neighbouring
            // 9-wide slabs narrow the gap. For -40 to 34 at z -20 (steps 74), centres x -7 to 1
            // are skipped; the slabs at -8 and 2 reach to -4 and from -2, leaving column -3 open.
            if (broken && i > steps / 2 - 5 && i < steps / 2 + 5) {
                continue;
            }
            p.fill(x - 4, y - 1, z - 4, x + 4, y, z + 4, CRACK);
            p.air(x - 4, y + 1, z - 4, x + 4, y + 5, z + 4);
        }
        p.label(broken ? "断裂连廊·有完整替代路线" : "完整连廊宽9", Math.min(x1, x2) - 4, y, Math.min(z1, z2) - 4,
                Math.max(x1, x2) + 4, y + 5, Math.max(z1, z2) + 4);
    }

    /**
     * Bridge network at fixed heights. The level loop runs a gallery along z -50 at y 0, 44 and
     * 88, with spurs to large tower 1, to the main-tower area at x -20, and to the small towers on
     * that level.
     */
    private static void connections(GrandPlan p) {
        bridge(p, 30, 30, 15, 16, 11, false);
        for (int y : new int[]{0, 44, 88}) {
            bridge(p, -68, -50, 69, -50, y, false);
            bridge(p, 52, -50, 52, -29, y, false);
            bridge(p, -20, -50, -20, -23, y, false);
            // Only small towers whose base equals y and which lie at negative z get a spur from z
            // -60; the one at (66, 88, 65) gets none here.
            for (int[] t : SMALL) {
                if (t[1] == y && t[2] < 0) {
                    bridge(p, t[0], -60, t[0], -50, y, false);
                }
            }
        }
        for (int[] t : LARGE) {
            int x = t[0];
            int y = t[1];
            int z = t[2];
            // East large towers (x > 0) are reached straight along their own z from x 12, west
            // ones from the point (-28, 34), both at the tower's base height.
            if (x > 0) {
                bridge(p, 12, z, x, z, y, false);
            } else {
                bridge(p, -28, 34, x, z, y, false);
            }
        }
        // 大侧塔3向外延伸的观景桥。
        bridge(p, 54, 23, 66, 55, 88, false);
        bridge(p, 66, 55, 66, 60, 88, false);
        // 断裂连廊与侧面跳跃路线。
        bridge(p, -40, -20, 34, -20, 35, true);
        bridge(p, -40, 31, 34, 31, 78, true);
        bridge(p, -32, -20, 17, -20, 55, false);
        bridge(p, -29, 12, 13, 12, 99, false);
    }

    /**
     * Per main tier: a spiral from the base up to top, a ladder on the inner -x side, and a
     * landing corridor every 11 blocks running from that ladder east to 2 past the tier centre.
     */
    private static void stairs(GrandPlan p) {
        for (int tier = 0; tier < 3; tier++) {
            int[] t = MAIN[tier];
            int top = tier == 0 ? 55 : tier == 1 ? 99 : 166;
            p.spiral(t[0], t[1], t[2] / 2 - 6, 9, t[3], top, WALL);
            // For widths 61, 51 and 61, lx is -32, -44 and -34. The landings span lz + 1 to lz +
            // 5, starting on the second row of the ladder's foot pad.
            int lx = t[0] - t[2] / 2 + 7;
            int lz = t[1];
            ladder(p, lx, lz, t[3], top + 2);
            for (int y = t[3]; y <= top; y += 11) {
                p.fill(lx - 2, y, lz + 1, t[0] + 2, y, lz + 5, WOOD);
                p.air(lx - 2, y + 1, lz + 1, t[0] + 2, y + 4, lz + 5);
            }
        }
        // 入口塔的盘旋梯与纵梯。
        p.spiral(30, 50, 14, 5, 0, 44, WALL);
        ladder(p, 18, 50, 0, 44);
        // 大侧塔旁的纵梯。
        ladder(p, 48, -40, 0, 127);
        ladder(p, -41, 60, 0, 126);
        // 通往上层的斜桥和落脚平台。
        bridge(p, -29, -10, -43, -2, 55, false);
        bridge(p, -43, -2, -34, 10, 99, false);
        p.fill(-38, 145, 6, -31, 145, 14, WOOD);
        p.air(-38, 146, 6, -31, 150, 14);
    }

    /**
     * Extra ladders, landing pads and bridges that complete routes between levels, mainly toward
     * the summit and the side-tower treasure floors.
     */
    private static void finalLandings(GrandPlan p) {
        // 通往顶层的纵梯与分段落脚点。
        ladder(p, -34, 14, 99, 168);
        // Landings beside the top ladder at x -34, z 14 span z 15 to 18, starting on the far row
        // of its foot pad. The last, at y 166, meets an obsidian strip running east to x -10 at
        // terrace height.
        for (int y : new int[]{110, 121, 132, 145, 166}) {
            p.fill(-35, y, 15, -27, y, 18, WOOD);
            p.air(-35, y + 1, 15, -27, y + 4, 18);
        }
        p.fill(-35, 166, 15, -10, 166, 20, OBS);
        p.air(-35, 167, 15, -10, 173, 20);
        // 实验室层的落脚平台。
        p.fill(-33, 145, 10, -25, 145, 20, WOOD);
        p.air(-33, 146, 10, -25, 150, 20);
        // Each large tower gets 20-block bridges from its -x side at the base and at base + 53,
        // the treasure floor height set in side.
        for (int[] t : LARGE) {
            int x = t[0];
            int y = t[1];
            int z = t[2];
            // 侧塔底层入口和顶部宝藏层落脚点。
            bridge(p, x - 20, z, x, z, y, false);
            bridge(p, x - 20, z, x, z, y + 53, false);
        }
        // 通往大侧塔3的连廊。
        bridge(p, 12, 23, 54, 23, 88, false);
        // 入口塔到大侧塔4的地面连廊。
        bridge(p, 30, 50, -32, 50, 0, false);
        bridge(p, -32, 50, -52, 58, 0, false);
        // 大侧塔1和大侧塔3之间的连廊与落脚点。
        bridge(p, 12, -29, 54, -29, 48, false);
        bridge(p, 54, -29, 54, 23, 48, false);
        ladder(p, 48, -40, 0, 128);
        for (int y : new int[]{44, 48, 64, 88}) {
            p.fill(46, y, -39, 50, y, -25, WOOD);
            p.air(46, y + 1, -39, 50, y + 4, -25);
        }
        // 大侧塔3旁的纵梯与落脚点。
        ladder(p, 66, 11, 48, 105);
        for (int y : new int[]{48, 59, 70, 81, 88, 92, 101}) {
            p.fill(64, y, 12, 67, y, 26, WOOD);
            p.air(64, y + 1, 12, 67, y + 4, 26);
        }
        bridge(p, 54, 23, 66, 52, 88, false);
        bridge(p, 66, 52, 66, 60, 88, false);
        // 小侧塔地面到宝藏层的纵梯和落脚点。
        for (int[] t : SMALL) {
            int x = t[0];
            int y = t[1];
            int z = t[2];
            p.fill(x - 3, y, z - 3, x + 7, y, z + 2, WOOD);
            p.air(x - 3, y + 1, z - 3, x + 7, y + 4, z + 2);
            p.fill(x + 5, y, z - 6, x + 8, y, z + 2, WOOD);
            p.air(x + 5, y + 1, z - 6, x + 8, y + 4, z + 2);
            ladder(p, x + 7, z - 7, y, y + 34);
        }
        bridge(p, 66, 14, 54, 23, 88, false);
        // 大侧塔宝藏层的落脚平台。
        for (int[] t : LARGE) {
            int x = t[0];
            // Pads on each large tower's treasure floor at base + 53, 15 long toward +x from x -
            // 1.
            int y = t[1] + 53;
            int z = t[2];
            p.fill(x - 1, y, z, x + 13, y, z + 2, WOOD);
            p.air(x - 1, y + 1, z, x + 13, y + 4, z + 2);
        }
        bridge(p, -41, 60, -52, 58, 64, false);
        ladder(p, -41, 60, 0, 126);
        ladder(p, 66, 11, 48, 105);
        ladder(p, 66, -41, 0, 120);
        // Landings for the ladder at (66, -41) span z -40 to -24, starting on the second row of
        // its foot pad.
        for (int y : new int[]{48, 53, 64, 88, 101, 117}) {
            p.fill(65, y, -40, 67, y, -24, WOOD);
            p.air(65, y + 1, -40, 67, y + 4, -24);
        }
    }

    /**
     * Entrance tower ground storey, around the tower centre (30, 50) with r 20: a vestibule
     * crossing the south wall at z 68 to 77 with a reappearing door, a small gear at z 49,
     * storage, and two corridors at y 11, one along z 48 to 54 and one reaching north to z 16.
     */
    private static void entrance(GrandPlan p) {
        p.fill(26, 0, 68, 34, 0, 77, WALL);
        p.air(26, 1, 68, 34, 8, 77);
        p.fill(26, 1, 69, 34, 5, 69, METAL);
        p.fill(27, 1, 69, 33, 4, 69, REAPPEAR);
        gear(p, 30, 1, 49, 4, 0);
        for (int x : new int[]{22, 38}) {
            p.set(x, 1, 58, "minecraft:barrel");
            p.set(x, 1, 53, "twilightforest:cinder_furnace");
        }
        // 二层走廊与纵梯。
        p.fill(16, 11, 48, 34, 11, 54, WOOD);
        p.air(16, 12, 48, 34, 16, 54);
        p.fill(26, 11, 16, 34, 11, 52, WOOD);
        p.air(26, 12, 16, 34, 16, 52);
        ladder(p, 18, 50, 0, 44);
        // Bridge at the corridor height y 11, from the north corridor end at (30, 16) toward (8,
        // 0).
        bridge(p, 30, 16, 8, 0, 11, false);
    }

    /**
     * Three gates: at the foot of tier 1 (y 55), at the foot of tier 2 (y 99) and on the lab floor
     * (y 145). Each is an obsidian frame 11 wide, 9 high and 3 deep around a 9×7 vanishing-block
     * panel.
     */
    private static void gates(GrandPlan p) {
        int[][] gates = {{-29, 55, -8}, {-40, 99, 4}, {-34, 145, 8}};
        for (int tier = 0; tier < 3; tier++) {
            int x = gates[tier][0];
            int y = gates[tier][1];
            int z = gates[tier][2];
            p.fill(x - 5, y, z - 1, x + 5, y + 8, z + 1, OBS);
            p.fill(x - 4, y + 1, z, x + 4, y + 7, z, VANISH);
            // Four locked vanishing blocks per gate, at dx ±3 and at heights +2 and +5.
            for (int dx : new int[]{-3, 3}) {
                for (int dy : new int[]{2, 5}) {
                    p.set(x + dx, y + dy, z, "twilightforest:locked_vanishing_block[locked=true]");
                }
            }
            // tier + 1 lamps stacked beside the frame mark the gate level: one, two, then three.
            for (int i = 0; i <= tier; i++) {
                p.lamp(x - 6, y + 3 + i, z, false);
            }
            p.label("第" + (tier + 1) + "级四钥匙门禁", x - 5, y, z - 1, x + 5, y + 8, z + 1);
        }
    }

    /**
     * Summit at (-11, 7): an 81-wide lab shell from y 145 with a brick floor, a reactor pit,
     * radial spokes, a stair into the pit and display plinths. Above it is an 81×81 terrace from y
     * 166 with holes, four ghast-trap towers and a central platform.
     */
    private static void summit(GrandPlan p) {
        int x = -11;
        int z = 7;
        // 81×81×21 反应堆实验室。
        shell(p, "反应堆实验室81×81×21", x, 145, z, 81, 21, false);
        p.fill(x - 39, 145, z - 39, x + 39, 145, z + 39, WALL);
        // This obsidian pit under the lab centre is cleared to air, then the reactor sits on a
        // 13-wide obsidian disk surrounded by a lava ring.
        p.fill(x - 10, 136, z - 10, x + 10, 145, z + 10, OBS);
        p.air(x - 9, 137, z - 9, x + 9, 146, z + 9);
        p.ring(x, 137, z, 19, 2, 137, "minecraft:lava");
        p.disk(x, 137, z, 13, 137, OBS);
        p.set(x, 138, z, "twilightforest:carminite_reactor");
        // Eight spokes at 45° steps on the lab floor, from 12 to 37 blocks out, with metal at r
        // 12, 18, 24, 30 and 36.
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            for (int r = 12; r < 38; r++) {
                int xx = x + (int) Math.round(r * Math.cos(a));
                int zz = z + (int) Math.round(r * Math.sin(a));
                p.set(xx, 145, zz, r % 6 == 0 ? METAL : "minecraft:polished_basalt");
            }
        }
        // Nine-step stair, 7 wide (z - 12 to z - 6), dropping one block per step from (x - 18,
        // 145) to (x - 10, 137), the pit floor height.
        for (int k = 0; k < 9; k++) {
            int xx = x - 18 + k;
            p.fill(xx, 145 - k, z - 12, xx, 145 - k, z - 6, WOOD);
            p.air(xx, 146 - k, z - 12, xx, 150 - k, z - 6);
        }
        // Two display plinths at x ± 23 with fake gold and diamond, a metal block and a skull.
        for (int s : new int[]{-1, 1}) {
            p.fill(x + s * 23 - 3, 145, z - 17, x + s * 23 + 3, 145, z - 11, "minecraft:blackstone");
            p.set(x + s * 23, 146, z - 14, "twilightforest:fake_gold");
            p.set(x + s * 23 + 1, 146, z - 14, "twilightforest:fake_diamond");
            p.set(x + s * 23, 146, z - 17, METAL);
            p.set(x + s * 23 + 1, 146, z - 17, "minecraft:skeleton_skull");
        }
        // 81×81×25 恶魂露台，地面带有破洞。
        p.fill(x - 40, 166, z - 40, x + 40, 166, z + 40, OBS);
        p.air(x - 40, 167, z - 40, x + 40, 191, z + 40);
        for (int dx = -36; dx <= 36; dx++) {
            for (int dz = -36; dz <= 36; dz++) {
                // Terrace holes follow diagonal bands where sin(0.09 dx + 0.06 dz) > 0.5, limited
                // to distances 17 to 35 and kept off the strips |dx| < 6 and |dz| < 6. For dx 10,
                // dz 20 the angle is 2.1 rad (sin 0.86) at distance 22.4, so that cell opens.
                if (Math.abs(dx) >= 6 && Math.abs(dz) >= 6 && Math.sin(dx * .09 + dz * .06) > .5
                        && Math.hypot(dx, dz) > 17 && Math.hypot(dx, dz) < 35) {
                    p.set(x + dx, 166, z + dz, "minecraft:cave_air");
                }
            }
        }
        p.label("恶魂露台81×81×25", x - 40, 167, z - 40, x + 40, 191, z + 40);
        // 四座恶魂陷阱塔。
        for (int dx : new int[]{-28, 28}) {
            for (int dz : new int[]{-28, 28}) {
                int xx = x + dx;
                int zz = z + dz;
                // Trap towers at (±28, ±28) from the centre run from y 151 to 191, the plan's top.
                // Their floor is relaid at terrace height 166 and crossed by two 7-wide passages
                // that reach ±12, through the walls.
                shell(p, "恶魂陷阱塔25×25×41", xx, 151, zz, 25, 41, false);
                p.fill(xx - 10, 166, zz - 10, xx + 10, 166, zz + 10, WOOD);
                p.air(xx - 3, 167, zz - 12, xx + 3, 176, zz + 12);
                p.air(xx - 12, 167, zz - 3, xx + 12, 176, zz + 3);
                p.set(xx, 167, zz, "twilightforest:ghast_trap");
                p.set(xx + 1, 167, zz, "minecraft:stone_pressure_plate");
                p.set(xx, 168, zz + 7, "minecraft:spawner", "spawn:twilightforest:carminite_ghastling");
                p.fill(xx - 3, 167, zz - 7, xx + 3, 169, zz - 4, WALL);
            }
        }
        // 中央平台、台阶与奖杯基座。
        p.fill(x - 3, 166, z - 3, x + 3, 169, z + 3, OBS);
        // Four steps on the +z side climb from y 166 at z + 7 to 169 at z + 4, ending against the
        // platform, whose top is 169.
        for (int i = 0; i < 4; i++) {
            p.fill(x - 3, 166 + i, z + 7 - i, x + 3, 166 + i, z + 7 - i, WALL);
        }
        for (int dx : new int[]{-8, 8}) {
            p.set(x + dx, 167, z, "twilightforest:trophy_pedestal[active=false]");
        }
    }
}
