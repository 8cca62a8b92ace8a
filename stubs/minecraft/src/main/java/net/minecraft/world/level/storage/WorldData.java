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
    // part 090 (nether army)
    private net.minecraft.server.MinecraftServer server;

    public WorldData() {
    }

    public WorldData(net.minecraft.server.MinecraftServer server) {
        this.server = server;
    }

    /** The world's difficulty (the overworld's). */
    public net.minecraft.world.Difficulty getDifficulty() {
        // With no server this stub gives NORMAL; the game reads the saved setting.
        return server == null ? net.minecraft.world.Difficulty.NORMAL : server.overworld().getDifficulty();
    }

    public boolean isDifficultyLocked() {
        return server != null && ((PrimaryLevelData) server.overworld().getLevelData()).isDifficultyLocked();
    }

    /** 1.20's name of {@link #isAllowCommands}. */
    public boolean getAllowCommands() {
        return isAllowCommands();
    }
}
