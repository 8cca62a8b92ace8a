package cn.ixvemex.generated.minecraft1201mi9afa;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level persistent set of positions where fertile farmland was swapped for vanilla
 * farmland so that a plant needing vanilla farmland could take root. Stored in the level's
 * SavedData so it survives chunk unloads and restarts.
 *
 * 每个维度保存的「该位置曾种下过作物的沃土耕地」坐标集合。
 */
public final class FertileSpots extends SavedData {

    private static final String DATA_NAME = "fertile_soil_spots";
    private static final String KEY_SPOTS = "spots";

    private final Set<BlockPos> spots = new HashSet<>();

    public static FertileSpots get(ServerLevel level) {
        // One instance per level, created empty the first time and loaded from the level's data
        // storage after that.
        return level.m_8895_().m_164861_(FertileSpots::load, FertileSpots::new, DATA_NAME);
    }

    private static FertileSpots load(CompoundTag tag) {
        FertileSpots data = new FertileSpots();
        for (long packed : tag.m_128467_(KEY_SPOTS)) {
            // Each position is stored as a packed long. An empty or missing array loads as an
            // empty set.
            data.spots.add(BlockPos.m_122022_(packed));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        long[] packed = new long[spots.size()];
        int index = 0;
        for (BlockPos pos : spots) {
            packed[index++] = pos.m_121878_();
        }
        tag.m_128388_(KEY_SPOTS, packed);
        return tag;
    }

    /** Live view of the tracked positions; do not add or remove while iterating it. */
    public Iterable<BlockPos> view() {
        // This returns the backing set itself, not a copy. Changing it while looping throws
        // ConcurrentModificationException.
        return spots;
    }

    public boolean isEmpty() {
        return spots.isEmpty();
    }

    public boolean contains(BlockPos pos) {
        return spots.contains(pos);
    }

    public void add(BlockPos pos) {
        // The save is marked dirty only when the set really changes. Duplicates are ignored.
        if (spots.add(pos.m_7949_())) {
            m_77762_();
        }
    }

    public void remove(BlockPos pos) {
        // Lookups rely on BlockPos equality, so removing with a mutable position still works.
        if (spots.remove(pos)) {
            m_77762_();
        }
    }
}
