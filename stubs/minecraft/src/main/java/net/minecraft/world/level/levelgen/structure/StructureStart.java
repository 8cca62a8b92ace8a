// Stand-in for Minecraft's StructureStart: a placed structure and the box its pieces cover;
// INVALID_START where none stands.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null);
    private final Structure structure;
    private final BoundingBox box;

    public StructureStart(Structure structure) {
        this(structure, null);
    }

    public StructureStart(Structure structure, BoundingBox box) {
        this.structure = structure;
        this.box = box;
    }

    public boolean isValid() {
        return structure != null;
    }

    public BoundingBox getBoundingBox() {
        return box;
    }

    /** The chunk the structure starts in: the one at the middle of its box. */
    public ChunkPos getChunkPos() {
        return new ChunkPos((box.minX() + box.maxX()) >> 5, (box.minZ() + box.maxZ()) >> 5);
    }
}
