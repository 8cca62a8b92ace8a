// Stand-in for Minecraft's Blender: blends new chunks into old terrain (world generation is the engine's).
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
