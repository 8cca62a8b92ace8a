/*
 * Decorates maze halls into a GrandPlan. room builds the part every hall shares: a brick shell
 * with a second mazestone ring, patterned wall bands with pilasters, a towerwood ceiling with
 * beams, and a meander border on the floor. It then labels the hall and calls one decor routine
 * chosen by the hall's type code. The decor routines use shared helpers such as braziers, columns,
 * coffers, chandeliers, roots, paintings and frames. All of them only issue set, fill, air,
 * entity, chest, disk, ring and label calls on the plan. Because room writes the shell before
 * calling the decor routine, the decor is written after it and on top of it.
 */
package cn.ixvemex.generated.moded266e74;

final class GrandMinosDecor {
    private static final String SLAB = "minecraft:stone_brick_slab";
    private static final String BONE = "minecraft:bone_block";
    private static final String CANDLE = "minecraft:candle[candles=3,lit=true]";
    private static final String SKULL = "minecraft:skeleton_skull";
    /**
     * Eight-entry cycle of maze-stone variants, indexed with i % 8 or floorMod(..., 8), so any
     * band built from it repeats every eight blocks.
     */
    private static final String[] MEANDER = {
        "twilightforest:mazestone_brick", "twilightforest:decorative_mazestone", "twilightforest:mazestone",
        "twilightforest:decorative_mazestone", "twilightforest:mazestone_brick", "twilightforest:cut_mazestone",
        "twilightforest:mazestone", "twilightforest:decorative_mazestone"
    };

    private GrandMinosDecor() {}

    /**
     * H is the clear height: air fills y+1 to y+H and the ceiling mass takes y+H+1 to y+H+3. r and
     * d are half extents from integer division, so an odd width of 21 gives r = 10 and wall faces
     * at x-10 and x+10.
     */
    static void room(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor(), r = h.width() / 2, d = h.depth() / 2, H = h.height();
        // The solid box is filled first and then hollowed out, which leaves a one-block brick
        // shell whose inner face the wall band below redecorates.
        p.fill(x - r, y, z - d, x + r, y + H + 3, z + d, "twilightforest:mazestone_brick");
        p.air(x - r + 1, y + 1, z - d + 1, x + r - 1, y + H, z + d - 1);
        p.fill(x - r + 1, y, z - d + 1, x + r - 1, y, z + d - 1, "twilightforest:mazestone");
        // Only a hall whose floor is exactly -72 gets a two-layer mazestone slab at -74..-73,
        // reaching one block past the outer ring.
        if (y == -72) p.fill(x - r - 1, -74, z - d - 1, x + r + 1, -73, z + d + 1, "twilightforest:mazestone");
        // These four fills wrap the brick shell in a second mazestone ring one block further out,
        // from the floor up to the top of the ceiling mass.
        p.fill(x - r - 1, y, z - d - 1, x - r - 1, y + H + 3, z + d + 1, "twilightforest:mazestone");
        p.fill(x + r + 1, y, z - d - 1, x + r + 1, y + H + 3, z + d + 1, "twilightforest:mazestone");
        p.fill(x - r - 1, y, z - d - 1, x + r + 1, y + H + 3, z - d - 1, "twilightforest:mazestone");
        p.fill(x - r - 1, y, z + d + 1, x + r + 1, y + H + 3, z + d + 1, "twilightforest:mazestone");
        // Side 0 is the z-d wall and side 2 the z+d wall, both walked along x; side 1 is x+r and
        // side 3 is x-r, both walked along z. i counts width or depth blocks from the low corner.
        for (int side = 0; side < 4; side++) {
            int length = side % 2 == 0 ? h.width() : h.depth();
            for (int i = 0; i < length; i++) {
                int px = side % 2 == 0 ? x - r + i : side == 1 ? x + r : x - r;
                int zz = side % 2 == 0 ? (side == 0 ? z - d : z + d) : z - d + i;
                // Row y+1 is bone for type 3, cyan glazed terracotta for type 11 and red
                // terracotta for every other type. Row y+2 is bone for type 3 and the meander
                // cycle otherwise.
                p.set(px, y + 1, zz, h.type() == 3 ? BONE : h.type() == 11 ? "minecraft:cyan_glazed_terracotta" : "minecraft:red_terracotta");
                p.set(px, y + 2, zz, h.type() == 3 ? BONE : MEANDER[i % 8]);
                for (int yy = 3; yy <= H; yy++) {
                    // 水景与菌类房的墙脚长苔
                    boolean wet = h.type() == 4 || h.type() == 9 || h.type() == 12;
                    // Moss goes on wet halls below yy 5 where i % 4 is 0 or 1, then cracked stone
                    // where i % 8 == 0 below yy 5, else brick. After that every fifth i becomes
                    // decorative, and the top row yy == H is always cut stone.
                    String material = wet && yy < 5 && i % 4 < 2 ? "twilightforest:mossy_mazestone"
                        : yy < 5 && i % 8 == 0 ? "twilightforest:cracked_mazestone" : "twilightforest:mazestone_brick";
                    if (i % 5 == 0) material = "twilightforest:decorative_mazestone";
                    if (yy == H) material = "twilightforest:cut_mazestone";
                    p.set(px, y + yy, zz, material);
                }
                // Pilasters stand at every fifth i but skip both ends: for length 21 they land at
                // i = 5, 10 and 15, while i = 0 fails i > 1 and i = 20 fails i < 19.
                if (i % 5 == 0 && i > 1 && i < length - 2) {
                    // (nx, nz) is the inward normal of the side, so each pilaster sits one block
                    // inside the wall face: side 1 steps -x, side 3 +x, side 0 +z and side 2 -z.
                    int nx = side == 1 ? -1 : side == 3 ? 1 : 0, nz = side == 0 ? 1 : side == 2 ? -1 : 0;
                    p.fill(px + nx, y + 2, zz + nz, px + nx, y + H - 1, zz + nz, "twilightforest:decorative_mazestone");
                    p.set(px + nx, y + H, zz + nz, "twilightforest:cut_mazestone");
                }
            }
        }
        // The three layers above the headroom, between the inner wall faces, become towerwood so
        // the beams below have a solid backing.
        p.fill(x - r + 1, y + H + 1, z - d + 1, x + r - 1, y + H + 3, z + d - 1, "twilightforest:towerwood");
        // Beams along z start at x-r+2 and step by the repeating gaps 5, 7, 5, 9. With x = 0 and r
        // = 10 they land at -8, -3 and 4, and 9 is rejected because the loop needs xx < x+r-1.
        int[] rhythm = {5, 7, 5, 9};
        for (int xx = x - r + 2, k = 0; xx < x + r - 1; xx += rhythm[k++ % 4])
            p.fill(xx, y + H + 1, z - d + 1, xx, y + H + 1, z + d - 1, "minecraft:dark_oak_log[axis=z]");
        // Cross beams along x sit one layer higher than the z beams, every ten blocks from z-d+3
        // while below z+d.
        for (int zz = z - d + 3; zz < z + d; zz += 10) p.fill(x - r + 1, y + H + 2, zz, x + r - 1, y + H + 2, zz, "minecraft:dark_oak_log[axis=x]");
        // Only the square ring two blocks inside the wall faces gets the meander, indexed by
        // floorMod(xx+zz, 8) so negative coordinates still give an index from 0 to 7.
        for (int xx = x - r + 2; xx <= x + r - 2; xx++)
            for (int zz = z - d + 2; zz <= z + d - 2; zz++)
                if (xx == x - r + 2 || xx == x + r - 2 || zz == z - d + 2 || zz == z + d - 2) p.set(xx, y, zz, MEANDER[Math.floorMod(xx + zz, 8)]);
        // Floor -48 is labelled upper and every other floor lower; the slot text appears only when
        // the slot is positive. The label box spans the walls from floor to y+H.
        p.label((y == -48 ? "上层" : "下层") + (h.slot() > 0 ? "槽" + h.slot() + " " : " ") + h.name() + " "
            + h.width() + "×" + h.depth() + " 净高" + H, x - r, y, z - d, x + r, y + H, z + d);
        // Each listed type code has its own decor; every other code, including the dead-end codes
        // from 20 up, falls to deadEnd.
        switch (h.type()) {
            case 0 -> entry(p, h);
            case 7 -> lowerEntry(p, h);
            case 8 -> throne(p, h);
            case 3 -> spawnerRoom(p, h, "twilightforest:minotaur");
            case 4 -> fountain(p, h, false);
            case 5 -> prison(p, h);
            case 6 -> workshop(p, h);
            case 2 -> collapse(p, h);
            case 9 -> fungus(p, h, 14);
            case 12 -> fountain(p, h, true);
            // Type 1 only adds one set of containers four blocks off-centre toward +x and +z.
            case 1 -> pots(p, x + 4, y + 1, z + 4);
            case 10 -> cartography(p, h);
            case 11 -> treasury(p, h);
            default -> deadEnd(p, h);
        }
    }

    /**
     * Lays five bone blocks along x, or along z when alongZ, with the two outer ones raised one
     * block. A row of top slabs goes at y+2 and a skull on the centre at y+1, between the raised
     * ends.
     */
    static void horns(GrandPlan p, int x, int y, int z, boolean alongZ) {
        for (int i = -2; i <= 2; i++) {
            int xx = x + (alongZ ? 0 : i), zz = z + (alongZ ? i : 0);
            p.set(xx, y + (Math.abs(i) == 2 ? 1 : 0), zz, BONE);
            p.set(xx, y + 2, zz, "minecraft:stone_brick_slab[type=top]");
        }
        p.set(x, y + 1, z, SKULL);
    }

    /**
     * Builds a cut-stone base at y with a lit campfire on it, and puts iron bars on the four
     * diagonal neighbours of the campfire.
     */
    static void brazier(GrandPlan p, int x, int y, int z) {
        p.set(x, y, z, "twilightforest:cut_mazestone");
        p.set(x, y + 1, z, "minecraft:campfire[lit=true]");
        for (int dx : new int[] {-1, 1}) for (int dz : new int[] {-1, 1}) p.set(x + dx, y + 1, z + dz, "minecraft:iron_bars");
    }

    /**
     * Builds a w by w pillar, with w = 2 when giant. It has a cut base, a wall shaft up to y +
     * max(2, height/3), terracotta from y + max(3, height/3 + 1) to y + height - 2, and a top-slab
     * cap one block wider per side at y + height - 1. For height 13 the shaft ends at y+4,
     * terracotta spans y+5 to y+11 and the cap is at y+12.
     */
    static void column(GrandPlan p, int x, int y, int z, int height, boolean giant) {
        int w = giant ? 2 : 1;
        p.fill(x, y, z, x + w - 1, y, z + w - 1, "twilightforest:cut_mazestone");
        p.fill(x, y + 1, z, x + w - 1, y + Math.max(2, height / 3), z + w - 1, "minecraft:stone_brick_wall[up=true]");
        p.fill(x, y + Math.max(3, height / 3 + 1), z, x + w - 1, y + height - 2, z + w - 1, "minecraft:red_terracotta");
        p.fill(x - 1, y + height - 1, z - 1, x + w, y + height - 1, z + w, "minecraft:polished_blackstone_slab[type=top]");
        // The two fences hang just outside the pillar's x faces, one block below the cap, on the
        // low-z row.
        p.set(x - 1, y + height - 2, z, "minecraft:dark_oak_fence");
        p.set(x + w, y + height - 2, z, "minecraft:dark_oak_fence");
    }

    /**
     * Puts a decorated pot at the given spot, a barrel two blocks along +x and an empty composter
     * two blocks along +z.
     */
    private static void pots(GrandPlan p, int x, int y, int z) {
        p.set(x, y, z, "minecraft:decorated_pot");
        p.set(x + 2, y, z, "minecraft:barrel");
        p.set(x, y, z + 2, "minecraft:composter[level=0]");
    }

    /**
     * Fills a square with side 2·radius+1 at height y. A cell is blackstone when its square-ring
     * index plus xx/3 plus zz/3 is a multiple of 3, using truncating division and floorMod. The
     * centre gives 0 and is blackstone, while (3, 0) gives 3 + 1 = 4, remainder 1, and is cut
     * stone.
     */
    private static void mosaic(GrandPlan p, int x, int y, int z, int radius) {
        for (int xx = -radius; xx <= radius; xx++) for (int zz = -radius; zz <= radius; zz++)
            p.set(x + xx, y, z + zz, Math.floorMod(Math.max(Math.abs(xx), Math.abs(zz)) + xx / 3 + zz / 3, 3) == 0
                ? "minecraft:polished_blackstone" : "twilightforest:cut_mazestone");
    }

    /**
     * Chooses the motive with floorMod(n, 7), so negative n such as the entry hall's x values
     * still index the array. The entity data is passed as "facing:motive".
     */
    private static void paint(GrandPlan p, int x, int y, int z, String facing, int n) {
        String[] art = {"kebab", "aztec", "alban", "aztec2", "bomb", "plant", "wasteland"};
        p.entity(x, y, z, "minecraft:painting", facing + ":" + art[Math.floorMod(n, art.length)]);
    }

    /**
     * The entity data is the face, a vertical bar, then the item id with the twilightforest
     * namespace added here.
     */
    private static void frame(GrandPlan p, int x, int y, int z, String face, String item, boolean glow) {
        p.entity(x, y, z, glow ? "minecraft:glow_item_frame" : "minecraft:item_frame", face + "|twilightforest:" + item);
    }

    /**
     * The chain takes length blocks, from top down to top-length+1. The fixture hangs just below
     * at top-length: a hanging lantern, or a campfire with iron bars on its two x sides when fire
     * is set.
     */
    private static void chandelier(GrandPlan p, int x, int top, int z, int length, boolean fire) {
        p.fill(x, top - length + 1, z, x, top, z, "minecraft:chain[axis=y]");
        if (fire) { p.set(x, top - length, z, "minecraft:campfire[lit=true]"); for (int dx : new int[] {-1, 1}) p.set(x + dx, top - length, z, "minecraft:iron_bars"); }
        else p.set(x, top - length, z, "minecraft:lantern[hanging=true]");
    }

    /**
     * Each level is a square ring of top slabs, one block higher and two blocks smaller in radius
     * than the last. Radius 4 with 2 levels gives rings of radius 4 at y and 2 at y+1, capped by a
     * 3×3 of firefly jars at y+2.
     */
    private static void coffer(GrandPlan p, int x, int y, int z, int radius, int levels) {
        for (int i = 0; i < levels; i++) {
            int r = radius - i * 2, yy = y + i;
            p.fill(x - r, yy, z - r, x + r, yy, z - r, "minecraft:stone_brick_slab[type=top]");
            p.fill(x - r, yy, z + r, x + r, yy, z + r, "minecraft:stone_brick_slab[type=top]");
            p.fill(x - r, yy, z - r, x - r, yy, z + r, "minecraft:stone_brick_slab[type=top]");
            p.fill(x + r, yy, z - r, x + r, yy, z + r, "minecraft:stone_brick_slab[type=top]");
        }
        p.fill(x - 1, y + levels, z - 1, x + 1, y + levels, z + 1, "twilightforest:firefly_jar");
    }

    /**
     * Places everything at absolute x and z around 0 instead of h.x() and h.z(); only the floor
     * comes from the hall. Red terracotta arms run from -11 to 11 along both axes through the
     * mosaic centre, and each quadrant gets containers at (±9, ±9) and a brazier at (±6, ±6).
     */
    private static void entry(GrandPlan p, GrandMazeLayout.Hall h) {
        int y = h.floor();
        mosaic(p, 0, y, 0, 4);
        for (int s : new int[] {-1, 1}) {
            p.fill(0, y, s < 0 ? -11 : 0, 0, y, s < 0 ? 0 : 11, "minecraft:red_terracotta");
            p.fill(s < 0 ? -11 : 0, y, 0, s < 0 ? 0 : 11, y, 0, "minecraft:red_terracotta");
            for (int t : new int[] {-1, 1}) { pots(p, s * 9, y + 1, t * 9); brazier(p, s * 6, y + 1, t * 6); }
        }
        // Four paintings on the z = 11 row face north, each taking its motive from its own x, with
        // a torch two blocks above it.
        for (int x : new int[] {-9, -6, 5, 9}) { paint(p, x, y + 3, 11, "north", x); p.set(x, y + 5, 11, "minecraft:wall_torch[facing=north]"); }
        frame(p, -11, y + 3, 4, "east", "red_thread", false);
    }

    /**
     * Centres on the hall and puts a skull candle on red terracotta at each (±4, ±4) corner. The
     * chandelier hangs from y+9, so its lantern ends up at y+6.
     */
    private static void lowerEntry(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor();
        mosaic(p, x, y, z, 2);
        for (int dx : new int[] {-4, 4}) for (int dz : new int[] {-4, 4}) { p.set(x + dx, y, z + dz, "minecraft:red_terracotta"); p.set(x + dx, y + 1, z + dz, "twilightforest:skeleton_skull_candle[lighting=normal]"); }
        chandelier(p, x, y + 9, z, 3, false); pots(p, x + 2, y + 1, z + 2);
        paint(p, x - 2, y + 3, z + 5, "north", 2); paint(p, x + 2, y + 3, z + 5, "north", 5);
        frame(p, x + 5, y + 3, z + 3, "west", "red_thread", false);
    }

    /**
     * Builds a three-long stack of cut stone, bone and slab, along z or along x when turned. The
     * skull sits on the z-1 end when the stack runs along z, and on the centre when turned.
     */
    private static void sarcophagus(GrandPlan p, int x, int y, int z, boolean turned) {
        for (int i = -1; i <= 1; i++) {
            int xx = x + (turned ? i : 0), zz = z + (turned ? 0 : i);
            p.set(xx, y, zz, "twilightforest:cut_mazestone"); p.set(xx, y + 1, zz, BONE); p.set(xx, y + 2, zz, SLAB);
        }
        p.set(x, y + 3, z + (turned ? 0 : -1), SKULL);
    }

    private static void collapse(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor();
        // The seed ox*97+oz is different for each cell, because oz stays within -8..8, a span of
        // 17 that is smaller than 97.
        for (int ox = -8; ox <= 8; ox++) for (int oz = -8; oz <= 8; oz++)
            if (p.random(ox * 97 + oz, 7) < 2) p.set(x + ox, y, z + oz, "minecraft:gravel");
        // Five coffins stand on row z+5 at x-7, x-4, x-1, x+2 and x+5; only the fourth, at x+2, is
        // turned across x.
        for (int i = 0; i < 5; i++) {
            int xx = x - 7 + i * 3, zz = z + 5;
            sarcophagus(p, xx, y + 1, zz, i == 3);
        }
        // Cells whose squared offset r is below 28 are opened from y+11 to y+16 and capped at
        // y+17. Only r = 0 gives a sea lantern there, since 7, 14 and 21 are not sums of two
        // squares. Cells with r from 28 to 39 get cracked stone at y+12 instead.
        for (int ox = -5; ox <= 4; ox++) for (int oz = -6; oz <= 1; oz++) {
            int r = ox * ox + oz * oz;
            if (r < 28) { p.air(x + ox, y + 11, z + oz, x + ox, y + 16, z + oz); p.set(x + ox, y + 17, z + oz, r % 7 == 0 ? "minecraft:sea_lantern" : "minecraft:deepslate"); }
            else if (r < 40) p.set(x + ox, y + 12, z + oz, "twilightforest:cracked_mazestone");
        }
        for (int i = 0; i < 7; i++) {
            // Seven 2×2 rubble piles stand every two blocks from x-6. Each is shifted in z by
            // p.random(i+30, 4) and is 2 plus p.random(i+41, 4) blocks high.
            int xx = x - 6 + i * 2, zz = z - 5 + p.random(i + 30, 4), height = 2 + p.random(i + 41, 4);
            p.fill(xx, y + 1, zz, xx + 1, y + height, zz + 1, i % 2 == 0 ? "twilightforest:cracked_mazestone" : "minecraft:cobblestone");
        }
        roots(p, x - 3, y + 15, z - 3, 7); roots(p, x + 4, y + 14, z - 5, 6);
        // Two 2×3 water pools are set into the floor at x-7 and x+7, each with a mossy block just
        // past its +z end.
        for (int dx : new int[] {-7, 7}) { p.fill(x + dx, y, z - 1, x + dx + 1, y, z + 1, "minecraft:water"); p.set(x + dx, y, z + 2, "twilightforest:mossy_mazestone"); }
        p.set(x + 8, y + 3, z + 8, "minecraft:torch");
    }

    /**
     * Hangs liveroot from y-2 to y and root strand from y-length to y-3, with vines one block east
     * from y-length+1 to y-1. Length 7 sends strands down to y-7 and vines down to y-6.
     */
    private static void roots(GrandPlan p, int x, int y, int z, int length) {
        p.fill(x, y - 2, z, x, y, z, "twilightforest:liveroot_block");
        p.fill(x, y - length, z, x, y - 3, z, "twilightforest:root_strand");
        p.fill(x + 1, y - length + 1, z, x + 1, y - 1, z, "minecraft:vine[west=true]");
    }

    /**
     * Lays a cracked 5×5 pad with a spawner whose data is "spawn:" plus the entity. A barrel and a
     * bone go one block inside each x wall face (width/2 - 1), then a one-block label marks the
     * spawner.
     */
    private static void spawnerRoom(GrandPlan p, GrandMazeLayout.Hall h, String entity) {
        int x = h.x(), y = h.floor(), z = h.z();
        p.fill(x - 2, y, z - 2, x + 2, y, z + 2, "twilightforest:cracked_mazestone");
        p.set(x, y + 1, z, "minecraft:spawner", "spawn:" + entity);
        for (int s : new int[] {-1, 1}) { p.set(x + s * (h.width() / 2 - 1), y + 1, z + 2, "minecraft:barrel"); p.set(x + s * (h.width() / 2 - 1), y + 1, z - 2, BONE); }
        p.label("小怪刷怪笼房·" + entity, x, y + 1, z, x, y + 1, z);
    }

    private static void ossuary(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor();
        mosaic(p, x, y, z, 2); sarcophagus(p, x, y + 1, z, false);
        for (int i = 0; i < 4; i++) for (int s : new int[] {-1, 1}) { int zz = z - 4 + i * 3; p.set(x + s * 6, y + 2, zz, "twilightforest:cut_mazestone"); p.set(x + s * 6, y + 3, zz, SKULL); p.set(x + s * 6, y + 4, zz, "minecraft:candle[lit=true]"); }
        for (int zz = -4; zz <= 4; zz += 2) for (int xx = -5; xx <= 5; xx++) {
            int yy = y + 4 + (int) Math.round(4 * Math.sqrt(1 - (xx * xx) / 26.0));
            p.set(x + xx, yy, z + zz, xx % 2 == 0 ? BONE : "minecraft:quartz_stairs[facing=" + (xx < 0 ? "east" : "west") + ",half=top]");
        }
        p.set(x, y + 1, z + 5, BONE); p.set(x, y + 2, z + 5, "twilightforest:skeleton_skull_candle[lighting=normal]");
    }

    /**
     * The basin is every cell with dx²+dz² ≤ r²+1; cells beyond (r-1)² become the cut-stone rim at
     * y+1 and the rest hold water over prismarine. With r = 4, (4, 1) gives 17 and is rim, while
     * (2, 2) gives 8 and is water over a sea lantern.
     */
    private static void fountain(GrandPlan p, GrandMazeLayout.Hall h, boolean sacred) {
        int x = h.x(), z = h.z(), y = h.floor(), r = sacred ? 5 : 4;
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) if (dx * dx + dz * dz <= r * r + 1) {
            p.set(x + dx, y, z + dz, "minecraft:prismarine_bricks");
            if (dx * dx + dz * dz > (r - 1) * (r - 1)) p.set(x + dx, y + 1, z + dz, "twilightforest:cut_mazestone");
            else { p.set(x + dx, y + 1, z + dz, "minecraft:water"); if (Math.abs(dx) == 2 && Math.abs(dz) == 2) p.set(x + dx, y, z + dz, "minecraft:sea_lantern"); }
        }
        // The ordinary fountain gets a three-high spout out of the basin with water on top at y+4;
        // the sacred one has none.
        if (!sacred) { p.fill(x, y + 1, z, x, y + 3, z, "twilightforest:cut_mazestone"); p.set(x, y + 4, z, "minecraft:water"); }
        // Four floor channels run from radius r out to 9 along both axes, with a prismarine bed
        // underneath only on floor -48. Positions t = r and t = 8 take waterlogged top slabs in
        // place of open water.
        for (int s : new int[] {-1, 1}) for (int t = r; t <= 9; t++) {
            p.set(x + s * t, y, z, "minecraft:water"); p.set(x, y, z + s * t, "minecraft:water");
            if (y == -48) { p.set(x + s * t, y - 1, z, "minecraft:prismarine_bricks"); p.set(x, y - 1, z + s * t, "minecraft:prismarine_bricks"); }
            if (t == r || t == 8) {
                p.set(x + s * t, y, z, "minecraft:stone_brick_slab[type=top,waterlogged=true]");
                p.set(x, y, z + s * t, "minecraft:stone_brick_slab[type=top,waterlogged=true]");
            }
        }
        // Columns of height 6 stand on a circle of radius 8, 8 of them for the sacred fountain and
        // 16 otherwise, with positions rounded to whole blocks.
        for (int i = 0; i < (sacred ? 8 : 16); i++) {
            double a = i * Math.PI * 2 / (sacred ? 8 : 16); int xx = x + (int) Math.round(8 * Math.cos(a)), zz = z + (int) Math.round(8 * Math.sin(a));
            column(p, xx, y + 1, zz, 6, false);
        }
        for (int s : new int[] {-1, 1}) for (int t : new int[] {-1, 1}) brazier(p, x + s * 6, y + 1, z + t * 6);
        coffer(p, x, y + 10, z, 4, 2);
        for (int i = 0; i < 6; i++) p.set(x - 7 + i * 3, y + 1, z + 8, "minecraft:decorated_pot");
        paint(p, x - 4, y + 4, z - 9, "south", 2); paint(p, x + 4, y + 4, z - 9, "south", 3);
        // The sacred fountain adds two root curtains and a small cut-stone altar across z-7..z-6
        // with bone and a skull candle.
        if (sacred) { roots(p, x - 8, y + 12, z - 6, 6); roots(p, x + 8, y + 11, z + 5, 5);
            p.fill(x - 1, y + 1, z - 7, x + 1, y + 1, z - 6, "twilightforest:cut_mazestone");
            p.set(x, y + 2, z - 7, BONE); p.set(x, y + 3, z - 7, "twilightforest:skeleton_skull_candle[lighting=normal]"); }
    }

    /**
     * Builds a raised 9×9 stone dais with a skull candle and four 5×5 cells at (±7, ±7). Each cell
     * is walled by iron bars from y+1 to y+4 and holds a barrel and a bone, with a chain above
     * from y+5 to y+8.
     */
    private static void prison(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor();
        p.fill(x - 4, y + 1, z - 4, x + 4, y + 1, z + 4, "minecraft:stone_bricks");
        p.set(x, y + 2, z, "twilightforest:skeleton_skull_candle[lighting=normal]");
        for (int dx : new int[] {-7, 7}) for (int dz : new int[] {-7, 7}) {
            p.fill(x + dx - 2, y + 1, z + dz - 2, x + dx + 2, y + 4, z + dz - 2, "minecraft:iron_bars[east=true,west=true]");
            p.fill(x + dx - 2, y + 1, z + dz + 2, x + dx + 2, y + 4, z + dz + 2, "minecraft:iron_bars[east=true,west=true]");
            p.fill(x + dx - 2, y + 1, z + dz - 2, x + dx - 2, y + 4, z + dz + 2, "minecraft:iron_bars[north=true,south=true]");
            p.fill(x + dx + 2, y + 1, z + dz - 2, x + dx + 2, y + 4, z + dz + 2, "minecraft:iron_bars[north=true,south=true]");
            p.set(x + dx, y + 1, z + dz, "minecraft:barrel"); p.set(x + dx + 1, y + 1, z + dz, BONE);
            p.fill(x + dx, y + 5, z + dz, x + dx, y + 8, z + dz, "minecraft:chain");
            // Clearing two blocks in the middle of each cell's -z side makes its doorway. It runs
            // after the bar fills, so the gap stays open.
            p.air(x + dx, y + 1, z + dz - 2, x + dx, y + 2, z + dz - 2);
        }
        // Only on floor -72, a bar segment at z-2 joins each pair of cells on x±7, and a barrel
        // goes at (x±7, z).
        if (y == -72) for (int dx : new int[] {-7, 7}) { p.fill(x + dx - 1, y + 1, z - 2, x + dx + 1, y + 4, z - 2, "minecraft:iron_bars[east=true,west=true]"); p.set(x + dx, y + 1, z, "minecraft:barrel"); }
        for (int dx : new int[] {-3, 3}) p.set(x + dx, y + 1, z - 6, "minecraft:torch");
        if (y == -48) p.set(x + 8, y + 1, z + 3, "minecraft:torch");
    }

    /**
     * Puts up a 7-high brick partition along z at x, opened 3 wide and 4 high at its centre. Three
     * shelf rows at x-8, x-5 and x-2 each have a towerwood plank at y+3 between fence posts at
     * z±7. Pots sit on top and barrels or composters below, at z-6, -3, 0, 3 and 6.
     */
    private static void workshop(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor();
        p.fill(x, y + 1, z - 9, x, y + 7, z + 9, "twilightforest:mazestone_brick"); p.air(x, y + 1, z - 1, x, y + 4, z + 1);
        for (int row = 0; row < 3; row++) {
            int xx = x - 8 + row * 3;
            for (int zz : new int[] {-7, 7}) p.fill(xx, y + 1, z + zz, xx, y + 4, z + zz, "minecraft:dark_oak_fence");
            p.fill(xx, y + 3, z - 7, xx, y + 3, z + 7, "twilightforest:towerwood");
            for (int j = 0; j < 5; j++) { int zz = z - 6 + j * 3; p.set(xx, y + 4, zz, "minecraft:decorated_pot"); p.set(xx, y + 1, zz, j % 2 == 0 ? "minecraft:barrel" : "minecraft:composter"); }
        }
        String[] stations = {"crafting_table", "anvil", "furnace[facing=south,lit=true]", "water_cauldron[level=3]"};
        // Four work stations line z-8 at x+3, x+5, x+7 and x+9, and three room-loot chests face
        // them on z+8.
        for (int i = 0; i < stations.length; i++) p.set(x + 3 + i * 2, y + 1, z - 8, "minecraft:" + stations[i]);
        for (int i = 0; i < 3; i++) p.chest(x + 3 + i * 2, y + 1, z + 8, "twilightforest:chests/labyrinth_room");
        p.fill(x + 3, y + 9, z - 1, x + 5, y + 9, z + 1, "minecraft:sea_lantern");
        p.set(x + 8, y + 4, z - 8, "minecraft:torch"); p.set(x + 8, y + 4, z + 7, "minecraft:torch"); p.set(x - 9, y + 4, z + 2, "minecraft:wall_torch[facing=east]");
    }

    /**
     * Like entry, places everything at absolute x and z around 0, taking only the floor from the
     * hall.
     */
    private static void throne(GrandPlan p, GrandMazeLayout.Hall h) {
        int y = h.floor();
        for (int x = -27; x <= 27; x++) for (int z = -27; z <= 27; z++) {
            // A cell is on a ray when |sin 8a|·r < 0.65, which holds near the 16 directions a =
            // kπ/8, with less angular slack further out; r > 6 keeps the centre plain. Colour
            // follows the parity of round(a / (π/8)): (10, 0) has a = 0 and is blackstone.
            double a = Math.atan2(z, x), r = Math.hypot(x, z); boolean ray = Math.abs(Math.sin(a * 8)) * r < 0.65;
            if (r > 6 && ray) p.set(x, y, z, Math.floorMod((int) Math.round(a / (Math.PI / 8)), 2) == 0 ? "minecraft:polished_blackstone" : "twilightforest:decorative_mazestone");
            // Rings at Chebyshev distance 25 to 27 override the rays with a border. along is the
            // coordinate running along that side, and its phase mod 8 picks the dark cells: 0 to 5
            // on ring 25, 0 and 5 on ring 26, and 0 plus 3 to 7 on ring 27.
            int edge = Math.max(Math.abs(x), Math.abs(z));
            if (edge >= 25) {
                int along = Math.abs(x) >= Math.abs(z) ? z : x;
                int phase = Math.floorMod(along, 8);
                boolean dark = edge == 25 ? phase < 6 : edge == 26 ? phase == 0 || phase == 5 : phase == 0 || phase >= 3;
                p.set(x, y, z, dark ? "minecraft:polished_blackstone" : "twilightforest:cut_mazestone");
            }
        }
        // The wall band sits on the square at distance 30: terracotta at y+2, meander at y+3, cut
        // stone at y+10 and decorative at y+16. Copper goes at y+11 where t+30 is a multiple of 5,
        // so at t = -25, -20, ..., 25.
        for (int side = 0; side < 4; side++) for (int t = -29; t <= 29; t++) {
            int x = side % 2 == 0 ? t : side == 1 ? 30 : -30, z = side % 2 == 0 ? (side == 0 ? -30 : 30) : t;
            p.set(x, y + 2, z, "minecraft:red_terracotta"); p.set(x, y + 3, z, MEANDER[Math.floorMod(t, 8)]);
            p.set(x, y + 10, z, "twilightforest:cut_mazestone"); p.set(x, y + 16, z, "twilightforest:decorative_mazestone");
            if (Math.floorMod(t + 30, 5) == 0) p.set(x, y + 11, z, "minecraft:waxed_oxidized_cut_copper");
        }
        p.ring(0, y + 1, 0, 9, 1, y + 1, "twilightforest:cut_mazestone");
        p.ring(0, y + 1, 0, 7, 1, y + 1, "minecraft:campfire[lit=true]");
        p.set(0, y + 1, 0, "twilightforest:cut_mazestone"); p.set(0, y + 2, 0, "twilightforest:skeleton_skull_candle[lighting=normal]");
        // Giant 2×2 columns at corners -10 and 9 cover -10..-9 and 9..10, with height 13 putting
        // their caps at y+13. The log frame at y+14 rests on them and spans -10..10.
        for (int x : new int[] {-10, 9}) for (int z : new int[] {-10, 9}) column(p, x, y + 1, z, 13, true);
        p.fill(-10, y + 14, -10, 10, y + 14, -9, "minecraft:dark_oak_log[axis=x]"); p.fill(-10, y + 14, 9, 10, y + 14, 10, "minecraft:dark_oak_log[axis=x]");
        p.fill(-10, y + 14, -8, -9, y + 14, 8, "minecraft:dark_oak_log[axis=z]"); p.fill(9, y + 14, -8, 10, y + 14, 8, "minecraft:dark_oak_log[axis=z]");
        // The coffer rings have radius 10, 8 and 6 at y+17..y+19, with jars at y+20.
        coffer(p, 0, y + 17, 0, 10, 3);
        // Sixteen radial beams at y+20 run from radius 12 to 29, laid along x when |cos a| > 0.7
        // and along z otherwise. Each direction also hangs a chandelier from y+19 at radius 16, 18
        // or 19 by n % 3, with a chain 3 to 5 long and fire when n % 4 == 0.
        for (int n = 0; n < 16; n++) {
            double a = n * Math.PI / 8; for (int r = 12; r <= 29; r++) {
                int x = (int) Math.round(r * Math.cos(a)), z = (int) Math.round(r * Math.sin(a));
                p.set(x, y + 20, z, "minecraft:dark_oak_log[axis=" + (Math.abs(Math.cos(a)) > 0.7 ? "x" : "z") + "]");
            }
            int r = 16 + (n % 3 == 0 ? 0 : n % 3 == 1 ? 2 : 3), x = (int) Math.round(r * Math.cos(a)), z = (int) Math.round(r * Math.sin(a));
            chandelier(p, x, y + 19, z, 3 + n % 3, n % 4 == 0);
        }
        // Three horn sets per side at t = -18, 0 and 18, 28 blocks out, run along the wall (alongZ
        // on the x = ±28 sides). Each stands above a cut-stone post and a skull candle.
        for (int side = 0; side < 4; side++) for (int i = 0; i < 3; i++) {
            int t = -18 + i * 18, x = side % 2 == 0 ? t : side == 1 ? 28 : -28, z = side % 2 == 0 ? (side == 0 ? -28 : 28) : t;
            horns(p, x, y + 6, z, side % 2 == 1); p.set(x, y + 4, z, "twilightforest:skeleton_skull_candle[lighting=normal]"); p.set(x, y + 3, z, "twilightforest:cut_mazestone");
        }
        // Three stepped terracotta layers. Each level's stair front moves one block further toward
        // -z, from z = -22 to -24, so every stair row stays uncovered.
        for (int level = 1; level <= 3; level++) {
            int zz = -21 - level;
            p.fill(5, y + level, -28, 17, y + level, zz, "minecraft:red_terracotta");
            p.fill(6, y + level, zz, 16, y + level, zz, "minecraft:stone_brick_stairs[facing=north]");
        }
        // The seat is a row of south-facing stairs on top of level three at y+4. A three-high
        // cut-stone back stands on z = -28, with banners on the z = -29 wall.
        p.fill(10, y + 4, -27, 12, y + 4, -25, "minecraft:stone_brick_stairs[facing=south]");
        p.fill(10, y + 5, -28, 12, y + 7, -28, "twilightforest:cut_mazestone");
        p.set(11, y + 7, -29, "minecraft:red_wall_banner[facing=south]"); p.set(15, y + 6, -29, "minecraft:black_wall_banner[facing=south]");
        // The pedestal at (17, y+4, -27) stands on level three's terracotta, which spans x 5..17
        // and z -28..-24.
        p.set(17, y + 4, -27, "twilightforest:trophy_pedestal[active=false]");
        p.set(17, y + 5, -27, "twilightforest:minoshroom_trophy");
        // The same corner furnishing is mirrored into all four quadrants: braziers at (±21, ±21)
        // and (±26, ±12), containers at (±23, ±25) and room-loot chests at (±27, ±27).
        for (int s : new int[] {-1, 1}) for (int t : new int[] {-1, 1}) {
            brazier(p, s * 21, y + 1, t * 21); brazier(p, s * 26, y + 1, t * 12); pots(p, s * 23, y + 1, t * 25);
            p.chest(s * 27, y + 1, t * 27, "twilightforest:chests/labyrinth_room");
        }
        // Three paintings per side hang on x = ±29 at z = -17, 4 and 17; the middle one is moved
        // +4 from 0.
        for (int i = 0; i < 3; i++) { paint(p, -29, y + 4, -17 + i * 17 + (i == 1 ? 4 : 0), "east", i); paint(p, 29, y + 4, -17 + i * 17 + (i == 1 ? 4 : 0), "west", i + 3); }
    }

    private static void fungus(GrandPlan p, GrandMazeLayout.Hall h, int count) {
        // r is two blocks inside the half width; count picks offsets from the 14-entry grove and
        // wraps past 14.
        int x = h.x(), z = h.z(), y = h.floor(), r = h.width() / 2 - 2;
        p.fill(x - r, y, z - r, x + r, y, z + r, "minecraft:mycelium");
        int[][] grove = {
            {-7, -7}, {-3, -8}, {4, -8}, {8, -6}, {-8, -3}, {-4, -3}, {4, -4},
            {8, 3}, {-8, 4}, {-4, 7}, {3, 8}, {7, 7}, {4, 3}, {-3, 3}
        };
        for (int n = 0; n < count; n++) {
            int dx = grove[n % grove.length][0], dz = grove[n % grove.length][1];
            // 小房间里把蘑菇收拢到中心附近
            if (r < 9) { dx = Integer.signum(dx) * (2 + Math.abs(dx) % 3); dz = Integer.signum(dz) * (2 + Math.abs(dz) % 3); }
            // Stem height is 3 plus p.random(n+515, min(6, height-4)), so the random bound shrinks
            // in low halls.
            mushroom(p, x + dx, y + 1, z + dz, 3 + p.random(n + 515, Math.min(6, h.height() - 4)), n);
        }
        // Two 2-wide mazestone paths cross the centre at floor level, written after the mushrooms.
        p.fill(x - r, y, z - 1, x + r, y, z, "twilightforest:mazestone");
        p.fill(x, y, z - r, x + 1, y, z + r, "twilightforest:mazestone");
        // Pots go one block inside each x edge of the mycelium, and roots hang from y+height down
        // at x±r.
        for (int s : new int[] {-1, 1}) { p.set(x + s * (r - 1), y + 1, z + 2, "minecraft:decorated_pot"); roots(p, x + s * r, y + h.height(), z - 3, 5); }
        p.fill(x - 5, y, z + 5, x - 3, y, z + 6, "minecraft:water"); p.fill(x + 3, y, z - 6, x + 5, y, z - 5, "minecraft:water");
    }

    /**
     * Builds an h-block stem and a cap disk at y+h, red for even n and brown for odd n. The top
     * stem block is then replaced by shroomlight.
     */
    private static void mushroom(GrandPlan p, int x, int y, int z, int h, int n) {
        p.fill(x, y, z, x, y + h - 1, z, "minecraft:mushroom_stem");
        p.disk(x, y + h, z, 5, y + h, n % 2 == 0 ? "minecraft:red_mushroom_block" : "minecraft:brown_mushroom_block");
        p.set(x, y + h - 1, z, "minecraft:shroomlight");
    }

    private static void cartography(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor();
        // The central table is a fence leg at y+1 under a slab disk at y+2, with a lectern at y+3
        // and a map frame beside it.
        mosaic(p, x, y, z, 3); p.disk(x, y + 2, z, 7, y + 2, SLAB); p.set(x, y + 1, z, "minecraft:dark_oak_fence");
        p.set(x, y + 3, z, "minecraft:lectern[facing=south]"); frame(p, x + 1, y + 3, z, "up", "maze_map", false);
        // Bookshelf walls three high stand at x±5 from z-5 to z+5. Each has a lectern replacing
        // the shelf at z+4, y+1.
        for (int dx : new int[] {-5, 5}) { p.fill(x + dx, y + 1, z - 5, x + dx, y + 3, z + 5, "minecraft:bookshelf"); p.set(x + dx, y + 1, z + 4, "minecraft:lectern"); }
        // Eight frame niches sit on z-5. Each cell is cleared to cave air with decorative backing
        // at z-6, so the frame at z-5 faces south into the room.
        for (int dx : new int[] {-4, -3, 3, 4}) for (int yy : new int[] {5, 6}) { p.set(x + dx, y + yy, z - 5, "minecraft:cave_air"); p.set(x + dx, y + yy, z - 6, "twilightforest:decorative_mazestone"); frame(p, x + dx, y + yy, z - 5, "south", "red_thread", false); }
        chandelier(p, x, y + 9, z, 3, false); p.chest(x + 3, y + 1, z + 5, "twilightforest:chests/labyrinth_dead_end");
        for (int dx : new int[] {-4, 4}) for (int dz : new int[] {-5, 5}) p.set(x + dx, y + 4, z + dz, "minecraft:torch");
    }

    private static void treasury(GrandPlan p, GrandMazeLayout.Hall h) {
        int x = h.x(), z = h.z(), y = h.floor();
        // (xx+zz) % 3 == 0 picks oxidized copper. Java's remainder is negative for negative sums
        // but still zero at multiples of 3, so (-2, -1) qualifies just like (1, 2).
        for (int xx = -3; xx <= 3; xx++) for (int zz = -3; zz <= 3; zz++) p.set(x + xx, y, z + zz, (xx + zz) % 3 == 0 ? "minecraft:waxed_oxidized_cut_copper" : "minecraft:waxed_cut_copper");
        p.fill(x - 1, y + 1, z - 1, x, y + 2, z, "twilightforest:cut_mazestone");
        frame(p, x, y + 3, z, "up", "mazebreaker_pickaxe", true);
        // Four vault chests sit on cut-stone plinths at (±6, ±6), and only the (-6, -6) one gets
        // the jackpot table. Each brazier sits two blocks nearer the centre in z.
        for (int dx : new int[] {-6, 6}) for (int dz : new int[] {-6, 6}) { p.set(x + dx, y + 1, z + dz, "twilightforest:cut_mazestone"); p.chest(x + dx, y + 2, z + dz, dx == -6 && dz == -6 ? "twilightforest:chests/labyrinth_vault_jackpot" : "twilightforest:chests/labyrinth_vault"); brazier(p, x + dx, y + 1, z + dz + (dz < 0 ? 2 : -2)); }
        for (int i = 0; i < 8; i++) p.set(x - 7 + i * 2, y + 1, z + 9, "minecraft:decorated_pot");
        // The coffer rings sit at y+10 and y+11 with jars at y+12. The centred chain runs from y+7
        // to y+10 and the lantern hangs at y+6.
        coffer(p, x, y + 10, z, 4, 2); chandelier(p, x, y + 10, z, 4, false);
        paint(p, x - 4, y + 4, z - 9, "south", 3); paint(p, x + 4, y + 4, z - 9, "south", 6);
        p.set(x, y + 5, z - 9, "minecraft:red_wall_banner[facing=south]");
    }

    private static void deadEnd(GrandPlan p, GrandMazeLayout.Hall h) {
        // Dead-end codes start at 20, so type - 20 selects variants 0 to 8, and any other value
        // throws. r and d are used only by variant 6.
        int x = h.x(), z = h.z(), y = h.floor(), type = h.type() - 20;
        int r = h.width() / 2, d = h.depth() / 2;
        switch (type) {
            case 0 -> {
                // A 5-wide fence screen three high on z+1 with an open gate at its centre, and a
                // barrel and a pot behind it on z+2.
                p.fill(x - 2, y + 1, z + 1, x + 2, y + 3, z + 1, "minecraft:oak_fence");
                p.set(x, y + 1, z + 1, "minecraft:oak_fence_gate[open=true]");
                p.set(x - 1, y + 1, z + 2, "minecraft:barrel");
                p.set(x + 1, y + 1, z + 2, "minecraft:decorated_pot");
            }
            case 1 -> {
                // Small mosaic with three room-loot chests on cut plinths along z+2, a coffer
                // overhead and paintings facing in from both x sides.
                mosaic(p, x, y, z, 2);
                for (int i = -1; i <= 1; i++) { p.set(x + i * 2, y + 1, z + 2, "twilightforest:cut_mazestone"); p.chest(x + i * 2, y + 2, z + 2, "twilightforest:chests/labyrinth_room"); }
                coffer(p, x, y + 6, z, 4, 2); paint(p, x - 5, y + 3, z - 3, "east", 1); paint(p, x + 5, y + 3, z - 3, "west", 4);
            }
            case 2 -> {
                p.fill(x - 2, y, z - 2, x + 2, y, z + 2, "minecraft:polished_blackstone");
                // A trapped chest with "loot:" table data stands over TNT at (x, y, z+1). A
                // tripwire runs between the hooks at x-2 and x+2 across z-1, and a second TNT lies
                // under the brick at x-3.
                p.set(x - 2, y, z - 1, "minecraft:coal_block"); p.set(x, y, z + 1, "minecraft:tnt[unstable=true]");
                p.set(x, y + 1, z + 1, "minecraft:trapped_chest[facing=north]", "loot:twilightforest:chests/labyrinth_room");
                p.set(x - 2, y + 1, z + 2, SKULL); p.set(x + 2, y + 1, z + 2, "twilightforest:skeleton_skull_candle[lighting=normal]");
                p.set(x - 3, y + 1, z - 1, "twilightforest:mazestone_brick"); p.set(x + 3, y + 1, z - 1, "twilightforest:mazestone_brick");
                p.set(x - 2, y + 1, z - 1, "minecraft:tripwire_hook[facing=east,attached=true]");
                p.set(x + 2, y + 1, z - 1, "minecraft:tripwire_hook[facing=west,attached=true]");
                p.fill(x - 1, y + 1, z - 1, x + 1, y + 1, z - 1, "minecraft:tripwire[east=true,west=true,attached=true]");
                p.set(x - 3, y, z - 1, "minecraft:tnt[unstable=true]");
            }
            case 3 -> {
                // Wall torches fill z±1 at x±2 from y+2 to y+5, each facing away from its own
                // side.
                for (int s : new int[] {-1, 1}) for (int yy = 2; yy <= 5; yy++) for (int zz : new int[] {-1, 1}) p.set(x + s * 2, y + yy, z + zz, "minecraft:wall_torch[facing=" + (s < 0 ? "east" : "west") + "]");
                p.set(x, y + 1, z + 2, "twilightforest:skeleton_skull_candle[lighting=normal]");
            }
            case 4 -> {
                // A miniature fountain: 3×3 water over prismarine, with a sea lantern under a
                // cut-stone spout topped by water at y+2.
                p.fill(x - 2, y, z - 2, x + 2, y, z + 2, "minecraft:prismarine_bricks"); p.fill(x - 1, y + 1, z - 1, x + 1, y + 1, z + 1, "minecraft:water");
                p.set(x, y, z, "minecraft:sea_lantern"); p.set(x, y + 1, z, "twilightforest:cut_mazestone"); p.set(x, y + 2, z, "minecraft:water");
                p.set(x - 2, y + 1, z + 2, "minecraft:decorated_pot"); p.set(x + 2, y + 1, z + 2, "minecraft:decorated_pot");
            }
            case 5 -> {
                // A 3×3 lava pool in a cracked 5×5 rim, with wall-and-bars posts at the four
                // corners.
                p.fill(x - 2, y, z - 2, x + 2, y, z + 2, "twilightforest:cracked_mazestone"); p.fill(x - 1, y, z - 1, x + 1, y, z + 1, "minecraft:lava");
                for (int dx : new int[] {-2, 2}) for (int dz : new int[] {-2, 2}) { p.set(x + dx, y + 1, z + dz, "minecraft:stone_brick_wall"); p.set(x + dx, y + 2, z + dz, "minecraft:iron_bars"); }
            }
            case 6 -> {
                p.fill(x - r + 1, y, z - d + 1, x + r - 1, y, z + d - 1, "minecraft:red_terracotta");
                // For i = -4, -2, 2 and 4, decorative blocks go into both z walls at y+5, and the
                // cell inside each is cleared to cave air. Cyan goes under the -z one, and each
                // niche gets a painting facing into the room.
                for (int i : new int[] {-4, -2, 2, 4}) { p.set(x + i, y + 5, z - d, "twilightforest:decorative_mazestone"); p.set(x + i, y + 5, z + d, "twilightforest:decorative_mazestone"); p.set(x + i, y + 5, z - d + 1, "minecraft:cave_air"); p.set(x + i, y + 5, z + d - 1, "minecraft:cave_air"); p.set(x + i, y + 4, z - d, "minecraft:cyan_glazed_terracotta"); paint(p, x + i, y + 5, z - d + 1, "south", i); paint(p, x + i, y + 5, z + d - 1, "north", i + 3); }
            }
            // Variant 7 reuses the spawner room with a slime, and variant 8 reuses the fungus room
            // with 8 mushrooms.
            case 7 -> spawnerRoom(p, h, "twilightforest:maze_slime");
            case 8 -> fungus(p, h, 8);
            default -> throw new IllegalStateException("未知迷宫端头");
        }
    }
}
