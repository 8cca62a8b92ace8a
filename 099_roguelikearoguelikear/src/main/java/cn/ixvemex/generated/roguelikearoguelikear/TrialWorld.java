/*
 * Builds the trial dimension's fixed camp hall near the origin and its combat rooms far out along
 * +z, then fills, cleans and locates things in them. Each room's box comes from roomZ, halfWidth
 * and roomLength, which buildRoom, spawnWave, sweepDecorDrops and clearLingering all recompute
 * from the same TrialRun, so those three must agree. Before writing blocks, the camp and room
 * builders force-load the covered chunks and record their keys in two static sets.
 * ensureRoomLoaded swaps the room set, which releases the previous room's chunks while the camp's
 * stay held. buildRoom writes the sacrifice, altar, chest and grave fields back into the run, and
 * spawnWave adds each spawned mob's id to run.monsters.
 */
package cn.ixvemex.generated.roguelikearoguelikear;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2555;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3749;
import net.minecraft.class_5134;
import net.minecraft.class_5544;
import net.minecraft.class_5819;

/**
 * Every member is static; the two force-load sets are the only mutable state and are shared by
 * every caller in the process.
 */
public final class TrialWorld {

    /**
     * Height of the floor layer. The builders below write literal 64 and 65 instead of deriving
     * them from this, so changing FLOOR_Y moves the named positions and guard stands but not the
     * built blocks.
     */
    public static final int FLOOR_Y = 64;

    /**
     * Each named camp position lines up with a block buildCamp writes at the same coordinates; the
     * field_10485 at STELE (0, 65, -7) is also checked by campReady and rewritten by
     * ensureCampCore.
     */
    public static final class_2338 STELE = new class_2338(0, FLOOR_Y + 1, -7);
    /**
     * Holds the field_23261 block buildCamp places at the centre of the field_10510 platform at x
     * -6..-4, z -7..-5; campReady requires it, but ensureCampCore's list does not include it.
     */
    public static final class_2338 GUILD = new class_2338(-5, FLOOR_Y + 1, -6);
    /**
     * Mirrors GUILD across x = 0, at the field_10535 block in the centre of the field_10043
     * platform.
     */
    public static final class_2338 FUSION = new class_2338(5, FLOOR_Y + 1, -6);
    /**
     * One block higher than the others: buildCamp puts field_16332 here on top of field_23873 at y
     * 65, and campReady tests that lower block through method_10074.
     */
    public static final class_2338 SELLER = new class_2338(5, FLOOR_Y + 2, 4);
    /**
     * Matches the field_27098 block buildCamp sets at (-10, 65, 17) next to the field_10536 block.
     */
    public static final class_2338 TRASH = new class_2338(-10, FLOOR_Y + 1, 17);
    /**
     * Centre of the 3x3 pad whose Manhattan-distance-1 cross is field_23880; the field_22423 block
     * stands here, and a floor ring of radius 1.8 to 2.6 is drawn around it.
     */
    public static final class_2338 SACRIFICE = new class_2338(-5, FLOOR_Y + 1, 4);
    /**
     * Matches the field_10314 block at the centre of the field_10359 pad at x 4..6, z 11..13.
     */
    public static final class_2338 PETBED = new class_2338(5, FLOOR_Y + 1, 12);
    /**
     * The field_10260 block checked by campReady and rewritten by ensureCampCore.
     */
    public static final class_2338 GAMBLE = new class_2338(9, FLOOR_Y + 1, 1);
    /**
     * Matches the field_10593 block at the corner of the area at x -8..-5, z 13..15.
     */
    public static final class_2338 BREW = new class_2338(-5, FLOOR_Y + 1, 13);
    /**
     * Block-centre spawn over (0, 9); grandCamp draws a floor ring centred on z 9.5, so the spawn
     * lands in its middle.
     */
    public static final double CAMP_SPAWN_X = 0.5;
    public static final double CAMP_SPAWN_Z = 9.5;

    /**
     * Distance in z between consecutive rooms of a round. 64 exceeds the longest room (56) plus
     * the three-block load margin on each side, so the boxes of adjacent rooms never overlap.
     */
    private static final int ROOM_PITCH = 64;
    /**
     * Half-width of the camp hall: the side walls stand at x = ±12.
     */
    private static final int WX = 12;
    /**
     * z of the hall wall on the stele side.
     */
    private static final int ZN = -12;
    /**
     * z of the opposite wall, the one holding the gate.
     */
    private static final int ZS = 19;
    /**
     * Origin corners of the camp's 2x2 pillars; each pillar covers px..px+1 and pz..pz+1, eight
     * pillars in all.
     */
    private static final int[] PILLAR_X = {-7, 6};
    private static final int[] PILLAR_Z = {-10, -3, 10, 17};

    /**
     * Start z of a round's first room: 60 plus 640 for each earlier round (288 + 32 + 320). Round
     * 1 starts at 60 and round 2 at 700; with ROOM_PITCH 64, room 9 of round 1 begins at 572 and
     * ends at 628, below round 2's start.
     */
    public static int roundBase(int round) {
        return 60 + (round - 1) * (288 + 32 + 320);
    }

    /**
     * Chunk keys held for the camp. Keys are only added here, and ensureRoomLoaded will not
     * release any chunk listed here.
     */
    private static final Set<Long> FORCED_CAMP = new HashSet<>();
    /**
     * Chunk keys held for the current room; the whole set is replaced on each ensureRoomLoaded
     * call.
     */
    private static final Set<Long> FORCED_ROOM = new HashSet<>();
    // Packs chunk coordinates into a single long for the force-load buckets.
    private static long key(int cx, int cz) { return ((long) cx << 32) | (cz & 0xffffffffL); }
    /**
     * Turns a block rectangle, corners in either order, into the inclusive range of chunks it
     * touches. Each chunk is flagged through method_17988 with true, passed to method_8497, and
     * has its key recorded in bucket.
     */
    private static void forceLoad(class_3218 world, int x1, int z1, int x2, int z2, Set<Long> bucket) {
        // floorDiv rounds toward negative infinity, so x = -15 maps to chunk -1; plain division
        // would give 0 and miss the chunk holding the negative coordinates.
        int cx1 = Math.floorDiv(Math.min(x1, x2), 16), cx2 = Math.floorDiv(Math.max(x1, x2), 16);
        int cz1 = Math.floorDiv(Math.min(z1, z2), 16), cz2 = Math.floorDiv(Math.max(z1, z2), 16);
        for (int cz = cz1; cz <= cz2; cz++) for (int cx = cx1; cx <= cx2; cx++) {
            world.method_17988(cx, cz, true);
            world.method_8497(cx, cz);
            bucket.add(key(cx, cz));
        }
    }
    public static void ensureCampLoaded(class_3218 world) {
        // Covers the hall walls (x ±12, z -12..19) plus three blocks. x -15..15 gives chunks -1..0
        // and z -15..22 gives chunks -1..1, six chunks in all.
        forceLoad(world, -(12 + 3), -(12 + 3), 12 + 3, 19 + 3, FORCED_CAMP);
    }
    public static void ensureRoomLoaded(class_3218 world, TrialRun run) {
        // For round 1, room 1: z = 60, hx = 15, len = 42. The box runs x -18..18 and z 57..105,
        // which is chunks -2..1 in x and 3..6 in z.
        int z = roomZ(run), hx = halfWidth(run), len = roomLength(run);
        Set<Long> next = new HashSet<>();
        // The new room's chunks are loaded into a fresh set before any old chunk is released, so
        // chunks shared by both rooms stay loaded throughout.
        forceLoad(world, -hx - 3, z - 3, hx + 3, z + len + 3, next);
        // Release chunks of the previous room that neither the new room nor the camp needs.
        for (long old : FORCED_ROOM) {
            // A key unpacks as (int)(old >> 32) for x and its low 32 bits for z, the reverse of
            // key. Camp chunks are skipped, so a room change never unloads the camp.
            if (!next.contains(old) && !FORCED_CAMP.contains(old))
                world.method_17988((int) (old >> 32), (int) old, false);
        }
        // Replacing the contents instead of merging them means FORCED_ROOM lists only the chunks
        // of the latest room.
        FORCED_ROOM.clear();
        FORCED_ROOM.addAll(next);
    }

    /**
     * True only when all six blocks match what buildCamp writes. (12, 72, 0) is the y 72 band of
     * the side wall at x = WX. (0, 76, 0) is the field_10174 that buildCamp writes right after the
     * central hanging lantern.
     */
    public static boolean campReady(class_3218 world) {
        return world.method_8320(STELE).method_27852(class_2246.field_10485)
                && world.method_8320(GUILD).method_27852(class_2246.field_23261)
                && world.method_8320(SELLER.method_10074()).method_27852(class_2246.field_23873)
                && world.method_8320(new class_2338(12, FLOOR_Y + 8, 0)).method_27852(class_2246.field_23874)
                && world.method_8320(new class_2338(0, FLOOR_Y + 12, 0)).method_27852(class_2246.field_10174)
                && world.method_8320(GAMBLE).method_27852(class_2246.field_10260);
    }

    /**
     * Round base plus 64 for each earlier room; round 2, room 3 gives 700 + 128 = 828.
     */
    public static int roomZ(TrialRun run) {
        return roundBase(run.round) + (run.room - 1) * ROOM_PITCH;
    }

    public static int roomLength(TrialRun run) {
        // Room 9 is the boss room throughout this class: longer (56), wider (halfWidth 18) and
        // taller (wallTop 80) than the 42-long rooms.
        return run.room == 9 ? 56 : 42;
    }

    public static int halfWidth(TrialRun run) {
        return run.room == 9 ? 18 : 15;
    }

    /**
     * Constant for every run: the centre of the x = 0 aisle that buildRoom lays in each room.
     */
    public static double entryX(TrialRun run) {
        return 0.5;
    }

    /**
     * Two and a half blocks past the entry wall at roomZ, the centre of block z + 2. That is just
     * short of the candles at z + 3 and the sacrifice block at z + 4.
     */
    public static double entryZ(TrialRun run) {
        return roomZ(run) + 2.5;
    }

    /**
     * Writes one horizontal layer at height y over the inclusive rectangle between the two
     * corners, given in either order; equal corners write a single block.
     */
    public static void fill(class_3218 world, int x1, int y, int z1, int x2, int z2, class_2248 block) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
            for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                world.method_8501(new class_2338(x, y, z), block.method_9564());
            }
        }
    }

    private static void set(class_3218 world, int x, int y, int z, class_2248 block) {
        world.method_8501(new class_2338(x, y, z), block.method_9564());
    }

    /**
     * Public wrapper around set for callers outside this class.
     */
    public static void setBlock(class_3218 world, int x, int y, int z, class_2248 block) { set(world, x, y, z, block); }

    /**
     * count is clamped into 1..4 before it is applied, so 0 becomes 1 and 7 becomes 4; the second
     * property is forced to true.
     */
    private static void litCandles(class_3218 world, int x, int y, int z, int count) {
        world.method_8501(new class_2338(x, y, z), class_2246.field_27110.method_9564()
                .method_11657(class_5544.field_27174, Math.max(1, Math.min(4, count))).method_11657(class_5544.field_27175, true));
    }

    /**
     * facing goes straight into the block's field_11731 property. Callers pass field_11034 for the
     * negative-x wall and field_11039 for the positive-x wall, so the block faces into the room.
     */
    private static void wallTorch(class_3218 world, int x, int y, int z, class_2350 facing) {
        world.method_8501(new class_2338(x, y, z), class_2246.field_22093.method_9564().method_11657(class_2555.field_11731, facing));
    }

    /**
     * Writes chainUp field_23985 blocks directly above y, then the field_22110 block at y with
     * field_16545 set to true; chainUp 0 writes only the lantern.
     */
    private static void hangingLantern(class_3218 world, int x, int y, int z, int chainUp) {
        for (int i = 1; i <= chainUp; i++) set(world, x, y + i, z, class_2246.field_23985);
        world.method_8501(new class_2338(x, y, z), class_2246.field_22110.method_9564().method_11657(class_3749.field_16545, true));
    }

    /**
     * Rebuilds the whole camp in place. It clears the volume, lays floor, walls, pillars and roof,
     * places the stations the public constants name, spawns two guard stands, then runs grandCamp
     * and polishCamp. A later write at the same position replaces an earlier one, so the order of
     * the steps decides the final blocks.
     */
    public static void buildCamp(class_3218 w) {
        // Loads the six camp chunks first so every write below lands in a loaded chunk.
        ensureCampLoaded(w);
        // Resets a 31 by 38 column from y 65 to 85 to field_10124, reaching up to three blocks
        // past the hall walls, so a rebuild keeps nothing from an earlier layout.
        for (int y = 65; y <= 85; y++) {
            fill(w, -15, y, -15, 15, 22, class_2246.field_10124);
        }
        // Base layer two blocks wider than the floor loop on every side; the loop overwrites x
        // -12..12, z -12..19, which leaves a two-block border of field_29031.
        fill(w, -14, 64, -14, 14, 21, class_2246.field_29031);
        for (int x = -WX; x <= WX; x++) {
            for (int z = ZN; z <= ZS; z++) {
                class_2248 f;
                // Interior cells use a 2x2 checkerboard: the low bit of (x >> 1) + (z >> 1) picks
                // one of two blocks, and the arithmetic shift puts x = -1 and -2 in the same cell.
                // Cells where x + 5z is a multiple of 37, such as (0, 0) or (2, 7), become
                // field_23880; cells on the wall lines get field_28896.
                if (Math.abs(x) != WX && z != ZN && z != ZS) {
                    f = ((x >> 1) + (z >> 1) & 1) == 0 ? class_2246.field_23873 : class_2246.field_28892;
                    if (Math.floorMod(x + z * 5, 37) == 0) {
                        f = class_2246.field_23880;
                    }
                } else {
                    f = class_2246.field_28896;
                }
                w.method_8501(new class_2338(x, 64, z), f.method_9564());
            }
        }
        // Rings the stele: floor blocks 4.6 to 5.4 from (0, -7), STELE's x and z, become
        // field_23880, and those within 2.5 become field_28892.
        for (int x = -5; x <= 5; x++) {
            for (int z = -11; z <= -3; z++) {
                double d = Math.sqrt((double) x * x + (z + 7) * (z + 7));
                if (d >= 4.6 && d < 5.4) {
                    set(w, x, 64, z, class_2246.field_23880);
                } else if (d < 2.5) {
                    set(w, x, 64, z, class_2246.field_28892);
                }
            }
        }
        // Builds all four hall walls from y 65 to 78 in one pass. Each block first alternates by
        // position mod 4, then later checks override it by height: a solid band at 72, accents
        // every fourth block (offset 2) at 73, and three cap rows at 76, 77 and 78.
        for (int y = 65; y <= 78; y++) {
            for (int z = ZN; z <= ZS; z++) {
                class_2248 b = Math.floorMod(z, 4) == 0 ? class_2246.field_23874 : class_2246.field_23869;
                if (y == 72) {
                    b = class_2246.field_23874;
                }
                if (y == 73 && Math.floorMod(z, 4) == 2) {
                    b = class_2246.field_23880;
                }
                if (y == 76) {
                    b = class_2246.field_28896;
                }
                if (y == 77) {
                    b = class_2246.field_28892;
                }
                if (y == 78) {
                    b = Math.floorMod(z, 2) == 0 ? class_2246.field_23880 : class_2246.field_28892;
                }
                set(w, -WX, y, z, b);
                set(w, WX, y, z, b);
            }
            // Same height rules for the two end walls, keyed on x instead of z.
            for (int x = -WX; x <= WX; x++) {
                class_2248 b = Math.floorMod(x, 4) == 0 ? class_2246.field_23874 : class_2246.field_23869;
                if (y == 72) {
                    b = class_2246.field_23874;
                }
                if (y == 73 && Math.floorMod(x, 4) == 2) {
                    b = class_2246.field_23880;
                }
                if (y == 76) {
                    b = class_2246.field_28896;
                }
                if (y == 77) {
                    b = class_2246.field_28892;
                }
                if (y == 78) {
                    b = Math.floorMod(x, 2) == 0 ? class_2246.field_23880 : class_2246.field_28892;
                }
                set(w, x, y, ZN, b);
                set(w, x, y, ZS, b);
            }
        }
        // Seven windows per side wall, each five tall (y 67..71): field_10399 in the wall plus a
        // field_10174 backing block one step outside it at x ±13, with field_23880 sills at 66 and
        // 72.
        for (int sx : new int[]{-WX, WX}) {
            for (int z : new int[]{-8, -4, 2, 6, 10, 14, 18}) {
                for (int y = 67; y <= 71; y++) {
                    set(w, sx, y, z, class_2246.field_10399);
                    set(w, sx + (sx < 0 ? -1 : 1), y, z, class_2246.field_10174);
                }
                set(w, sx, 66, z, class_2246.field_23880);
                set(w, sx, 72, z, class_2246.field_23880);
            }
        }
        // Round window in the ZN wall centred at y 71.5: blocks closer than 3.4 become
        // field_10399, and a band out to 4.2 becomes a field_10205 frame.
        for (int x = -4; x <= 4; x++) {
            for (int y = 69; y <= 74; y++) {
                double d = Math.sqrt((double) x * x + (y - 71.5) * (y - 71.5));
                if (d < 3.4) {
                    set(w, x, y, -12, class_2246.field_10399);
                } else if (d < 4.2) {
                    set(w, x, y, -12, class_2246.field_10205);
                }
            }
        }
        // Backing blocks one step behind the round window, at z -13.
        for (int x = -3; x <= 3; x++) {
            for (int y = 70; y <= 73; y++) {
                set(w, x, y, -13, class_2246.field_10174);
            }
        }
        set(w, -5, 70, -12, class_2246.field_10174);
        set(w, 5, 70, -12, class_2246.field_10174);
        for (int x = -6; x <= -4; x++) {
            set(w, x, 66, -12, class_2246.field_10504);
            set(w, x, 67, -12, class_2246.field_10504);
        }
        for (int x = 4; x <= 6; x++) {
            set(w, x, 66, -12, class_2246.field_10504);
            set(w, x, 67, -12, class_2246.field_10504);
        }
        // Each pillar is 2x2 and twelve blocks tall; y 65, 75 and 76 use field_23876 and the other
        // heights field_23874.
        for (int px : PILLAR_X) {
            for (int pz : PILLAR_Z) {
                for (int y = 65; y <= 76; y++) {
                    class_2248 b = y != 65 && y != 75 && y != 76 ? class_2246.field_23874 : class_2246.field_23876;
                    set(w, px, y, pz, b);
                    set(w, px + 1, y, pz, b);
                    set(w, px, y, pz + 1, b);
                    set(w, px + 1, y, pz + 1, b);
                }
                // 4x4 capital at y 77 that reaches one block past the pillar on every side
                // (offsets -1..2).
                for (int ox = -1; ox <= 2; ox++) {
                    for (int oz = -1; oz <= 2; oz++) {
                        set(w, px + ox, 77, pz + oz, class_2246.field_23877);
                    }
                }
                set(w, px, 78, pz, class_2246.field_22110);
                set(w, px + 1, 78, pz + 1, class_2246.field_22110);
                set(w, px, 63, pz, class_2246.field_10174);
            }
        }
        // One beam per pillar row across x -6..5 at y 75. It overwrites the left pillar's inner
        // column at x -6 at that height, and the outer ends get field_23880.
        for (int pz : PILLAR_Z) {
            for (int x = -6; x <= 5; x++) {
                set(w, x, 75, pz, class_2246.field_23874);
            }
            set(w, -7, 75, pz, class_2246.field_23880);
            set(w, 6, 75, pz, class_2246.field_23880);
            hangingLantern(w, 0, 73, pz, 2);
            hangingLantern(w, -3, 74, pz, 1);
            hangingLantern(w, 3, 74, pz, 1);
        }
        // Roof slab at y 79 over the walls' full footprint, with a stepped diamond laid on top,
        // centred at (0, 3).
        fill(w, -12, 79, -12, 12, 19, class_2246.field_28896);
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 18; z++) {
                // Each tier uses the Manhattan distance |x| + |z - 3|: radius 11 at y 80, 8 at 81,
                // 5 at 82 and 2 at 83, so each layer is a smaller diamond than the one below.
                if (Math.abs(x) + Math.abs(z - 3) <= 11) {
                    set(w, x, 80, z, class_2246.field_28892);
                }
                if (Math.abs(x) + Math.abs(z - 3) <= 8) {
                    set(w, x, 81, z, class_2246.field_28896);
                }
                if (Math.abs(x) + Math.abs(z - 3) <= 5) {
                    set(w, x, 82, z, class_2246.field_23874);
                }
                if (Math.abs(x) + Math.abs(z - 3) <= 2) {
                    set(w, x, 83, z, class_2246.field_23880);
                }
            }
        }
        // 5x5 field_10174 patch in the y 80 tier over z 1..5; the accent pass further down skips
        // these blocks.
        for (int x = -2; x <= 2; x++) {
            for (int z = 1; z <= 5; z++) {
                set(w, x, 80, z, class_2246.field_10174);
            }
        }
        // Steps of 6 give x -9, -3, 3, 9 and z -9, -3, 3, 9, 15: twenty blocks at y 79, inside the
        // roof slab.
        for (int x = -9; x <= 9; x += 6) {
            for (int z = -9; z <= 17; z += 6) {
                set(w, x, 79, z, class_2246.field_22110);
            }
        }
        // Five lanterns at x -10, -5, 0, 5, 10 along z 3, each hanging from a four-block chain at
        // y 75..78.
        for (int x = -10; x <= 10; x += 5) {
            hangingLantern(w, x, 74, 3, 4);
        }
        // Two fixtures at z 5 and 13. The lantern call comes after the bar at y 78 and the
        // field_10174 at y 76, so its chain replaces the bar's middle block and the lantern
        // replaces the field_10174.
        for (int cz : new int[]{5, 13}) {
            for (int x = -2; x <= 2; x++) {
                set(w, x, 78, cz, class_2246.field_10576);
            }
            set(w, 0, 76, cz, class_2246.field_10174);
            hangingLantern(w, 0, 76, cz, 2);
            set(w, -2, 77, cz, class_2246.field_22110);
            set(w, 2, 77, cz, class_2246.field_22110);
        }
        // Here the order is reversed: the lantern goes in first, and the next write replaces it at
        // (0, 76, 0) with field_10174, leaving only its chain at 77..78. campReady checks for
        // exactly this block.
        hangingLantern(w, 0, 76, 0, 2);
        set(w, 0, 76, 0, class_2246.field_10174);
        // Centre aisle from z -11 to 18: field_23880 edges at x ±1, and a runner at x 0 that
        // switches from field_10510 to field_10314 at z 1.
        for (int z = -11; z < 19; z++) {
            set(w, -1, 64, z, class_2246.field_23880);
            set(w, 1, 64, z, class_2246.field_23880);
            set(w, 0, 64, z, z >= 1 ? class_2246.field_10314 : class_2246.field_10510);
        }
        // Blocks along both walls at x ±11 every sixth z from -6: z -6, 0, 6 and 12.
        for (int sx : new int[]{-11, 11}) {
            for (int z = -6; z <= 16; z += 6) {
                set(w, sx, 65, z, class_2246.field_10368);
            }
        }
        // Three pairs of field_27098 at x ±9, each on a field_23874 floor block.
        for (int sx : new int[]{-9, 9}) {
            for (int z : new int[]{2, 8, 15}) {
                set(w, sx, 65, z, class_2246.field_27098);
                set(w, sx, 64, z, class_2246.field_23874);
            }
        }
        // Torches at y 69 every third z from -10 to 17 on both walls, each facing the hall centre.
        for (int z = -10; z < 18; z += 3) {
            wallTorch(w, -11, 69, z, class_2350.field_11034);
            wallTorch(w, 11, 69, z, class_2350.field_11039);
        }
        set(w, -10, 65, -2, class_2246.field_10487);
        set(w, 10, 65, -2, class_2246.field_10487);
        set(w, -10, 65, 18, class_2246.field_10593);
        set(w, 10, 65, 18, class_2246.field_10495);
        set(w, 0, 64, -7, class_2246.field_10205);
        set(w, 1, 64, -7, class_2246.field_23880);
        set(w, -1, 64, -7, class_2246.field_23880);
        set(w, 0, 65, -7, class_2246.field_10485);
        set(w, -2, 65, -8, class_2246.field_10368);
        set(w, 2, 65, -8, class_2246.field_10368);
        set(w, -3, 66, -8, class_2246.field_10368);
        set(w, 3, 66, -8, class_2246.field_10368);
        // Two-block stacks on each side of the stele at x -5, -4, 4 and 5, z -8.
        for (int bx : new int[]{-5, -4, 4, 5}) {
            set(w, bx, 65, -8, class_2246.field_10504);
            set(w, bx, 66, -8, class_2246.field_10504);
        }
        litCandles(w, -1, 65, -6, 3);
        litCandles(w, 1, 65, -6, 3);
        set(w, -6, 65, -8, class_2246.field_22110);
        set(w, 6, 65, -8, class_2246.field_22110);
        // 3x3 platform around GUILD; its centre then gets field_23261, the block campReady checks.
        for (int x = -6; x <= -4; x++) {
            for (int z = -7; z <= -5; z++) {
                set(w, x, 65, z, class_2246.field_10510);
            }
        }
        set(w, -5, 65, -6, class_2246.field_23261);
        set(w, -5, 66, -6, class_2246.field_10368);
        set(w, -6, 65, -5, class_2246.field_22110);
        set(w, -4, 65, -7, class_2246.field_22110);
        set(w, -8, 65, -4, class_2246.field_10504);
        set(w, -8, 66, -4, class_2246.field_10504);
        set(w, -8, 65, -7, class_2246.field_10333);
        // Mirror platform around FUSION at x 4..6.
        for (int x = 4; x <= 6; x++) {
            for (int z = -7; z <= -5; z++) {
                set(w, x, 65, z, class_2246.field_10043);
            }
        }
        set(w, 5, 65, -6, class_2246.field_10535);
        set(w, 7, 65, -6, class_2246.field_16329);
        set(w, 7, 65, -7, class_2246.field_16337);
        set(w, 7, 65, -5, class_2246.field_16328);
        set(w, 7, 66, -5, class_2246.field_10343);
        set(w, 5, 65, -8, class_2246.field_22110);
        set(w, 6, 65, -5, class_2246.field_22110);
        // Platform under SELLER. Its centre gets field_23873 at y 65 with field_16332 above it at
        // y 66, the pair that campReady and ensureCampCore rely on.
        for (int x = 4; x <= 6; x++) {
            for (int z = 3; z <= 5; z++) {
                set(w, x, 65, z, class_2246.field_9977);
            }
        }
        set(w, 4, 65, 4, class_2246.field_10205);
        set(w, 6, 65, 4, class_2246.field_10205);
        set(w, 5, 65, 4, class_2246.field_23873);
        set(w, 5, 66, 4, class_2246.field_16332);
        set(w, 4, 65, 2, class_2246.field_16328);
        set(w, 6, 65, 2, class_2246.field_10034);
        set(w, 4, 66, 5, class_2246.field_10045);
        set(w, 6, 66, 5, class_2246.field_10045);
        set(w, 5, 65, 5, class_2246.field_22110);
        litCandles(w, 5, 65, 6, 3);
        // BREW area over x -8..-5, z 13..15; the field_10593 written at (-5, 65, 13) is the BREW
        // position.
        for (int x = -8; x <= -5; x++) {
            for (int z = 13; z <= 15; z++) {
                set(w, x, 65, z, class_2246.field_10338);
            }
        }
        set(w, -6, 65, 14, class_2246.field_23860);
        set(w, -8, 65, 13, class_2246.field_16328);
        set(w, -8, 66, 13, class_2246.field_10343);
        set(w, -5, 65, 13, class_2246.field_10593);
        set(w, -5, 65, 15, class_2246.field_10333);
        set(w, -7, 65, 12, class_2246.field_22110);
        // Gate in the ZS wall: a field_10576 fill three wide and seven tall at x -1..1, flanked by
        // field_22423 posts at x ±2 up to y 72 and topped by rows at y 72 and 73.
        for (int y = 65; y <= 71; y++) {
            for (int x = -1; x <= 1; x++) {
                set(w, x, y, 19, class_2246.field_10576);
            }
        }
        for (int y = 65; y <= 72; y++) {
            set(w, -2, y, 19, class_2246.field_22423);
            set(w, 2, y, 19, class_2246.field_22423);
        }
        for (int x = -2; x <= 2; x++) {
            set(w, x, 72, 19, class_2246.field_10540);
            set(w, x, 73, 19, class_2246.field_23880);
        }
        set(w, 0, 74, 19, class_2246.field_10205);
        set(w, 0, 72, 19, class_2246.field_22110);
        set(w, -3, 64, 19, class_2246.field_10205);
        set(w, 3, 64, 19, class_2246.field_10205);
        set(w, -4, 66, 18, class_2246.field_10368);
        set(w, 4, 66, 18, class_2246.field_10368);
        // Two stands either side of the gate, turned 45 degrees in opposite directions. Kit 2 gets
        // the PAL_NETHERITE_CRUSADER pieces; kit 1 gets the ROG_BERSERKER pieces with the given
        // chest item.
        guardStand(w, -2, 18, 45f, TrialModItems.PAL_NETHERITE_CLAYMORE, TrialModItems.EPIC_NETHERITE_BASTARDSWORD, 2);
        guardStand(w, 2, 18, -45f, TrialModItems.ROG_IRON_DOUBLE_AXE, TrialModItems.ROG_BERSERKER_ARMOR_CHEST, 1);
        set(w, -3, 65, 18, class_2246.field_10061);
        set(w, 3, 65, 18, class_2246.field_10061);
        set(w, -6, 65, 10, class_2246.field_10365);
        set(w, 6, 65, 10, class_2246.field_10358);
        set(w, -10, 65, 17, class_2246.field_27098);
        set(w, -10, 64, 17, class_2246.field_28892);
        set(w, -10, 64, 16, class_2246.field_28892);
        // TRASH corner: floor blocks around (-11..-10, 16..19), a block at (-9, 65, 17), and a
        // torch on the wall facing field_11035.
        for (int z = 17; z <= 19; z++) {
            set(w, -11, 64, z, class_2246.field_23874);
        }
        for (int z = 17; z <= 18; z++) {
            set(w, -10, 64, z, class_2246.field_23873);
        }
        set(w, -11, 65, 19, class_2246.field_23874);
        set(w, -9, 65, 17, class_2246.field_10536);
        wallTorch(w, -11, 66, 18, class_2350.field_11035);
        // Outside the x -12 wall at x -13: rows at y 65 and y 67 over z 16..19, with two lights
        // between them.
        for (int z = 16; z <= 19; z++) {
            set(w, -13, 65, z, class_2246.field_10244);
            set(w, -13, 67, z, class_2246.field_10119);
        }
        set(w, -13, 66, 16, class_2246.field_22110);
        set(w, -13, 66, 18, class_2246.field_22110);
        // SACRIFICE pad: the four blocks at Manhattan distance 1 from (-5, 4) get field_23880, and
        // the centre and corners get field_23869.
        for (int x = -6; x <= -4; x++) {
            for (int z = 3; z <= 5; z++) {
                set(w, x, 64, z,
                        Math.abs(x + 5) + Math.abs(z - 4) == 1 ? class_2246.field_23880 : class_2246.field_23869);
            }
        }
        set(w, -5, 65, 4, class_2246.field_22423);
        set(w, -6, 65, 3, class_2246.field_22110);
        set(w, -4, 65, 5, class_2246.field_22110);
        litCandles(w, -4, 65, 3, 2);
        litCandles(w, -6, 65, 5, 2);
        set(w, -7, 65, 2, class_2246.field_10368);
        set(w, -3, 65, 6, class_2246.field_10368);
        set(w, -5, 66, 3, class_2246.field_27161);
        set(w, -5, 66, 5, class_2246.field_27161);
        // PETBED pad at x 4..6, z 11..13, with field_10314 at its centre (5, 65, 12).
        for (int x = 4; x <= 6; x++) {
            for (int z = 11; z <= 13; z++) {
                set(w, x, 64, z, class_2246.field_10359);
            }
        }
        set(w, 5, 65, 12, class_2246.field_10314);
        set(w, 4, 65, 11, class_2246.field_22110);
        set(w, 6, 65, 13, class_2246.field_22110);
        set(w, 6, 65, 11, class_2246.field_10166);
        set(w, 4, 65, 13, class_2246.field_16328);
        litCandles(w, 5, 65, 10, 2);
        set(w, 7, 65, 12, class_2246.field_10365);
        // Two blocks at x -4, at z 12 and 15, beside the brew area.
        for (int bz : new int[]{12, 15}) {
            set(w, -4, 65, bz, class_2246.field_10616);
        }
        // z2 runs 1, 5, 9, 13, 17; 13 is skipped, so each wall gets four blocks.
        for (int z2 = 1; z2 <= 18; z2 += 4) {
            if (z2 != 13) {
                set(w, -11, 65, z2, class_2246.field_10128);
                set(w, 11, 65, z2, class_2246.field_10162);
            }
        }
        // Four posts stacking floor, light, chain and light from y 64 to 67: two at the ZN corners
        // and two near the gate.
        for (int[] c : new int[][]{{-11, -11}, {11, -11}, {-9, 18}, {9, 18}}) {
            set(w, c[0], 64, c[1], class_2246.field_28892);
            set(w, c[0], 65, c[1], class_2246.field_22110);
            set(w, c[0], 66, c[1], class_2246.field_23985);
            set(w, c[0], 67, c[1], class_2246.field_22110);
        }
        // GAMBLE pad around (9, 1): the Manhattan-distance-1 cross gets field_23880 and the rest
        // field_23873; the block above the centre is the one campReady checks.
        for (int x = 8; x <= 10; x++) {
            for (int z = 0; z <= 2; z++) {
                set(w, x, 64, z,
                        Math.abs(x - 9) + Math.abs(z - 1) == 1 ? class_2246.field_23880 : class_2246.field_23873);
            }
        }
        set(w, 9, 65, 1, class_2246.field_10260);
        set(w, 8, 65, 0, class_2246.field_27099);
        set(w, 10, 65, 2, class_2246.field_27099);
        for (int z = 0; z <= 2; z++) {
            set(w, 8, 66, z, class_2246.field_10576);
        }
        for (int z = 0; z <= 2; z++) {
            set(w, 10, 66, z, class_2246.field_10576);
        }
        hangingLantern(w, 9, 68, 1, 2);
        set(w, 8, 65, 3, class_2246.field_10205);
        set(w, 10, 65, 3, class_2246.field_10205);
        set(w, 9, 65, 4, class_2246.field_10368);
        for (int bx : new int[]{-8, -7, -6}) {
            set(w, bx, 66, 15, class_2246.field_10473);
        }
        set(w, -7, 65, 15, class_2246.field_16328);
        wallTorch(w, -9, 66, 13, class_2350.field_11034);
        set(w, -6, 66, 12, class_2246.field_28678);
        // Square window in the ZS wall around (0, 71), by Chebyshev distance: centre field_27159,
        // first ring field_10205, second ring field_10399. It overwrites the top of the gate fill
        // and part of the rows at y 72 and 73.
        for (int x = -3; x <= 3; x++) {
            for (int y = 69; y <= 73; y++) {
                int r = Math.max(Math.abs(x), Math.abs(y - 71));
                if (r == 0) {
                    set(w, x, y, 19, class_2246.field_27159);
                } else if (r == 1) {
                    set(w, x, y, 19, class_2246.field_10205);
                } else if (r == 2) {
                    set(w, x, y, 19, class_2246.field_10399);
                }
            }
        }
        // Floor rings of radius 1.8 to 2.6 around SACRIFICE (-5, 4) and SELLER (5, 4).
        for (int[] ring : new int[][]{{-5, 4}, {5, 4}}) {
            for (int x = ring[0] - 2; x <= ring[0] + 2; x++) {
                for (int z = ring[1] - 2; z <= ring[1] + 2; z++) {
                    double d = Math.sqrt((double) (x - ring[0]) * (x - ring[0]) + (z - ring[1]) * (z - ring[1]));
                    if (d >= 1.8 && d < 2.6) {
                        set(w, x, 64, z, class_2246.field_23880);
                    }
                }
            }
        }
        // Chains at y 74 every third z on both walls, just below the line of the y 75 beams.
        for (int z = -9; z <= 17; z += 3) {
            set(w, -11, 74, z, class_2246.field_23985);
            set(w, 11, 74, z, class_2246.field_23985);
        }
        // Accents on the y 80 tier along the Manhattan rings of radius 7 and 9, where x + z is a
        // multiple of 3 (Java's % also gives 0 for negatives such as -3). The field_10174 check
        // leaves the earlier patch intact.
        for (int x = -10; x <= 10; x++) {
            for (int zz = -10; zz <= 18; zz++) {
                int r = Math.abs(x) + Math.abs(zz - 3);
                if ((r == 7 || r == 9) && (x + zz) % 3 == 0
                        && !w.method_8320(new class_2338(x, 80, zz)).method_27852(class_2246.field_10174)) {
                    set(w, x, 80, zz, class_2246.field_10399);
                }
            }
        }
        // Frames each pillar with a field_23880 ring one block outside its 2x2 base; only the
        // border cells of the 4x4 square are written, so the base stays as laid.
        for (int px : PILLAR_X) {
            for (int pz : PILLAR_Z) {
                for (int ox = -1; ox <= 2; ox++) {
                    for (int oz = -1; oz <= 2; oz++) {
                        if (ox == -1 || ox == 2 || oz == -1 || oz == 2) {
                            set(w, px + ox, 64, pz + oz, class_2246.field_23880);
                        }
                    }
                }
            }
        }
        // These two run last because they overwrite blocks from the passes above.
        grandCamp(w);
        polishCamp(w);
    }

    /**
     * Final touches: shrines just inside both side walls, plus floor and ceiling accents. It runs
     * after grandCamp, so its writes win where the two overlap.
     */
    private static void polishCamp(class_3218 w) {
        for (int sx : new int[]{-12, 12}) {
            for (int zi : new int[]{-8, 0, 6, 16}) {
                // dx points from the wall toward the centre, so the shrines stand at x ±11. Their
                // y 67..70 column is cleared first and then rewritten one block per height.
                int dx = sx < 0 ? 1 : -1;
                for (int yy = FLOOR_Y + 3; yy <= FLOOR_Y + 6; yy++) {
                    set(w, sx + dx, yy, zi, class_2246.field_10124);
                }
                set(w, sx + dx, 66, zi, class_2246.field_23880);
                set(w, sx + dx, 71, zi, class_2246.field_23880);
                set(w, sx + dx, 70, zi, class_2246.field_10166);
                set(w, sx + dx, 68, zi, class_2246.field_27159);
                set(w, sx + dx, 67, zi, class_2246.field_10174);
                set(w, sx + dx, 69, zi, class_2246.field_10368);
            }
        }
        // Along x ±4: z with remainder 2 mod 6 (-10, -4, 2, 8, 14) gets field_27159, and remainder
        // 5 (-7, -1, 5, 11, 17) gets field_10174.
        for (int z = -10; z <= 18; z++) {
            if (Math.floorMod(z, 6) == 2) {
                set(w, -4, 64, z, class_2246.field_27159);
                set(w, 4, 64, z, class_2246.field_27159);
            }
            if (Math.floorMod(z, 6) == 5) {
                set(w, -4, 64, z, class_2246.field_10174);
                set(w, 4, 64, z, class_2246.field_10174);
            }
        }
        // Four hanging fixtures at (±8, -8) and (±8, 15), each with a side block one step toward x
        // = 0.
        for (int[] s : new int[][]{{-8, -8}, {8, -8}, {-8, 15}, {8, 15}}) {
            set(w, s[0], 74, s[1], class_2246.field_23985);
            set(w, s[0], 73, s[1], class_2246.field_10455);
            set(w, s[0] + (s[0] < 0 ? 1 : -1), 73, s[1], class_2246.field_10205);
        }
    }

    /**
     * Adds corner towers above the roof, a spire, gate columns and the floor ring around the spawn
     * point.
     */
    private static void grandCamp(class_3218 w) {
        // Corner towers above the hall roof.
        for (int[] c : new int[][]{{11, -13}, {-13, -13}, {11, 19}, {-13, 19}}) {
            // Each tower is 3x3 starting at (tx, tz); for (11, -13) that is x 11..13, z -13..-11,
            // straddling the hall corner.
            int tx = c[0];
            int tz = c[1];
            for (int x = tx; x < tx + 3; x++) {
                for (int zz = tz; zz < tz + 3; zz++) {
                    for (int y = 80; y <= 86; y++) {
                        // The tower's corner columns use field_23874 and its other five columns
                        // field_23869, from y 80 to 86.
                        boolean edge = (x == tx || x == tx + 2) && (zz == tz || zz == tz + 2);
                        set(w, x, y, zz, edge ? class_2246.field_23874 : class_2246.field_23869);
                    }
                    // Corner blocks at y 87 where x + z is even; the four writes after the loop
                    // then set all four corners at y 87 to field_10205.
                    if ((x == tx || x == tx + 2) && (zz == tz || zz == tz + 2) && (x + zz) % 2 == 0) {
                        set(w, x, 87, zz, class_2246.field_23874);
                    }
                }
            }
            set(w, tx, 87, tz, class_2246.field_10205);
            set(w, tx + 2, 87, tz, class_2246.field_10205);
            set(w, tx, 87, tz + 2, class_2246.field_10205);
            set(w, tx + 2, 87, tz + 2, class_2246.field_10205);
            set(w, tx + 1, 87, tz + 1, class_2246.field_22110);
        }
        // 3x3 spire base at y 84 centred on (0, 3), the peak of the roof diamond, with two blocks
        // stacked on its centre.
        for (int x = -1; x <= 1; x++) {
            for (int zz = 2; zz <= 4; zz++) {
                set(w, x, 84, zz, class_2246.field_23874);
            }
        }
        set(w, 0, 85, 3, class_2246.field_10205);
        set(w, 0, 86, 3, class_2246.field_10174);
        // Four blocks at Manhattan distance 8 from (0, 3), the edge of the y 81 tier: (±8, 3), (0,
        // 11) and (0, -5).
        for (int[] p : new int[][]{{8, 3}, {-8, 3}, {0, 11}, {0, -5}}) {
            set(w, p[0], 82, p[1], class_2246.field_10205);
            set(w, p[0], 83, p[1], class_2246.field_10455);
        }
        // Columns at x ±3, z 18, from y 66 to 75 in front of the gate; the guard stands at x ±2
        // share this z.
        for (int y = 66; y <= 75; y++) {
            set(w, -3, y, 18, class_2246.field_23874);
            set(w, 3, y, 18, class_2246.field_23874);
        }
        // Beam across x -3..3 at y 76 over those columns; the two writes after the loop set its
        // ends again.
        for (int x = -3; x <= 3; x++) {
            set(w, x, 76, 18, class_2246.field_23880);
            if (Math.abs(x) == 2) {
                set(w, x, 74, 18, class_2246.field_10205);
            }
        }
        set(w, -3, 76, 18, class_2246.field_23880);
        set(w, 3, 76, 18, class_2246.field_23880);
        set(w, 0, 74, 18, class_2246.field_27159);
        set(w, -2, 66, 18, class_2246.field_10368);
        set(w, 2, 66, 18, class_2246.field_10368);
        set(w, -3, 66, 18, class_2246.field_22110);
        set(w, 3, 66, 18, class_2246.field_22110);
        // Floor ring of radius 4.4 to 5.2 around (0, 9.5), the z of the spawn point; x from -6 to
        // 6 and z from 4 to 15 bound it.
        for (int x = -6; x <= 6; x++) {
            for (int zz = 4; zz <= 15; zz++) {
                double d = Math.sqrt((double) x * x + (zz - 9.5) * (zz - 9.5));
                if (d >= 4.4 && d < 5.2) {
                    set(w, x, 64, zz, class_2246.field_23880);
                }
            }
        }
        set(w, 0, 64, 9, class_2246.field_10205);
        set(w, 0, 64, 6, class_2246.field_10510);
        set(w, 0, 64, 13, class_2246.field_10510);
        set(w, -4, 64, 9, class_2246.field_10510);
        set(w, 4, 64, 9, class_2246.field_10510);
    }

    /**
     * Spawns one class_1531 at the centre of block (x, FLOOR_Y + 1, z) with the given yaw, and
     * fills its weapon slot and four armour slots. Each call adds a new entity.
     */
    private static void guardStand(class_3218 w, int x, int z, float yaw, class_1792 weapon, class_1792 chest, int kit) {
        class_1531 st = new class_1531(w, x + 0.5, FLOOR_Y + 1, z + 0.5);
        st.method_5808(x + 0.5, FLOOR_Y + 1, z + 0.5, yaw, 0);
        st.method_5673(class_1304.field_6173, new class_1799(weapon));
        // Kit 2 ignores chest and uses the fixed crusader pieces; any other kit puts chest in
        // field_6174 and the berserker pieces in the other slots.
        if (kit == 2) {
            st.method_5673(class_1304.field_6169, new class_1799(TrialModItems.PAL_NETHERITE_CRUSADER_ARMOR_HEAD));
            st.method_5673(class_1304.field_6174, new class_1799(TrialModItems.PAL_NETHERITE_CRUSADER_ARMOR_CHEST));
            st.method_5673(class_1304.field_6172, new class_1799(TrialModItems.PAL_NETHERITE_CRUSADER_ARMOR_LEGS));
            st.method_5673(class_1304.field_6166, new class_1799(TrialModItems.PAL_NETHERITE_CRUSADER_ARMOR_FEET));
        } else {
            st.method_5673(class_1304.field_6169, new class_1799(TrialModItems.ROG_BERSERKER_ARMOR_HEAD));
            st.method_5673(class_1304.field_6174, new class_1799(chest));
            st.method_5673(class_1304.field_6172, new class_1799(TrialModItems.ROG_BERSERKER_ARMOR_LEGS));
            st.method_5673(class_1304.field_6166, new class_1799(TrialModItems.ROG_BERSERKER_ARMOR_FEET));
        }
        w.method_8649(st);
    }

    /**
     * After loading the camp chunks, rewrites the stele on a field_10205 base, the seller pair,
     * the wall block, the roof block and the gamble block. The guild block that campReady also
     * checks is not among them.
     */
    public static void ensureCampCore(class_3218 world) {
        ensureCampLoaded(world);
        set(world, 0, FLOOR_Y, -7, class_2246.field_10205);
        set(world, 0, FLOOR_Y + 1, -7, class_2246.field_10485);
        set(world, 5, FLOOR_Y + 1, 4, class_2246.field_23873);
        set(world, 5, FLOOR_Y + 2, 4, class_2246.field_16332);
        set(world, 12, FLOOR_Y + 8, 0, class_2246.field_23874);
        set(world, 0, FLOOR_Y + 12, 0, class_2246.field_10174);
        set(world, 9, FLOOR_Y + 1, 1, class_2246.field_10260);
    }

    /**
     * Builds the run's current room in place and records its special positions back into run.
     * Walls and decor come from a Random seeded by round, room and elite route, so the same inputs
     * rebuild the same layout; the hidden chest and grave roll on the world's random and differ
     * between builds. grandRoom and deluxeRoom run last and overwrite earlier blocks where they
     * overlap.
     */
    public static void buildRoom(class_3218 w, TrialRun run) {
        ensureRoomLoaded(w, run);
        int z = roomZ(run);
        int hx = halfWidth(run);
        int len = roomLength(run);
        // Matching drops are removed before the room volume is reset below.
        sweepDecorDrops(w, run);
        boolean boss = run.room == 9;
        // The route is tested with equals on each literal, so a null route leaves every route flag
        // false; the four literals differ, so at most one flag is set.
        boolean reward = "\u5956\u52b1".equals(run.route);
        boolean elite = "\u7cbe\u82f1".equals(run.route);
        // Mixes round and room, plus 5 on the elite route: round 2, room 3, elite gives 1942 + 51
        // + 5 = 1998. The seed also feeds the floor hash and y71Alt.
        int seed = run.round * 971 + run.room * 17 + (elite ? 5 : 0);
        Random rng = new Random(seed);
        boolean vault = "\u5b9d\u5e93".equals(run.route);
        boolean cursed = "\u8bc5\u5492".equals(run.route);
        // Boss rooms use style 3, vault and cursed routes use 2, and other rooms draw 0..2 from
        // rng. That draw happens only in the last case, so every later rng value shifts with the
        // route.
        int style = boss ? 3 : !vault && !cursed ? rng.nextInt(3) : 2;
        // Boss walls rise to 80 instead of 76; the ceiling sits one block above them.
        int wallTop = boss ? 80 : 76;
        int ceilY = wallTop + 1;
        class_2248 floorBase;
        class_2248 floorCrack;
        class_2248 floorMoss;
        class_2248 floorOdd;
        class_2248 wallBase;
        class_2248 wallAlt;
        class_2248 capBase;
        class_2248 trim;
        // Each style sets all eight palette blocks; styles 0 and 1 share floorMoss, and style 2's
        // palette is the one vault and cursed rooms get.
        switch (style) {
            case 1:
                floorBase = class_2246.field_28900;
                floorCrack = class_2246.field_29222;
                floorMoss = class_2246.field_10065;
                floorOdd = class_2246.field_28892;
                wallBase = class_2246.field_28900;
                wallAlt = class_2246.field_29031;
                capBase = class_2246.field_28896;
                trim = class_2246.field_23880;
                break;
            case 2:
                floorBase = class_2246.field_23869;
                floorCrack = class_2246.field_23880;
                floorMoss = class_2246.field_23874;
                floorOdd = class_2246.field_22091;
                wallBase = class_2246.field_23869;
                wallAlt = class_2246.field_23873;
                capBase = class_2246.field_23874;
                trim = class_2246.field_10205;
                break;
            case 3:
                floorBase = class_2246.field_23874;
                floorCrack = class_2246.field_23880;
                floorMoss = class_2246.field_10540;
                floorOdd = class_2246.field_23875;
                wallBase = class_2246.field_23874;
                wallAlt = class_2246.field_10540;
                capBase = class_2246.field_28896;
                trim = class_2246.field_10205;
                break;
            default:
                floorBase = class_2246.field_10056;
                floorCrack = class_2246.field_10416;
                floorMoss = class_2246.field_10065;
                floorOdd = class_2246.field_10445;
                wallBase = class_2246.field_10056;
                wallAlt = class_2246.field_29031;
                capBase = class_2246.field_28896;
                trim = class_2246.field_23880;
                break;
        }
        // Resets the box, one block past the walls, from y 65 to three above the ceiling, so
        // leftovers from another room at this z are gone.
        for (int y = 65; y <= ceilY + 3; y++) {
            fill(w, -hx - 1, y, z - 1, hx + 1, z + len + 1, class_2246.field_10124);
        }
        for (int x = -hx; x <= hx; x++) {
            for (int zz = z; zz <= z + len; zz++) {
                // Floor hash m = (7x + 5zz + seed) mod 17: 0 or 12 give floorCrack, 3 floorMoss, 7
                // floorOdd, anything else a 4x4 checker. For round 1, room 1 (seed 988, z 60) at x
                // 0, zz 60, m = 1288 mod 17 = 13, so the checker applies.
                int m = Math.floorMod(x * 7 + zz * 5 + seed, 17);
                class_2248 f;
                if (m != 0 && m != 12) {
                    if (m == 3) {
                        f = floorMoss;
                    } else if (m == 7) {
                        f = floorOdd;
                    } else {
                        // Java's % on a negative odd sum gives -1, which still differs from 0, so
                        // the checker keeps alternating for x < 0.
                        f = ((x >> 2) + (zz >> 2)) % 2 == 0 ? floorBase : floorOdd;
                    }
                } else {
                    f = floorCrack;
                }
                if (boss) {
                    // In the boss room, a disc of radius 15 around (0, z + 28) overrides the hash,
                    // with a field_22423 rim out to 15.9.
                    double d = Math.sqrt((double) x * x + (zz - (z + len / 2.0)) * (zz - (z + len / 2.0)));
                    if (d < 15.0) {
                        f = class_2246.field_23873;
                    } else if (d < 15.9) {
                        f = class_2246.field_22423;
                    }
                }
                w.method_8501(new class_2338(x, 64, zz), f.method_9564());
            }
        }
        // The aisle runs from z + 1 to z + len - 1 and never touches an end wall: three blocks of
        // field_28896, a field_10510 runner at y 65 on x 0, and trim at x ±2.
        for (int zz = z + 1; zz < z + len; zz++) {
            for (int x = -1; x <= 1; x++) {
                set(w, x, 64, zz, class_2246.field_28896);
            }
            set(w, 0, 65, zz, class_2246.field_10510);
            set(w, -2, 64, zz, trim);
            set(w, 2, 64, zz, trim);
            // Offsets 4, 12, 20 and so on from z get field_10174 in the aisle centre, the first
            // directly under the sacrifice block at z + 4.
            if ((zz - z) % 8 == 4) {
                set(w, 0, 64, zz, class_2246.field_10174);
            }
        }
        // Side walls: every sixth block along z is a field_28892 column, the others alternate by
        // (y + zz) mod 3, and wallTop - 3 is a cap band with trim every fifth block. The
        // field_28896 band at y 67 written after the loop overrides all of these.
        for (int zz = z; zz <= z + len; zz++) {
            for (int y = 65; y <= wallTop; y++) {
                class_2248 b = (zz - z) % 6 == 0 ? class_2246.field_28892
                        : Math.floorMod(y + zz, 3) == 0 ? wallAlt : wallBase;
                if (y == wallTop - 3) {
                    b = Math.floorMod(zz - z, 5) == 0 ? trim : capBase;
                }
                set(w, -hx, y, zz, b);
                set(w, hx, y, zz, b);
            }
            set(w, -hx, 67, zz, class_2246.field_28896);
            set(w, hx, 67, zz, class_2246.field_28896);
            // Offsets 3, 11, 19 and so on put a light at wallTop - 4 over trim at wallTop - 5 on
            // both walls.
            if ((zz - z) % 8 == 3) {
                set(w, -hx, wallTop - 4, zz, class_2246.field_10174);
                set(w, hx, wallTop - 4, zz, class_2246.field_10174);
                set(w, -hx, wallTop - 5, zz, trim);
                set(w, hx, wallTop - 5, zz, trim);
            }
        }
        // End walls at z and z + len. In normal rooms the five central columns up to y 67 are
        // field_28892 on both ends; the far wall then gets a y71Alt row at wallTop - 2.
        for (int x = -hx; x <= hx; x++) {
            for (int y = 65; y <= wallTop; y++) {
                class_2248 b = Math.abs(x) <= 2 && y <= 67 && !boss ? class_2246.field_28892
                        : Math.floorMod(x + y, 4) == 0 ? wallAlt : wallBase;
                if (y == wallTop - 3) {
                    b = capBase;
                }
                set(w, x, y, z, b);
                set(w, x, y, z + len, b);
            }
            set(w, x, wallTop - 2, z + len, y71Alt(x, seed));
        }
        // Blocks at x ±4, y 68 on both end walls.
        for (int sx : new int[]{-4, 4}) {
            set(w, sx, 68, z, class_2246.field_10576);
            set(w, sx, 68, z + len, class_2246.field_10576);
        }
        // Door posts at x ±3 on the entry wall up to wallTop - 3, capped with trim, with lights at
        // wallTop - 5.
        for (int y = 65; y <= wallTop - 3; y++) {
            set(w, -3, y, z, class_2246.field_23874);
            set(w, 3, y, z, class_2246.field_23874);
        }
        set(w, -3, wallTop - 2, z, trim);
        set(w, 3, wallTop - 2, z, trim);
        set(w, -3, wallTop - 5, z, class_2246.field_22110);
        set(w, 3, wallTop - 5, z, class_2246.field_22110);
        set(w, -1, 65, z + 1, class_2246.field_10368);
        set(w, 1, 65, z + 1, class_2246.field_10368);
        // Elite rooms replace the two blocks just written at (±1, 65, z + 1).
        if (elite) {
            set(w, -1, 65, z + 1, class_2246.field_10406);
            set(w, 1, 65, z + 1, class_2246.field_10406);
        }
        // The sacrifice position is the aisle centre four blocks in, the same spot as the
        // field_22423 written next.
        run.sacrificePos = new class_2338(0, 65, z + 4);
        set(w, 0, 65, z + 4, class_2246.field_22423);
        set(w, -2, 65, z + 4, class_2246.field_22110);
        set(w, 2, 65, z + 4, class_2246.field_22110);
        litCandles(w, -1, 65, z + 3, 1);
        litCandles(w, 1, 65, z + 3, 1);
        // Column positions are repeated in grandRoom, which caps these columns with trim; the two
        // lists must stay equal.
        int[] colZ = boss ? new int[]{z + 8, z + 18, z + 28, z + 38, z + 48} : new int[]{z + 6, z + 16, z + 26, z + 36};
        // Columns stand five blocks in from each side wall: x ±10 in normal rooms, ±13 in the boss
        // room.
        for (int px : new int[]{-hx + 5, hx - 5}) {
            for (int pz : colZ) {
                // Skips columns within three blocks of the far wall; with lengths 42 and 56 every
                // listed column passes.
                if (pz < z + len - 3) {
                    for (int y = 65; y <= wallTop - 2; y++) {
                        set(w, px, y, pz, class_2246.field_23874);
                    }
                    set(w, px, 65, pz, class_2246.field_23876);
                    set(w, px, wallTop - 2, pz, class_2246.field_23876);
                    set(w, px, 64, pz, class_2246.field_10174);
                    set(w, px, wallTop - 1, pz, class_2246.field_28892);
                    // The lantern sits at wallTop - 4, one block past the column, on chains up to
                    // wallTop - 2, just below the beam at wallTop - 1.
                    hangingLantern(w, px, wallTop - 4, pz + 1, 2);
                }
            }
            // Beams at wallTop - 1 join consecutive columns and stop two blocks short of the far
            // wall; the block four past each column is then set to trim.
            for (int i = 0; i < colZ.length - 1; i++) {
                for (int zz = colZ[i] + 1; zz < colZ[i + 1]; zz++) {
                    if (zz < z + len - 2) {
                        set(w, px, wallTop - 1, zz, class_2246.field_28892);
                    }
                }
                set(w, px, wallTop - 1, colZ[i] + 4, trim);
            }
        }
        // Ceiling at ceilY over the whole floor area, with field_10174 wherever x and the offset
        // from z are both multiples of 6, except at x 0. For hx 15 that is x ±6 and ±12 at offsets
        // 0, 6, 12 and so on.
        for (int x = -hx; x <= hx; x++) {
            for (int zz = z; zz <= z + len; zz++) {
                w.method_8501(new class_2338(x, ceilY, zz), capBase.method_9564());
                if (x % 6 == 0 && (zz - z) % 6 == 0 && x != 0) {
                    set(w, x, ceilY, zz, class_2246.field_10174);
                }
            }
        }
        // Ribs across the full width one block above the ceiling; z + 46 passes the check only in
        // the boss room (46 < 53).
        for (int rz : new int[]{z + 6, z + 16, z + 26, z + 36, z + 46}) {
            if (rz < z + len - 3) {
                for (int x = -hx; x <= hx; x++) {
                    set(w, x, ceilY + 1, rz, class_2246.field_28892);
                }
                set(w, 0, ceilY + 1, rz, trim);
            }
        }
        // Chandeliers on the aisle: two in normal rooms, three in the boss room. The lantern call
        // comes last, so its chain replaces the bar's middle block and the lantern replaces the
        // field_10174 block.
        int[] chZ = boss ? new int[]{z + 10, z + 26, z + 42} : new int[]{z + 10, z + 30};
        for (int cz : chZ) {
            if (cz < z + len - 4) {
                for (int cx = -2; cx <= 2; cx++) {
                    set(w, cx, ceilY - 1, cz, class_2246.field_10576);
                }
                set(w, 0, ceilY - 3, cz, class_2246.field_10174);
                hangingLantern(w, 0, ceilY - 3, cz, 2);
                set(w, -2, ceilY - 2, cz, class_2246.field_22110);
                set(w, 2, ceilY - 2, cz, class_2246.field_22110);
            }
        }
        // Torches every third block from z + 2 on both walls, facing inward; for len 42 that is 14
        // per side.
        for (int zz = z + 2; zz < z + len; zz += 3) {
            wallTorch(w, -hx + 1, 69, zz, class_2350.field_11034);
            wallTorch(w, hx - 1, 69, zz, class_2350.field_11039);
        }
        // field_27098 blocks on field_23873 against both side walls, four blocks in from each end
        // wall.
        for (int sx : new int[]{-hx + 1, hx - 1}) {
            set(w, sx, 65, z + 4, class_2246.field_27098);
            set(w, sx, 65, z + len - 4, class_2246.field_27098);
            set(w, sx, 64, z + 4, class_2246.field_23873);
            set(w, sx, 64, z + len - 4, class_2246.field_23873);
        }
        // Room middle as an integer: 21 for len 42, 28 for the boss room.
        int midZd = z + len / 2;
        // Style 0, drawn only for rooms that are not boss, vault or cursed: mossy patches off the
        // aisle, four short pillars and two blocks on the floor.
        if (style == 0) {
            for (int x = -hx; x <= hx; x++) {
                for (int zz = z; zz <= z + len; zz++) {
                    if (Math.abs(x) > 2 && Math.floorMod(x * 13 + zz * 7 + seed, 23) == 0) {
                        set(w, x, 64, zz, class_2246.field_10065);
                    }
                }
            }
            for (int sx : new int[]{-hx + 3, hx - 3}) {
                for (int zz : new int[]{z + 5, z + len - 7}) {
                    // Pillar height is 2 plus a hash mod 3, so 2 to 4 blocks, topped with
                    // field_28680.
                    int h = 2 + Math.floorMod(sx * 7 + zz + seed, 3);
                    for (int y = 65; y < 65 + h; y++) {
                        set(w, sx, y, zz, Math.floorMod(y, 2) == 0 ? class_2246.field_10065 : class_2246.field_10056);
                    }
                    set(w, sx, 65 + h, zz, class_2246.field_28680);
                }
            }
            set(w, -hx + 5, 65, z + 9, class_2246.field_10487);
            set(w, hx - 5, 65, z + len - 10, class_2246.field_10487);
        } else if (style == 1) {
            // Style 1: field_10576 panels on both walls every 8 blocks, two block stacks near the
            // middle, and up to three pairs of hanging lanterns.
            for (int sx : new int[]{-hx + 2, hx - 2}) {
                for (int zz = z + 5; zz <= z + len - 5; zz += 8) {
                    for (int y = 66; y <= 69; y++) {
                        set(w, sx, y, zz, class_2246.field_10576);
                    }
                }
            }
            for (int y = 65; y <= 68; y++) {
                set(w, -hx + 4, y, midZd + 6, class_2246.field_10166);
            }
            set(w, -hx + 4, 69, midZd + 6, class_2246.field_10481);
            set(w, -hx + 3, 65, midZd + 6, class_2246.field_10166);
            set(w, hx - 4, 65, midZd - 6, class_2246.field_10166);
            set(w, hx - 4, 66, midZd - 6, class_2246.field_10481);
            // In normal rooms z + 32 passes the check (32 < 39); style 1 is never drawn for the
            // boss room.
            for (int zz : new int[]{z + 8, z + 20, z + 32}) {
                if (zz < z + len - 3) {
                    hangingLantern(w, -hx + 3, 70, zz, 3);
                    hangingLantern(w, hx - 3, 70, zz, 3);
                }
            }
        } else {
            // Styles 2 and 3: a floor ring of radius 9 (within 0.6) around the room middle,
            // skipping the aisle columns.
            for (int x = -hx; x <= hx; x++) {
                for (int zz = z; zz <= z + len; zz++) {
                    if (Math.abs(x) > 2) {
                        double d = Math.sqrt((double) x * x + (zz - midZd) * (zz - midZd));
                        if (Math.abs(d - 9.0) < 0.6) {
                            set(w, x, 64, zz, class_2246.field_23880);
                        }
                    }
                }
            }
            for (int sx : new int[]{-hx + 2, hx - 2}) {
                set(w, sx, 65, midZd, class_2246.field_27159);
                set(w, sx, 66, midZd, class_2246.field_27161);
            }
            // Four blocks, each with two candles above it, near both ends at x ±6; the z check
            // passes for both room lengths.
            for (int[] c : new int[][]{{-6, z + 6}, {6, z + 6}, {-6, z + len - 7}, {6, z + len - 7}}) {
                if (c[1] < z + len - 2) {
                    set(w, c[0], 65, c[1], class_2246.field_22423);
                    litCandles(w, c[0], 66, c[1], 2);
                }
            }
        }
        // Blocks at y 66 every fifth block from z + 5. Cursed rooms use field_10406; other rooms
        // alternate on even and odd absolute z.
        for (int zz = z + 5; zz <= z + len - 5; zz += 5) {
            class_2248 flag = cursed ? class_2246.field_10406
                    : Math.floorMod(zz, 2) == 0 ? class_2246.field_10368 : class_2246.field_10062;
            set(w, -hx + 1, 66, zz, flag);
            set(w, hx - 1, 66, zz, flag);
        }
        // Square frame around (0, 71) on the entry wall: Chebyshev ring 1 gets trim, and ring 2
        // gets field_10540 in the boss room or field_10399 otherwise. The centre keeps the wall
        // block.
        for (int x = -3; x <= 3; x++) {
            for (int y = 70; y <= 73; y++) {
                int r = Math.max(Math.abs(x), Math.abs(y - 71));
                if (r == 1) {
                    set(w, x, y, z, trim);
                } else if (r == 2) {
                    set(w, x, y, z, boss ? class_2246.field_10540 : class_2246.field_10399);
                }
            }
        }
        // Sparse ceiling accents on a 2 by 3 grid where x + zz is a multiple of 4; the field_10174
        // blocks from the ceiling pass are left alone.
        for (int x = -hx + 2; x <= hx - 2; x += 2) {
            for (int zz = z + 3; zz <= z + len - 3; zz += 3) {
                if ((x + zz) % 4 == 0
                        && !w.method_8320(new class_2338(x, ceilY, zz)).method_27852(class_2246.field_10174)) {
                    set(w, x, ceilY, zz, class_2246.field_10399);
                }
            }
        }
        // A chain at wallTop - 3 and field_28680 at wallTop - 2 in each inner corner.
        for (int[] c : new int[][]{{-hx + 1, z + 1}, {hx - 1, z + 1}, {-hx + 1, z + len - 1}, {hx - 1, z + len - 1}}) {
            set(w, c[0], wallTop - 3, c[1], class_2246.field_23985);
            set(w, c[0], wallTop - 2, c[1], class_2246.field_28680);
        }
        // Blocks set into the side walls at y 65, at offsets 9, 19 and 29.
        for (int zz : new int[]{z + 9, z + 19, z + 29}) {
            if (zz < z + len - 2) {
                for (int sx : new int[]{-hx, hx}) {
                    // pick 0, 1 and 2 each select their own block; 3 and 4 both fall to
                    // field_16328, so it comes up two times in five.
                    int pick = rng.nextInt(5);
                    set(w, sx, 65, zz,
                            pick == 0 ? class_2246.field_10593
                            : pick == 1 ? class_2246.field_28904
                            : pick == 2 ? class_2246.field_16329 : class_2246.field_16328);
                }
            }
        }
        // Boss extras: a ring of pillars, four field_23860 markers at (±7, midZ ± 7), a stepped
        // dais with field_10485 in front of the far wall, candles and a central lantern.
        if (boss) {
            int midZ = z + len / 2;
            // Ring of eight pillars around the arena centre.
            for (int a = 0; a < 8; a++) {
                // Eight angles 45 degrees apart at radius 14: a = 0 gives (14, midZ), a = 1 rounds
                // 9.9 to (10, midZ + 10), and a = 2 gives (0, midZ + 14).
                double ang = 6.283185307179586 * a / 8.0;
                int px = (int) Math.round(Math.cos(ang) * 14.0);
                int pz = midZ + (int) Math.round(Math.sin(ang) * 14.0);
                for (int y = 65; y <= 74; y++) {
                    set(w, px, y, pz, class_2246.field_10540);
                }
                set(w, px, 75, pz, class_2246.field_22423);
                set(w, px, 76, pz, class_2246.field_22110);
            }
            for (int[] p : new int[][]{{-7, midZ - 7}, {7, midZ - 7}, {-7, midZ + 7}, {7, midZ + 7}}) {
                set(w, p[0], 65, p[1], class_2246.field_23860);
            }
            // Three rows five wide; the loop variable sets both height and depth. Tops at 67, 66
            // and 65 fall at z + len - 4, - 3 and - 2, highest toward the room and stepping down
            // toward the far wall.
            for (int y = 65; y <= 67; y++) {
                for (int x = -2; x <= 2; x++) {
                    set(w, x, 65 + (67 - y), z + len - 4 + (y - 65), class_2246.field_10205);
                }
            }
            set(w, 0, 65, z + len - 5, class_2246.field_10485);
            litCandles(w, -3, 65, z + len - 5, 4);
            litCandles(w, 3, 65, z + len - 5, 4);
            hangingLantern(w, 0, wallTop - 4, midZ, 2);
        }
        // Cleared before the route checks, so a room without an altar does not keep the previous
        // room's altar.
        run.altarPos = null;
        run.altarKind = "none";
        // Reward plaza: a 5x5 pad with a field_10205 diamond at Manhattan distance 2, field_10485
        // at the centre, candles and lights. Runners fill the surrounding 3x3 only where
        // method_26215 reports the spot empty.
        if (reward) {
            int midZ = z + len / 2;
            for (int x = -2; x <= 2; x++) {
                for (int zz = midZ - 2; zz <= midZ + 2; zz++) {
                    set(w, x, 64, zz,
                            Math.abs(x) + Math.abs(zz - midZ) == 2 ? class_2246.field_10205 : class_2246.field_23874);
                }
            }
            set(w, 0, 65, midZ, class_2246.field_10485);
            litCandles(w, -3, 65, midZ, 3);
            litCandles(w, 3, 65, midZ, 3);
            set(w, 0, 65, midZ - 3, class_2246.field_22110);
            set(w, 0, 65, midZ + 3, class_2246.field_22110);
            for (int x = -1; x <= 1; x++) {
                for (int zz = midZ - 1; zz <= midZ + 1; zz++) {
                    if ((x != 0 || zz != midZ) && w.method_8320(new class_2338(x, 65, zz)).method_26215()) {
                        set(w, x, 65, zz, class_2246.field_10510);
                    }
                }
            }
            // altarKind stores the same literal that selected the route.
            run.altarPos = new class_2338(0, 65, midZ);
            run.altarKind = "\u5956\u52b1";
        }
        // Vault plaza: the same pad shape filled with field_23880, a field_10034 on field_10205 at
        // the centre, and four more field_10034 at (±4, midZ ± 3), each topped by one of two
        // blocks chosen by rng.
        if (vault) {
            int midZ = z + len / 2;
            for (int x = -2; x <= 2; x++) {
                for (int zz = midZ - 2; zz <= midZ + 2; zz++) {
                    set(w, x, 64, zz,
                            Math.abs(x) + Math.abs(zz - midZ) == 2 ? class_2246.field_10205 : class_2246.field_23880);
                }
            }
            set(w, 0, 65, midZ, class_2246.field_10034);
            set(w, 0, 64, midZ, class_2246.field_10205);
            for (int[] c : new int[][]{{-4, midZ - 3}, {4, midZ - 3}, {-4, midZ + 3}, {4, midZ + 3}}) {
                set(w, c[0], 65, c[1], class_2246.field_10034);
                set(w, c[0], 66, c[1], rng.nextBoolean() ? class_2246.field_10205 : class_2246.field_27159);
            }
            set(w, -1, 65, midZ - 3, class_2246.field_22110);
            set(w, 1, 65, midZ + 3, class_2246.field_22110);
            run.altarPos = new class_2338(0, 65, midZ);
            run.altarKind = "\u5b9d\u5e93";
        }
        // Non-boss rooms get a Manhattan radius-3 diamond of runners around the middle, written
        // only on empty spots, so plaza pieces are kept.
        if (!boss) {
            int midZr = z + len / 2;
            for (int x = -3; x <= 3; x++) {
                for (int zz = midZr - 3; zz <= midZr + 3; zz++) {
                    if (Math.abs(x) + Math.abs(zz - midZr) == 3
                            && w.method_8320(new class_2338(x, 65, zz)).method_26215()) {
                        set(w, x, 65, zz, class_2246.field_10510);
                    }
                }
            }
        }
        // Five chains at wallTop - 2 at rng-chosen spots, x from -hx to hx and z from z + 5 to z +
        // len - 6. Picks inside the aisle band |x| <= 2 are dropped, so fewer than five may
        // appear.
        for (int i = 0; i < 5; i++) {
            int cx = rng.nextInt(2 * hx + 1) - hx;
            int cz = z + 5 + rng.nextInt(Math.max(1, len - 10));
            if (Math.abs(cx) > 2) {
                set(w, cx, wallTop - 2, cz, class_2246.field_23985);
            }
        }
        // Elite-only blocks set into both side walls near opposite ends.
        if (elite) {
            set(w, -hx, 70, z + 7, class_2246.field_22122);
            set(w, hx, 70, z + len - 7, class_2246.field_22122);
        }
        // Reset first, so a room with no chest reports chestPos null and unopened.
        run.chestPos = null;
        run.chestOpened = false;
        // Occasional hidden chest along a side wall.
        if (!boss && !reward && !vault) {
            // Uses the world's random rather than rng, so the chest differs between builds of the
            // same room: a 13% roll, then up to eight tries until a spot fits.
            class_5819 rand = w.method_8409();
            if (rand.method_43057() < 0.13F) {
                for (int tries = 0; tries < 8 && run.chestPos == null; tries++) {
                    // cx is two blocks in from either side wall (±13 or ±16), which always passes
                    // the |cx| > 3 test.
                    int cx = rand.method_43056() ? -hx + 2 : hx - 2;
                    // The z offset runs from 6 to len - 7; len 42 gives z + 6 to z + 35.
                    int cz = z + 6 + rand.method_43048(Math.max(1, len - 12));
                    class_2338 cp = new class_2338(cx, 65, cz);
                    // The spot must be empty and stand on a non-empty block.
                    if (Math.abs(cx) > 3 && w.method_8320(cp).method_26215()
                            && !w.method_8320(cp.method_10074()).method_26215()) {
                        w.method_8501(cp, class_2246.field_10034.method_9564());
                        set(w, cx, 64, cz, class_2246.field_28892);
                        run.chestPos = cp;
                        litCandles(w, cx + (cx < 0 ? 1 : -1), 65, cz, 2);
                    }
                }
            }
        }
        // Occasional grave holding a few coins.
        class_5819 rand = w.method_8409();
        // A 10% grave. Its spot is drawn once, four blocks in from a side wall and from z + 8 to z
        // + len - 9, and used only if it is empty over a non-empty block.
        if (rand.method_43057() < 0.1F) {
            int gx = rand.method_43056() ? -hx + 4 : hx - 4;
            int gz = z + 8 + rand.method_43048(Math.max(1, len - 16));
            class_2338 gp = new class_2338(gx, 65, gz);
            if (Math.abs(gx) > 3 && w.method_8320(gp).method_26215() && !w.method_8320(gp.method_10074()).method_26215()) {
                set(w, gx, 65, gz, class_2246.field_10252);
                set(w, gx, 66, gz, class_2246.field_10481);
                set(w, gx + (gx < 0 ? 1 : -1), 65, gz, class_2246.field_10062);
                litCandles(w, gx, 65, gz + 1, 2);
                set(w, gx, 65, gz - 1, class_2246.field_16332);
                // The grave fields are written only when a grave is placed; nothing else in
                // buildRoom sets them.
                run.gravePos = gp;
                // 3 plus 0..5, so 3 to 8 coins.
                run.graveCoins = 3 + rand.method_43048(6);
                run.graveLooted = false;
            }
        }
        // Both passes run after everything above and overwrite it where they overlap.
        grandRoom(w, z, hx, len, boss, wallTop, ceilY, trim);
        deluxeRoom(w, z, hx, len, boss, reward, vault, wallTop, ceilY, trim, rng);
    }

    /**
     * Adds wall windows and bands, a floor medallion in rooms without a plaza, floor and hanging
     * lights, and two boss-only fixtures near the far wall.
     */
    private static void deluxeRoom(class_3218 w, int z, int hx, int len, boolean boss, boolean reward, boolean vault,
            int wallTop, int ceilY, class_2248 trim, Random rng) {
        // Windows three tall (y 69..71) on both side walls every seventh block from z + 5, framed
        // by trim at y 68 and 72.
        for (int zz = z + 5; zz < z + len - 5; zz += 7) {
            for (int sx : new int[]{-hx, hx}) {
                set(w, sx, 68, zz, trim);
                for (int y = 69; y <= 71; y++) {
                    set(w, sx, y, zz, class_2246.field_10399);
                }
                set(w, sx, 72, zz, trim);
            }
        }
        // Trim at y 68 every sixth block. field_10368 at y 66 goes where the absolute z is a
        // multiple of 12, so which of these blocks get it depends on where the room starts.
        for (int zz = z; zz <= z + len; zz += 6) {
            for (int sx : new int[]{-hx, hx}) {
                set(w, sx, 68, zz, trim);
                if (Math.floorMod(zz, 12) == 0) {
                    set(w, sx, 66, zz, class_2246.field_10368);
                }
            }
        }
        // Skipped in reward and vault rooms so their plazas stay intact.
        if (!reward && !vault) {
            int midZ = z + len / 2;
            for (int x = -5; x <= 5; x++) {
                for (int zz = midZ - 5; zz <= midZ + 5; zz++) {
                    // Only columns with |x| > 2 are touched, which leaves the aisle and its trim
                    // as built.
                    if (Math.abs(x) > 2) {
                        double d = Math.sqrt((double) x * x + (zz - midZ) * (zz - midZ));
                        if (d < 1.2) {
                            set(w, x, 64, zz, class_2246.field_27159);
                        } else if (d >= 3.6 && d < 4.4) {
                            set(w, x, 64, zz, trim);
                        } else if (d >= 2.0 && d < 2.8) {
                            set(w, x, 64, zz, class_2246.field_23880);
                        }
                    }
                }
            }
        }
        // Floor lights two blocks in from each side wall every 12 blocks from z + 9: z + 9, 21 and
        // 33 in a 42-long room.
        for (int zz = z + 9; zz < z + len - 6; zz += 12) {
            for (int sx : new int[]{-hx + 2, hx - 2}) {
                set(w, sx, 64, zz, class_2246.field_23877);
                set(w, sx, 65, zz, class_2246.field_22110);
            }
        }
        // Every 13 blocks from z + 14, with the right-hand lantern three blocks further along. For
        // len 42 this gives z + 14 and z + 27; z + 40 fails the < z + 34 test.
        for (int zz = z + 14; zz < z + len - 8; zz += 13) {
            hangingLantern(w, -hx + 3, 70, zz, 3);
            hangingLantern(w, hx - 3, 70, zz + 3, 3);
        }
        // Boss only: two fixtures at x ±5, seven blocks before the far wall, each with candles in
        // front and a block behind.
        if (boss) {
            int tz = z + len - 7;
            for (int sx : new int[]{-5, 5}) {
                set(w, sx, 64, tz, class_2246.field_10166);
                set(w, sx, 65, tz, class_2246.field_10481);
                litCandles(w, sx, 65, tz - 1, 3);
                set(w, sx, 64, tz + 1, class_2246.field_10092);
            }
        }
    }

    /**
     * Adds door columns inside the entry wall, a ceiling centrepiece, trim caps on buildRoom's
     * columns, a sparse floor grid and corner lights. The boss room also gets two tall columns and
     * a framed panel near the far wall.
     */
    private static void grandRoom(class_3218 w, int z, int hx, int len, boolean boss, int wallTop, int ceilY,
            class_2248 trim) {
        for (int sx : new int[]{-4, 4}) {
            for (int y = 65; y <= 68; y++) {
                set(w, sx, y, z + 1, class_2246.field_23874);
            }
            set(w, sx, 69, z + 1, trim);
            set(w, sx, 70, z + 1, class_2246.field_22110);
        }
        if (boss) {
            int midZ = z + len / 2;
            for (int sx : new int[]{-5, 5}) {
                for (int y = 65; y <= 70; y++) {
                    set(w, sx, y, midZ - 7, class_2246.field_10540);
                }
                set(w, sx, 71, midZ - 7, class_2246.field_10205);
                set(w, sx, 72, midZ - 7, class_2246.field_22110);
            }
        }
        int midZc = z + len / 2;
        // Both room lengths (42 and 56) pass, so the centrepiece is always placed: trim at the
        // centre, field_10174 on the other eight cells, except where field_10174 already stands.
        if (len >= 18) {
            for (int x = -1; x <= 1; x++) {
                for (int zz = midZc - 1; zz <= midZc + 1; zz++) {
                    class_2338 bp = new class_2338(x, ceilY, zz);
                    if (!w.method_8320(bp).method_27852(class_2246.field_10174)) {
                        boolean center = x == 0 && zz == midZc;
                        set(w, x, ceilY, zz, center ? trim : class_2246.field_10174);
                    }
                }
            }
        }
        // Must match the colZ list in buildRoom so the caps land on the columns built there.
        int[] colZ = boss ? new int[]{z + 8, z + 18, z + 28, z + 38, z + 48} : new int[]{z + 6, z + 16, z + 26, z + 36};
        for (int px : new int[]{-hx + 5, hx - 5}) {
            for (int pz : colZ) {
                if (pz < z + len - 3) {
                    set(w, px, wallTop, pz, trim);
                }
            }
        }
        // Grid of every fourth x from -hx + 2 and every fourth offset from z + 4; for hx 15 the x
        // values are -13, -9, -5, -1, 3, 7, 11, and the aisle check drops -1. (5x + 3rz) mod 4
        // picks field_27159 for 0 and field_23880 for 1, and leaves 2 and 3 as they are.
        for (int x = -hx + 2; x <= hx - 2; x += 4) {
            for (int rz = z + 4; rz <= z + len - 4; rz += 4) {
                if (Math.abs(x) > 2) {
                    int m = Math.floorMod(x * 5 + rz * 3, 4);
                    if (m == 0) {
                        set(w, x, 64, rz, class_2246.field_27159);
                    } else if (m == 1) {
                        set(w, x, 64, rz, class_2246.field_23880);
                    }
                }
            }
        }
        // Lights on field_23877 two blocks in from each inner corner.
        for (int[] c : new int[][]{{-hx + 2, z + 3}, {hx - 2, z + 3}, {-hx + 2, z + len - 3}, {hx - 2, z + len - 3}}) {
            set(w, c[0], 64, c[1], class_2246.field_23877);
            set(w, c[0], 65, c[1], class_2246.field_22110);
        }
        // A 5x5 panel at z + len - 2 from y 67 to 71: field_10205 border, field_27159 inside,
        // field_22423 at its centre.
        if (boss) {
            int tz = z + len - 2;
            for (int x = -2; x <= 2; x++) {
                for (int y = 67; y <= 71; y++) {
                    boolean frame = Math.abs(x) == 2 || y == 67 || y == 71;
                    set(w, x, y, tz, frame ? class_2246.field_10205 : class_2246.field_27159);
                }
            }
            set(w, 0, 69, tz, class_2246.field_22423);
        }
    }

    /**
     * One x value in five, chosen by (3x + seed) mod 5, gets field_28892 and the rest field_28896;
     * it fills the far wall's row at wallTop - 2.
     */
    private static class_2248 y71Alt(int x, int seed) {
        return Math.floorMod(x * 3 + seed, 5) == 0 ? class_2246.field_28892 : class_2246.field_28896;
    }

    // Removes dropped items of decoration blocks (torches, lanterns, candles and the like) left in the room.
    public static void sweepDecorDrops(class_3218 w, TrialRun run) {
        // Recomputes the room box from run, so it must be called while run still names the room
        // whose drops should go.
        int z = roomZ(run);
        int hx = halfWidth(run);
        int len = roomLength(run);
        // Spans one block past the walls and y 64 to 84, which reaches the boss room's cleared
        // height of ceilY + 3.
        class_238 box = new class_238(-hx - 1, 64.0, z - 1, hx + 1, 84.0, z + len + 1);
        for (class_1542 it : w.method_8390(class_1542.class, box, e -> true)) {
            class_1799 st = it.method_6983();
            class_1792 item = st.method_7909();
            // Only item entities whose item is one of these twelve are removed; every other drop
            // stays.
            if (item != class_1802.field_22016 && item != class_1802.field_22001 && item != class_1802.field_23983
                    && item != class_1802.field_27024 && item != class_1802.field_8305 && item != class_1802.field_8405
                    && item != class_1802.field_8572 && item != class_1802.field_8586 && item != class_1802.field_8098
                    && item != class_1802.field_8076 && item != class_1802.field_27064 && item != class_1802.field_23847) {
                continue;
            }
            it.method_31472();
        }
    }

    /**
     * Removes mobs in the room box whose custom name starts with one of three prefixes: the two
     * that spawnWave builds through TrialLang.tr, and a third literal that is used as is. Mobs
     * without a custom name never match.
     */
    public static void clearLingering(class_3218 w, TrialRun run) {
        int z = roomZ(run);
        int hx = halfWidth(run);
        int len = roomLength(run);
        // Two blocks wider than the walls and starting at y 63, so mobs against or just outside
        // the walls are also caught.
        class_238 box = new class_238(-hx - 2, 63.0, z - 2, hx + 2, 84.0, z + len + 2);
        for (class_1308 m : w.method_8390(class_1308.class, box,
                e -> e.method_5797() != null && (e.method_5797().getString()
                .startsWith(TrialLang.tr("\u00a75\u8bd5\u70bc\u00b7"))
                || e.method_5797().getString().startsWith(TrialLang.tr("\u00a7c\u7cbe\u82f1\u00b7"))
                || e.method_5797().getString().startsWith("\u00a75\u00a7l")))) {
            m.method_31472();
        }
    }

    /**
     * Spawns count mobs in the room, scaled by round, the target's level and the curse flag. Each
     * gets the normal or elite name prefix, is passed target through method_5980, and has its id
     * recorded in run.monsters. A null target means level 1 and no spawn tries near a player.
     */
    public static void spawnWave(class_3218 w, TrialRun run, class_3222 target, int count, boolean elite) {
        int z = roomZ(run);
        int hx = halfWidth(run);
        int len = roomLength(run);
        // The level comes from TrialLevels for the profile that GeneratedMod.store keeps under the
        // target's method_5667 id.
        int lvl = target != null
                ? TrialLevels.levelOf(GeneratedMod.store(target.method_5682()).profile(target.method_5667())) : 1;
        // Adds 3% per level above 1: level 11 gives 1.3.
        double lvlMult = 1.0 + 0.03 * Math.max(0, lvl - 1);
        // Health and damage grow 25% per round: round 3 at level 11 gives 1.5625 × 1.3 = 2.03125.
        double statMult = Math.pow(1.25, run.round - 1) * lvlMult;
        // lvlMult is also inside statMult, so damage scales by it twice. Round 3, level 11, cursed
        // gives 2.03125 × 0.85 × 1.15 × 1.3 ≈ 2.58 times the base, before the elite and per-type
        // factors.
        double dmgMult = 0.85 * (run.cursed ? 1.15 : 1.0) * lvlMult;
        // The curse applies to this one wave only.
        run.cursed = false;
        class_1299[] types;
        // Pools grow with the round: 5 types in round 1, 9 in round 2, 12 in round 3, 13 in round
        // 4, and the 16-type default from round 5 on. A round below 1 also lands in the default.
        switch (Math.min(4, run.round - 1)) {
            case 0:
                types = new class_1299[]{class_1299.field_6051, class_1299.field_6137, class_1299.field_6079,
                        class_1299.field_6071, class_1299.field_6123};
                break;
            case 1:
                types = new class_1299[]{class_1299.field_6051, class_1299.field_6137, class_1299.field_6079,
                        class_1299.field_6071, class_1299.field_6084, class_1299.field_6098, class_1299.field_6123,
                        class_1299.field_6105, class_1299.field_6125};
                break;
            case 2:
                types = new class_1299[]{class_1299.field_6051, class_1299.field_6137, class_1299.field_6079,
                        class_1299.field_6071, class_1299.field_6084, class_1299.field_6098, class_1299.field_6123,
                        class_1299.field_6145, class_1299.field_6099, class_1299.field_49148, class_1299.field_6105,
                        class_1299.field_6118};
                break;
            case 3:
                types = new class_1299[]{class_1299.field_6051, class_1299.field_6137, class_1299.field_6079,
                        class_1299.field_6098, class_1299.field_6123, class_1299.field_6084, class_1299.field_6145,
                        class_1299.field_6099, class_1299.field_49148, class_1299.field_47244, class_1299.field_6117,
                        class_1299.field_6118, class_1299.field_6076};
                break;
            default:
                types = new class_1299[]{class_1299.field_6051, class_1299.field_6137, class_1299.field_6079,
                        class_1299.field_6098, class_1299.field_6123, class_1299.field_6084, class_1299.field_6145,
                        class_1299.field_6099, class_1299.field_49148, class_1299.field_47244, class_1299.field_6117,
                        class_1299.field_6090, class_1299.field_6128, class_1299.field_6076, class_1299.field_6118,
                        class_1299.field_6069};
                break;
        }
        class_1299<?>[] pool = types;
        class_5819 rng = w.method_8409();
        for (int i = 0; i < count; i++) {
            @SuppressWarnings("unchecked")
            class_1299<? extends class_1308> type = (class_1299<? extends class_1308>) pool[rng.method_43048(pool.length)];
            class_1308 mob = (class_1308) type.method_5883(w);
            // A type whose method_5883 returns null is skipped, so fewer than count mobs can be
            // added.
            if (mob != null) {
                double x = 0.0;
                double mz = 0.0;
                boolean ok = false;
                // The first tries stand just in front of the target, later ones anywhere in the room.
                for (int t = 0; t < 24; t++) {
                    // With a target, the first six tries step through x -2, -1, -1, 0, 0, 1 at 6
                    // to 11 blocks past the target's z. Later tries pick x from -hx + 3 to hx - 3
                    // and z from z + 4 to z + len - 5.
                    int tx = t < 6 ? -1 + t % 2 + t / 2 % 3 - 1
                            : -hx + 3 + rng.method_43048(Math.max(1, (hx - 3) * 2 + 1));
                    int tz = t < 6 && target != null ? (int) Math.round(target.method_23321()) + 6 + t
                            : z + 4 + rng.method_43048(Math.max(1, len - 8));
                    // Each candidate is clamped inside the walls, x -hx + 1..hx - 1 and z from z +
                    // 1 to z + len - 1, at y 65.
                    class_2338 c = new class_2338(Math.max(-hx + 1, Math.min(hx - 1, tx)), 65,
                            Math.max(z + 1, Math.min(z + len - 1, tz)));
                    if (spawnableAt(w, c)) {
                        x = c.method_10263() + 0.5;
                        mz = c.method_10260() + 0.5;
                        ok = true;
                        break;
                    }
                }
                // After 24 failed tries the mob goes beside the aisle at x -0.5 or 1.5 and z from
                // z + 8 to z + len - 3, with no spawnableAt check.
                if (!ok) {
                    x = (rng.method_43056() ? -1 : 1) + 0.5;
                    mz = z + 8 + rng.method_43048(Math.max(1, len - 10)) + 0.5;
                }
                mob.method_5808(x, 65.0, mz, rng.method_43057() * 360.0F, 0.0F);
                // The prefix plus mobTypeNoun forms the name that clearLingering matches later.
                mob.method_5665(class_2561.method_43470((elite ? TrialLang.tr("\u00a7c\u7cbe\u82f1\u00b7")
                        : TrialLang.tr("\u00a75\u8bd5\u70bc\u00b7")) + mobTypeNoun(type)));
                mob.method_5880(true);
                mob.method_5971();
                mob.method_5980(target);
                class_1324 hp = mob.method_5996(class_5134.field_23716);
                if (hp != null) {
                    // Base health times statMult, and 1.5 more for elites.
                    hp.method_6192(hp.method_6201() * statMult * (elite ? 1.5 : 1.0));
                }
                class_1324 dmg = mob.method_5996(class_5134.field_23721);
                if (dmg != null) {
                    // Damage base times statMult, dmgMult, 1.2 for elites and the per-type factor
                    // from typeDmgScale.
                    dmg.method_6192(dmg.method_6201() * statMult * dmgMult * (elite ? 1.2 : 1.0) * typeDmgScale(type));
                }
                // Elite gear steps up from round 2 for the weapon slot and from round 3 for the
                // chest slot.
                if (elite) {
                    mob.method_5673(class_1304.field_6173,
                            new class_1799(run.round >= 2 ? class_1802.field_8802 : class_1802.field_8371));
                    mob.method_5673(class_1304.field_6174,
                            new class_1799(run.round >= 3 ? class_1802.field_8058 : class_1802.field_8873));
                }
                // Runs after the attribute edits, so method_6063 is read with the scaled values.
                mob.method_6033(mob.method_6063());
                w.method_8649(mob);
                // run.monsters stores ids, not entities.
                run.monsters.add(mob.method_5667());
            }
        }
        // Counts every id now in run.monsters, including any present before this call, with a
        // floor of 1 even when nothing spawned.
        run.totalSpawns = Math.max(1, run.monsters.size());
    }

    /**
     * A spot qualifies when the block below is non-empty, is neither field_27098 nor field_23860,
     * and passes method_26212, and when both the spot and the block above are empty or pass
     * method_45474.
     */
    private static boolean spawnableAt(class_3218 w, class_2338 pos) {
        class_2680 below = w.method_8320(pos.method_10074());
        if (!below.method_26215() && !below.method_27852(class_2246.field_27098)
                && !below.method_27852(class_2246.field_23860)) {
            if (!below.method_26212(w, pos.method_10074())) {
                return false;
            }
            for (class_2338 c : new class_2338[]{pos, pos.method_10084()}) {
                class_2680 st = w.method_8320(c);
                if (!st.method_26215() && !st.method_45474()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Per-type damage factor; unlisted types keep 1.0, and field_6090 at 0.5 is the lowest.
     */
    private static double typeDmgScale(class_1299<?> type) {
        if (type == class_1299.field_6117) {
            return 0.55;
        }
        if (type == class_1299.field_6090) {
            return 0.5;
        }
        if (type == class_1299.field_47244) {
            return 0.7;
        }
        if (type == class_1299.field_6099) {
            return 0.8;
        }
        if (type == class_1299.field_6046) {
            return 0.6;
        }
        if (type == class_1299.field_6105) {
            return 0.7;
        }
        if (type == class_1299.field_6118) {
            return 0.65;
        }
        if (type == class_1299.field_6076) {
            return 0.7;
        }
        return 1.0;
    }

    /**
     * Removes the room's prefixed mobs and clears bossId; run.monsters is not touched here.
     */
    public static void clearRoomMobs(class_3218 w, TrialRun run) {
        clearLingering(w, run);
        run.bossId = null;
    }

    /**
     * Display noun for each type, passed through TrialLang.tr; any unlisted type gets the last,
     * generic noun.
     */
    public static String mobTypeNoun(class_1299<?> type) {
        if (type == class_1299.field_6137) {
            return TrialLang.tr("\u67af\u9aa8\u5c04\u624b");
        }
        if (type == class_1299.field_6098) {
            return TrialLang.tr("\u5bd2\u971c\u67af\u9aa8");
        }
        if (type == class_1299.field_6118) {
            return TrialLang.tr("\u6e0a\u773c\u54e8\u536b");
        }
        if (type == class_1299.field_6076) {
            return TrialLang.tr("\u51cb\u7075\u536b\u58eb");
        }
        if (type == class_1299.field_6069) {
            return TrialLang.tr("\u9178\u6db2\u8f6f\u6ce5");
        }
        if (type == class_1299.field_49148) {
            return TrialLang.tr("\u67af\u82d4\u9690\u5f13");
        }
        if (type == class_1299.field_6079) {
            return TrialLang.tr("\u7ec7\u5f71\u5de8\u86db");
        }
        if (type == class_1299.field_6084) {
            return TrialLang.tr("\u6d1e\u7a74\u7ec7\u5f71");
        }
        if (type == class_1299.field_6145) {
            return TrialLang.tr("\u6697\u7d2b\u5deb\u4f8d");
        }
        if (type == class_1299.field_6090) {
            return TrialLang.tr("\u6697\u7d2b\u5492\u5f92");
        }
        if (type == class_1299.field_6117) {
            return TrialLang.tr("\u707e\u6728\u65a7\u536b");
        }
        if (type == class_1299.field_6105) {
            return TrialLang.tr("\u5f29\u7bad\u52ab\u63a0\u8005");
        }
        if (type == class_1299.field_6046) {
            return TrialLang.tr("\u5636\u9e23\u7206\u884c\u8005");
        }
        if (type == class_1299.field_6099) {
            return TrialLang.tr("\u7070\u70ec\u72f1\u4f7f");
        }
        if (type == class_1299.field_47244) {
            return TrialLang.tr("\u865a\u7a7a\u65cb\u98ce");
        }
        if (type == class_1299.field_6134) {
            return TrialLang.tr("\u6697\u7d2b\u707e\u517d");
        }
        if (type == class_1299.field_6123) {
            return TrialLang.tr("\u6df1\u6e0a\u6eba\u8005");
        }
        if (type == class_1299.field_6071) {
            return TrialLang.tr("\u6c99\u783e\u67af\u5b88");
        }
        if (type == class_1299.field_6125) {
            return TrialLang.tr("\u8680\u77f3\u8839\u866b");
        }
        if (type == class_1299.field_6128) {
            return TrialLang.tr("\u7d2b\u9699\u87a8\u5f71");
        }
        return TrialLang.tr("\u8150\u5316\u5b88\u536b");
    }

    /**
     * True only in GeneratedMod.TRIAL_WORLD and inside x -14..14, z -14..21, the rectangle of
     * buildCamp's base floor layer. The dimension key is compared by reference with !=.
     */
    public static boolean nearCamp(class_3222 p) {
        if (p.method_37908().method_27983() != GeneratedMod.TRIAL_WORLD) {
            return false;
        }
        return p.method_23317() >= -14.0 && p.method_23317() <= 14.0 && p.method_23321() >= -14.0
                && p.method_23321() <= 21.0;
    }
}
