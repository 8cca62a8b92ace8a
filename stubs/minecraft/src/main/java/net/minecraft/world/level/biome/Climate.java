// Stand-in for Minecraft's Climate: the climate noise that biome sources sample (world generation is the engine's).
package net.minecraft.world.level.biome;

public class Climate {
    /**
     * Empty here; Minecraft's Sampler holds the climate density functions.
     */
    public static class Sampler {
    }
}
