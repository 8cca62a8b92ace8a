/*
 * Builds a deterministic two-floor maze plan inside a GrandPlan box from a seed. Fourteen fixed
 * rooms plus eighteen placed dead ends are split by floor level. Each floor gets its own Network,
 * which carves corridors that must reach every room, raises walls and decorates them. After each
 * room is drawn, its doorways are cut through. The fixed exit tower stair, surface mound, central
 * shaft and boss cage are then stamped at absolute coordinates, and the sealed plan is returned.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 米诺斯迷宫：上下两层走廊网络、特殊房间与死胡同、出口塔楼梯、中央竖井和地表土丘。
 */
public final class GrandMazeLayout {
    public static final int UPPER = -48, LOWER = -72, BOSS = -72;
    static final String WALL = "twilightforest:mazestone_brick", STONE = "twilightforest:mazestone";
    static final String CUT = "twilightforest:cut_mazestone", TRIM = "twilightforest:decorative_mazestone";
    static final String CRACK = "twilightforest:cracked_mazestone", MOSS = "twilightforest:mossy_mazestone";
    static final String RED = "minecraft:red_terracotta", WOOD = "twilightforest:towerwood";
    static final String BEAM = "minecraft:dark_oak_log", BLACK = "minecraft:polished_blackstone";
    static final String LOOT = "twilight_forest_reviving_ancient_buildings:chests/";

    private GrandMazeLayout() {}

    /**
     * Axis-aligned room footprint centred on (x, z). type selects decoration and door layout, and
     * floor is the Y level of the room's floor.
     */
    public record Hall(String name, int slot, int x, int z, int width, int depth, int height, int floor, int type) {
        /**
         * Bounds use integer halving, so an odd width is covered exactly: width 25 at x 0 gives 12
         * on each side, -12..12, which is 25 columns.
         */
        int x1() { return x - width / 2; }
        int x2() { return x + width / 2; }
        int z1() { return z - depth / 2; }
        int z2() { return z + depth / 2; }
        /**
         * Inclusive test, widened by margin on all four sides; a margin of 0 means the footprint
         * itself.
         */
        boolean contains(int px, int pz, int margin) {
            return px >= x1() - margin && px <= x2() + margin && pz >= z1() - margin && pz <= z2() + margin;
        }
        /**
         * True when some axis leaves at least gap empty columns between the two boxes. Example: x2
         * 10, gap 4, other.x1 15 leaves columns 11..14 free, and 14 < 15 holds.
         */
        boolean separates(Hall other, int gap) {
            return x2() + gap < other.x1() || other.x2() + gap < x1()
                    || z2() + gap < other.z1() || other.z2() + gap < z1();
        }
    }

    /** 十四个特殊房间，上下两层各七个。 */
    public static List<Hall> specialRooms() {
        // Entries share floor and type codes with the rest of the class. Type 0 and type 8 get
        // four doors, and both guard cells reuse type 5.
        return List.of(
                new Hall("中央入口厅", 1, 0, 0, 25, 25, 13, UPPER, 0),
                new Hall("上层出口塔", 2, 38, 36, 15, 15, 9, UPPER, 1),
                new Hall("塌陷房", 3, -37, 26, 21, 21, 13, UPPER, 2),
                new Hall("藏骨厅", 4, -26, -37, 15, 15, 9, UPPER, 3),
                new Hall("喷泉房", 5, 25, -35, 21, 21, 13, UPPER, 4),
                new Hall("看守牢房", 6, 43, 0, 21, 21, 9, UPPER, 5),
                new Hall("陶罐仓与工坊", 7, 0, 43, 21, 21, 9, UPPER, 6),
                new Hall("下层入口", 1, 38, 41, 13, 13, 9, LOWER, 7),
                new Hall("米诺菇王座厅", 2, 0, 0, 61, 61, 21, LOWER, 8),
                new Hall("菌林房", 3, 0, -48, 25, 25, 13, LOWER, 9),
                new Hall("绘图室", 4, -44, -37, 15, 15, 9, LOWER, 10),
                new Hall("宝物殿", 5, 45, -36, 21, 21, 13, LOWER, 11),
                new Hall("下层看守牢房", 6, -47, 0, 21, 21, 9, LOWER, 5),
                new Hall("圣泉厅", 7, -35, 47, 21, 21, 13, LOWER, 12));
    }

    public static GrandPlan create(long seed) {
        // Keeps every corridor, the shaft bottom and the mound top inside this one bounding box.
        GrandPlan p = new GrandPlan("米诺斯迷宫", new GrandPlan.Box(-78, -74, -78, 78, 7, 78), seed);
        ArrayList<Hall> rooms = new ArrayList<>(specialRooms());
        addDeadEnds(p, rooms);
        // Each floor is built on its own. A Network only sees the halls of its own level, so walls
        // and doors never react to rooms on the other floor.
        for (int floor : new int[] {LOWER, UPPER}) {
            List<Hall> level = rooms.stream().filter(h -> h.floor == floor).toList();
            Network network = new Network(p, level, floor);
            network.generate();
            // room() runs before doors(), so each doorway is carved after the room is drawn and
            // cuts through whatever it placed at the edge.
            for (Hall hall : level) {
                GrandMinosDecor.room(p, hall);
                network.doors(hall);
            }
        }
        exitStair(p);
        mound(p);
        shaft(p);
        // The cleared pocket sits inside the lower throne hall footprint (-30..30), just south of
        // its centre.
        p.air(-4, -71, 8, 4, -65, 16); p.set(0, -71, 12, "twilightforest:minoshroom_boss_spawner");
        p.label("米诺菇首领笼", 0, -71, 12, 0, -71, 12);
        return p.seal();
    }

    /**
     * Places two copies of each of nine dead-end shapes, each no farther out than the floor's
     * radius and at least four blocks from every room already on that floor. Each dead end is
     * added to rooms at once, so later ones also keep clear of earlier ones.
     */
    private static void addDeadEnds(GrandPlan p, List<Hall> rooms) {
        int[] widths = {7, 13, 9, 7, 7, 7, 13, 13, 13}, depths = {7, 13, 9, 7, 7, 7, 5, 13, 13};
        int[] heights = {9, 9, 7, 7, 7, 7, 7, 9, 9};
        int[][][] anchors = {{{22, 28}, {53, 6}}, {{-31, -1}, {60, -8}}, {{3, -44}, {15, 40}},
                {{-26, 46}, {20, -54}}, {{-5, -27}, {43, -8}}, {{33, 18}, {54, 20}},
                {{-41, -17}, {-26, -53}}, {{-49, -4}, {-23, -19}}, {{-4, 43}, {4, 60}}};
        for (int type = 0; type < 9; type++) for (int copy = 0; copy < 2; copy++) {
            // Types 7 and 8 put both copies on one floor; every other type puts copy 0 upstairs
            // and copy 1 downstairs.
            int floor = type == 7 ? UPPER : type == 8 ? LOWER : (copy == 0 ? UPPER : LOWER);
            Hall found = null;
            for (int trial = 0; trial < 16000; trial++) {
                // trial stays below 16000 and copy adds 20000, so salts never collide across
                // copies or types. x and z use the odd and even salt*2 streams.
                int salt = type * 100000 + copy * 20000 + trial;
                // The first trial tries the fixed anchor; only later trials fall back to seeded
                // random spots.
                int x = trial == 0 ? anchors[type][copy][0] : p.random(salt * 2 + 11, 123) - 61;
                int z = trial == 0 ? anchors[type][copy][1] : p.random(salt * 2 + 12, 123) - 61;
                Hall candidate = new Hall("死胡同" + (type + 1) + "·" + (copy + 1), 0, x, z,
                        widths[type], depths[type], heights[type], floor, 20 + type);
                double radius = floor == UPPER ? 59 : 71;
                // The far corner plus one block must fit the radius. For anchor (22, 28) with a
                // 7×7 room: hypot(26, 32) ≈ 41.2 < 59, which is accepted.
                if (Math.hypot(Math.abs(x) + widths[type] / 2 + 1, Math.abs(z) + depths[type] / 2 + 1) > radius) continue;
                if (rooms.stream().anyMatch(o -> o.floor == floor && !candidate.separates(o, 4))) continue;
                found = candidate; break;
            }
            // Fails the whole plan rather than leaving out a dead end the network expects.
            if (found == null) throw new IllegalStateException("死胡同无法满足四格间隔：" + type + "/" + copy);
            rooms.add(found);
        }
    }

    /**
     * Hollow tower at the upper exit hall's centre (38, 36), running from the lower floor to four
     * blocks above the upper floor. Two spiral laps link the floors, with landing strips and
     * doorway slots cut at both ends.
     */
    private static void exitStair(GrandPlan p) {
        int cx = 38, cz = 36;
        p.fill(cx - 7, LOWER, cz - 7, cx + 7, -44, cz + 7, WALL); p.air(cx - 6, -71, cz - 6, cx + 6, -45, cz + 6);
        p.fill(cx - 1, -71, cz - 1, cx + 1, -45, cz + 1, TRIM);
        p.fill(cx - 6, LOWER, cz - 6, cx - 3, LOWER, cz + 6, STONE); p.air(cx - 6, -71, cz - 6, cx - 3, -68, cz + 6);
        p.air(cx - 2, -71, cz + 5, cx + 2, -67, cz + 7); p.fill(cx - 2, LOWER, cz + 5, cx + 2, LOWER, cz + 7, RED);
        p.fill(cx - 6, UPPER, cz - 7, cx - 3, UPPER, cz - 3, STONE); p.air(cx - 6, -47, cz - 7, cx - 3, -44, cz - 3);
        p.fill(cx - 5, UPPER, cz - 7, cx + 1, UPPER, cz - 6, RED); p.air(cx - 5, -47, cz - 7, cx + 1, -44, cz - 6);
        p.air(cx - 1, -47, cz - 8, cx + 1, -44, cz - 6);
        // Three lit rings at y -66, -59 and -52, spread across the shaft's height.
        for (int i = 0; i < 3; i++) { int y = -66 + i * 7; p.set(cx - 2, y, cz, "twilightforest:root_strand"); p.set(cx, y, cz - 6, "minecraft:wall_torch[facing=south]"); }
        // A rise of 12 climbs the 24 blocks from -72 to -48 in exactly two laps.
        squareStair(p, cx, cz, 5, 3, LOWER, UPPER, 12);
        p.fill(cx - 8, LOWER, cz + 4, cx + 8, LOWER, cz + 6, RED); p.air(cx - 8, -71, cz + 4, cx + 8, -67, cz + 6);
        p.fill(cx - 6, UPPER, cz - 6, cx + 6, UPPER, cz - 4, STONE); p.air(cx - 6, -47, cz - 6, cx + 6, -44, cz - 4);
        p.fill(cx + 4, UPPER, cz - 4, cx + 6, UPPER, cz + 6, STONE); p.air(cx + 4, -47, cz - 4, cx + 6, -44, cz + 6);
        p.fill(cx - 1, UPPER, cz + 4, cx + 6, UPPER, cz + 6, STONE); p.air(cx - 1, -47, cz + 4, cx + 6, -44, cz + 6);
        p.fill(cx - 1, UPPER, cz + 6, cx + 1, UPPER, cz + 8, RED); p.air(cx - 1, -47, cz + 6, cx + 1, -44, cz + 8);
        p.label("出口塔连续楼梯", cx - 7, LOWER, cz - 7, cx + 7, -44, cz + 7);
    }

    /**
     * Winds a stair clockwise round a square of side 2*radius. Each lap climbs rise blocks, and
     * laps repeat from bottom until they pass top.
     */
    private static void squareStair(GrandPlan p, int cx, int cz, int radius, int width,
                                    int bottom, int top, int rise) {
        // The steps count is the square's perimeter. Index steps itself wraps back to the starting
        // corner one rise higher, where the next lap begins.
        int steps = radius * 8;
        for (int base = bottom; base < top; base += rise) {
            for (int i = 0; i <= steps; i++) {
                // side picks the edge (0..3) and t is the offset along it. Example: radius 5, i =
                // 23 gives side 2, t 3, so x = 2 and z = 5.
                int side = (i % steps) / (2 * radius), t = i % (2 * radius), x = 0, z = 0;
                switch (side) {
                    case 0 -> { x = -radius + t; z = -radius; }
                    case 1 -> { x = radius; z = -radius + t; }
                    case 2 -> { x = radius - t; z = radius; }
                    default -> { x = -radius; z = radius - t; }
                }
                // Height grows linearly with integer rounding. With radius 5 and rise 12, step i =
                // 10 stands at base + 3.
                int y = base + i * rise / steps;
                // Stops a lap once it would poke above the top level.
                if (y > top) break;
                int x1 = cx + x, z1 = cz + z, x2 = x1, z2 = z1;
                // The tread spreads across the direction of travel: along z on the x-running edges
                // 0 and 2, and along x on edges 1 and 3.
                if (side % 2 == 0) { z1 -= width / 2; z2 += width / 2; } else { x1 -= width / 2; x2 += width / 2; }
                // Four blocks of headroom are cleared before the two-block-thick tread is laid, so
                // each tread stays solid.
                p.air(x1, y + 1, z1, x2, y + 4, z2);
                p.fill(x1, y - 1, z1, x2, y, z2, "minecraft:stone_bricks");
            }
        }
    }

    /**
     * Carves the round shaft from just below the upper floor to the surface and adds viewing
     * platforms at -44, -32 and -16. It joins them with a square spiral from -32 to the top, a
     * straight stair from -48 to -32, and cross-shaped red walkways on the upper floor.
     */
    private static void shaft(GrandPlan p) {
        for (int y = -34; y <= 0; y++) {
            // The shaft narrows upward: 21 across below -32, 15 up to -16, then 7. The wall disk
            // is six blocks wider than the hollow, three on each side.
            int radius = y > -16 ? 7 : y > -32 ? 15 : 21;
            // Every eighth layer is cut stone; otherwise Java's truncating division sets the
            // bands. y = -5 gives -1 % 2 = -1, which is WALL, and y = -9 gives -2 % 2 = 0, which
            // is STONE.
            p.disk(0, y, 0, radius + 6, y, y % 8 == 0 ? CUT : (y / 4) % 2 == 0 ? STONE : WALL);
            p.disk(0, y, 0, radius, y, "minecraft:cave_air");
        }
        p.disk(0, -34, 0, 21, -32, "minecraft:cave_air");
        // Each platform clears four blocks of headroom and draws a stone band edged with a red
        // ring. It gets one landing pad and four braziers on the axes.
        for (int y : new int[] {-44, -32, -16}) {
            int radius = y == -44 ? 25 : y == -32 ? 21 : 13;
            p.disk(0, y + 1, 0, radius, y + 4, "minecraft:cave_air"); p.ring(0, y, 0, radius, 3, y, STONE); p.ring(0, y, 0, radius, 1, y, RED);
            if (y == -44) { p.fill(5, y, -9, 9, y, -5, STONE); p.air(5, y + 1, -9, 9, y + 4, -5); }
            else { p.fill(-8, y, -8, -4, y, -4, STONE); p.air(-8, y + 1, -8, -4, y + 4, -4); }
            for (int[] d : new int[][] {{-1,0},{1,0},{0,-1},{0,1}}) {
                // Braziers sit just past half the platform radius: 13 at -44, 11 at -32 and 7 at
                // -16.
                int r = radius / 2 + 1; int px = d[0] * r, pz = d[1] * r;
                p.fill(px - 1, y, pz - 1, px + 1, y, pz + 1, STONE); p.air(px - 1, y + 1, pz - 1, px + 1, y + 4, pz + 1);
                GrandMinosDecor.brazier(p, px, y + 1, pz);
            }
            // The two lower platforms share a 12-block label square; the narrow top one uses half
            // its radius, 6.
            int spawnRadius = y == -16 ? radius / 2 : 12;
            p.label("井壁观景台" + y, -spawnRadius, y, -spawnRadius, spawnRadius, y + 4, spawnRadius);
        }
        // One stone-brick pad per level at the same corner, lining up stair ends from the upper
        // floor to the surface.
        for (int y : new int[] {-48, -44, -32, -16, 0}) {
            p.fill(-9, y, -9, -4, y, -6, "minecraft:stone_bricks"); p.air(-9, y + 1, -9, -4, Math.min(7, y + 4), -6);
        }
        p.fill(-8, 0, -8, -3, 0, -3, STONE); p.air(-8, 1, -8, -3, 5, -3);
        p.label("钟形竖井7→15→25 深48", -12, -48, -12, 12, 0, 12);
        p.label("三格宽可返程井壁环梯", -10, -48, -10, 10, 0, 10); p.fill(-16, -48, -1, 16, -48, 1, RED); p.air(-16, -47, -1, 16, -44, 1);
        p.fill(-1, -48, -16, 1, -48, 16, RED); p.air(-1, -47, -16, 1, -44, 16);
        for (int s : new int[] {-1, 1}) { GrandMinosDecor.horns(p, s * 12, -43, 0, true); GrandMinosDecor.horns(p, 0, -43, s * 12, false); }
        // Two laps of 16 reach from -32 to 0.
        squareStair(p, 0, 0, 8, 3, -32, 0, 16);
        p.stairZ(-8, 8, -8, -48, -32, 3, STONE); p.fill(-9, -48, 8, -5, -48, 9, STONE); p.air(-9, -47, 8, -5, -44, 9);
        p.fill(-6, -48, 7, -1, -48, 9, RED); p.air(-6, -47, 7, -1, -44, 9);
        // -32 与 -44 两层方环平台，最外圈为红陶。
        for (int y : new int[] {-32, -44}) {
            for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++)
                if (Math.max(Math.abs(x), Math.abs(z)) >= 10) {
                    p.set(x, y, z, Math.max(Math.abs(x), Math.abs(z)) == 12 ? RED : STONE); p.air(x, y + 1, z, x, y + 4, z);
                }
            if (y == -32) { p.fill(-12, y, -9, -8, y, -7, STONE); p.air(-12, y + 1, -9, -8, y + 4, -7); }
            else { p.fill(-12, y, 3, -8, y, 5, STONE); p.air(-12, y + 1, 3, -8, y + 4, 5); }
        }
    }

    /**
     * Raises a terraced dirt hill around the shaft mouth. It frames the opening with a border ring
     * and corner trim, and adds a stepped path from the south-west and rubble along four sides.
     */
    private static void mound(GrandPlan p) {
        for (int y = 0; y < 5; y++) {
            // Each layer lays grass one block up, and the next, smaller layer covers the inner
            // part with dirt. Grass therefore stays only on each terrace's exposed ring, three
            // blocks wide.
            int radius = 21 - y * 3; p.disk(0, y, 0, radius, y, "minecraft:dirt"); p.disk(0, y + 1, 0, radius, y + 1, "minecraft:grass_block");
        }
        p.air(-3, 0, -3, 3, 7, 3);
        // Filling 9×9 and then clearing the inner 7×7 leaves a one-block border frame around the
        // opening.
        p.fill(-4, 4, -4, 4, 4, 4, "twilightforest:mazestone_border");
        p.air(-3, 4, -3, 3, 7, 3);
        for (int x : new int[] {-4, 4}) for (int z : new int[] {-4, 4}) p.set(x, 5, z, TRIM);
        // Nine rows climb from z -10 to -2 at half a block per row, giving heights
        // 0,0,1,1,2,2,3,3,4.
        for (int i = 0; i <= 8; i++) { int z = -10 + i, y = i / 2; p.fill(-8, y - 1, z, -6, y, z, "minecraft:stone_bricks"); p.air(-8, y + 1, z, -6, 7, z); }
        p.fill(-8, 0, -8, -6, 0, -6, STONE); p.air(-8, 1, -8, -6, 5, -6);
        // Side s gets 4 + s blocks. Every third block starts mossy and the next carries a trim
        // cap, so side 3 covers z -3..3 at x -8.
        for (int side = 0; side < 4; side++) {
            for (int i = 0; i < 4 + side; i++) {
                int x = side % 2 == 0 ? -3 + i : (side == 1 ? 8 : -8), z = side % 2 == 0 ? (side == 0 ? -8 : 8) : -3 + i;
                p.set(x, 1, z, i % 3 == 0 ? MOSS : CRACK); if (i % 3 == 1) p.set(x, 2, z, TRIM);
            }
        }
        p.label("地表小丘21×5", -10, 0, -10, 10, 5, 10); p.label("井口7×7", -3, 0, -3, 3, 5, 3);
    }

    /** 单层走廊网络：骨架主路、六格步长的随机走廊、连通修补、墙体、装饰和门洞。 */
    private static final class Network {
        /**
         * Grids are 157 wide, indexed by coordinate + 78, so world x and z from -77 to 77 map into
         * the arrays.
         */
        static final int N = 157, O = 78;
        /**
         * valid marks cells whose 3×3 neighbourhood is buildable. walk marks carved corridor
         * floor, and main marks the skeleton and door approaches.
         */
        final boolean[][] valid = new boolean[N][N], walk = new boolean[N][N], main = new boolean[N][N];
        final GrandPlan p; final List<Hall> halls; final int y, clear;
        static final int[][] DIR = {{1,0},{-1,0},{0,1},{0,-1}};
        /**
         * clear is the corridor's inner headroom: 4 upstairs and 5 downstairs.
         */
        Network(GrandPlan p, List<Hall> halls, int y) { this.p = p; this.halls = halls; this.y = y; clear = y == UPPER ? 4 : 5; }
        /**
         * Out-of-range coordinates read as false instead of throwing, so neighbour checks at the
         * grid edge need no guards.
         */
        boolean at(boolean[][] m, int x, int z) { return x > -O && x < O && z > -O && z < O && m[x + O][z + O]; }
        /**
         * A cell is buildable when it lies outside every hall and either inside the floor's circle
         * or within four blocks of a hall. On the lower floor, the box spanning the origin and a
         * hall (grown by 3) also counts, which lets corridors reach rooms beyond radius 47.
         */
        boolean free(int x, int z) {
            if (Math.abs(x) > 74 || Math.abs(z) > 74) return false;
            boolean ok = Math.hypot(x + 0.5, z + 0.5) < (y == UPPER ? 59 : 47);
            // Example on the lower floor: the treasure hall spans x 35..55, z -46..-26. Cell (50,
            // -20) lies about 54 from the centre, but it falls inside x 0..58, z -49..0, so it
            // stays buildable.
            for (Hall h : halls) { if (h.contains(x, z, 0)) return false; if (h.contains(x, z, 4)) ok = true; if (y == LOWER && x >= Math.min(0, h.x1() - 3) && x <= Math.max(0, h.x2() + 3) && z >= Math.min(0, h.z1() - 3) && z <= Math.max(0, h.z2() + 3)) ok = true; }
            return ok;
        }
        /**
         * Requires the whole 3×3 block to be buildable, so a three-wide corridor centred here
         * never eats into a hall.
         */
        boolean center(int x, int z) { for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) if (!free(x + dx, z + dz)) return false; return true; }
        /**
         * Paints a width×width square (width odd) but skips unbuildable cells, so marks near halls
         * are clipped rather than spilling inside.
         */
        void mark(int x, int z, int width, boolean important) {
            for (int dx = -width / 2; dx <= width / 2; dx++) for (int dz = -width / 2; dz <= width / 2; dz++)
                if (free(x + dx, z + dz)) { walk[x + dx + O][z + dz + O] = true; if (important) main[x + dx + O][z + dz + O] = true; }
        }
        /**
         * Order matters: buildability first, then skeleton, random maze, door approaches, and
         * island joining. Blocks are written only after the walk grid is final.
         */
        void generate() {
            for (int x = -74; x <= 74; x++) for (int z = -74; z <= 74; z++) valid[x + O][z + O] = center(x, z);
            // 中央环路与轴线作为主路骨架。
            for (int x = -60; x <= 60; x++) for (int z = -60; z <= 60; z++) {
                // The upper skeleton is a circle of radius 43 plus the two axes inside it. The
                // lower skeleton is a square ring at distance 34.
                boolean mainRing = y == UPPER ? Math.abs(Math.hypot(x, z) - 43) < .7 : (Math.abs(x) == 34 && Math.abs(z) <= 34 || Math.abs(z) == 34 && Math.abs(x) <= 34);
                boolean axis = y == UPPER && (x == 0 && Math.abs(z) < 43 || z == 0 && Math.abs(x) < 43);
                if ((mainRing || axis) && at(valid, x, z)) mark(x, z, 5, true);
            }
            // Mixing the floor level into the seed gives the two floors different but reproducible
            // mazes.
            boolean[][] visited = new boolean[N][N]; Random random = new Random(p.seed ^ (long) y * 917);
            // A depth-first maze on a 6-block lattice. Each unvisited valid lattice point starts a
            // new tree, so disjoint valid regions each get their own maze.
            for (int ox = -66; ox <= 66; ox += 6) for (int oz = -66; oz <= 66; oz += 6) if (at(valid, ox, oz) && !at(visited, ox, oz)) {
                ArrayDeque<int[]> stack = new ArrayDeque<>(); stack.push(new int[] {ox, oz}); visited[ox + O][oz + O] = true; mark(ox, oz, 3, false);
                while (!stack.isEmpty()) {
                    int[] head = stack.peek(); ArrayList<int[]> next = new ArrayList<>();
                    for (int[] d : DIR) {
                        int tx = head[0] + d[0] * 6, tz = head[1] + d[1] * 6;
                        if (!at(valid, tx, tz) || at(visited, tx, tz)) continue;
                        boolean okay = true;
                        // A move is allowed only when all six cells along it are valid, so
                        // corridors never cross unbuildable ground.
                        for (int i = 1; i <= 6; i++) if (!at(valid, head[0] + d[0] * i, head[1] + d[1] * i)) okay = false;
                        if (okay) next.add(d);
                    }
                    if (next.isEmpty()) { stack.pop(); continue; }
                    int[] chosen = next.get(random.nextInt(next.size()));
                    for (int i = 1; i <= 6; i++) mark(head[0] + chosen[0] * i, head[1] + chosen[1] * i, 3, false);
                    int tx = head[0] + chosen[0] * 6, tz = head[1] + chosen[1] * 6;
                    visited[tx + O][tz + O] = true; stack.push(new int[] {tx, tz});
                }
            }
            // Every door gets a three-cell approach pushed outward from the hall edge, five wide
            // for the throne hall. These approaches are marked main.
            for (Hall h : halls) for (int[] d : ports(h)) for (int i = 1; i <= 3; i++)
                mark(d[0] + d[2] * i, d[1] + d[3] * i, h.type == 8 ? 5 : 3, true);
            connect(); build(); corridorDetails();
        }
        /**
         * Breadth-first reach over walk cells only; the start cell is always marked seen.
         */
        boolean[][] flood(int sx, int sz) {
            boolean[][] seen = new boolean[N][N]; ArrayDeque<int[]> q = new ArrayDeque<>(); q.add(new int[] {sx, sz}); seen[sx + O][sz + O] = true;
            while (!q.isEmpty()) { int[] c = q.remove(); for (int[] d : DIR) { int nx = c[0] + d[0], nz = c[1] + d[1]; if (at(walk, nx, nz) && !at(seen, nx, nz)) { seen[nx + O][nz + O] = true; q.add(new int[] {nx, nz}); } } }
            return seen;
        }
        /**
         * Repeatedly links the first unreached corridor cell to the main body along a shortest
         * path over valid cells. Each pass joins at least one island, and the loop returns once
         * nothing is unreached.
         */
        void connect() {
            int sx = 0, sz = 0;
            first: for (int x = -74; x <= 74; x++) for (int z = -74; z <= 74; z++) if (at(walk, x, z)) { sx = x; sz = z; break first; }
            for (int pass = 0; pass < 200; pass++) {
                boolean[][] seen = flood(sx, sz); int tx = 100, tz = 100;
                for (int x = -74; x <= 74 && tx == 100; x++) for (int z = -74; z <= 74; z++) if (at(valid, x, z) && at(walk, x, z) && !at(seen, x, z)) { tx = x; tz = z; break; }
                if (tx == 100) return;
                int[] parent = new int[N * N]; Arrays.fill(parent, -1); ArrayDeque<Integer> q = new ArrayDeque<>();
                // Cells are packed as (x+78)*157 + z+78. For example (0, 15) becomes 78*157 + 93 =
                // 12339.
                int start = (tx + O) * N + tz + O; q.add(start); parent[start] = start; int found = -1;
                while (!q.isEmpty()) {
                    int id = q.remove(); int x = id / N - O, z = id % N - O;
                    if (at(seen, x, z)) { found = id; break; }
                    // Rotating the neighbour order by a seeded value varies path shapes between
                    // passes while staying deterministic.
                    ArrayList<int[]> dirs = new ArrayList<>(List.of(DIR)); Collections.rotate(dirs, p.random(id + pass, 4));
                    for (int[] d : dirs) { int nx = x + d[0], nz = z + d[1], nid = (nx + O) * N + nz + O; if (at(valid, nx, nz) && parent[nid] < 0) { parent[nid] = id; q.add(nid); } }
                }
                if (found < 0) throw new IllegalStateException("迷宫网络存在封闭孤岛：" + y + " " + tx + "," + tz);
                // Walks the parent chain from the reached main-body cell back to the island and
                // carves a three-wide corridor along it.
                for (int id = found; ; id = parent[id]) { mark(id / N - O, id % N - O, 3, false); if (id == start) break; }
            }
            throw new IllegalStateException("迷宫网络连接未收敛");
        }
        /**
         * Turns the walk grid into blocks. Every non-walk neighbour outside a hall becomes a
         * patterned wall column, and every walk cell gets a floor, cleared headroom and a
         * two-layer wooden ceiling. Lights, water, the outer boundary ring and its crossings
         * follow.
         */
        void build() {
            for (int x = -75; x <= 75; x++) for (int z = -75; z <= 75; z++) if (at(walk, x, z)) {
                for (int[] d : DIR) {
                    int nx = x + d[0], nz = z + d[1];
                    // Walls go only on cells that are neither corridor nor hall, so they never
                    // overwrite corridor floors or room interiors.
                    if (at(walk, nx, nz) || halls.stream().anyMatch(h -> h.contains(nx, nz, 0))) continue;
                    p.fill(nx, y, nz, nx, y + clear + 3, nz, WALL);
                    // Pattern by diagonal index: (nx+nz) mod 7 below 4 gives red at the base, and
                    // mod 5 == 0 gives a full-height trim pilaster that overrides the cracked
                    // block at y+2.
                    p.set(nx, y + 1, nz, Math.floorMod(nx + nz, 7) < 4 ? RED : CRACK);
                    p.set(nx, y + clear, nz, Math.floorMod(nx + nz, 5) == 0 ? TRIM : CUT);
                    if (Math.floorMod(nx * 13 + nz * 7, 9) == 0) p.set(nx, y + 2, nz, CRACK);
                    if (Math.floorMod(nx + nz, 5) == 0) p.fill(nx, y + 2, nz, nx, y + clear - 1, nz, TRIM);
                    if (y == LOWER) p.set(nx, y - 1, nz, STONE);
                }
                p.set(x, y, z, Math.floorMod(x + z, 9) < 3 ? CUT : STONE);
                // Red floor stripes mark main routes on the two axes and, upstairs, the x = 38
                // line south to the exit tower.
                if (at(main, x, z) && (z == 0 || x == 0 || (y == UPPER && x == 38 && z > 0))) p.set(x, y, z, RED);
                p.air(x, y + 1, z, x, y + clear, z);
                p.set(x, y + clear + 1, z, WOOD); p.set(x, y + clear + 2, z, WOOD); p.set(x, y + clear + 3, z, STONE);
                // Beams span the ceiling at x mod 26 in {0, 5, 12, 17} along one axis and every
                // tenth z along the other.
                if (Math.floorMod(x, 26) == 0 || Math.floorMod(x, 26) == 5 || Math.floorMod(x, 26) == 12 || Math.floorMod(x, 26) == 17) p.set(x, y + clear + 1, z, "minecraft:dark_oak_log[axis=z]");
                if (Math.floorMod(z, 10) == 0) p.set(x, y + clear + 2, z, "minecraft:dark_oak_log[axis=x]");
                if (y == LOWER) p.fill(x, -74, z, x, -73, z, STONE);
            }
            // 走廊边缘按位置放置灯具、菌光、根须、铁栅或木台阶。
            for (int x = -72; x <= 72; x++) for (int z = -72; z <= 72; z++) if (at(walk, x, z)) {
                boolean edge = !at(walk, x - 1, z) || !at(walk, x + 1, z) || !at(walk, x, z - 1) || !at(walk, x, z + 1);
                // Only edge cells pass the (7x + 11z) mod 27 spacing. The first matching branch
                // wins: main lantern, lower east mycelium, upper west roots, far east bars, and
                // otherwise a slab.
                if (edge && Math.floorMod(x * 7 + z * 11, 27) == 0) {
                    int salt = x * 999 + z;
                    if (at(main, x, z) && p.random(salt, 10) > 2) {
                        p.set(x, y + clear, z, "minecraft:lantern[hanging=true]");
                        if (p.random(salt + 1, 4) == 0) p.set(x, y, z, RED);
                    } else if (y == LOWER && x > 0) { p.set(x, y, z, "minecraft:mycelium"); p.set(x, y + clear, z, "minecraft:shroomlight"); }
                    else if (y == UPPER && x < 0) { p.set(x, y + clear, z, "twilightforest:liveroot_block"); p.set(x, y + clear - 1, z, "twilightforest:root_strand"); }
                    else if (x > 20) p.set(x, y + 1, z, "minecraft:iron_bars");
                    else p.set(x, y + clear, z, "minecraft:dark_oak_slab[type=top]");
                }
            }
            // A thin water circle of radius 45 on side corridors, with two stone blocks beneath so
            // it stays contained.
            if (y == LOWER) for (int x = -46; x <= 46; x++) for (int z = -46; z <= 46; z++)
                if (Math.abs(Math.hypot(x, z) - 45) < .5 && at(walk, x, z) && !at(main, x, z)) { p.set(x, y, z, "minecraft:water"); p.fill(x, y - 2, z, x, y - 1, z, STONE); }
            int diameter = y == UPPER ? 120 : 96; p.ring(0, y, 0, diameter, 1, y + clear + 3, STONE);
            if (y == LOWER) p.disk(0, -74, 0, 96, -73, STONE);
            // Runs after the ring, restoring floor and headroom wherever a corridor crosses within
            // two blocks of the boundary radius.
            for (int x = -74; x <= 74; x++) for (int z = -74; z <= 74; z++)
                if (at(walk, x, z) && Math.abs(Math.hypot(x + .5, z + .5) - diameter / 2.0) < 2) { p.set(x, y, z, STONE); p.air(x, y + 1, z, x, y + clear, z); }
        }
        /**
         * Scans for straight, exactly three-wide corridor stretches away from halls and places at
         * most one themed decoration per spot. Each theme is capped at five.
         */
        void corridorDetails() {
            // 每类装饰最多五处，彼此的曼哈顿距离至少九格。
            int[] limits = new int[4]; ArrayList<int[]> placed = new ArrayList<>();
            for (int x = -55; x <= 55; x++) for (int z = -55; z <= 55; z++) {
                int ax = x, az = z;
                // Skips cells within 3 of a hall or within Manhattan distance 9 of an earlier
                // decoration.
                if (halls.stream().anyMatch(h -> h.contains(ax, az, 3)) || placed.stream().anyMatch(q -> Math.abs(q[0] - ax) + Math.abs(q[1] - az) < 9)) continue;
                for (boolean ns : new boolean[] {true, false}) {
                    boolean straight = true;
                    // A 3×5 block must be corridor, and the cells two to either side across must
                    // not be. This rejects junctions and wider halls.
                    for (int u = -1; u <= 1; u++) for (int v = -2; v <= 2; v++) if (!at(walk, x + (ns ? u : v), z + (ns ? v : u))) straight = false;
                    for (int s : new int[] {-2, 2}) if (at(walk, x + (ns ? s : 0), z + (ns ? 0 : s))) straight = false;
                    if (!straight) continue;
                    // Upstairs uses themes 0–2 by x band and downstairs 0, 1 and 3, so all four
                    // counters share one limits array.
                    int theme = y == UPPER ? (x < 0 ? 2 : x > 20 ? 1 : 0) : (x > 0 ? 3 : (x < -20 ? 1 : 0));
                    if (limits[theme] >= 5) continue;
                    if (theme == 1) {
                        boolean solidAlcove = true;
                        // The alcove needs a 4-deep, 5-wide block of buildable non-corridor ground
                        // on the positive side, at least one block from any hall.
                        for (int depth = 2; depth <= 5; depth++) for (int side = -2; side <= 2; side++) {
                            int px = x + (ns ? depth : side), pz = z + (ns ? side : depth);
                            if (!free(px, pz) || at(walk, px, pz) || halls.stream().anyMatch(h -> h.contains(px, pz, 1))) solidAlcove = false;
                        }
                        if (!solidAlcove) continue;
                    }
                    placed.add(new int[] {x, z}); limits[theme]++;
                    if (theme == 0) {
                        for (int s : new int[] {-2, 2}) p.fill(x + (ns ? s : 0), y + 1, z + (ns ? 0 : s), x + (ns ? s : 0), y + clear, z + (ns ? 0 : s), BEAM);
                        for (int s = -2; s <= 2; s++) p.set(x + (ns ? s : 0), y + clear + 1, z + (ns ? 0 : s), WOOD);
                        p.set(x, y + clear, z, "minecraft:lantern[hanging=true]");
                    } else if (theme == 1) {
                        // 走廊一侧的封闭壁龛，铁栅隔开，内放陶罐与火把。
                        for (int depth = 2; depth <= 5; depth++) for (int side = -2; side <= 2; side++) {
                            int px = x + (ns ? depth : side), pz = z + (ns ? side : depth);
                            p.fill(px, y, pz, px, y + clear + 2, pz, WALL);
                            if (depth < 5 && Math.abs(side) < 2) p.air(px, y + 1, pz, px, y + clear, pz);
                        }
                        // The bars fill the first hollow row of the alcove, the opening side,
                        // three blocks high and oriented across it.
                        for (int side = -1; side <= 1; side++) p.fill(x + (ns ? 2 : side), y + 1, z + (ns ? side : 2), x + (ns ? 2 : side), y + 3, z + (ns ? side : 2), ns ? "minecraft:iron_bars[north=true,south=true]" : "minecraft:iron_bars[east=true,west=true]");
                        p.set(x + (ns ? 4 : 0), y + 1, z + (ns ? 0 : 4), "minecraft:decorated_pot");
                        p.set(x + (ns ? 4 : 1), y + 2, z + (ns ? 1 : 4), "minecraft:torch");
                    } else if (theme == 2) { p.set(x + 1, y + clear, z, "twilightforest:liveroot_block"); p.set(x + 1, y + clear - 1, z, "twilightforest:root_strand"); p.set(x + 1, y, z, "minecraft:moss_block"); }
                    else { p.fill(x - 1, y, z - 1, x + 1, y, z + 1, "minecraft:mycelium"); p.set(x + 1, y + clear, z, "minecraft:shroomlight"); p.set(x + 1, y + 1, z, "minecraft:brown_mushroom"); }
                    p.label("走廊装饰" + theme, x - 2, y, z - 2, x + 2, y + clear + 1, z + 2);
                    // One decoration per cell: a cell that fits north–south never also tries
                    // east–west.
                    break;
                }
            }
            if (y == UPPER) {
                // 从中央入口厅门外到出口塔门外沿走廊铺一条红陶引导线。
                int[] parent = new int[N * N]; Arrays.fill(parent, -1); ArrayDeque<Integer> q = new ArrayDeque<>();
                // (0, 15) is the end of the central hall's south approach (z2 12 plus three
                // cells). (38, 26) is the end of the exit tower's north approach (z1 29 minus
                // three cells).
                int start = (0 + O) * N + 15 + O, target = (38 + O) * N + 26 + O; q.add(start); parent[start] = start;
                while (!q.isEmpty() && parent[target] < 0) { int id = q.remove(); int x = id / N - O, z = id % N - O;
                    for (int[] d : DIR) { int nx = x + d[0], nz = z + d[1], nid = (nx + O) * N + nz + O; if (at(walk, nx, nz) && parent[nid] < 0) { parent[nid] = id; q.add(nid); } }
                }
                if (parent[target] < 0) throw new IllegalStateException("红线无法连接出口塔");
                for (int id = target; ; id = parent[id]) { p.set(id / N - O, y, id % N - O, RED); if (id == start) break; }
            }
        }
        /**
         * Returns doors as {edgeX, edgeZ, dirX, dirZ}, each a cell on the hall's edge and the unit
         * step leading out.
         */
        List<int[]> ports(Hall h) {
            ArrayList<int[]> r = new ArrayList<>();
            // 中央厅与王座厅四向开门；死胡同朝中心开一门；其余房间沿一条轴开两门。
            if (h.type == 0 || h.type == 8) { r.add(new int[] {h.x1(), h.z, -1, 0}); r.add(new int[] {h.x2(), h.z, 1, 0}); r.add(new int[] {h.x, h.z1(), 0, -1}); r.add(new int[] {h.x, h.z2(), 0, 1}); }
            else if (h.type >= 20) r.add(Math.abs(h.x) > Math.abs(h.z) ? new int[] {h.x > 0 ? h.x1() : h.x2(), h.z, h.x > 0 ? -1 : 1, 0} : new int[] {h.x, h.z > 0 ? h.z1() : h.z2(), 0, h.z > 0 ? -1 : 1});
            else if (Math.abs(h.x) > Math.abs(h.z)) { r.add(new int[] {h.x, h.z1(), 0, -1}); r.add(new int[] {h.x, h.z2(), 0, 1}); }
            else { r.add(new int[] {h.x1(), h.z, -1, 0}); r.add(new int[] {h.x2(), h.z, 1, 0}); }
            return r;
        }
        /**
         * Carves each port as a red-floored gap three cells deep across the edge line and 2w+1
         * wide, then caps it with horns oriented to the door axis.
         */
        void doors(Hall h) {
            for (int[] d : ports(h)) {
                int w = h.type == 8 ? 2 : 1, x = d[0], z = d[1];
                if (d[2] != 0) { p.fill(x - 1, y, z - w, x + 1, y, z + w, RED); p.air(x - 1, y + 1, z - w, x + 1, y + clear, z + w); }
                else { p.fill(x - w, y, z - 1, x + w, y, z + 1, RED); p.air(x - w, y + 1, z - 1, x + w, y + clear, z + 1); }
                GrandMinosDecor.horns(p, x, y + clear + 1, z, d[2] != 0);
                p.label("门洞·" + h.name, x - w, y + 1, z - w, x + w, y + clear, z + w);
            }
        }
    }
}
