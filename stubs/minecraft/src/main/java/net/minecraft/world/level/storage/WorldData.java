// Stand-in for Minecraft's WorldData: the saved world's settings (here its enabled features).
package net.minecraft.world.level.storage;

import net.minecraft.world.flag.FeatureFlagSet;

public class WorldData {
    private final FeatureFlagSet enabledFeatures = FeatureFlagSet.VANILLA;

    public FeatureFlagSet enabledFeatures() {
        return enabledFeatures;
    }
}
