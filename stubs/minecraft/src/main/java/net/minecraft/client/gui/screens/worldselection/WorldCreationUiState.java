// Stand-in for Minecraft's WorldCreationUiState: what the Create World screen has set so far; a new
// world starts on the overworld's noise generator over the stand-in's plains.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldCreationUiState {
    private WorldCreationContext settings = new WorldCreationContext(new WorldDimensions(new NoiseBasedChunkGenerator(
        new BiomeSource.Fixed(Holder.direct(Biome.PLAINS)), Holder.direct(NoiseGeneratorSettings.OVERWORLD))), RegistryAccess.Frozen.INSTANCE);

    public WorldCreationContext getSettings() {
        return settings;
    }

    public void updateDimensions(WorldCreationContext.DimensionsUpdater updater) {
        settings = new WorldCreationContext(updater.apply(settings.worldgenLoadContext(), settings.selectedDimensions()),
            settings.worldgenLoadContext());
    }
}
