// Stand-in for Minecraft's LevelHeightAccessor: the lowest and highest build heights of a world or chunk.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    int getMaxBuildHeight();
}
