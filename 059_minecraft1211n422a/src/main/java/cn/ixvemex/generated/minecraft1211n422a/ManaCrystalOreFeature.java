/*
 * Scatters veins of four mana crystal ore tiers through a 16×16 column beside the origin. Each
 * vein is built as an OreConfiguration and handed to the vanilla ore feature. Each tier index
 * selects a per-chunk attempt rate, a height band and a maximum vein size from parallel arrays. An
 * attempt can add a companion vein of another tier or a bonus vein near amethyst. A rare pass adds
 * one special crystal cluster. The method returns true if any of these placements succeeded.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.structure.templatesystem.TagMatchTest;

public final class ManaCrystalOreFeature extends Feature<NoneFeatureConfiguration> {
    // Per-tier settings: average vein attempts per chunk, uniform height range and maximum vein size.
    private static final double[] ATTEMPTS_PER_CHUNK = {12.0D, 6.0D, 3.0D, 1.5D};
    /**
     * These arrays are indexed by tier and must match ATTEMPTS_PER_CHUNK in length, since the loop
     * bound comes from that array.
     */
    private static final int[] MIN_Y = {-48, -48, -48, -56};
    private static final int[] MAX_Y = {72, 40, 24, 8};
    private static final int[] MAX_VEIN_SIZE = {16, 9, 7, 4};

    public ManaCrystalOreFeature() { super(NoneFeatureConfiguration.CODEC); }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        boolean placed = false;
        for (int tier = 0; tier < ATTEMPTS_PER_CHUNK.length; tier++) {
            // Fractional rates keep their average; 1.5 yields 1 or 2 attempts with equal chance.
            int attempts = stochasticRound(random, ATTEMPTS_PER_CHUNK[tier]);
            for (int attempt = 0; attempt < attempts; attempt++) {
                BlockPos target = randomPosition(random, origin, MIN_Y[tier], MAX_Y[tier]);
                // The |= operator keeps every placement running and records whether any succeeded.
                placed |= placeTier(level, context, random, target, tier);

                // For the first three tiers, a 5% chance of a nearby vein of another of those tiers.
                if (tier < 3 && random.nextDouble() < 0.05D) {
                    // Picks one of the other two of the first three tiers: nextInt(2) gives 0 or
                    // 1, and values at or above the current tier shift up one, so for tier 1 a
                    // roll of 0 stays 0 and 1 becomes 2.
                    int companionTier = random.nextInt(2);
                    if (companionTier >= tier) companionTier++;
                    BlockPos companionTarget = target.offset(
                        random.nextInt(9) - 4, random.nextInt(7) - 3, random.nextInt(9) - 4);
                    placed |= placeTier(level, context, random, companionTarget, companionTier);
                }

                // Extra vein of the same tier next to amethyst geodes.
                if (isNearAmethystGeode(level, target)) {
                    BlockPos bonusTarget = target.offset(
                        random.nextInt(17) - 8, random.nextInt(13) - 6, random.nextInt(17) - 8);
                    placed |= placeTier(level, context, random, bonusTarget, tier);
                }
            }
        }

        // Rare natural special-crystal cluster.
        if (random.nextInt(24) == 0) {
            BlockPos clusterTarget = randomPosition(random, origin, -56, 32);
            placed |= placeSpecialCluster(level, random, clusterTarget);
        }
        return placed;
    }

    private boolean placeTier(
        WorldGenLevel level,
        FeaturePlaceContext<NoneFeatureConfiguration> context,
        RandomSource random,
        BlockPos target,
        int tier
    ) {
        // Tier 3, and any higher index, falls through to the supreme ore.
        BlockState ore = switch (tier) {
            case 0 -> GeneratedMod.MOD_BLOCKS.get("lesser_mana_crystal_ore").get().defaultBlockState();
            case 1 -> GeneratedMod.MOD_BLOCKS.get("medium_mana_crystal_ore").get().defaultBlockState();
            case 2 -> GeneratedMod.MOD_BLOCKS.get("advanced_mana_crystal_ore").get().defaultBlockState();
            default -> GeneratedMod.MOD_BLOCKS.get("supreme_mana_crystal_ore").get().defaultBlockState();
        };
        // The same ore state is used for both the stone and the deepslate replaceable tags, so no
        // separate deepslate variant exists.
        List<OreConfiguration.TargetBlockState> targets = List.of(
            OreConfiguration.target(new TagMatchTest(BlockTags.STONE_ORE_REPLACEABLES), ore),
            OreConfiguration.target(new TagMatchTest(BlockTags.DEEPSLATE_ORE_REPLACEABLES), ore)
        );
        // Vein size runs from 1 to MAX_VEIN_SIZE[tier]; 0.15 is the chance to discard an ore block
        // exposed to air.
        OreConfiguration config = new OreConfiguration(targets, 1 + random.nextInt(MAX_VEIN_SIZE[tier]), 0.15F);
        return Feature.ORE.place(config, level, context.chunkGenerator(), random, target);
    }

    /**
     * Tries 32 random supports within ±6 blocks of the centre. A support must be solid and sturdy
     * on a randomly chosen face, and that face must have air in front of it. The first match gets
     * a cluster pointing away from the support.
     */
    private boolean placeSpecialCluster(WorldGenLevel level, RandomSource random, BlockPos center) {
        for (int search = 0; search < 32; search++) {
            BlockPos supportPos = center.offset(random.nextInt(13) - 6, random.nextInt(13) - 6, random.nextInt(13) - 6);
            BlockState support = level.getBlockState(supportPos);
            if (!support.isSolid()) continue;
            var direction = net.minecraft.core.Direction.getRandom(random);
            BlockPos clusterPos = supportPos.relative(direction);
            if (!level.getBlockState(clusterPos).isAir() || !support.isFaceSturdy(level, supportPos, direction)) continue;
            BlockState cluster = GeneratedMod.MOD_BLOCKS.get("special_mana_crystal_cluster").get().defaultBlockState()
                .setValue(AmethystClusterBlock.FACING, direction)
                .setValue(AmethystClusterBlock.WATERLOGGED, false);
            level.setBlock(clusterPos, cluster, Block.UPDATE_CLIENTS);
            return true;
        }
        return false;
    }

    private static int stochasticRound(RandomSource random, double value) {
        int whole = (int) value;
        return whole + (random.nextDouble() < value - whole ? 1 : 0);
    }

    /**
     * Height is inclusive on both ends: for -48..72, nextInt(121) covers all 121 levels.
     */
    private static BlockPos randomPosition(RandomSource random, BlockPos origin, int minY, int maxY) {
        return new BlockPos(
            origin.getX() + random.nextInt(16),
            minY + random.nextInt(maxY - minY + 1),
            origin.getZ() + random.nextInt(16));
    }

    private static final int GEODE_MAX_Y = 32;
    private static final int GEODE_STEP = 4;

    /**
     * Samples a 5×5×5 grid at 4-block spacing across ±8 blocks (125 reads) and stops at the first
     * amethyst or budding amethyst block. Centres above y 32 are rejected without reading any
     * block. Amethyst from any source counts, including crystal cave walls.
     */
    private static boolean isNearAmethystGeode(WorldGenLevel level, BlockPos center) {
        if (center.getY() > GEODE_MAX_Y) return false;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -8; x <= 8; x += GEODE_STEP) {
            for (int y = -8; y <= 8; y += GEODE_STEP) {
                for (int z = -8; z <= 8; z += GEODE_STEP) {
                    cursor.setWithOffset(center, x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    if (state.is(Blocks.AMETHYST_BLOCK) || state.is(Blocks.BUDDING_AMETHYST)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
