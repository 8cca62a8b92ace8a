/*
 * Adds a chance for vanilla bamboo to sprout a bamboo shoot nearby each time it grows. A game-bus
 * listener passes only server-side bamboo growth to onBambooGrew. That method rolls the chance,
 * walks down to the bottom of the stalk and stops if the area already holds enough shoots. It then
 * tries a few random spots around the base and places at most one shoot.
 */
package cn.ixvemex.generated.moda119c52d;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;

/**
 * 竹笋：原版竹子在成长时，有一定概率在附近地面生长出竹笋。
 *
 * <p>监听 {@link CropGrowEvent.Post} 拿到竹子成长的位置，依概率在竹子根部附近长笋。
 */
public final class BambooShootGrowth {
    /** 每次竹子成长时长出竹笋的概率 */
    private static final float CHANCE = 0.1F;
    /** 附近已有 >= 3 根竹笋则不再长 */
    private static final int MAX_AROUND = 3;
    /** 橫向 ±2（5x5 包围盒） */
    private static final int RADIUS = 2;
    /** 找可生长位置的随机尝试次数 */
    private static final int ATTEMPTS = 8;

    private BambooShootGrowth() {}

    /**
     * Must be called once during mod construction; GeneratedMod's constructor does this, and each
     * call adds another listener.
     */
    public static void init() {
        NeoForge.EVENT_BUS.addListener(BambooShootGrowth::onCropGrowPost);
    }

    /** 监听 CropGrowEvent.Post，只处理服务端的竹子成长。 */
    private static void onCropGrowPost(CropGrowEvent.Post event) {
        // Client-side levels are skipped, so block placement only happens on the server.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (event.getState().is(Blocks.BAMBOO)) {
            onBambooGrew(serverLevel, event.getPos());
        }
    }

    /** 竹子刚成长一次：依概率在底部竹笋附近长出一根竹笋。 */
    public static void onBambooGrew(ServerLevel level, BlockPos bambooPos) {
        RandomSource random = level.random;
        // nextFloat returns a value in [0,1), so only rolls below 0.1 continue, which is about one
        // growth in ten.
        if (random.nextFloat() >= CHANCE) {
            return;
        }

        // 从这次成长的位置向下追到竹子根部
        BlockPos base = bottomOfStalk(level, bambooPos);
        // 附近竹笋已够多就不再长
        if (countShootsAround(level, base) >= MAX_AROUND) {
            return;
        }

        // 在水平横向 +-2、高度 +-1 范围内找能长的空位
        for (int i = 0; i < ATTEMPTS; i++) {
            // nextInt(5) - 2 yields an offset from -2 to 2, which matches the RADIUS used by the
            // count.
            int ox = random.nextInt(2 * RADIUS + 1) - RADIUS;
            int oz = random.nextInt(2 * RADIUS + 1) - RADIUS;
            // The centre column is the stalk itself, so that attempt is spent and does not count
            // as a placement.
            if (ox == 0 && oz == 0) {
                continue;
            }
            // nextInt(3) - 1 gives -1, 0 or 1, which lets shoots follow ground one block above or
            // below the base.
            int oy = random.nextInt(3) - 1;
            BlockPos candidate = base.offset(ox, oy, oz);
            // 没加载好的 chunk 别动
            if (!level.isLoaded(candidate) || !level.isInWorldBounds(candidate)) {
                continue;
            }
            if (!level.getBlockState(candidate).isAir()) {
                continue;
            }
            // This soil check is stricter than canSurvive alone, so shoots from growth land only
            // on dirt or grass blocks.
            if (!isSoil(level.getBlockState(candidate.below()))) {
                continue;
            }
            BlockState sprout = GeneratedMod.BAMBOO_SHOOT.get().defaultBlockState();
            if (!sprout.canSurvive(level, candidate)) {
                continue;
            }
            // Returning after the first success caps growth at one shoot per bamboo growth; if all
            // 8 attempts fail, nothing is placed.
            level.setBlockAndUpdate(candidate, sprout);
            return;
        }
    }

    /** 从竹子方块向下走到竹子的最底部。 */
    private static BlockPos bottomOfStalk(ServerLevel level, BlockPos start) {
        BlockPos pos = start;
        int guard = 0;
        // The guard stops the walk after 64 steps, so a very tall stalk gives a position up to 64
        // blocks below the start.
        while (guard++ < 64 && level.getBlockState(pos.below()).is(Blocks.BAMBOO)) {
            pos = pos.below();
        }
        return pos;
    }

    /** 统计 {@code base} 为中心、水平 ±RADIUS、高度 {-1,0,1} 范围内的竹笋数量。 */
    private static int countShootsAround(ServerLevel level, BlockPos base) {
        int count = 0;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    if (level.getBlockState(base.offset(dx, dy, dz)).is(GeneratedMod.BAMBOO_SHOOT.get())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    private static boolean isSoil(BlockState below) {
        return below.is(Blocks.DIRT) || below.is(Blocks.GRASS_BLOCK);
    }
}
