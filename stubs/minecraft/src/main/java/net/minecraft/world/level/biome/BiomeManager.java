// Stand-in for Minecraft's BiomeManager: biome lookups during generation (world generation is the engine's).
package net.minecraft.world.level.biome;

public class BiomeManager {
}
