// Stand-in for Minecraft's Feature: a kind of thing world generation places, by name (placing it is
// the engine's).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;

public class Feature<FC extends FeatureConfiguration> {
    public static final Feature<NoneFeatureConfiguration> NO_OP = new Feature<>("no_op");
    public static final Feature<OreConfiguration> ORE = new Feature<>("ore");
    private final String name;

    public Feature(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Places the feature there; false when it placed nothing (the stand-in's features place nothing: generation is the engine's). */
    public boolean place(FC config, net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.chunk.ChunkGenerator generator,
            net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos) {
        return false;
    }
}
