/*
 * Carves a roughly ellipsoidal, slightly jagged cave around the origin and lines it in layers: a
 * smooth basalt shell, then calcite, then a wall of amethyst and mana ores, with air inside and a
 * pool of pure liquid mana at the bottom centre. Decoration runs only after carving, because it
 * looks for air cells next to sturdy faces. A large cave also gets a chest set into the mana pool.
 * If any block was replaced, the cave is queued with WorldgenSpawnQueue, and the method reports
 * success.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ManaCrystalCaveFeature extends Feature<NoneFeatureConfiguration> {
    public ManaCrystalCaveFeature() { super(NoneFeatureConfiguration.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos center = context.origin();
        // About 22% of caves are large, with 16 horizontal and 10-12 vertical radii; small ones
        // use 10-13 and 7-9. A horizontal radius of at most 16 keeps carving within the
        // neighbouring chunks wherever the origin lies in its chunk.
        boolean large = random.nextFloat() < 0.22F;
        int radiusX = large ? Math.min(16, 16 + random.nextInt(5)) : 10 + random.nextInt(4);
        int radiusY = large ? 10 + random.nextInt(3) : 7 + random.nextInt(3);
        int radiusZ = large ? Math.min(16, 16 + random.nextInt(5)) : 10 + random.nextInt(4);
        // Counts every replaced block, including blocks that were already air; this count alone
        // decides the return value and whether the cave is queued for spawns.
        int changed = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int y = -radiusY; y <= radiusY; y++) {
                for (int z = -radiusZ; z <= radiusZ; z++) {
                    // The value is squared and normalised, so 1.0 is the ellipsoid surface: for
                    // x=12, y=0, z=0 with radiusX=16 it is 0.5625.
                    double distance = ellipsoidDistance(x, y, z, radiusX, radiusY, radiusZ);
                    // A jitter of up to ±0.06 is drawn per cell, so the shell boundaries are
                    // ragged rather than smooth shells.
                    double roughness = (random.nextDouble() - 0.5D) * 0.12D;
                    double shapedDistance = distance + roughness;
                    if (shapedDistance > 1.0D) continue;
                    cursor.setWithOffset(center, x, y, z);
                    BlockState current = level.getBlockState(cursor);
                    // Blocks outside the replaceable list stay as they are and are not counted, so
                    // other structures or ores keep their blocks, leaving gaps in the shells.
                    if (!canReplace(current)) continue;
                    BlockState replacement;
                    // Thresholds apply to the squared distance: with radius 16 on the x axis and
                    // no jitter, x=15 (0.879) is basalt, x=14 (0.766) calcite, x=12 (0.5625) inner
                    // wall, and x=11 (0.473) interior.
                    if (shapedDistance > 0.82D) {
                        replacement = Blocks.SMOOTH_BASALT.defaultBlockState();
                    } else if (shapedDistance > 0.70D) {
                        replacement = Blocks.CALCITE.defaultBlockState();
                    } else if (shapedDistance > 0.53D) {
                        replacement = innerWallState(random);
                    } else if (y < -radiusY * 0.42D && (x * x + z * z) < 10) {
                        replacement = GeneratedMod.PURE_LIQUID_MANA_BLOCK.get().defaultBlockState();
                    } else {
                        replacement = Blocks.AIR.defaultBlockState();
                    }
                    // Block.UPDATE_CLIENTS sends the change to clients without triggering
                    // neighbour updates.
                    level.setBlock(cursor, replacement, Block.UPDATE_CLIENTS);
                    changed++;
                }
            }
        }
        decorateInterior(level, random, center, radiusX, radiusY, radiusZ);
        // This must follow carving, because the cache searches for the mana blocks placed above.
        if (large) placeRelicCache(level, random, center, radiusY);
        if (changed > 0) {
            WorldgenSpawnQueue.queueManaCave(level.getLevel(), center, large);
        }
        return changed > 0;
    }

    /**
     * Scans nine columns, the centre first and then offsets 1 and 2 along each horizontal axis,
     * each from the centre height down to radiusY below it. The first mana block found becomes the
     * chest, so at most one chest is placed, and none if no mana block is hit.
     */
    private static void placeRelicCache(WorldGenLevel level, RandomSource random, BlockPos center, int radiusY) {
        int[][] offsets = new int[][]{{0,0},{1,0},{-1,0},{0,1},{0,-1},{2,0},{-2,0},{0,2},{0,-2}};
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int[] offset : offsets) {
            for (int depth = 0; depth <= radiusY; depth++) {
                cursor.set(center.getX() + offset[0], center.getY() - depth, center.getZ() + offset[1]);
                if (!level.getBlockState(cursor).is(GeneratedMod.PURE_LIQUID_MANA_BLOCK.get())) continue;
                placeChest(level, random, cursor);
                return;
            }
        }
    }

    /**
     * Places a chest with a random horizontal facing. It attaches the loot table and a random seed
     * instead of filling slots now.
     */
    private static void placeChest(WorldGenLevel level, RandomSource random, BlockPos pos) {
        BlockState chest = Blocks.CHEST.defaultBlockState()
            .setValue(ChestBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random));
        // The caller passes its mutable cursor, so an immutable copy is stored in the level.
        level.setBlock(pos.immutable(), chest, Block.UPDATE_CLIENTS);
        // The pattern match skips the loot table when the block entity at this position is not a
        // randomizable container.
        if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container) {
            container.setLootTable(CACHE_LOOT, random.nextLong());
        }
    }

    private static final ResourceKey<LootTable> CACHE_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
        ResourceLocation.fromNamespaceAndPath("dimensional_mana", "chests/mana_crystal_cave_cache"));

    /**
     * Weights per 100 rolls: 48 amethyst, 15 budding amethyst, 15 lesser, 10 medium, 7 advanced
     * and 5 supreme ore.
     */
    private static BlockState innerWallState(RandomSource random) {
        int roll = random.nextInt(100);
        if (roll < 48) return Blocks.AMETHYST_BLOCK.defaultBlockState();
        if (roll < 63) return Blocks.BUDDING_AMETHYST.defaultBlockState();
        if (roll < 78) return GeneratedMod.MOD_BLOCKS.get("lesser_mana_crystal_ore").get().defaultBlockState();
        if (roll < 88) return GeneratedMod.MOD_BLOCKS.get("medium_mana_crystal_ore").get().defaultBlockState();
        if (roll < 95) return GeneratedMod.MOD_BLOCKS.get("advanced_mana_crystal_ore").get().defaultBlockState();
        return GeneratedMod.MOD_BLOCKS.get("supreme_mana_crystal_ore").get().defaultBlockState();
    }

    private static void decorateInterior(WorldGenLevel level, RandomSource random, BlockPos center, int radiusX, int radiusY, int radiusZ) {
        // Integer division applies; for a large cave of 16×11×16 that is 2816/9 = 312 attempts,
        // while a small 10×7×10 cave gives 77 and is raised to 110.
        int attempts = Math.max(110, radiusX * radiusY * radiusZ / 9);
        for (int i = 0; i < attempts; i++) {
            // Each offset is nextInt(2r-3) - r + 2, which spans -(r-2) to r-2; with r=10,
            // nextInt(17) gives -8..8. Radii are at least 7 here, so the bound stays positive.
            BlockPos cavityPos = center.offset(
                random.nextInt(radiusX * 2 - 3) - radiusX + 2,
                random.nextInt(radiusY * 2 - 3) - radiusY + 2,
                random.nextInt(radiusZ * 2 - 3) - radiusZ + 2);
            if (!level.getBlockState(cavityPos).isAir()) continue;
            Direction facing = Direction.getRandom(random);
            // The support is the block behind the cluster, so the cluster points away from the
            // face it sits on.
            BlockPos supportPos = cavityPos.relative(facing.getOpposite());
            BlockState support = level.getBlockState(supportPos);
            if (!support.isFaceSturdy(level, supportPos, facing)) continue;
            // Weights: 3 special cluster, 67 amethyst cluster, 18 large bud and 12 medium bud.
            int roll = random.nextInt(100);
            BlockState cluster;
            if (roll < 3) {
                cluster = GeneratedMod.MOD_BLOCKS.get("special_mana_crystal_cluster").get().defaultBlockState();
            } else if (roll < 70) {
                cluster = Blocks.AMETHYST_CLUSTER.defaultBlockState();
            } else if (roll < 88) {
                cluster = Blocks.LARGE_AMETHYST_BUD.defaultBlockState();
            } else {
                cluster = Blocks.MEDIUM_AMETHYST_BUD.defaultBlockState();
            }
            cluster = cluster.setValue(AmethystClusterBlock.FACING, facing)
                .setValue(AmethystClusterBlock.WATERLOGGED, false);
            level.setBlock(cavityPos, cluster, Block.UPDATE_CLIENTS);
        }
        // Between one and three extra special clusters are attempted after the random decoration
        // pass.
        int specialCount = 1 + random.nextInt(3);
        for (int i = 0; i < specialCount; i++) {
            placeGuaranteedSpecialCluster(level, random, center, radiusX, radiusY, radiusZ);
        }
    }

    /**
     * Samples up to 180 air cells in the same inset box and tries all six directions in
     * Direction.values() order. It places a cluster on the first sturdy support it finds, and
     * places nothing if every attempt misses.
     */
    private static void placeGuaranteedSpecialCluster(WorldGenLevel level, RandomSource random, BlockPos center, int radiusX, int radiusY, int radiusZ) {
        for (int attempt = 0; attempt < 180; attempt++) {
            BlockPos cavityPos = center.offset(
                random.nextInt(radiusX * 2 - 3) - radiusX + 2,
                random.nextInt(radiusY * 2 - 3) - radiusY + 2,
                random.nextInt(radiusZ * 2 - 3) - radiusZ + 2);
            if (!level.getBlockState(cavityPos).isAir()) continue;
            for (Direction facing : Direction.values()) {
                BlockPos supportPos = cavityPos.relative(facing.getOpposite());
                BlockState support = level.getBlockState(supportPos);
                if (!support.isFaceSturdy(level, supportPos, facing)) continue;
                BlockState cluster = GeneratedMod.MOD_BLOCKS.get("special_mana_crystal_cluster").get().defaultBlockState()
                    .setValue(AmethystClusterBlock.FACING, facing)
                    .setValue(AmethystClusterBlock.WATERLOGGED, false);
                level.setBlock(cavityPos, cluster, Block.UPDATE_CLIENTS);
                return;
            }
        }
    }

    /**
     * Water is on the list, so a cave carved through an aquifer removes its water.
     */
    private static boolean canReplace(BlockState state) {
        return state.isAir()
            || state.is(Blocks.STONE)
            || state.is(Blocks.DEEPSLATE)
            || state.is(Blocks.TUFF)
            || state.is(Blocks.GRANITE)
            || state.is(Blocks.DIORITE)
            || state.is(Blocks.ANDESITE)
            || state.is(Blocks.DIRT)
            || state.is(Blocks.GRAVEL)
            || state.is(Blocks.WATER);
    }

    /**
     * No square root is taken; comparing the squared sum with 1.0 gives the same boundary test.
     */
    private static double ellipsoidDistance(int x, int y, int z, int radiusX, int radiusY, int radiusZ) {
        double nx = x / (double) radiusX;
        double ny = y / (double) radiusY;
        double nz = z / (double) radiusZ;
        return nx * nx + ny * ny + nz * nz;
    }
}
