/*
 * Picks the tower's vertical origin from the highest ground-plus-canopy point over its 180x180
 * footprint. highestForest derives each column's ground by interpolating the generator's density
 * noise when it offers EhuntaTerrainAccess hooks with a warper, or from the WORLD_SURFACE_WG
 * heightmap otherwise. It then adds a canopy height driven by nearby dark-forest biome counts and
 * distance from the center. highest takes the maximum, and originY places the template GAP blocks
 * above it.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.IntBinaryOperator;

import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Anchors the tower above the forest canopy, sampling dark forest density on 4x4 quart cells. */
public final class EhuntaTerrain {
    public static final int GAP = 40;

    private EhuntaTerrain() {
    }

    /**
     * Compute the tower origin Y coordinate.
     */
    public static int originY(int highestForestBlock, int minBuildHeight, int maxBuildHeight) {
        // Example: forest top 90 gives 90 + 40 - 2 = 128, putting template row 2 at 130. With a
        // build limit of 320 the origin can be at most 140, so forests topping out above 102 throw
        // rather than clip the 180-block tower.
        final int originY = highestForestBlock + GAP - EhuntaTemplate.MIN_BLOCK_Y;
        if (originY < minBuildHeight || originY + EhuntaTemplate.HEIGHT > maxBuildHeight) {
            throw new IllegalStateException(
                    "\u4e16\u754c\u9ad8\u5ea6\u4e0d\u8db3\u4ee5\u5b8c\u6574\u60ac\u7a7a\u653e\u7f6e ehunta5\uff1b\u4e0d\u4f1a\u964d\u4f4e\u9ad8\u5ea6\u6216\u622a\u65ad\u7ed3\u6784");
        }
        return originY;
    }

    /**
     * Find the highest column top within the area.
     */
    public static int highest(int minX, int minZ, int width, int depth, IntBinaryOperator columnTop) {
        // Stays Integer.MIN_VALUE when width or depth is zero or less.
        int highest = Integer.MIN_VALUE;
        for (int x = minX; x < minX + width; x++) {
            for (int z = minZ; z < minZ + depth; z++) {
                highest = Math.max(highest, columnTop.applyAsInt(x, z));
            }
        }
        return highest;
    }

    /**
     * Top of the canopy above a column, given the ground top, canopy height and canopy thickness.
     */
    public static int canopyTop(int groundTop, int rounded, float threshold) {
        // A threshold of 1 or less means no canopy. Example: ground 70, rounded 19, threshold 5
        // gives 70 + 19 - 2 + 7 - 1 = 93.
        return threshold > 1.0f ? Math.max(groundTop,
                groundTop + rounded - (int) (threshold * 0.5f)
                        + (int) (threshold * 1.5f) - 1) : groundTop;
    }

    public static int highestForest(Structure.GenerationContext context, int minX, int minZ,
            int centerX, int centerZ) {
        var generator = context.f_226622_();
        var terrain = generator instanceof EhuntaTerrainAccess accessor ? accessor : null;
        IntBinaryOperator ground;
        if (terrain != null && terrain.ancientBuildings$warper().isPresent()) {
            NoiseSettings settings = terrain.ancientBuildings$noiseSettings().m_203334_().f_64439_();
            final int horizontal = settings.m_189213_();
            final int vertical = settings.m_189212_();
            final int minY = Math.max(settings.f_158688_(), context.f_226629_().m_141937_());
            final int maxY = Math.min(settings.f_158688_() + settings.f_64508_(),
                    context.f_226629_().m_151558_());
            // maxCell counts the vertical cells from minY to maxY; each column holds maxCell + 1
            // corner samples, one per cell boundary.
            final int minCell = Math.floorDiv(minY, vertical);
            final int maxCell = Math.floorDiv(maxY - minY, vertical);
            // Caches noise columns per horizontal cell, so neighbouring blocks sharing corners
            // fill each column once per call.
            Map<Long, double[]> cache = new HashMap<>();
            BiFunction<Integer, Integer, double[]> sample = (cellX, cellZ) ->
                    cache.computeIfAbsent(key(cellX, cellZ), ignored -> {
                        double[] column = new double[maxCell + 1];
                        terrain.ancientBuildings$fillNoise(column, cellX, cellZ, minCell, maxCell);
                        return column;
                    });
            // Trilinearly blends the four corner columns and scans downward one block at a time;
            // the first Y with positive density, or a Y below the generator's m_6337_ value, is
            // the ground, else minY - 1.
            ground = (x, z) -> {
                int cellX = Math.floorDiv(x, horizontal), cellZ = Math.floorDiv(z, horizontal);
                double dx = Math.floorMod(x, horizontal) / (double) horizontal;
                double dz = Math.floorMod(z, horizontal) / (double) horizontal;
                double[] a = sample.apply(cellX, cellZ), b = sample.apply(cellX + 1, cellZ);
                double[] c = sample.apply(cellX, cellZ + 1), d = sample.apply(cellX + 1, cellZ + 1);
                for (int cell = maxCell - 1; cell >= 0; cell--) {
                    for (int step = vertical - 1; step >= 0; step--) {
                        // Example: vertical 8 and minCell -8 put cell 0, step 0 at Y -64.
                        int y = (minCell + cell) * vertical + step;
                        double dy = step / (double) vertical;
                        double density = lerp(dz,
                                lerp(dx, lerp(dy, a[cell], a[cell + 1]), lerp(dy, b[cell], b[cell + 1])),
                                lerp(dx, lerp(dy, c[cell], c[cell + 1]), lerp(dy, d[cell], d[cell + 1])));
                        if (density > 0.0D || y < generator.m_6337_()) {
                            return y;
                        }
                    }
                }
                return minY - 1;
            };
        } else {
            ground = (x, z) -> generator.m_214096_(x, z, Heightmap.Types.WORLD_SURFACE_WG,
                    context.f_226629_(), context.f_226624_()) - 1;
        }

        Map<Long, Integer> canopy = new HashMap<>();
        // Counts how many of the 3x3 quart cells around (x, z) have the key
        // twilightforest:dark_forest or dark_forest_center when sampled at Y argument 256, giving
        // 0 to 9; cached because neighbouring columns reuse each cell.
        IntBinaryOperator mix = (x, z) -> canopy.computeIfAbsent(key(x, z), ignored -> {
            int value = 0;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (context.f_226623_().m_203407_(x + dx, 256, z + dz,
                                    context.f_226624_().m_224579_())
                            .m_203543_()
                            .map(key -> key.m_135782_().toString())
                            .filter(id -> id.equals("twilightforest:dark_forest")
                                    || id.equals("twilightforest:dark_forest_center"))
                            .isPresent()) {
                        value++;
                    }
                }
            }
            return value;
        });
        // 19 when the generator lacks the hooks, else its canopyHeight or 0; zero skips the
        // canopy.
        int rounded = terrain == null ? 19 : terrain.ancientBuildings$canopyHeight().orElse(0);
        return highest(minX, minZ, EhuntaTemplate.WIDTH, EhuntaTemplate.DEPTH, (x, z) -> {
            int groundY = ground.applyAsInt(x, z);
            if (rounded == 0) {
                return groundY;
            }
            int bx = Math.floorDiv(x, 4), bz = Math.floorDiv(z, 4);
            // fx and fz place the block within its quart cell at 0.125 to 0.875, weighting this
            // cell against the next along +X and +Z.
            float fx = Math.floorMod(x, 4) * 0.25f + 0.125f, fz = Math.floorMod(z, 4) * 0.25f + 0.125f;
            float mixed = mix.applyAsInt(bx, bz) * (1 - fx) * (1 - fz)
                    + mix.applyAsInt(bx + 1, bz) * fx * (1 - fz)
                    + mix.applyAsInt(bx, bz + 1) * (1 - fx) * fz
                    + mix.applyAsInt(bx + 1, bz + 1) * fx * fz;
            // mixed ranges 0 to 9, so threshold runs -4 to 5 and a canopy needs a blend above 5.
            // Within 24 blocks of the center it drops further, by 4 at distance 20, leaving bare
            // ground at the center.
            float threshold = mixed - 4f;
            int distanceX = x - centerX, distanceZ = z - centerZ;
            int distance = (int) Math.sqrt((double) distanceX * distanceX + (double) distanceZ * distanceZ);
            if (distance < 24) {
                threshold -= 24 - distance;
            }
            return canopyTop(groundY, rounded, threshold);
        });
    }

    private static double lerp(double fraction, double a, double b) {
        return a + fraction * (b - a);
    }

    /**
     * Masking z stops its sign extension from overwriting x in the high bits. Example: key(1, -1)
     * is 0x00000001FFFFFFFF.
     */
    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xffffffffL);
    }
}
