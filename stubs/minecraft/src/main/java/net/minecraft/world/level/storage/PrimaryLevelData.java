// Stand-in for Minecraft's PrimaryLevelData: a world's saved settings, here its difficulty (the level's,
// as /difficulty sets it) and whether that is locked (never, in the stand-in's world), and hardcore (never).
package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

public class PrimaryLevelData implements LevelData {
    private final Level level;

    public PrimaryLevelData(Level level) {
        this.level = level;
    }

    public Difficulty getDifficulty() {
        return level.difficulty;
    }

    public boolean isDifficultyLocked() {
        // Always false here; the game reads the saved lock.
        return false;
    }

    @Override
    public boolean isHardcore() {
        return false;
    }

    @Override
    public long getGameTime() {
        return level.getGameTime();
    }
}
