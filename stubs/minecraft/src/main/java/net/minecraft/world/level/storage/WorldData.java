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
}
