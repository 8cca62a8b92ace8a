// Stand-in for Minecraft's FeatureFlags: the vanilla feature flag sets.
package net.minecraft.world.flag;

public final class FeatureFlags {
    /** What a new world enables: the vanilla flag. */
    public static final FeatureFlagSet DEFAULT_FLAGS = FeatureFlagSet.VANILLA;
    public static final FeatureFlagSet VANILLA_SET = FeatureFlagSet.VANILLA;

    private FeatureFlags() {
    }
}
