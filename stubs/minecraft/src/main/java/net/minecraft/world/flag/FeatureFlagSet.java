// Stand-in for Minecraft's FeatureFlagSet: a set of feature flags (vanilla, bundle, trade_rebalance...).
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    /** The vanilla flag alone: what a new world enables and what the game's items need. */
    public static final FeatureFlagSet VANILLA = new FeatureFlagSet(Set.of("minecraft:vanilla"));

    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }
}
