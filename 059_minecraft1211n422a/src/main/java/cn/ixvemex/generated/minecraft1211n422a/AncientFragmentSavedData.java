/*
 * A counter stored with the level that limits how many fragments each structure can yield, keyed
 * by a long. tryClaim checks and increments the count and marks the data dirty so it is saved.
 * save and load write the map to and from a "Counts" compound, using decimal strings as keys.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class AncientFragmentSavedData extends SavedData {

    /**
     * Each key can be claimed at most twice; a third claim fails.
     */
    public static final int MAX_PER_STRUCTURE = 2;

    private static final String DATA_NAME = "dimensional_mana_ancient_fragments";

    private final Map<Long, Integer> counts = new HashMap<>();

    /**
     * computeIfAbsent returns the instance held by this level's data storage, creating it empty or
     * loading it from the file named DATA_NAME; each level keeps its own separate counts.
     */
    public static AncientFragmentSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new Factory<>(AncientFragmentSavedData::new, AncientFragmentSavedData::load),
                DATA_NAME
        );
    }

    public static AncientFragmentSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        AncientFragmentSavedData data = new AncientFragmentSavedData();
        // If "Counts" is missing, getCompound gives an empty tag, so the map starts empty.
        CompoundTag stored = tag.getCompound("Counts");
        for (String key : stored.getAllKeys()) {
            try {
                // Keys that do not parse as a long are skipped; the rest of the entries still
                // load.
                data.counts.put(Long.parseLong(key), stored.getInt(key));
            } catch (NumberFormatException ignored) {
                // 忽略损坏条目。
            }
        }
        return data;
    }

    /**
     * Example for one key: a count of 0 becomes 1 and returns true, 1 becomes 2 and returns true,
     * and at 2 the count is left unchanged and the call returns false.
     */
    public boolean tryClaim(long structureKey) {
        int generated = counts.getOrDefault(structureKey, 0);
        if (generated >= MAX_PER_STRUCTURE) {
            return false;
        }
        counts.put(structureKey, generated + 1);
        setDirty();
        return true;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        CompoundTag stored = new CompoundTag();
        // NBT compound keys are strings, so each long key is written in decimal form, which load
        // reads back with Long.parseLong.
        counts.forEach((key, value) -> stored.putInt(Long.toString(key), value));
        tag.put("Counts", stored);
        return tag;
    }
}
