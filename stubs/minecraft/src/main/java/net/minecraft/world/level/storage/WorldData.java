// Stand-in for Minecraft's WorldData: the saved world's settings (here its enabled features).
package net.minecraft.world.level.storage;

import net.minecraft.world.flag.FeatureFlagSet;

public class WorldData {
    private final FeatureFlagSet enabledFeatures = FeatureFlagSet.VANILLA;

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }

    private boolean allowCommands = true;

    /** Whether cheats are on for the world (the stand-in's world is made with them). */
    public boolean isAllowCommands() {
        return allowCommands;
    }

    public void setAllowCommands(boolean allowCommands) {
        this.allowCommands = allowCommands;
    }

    /** 1.20's name of {@link #isAllowCommands}. */
    public boolean getAllowCommands() {
        return isAllowCommands();
    }

    /** The world's difficulty (a new world's is easy; the server's world data reads its overworld's). */
    public net.minecraft.world.Difficulty getDifficulty() {
        return net.minecraft.world.Difficulty.EASY;
    }
}
