// Stand-in for Minecraft's FeaturePlaceContext: where a feature is placed, in which level, with
// which random source and configuration.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class FeaturePlaceContext<FC extends FeatureConfiguration> {
    private final WorldGenLevel level;
    private final RandomSource random;
    private final BlockPos origin;
    private final FC config;

    public FeaturePlaceContext(WorldGenLevel level, RandomSource random, BlockPos origin, FC config) {
        this.level = level;
        this.random = random;
        this.origin = origin;
        this.config = config;
    }

    public WorldGenLevel level() {
        return level;
    }

    public RandomSource random() {
        return random;
    }

    public BlockPos origin() {
        return origin;
    }

    public FC config() {
        return config;
    }

    /** The generator of the level it places in (part 059). */
    public net.minecraft.world.level.chunk.ChunkGenerator chunkGenerator() {
        // Taken from the level; vanilla keeps the generator passed in.
        return level.getLevel().getChunkSource().getGenerator();
    }
}
