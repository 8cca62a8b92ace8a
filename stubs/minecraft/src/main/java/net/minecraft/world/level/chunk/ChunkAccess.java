// Stand-in for Minecraft's ChunkAccess: a 16x16 column of the world, in sections of 16 blocks high.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(LevelChunkSection[] sections) {
        this.sections = sections;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public abstract net.minecraft.world.level.ChunkPos getPos();

    /** The structures whose pieces reach into the chunk, each with the chunks it starts in (none here). */
    public java.util.Map<net.minecraft.world.level.levelgen.structure.Structure, it.unimi.dsi.fastutil.longs.LongSet> getAllReferences() {
        return java.util.Map.of();
    }

    public boolean hasAnyStructureReferences() {
        return !getAllReferences().isEmpty();
    }
}
