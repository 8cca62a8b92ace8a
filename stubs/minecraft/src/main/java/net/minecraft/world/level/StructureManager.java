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
        return structures.stream().filter(s -> s.tag().equals(tag) && s.box().isInside(pos)).findFirst()
            .map(s -> new StructureStart(s.structure())).orElse(StructureStart.INVALID_START);
    }

    /** The starts of the structures (those the predicate takes) whose box reaches into the chunk. */
    public List<StructureStart> startsForStructure(ChunkPos chunk, java.util.function.Predicate<Structure> predicate) {
        return structures.stream().filter(s -> predicate.test(s.structure()) && s.box().maxX() >= chunk.getMinBlockX()
                && s.box().minX() <= chunk.getMaxBlockX() && s.box().maxZ() >= chunk.getMinBlockZ() && s.box().minZ() <= chunk.getMaxBlockZ())
            .map(s -> new StructureStart(s.structure())).toList();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.INSTANCE;
    }

    /** A generated structure, in a tag (minecraft:village), and the box its pieces cover. */
    public record Placed(Structure structure, TagKey<Structure> tag, BoundingBox box) {
        public Placed {
            structure.tags.add(tag);
        }
    }

    /** The placed start of that structure reaching into the chunk, or INVALID_START. */
    public StructureStart getStartForStructure(net.minecraft.core.SectionPos section, Structure structure, net.minecraft.world.level.chunk.ChunkAccess chunk) {
        return structures.stream().filter(s -> s.structure() == structure && chunk.getAllReferences().containsKey(structure)).findFirst()
            .map(s -> new StructureStart(s.structure(), s.box())).orElse(StructureStart.INVALID_START);
    }
}
