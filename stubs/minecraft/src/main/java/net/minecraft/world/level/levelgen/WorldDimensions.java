// Stand-in for Minecraft's WorldDimensions: a new world's dimensions; here the overworld's generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record WorldDimensions(ChunkGenerator overworld) {
    public WorldDimensions replaceOverworldGenerator(RegistryAccess registryAccess, ChunkGenerator generator) {
        // Ignores registryAccess, which vanilla uses.
        return new WorldDimensions(generator);
    }
}
