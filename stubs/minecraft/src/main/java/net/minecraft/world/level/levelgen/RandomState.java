// Stand-in for Minecraft's RandomState: a world's noise state for generation (world generation is the engine's).
package net.minecraft.world.level.levelgen;

public class RandomState {
}
