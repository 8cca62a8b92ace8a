// Stand-in for Twilight Forest's ChunkGeneratorTwilight: its noise settings, canopy height and warper, and
// its noise columns and hills (world generation is the engine's: the stand-in samples and raises nothing).
package twilightforest.world.components.chunkgenerators;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

public class ChunkGeneratorTwilight {
    private final Holder<NoiseGeneratorSettings> noiseGeneratorSettings;
    private final Optional<Integer> darkForestCanopyHeight;
    private final Optional<?> warper;

    public ChunkGeneratorTwilight(Holder<NoiseGeneratorSettings> noiseGeneratorSettings, Optional<Integer> darkForestCanopyHeight, Optional<?> warper) {
        this.noiseGeneratorSettings = noiseGeneratorSettings;
        this.darkForestCanopyHeight = darkForestCanopyHeight;
        this.warper = warper;
    }

    /** Fills the column's noise from minY to maxY (the engine's noise). */
    protected void fillNoiseColumn(double[] noise, int x, int z, int minY, int maxY) {
    }

    /** Raises the hill of a landmark around the chunk (the engine's terrain). */
    protected void raiseHills(WorldGenRegion region, ChunkAccess chunk, int size, boolean hydra, int diameter, int x, int z, int dx, int dz, float height) {
    }
}
