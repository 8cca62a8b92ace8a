// Stand-in for Twilight Forest's LandmarkStructure: a landmark that starts from one first piece in the
// middle of its chunk, at sea level (the landmarks' own pieces are Twilight Forest's and not stood in).
package twilightforest.world.components.structures.util;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public abstract class LandmarkStructure extends Structure {
    /** The landmark's first piece at that spot, or null where the landmark builds none. */
    protected abstract StructurePiece getFirstPiece(GenerationContext context, RandomSource random, ChunkPos chunkPos, int x, int y, int z);

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        ChunkPos chunk = context.chunkPos();
        int x = chunk.getMiddleBlockX(), z = chunk.getMiddleBlockZ(), y = context.chunkGenerator().getSeaLevel() + 1;
        StructurePiece first = getFirstPiece(context, RandomSource.create(context.seed() ^ chunk.toLong()), chunk, x, y, z);
        return first == null ? Optional.empty() : Optional.of(getStructurePieceGenerationStubFunction(first, context, x, y, z));
    }

    /** The start of the landmark: its first piece, at the spot. */
    protected GenerationStub getStructurePieceGenerationStubFunction(StructurePiece startingPiece, GenerationContext context, int x, int y, int z) {
        return new GenerationStub(new BlockPos(x, y, z), builder -> builder.addPiece(startingPiece));
    }
}
