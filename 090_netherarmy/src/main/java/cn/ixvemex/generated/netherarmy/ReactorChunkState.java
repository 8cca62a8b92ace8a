/*
 * Keeps a per-level map from packed chunk position to the biome and structure layout a reactor
 * assigned, stored as saved data under one name. get fetches or creates the instance from the
 * level's data storage and reads a saved copy back through load. activate records or overwrites a
 * chunk and marks the data dirty so that save writes it at the next world save. Every lookup first
 * reduces a block position to its chunk, so all blocks in the same 16x16 column give the same
 * answer.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Which chunks of a level a nether reactor core has activated: per chunk the Nether biome it paints
 * and the structure layout it grows (0 none, 1 fortress, 2 bastion). Saved with the level.
 */
public final class ReactorChunkState extends SavedData {
    /**
     * The saved file is data/netherarmy_reactor_chunks.dat; if this name changes, chunks recorded
     * in existing worlds are no longer read.
     */
    private static final String DATA_NAME = "netherarmy_reactor_chunks";

    /**
     * structureType is stored as given, with no range check against 0 to 2.
     */
    private record Entry(ResourceKey<Biome> biome, int structureType) {
    }

    /**
     * The key is ChunkPos.toLong, which packs chunk x and z into one long: block (35, 64, -5) lies
     * in chunk (2, -1), since 35>>4 is 2 and -5>>4 is -1.
     */
    private final Map<Long, Entry> chunks = new HashMap<>();

    /**
     * The instance comes from the level's own data storage, so each dimension keeps a separate
     * map.
     */
    public static ReactorChunkState get(ServerLevel level, BlockPos pos) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ReactorChunkState::new, ReactorChunkState::load), DATA_NAME);
    }

    public void activate(BlockPos pos, ResourceKey<Biome> biome, int structureType) {
        // A second activation in the same chunk replaces the earlier biome and structure type.
        chunks.put(new ChunkPos(pos).toLong(), new Entry(biome, structureType));
        // Without setDirty the new entry would stay in memory only and be lost when the world is
        // reloaded.
        setDirty();
    }

    /** The biome the chunk is turning into, or null while no reactor has activated it. */
    public ResourceKey<Biome> targetBiome(BlockPos pos) {
        Entry entry = chunks.get(new ChunkPos(pos).toLong());
        return entry == null ? null : entry.biome();
    }

    public int structureType(BlockPos pos) {
        Entry entry = chunks.get(new ChunkPos(pos).toLong());
        // An unactivated chunk reports 0, the same value as an activated chunk with no structure.
        return entry == null ? 0 : entry.structureType();
    }

    public boolean hasActiveReactor(BlockPos pos) {
        return chunks.containsKey(new ChunkPos(pos).toLong());
    }

    private static ReactorChunkState load(CompoundTag tag, HolderLookup.Provider registries) {
        ReactorChunkState state = new ReactorChunkState();
        // getList returns an empty list when Chunks is missing or holds another tag type, so such
        // data loads as no active chunks.
        ListTag list = tag.getList("Chunks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // The key is built from the saved id without a registry check, so a biome that is no
            // longer registered still loads as a key. ResourceLocation.parse throws on a malformed
            // id.
            ResourceKey<Biome> biome = ResourceKey.create(Registries.BIOME, ResourceLocation.parse(entry.getString("Biome")));
            state.chunks.put(entry.getLong("Pos"), new Entry(biome, entry.getInt("Structure")));
        }
        return state;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each chunk becomes one compound, and its Pos, Biome and Structure names must match the
        // ones load reads.
        ListTag list = new ListTag();
        chunks.forEach((pos, entry) -> {
            CompoundTag saved = new CompoundTag();
            saved.putLong("Pos", pos);
            saved.putString("Biome", entry.biome().location().toString());
            saved.putInt("Structure", entry.structureType());
            list.add(saved);
        });
        tag.put("Chunks", list);
        return tag;
    }
}
