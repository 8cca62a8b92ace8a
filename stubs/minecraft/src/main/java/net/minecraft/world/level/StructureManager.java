// Stand-in for Minecraft's StructureManager: the structures a world has generated (the stand-in
// generates none; a structure is placed by hand, as the box its pieces cover).
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<Placed> structures;

    public StructureManager(List<Placed> structures) {
        this.structures = structures;
    }

    /** The structure of that tag whose pieces cover the position, or INVALID_START where none does. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        // Matches on the box alone; Minecraft also needs one of the structure's pieces to cover
        // the position.
        return structures.stream().filter(s -> s.tag().equals(tag) && s.box().isInside(pos)).findFirst()
            .map(s -> new StructureStart(s.structure())).orElse(StructureStart.INVALID_START);
    }

    /** The starts of the structures (those the predicate takes) whose box reaches into the chunk. */
    public List<StructureStart> startsForStructure(ChunkPos chunk, java.util.function.Predicate<Structure> predicate) {
        return structures.stream().filter(s -> predicate.test(s.structure()) && s.box().maxX() >= chunk.getMinBlockX()
                && s.box().minX() <= chunk.getMaxBlockX() && s.box().maxZ() >= chunk.getMinBlockZ() && s.box().minZ() <= chunk.getMaxBlockZ())
            .map(Placed::start).toList();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.INSTANCE;
    }

    /** A generated structure, in a tag (minecraft:village), and the box its pieces cover. */
    public record Placed(Structure structure, TagKey<Structure> tag, BoundingBox box, java.util.List<net.minecraft.world.level.levelgen.structure.StructurePiece> pieces) {
        public Placed {
            structure.tags.add(tag);
        }

        public Placed(Structure structure, TagKey<Structure> tag, BoundingBox box) {
            this(structure, tag, box, java.util.List.of());
        }

        /** A structure generated from its pieces: its box is theirs. */
        public static Placed of(Structure structure, TagKey<Structure> tag, java.util.List<net.minecraft.world.level.levelgen.structure.StructurePiece> pieces) {
            return new Placed(structure, tag, new net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer(pieces).calculateBoundingBox(), pieces);
        }

        /** Its start: the pieces, beginning in the chunk at the box's middle (a structure placed by hand has none). */
        public StructureStart start() {
            return pieces.isEmpty() ? new StructureStart(structure) : new StructureStart(structure,
                    new ChunkPos((box.minX() + box.maxX()) >> 5, (box.minZ() + box.maxZ()) >> 5), 0,
                    new net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer(pieces));
        }
    }

    /** The placed start of that structure reaching into the chunk, or INVALID_START. */
    public StructureStart getStartForStructure(net.minecraft.core.SectionPos section, Structure structure, net.minecraft.world.level.chunk.ChunkAccess chunk) {
        // The section is ignored; Minecraft's manager takes the start the chunk itself stores.
        return structures.stream().filter(s -> s.structure() == structure && chunk.getAllReferences().containsKey(structure)).findFirst()
            .map(s -> new StructureStart(s.structure(), s.box())).orElse(StructureStart.INVALID_START);
    }

    /** The manager as a generation region sees it (the stand-in's structures are the level's). */
    public StructureManager forWorldGenRegion(net.minecraft.server.level.WorldGenRegion region) {
        // Returns itself; Minecraft builds a new manager bound to the region.
        return this;
    }

    /** The start of that structure with a piece covering the position (its box where it has no pieces), or INVALID_START. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (Placed placed : structures) {
            if (placed.structure() != structure || !placed.box().isInside(pos)) continue;
            StructureStart start = placed.start();
            if (start.getPieces().isEmpty() || start.getPieces().stream().anyMatch(p -> p.getBoundingBox().isInside(pos))) return start;
        }
        return StructureStart.INVALID_START;
    }
    // part 090 (nether army)
    /** The start of that structure whose box covers the position, or INVALID_START where none does. */
    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        return structures.stream().filter(s -> s.structure() == structure && s.box().isInside(pos)).findFirst()
            .map(Placed::start).orElse(StructureStart.INVALID_START);
    }

    /** The middle of the nearest structure of the tag within the chunk radius, or null. */
    public BlockPos nearest(TagKey<Structure> tag, BlockPos from, int chunkRadius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Placed placed : structures) {
            if (!placed.tag().equals(tag)) continue;
            BlockPos middle = new BlockPos((placed.box().minX() + placed.box().maxX()) / 2, (placed.box().minY() + placed.box().maxY()) / 2,
                (placed.box().minZ() + placed.box().maxZ()) / 2);
            int dx = Math.abs((middle.getX() >> 4) - (from.getX() >> 4));
            int dz = Math.abs((middle.getZ() >> 4) - (from.getZ() >> 4));
            double distance = middle.distSqr(from);
            if (dx <= chunkRadius && dz <= chunkRadius && distance < bestDistance) {
                best = middle;
                bestDistance = distance;
            }
        }
        return best;
    }
}
