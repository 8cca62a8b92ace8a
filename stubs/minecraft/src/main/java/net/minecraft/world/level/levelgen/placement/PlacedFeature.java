// Stand-in for Minecraft's PlacedFeature: a configured feature and where it is placed (the
// placement itself is world generation, the engine's, and not here).
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

public record PlacedFeature(Holder<ConfiguredFeature<?, ?>> feature) {
    /** The configured feature and those it holds. */
    public Stream<ConfiguredFeature<?, ?>> getFeatures() {
        return feature.value().getFeatures();
    }
}
