// Stand-in for Minecraft's LevelStem: a dimension as the world's settings list it (an entry of the
// LEVEL_STEM registry; the stand-in keeps no generator).
package net.minecraft.world.level.dimension;

public final class LevelStem {
}
