// Stand-in for Minecraft's WorldGenRegion: the chunks around one in generation (world generation is the engine's).
package net.minecraft.server.level;

public class WorldGenRegion {
}
