// Stand-in for Minecraft's ChunkAccess: a 16x16 column of the world, in sections of 16 blocks high,
// with the structure starts generation put in it.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements LevelHeightAccessor {
    protected final LevelChunkSection[] sections;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(LevelChunkSection[] sections) {
        this.sections = sections;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public abstract ChunkPos getPos();

    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving);

    /** The first free height above the column at local x, z. */
    public abstract int getHeight(Heightmap.Types type, int x, int z);

    public LevelHeightAccessor getHeightAccessorForGeneration() {
        return this;
    }

    /** The structures whose pieces reach into the chunk, each with the chunks it starts in (none here). */
    public Map<Structure, it.unimi.dsi.fastutil.longs.LongSet> getAllReferences() {
        // Always empty here; Minecraft's chunk keeps the references that generation adds.
        return Map.of();
    }

    public boolean hasAnyStructureReferences() {
        return !getAllReferences().isEmpty();
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return starts;
    }

    public StructureStart getStartForStructure(Structure structure) {
        return starts.get(structure);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        starts.put(structure, start);
        unsaved = true;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /** The chunks where the structure's starts lie that reach into this chunk. */
    public it.unimi.dsi.fastutil.longs.LongSet getReferencesForStructure(Structure structure) {
        return getAllReferences().getOrDefault(structure, it.unimi.dsi.fastutil.longs.LongSets.EMPTY_SET);
    }

    public abstract BlockState getBlockState(BlockPos pos);
}
