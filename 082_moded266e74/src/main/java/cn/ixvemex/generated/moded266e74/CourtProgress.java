/*
 * Keeps a per-world record of packed block positions in two sets: structure origins that have been
 * beaten and positions whose reward was taken. get loads the record from the level's data storage
 * under a fixed key, or creates an empty one. win and claim mark it dirty only when a position is
 * new, so a save is requested just after a real change.
 */
package cn.ixvemex.generated.moded266e74;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 世界级记录: 保存已战胜结构的起点坐标, 以及已领取奖励的位置.
 */
public final class CourtProgress extends SavedData {
    private final Set<Long> victories = new HashSet<>();
    private final Set<Long> rewards = new HashSet<>();

    public static CourtProgress get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(CourtProgress::new, (tag, lookup) -> load(tag),
            null), "mod_ed266e74_courts");
    }

    public static CourtProgress load(CompoundTag tag) {
        CourtProgress data = new CourtProgress();
        // Each set is rebuilt from its long array, so the order written by save does not matter
        // and duplicates in the tag collapse.
        for (long value : tag.getLongArray("Victories")) data.victories.add(value);
        for (long value : tag.getLongArray("Rewards")) data.rewards.add(value);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // HashSet iteration order is unspecified, so the array order can differ between saves;
        // load never depends on it.
        tag.putLongArray("Victories", victories.stream().mapToLong(Long::longValue).toArray());
        tag.putLongArray("Rewards", rewards.stream().mapToLong(Long::longValue).toArray());
        return tag;
    }

    public boolean won(BlockPos home) {
        return victories.contains(home.asLong());
    }

    public void win(BlockPos home) {
        if (victories.add(home.asLong())) setDirty();
    }

    /** 每个位置的奖励只能领取一次; 首次领取时返回 true. */
    public boolean claim(BlockPos pos) {
        // Set.add returns false for a position already present, so a second claim at the same spot
        // returns false and leaves the data clean.
        if (!rewards.add(pos.asLong())) return false;
        setDirty();
        return true;
    }
}
