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

    /** A mod's feature, read from its configuration by the codec; named by its registry id. */
    public Feature(com.mojang.serialization.Codec<FC> codec) {
        this.name = null;
    }

    /** Places the feature there; whether anything was placed (the vanilla features' placing is the engine's). */
    public boolean place(FeaturePlaceContext<FC> context) {
        return false;
    }

    @Override
    public String toString() {
        return name != null ? name : String.valueOf(net.minecraft.core.registries.BuiltInRegistries.FEATURE.getKey(this));
    }

    /** Places the feature there; false when it placed nothing (the stand-in's features place nothing: generation is the engine's). */
    public boolean place(FC config, net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.chunk.ChunkGenerator generator,
            net.minecraft.util.RandomSource random, net.minecraft.core.BlockPos pos) {
        // Always false and never calls place(context), unlike vanilla, which passes a context to
        // it.
        return false;
    }
}
