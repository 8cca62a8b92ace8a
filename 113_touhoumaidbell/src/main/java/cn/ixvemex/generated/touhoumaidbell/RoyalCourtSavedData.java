/*
 * Persists, per world, which villages have already been scanned and which maid model ids the royal
 * court uses. get loads or creates the instance through the level's data storage under one key,
 * and load and save map the two collections to string list tags. Mutators call setDirty so the
 * storage writes changes back. The model list is kept free of blank and duplicate ids and falls
 * back to the default model when nothing else is given.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** 世界级王庭扫描存档：扫描进度 + 本世界的女仆模型列表。 */
public final class RoyalCourtSavedData extends SavedData {

    public static final String DEFAULT_MODEL = "geckolib:winefox";

    private static final String KEY = "touhou_maid_bell_court";
    private static final String TAG_DONE = "DoneVillages";
    private static final String TAG_MODELS = "CourtModels";

    private final Set<String> doneVillages = new HashSet<>();
    /**
     * Starts out holding the default model, so both a fresh instance and a loaded one begin with
     * it at index 0.
     */
    private final List<String> courtModels = new ArrayList<>(List.of(DEFAULT_MODEL));

    public static RoyalCourtSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        RoyalCourtSavedData data = new RoyalCourtSavedData();
        // Loaded model ids keep their file order after the default; blank and repeated entries are
        // dropped.
        if (tag.contains(TAG_DONE, Tag.TAG_LIST)) {
            for (Tag t : tag.getList(TAG_DONE, Tag.TAG_STRING)) {
                data.doneVillages.add(t.getAsString());
            }
        }
        if (tag.contains(TAG_MODELS, Tag.TAG_LIST)) {
            for (Tag t : tag.getList(TAG_MODELS, Tag.TAG_STRING)) {
                String id = t.getAsString();
                if (!id.isBlank() && !data.courtModels.contains(id)) {
                    data.courtModels.add(id);
                }
            }
            if (!data.courtModels.contains(DEFAULT_MODEL)) {
                data.courtModels.add(0, DEFAULT_MODEL);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag done = new ListTag();
        // Done keys are sorted so the saved list has the same order every time, since HashSet
        // iteration order is not fixed.
        doneVillages.stream().sorted().forEach(s -> done.add(StringTag.valueOf(s)));
        tag.put(TAG_DONE, done);

        ListTag models = new ListTag();
        courtModels.forEach(s -> models.add(StringTag.valueOf(s)));
        tag.put(TAG_MODELS, models);
        return tag;
    }

    public static RoyalCourtSavedData get(ServerLevel level) {
        // Returns the stored instance, building it with load from saved data or with the
        // no-argument constructor when none exists yet.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(RoyalCourtSavedData::new, RoyalCourtSavedData::load), KEY);
    }

    public static String villageKey(BlockPos boxMin) {
        // Keys use only X and Z of the box corner: a minimum of (16, 64, -32) gives "16_-32", and
        // Y is ignored.
        return boxMin.getX() + "_" + boxMin.getZ();
    }

    public boolean isVillageDone(String key) {
        return doneVillages.contains(key);
    }

    public void markVillageDone(String key) {
        doneVillages.add(key);
        setDirty();
    }

    public List<String> models() {
        // Returns an unmodifiable copy, so callers cannot change the list without going through a
        // method that calls setDirty.
        return List.copyOf(courtModels);
    }

    public boolean addModel(String modelId) {
        // Returns false and leaves the data unmarked for a null, blank or already-listed id.
        if (modelId == null || modelId.isBlank() || courtModels.contains(modelId)) {
            return false;
        }
        courtModels.add(modelId);
        setDirty();
        return true;
    }

    public void replaceModels(List<String> models) {
        courtModels.clear();
        // Keeps the first occurrence of each valid id in input order; if none remain, the default
        // model is used so the list is never empty. The data is marked dirty even when the content
        // is unchanged.
        for (String id : models) {
            if (id != null && !id.isBlank() && !courtModels.contains(id)) {
                courtModels.add(id);
            }
        }
        if (courtModels.isEmpty()) {
            courtModels.add(DEFAULT_MODEL);
        }
        setDirty();
    }
}
