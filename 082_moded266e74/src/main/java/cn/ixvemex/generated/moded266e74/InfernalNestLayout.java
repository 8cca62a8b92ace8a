/*
 * Builds a seeded GrandPlan for a nest of radius 56 around the origin, spanning y −12 to 19. A
 * first pass lays terrain in every column of the disc by radius band. Later passes overwrite that
 * terrain with arches, spurs, bridges, vents, the core and the remains, so the order of the passes
 * decides which block survives. polar and offset place features by degrees clockwise from −z, and
 * gap marks eight radial corridors that pillars, spurs and ribs skip. A closing pass recarves four
 * paths and the vent shafts before seal.
 */
package cn.ixvemex.generated.moded266e74;

/** Block plan of the infernal nest: a molten core ringed by bone arches, spurs, vents, bridges and remains. */
public final class InfernalNestLayout {
    public static final GrandPlan.Box BOUNDS = new GrandPlan.Box(-56, -12, -56, 55, 19, 55);
    public static final String BLACK = "minecraft:blackstone", BASALT = "minecraft:basalt";
    public static final String OBSIDIAN = "minecraft:obsidian", BONE = "minecraft:bone_block[axis=y]";
    public static final String SHADE = "minecraft:bone_block[axis=x]";

    public record Point(int x, int z) {}

    /**
     * Tests the cell centre, not the corner, so (55, 0) lies at 55.5 and is inside.
     */
    public static boolean inside(int x, int z) { return Math.hypot(x + .5, z + .5) <= 56; }

    /**
     * True within 5 of either axis through the centre or within 4.25 of either diagonal, which
     * gives a corridor every 45 degrees. For example, (10, 9) is a gap because |10.5 − 9.5| is 1.
     */
    public static boolean gap(int x, int z) {
        return Math.abs(x + .5) < 5 || Math.abs(z + .5) < 5 || Math.abs(Math.abs(x + .5) - Math.abs(z + .5)) < 4.25;
    }

    public static GrandPlan create(long seed) {
        GrandPlan p = new GrandPlan("炼狱魔龙巢穴", BOUNDS, seed);
        for (int x = -56; x <= 55; x++) for (int z = -56; z <= 55; z++) {
            double r = Math.hypot(x + .5, z + .5); if (r > 56) continue;
            // ang runs from +x toward +z at the cell corner, unlike the compass bearing below. It
            // only drives the river spokes.
            double ang = (Math.toDegrees(Math.atan2(z, x)) + 360) % 360;
            int salt = x * 7127 + z * 17131;
            int h = p.random(salt, 100);
            // Each column starts as blackstone up to y −1 with air above, and the bands below then
            // carve or cap it.
            p.fill(x, -12, z, x, -1, z, BLACK); p.air(x, 0, z, x, 19, z);

            if (r < 5) {
                p.set(x, -5, z, "minecraft:magma_block"); p.fill(x, -4, z, x, -2, z, "minecraft:lava");
                p.air(x, -1, z, x, 0, z);
            } else if (r <= 11) {
                p.set(x, -3, z, OBSIDIAN); p.set(x, -2, z, h < 20 ? "minecraft:crying_obsidian" : OBSIDIAN); p.air(x, -1, z, x, 0, z);
            } else if (r < 25.5) {
                // Rivers are rings at radii 13.5, 17, 21 and 24, broken where x+z is a multiple of
                // 4. Spokes every 12 degrees are added where the truncated radius mod 9 is below
                // 7. River cells always become deepslate.
                boolean river = (Math.abs(r - 13.5) < .45 || Math.abs(r - 17) < .45 || Math.abs(r - 21) < .45
                        || Math.abs(r - 24) < .45) && Math.floorMod(x + z, 4) != 0;
                double m = ang % 12; river |= m < 1.8 && Math.floorMod((int) r, 9) < 7;
                p.set(x, 0, z, river ? "minecraft:deepslate" : h < 10 ? "minecraft:tuff" : h < 20 ? "minecraft:deepslate" : BASALT);
            } else if (r < 33) {
                p.set(x, 0, z, BLACK);
                if (!gap(x, z)) {
                    // compass bearing of the cell centre, clockwise from north
                    double bearing = (Math.toDegrees(Math.atan2(x + .5, -z - .5)) + 360) % 360;
                    // slot is the centre of the 45-degree sector holding the bearing, and along is
                    // the angle off that centre, at most 22.5.
                    double slot = (Math.floor(bearing / 45) + .5) * 45, along = Math.abs(bearing - slot);
                    // rim is the distance to the nearest corridor edge. The diagonal term is
                    // divided by √2 to turn the |x|−|z| difference into a perpendicular distance.
                    double rim = Math.min(Math.min(Math.abs(x + .5) - 5, Math.abs(z + .5) - 5),
                            (Math.abs(Math.abs(x + .5) - Math.abs(z + .5)) - 4.25) / Math.sqrt(2));
                    double top = 8 + (Math.floor(bearing / 45) % 3 == 0 ? 1 : 0);
                    // Height peaks at radius 29 and rises away from corridors. At r=29, along 0
                    // and rim 10, it is min(24, 8)=8. At r=32 the second term is 8−6.3=1.7, which
                    // truncates to 1. Negative values clamp to 0.
                    int pillar = (int) Math.max(0, Math.min((rim - 2) * 3, top - Math.abs(r - 29) * 2.1 - along * .04));
                    for (int y = 1; y <= pillar; y++) p.set(x, y, z, material(p, salt + y * 31));
                }
            } else if (r < 48) {
                // Bands are two blocks wide: r 34.x gives 17, which is odd, so the ground is
                // deepslate.
                String ground = (int) r / 2 % 2 == 0 ? "minecraft:tuff" : "minecraft:deepslate";
                p.set(x, 0, z, h < 5 ? "minecraft:coal_block" : h < 8 ? BLACK : ground);
            } else if (r < 53) {
                p.set(x, -5, z, BLACK); p.set(x, -4, z, h < 25 ? "minecraft:magma_block" : BLACK);
                p.fill(x, -3, z, x, -1, z, "minecraft:lava");
                // Cells within 0.7 of either moat edge (48 to 48.7, or 52.3 to 53) become an
                // obsidian lip from −4 to 0, capped with blackstone at y 1.
                if (r < 48.7 || r > 52.3) p.fill(x, -4, z, x, 0, z, OBSIDIAN);
                if (r < 48.7 || r > 52.3) p.set(x, 1, z, BLACK);
            } else {
                // Past radius 54 the low three bits of salt pick the ledge height: 0 gives one
                // lower, 1 gives one higher, anything else stays level.
                int cliff = r > 54 ? (salt & 7) == 0 ? -1 : (salt & 7) == 1 ? 1 : 0 : 0;
                p.set(x, cliff, z, h < 50 ? BLACK : h < 80 ? "minecraft:tuff" : "minecraft:coal_block");
            }
        }

        p.label("熔心与下沉巢心", -11, -5, -11, 11, 0, 11);
        for (int i = 0; i < 8; i++) {
            double a = 22.5 + i * 45; arch(p, a, 18, 11, 5, 2, "外环骨拱" + i);
            Point hub = polar(a, 29);
            for (int k = -1; k <= 1; k++) {
                // Three spurs sit 4.8 degrees apart. The middle one tops out at 13 and the sides
                // at 11 or 12, alternating with i. Each rests on a shoulder four blocks lower.
                Point spur = polar(a + k * 4.8, 29); int spurTop = (k == 0 ? 9 : 7 + i % 2) + 4;
                int baseTop = spurTop - 4;
                for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                    int sx = spur.x + dx, sz = spur.z + dz; double rr = Math.hypot(sx + .5, sz + .5);
                    if (gap(sx, sz) || rr < 25.5 || rr > 32.7) continue;
                    // The slope is 2.4 per block. With baseTop 9, a neighbour one step out reaches
                    // 9−3=6, and a corner at √18 falls to zero and gets nothing.
                    int shoulder = Math.max(0, baseTop - (int) Math.ceil(Math.hypot(dx, dz) * 2.4));
                    if (shoulder > 0) p.fill(sx, 1, sz, sx, shoulder, sz, material(p, i * 43 + k + dx * 7 + dz));
                }
                for (int y = baseTop + 1; y <= spurTop; y++) p.set(spur.x, y, spur.z, y % 2 == 0 ? BONE : SHADE);
                p.label("巢缘骨刺" + i + "_" + k, spur.x, baseTop + 1, spur.z, spur.x, spurTop, spur.z);
            }
            // Each corridor at i·45 gets a strip from radius 13 to 19: lava at both ends, magma
            // between, on an obsidian bed.
            for (int r = 13; r <= 19; r++) { Point f = polar(i * 45, r); p.set(f.x, -1, f.z, OBSIDIAN);
                p.set(f.x, 0, f.z, r == 13 || r == 19 ? "minecraft:lava" : "minecraft:magma_block"); }
        }

        for (int i = 0; i < 4; i++) {
            double a = 67.5 + i * 90; arch(p, a, 14.5, 9, 4, 2, "内环骨拱" + i); bridge(p, i);
            Point wreck = polar(22.5 + i * 90, 47);
            // Trench three wide from radius 34 to 47 along 22.5 plus multiples of 90, with coal
            // below and cave air at ground level.
            for (int r = 34; r <= 47; r++) for (int w = -1; w <= 1; w++) {
                Point q = offset(22.5 + i * 90, r, w); p.set(q.x, -1, q.z, "minecraft:coal_block");
                p.set(q.x, 0, q.z, "minecraft:cave_air"); }
            for (int k = 0; k < 4; k++) p.set(wreck.x + k % 2, k % 2, wreck.z + k / 2, BASALT);
            Point watch = polar(45 + i * 90, 42);
            // (y−2)/2 truncates toward zero, so it is 0 for y 1 to 3 and 1 at y 4. The side post
            // therefore leans one block at the top.
            for (int y = 1; y <= 4; y++) { p.set(watch.x, y, watch.z, y % 2 == 0 ? BONE : SHADE); p.set(watch.x + (y - 2) / 2, y, watch.z + 1, SHADE); }
            p.set(watch.x, 5, watch.z, "twilightforest:firefly_jar"); p.label("哨骨" + i, watch.x - 1, 1, watch.z, watch.x + 1, 5, watch.z + 1);
            // This channel runs from radius 39 into the moat. Its last step at 48 is closed with
            // obsidian at −1.
            for (int r = 39; r <= 48; r++) for (int w = -1; w <= 1; w++) {
                Point q = offset(45 + i * 90, r, w); p.set(q.x, -2, q.z, OBSIDIAN); p.air(q.x, -1, q.z, q.x, 0, q.z);
                if (r == 48) p.set(q.x, -1, q.z, OBSIDIAN); }
        }

        for (int i = 0; i < 12; i++) {
            Point v = vent(i);
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) if (Math.abs(dx) + Math.abs(dz) <= 1) {
                p.fill(v.x + dx, 0, v.z + dz, v.x + dx, 1, v.z + dz, "minecraft:magma_block"); p.air(v.x + dx, 2, v.z + dz, v.x + dx, 5, v.z + dz);
            }
            p.set(v.x, 1, v.z, "twilightforest:fire_jet[state=idle]"); p.label("火口" + i, v.x - 1, 1, v.z - 1, v.x + 1, 1, v.z + 1);
        }
        core(p); remains(p);
        // Recarves three-high paths from radius 28 to 34 along 22.5 plus multiples of 90, clearing
        // pillars or shoulders placed earlier.
        for (int i = 0; i < 4; i++) for (int r = 28; r <= 34; r++) for (int w = -1; w <= 1; w++) {
            Point q = offset(22.5 + i * 90, r, w); p.air(q.x, 1, q.z, q.x, 3, q.z); p.set(q.x, 0, q.z, BLACK); }
        // Vent shafts are cleared again because the passes after the vent loop can place blocks in
        // them.
        for (int i = 0; i < 12; i++) { Point v = vent(i); p.air(v.x, 2, v.z, v.x, 5, v.z); }
        p.entity(0, 2, 0, "minecraft:marker", "nest_controller");
        return p.seal();
    }

    private static String material(GrandPlan p, int seed) {
        int v = p.random(seed, 100); return v < 55 ? BLACK : v < 75 ? OBSIDIAN : BASALT;
    }

    /**
     * The arch crosses the radial line at angle a: span cells across and depth cells thick,
     * starting half a block inside r. The end legs are solid, and inner cells get one lintel
     * block. With span 11 and rise 5, half is 5, |across| 4 tops at 4 and the legs at 3. A top
     * never drops below 2.
     */
    private static void arch(GrandPlan p, double a, double r, int span, int rise, int depth, String label) {
        int half = span / 2;
        for (int across = -half; across <= half; across++) for (int through = 0; through < depth; through++) {
            Point q = offset(a, r + through - .5, across);
            int top = Math.abs(across) >= half - 1 ? Math.max(2, rise - (Math.abs(across) - (half - 2))) : rise;
            if (Math.abs(across) == half) p.fill(q.x, 1, q.z, q.x, top, q.z, BONE);
            else p.set(q.x, top, q.z, (across + through) % 2 == 0 ? BONE : SHADE);
        }
        for (int side : new int[]{-1, 1}) for (int y = 1; y <= 2; y++) for (int through = 0; through < depth; through++) {
            // These are buttresses beyond each leg. For half 5 they are one high at seven blocks
            // from the axis and two high at six.
            Point q = offset(a, r + through - .5, side * (half + 3 - y));
            p.fill(q.x, 1, q.z, q.x, y, q.z, (y + through) % 2 == 0 ? BONE : SHADE);
        }
        Point c = polar(a, r); p.label(label, c.x - half, 1, c.z - half, c.x + half, rise, c.z + half);
    }

    /**
     * Quarter turns: q=1 maps (0, −50) to (50, 0), so the four bridges land on the axis corridors.
     * Any q other than 1 to 3 leaves the point unchanged.
     */
    private static Point rotate(int x, int z, int q) {
        return switch (q) { case 1 -> new Point(-z, x); case 2 -> new Point(-x, -z); case 3 -> new Point(z, -x); default -> new Point(x, z); };
    }

    /**
     * Builds the bridge in an unrotated north-side frame and rotates each point into quarter q. q
     * must be 0 to 3 because it also indexes the ore array.
     */
    private static void bridge(GrandPlan p, int q) {
        // The deck runs from z −54 to −43 over the moat. It clears air up to 9 and has basalt
        // kerbs at x −5 and 4, a checkered floor, and a centre line at y 1.
        for (int x = -5; x <= 4; x++) for (int z = -54; z <= -43; z++) {
            Point w = rotate(x, z, q); p.air(w.x, 1, w.z, w.x, 9, w.z);
            p.set(w.x, 0, w.z, x == -5 || x == 4 ? BASALT : (x + z & 1) == 0 ? BONE : SHADE);
            if (x == 0) p.set(w.x, 1, w.z, SHADE);
        }
        for (int x = -7; x <= 6; x++) for (int z = -55; z <= -53; z++) {
            Point w = rotate(x, z, q); if (x <= -6 || x >= 5) p.fill(w.x, 1, w.z, w.x, 9, w.z, (x & 1) == 0 ? BONE : SHADE);
            p.set(w.x, 10, w.z, (z & 1) == 0 ? BONE : SHADE);
        }
        // Set after the posts, so the campfire replaces each post's block at y 1.
        for (int x : new int[]{-6, 5}) { Point w = rotate(x, -54, q); p.set(w.x, 0, w.z, "twilightforest:encased_fire_jet[state=idle]"); p.set(w.x, 1, w.z, "minecraft:campfire[lit=true]"); }
        for (int x = -2; x <= 2; x++) { Point ore = rotate(x, -48, q); p.set(ore.x, -2, ore.z, new String[]{
                "minecraft:iron_ore", "minecraft:copper_ore", "minecraft:redstone_ore", "minecraft:gold_ore"}[q]); }
        Point label = rotate(0, -50, q); p.label("骨桥与骨门" + q, label.x - 5, 0, label.z - 5, label.x + 5, 10, label.z + 5);
    }

    private static void core(GrandPlan p) {
        p.fill(-1, -2, -9, 1, -2, -7, OBSIDIAN); p.set(0, -2, -8, "minecraft:crying_obsidian"); p.set(0, -1, -10, "twilightforest:giant_obsidian");
        for (int i = 0; i < 4; i++) { Point c = polar(45 + i * 90, 8); p.fill(c.x, -1, c.z, c.x + 1, 0, c.z + 1, "twilightforest:giant_obsidian"); p.set(c.x, 1, c.z, "minecraft:crying_obsidian"); }
        for (Point start : new Point[]{new Point(7, -6), new Point(-7, -5), new Point(1, 9)}) for (int x = 0; x < 3; x++) for (int z = 0; z < 3 - x; z++)
            p.set(start.x + x, -1, start.z + z, (x + z) % 2 == 0 ? "minecraft:calcite" : BONE);
        for (int i = 0; i < 4; i++) for (int r = 9; r <= 12; r++) for (int w = -2; w <= 2; w++) {
            // Ramps along each axis step from −2 at radius 9–10 to −1 at 11 and 0 at 12, with air
            // cleared up to y 2. They link the sunken ring to ground level.
            Point q = offset(i * 90, r, w); int y = r >= 12 ? 0 : r >= 11 ? -1 : -2; p.set(q.x, y, q.z, OBSIDIAN); p.air(q.x, y + 1, q.z, q.x, 2, q.z);
        }
    }

    private static void remains(GrandPlan p) {
        // Three 3x3 bone mounds, each with a skull. The third leaves out its dx=1 column.
        for (int head = 0; head < 3; head++) { int x = 25 + head * 3, z = -20 + head; for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++)
            if (head != 2 || dx != 1) p.set(x + dx, 1, z + dz, BONE); p.set(x, 2, z, "minecraft:skeleton_skull[rotation=12]"); }
        // Four rib arcs of radius 3 to 6 around (27, −18), with six points each from 30 to 160
        // degrees. Their height alternates between 1 and 2, and points inside corridors are
        // skipped.
        for (int ring = 0; ring < 4; ring++) for (int k = 0; k < 6; k++) { double a = Math.toRadians(30 + k * 26); int x = 27 + (int) Math.round(Math.cos(a) * (3 + ring)), z = -18 + (int) Math.round(Math.sin(a) * (3 + ring));
            if (!gap(x, z)) p.set(x, 1 + k % 2, z, (k & 1) == 0 ? BONE : SHADE); }
        p.air(27, 1, -18, 27, 3, -18); p.label("九头蛇遗骸", 24, 0, -21, 34, 2, -10);
        for (int t = 0; t < 15; t++) { int x = -34 + t, z = 27 + t / 4; p.set(x, 1, z, (t & 1) == 0 ? BONE : SHADE);
            // Even t below 12 adds a three-block rib, toward +z when t%4 is 0 and toward −z
            // otherwise. Its height is 2 and then 1.
            if (t % 2 == 0 && t < 12) for (int k = 1; k <= 3; k++) p.set(x, Math.max(1, 3 - k), z + (t % 4 == 0 ? k : -k), SHADE); }
        p.fill(-36, 1, 25, -34, 1, 27, BONE); p.set(-36, 2, 25, "minecraft:skeleton_skull"); p.set(-34, 2, 25, "minecraft:skeleton_skull");
        p.set(-35, 1, 26, "minecraft:cave_air"); p.label("龙骨遗骸", -36, 0, 24, -20, 2, 33);
        for (int i = 0; i < 6; i++) { p.set(-43 + i, 0, 20, "minecraft:dark_oak_slab[type=top]"); p.set(-43 + i, 1, 20, "minecraft:rail[shape=east_west]"); }
        p.entity(-41, 1, 20, "minecraft:minecart", ""); p.set(-43, 1, 22, "minecraft:dark_oak_fence"); p.set(-43, 2, 22, "minecraft:dark_oak_fence");
        p.set(-42, 1, 22, "minecraft:chain[axis=x]"); p.set(-38, 1, 22, "minecraft:dark_oak_fence"); p.label("矿山残迹", -44, 0, 19, -37, 2, 23);
    }

    public static Point polar(double degrees, double radius) {
        // Degrees run clockwise from −z, so polar(0, 29) is (0, −29) and polar(90, 29) is (29, 0).
        double a = Math.toRadians(degrees); return new Point((int) Math.round(Math.sin(a) * radius), (int) Math.round(-Math.cos(a) * radius));
    }
    public static Point vent(int i) { return polar(12.5 + i / 3 * 90 + i % 3 * 20, 26.5); }
    public static Point offset(double degrees, double radius, double tangential) {
        double a = Math.toRadians(degrees);
        // Tangential steps go clockwise from the radial line: offset(0, r, w) is (w, −r).
        return new Point((int) Math.round(Math.sin(a) * radius + Math.cos(a) * tangential),
                (int) Math.round(-Math.cos(a) * radius + Math.sin(a) * tangential));
    }
    private InfernalNestLayout() {}
}
