// Stand-in for Minecraft's DifficultyInstance: the local difficulty at a spot (the world's difficulty here).
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }
    // part 090 (nether army)
    /** The share of the special (hard) effects, 0 to 1: the stand-in's worlds are new, so HARD's 0.5 at the start. */
    public float getSpecialMultiplier() {
        return getDifficulty() == Difficulty.HARD ? 0.5F : 0.0F;
    }
}
