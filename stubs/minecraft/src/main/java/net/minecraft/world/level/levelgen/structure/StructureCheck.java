// Stand-in for Minecraft's StructureCheck: answers whether a structure starts in a chunk, from the references a
// chunk's saved data holds for each structure (-1 none known); without them the start is looked for again
// (world generation is the engine's: the stand-in knows only what was recorded).
package net.minecraft.world.level.levelgen.structure;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class StructureCheck {
    private final RegistryAccess registryAccess;
    private final Long2ObjectMap<Object2IntMap<Structure>> loadedChunks = new Long2ObjectOpenHashMap<>();

    public StructureCheck(RegistryAccess registryAccess) {
        this.registryAccess = registryAccess;
    }

    public StructureCheckResult checkStart(ChunkPos chunkPos, Structure structure, StructurePlacement placement, boolean skipKnownStructures) {
        Object2IntMap<Structure> references = loadedChunks.get(chunkPos.toLong());
        if (references != null) {
            return checkStructureInfo(references, structure, skipKnownStructures);
        }
        StructureCheckResult stored = tryLoadFromStorage(chunkPos, structure, skipKnownStructures, chunkPos.toLong());
        // An unrecorded chunk gives START_NOT_PRESENT; vanilla reads the chunk from storage or
        // answers CHUNK_LOAD_NEEDED.
        return stored != null ? stored : StructureCheckResult.START_NOT_PRESENT;
    }

    private StructureCheckResult tryLoadFromStorage(ChunkPos chunkPos, Structure structure, boolean skipKnownStructures, long key) {
        // Reads no storage here, only the recorded map.
        Object2IntMap<Structure> references = loadedChunks.get(key);
        return references == null ? null : checkStructureInfo(references, structure, skipKnownStructures);
    }

    private StructureCheckResult checkStructureInfo(Object2IntMap<Structure> references, Structure structure, boolean skipKnownStructures) {
        int count = references.getOrDefault(structure, -1);
        return count == -1 || skipKnownStructures && count != 0 ? StructureCheckResult.START_NOT_PRESENT : StructureCheckResult.START_PRESENT;
    }

    /** Records a chunk's structure starts and their references (a generated or loaded chunk). */
    public void onStructureLoad(ChunkPos chunkPos, java.util.Map<Structure, StructureStart> starts) {
        Object2IntMap<Structure> references = new Object2IntOpenHashMap<>();
        starts.forEach((structure, start) -> {
            if (start.isValid()) {
                references.put(structure, start.getReferences());
            }
        });
        loadedChunks.put(chunkPos.toLong(), references);
    }
}
