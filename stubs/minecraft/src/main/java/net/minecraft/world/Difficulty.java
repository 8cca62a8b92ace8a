// Stand-in for Minecraft's Difficulty: the world's difficulty, set by /difficulty.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public String getKey() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
