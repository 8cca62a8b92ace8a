// Stand-in for Minecraft's WorldCreationContext: the settings of a world being created.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.levelgen.WorldDimensions;

public record WorldCreationContext(WorldDimensions selectedDimensions, RegistryAccess.Frozen worldgenLoadContext) {
    public interface DimensionsUpdater {
        WorldDimensions apply(RegistryAccess.Frozen registryAccess, WorldDimensions dimensions);
    }
}
