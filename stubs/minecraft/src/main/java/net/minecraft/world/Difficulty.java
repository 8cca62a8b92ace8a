// Stand-in for Minecraft's Difficulty: the world's difficulty, set by /difficulty.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    /** 0 to 3, peaceful to hard. */
    public int getId() {
        return ordinal();
    }

    public String getKey() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
