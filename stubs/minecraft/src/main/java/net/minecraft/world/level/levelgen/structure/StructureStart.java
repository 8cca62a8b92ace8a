// Stand-in for Minecraft's StructureStart: a placed structure; INVALID_START where none stands.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null);
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieces;
    /** The box of a structure placed by hand (it has no pieces). */
    private BoundingBox box;

    /** A structure placed by hand, covering the box; it starts in the chunk at the box's middle. */
    public StructureStart(Structure structure, BoundingBox box) {
        this(structure, new ChunkPos((box.minX() + box.maxX()) >> 5, (box.minZ() + box.maxZ()) >> 5), 0, new PiecesContainer(List.of()));
        this.box = box;
    }

    public StructureStart(Structure structure) {
        this(structure, null, 0, new PiecesContainer(List.of()));
    }

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    public boolean isValid() {
        // Any start with a structure is valid here; Minecraft requires pieces.
        return structure != null;
    }

    public Structure getStructure() {
        return structure;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    public int getReferences() {
        return references;
    }

    public List<StructurePiece> getPieces() {
        return pieces.pieces();
    }

    public BoundingBox getBoundingBox() {
        return box != null ? box : pieces.calculateBoundingBox();
    }

    /** Places the pieces reaching into the chunk's box, each clipped to it. */
    public void placeInChunk(net.minecraft.world.level.WorldGenLevel level, net.minecraft.world.level.StructureManager structureManager,
            net.minecraft.world.level.chunk.ChunkGenerator generator, net.minecraft.util.RandomSource random, BoundingBox box,
            net.minecraft.world.level.ChunkPos chunkPos) {
        List<StructurePiece> all = getPieces();
        if (all.isEmpty()) return;
        // Pivot keeps the centre's y here; Minecraft uses the box's minY.
        net.minecraft.core.BlockPos pivot = all.get(0).getBoundingBox().getCenter();
        for (StructurePiece piece : all) {
            if (piece.getBoundingBox().intersects(box)) {
                piece.postProcess(level, structureManager, generator, random, box, chunkPos, pivot);
            }
        }
    }
}
