/*
 * Per-level saved data recording which goblin camp centres have been populated, stored as packed
 * BlockPos longs. get loads or creates the instance under one fixed storage name. contains and
 * mark test and record a centre. save and load round-trip the set as a single long array.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

public final class GoblinCampData extends SavedData {
    private static final SavedData.Factory<GoblinCampData> FACTORY = new SavedData.Factory<>(
            GoblinCampData::new,
            GoblinCampData::load,
            DataFixTypes.SAVED_DATA_COMMAND_STORAGE
    );
    /**
     * Keys are BlockPos.asLong values, so two centres match only when all three coordinates match.
     */
    private final Set<Long> populated = new HashSet<>();

    public static GoblinCampData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "dimensional_mana_goblin_camps");
    }

    public boolean contains(BlockPos center) {
        return populated.contains(center.asLong());
    }

    public void mark(BlockPos center) {
        // The data is flagged dirty only when the long is newly added, so marking a known centre
        // again does not force a rewrite.
        if (populated.add(center.asLong())) this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLongArray("populated", populated.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    private static GoblinCampData load(CompoundTag tag, HolderLookup.Provider registries) {
        GoblinCampData data = new GoblinCampData();
        // Duplicate longs collapse in the set. A missing "populated" tag reads as an empty array,
        // which gives an empty set.
        for (long packed : tag.getLongArray("populated")) data.populated.add(packed);
        return data;
    }
}
