/*
 * Hooks a chunk generator provides so EhuntaTerrain can read its noise settings, canopy height and
 * warper presence, and fill one column of density samples.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

public interface EhuntaTerrainAccess {
    Holder<NoiseGeneratorSettings> ancientBuildings$noiseSettings();

    Optional<Integer> ancientBuildings$canopyHeight();

    Optional<?> ancientBuildings$warper();

    void ancientBuildings$fillNoise(double[] column, int cellX, int cellZ, int minCell,
            int maxCell);
}
