// Stand-in for Minecraft's BiomeSource: which biome stands at a spot (world generation is the engine's).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** A biome source in data (the stand-in reads none: no dimension data ships). */
    public static final Codec<BiomeSource> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<BiomeSource> parse(DynamicOps<T> ops, T input) {
            return DataResult.error(() -> "The stand-in reads no biome source from data");
        }
    };

    protected abstract Codec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    public Set<Holder<Biome>> possibleBiomes() {
        // Collected anew on each call, where Minecraft's source computes this set once.
        return collectPossibleBiomes().collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }

    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    /** The plains of the stand-in's world everywhere: the overworld's biome source here. */
    public static final class Fixed extends BiomeSource {
        private final Holder<Biome> biome;

        public Fixed(Holder<Biome> biome) {
            this.biome = biome;
        }

        @Override
        protected Codec<? extends BiomeSource> codec() {
            return CODEC;
        }

        @Override
        protected Stream<Holder<Biome>> collectPossibleBiomes() {
            return Stream.of(biome);
        }

        @Override
        public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
            return biome;
        }
    }
}
