/*
 * Builds the blocks for one chamber of a knight stronghold by writing placements into a GrandPlan
 * through its set, fill, air, chest, entity, door, stairZ and label calls. shell lays the shared
 * shell of walls, ceiling beams and a floor ring, while furnish dispatches on the chamber type
 * string to one private builder that adds that room's fittings. The builders share small fixture
 * helpers and the two string constants, and the class keeps no other state. Variation comes from
 * p.random, called with seeds built from block coordinates. Most placements are offsets from the
 * chamber's centre or bounds, but some builders use fixed world x or z values.
 */
package cn.ixvemex.generated.moded266e74;

/**
 * Stateless: the private constructor blocks instances, and every method takes the plan and chamber
 * as arguments.
 */
final class GrandKnightDecor {
    /**
     * Loot table id given to every chest placed here, either through p.chest or as the loot data
     * on the grave chest.
     */
    private static final String LOOT = "twilightforest:chests/stronghold_cache";
    /**
     * Used only by grave, which sets it at x − 4, y + 3, z: the height of the sarcophagus skulls,
     * between the two sarcophagi on the negative-x side.
     */
    private static final String COLD = "twilightforest:candelabra[lighting=ominous]";

    private GrandKnightDecor() {}

    static void shell(GrandPlan p, GrandKnightLayout.Chamber r) {
        // The room label carries the chamber name and its w×d×h size. Walls and floor use
        // underbrick before the loops below add detail.
        p.room(r.name() + " " + r.w() + "×" + r.d() + "×" + r.h(), r.x(), r.y(), r.z(), r.w(), r.d(), r.h(),
                "twilightforest:underbrick", "twilightforest:underbrick_floor");
        // endsWith matches both "crypt" and "sidecrypt". Both get the obsidian outer layer, and
        // the wall candles go ominous.
        boolean crypt = r.type().endsWith("crypt");
        boolean wet = r.type().equals("mine");
        // Walk the four walls; crypts get an obsidian outer layer and the decorated wall one block inward.
        for (int side = 0; side < 4; side++) {
            // Sides 0 and 2 run along x for w blocks at z1 and z2; sides 1 and 3 run along z for d
            // blocks at x2 and x1.
            int n = side % 2 == 0 ? r.w() : r.d();
            for (int i = 0; i < n; i++) {
                int x = side % 2 == 0 ? r.x1() + i : side == 1 ? r.x2() : r.x1();
                int z = side % 2 == 0 ? side == 0 ? r.z1() : r.z2() : r.z1() + i;
                if (crypt) p.fill(x, r.y(), z, x, r.y() + r.h() - 1, z, "minecraft:obsidian");
                // dx and dz point into the room: side 0 is +z, side 1 is −x, side 2 is −z and side
                // 3 is +x. They shift crypt walls one block inward and put pilasters and candle
                // shelves in front of the face.
                int dx = side == 1 ? -1 : side == 3 ? 1 : 0, dz = side == 0 ? 1 : side == 2 ? -1 : 0;
                if (crypt) {x += dx; z += dz;}
                // Rows 1 and 2 form a deepslate plinth. The patterned rows start at 3 and stop at
                // h − 3.
                p.fill(x, r.y() + 1, z, x, r.y() + 2, z, "minecraft:deepslate_bricks");
                for (int h = 3; h < r.h() - 2; h++) {
                    // A roll below 3 against the bound 10 picks cracked underbrick.
                    int roll = p.random(x * 617 + z * 89 + h * 17, 10);
                    String s = roll < 3 ? "twilightforest:cracked_underbrick" : "twilightforest:underbrick";
                    // In mine rooms, rows 3 and 4 turn mossy over four of every eleven positions
                    // along a wall, for example i = 0..3 and 11..14.
                    if (wet && h <= 4 && Math.floorMod(i, 11) < 4) s = "twilightforest:mossy_underbrick";
                    // This runs last, so every fifth position becomes a column that overrides moss
                    // and cracks: chiseled deepslate below row 6 and stone bricks above.
                    if (i % 5 == 0) s = h < 6 ? "minecraft:chiseled_deepslate" : "minecraft:stone_bricks";
                    p.set(x, r.y() + h, z, s);
                }
                // Row h − 3 is also the last row the loop wrote. This cornice slab comes after it
                // at the same spot.
                p.set(x, r.y() + r.h() - 3, z, "minecraft:stone_brick_slab[type=top]");
                // Wall pilasters stand one block inward at every fifth position, skipping i = 0
                // and the last position n − 1 at the corners.
                if (i % 5 == 0 && i > 0 && i < n - 1)
                    p.fill(x + dx, r.y() + 2, z + dz, x + dx, r.y() + r.h() - 4, z + dz, "minecraft:stone_brick_wall");
                // Candle shelves sit at i = 3, 12, 21 and so on, while at least three blocks from
                // the far end. Any i with i % 9 == 3 already satisfies i > 2.
                if (i % 9 == 3 && i > 2 && i < n - 3) {
                    p.set(x, r.y() + 4, z, "minecraft:chiseled_deepslate");
                    p.set(x + dx, r.y() + 4, z + dz, "minecraft:stone_brick_slab[type=top]");
                    // Rolls of 3 or more out of 10 add a skull candle. It is ominous in crypts and
                    // in any room at y ≤ −88, normal otherwise.
                    if (p.random(x * 41 + z * 101, 10) >= 3)
                        p.set(x + dx, r.y() + 5, z + dz, !crypt && r.y() > -88
                                ? "twilightforest:skeleton_skull_candle[lighting=normal]"
                                : "twilightforest:skeleton_skull_candle[lighting=ominous]");
                }
            }
        }
        // Ceiling with beams, plus a patterned floor ring three blocks in from the walls.
        for (int x = r.x1() + 1; x < r.x2(); x++) for (int z = r.z1() + 1; z < r.z2(); z++) {
            // Against the bound 100, rolls 0–19 give stone bricks, 20–49 mossy, 50–54 cracked, and
            // the rest infested stone bricks.
            int roll = p.random(x * 671 + z * 59, 100);
            String stone = roll < 20 ? "minecraft:stone_bricks" : roll < 50 ? "minecraft:mossy_stone_bricks"
                    : roll < 55 ? "minecraft:cracked_stone_bricks" : "minecraft:infested_stone_bricks";
            p.set(x, r.y() + r.h() - 1, z, stone);
            // Beams along z sit at h − 3 on every fifth x from x1, and beams along x sit one
            // higher at h − 2 on every ninth z, so crossing beams never share a block.
            if (Math.floorMod(x - r.x1(), 5) == 0)
                p.set(x, r.y() + r.h() - 3, z, "minecraft:dark_oak_log[axis=z]");
            if (Math.floorMod(z - r.z1(), 9) == 0)
                p.set(x, r.y() + r.h() - 2, z, "minecraft:dark_oak_log[axis=x]");
            // edge is the distance to the nearest wall. For example, x = x1 + 3 with z mid-room
            // gives 3, so the ring traces a rectangle three blocks inside the walls.
            int edge = Math.min(Math.min(x - r.x1(), r.x2() - x), Math.min(z - r.z1(), r.z2() - z));
            // floorMod(x + z, 4) < 2 alternates diagonal stripes two blocks wide of deepslate and
            // underbrick floor.
            if (edge == 3) p.set(x, r.y(), z, Math.floorMod(x + z, 4) < 2 ? "minecraft:deepslate_bricks"
                    : "twilightforest:underbrick_floor");
        }
    }

    /**
     * Adds the contents for the chamber's type string. Barracks and miners share one builder (row
     * count differs), as do crypt and sidecrypt.
     */
    static void furnish(GrandPlan p, GrandKnightLayout.Chamber r) {
        switch (r.type()) {
            case "hall" -> hall(p, r);
            case "treasure" -> treasure(p, r);
            case "outpost" -> outpost(p, r);
            case "barracks", "miners" -> barracks(p, r);
            case "mess" -> mess(p, r);
            case "market" -> market(p, r);
            case "prison" -> prison(p, r);
            case "training" -> training(p, r);
            case "forge" -> forge(p, r);
            case "armory" -> armory(p, r);
            case "furnace" -> furnace(p, r);
            case "workshop" -> workshop(p, r);
            case "mine" -> mine(p, r);
            case "grave" -> grave(p, r);
            case "ossuary" -> ossuary(p, r);
            case "crypt", "sidecrypt" -> crypt(p, r);
            // An unknown type throws, carrying the type string, instead of leaving the room
            // unfurnished.
            default -> throw new IllegalArgumentException(r.type());
        }
    }

    /**
     * The chain runs from y − len + 1 up to y, with the lantern just below it. For example, y = 10
     * and len = 3 give chain at 8..10 and the lantern at 7; cold picks the soul lantern.
     */
    private static void hanging(GrandPlan p, int x, int y, int z, int len, boolean cold) {
        p.fill(x, y - len + 1, z, x, y, z, "minecraft:chain");
        p.set(x, y - len, z, cold ? "minecraft:soul_lantern[hanging=true]" : "minecraft:lantern[hanging=true]");
    }

    /**
     * The lamp block cycles with i % 4. For the third and fourth choices, the lowest chain link is
     * replaced with glowstone.
     */
    private static void oreLamp(GrandPlan p, int x, int y, int z, int len, int i) {
        p.fill(x, y - len + 1, z, x, y, z, "minecraft:chain");
        String[] ores = {"minecraft:glowstone", "minecraft:redstone_ore[lit=true]", "minecraft:diamond_ore",
                "minecraft:emerald_ore"};
        p.set(x, y - len, z, ores[i % 4]);
        if (i % 4 >= 2) p.set(x, y - len + 1, z, "minecraft:glowstone");
    }

    /**
     * A deepslate base with a campfire on top, flanked by iron bars on both x sides at campfire
     * height.
     */
    private static void brazier(GrandPlan p, int x, int y, int z, boolean cold) {
        p.set(x, y, z, "minecraft:deepslate_bricks");
        p.set(x, y + 1, z, cold ? "minecraft:soul_campfire[lit=true]" : "minecraft:campfire[lit=true]");
        for (int s : new int[]{-1, 1}) p.set(x + s, y + 1, z, "minecraft:iron_bars");
    }

    /**
     * A mossy wall five wide and four high on plane z, with two buttons one block out at y + 4.
     * Bone blocks and outward stairs sit above the corners, and a three-wide bone row sits at y +
     * 1.
     */
    static void face(GrandPlan p, int x, int y, int z) {
        p.fill(x - 2, y + 2, z, x + 2, y + 5, z, "minecraft:mossy_stone_bricks");
        p.set(x - 1, y + 4, z + 1, "minecraft:polished_blackstone_button[face=wall,facing=south]");
        p.set(x + 1, y + 4, z + 1, "minecraft:polished_blackstone_button[face=wall,facing=south]");
        for (int s : new int[]{-1, 1}) {
            p.set(x + s * 2, y + 6, z, "minecraft:bone_block");
            p.set(x + s * 3, y + 7, z, "minecraft:stone_brick_stairs[facing=" + (s < 0 ? "west" : "east") + "]");
        }
        for (int i = -1; i <= 1; i++) p.set(x + i, y + 1, z, "minecraft:bone_block");
    }

    /**
     * x = −7 and 7 are fixed world columns, not offsets from r.x(). Wall fixtures go at z1 + 1 and
     * braziers four in from z2.
     */
    private static void hall(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int x : new int[]{-7, 7}) {
            face(p, x, r.y() + 1, r.z1() + 1);
            brazier(p, x, r.y() + 1, r.z2() - 4, false);
        }
        // A 3×3 glowstone panel in the ceiling row, also centred on world x = 0.
        p.fill(-1, r.y() + r.h() - 1, r.z() - 1, 1, r.y() + r.h() - 1, r.z() + 1, "minecraft:glowstone");
        for (int i = -1; i <= 1; i++) p.set(-7, r.y() + 1, r.z() + i * 3, "minecraft:barrel");
    }

    private static void treasure(GrandPlan p, GrandKnightLayout.Chamber r) {
        // Four pedestal chests at (±8, ±6) from the centre, each with a lantern hanging three
        // links below the h − 2 row.
        for (int s : new int[]{-1, 1}) for (int t : new int[]{-1, 1}) {
            int x = r.x() + s * 8, z = r.z() + t * 6;
            p.set(x, r.y() + 1, z, "minecraft:stone_bricks");
            p.chest(x, r.y() + 2, z, LOOT);
            hanging(p, x, r.y() + r.h() - 2, z, 3, false);
        }
        // The knightmetal floor square and the dais at x = 5..7 use fixed world x, while z follows
        // the chamber.
        p.fill(-3, r.y(), r.z() - 3, 3, r.y(), r.z() + 3, "twilightforest:knightmetal_block");
        p.fill(5, r.y() + 1, r.z() - 1, 7, r.y() + 1, r.z() + 1, "twilightforest:underbrick_floor");
        p.set(6, r.y() + 2, r.z(), "twilightforest:knightmetal_block");
    }

    private static void outpost(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int i = 0; i < 4; i++) {
            // Four bays at x1 + 3, + 7, + 11 and + 15. Each has a barred window in the z1 wall, a
            // barrel by the z2 wall and a two-wide ore patch above, alternating iron and coal.
            int x = r.x1() + 3 + i * 4;
            p.fill(x, r.y() + 3, r.z1(), x, r.y() + 4, r.z1(), "minecraft:iron_bars[east=true,west=true]");
            p.set(x, r.y() + 1, r.z2() - 3, "minecraft:barrel");
            p.fill(x, r.y() + 7, r.z1(), x + 1, r.y() + 8, r.z1(), i % 2 == 0
                    ? "minecraft:iron_ore" : "minecraft:coal_ore");
        }
        p.chest(r.x1() + 3, r.y() + 1, r.z(), LOOT);
        hanging(p, r.x() + 5, r.y() + 10, r.z(), 3, false);
    }

    private static void barracks(GrandPlan p, GrandKnightLayout.Chamber r) {
        // Miners get two bed rows and barracks six, with ten beds per row either way.
        int rows = r.type().equals("miners") ? 2 : 6;
        for (int row = 0; row < rows; row++) for (int col = 0; col < 10; col++) {
            // Columns step by 3 with a 5-block aisle after the fifth: col 0 is at x1 + 3, col 4 at
            // x1 + 15 and col 5 at x1 + 23. Rows step 4 in z, leaving room for the two-block bed.
            int x = r.x1() + 3 + col * 3 + (col >= 5 ? 5 : 0), z = r.z1() + 3 + row * 4;
            p.set(x, r.y() + 1, z, "minecraft:red_bed[facing=south,part=foot]");
            p.set(x, r.y() + 1, z + 1, "minecraft:red_bed[facing=south,part=head]");
            p.set(x + 1, r.y() + 1, z, "minecraft:barrel");
            p.set(x, r.y() + 4, z, "minecraft:iron_bars");
        }
        // Lanterns every nine blocks from z1 + 6 along the centre line, stopping before z2 − 2.
        for (int z = r.z1() + 6; z < r.z2() - 2; z += 9) hanging(p, r.x(), r.y() + 13, z, 3, false);
        face(p, r.x() + 8, r.y() + 1, r.z1() + 1);
        p.chest(r.x1() + 2, r.y() + 1, r.z2() - 3, LOOT);
    }

    private static void mess(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int side : new int[]{-1, 1}) for (int row = 0; row < 2; row++) {
            // Two tables on each side, at 6 and 11 blocks from the centre, each running 13 blocks
            // from z − 7 to z + 5.
            int x = r.x() + side * (6 + row * 5);
            for (int z = r.z() - 7; z <= r.z() + 5; z++) {
                p.set(x, r.y() + 2, z, "minecraft:dark_oak_slab[type=top]");
                // Java's % keeps a zero result for negative multiples of 3, such as −3 or −6, so
                // table legs stay evenly spaced either side of z = 0.
                if (z % 3 == 0) p.set(x, r.y() + 1, z, "minecraft:dark_oak_fence");
                // Chairs sit on the outer side of each table and face back toward it.
                p.set(x + side, r.y() + 1, z, "minecraft:dark_oak_stairs[facing=" + (side < 0 ? "east" : "west") + "]");
            }
        }
        // A kitchen row one block in from z2: three furnaces from x1 + 3, a smoker and two full
        // cauldrons.
        for (int i = 0; i < 3; i++) p.set(r.x1() + 3 + i * 3, r.y() + 1, r.z2() - 2, "minecraft:furnace[facing=north]");
        p.set(r.x() + 6, r.y() + 1, r.z2() - 2, "minecraft:smoker[facing=north]");
        for (int i = 0; i < 2; i++) p.set(r.x() + 9 + i * 2, r.y() + 1, r.z2() - 2, "minecraft:water_cauldron[level=3]");
        for (int x : new int[]{r.x() - 9, r.x() + 9}) {
            hanging(p, x, r.y() + 13, r.z(), 4, false);
            p.set(x, r.y() + 8, r.z(), "minecraft:campfire[lit=true]");
        }
    }

    private static void market(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 6; i++) {
            // Stalls alternate between 8 and 14 blocks out every 4 blocks in z, six per side.
            int x = r.x() + side * (i % 2 == 0 ? 8 : 14), z = r.z1() + 4 + i * 4;
            p.fill(x - 1, r.y() + 5, z - 1, x + 1, r.y() + 5, z + 1, "minecraft:spruce_slab");
            p.fill(x - 1, r.y() + 1, z - 1, x - 1, r.y() + 4, z - 1, "minecraft:dark_oak_fence");
            // i = 0 and 3 get a decorated pot; the other stalls get a barrel.
            p.set(x, r.y() + 1, z, i % 3 == 0 ? "minecraft:decorated_pot" : "minecraft:barrel");
            p.set(x + 1, r.y() + 3, z, "minecraft:lantern");
        }
        p.fill(r.x() + 6, r.y() + 1, r.z(), r.x() + 6, r.y() + 8, r.z(), "minecraft:dark_oak_log");
        p.set(r.x() + 6, r.y() + 6, r.z() - 1, "minecraft:green_wall_banner[facing=north]");
        p.chest(r.x() - 13, r.y() + 1, r.z2() - 3, LOOT);
    }

    private static void prison(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 3; i++) {
            // Three cells per side at x ± 6, six blocks apart in z from z1 + 3.
            int x = r.x() + side * 6, z = r.z1() + 3 + i * 6;
            p.fill(x, r.y() + 1, z - 2, x, r.y() + 5, z + 2, "minecraft:iron_bars[north=true,south=true]");
            // The bar front is cleared two high at the cell's centre before the door goes in, so
            // the door replaces a gap rather than bars.
            p.air(x, r.y() + 1, z, x, r.y() + 2, z);
            p.door(x, r.y() + 1, z, side < 0 ? "east" : "west");
            // min and max order the corners so the divider spans from x to x + side·4 whichever
            // way side points: −4..0 or 0..4 from x.
            p.fill(Math.min(x, x + side * 4), r.y() + 1, z + 3, Math.max(x, x + side * 4), r.y() + 5, z + 3,
                    "minecraft:iron_bars[east=true,west=true]");
            p.set(x + side * 3, r.y() + 1, z, "minecraft:hay_block");
            p.set(x + side * 3, r.y() + 1, z + 1, "minecraft:barrel");
        }
        p.set(r.x() + 3, r.y() + 1, r.z2() - 2, "minecraft:anvil");
        hanging(p, r.x(), r.y() + 10, r.z(), 4, true);
    }

    /**
     * A training dummy: a two-block stone base, a two-high plank body, fence arms at the upper
     * plank and a south-facing carved pumpkin on top.
     */
    static void dummy(GrandPlan p, int x, int y, int z) {
        p.fill(x, y, z, x + 1, y, z, "minecraft:stone_bricks");
        p.fill(x, y + 1, z, x, y + 2, z, "minecraft:birch_planks");
        p.set(x - 1, y + 2, z, "minecraft:oak_fence");
        p.set(x + 1, y + 2, z, "minecraft:oak_fence");
        p.set(x, y + 3, z, "minecraft:carved_pumpkin[facing=south]");
    }

    private static void training(GrandPlan p, GrandKnightLayout.Chamber r) {
        // A 25×25 sand floor centred on the chamber.
        p.fill(r.x() - 12, r.y(), r.z() - 12, r.x() + 12, r.y(), r.z() + 12, "minecraft:sand");
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 6; i++)
            dummy(p, r.x() + side * 15, r.y() + 1, r.z() - 14 + i * 5);
        for (int i = 0; i < 6; i++) p.set(r.x() - 12 + i * 5, r.y() + 3, r.z2() - 3, "minecraft:target");
        // Bleachers step up and inward: tier 0 is at x ± 17, y + 1 and tier 2 at x ± 15, y + 3.
        for (int side : new int[]{-1, 1}) for (int tier = 0; tier < 3; tier++)
            p.fill(r.x() + side * (17 - tier), r.y() + tier + 1, r.z() - 12,
                    r.x() + side * (17 - tier), r.y() + tier + 1, r.z() + 12, "minecraft:stone_brick_slab");
        for (int x : new int[]{-8, 8}) for (int z : new int[]{-8, 8})
            hanging(p, r.x() + x, r.y() + 14, r.z() + z, 3, false);
    }

    private static void forge(GrandPlan p, GrandKnightLayout.Chamber r) {
        // Twenty-four dummies in two rows at z ± 10, three apart from x1 + 3.
        for (int row = 0; row < 2; row++) for (int i = 0; i < 12; i++)
            dummy(p, r.x1() + 3 + i * 3, r.y() + 1, r.z() + (row == 0 ? -10 : 10));
        for (int i = 0; i < 8; i++) {
            int x = r.x1() + 4 + i * 4;
            p.set(x, r.y() + 1, r.z() - 4, "minecraft:anvil");
            p.set(x, r.y() + 1, r.z() + 4, i < 4 ? "minecraft:grindstone" : "minecraft:smithing_table");
        }
        for (int s : new int[]{-1, 1}) {
            int z = r.z() + s * 6;
            // Each trough starts as a two-deep underbrick bed 27 long. The water is written after,
            // one block shorter at each end, so the bed's ends at ± 13 stay as the rim.
            p.fill(r.x() - 13, r.y() - 1, z, r.x() + 13, r.y(), z, "twilightforest:underbrick_floor");
            p.fill(r.x() - 12, r.y(), z, r.x() + 12, r.y(), z, "minecraft:water");
            p.fill(r.x() - 12, r.y() + 1, z, r.x() + 12, r.y() + 1, z, "minecraft:iron_trapdoor[half=bottom]");
        }
        // Four lamps at x − 12, − 4, + 4 and + 12, with chain lengths 2, 3, 4, 2 from i % 3.
        for (int i = 0; i < 4; i++) oreLamp(p, r.x() - 12 + i * 8, r.y() + 14, r.z(), 2 + i % 3, i);
    }

    private static void armory(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int side : new int[]{-1, 1}) for (int i = 0; i < 6; i++) {
            // Racks at x ± 10, every three blocks from z − 9 to z + 6.
            int x = r.x() + side * 10, z = r.z() - 9 + i * 3;
            p.fill(x, r.y() + 1, z, x, r.y() + 3, z, "minecraft:dark_oak_fence");
            p.set(x, r.y() + 1, z + 1, "minecraft:deepslate_bricks");
            // The frame goes on the room side of the fence (x − side). Its data string packs the
            // facing and the held item, separated by "|".
            p.entity(x - side, r.y() + 3, z, "minecraft:item_frame",
                    (side < 0 ? "east" : "west") + "|minecraft:iron_sword");
        }
        for (int s : new int[]{-1, 1}) p.fill(r.x() + s * 6 - 1, r.y() + 1, r.z() - 1, r.x() + s * 6 + 1, r.y() + 2,
                r.z() + 1, "twilightforest:knightmetal_block");
        p.chest(r.x1() + 3, r.y() + 1, r.z2() - 3, LOOT);
        hanging(p, r.x(), r.y() + 14, r.z(), 4, false);
    }

    private static void furnace(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int x : new int[]{-4, 4}) for (int z : new int[]{-4, 4})
            p.set(r.x() + x, r.y() + 1, r.z() + z, "twilightforest:cinder_furnace[facing=south]");
        for (int i = 0; i < 8; i++) p.set(r.x1() + 3 + i * 4, r.y() + 2, r.z1() + 1, "minecraft:furnace[facing=south]");
        // Twelve lamps on a 4×3 grid: x offsets −12, −4, 4, 12 and z offsets −7, 0, 7. Chain
        // length runs 2 to 5 with i % 4.
        for (int i = 0; i < 12; i++) oreLamp(p, r.x() - 12 + (i % 4) * 8, r.y() + 14, r.z() - 7 + (i / 4) * 7,
                2 + i % 4, i);
        // A solid deepslate duct from x1 + 1 to x + 4. The air call after it hollows its middle
        // layer from x1 + 1 to x + 3 into a one-high tunnel three wide.
        p.fill(r.x1() + 1, r.y() + 9, r.z() - 2, r.x() + 4, r.y() + 11, r.z() + 2, "minecraft:deepslate_bricks");
        p.air(r.x1() + 1, r.y() + 10, r.z() - 1, r.x() + 3, r.y() + 10, r.z() + 1);
        for (int s : new int[]{-1, 1}) {
            int x = r.x() + s * 12;
            // Lava pits at x ± 12: an obsidian basin three wide and two deep, with a seven-long
            // lava line in its top layer fenced by bars on both sides.
            p.fill(x - 1, r.y() - 1, r.z() - 4, x + 1, r.y(), r.z() + 4, "minecraft:obsidian");
            p.fill(x, r.y(), r.z() - 3, x, r.y(), r.z() + 3, "minecraft:lava");
            p.fill(x - 1, r.y() + 1, r.z() - 3, x - 1, r.y() + 1, r.z() + 3, "minecraft:iron_bars[north=true,south=true]");
            p.fill(x + 1, r.y() + 1, r.z() - 3, x + 1, r.y() + 1, r.z() + 3, "minecraft:iron_bars[north=true,south=true]");
        }
    }

    private static void workshop(GrandPlan p, GrandKnightLayout.Chamber r) {
        // crafting_table appears twice, so cycling i % 4 makes half the stations crafting tables.
        String[] tools = {"minecraft:crafting_table", "minecraft:smithing_table", "minecraft:grindstone",
                "minecraft:crafting_table"};
        for (int s : new int[]{-1, 1}) for (int i = 0; i < 8; i++)
            p.set(r.x() + s * 8, r.y() + 1, r.z1() + 3 + i * 2, tools[i % 4]);
        for (int i = 0; i < 6; i++) {
            // Six columns of two chests at y + 1 and y + 4, with a top slab at y + 3 between them,
            // along z2 − 2.
            p.chest(r.x() - 8 + i * 3, r.y() + 1, r.z2() - 2, LOOT);
            p.chest(r.x() - 8 + i * 3, r.y() + 4, r.z2() - 2, LOOT);
            p.set(r.x() - 8 + i * 3, r.y() + 3, r.z2() - 2, "minecraft:spruce_slab[type=top]");
        }
        // A raised shelf 19 wide and two high along z2 − 5 and z2 − 4.
        p.fill(r.x() - 9, r.y() + 1, r.z2() - 5, r.x() + 9, r.y() + 2, r.z2() - 4, "twilightforest:underbrick_floor");
        for (int s : new int[]{-1, 1})
            p.stairZ(r.x() + s * 8, r.z2() - 8, r.z2() - 5, r.y(), r.y() + 2, 3, "twilightforest:underbrick_floor");
        for (int s : new int[]{-1, 1}) hanging(p, r.x() + s * 5, r.y() + 10, r.z(), 3, false);
    }

    private static void mine(GrandPlan p, GrandKnightLayout.Chamber r) {
        String[] ores = {"minecraft:deepslate_iron_ore", "minecraft:deepslate_gold_ore",
                "minecraft:deepslate_redstone_ore", "minecraft:deepslate_copper_ore",
                "minecraft:deepslate_diamond_ore", "minecraft:deepslate_emerald_ore"};
        // The loop spans z1 + 2 to z2 − 2. Each step lays both side walls, the centre rail and,
        // every eighth z, a timber frame.
        for (int z = r.z1() + 2; z < r.z2() - 1; z++) {
            for (int side : new int[]{-1, 1}) {
                int x = side < 0 ? r.x1() + 1 : r.x2() - 1;
                // floorMod keeps the tuff bands at two rows in five for negative z as well.
                p.fill(x, r.y() + 2, z, x, r.y() + 13, z, Math.floorMod(z, 5) < 2 ? "minecraft:tuff" : "minecraft:cobbled_deepslate");
                // z / 7 truncates toward zero, so z = −6..6 all use index 0 (iron), while z = −7
                // gives floorMod(−1, 6) = 5 (emerald).
                if (Math.floorMod(z, 7) < 2) p.fill(x, r.y() + 4, z, x, r.y() + 6, z, ores[Math.floorMod(z / 7, 6)]);
            }
            p.set(r.x(), r.y() + 1, z, "minecraft:rail[shape=north_south]");
            // Frames at every multiple of 8: posts at x ± 15 and a lintel across at y + 13 joining
            // them.
            if (Math.floorMod(z, 8) == 0) {
                for (int x : new int[]{r.x() - 15, r.x() + 15})
                    p.fill(x, r.y() + 1, z, x, r.y() + 13, z, "minecraft:dark_oak_log");
                p.fill(r.x() - 15, r.y() + 13, z, r.x() + 15, r.y() + 13, z, "minecraft:dark_oak_log[axis=x]");
                // The lamp hangs from y + 12, just under the lintel, with 2 to 4 links. Its ore
                // index is floorMod(z / 8, 4).
                oreLamp(p, r.x() + 9, r.y() + 12, z, 2 + Math.floorMod(z, 3), Math.floorMod(z / 8, 4));
            }
        }
        // Cross rails and the two loot alcoves use fixed world z values, not offsets from r.z().
        for (int z : new int[]{-24, -8, 8, 24})
            p.fill(r.x() - 14, r.y() + 1, z, r.x() + 14, r.y() + 1, z, "minecraft:rail[shape=east_west]");
        for (int z : new int[]{-30, 30}) {
            p.fill(r.x() + 8, r.y() + 1, z - 2, r.x() + 13, r.y() + 1, z + 2, "twilightforest:underbrick_floor");
            p.chest(r.x() + 10, r.y() + 2, z, LOOT);
        }
        // The minecart sits on the centre rail at fixed world z = 12; "persistent" is passed as
        // its entity data.
        p.entity(r.x(), r.y() + 1, 12, "minecraft:chest_minecart", "persistent");
        // The water channel at x − 17 has a mossy bed from z = −34 to 34, water one block shorter
        // at each end, and trapdoors over the water.
        p.fill(r.x() - 17, r.y() - 1, -34, r.x() - 17, r.y(), 34, "twilightforest:mossy_underbrick");
        p.fill(r.x() - 17, r.y(), -33, r.x() - 17, r.y(), 33, "minecraft:water");
        p.fill(r.x() - 17, r.y() + 1, -33, r.x() - 17, r.y() + 1, 33, "minecraft:iron_trapdoor[half=bottom]");
    }

    /**
     * Three blocks in a row along z (along x when rotated): a bone block centre with stairs at
     * both ends, a slab lid above and a skull on top of the centre.
     */
    static void sarcophagus(GrandPlan p, int x, int y, int z, boolean rotated) {
        for (int i = -1; i <= 1; i++) {
            int xx = x + (rotated ? i : 0), zz = z + (rotated ? 0 : i);
            p.set(xx, y, zz, i == 0 ? "minecraft:bone_block"
                    : "minecraft:stone_brick_stairs[facing=" + (i < 0 ? "south" : "north") + "]");
            p.set(xx, y + 1, zz, "minecraft:smooth_stone_slab[type=top]");
        }
        p.set(x, y + 2, z, "minecraft:skeleton_skull");
    }

    private static void ribs(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int z = r.z1() + 2; z < r.z2(); z += 3) for (int x = -5; x <= 5; x++) {
            // The arch drops one block for every two of |x|: |x| = 0 or 1 sit at h − 2, 2–3 at h −
            // 3 and 4–5 at h − 4.
            int yy = r.y() + r.h() - 2 - Math.abs(x) / 2;
            // Even |x| gets bone blocks, and odd |x| gets upside-down stairs facing the centre
            // line.
            p.set(r.x() + x, yy, z, Math.abs(x) % 2 == 0 ? "minecraft:bone_block"
                    : "minecraft:stone_brick_stairs[half=top,facing=" + (x < 0 ? "east" : "west") + "]");
        }
    }

    private static void grave(GrandPlan p, GrandKnightLayout.Chamber r) {
        int x = r.x(), y = r.y(), z = r.z();
        // A roll of 0 against the bound 3 makes this grave trapped.
        boolean trap = p.random(x * 773 + z * 53, 3) == 0;
        // A solid 3×3×2 deepslate block; the chest and its cover are then set into its centre
        // column.
        p.fill(x - 1, y, z - 1, x + 1, y + 1, z + 1, "minecraft:deepslate_bricks");
        p.set(x, y + 1, z, trap ? "minecraft:trapped_chest" : "minecraft:chest", "loot:" + LOOT);
        p.set(x, y + 2, z, trap ? "minecraft:cracked_stone_bricks" : "minecraft:mossy_stone_brick_slab");
        if (trap) {
            // Trapped graves swap the block under the chest for TNT, and add blocks two to either
            // side and a skull off one corner.
            p.set(x, y, z, "minecraft:tnt");
            p.set(x + 2, y, z, "minecraft:coal_block");
            p.set(x - 2, y, z, "minecraft:blackstone");
            p.set(x + 3, y + 1, z + 3, "minecraft:skeleton_skull");
        }
        // Four sarcophagi at (±4, ±3) around the chest, all unrotated.
        for (int s : new int[]{-1, 1}) for (int t : new int[]{-1, 1}) sarcophagus(p, x + s * 4, y + 1, z + t * 3, false);
        ribs(p, r);
        p.set(x - 4, y + 3, z, COLD);
        // The label covers the chest column from y to y + 2, and its text records whether the trap
        // was chosen.
        p.label("墓葬机关·" + (trap ? "陷阱" : "普通"), x, y, z, x, y + 2, z);
    }

    private static void ossuary(GrandPlan p, GrandKnightLayout.Chamber r) {
        for (int side : new int[]{-1, 1}) for (int row = 0; row < 2; row++) for (int i = 0; i < 8; i++) {
            // Shelves at x ± 10 in two rows, at y + 2 and y + 5, with eight bone blocks every two
            // blocks from z1 + 3.
            int x = r.x() + side * 10, y = r.y() + 2 + row * 3, z = r.z1() + 3 + i * 2;
            p.set(x, y, z, "minecraft:bone_block");
            // Each skull sits one block up and one toward the room from its bone block.
            p.set(x - side, y + 1, z, "minecraft:skeleton_skull");
        }
        p.fill(r.x() + 5, r.y() + 1, r.z() - 2, r.x() + 7, r.y() + 1, r.z() + 2, "minecraft:deepslate_bricks");
        p.set(r.x() + 6, r.y() + 2, r.z(), "minecraft:bone_block");
        p.set(r.x() + 6, r.y() + 3, r.z(), "twilightforest:wither_skeleton_skull_candle[lighting=ominous]");
        ribs(p, r);
    }

    private static void crypt(GrandPlan p, GrandKnightLayout.Chamber r) {
        boolean main = r.type().equals("crypt");
        // R is the half-width of the pillar square and per the pillar count: 24 and 32 for the
        // main crypt, 15 and 16 for a side crypt.
        int y = r.y(), x = r.x(), z = r.z(), R = main ? 24 : 15, per = main ? 32 : 16;
        // Pillars spread evenly along the four sides of a square of half-width R.
        for (int i = 0; i < per; i++) {
            int side = i / (per / 4), n = i % (per / 4);
            // Pillars are spread from −R + 3 to R − 3 along each side. The main crypt gives t =
            // −21 + 6n (−21..21) and a side crypt t = −12 + 8n (−12, −4, 4, 12). Multiplying
            // before dividing keeps these exact.
            int t = -R + 3 + n * (2 * R - 6) / (per / 4 - 1);
            int xx = x + (side % 2 == 0 ? t : side == 1 ? R : -R);
            int zz = z + (side % 2 == 1 ? t : side == 0 ? -R : R);
            // Each pillar is 2×2: a polished base at 1–2, underbrick shaft at 3–10 and a deepslate
            // head at 11–13, capped by a 4×4 slab at y + 14.
            p.fill(xx, y + 1, zz, xx + 1, y + 2, zz + 1, "minecraft:polished_deepslate");
            p.fill(xx, y + 3, zz, xx + 1, y + 10, zz + 1, "twilightforest:underbrick_floor");
            p.fill(xx, y + 11, zz, xx + 1, y + 13, zz + 1, "minecraft:deepslate_bricks");
            p.fill(xx - 1, y + 14, zz - 1, xx + 2, y + 14, zz + 2, "minecraft:stone_brick_slab[type=top]");
        }
        if (main) {
            // The obsidian block is 25×25 from y − 3 to y. The air fill over the same footprint
            // from y − 2 up leaves only the bottom layer, making a sunken pit.
            p.fill(x - 12, y - 3, z - 12, x + 12, y, z + 12, "minecraft:obsidian");
            p.air(x - 12, y - 2, z - 12, x + 12, y + 4, z + 12);
            // Steps join z ± 16 to the pit edge at z ± 12, spanning y and y − 3.
            for (int s : new int[]{-1, 1}) p.stairZ(x, z + s * 16, z + s * 12, y, y - 3, 7,
                    "twilightforest:underbrick_floor");
            for (int side : new int[]{-1, 1}) for (int j = 0; j < 6; j++)
                sarcophagus(p, x + side * 18, y + 1, z - 16 + j * 6, false);
            // Cells at Chebyshev distance 24 or more from the centre, within x1 + 3..x2 − 3, get a
            // gallery floor at y + 13 level with the pillar heads. The ring at exactly 24 gets
            // iron bars.
            for (int xx = r.x1() + 3; xx <= r.x2() - 3; xx++) for (int zz = r.z1() + 3; zz <= r.z2() - 3; zz++)
                if (Math.max(Math.abs(xx - x), Math.abs(zz - z)) >= 24) {
                    p.set(xx, y + 13, zz, "twilightforest:underbrick_floor");
                    if (Math.max(Math.abs(xx - x), Math.abs(zz - z)) == 24) p.set(xx, y + 14, zz, "minecraft:iron_bars");
                }
            for (int side : new int[]{-1, 1}) {
                p.fill(x + side * 27, y + 1, z + 26, x + side * 27, y + 14, z + 26, "twilightforest:iron_ladder[facing=north]");
                p.fill(x + side * 27, y + 1, z + 27, x + side * 27, y + 13, z + 27, "minecraft:deepslate_bricks");
                // Clearing y + 13..14 in the ladder column removes the gallery floor written
                // there. The second ladder fill then runs the ladder up through the opening to y +
                // 14.
                p.air(x + side * 27, y + 13, z + 26, x + side * 27, y + 14, z + 26);
                p.fill(x + side * 27, y + 1, z + 26, x + side * 27, y + 14, z + 26, "twilightforest:iron_ladder[facing=north]");
            }
        } else for (int side : new int[]{-1, 1}) for (int t : new int[]{-1, 1})
            sarcophagus(p, x + side * 9, y + 1, z + t * 8, t > 0);
        // The coffer opening is cleared four rows deep below the ceiling, then framed by three
        // slab rings that shrink by 2 and rise by 1. The main crypt uses 10, 8, 6 and a side crypt
        // 5, 3, 1.
        int cofferR = main ? 10 : 5;
        p.air(x - cofferR, y + r.h() - 5, z - cofferR, x + cofferR, y + r.h() - 2, z + cofferR);
        for (int level = 0; level < 3; level++) {
            int rr = cofferR - level * 2, yy = y + r.h() - 4 + level;
            p.fill(x - rr, yy, z - rr, x + rr, yy, z - rr, "minecraft:stone_brick_slab[type=top]");
            p.fill(x - rr, yy, z + rr, x + rr, yy, z + rr, "minecraft:stone_brick_slab[type=top]");
            p.fill(x - rr, yy, z - rr, x - rr, yy, z + rr, "minecraft:stone_brick_slab[type=top]");
            p.fill(x + rr, yy, z - rr, x + rr, yy, z + rr, "minecraft:stone_brick_slab[type=top]");
        }
        p.fill(x - 1, y + r.h() - 1, z - 1, x + 1, y + r.h() - 1, z + 1, "minecraft:glowstone");
        // Soul lanterns on a circle of radius R − 4 (20 or 11), with chains cycling through 3, 4
        // and 5 links.
        int lights = main ? 16 : 8;
        for (int i = 0; i < lights; i++) {
            double a = i * Math.PI * 2 / lights;
            int xx = x + (int) Math.round((R - 4) * Math.cos(a)), zz = z + (int) Math.round((R - 4) * Math.sin(a));
            hanging(p, xx, y + r.h() - 2, zz, 3 + i % 3, true);
        }
        for (int side : new int[]{-1, 1}) for (int t : new int[]{-1, 1}) {
            // Cold braziers at the four (±(R − 5), ±(R − 5)) corners. Banners at ±(R + 2) sit
            // outside the pillar square.
            brazier(p, x + side * (R - 5), y + 1, z + t * (R - 5), true);
            p.set(x + side * (R + 2), y + 6, z + t * (R + 2), "minecraft:black_banner");
        }
        // In the main crypt the spawner goes at y − 2, the lowest cleared layer of the pit above
        // its obsidian floor. Side crypts place it on the floor at y + 1.
        int spawnY = main ? y - 2 : y + 1;
        p.set(x, spawnY, z, "twilightforest:knight_phantom_boss_spawner");
        // Six knight spawn markers on a ring of radius 4 around the spawner.
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            // floor(0.5 + v) rounds each offset. For example, i = 1 gives 4·cos 60° ≈ 2 → 2 and
            // 4·sin 60° ≈ 3.46 → 3, so that label centres at (x + 2, z + 3). Each label box is 3×3
            // and four high.
            int xx = x + (int) Math.floor(0.5 + 4 * Math.cos(a)), zz = z + (int) Math.floor(0.5 + 4 * Math.sin(a));
            p.label("六骑士出生位·" + r.name() + "·" + i, xx - 1, spawnY, zz - 1, xx + 1, spawnY + 3, zz + 1);
        }
        // The wall fixture sits on the z1 side, raised to y + 4.
        face(p, x, y + 4, r.z1() + 2);
    }
}
