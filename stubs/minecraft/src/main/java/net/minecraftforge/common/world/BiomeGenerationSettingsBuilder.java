// Stand-in for Forge's BiomeGenerationSettingsBuilder: a biome's placed features, a list for each
// step of decoration, to change.
package net.minecraftforge.common.world;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class BiomeGenerationSettingsBuilder {
    private final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

    /** The step's features, to change in place. */
    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        return features.computeIfAbsent(step, s -> new ArrayList<>());
    }

    BiomeGenerationSettingsBuilder copy() {
        BiomeGenerationSettingsBuilder copy = new BiomeGenerationSettingsBuilder();
        features.forEach((step, list) -> copy.getFeatures(step).addAll(list));
        return copy;
    }
}
