// Stand-in for Minecraft's LevelReader: a world read for its blocks, as a block's survival asks it.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
