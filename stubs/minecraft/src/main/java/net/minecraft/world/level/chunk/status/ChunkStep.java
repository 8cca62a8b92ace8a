// Stand-in for Minecraft's ChunkStep: one step of chunk generation, towards its target status.
package net.minecraft.world.level.chunk.status;

public record ChunkStep(ChunkStatus targetStatus) {
}
