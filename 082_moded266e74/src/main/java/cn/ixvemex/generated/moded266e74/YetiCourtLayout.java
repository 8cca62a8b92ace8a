/*
 * Builds a square ice court, centred on the origin, into a DungeonLayout. A first pass goes column
 * by column within RADIUS: it lays stone, dirt and snow terrain, then cuts a roofed hall and two
 * cross-shaped tunnels, leaving solid ice between them. Later passes add roof spikes, pillars, a
 * central snow disc, four corner alcoves with loot, arch frames, sloped entrance ramps, spruces
 * and the boss spawner. Each later pass overwrites blocks placed by earlier ones, so their order
 * matters. The two callbacks give the outside ground height and the floor height at each tunnel
 * mouth.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.function.IntBinaryOperator;

public final class YetiCourtLayout {
    /**
     * Limits the column loop to x and z from -34 to 34, and is also where the entrance ramps end.
     */
    public static final int RADIUS = 34;

    private YetiCourtLayout() {
    }

    public static void generate(DungeonLayout d) {
        // Uses a flat outside ground at height 22 and tunnel mouths at floor -2.
        generate(d, (x, z) -> 22, (x, z) -> -2);
    }

    public static void generate(DungeonLayout d, IntBinaryOperator surface,
                                IntBinaryOperator entranceFloor) {
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) {
                if (!d.containsColumn(x, z)) {
                    continue;
                }

                // Chebyshev distance, so each ring is a square; for example, x=10, z=-20 gives
                // r=20.
                int r = Math.max(Math.abs(x), Math.abs(z));
                // The roof is 17 up to r=17 and then drops one block for every three further out,
                // plus a noise term; for example, r=26 gives 17-3=14 before noise.
                int roof = 17 - Math.max(0, r - 17) / 3 + d.noise(x / 4, 0, z / 4, 2);
                // Clamps the outside height to the range 12..34 before blending.
                int natural = Math.max(12, Math.min(34, surface.applyAsInt(x, z)));
                // Stays 0 up to r=28 and reaches 1 at r=34 ((34-28)/6), so the mound meets the
                // outside ground exactly at the rim.
                double blend = Math.max(0, r - 28) / 6.0;
                // For example, at r=26 blend is 0 and top is 27-1=26, and at r=34 top equals the
                // clamped outside height.
                int top = (int) Math.round((27 - Math.max(0, r - 23) / 3) * (1 - blend) + natural * blend);
                d.fill(x, -8, z, x, top - 4, z, "minecraft:stone");
                d.fill(x, top - 3, z, x, top - 1, z, "minecraft:dirt");
                d.put(x, top, z, "minecraft:snow_block");
                d.put(x, top + 1, z, "minecraft:snow[layers=" + (1 + d.noise(x / 3, 2, z / 3, 3)) + "]");
                // Clears everything above the snow cover up to y=47.
                d.fill(x, top + 2, z, x, 47, z, "minecraft:cave_air");

                // The Manhattan limit cuts the square hall's corners; for example, x=z=22 gives 44
                // and falls outside the hall.
                boolean hall = r <= 25 && Math.abs(x) + Math.abs(z) <= 43;
                // Two tunnels, each seven blocks wide, run along both axes out to the rim and
                // cross through the hall.
                boolean tunnel = Math.abs(x) <= 3 || Math.abs(z) <= 3;
                if (hall || tunnel) {
                    // A tunnel's ceiling is 7 on the axis and falls by one for every two blocks of
                    // offset; for example, min(|x|,|z|)=2 gives 6. Columns inside the hall use the
                    // hall roof.
                    int ceiling = hall ? roof : 7 - Math.min(Math.abs(x), Math.abs(z)) / 2;
                    d.fill(x, 1, z, x, ceiling, z, "minecraft:cave_air");
                    d.put(x, 0, z, "minecraft:packed_ice");
                    // Puts a two-block packed-ice shell just above each cleared column.
                    d.fill(x, ceiling + 1, z, x, ceiling + 2, z, "minecraft:packed_ice");
                    // An icicle may hang only in the hall and only at r>=12, where the noise gives
                    // 0, so the centre stays clear.
                    if (hall && r >= 12 && d.noise(x, 3, z, 33) == 0) {
                        int length = 2 + d.noise(x, 4, z, 4);
                        d.fill(x, ceiling - length + 1, z, x, ceiling, z, "minecraft:blue_ice");
                    }
                } else if (r <= 27) {
                    // Fills the band between the hall and r=27 up to the roof, making solid ice
                    // walls outside the tunnels.
                    d.fill(x, 1, z, x, roof, z, d.noise(x / 2, 3, z / 2, 4) == 0 ? "minecraft:blue_ice" : "minecraft:packed_ice");
                }
            }
        }

        // Places roof spikes in rows at x=±16 and z=±21, four positions along each.
        for (int side : new int[]{-1, 1}) {
            for (int along : new int[]{-18, -10, 10, 18}) {
                ceilingSpike(d, side * 16, along, 5 + d.noise(side * 16, 9, along, 3));
                ceilingSpike(d, along, side * 21, 4 + d.noise(along, 10, side * 21, 3));
            }
        }

        // Places pillars on ice plinths along x=±24 and z=±24, away from the tunnel axes.
        for (int side : new int[]{-1, 1}) {
            for (int along : new int[]{-18, -12, 12, 18})
                for (boolean eastWest : new boolean[]{false, true}) {
                    int fx = eastWest ? side * 24 : along;
                    int fz = eastWest ? along : side * 24;
                    d.fill(fx - 1, 1, fz - 1, fx + 1, 2, fz + 1, "minecraft:packed_ice");
                    d.fill(fx, 3, fz, fx, 5 + d.noise(fx, 6, fz, 3), fz, "minecraft:blue_ice");
                }
        }

        // Lays a snow disc of radius 8 at y=1, with a ring of quartz slabs out to radius 9.
        for (int x = -9; x <= 9; x++)
            for (int z = -9; z <= 9; z++) {
                double distance = Math.hypot(x, z);
                if (distance <= 8)
                    d.put(x, 1, z, "minecraft:snow_block");
                else if (distance <= 9)
                    d.put(x, 1, z, "minecraft:quartz_slab");
            }
        // Goes through each corner: a pillar at (±17,±15), and a 9x9 packed-ice room at (±24,±24)
        // hollowed to 7x7.
        for (int sx : new int[]{-1, 1})
            for (int sz : new int[]{-1, 1}) {
                int x = sx * 17;
                int z = sz * 15;
                d.fill(x - 1, 1, z - 1, x + 1, 2, z + 1, "minecraft:packed_ice");
                d.fill(x, 3, z, x, 6, z, "minecraft:blue_ice");

                int ax = sx * 24;
                int az = sz * 24;
                d.fill(ax - 4, 0, az - 4, ax + 4, 7, az + 4, "minecraft:packed_ice");
                d.fill(ax - 3, 1, az - 3, ax + 3, 6, az + 3, "minecraft:cave_air");
                // Cuts a 3-wide doorway from x=±19 into the room; for sx=1 it spans x 18..25,
                // which crosses the room wall at x=20.
                d.fill(Math.min(ax, sx * 19) - 1, 1, az - 1, Math.max(ax, sx * 19) + 1, 4, az + 1, "minecraft:cave_air");
                // Both west rooms get a yeti spawner and supplies, the north-east room an ice
                // cache, and the south-east room a brick wall and supplies.
                if (sx == -1) {
                    d.spawner(ax, 1, az, "yeti");
                    d.chest(ax + 2, 1, az + 2, "twilight_forest_reviving_ancient_buildings:chests/yeti_supplies");
                } else if (sz == -1) {
                    d.chest(ax, 1, az + 1, "twilight_forest_reviving_ancient_buildings:chests/ice_cache");
                    d.fill(ax - 1, 1, az - 3, ax + 1, 3, az - 3, "minecraft:blue_ice");
                } else {
                    d.fill(ax - 2, 1, az - 2, ax + 2, 4, az - 2, "minecraft:chiseled_stone_bricks");
                    d.chest(ax + 2, 1, az + 2, "twilight_forest_reviving_ancient_buildings:chests/yeti_supplies");
                }
                // Decorations shared by all four rooms.
                d.put(ax - 2, 1, az + 2, "minecraft:lantern");
                d.fill(ax - 2, 5, az - 2, ax + 2, 5, az - 2, "minecraft:stripped_spruce_log[axis=x]");
                d.put(ax + 2, 1, az - 1, "minecraft:barrel[facing=up]");
                d.put(ax - 2, 1, az, "minecraft:white_carpet");
                d.put(ax - 2, 1, az - 1, "minecraft:skeleton_skull[rotation=3]");
                d.put(ax, 6, az + 2, "minecraft:blue_ice");
            }

        // Builds a frame across each tunnel at distance 31: side posts at |w|=4 and a stepped
        // lintel where y >= 7-|w|/2 (y>=7 at w=0, y>=6 at w=2).
        for (int side : new int[]{-1, 1})
            for (boolean eastWest : new boolean[]{false, true}) {
                for (int w = -4; w <= 4; w++)
                    for (int y = 1; y <= 8; y++)
                        if (Math.abs(w) >= 4 || y >= 7 - Math.abs(w) / 2) {
                            d.put(eastWest ? side * 31 : w, y, eastWest ? w : side * 31, "minecraft:blue_ice");
                        }
            }

        // Slopes each tunnel floor from 0 at i=27 to the clamped mouth height at i=34, with five
        // blocks of air above it.
        for (int side : new int[]{-1, 1})
            for (boolean eastWest : new boolean[]{false, true}) {
                int ex = eastWest ? side * RADIUS : 0;
                int ez = eastWest ? 0 : side * RADIUS;
                int end = Math.max(-6, Math.min(6, entranceFloor.applyAsInt(ex, ez)));
                for (int i = 27; i <= RADIUS; i++)
                    for (int w = -3; w <= 3; w++) {
                        int x = eastWest ? side * i : w;
                        int z = eastWest ? w : side * i;
                        // Integer division truncates toward zero; for example, end=-4 at i=31
                        // gives -16/7=-2.
                        int floor = end * (i - 27) / (RADIUS - 27);
                        d.fill(x, -8, z, x, floor, z, "minecraft:packed_ice");
                        d.fill(x, floor + 1, z, x, floor + 5, z, "minecraft:cave_air");
                    }
            }

        d.spruce(-16, 27, -15, 10);
        d.spruce(18, 27, 12, 12);
        d.spruce(-17, 27, 17, 8);
        // Sits on the snow disc at the centre.
        d.put(0, 2, 0, "twilightforest:alpha_yeti_boss_spawner");
    }

    private static void ceilingSpike(DungeonLayout d, int cx, int cz, int length) {
        int r = Math.max(Math.abs(cx), Math.abs(cz));
        int ceiling = 17 - Math.max(0, r - 17) / 3 + d.noise(cx / 4, 0, cz / 4, 2);
        for (int depth = 0; depth < length; depth++) {
            int radius = depth < 2 ? 2 : depth < 4 ? 1 : 0;
            int y = ceiling - depth;
            if (y < 9)
                continue;
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++)
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1) {
                        d.put(cx + dx, y, cz + dz, depth < 2 ? "minecraft:packed_ice" : "minecraft:blue_ice");
                    }
        }
    }
}
