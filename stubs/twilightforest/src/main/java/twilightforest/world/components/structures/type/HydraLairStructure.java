// Stand-in for Twilight Forest's HydraLairStructure: a landmark whose own pieces are not stood in, so it builds none.
package twilightforest.world.components.structures.type;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import twilightforest.world.components.structures.util.LandmarkStructure;

public class HydraLairStructure extends LandmarkStructure {
    @Override
    protected StructurePiece getFirstPiece(GenerationContext context, RandomSource random, ChunkPos chunkPos, int x, int y, int z) {
        return null;
    }
}
