// Stand-in for Minecraft's LevelData: a world's saved settings (only hardcore is asked).
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean isHardcore();
}
