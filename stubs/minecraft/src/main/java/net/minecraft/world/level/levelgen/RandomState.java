// Stand-in for Minecraft's RandomState: a world's noise state for generation (world generation is the engine's).
package net.minecraft.world.level.levelgen;

public class RandomState {
    private final net.minecraft.world.level.biome.Climate.Sampler sampler = new net.minecraft.world.level.biome.Climate.Sampler();

    /** The climate sampler the biome source picks biomes with. */
    public net.minecraft.world.level.biome.Climate.Sampler sampler() {
        return sampler;
    }
}
