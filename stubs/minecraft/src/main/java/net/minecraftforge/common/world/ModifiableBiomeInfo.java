// Stand-in for Forge's ModifiableBiomeInfo: a biome's settings as the game made it and as the biome
// modifiers left it (the stand-in's biome settings are its generation settings' feature lists and its spawners).
package net.minecraftforge.common.world;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class ModifiableBiomeInfo {
    private final BiomeInfo originalBiomeInfo;
    private BiomeInfo modifiedBiomeInfo;

    public ModifiableBiomeInfo(BiomeInfo originalBiomeInfo) {
        this.originalBiomeInfo = originalBiomeInfo;
    }

    /** The settings in use: as modified once the modifiers ran, else the original ones. */
    public BiomeInfo get() {
        return modifiedBiomeInfo == null ? originalBiomeInfo : modifiedBiomeInfo;
    }

    /** Runs the modifiers on a copy of the original settings, phase after phase, and keeps the result. */
    public void applyBiomeModifiers(Holder<Biome> biome, List<BiomeModifier> biomeModifiers) {
        BiomeInfo.Builder builder = BiomeInfo.Builder.copyOf(originalBiomeInfo);
        for (BiomeModifier.Phase phase : BiomeModifier.Phase.values()) {
            for (BiomeModifier modifier : biomeModifiers) {
                modifier.modify(biome, phase, builder);
            }
        }
        modifiedBiomeInfo = builder.build();
    }

    public record BiomeInfo(BiomeGenerationSettingsBuilder generationSettings, net.minecraft.world.level.biome.MobSpawnSettings mobSpawnSettings) {
        public BiomeInfo(BiomeGenerationSettingsBuilder generationSettings) {
            this(generationSettings, net.minecraft.world.level.biome.MobSpawnSettings.EMPTY);
        }

        public static class Builder {
            private final BiomeGenerationSettingsBuilder generationSettings;
            private net.minecraft.world.level.biome.MobSpawnSettings mobSpawnSettings = net.minecraft.world.level.biome.MobSpawnSettings.EMPTY;

            private Builder(BiomeGenerationSettingsBuilder generationSettings) {
                this.generationSettings = generationSettings;
            }

            public static Builder copyOf(BiomeInfo original) {
                Builder builder = new Builder(original.generationSettings().copy());
                builder.mobSpawnSettings = original.mobSpawnSettings();
                return builder;
            }

            public BiomeGenerationSettingsBuilder getGenerationSettings() {
                return generationSettings;
            }

            public BiomeInfo build() {
                return new BiomeInfo(generationSettings, mobSpawnSettings);
            }
        }
    }
}
